package com.meltevik.medirappel.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class C {

	public static Bitmap Shrink(String path, int width, int height) {
		return Shrink(path, width, height, true);
	}

	/**
	 * Lit l'image du fichier en la réduisant à width x height.
	 *
	 * @param filter lisse l'image réduite
	 * @return l'image, ou null si le fichier ne peut pas être lu
	 */
	public static Bitmap Shrink(String path, int width, int height, boolean filter) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
