/*
 * Converts images to and from Base64 text. Bitmaps are compressed at quality 100 as PNG or JPEG
 * and then encoded, and strings are decoded back into bitmaps. Resource ids and file Uris are
 * first turned into a bitmap and then go through getBase64FromBitmap. Failures give null rather
 * than an exception.
 */
package com.meltevik.medirappel.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.meltevik.medirappel.activities.C;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	public static String getBase64FromResource(Resources res, int resId) {

		Bitmap bmp = BitmapFactory.decodeResource(res, resId);

		// Resources are always encoded as PNG, which keeps any transparency.
		String base64 = getBase64FromBitmap(bmp, true);

		return base64;
	}
	
	public static String getBase64FromBitmap(Bitmap bmp, boolean mustUsePng) {

		String base64 = null;

		if (bmp != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if (mustUsePng) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				} else {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
				byte[] byteArray = stream.toByteArray();

				// Base64.DEFAULT wraps the output with line breaks, and decoding with DEFAULT in
				// getBitmapFromBase64 accepts them.
				base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
			} catch (Exception e) {
			}
		}

		return base64;
	}
	
	public static Bitmap getBitmapFromBase64(String value) {

		Bitmap t = null;
		if (value != null) {
			try {
				byte[] decodedString = Base64.decode(value.getBytes(),
						Base64.DEFAULT);
				// decodeByteArray gives null when the bytes are not an image, and that null is
				// returned.
				t = BitmapFactory.decodeByteArray(decodedString, 0,
						decodedString.length);
			} catch (Exception e) {
			}
		}

		return t;

	}
	
	public static String getBase64FromPath(String photo) {
		// The Uri's path component is handed to C.Shrink with 60, 60 and false. Its bitmap is then
		// encoded as JPEG, and a null bitmap yields null.
		Bitmap bm = C.Shrink(Uri.parse(photo).getPath(), 60, 60, false);
		return ImageUtil.getBase64FromBitmap(bm, false);
	}

}
