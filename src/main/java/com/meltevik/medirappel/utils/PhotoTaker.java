/*
 * Obtains a picture from the camera or the gallery, downsamples it, turns it upright from its EXIF
 * tag and writes JPEG copies into a sub folder of StorageUtils.getCacheDirectory. The outcome is
 * reported through OnImageSaved. openAddPhoto shows a chooser or launches one source directly. The
 * host Activity or Fragment must forward its onActivityResult here, which fixes the source path
 * and starts BitmapWorkerTask. The task saves the optional thumbnail and then the full image off
 * the UI thread. Paths, the file name and mSaveFailed are fields shared with the task, so a
 * request started before the task ends overwrites them.
 */
package com.meltevik.medirappel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.holoeverywhere.app.Fragment;

public class PhotoTaker {

	/**
	 * onActivityResult uses these codes to tell a gallery pick (100) from a camera shot (200), so
	 * the host must pass them through unchanged.
	 */
	private final static int ACTION_REQUEST_GALLERY = 100;
	private final static int ACTION_REQUEST_PHOTO = 200;

	/**
	 * Cast to Activity by getPath, by the low-memory toast and to start activities when mFragment
	 * is null, so in practice it must be an Activity.
	 */
	private Context mContext;

	private Fragment mFragment;

	private OnImageSaved mOnImageSaved;

	/**
	 * Downsampling stops once the shorter side is at most this many pixels. mMaxSizeOfThumb plays
	 * the same role for the thumbnail.
	 */
	private int mMaxSize;

	private int mMaxSizeOfThumb;

	private String mImagePath;

	private String mImageThumbPath;

	/**
	 * Base file name without extension. It is a timestamp refreshed by each openAddPhoto unless
	 * setNameOfImage has fixed it.
	 */
	private String mUserNameOfImage;

	private boolean mNameIsCustom;

	/**
	 * Also tested in saveMyBitmap: a source path containing this name is overwritten in place, and
	 * any other source is copied to the getImageUri file.
	 */
	private String mNameOfSubFolder;

	private boolean mEnableThumbCreation;
	// Set when writing an image fails, so the callback is told that nothing was saved
	private boolean mSaveFailed;

	/**
	 * If both disable flags are set, openAddPhoto falls back to the camera.
	 */
	private boolean mDisablePhoto;

	private boolean mDisableGallery;

	private String mDialogTitle;

	private String mDialogItemPhoto;

	private String mDialogItemGallery;

	private String mDialogCancel;

	public PhotoTaker(Context context, OnImageSaved onImageSaved) {
		this(context, null, onImageSaved);
	}

	public PhotoTaker(Context context, Fragment fragment, OnImageSaved onImageSaved) {
		mContext = context;
		mOnImageSaved = onImageSaved;
		mMaxSize = 1024;
		mMaxSizeOfThumb = 250;
		mNameOfSubFolder = "photos";
		mUserNameOfImage = String.valueOf(System.currentTimeMillis());
		mDialogTitle = "Sélectionner une photo";
		mDialogItemPhoto = "Prendre une photo";
		mDialogItemGallery = "Choisir une photo";
		mDialogCancel = "Annuler";
		mFragment = fragment;
	}

	public boolean isEnableThumbCreation() {
		return mEnableThumbCreation;
	}

	public void setEnableThumbCreation(boolean enableThumbCreation) {
		this.mEnableThumbCreation = enableThumbCreation;
	}

	/**
	 * Get the complete path of the saved image
	 * @return Return the path (emplacement) of the saved image
	 */
	public String getImagePath() {
		return mImagePath;
	}

	public void setNameOfImage(String nameOfImage) {
		// Every later pick reuses this name, so a new save overwrites the previous file of that
		// name.
		mNameIsCustom = true;
		mUserNameOfImage = nameOfImage;
	}

	/**
	 * Get the complete path of the saved image thumbnail
	 * @return the path (emplacement) of the saved image thumbnail
	 */
	public String getImagePathThumb() {
		return mImageThumbPath;
	}

	public boolean isDisablePhoto() {
		return mDisablePhoto;
	}

	public void setDisablePhoto(boolean disablePhoto) {
		this.mDisablePhoto = disablePhoto;
	}

	public boolean isDisableGallery() {
		return mDisableGallery;
	}

	public void setDisableGallery(boolean disableGallery) {
		this.mDisableGallery = disableGallery;
	}

	public int getMaxSize() {
		return mMaxSize;
	}

	public void setMaxSize(int maxSize) {
		this.mMaxSize = maxSize;
	}

	public int getMaxSizeOfThumb() {
		return mMaxSizeOfThumb;
	}

	public void setMaxSizeOfThumb(int maxSizeOfThumb) {
		this.mMaxSizeOfThumb = maxSizeOfThumb;
	}

	public String getNameOfSubFolder() {
		return mNameOfSubFolder;
	}

	public void setNameOfSubFolder(String nameOfSubFolder) {
		this.mNameOfSubFolder = nameOfSubFolder;
	}

	public String getDialogTitle() {
		return mDialogTitle;
	}

	public void setDialogTitle(String titleDialog) {
		this.mDialogTitle = titleDialog;
	}

	public String getDialogItemPhoto() {
		return mDialogItemPhoto;
	}

	public void setDialogItemPhoto(String dialogItemPhoto) {
		this.mDialogItemPhoto = dialogItemPhoto;
	}

	public String getDialogItemGallery() {
		return mDialogItemGallery;
	}

	public void setDialogItemGallery(String dialogItemGallery) {
		this.mDialogItemGallery = dialogItemGallery;
	}

	public String getDialogCancel() {
		return mDialogCancel;
	}

	public void setDialogCancel(String dialogCancel) {
		this.mDialogCancel = dialogCancel;
	}

	/**
	 * Lets the user pick a picture from the gallery or take a photo.
	 */
	public void openAddPhoto() {

		if (!mNameIsCustom)
			mUserNameOfImage = String.valueOf(System.currentTimeMillis());

		// The item order must match the switch below: index 0 is the camera and index 1 the
		// gallery.
		if (!mDisableGallery && !mDisablePhoto) {
			String[] addPhoto = { mDialogItemPhoto, mDialogItemGallery };
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(mDialogTitle);
			dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					switch (id) {
					case 0:
						launchPhoto();
						break;
					case 1:
						launchGallery();
						break;
					}
				}
			});
			dialog.setNeutralButton(mDialogCancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancelling the chooser is reported the same way as a failed save.
							mOnImageSaved.imageNotSaved();
						}
					});
			dialog.show();
		} else {
			if (mDisableGallery)
				launchPhoto();
			else if (mDisablePhoto)
				launchGallery();
		}

	}

	private void launchPhoto() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Define the file-name to save photo taken by Camera activity
		mImagePath = String.valueOf(mUserNameOfImage + ".jpg");
		mImageThumbPath = String.valueOf(mUserNameOfImage + ".jpg");

		// The camera writes straight to this file. onActivityResult finds it again through
		// getImageUri, so mUserNameOfImage must not change in between.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
		// Starting from the fragment delivers the result to the fragment's onActivityResult rather
		// than the activity's.
		if (mFragment != null)
			mFragment.startActivityForResult(intent, ACTION_REQUEST_PHOTO);
		else
			((Activity) mContext)
					.startActivityForResult(intent, ACTION_REQUEST_PHOTO);
	}

	private void launchGallery() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (mFragment != null)
			mFragment.startActivityForResult(pickPhoto, ACTION_REQUEST_GALLERY);
		else
			((Activity) mContext).startActivityForResult(pickPhoto,
					ACTION_REQUEST_GALLERY);
	}

	// Create a File for saving an image
	private Uri getImageUri() {

		// Creates the sub folder on first use. With sub folder "photos" and name "12345", the
		// Uri's path ends in "/photos/12345.jpg".
		File file = new File(StorageUtils.getCacheDirectory(mContext) + "/"
				+ mNameOfSubFolder + "/");
		if (!file.exists()) {
			file.mkdirs();
		}

		Uri imgUri = Uri.parse("file:///" + file.getAbsolutePath() + "/"
				+ mUserNameOfImage + ".jpg");

		return imgUri;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK
				&& requestCode == ACTION_REQUEST_PHOTO) {

			mImagePath = getImageUri().getPath();
			mImageThumbPath = getImageUri().getPath();

			BitmapWorkerTask task = new BitmapWorkerTask();
			task.execute();

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == ACTION_REQUEST_GALLERY
				&& intent.getData() != null) {

			// Gallery results are content Uris, which are resolved to a file path through the
			// MediaStore DATA column.
			String path = getPath(intent.getData());

			if (path != null && path.contains(".")) {

				// The text after the last dot is compared case-insensitively. "/sdcard/DCIM/a.JPG"
				// gives "jpg" and is accepted, while ".../clip.gif" gets the alert and
				// imageNotSaved.
				String ext = path.substring((path.lastIndexOf(".") + 1));
				ext = ext.toLowerCase();
				if(!ext.equals("jpg") && !ext.equals("jpeg") && !ext.equals("png") &&  !ext.equals("bmp")){
					new QuickAlert(mContext).createNeutralMessage("Attention", "Ce format de fichier n'est pas supporté.");
					mOnImageSaved.imageNotSaved();
				}
				else{
					mImagePath = path;
					mImageThumbPath = path;
	
					BitmapWorkerTask task = new BitmapWorkerTask();
					task.execute();
				}
			} else {
				new QuickAlert(mContext).createNeutralMessage("Attention", "Ce format de fichier n'est pas supporté.");			
				mOnImageSaved.imageNotSaved();
			}

		} else {
			// Also reached for request codes of other screens, so the host should forward only
			// results for this helper's codes.
			mOnImageSaved.imageNotSaved();
		}

	}

	/**
	 * Resamples and saves the image (and its thumbnail when enabled) in the
	 * background, then notifies the callback.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			// Reset on each run so that an earlier failure is not reported again.
			mSaveFailed = false;
			// Both saves decode the same source. The thumbnail goes first so that, for a camera
			// shot, it is read before the full-size save rewrites that same file.
			if (mEnableThumbCreation)
				getBitmapAndSaveIt(mImageThumbPath, mMaxSizeOfThumb, true);
			getBitmapAndSaveIt(mImagePath, mMaxSize, false);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread; the File points at mImagePath as updated by saveMyBitmap.
			if (mSaveFailed)
				mOnImageSaved.imageNotSaved();
			else
				mOnImageSaved.imageSaved(new File(mImagePath));

		}

	}

	private void getBitmapAndSaveIt(String photo, int maxSize, boolean isThumb) {

		// Get the size of the original bitmap
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, bounds);

		// outWidth stays -1 when the file cannot be decoded, and then nothing is written.
		if (bounds.outWidth != -1) {
			int width = bounds.outWidth;
			int height = bounds.outHeight;
			int sampleSize = 1;

			// Halves the shorter side, doubling the sample size each time, until the side fits
			// maxSize. A 4000x3000 photo with maxSize 1024 goes 3000, 1500, 750, giving sampleSize
			// 4 and a decode of about 1000x750.
			if (width >= height) {
				while (height > maxSize) {
					sampleSize *= 2;
					height /= 2;
				}
			} else {
				while (width > maxSize) {
					sampleSize *= 2;
					width /= 2;
				}
			}

			// Check if memory OK
			if (checkBitmapFitsInMemory(width, height, 2)) {

				// Decode bitmap with inSampleSize
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				options.inPurgeable = true;
				Bitmap b = BitmapFactory.decodeFile(photo, options);

				if (b != null) {
					// Corrige si l'image à tourné
					Bitmap bm = getRotatedBitmap(b, photo);

					// Save bitmap (thumb or normal)
					saveMyBitmap(photo, bm, isThumb);
					// Recycled only after saving, since createBitmap can return the source bitmap
					// itself when no rotation is applied.
					b.recycle();
				}
			} else {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, "Mémoire saturée !",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	private Bitmap getRotatedBitmap(Bitmap bitmap, String mCurrentPic) {
		int orientation = 0; // dégrès.
		try {
			ExifInterface exif = new ExifInterface(mCurrentPic);
			int attr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Any other tag value, or a failure to read
			// the file, leaves 0 degrees.
			switch (attr) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			}
			Log.v("", "Exif orientation: " + attr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		Bitmap bitmapRotated = null;
		bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmapRotated;
	}

	private void saveMyBitmap(String photo, Bitmap bitmap, boolean isThumb) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Always written as JPEG at quality 80, whatever the source format.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

		File f = new File(StorageUtils.getCacheDirectory(mContext) + "/"
				+ mNameOfSubFolder + "/");
		if (!f.exists()) {
			f.mkdirs();
		}

		FileOutputStream fo = null;
		try {
			// A gallery source outside the sub folder is never overwritten. With name "12345",
			// "/sdcard/DCIM/a.png" is written to ".../photos/12345.jpg" and its thumbnail to
			// ".../photos/12345_thumb.jpg".
			if (!photo.contains(mNameOfSubFolder))
				photo = getImageUri().getPath();

			if (isThumb)
				photo = photo.substring(0, photo.lastIndexOf("."))
						+ "_thumb.jpg";

			// The "_thumb" suffix decides which path field records this write.
			if (photo.contains("_thumb"))
				mImageThumbPath = photo;
			else
				mImagePath = photo;

			fo = new FileOutputStream(new File(photo));
			fo.write(bytes.toByteArray());
			bytes.close();
		} catch (FileNotFoundException e) {
			// Any write or close failure marks the run as failed, which onPostExecute turns into
			// imageNotSaved.
			mSaveFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			mSaveFailed = true;
			e.printStackTrace();
		} finally {
			try {
				if (fo != null)
					fo.close();
			} catch (IOException e) {
				mSaveFailed = true;
				e.printStackTrace();
			}
		}

	}

	/**
	 * Gets the complete path of the file Uri
	 * @param uri The Uri file
	 * @return The full path of the file
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		// A null cursor yields null, which onActivityResult treats as an unsupported file.
		Cursor cursor = ((Activity) mContext).managedQuery(uri, projection,
				null, null, null);
		String s = null;

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		}

		return s;
	}

	// ---decide according to the memory ---
	private boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight,
			int bmpdensity) {
		// The estimate uses the given bytes per pixel, so 1024x768 at 2 bytes is 1,572,864 bytes.
		// It must fit under Runtime.maxMemory together with the native heap already allocated and
		// a pad of at least 4 MB or 10% of maxMemory. With a 64 MB limit the pad is about 6.4 MB.
		long reqsize = bmpwidth * bmpheight * bmpdensity;
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad = Math.max((long) (4 * 1024 * 1024),
				(long) (Runtime.getRuntime().maxMemory() * 0.1));
		if (reqsize + allocNativeHeap + heapPad >= Runtime.getRuntime()
				.maxMemory()) {
			return false;
		}
		return true;
	}

	/**
	 * Callback to determine if the image was saved
	 */
	public interface OnImageSaved {
		/**
		 * Receives the full-size file; the thumbnail path is available from getImagePathThumb.
		 */
		public void imageSaved(File file);

		public void imageNotSaved();
	}

}
