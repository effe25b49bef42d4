/*
 * Lists the .jpg images in the "Photo Bar" folder on external storage, newest first, and keeps
 * screen-sized thumbnails of them in its "thumbnails" subfolder. getImages returns the sorted
 * paths, then runs checkSumbnails either inline or through the BackgroundableListener. That check
 * hashes each image, rewrites missing or stale thumbnails, deletes orphans and fills mThumbnails,
 * which getThumbnail reads. All sizing uses the screen's long and short sides, measured once when
 * the single shared handler is built.
 */
package org.brivovo.android.photobar.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.brivovo.android.photobar.CommonUtils;
import org.brivovo.android.photobar.Logger;

public class ImageDataHandler {

	private static String TAG = "ImageDataHandler";
	private static ImageDataHandler handler = null;

	private String mLabelsPath;
	private String mThumbnailsPath;
	private Context mContext;

	/**
	 * Screen size in pixels, read in the constructor; maxSize and minSize are its longer and
	 * shorter sides and serve as orientation-free bounds for every decoded bitmap.
	 */
	float width;
	float height;
	float maxSize;
	float minSize;
	private Map<String, String> mThumbnails;

	BackgroundableListener mBackgroundableListener;

	private ImageDataHandler(final Context context) {
		mContext = context;
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		maxSize = Math.max(width, height);
		minSize = Math.min(width, height);
		mLabelsPath = Environment.getExternalStorageDirectory()
				+ File.separator + "Photo Bar";
		mThumbnailsPath = mLabelsPath + File.separator + "thumbnails";
		// The thumbnail check fills this on a background task while getThumbnail reads it.
		mThumbnails = Collections.synchronizedMap(new HashMap<String, String>());
	}

	/**
	 * Only the first call's context is kept; later calls ignore their argument.
	 */
	public static synchronized ImageDataHandler getInstance(
			final Context context) {
		if (handler == null) {
			handler = new ImageDataHandler(context);
		}
		return handler;
	}

	public void setBackgroundableListener(
			final BackgroundableListener listener) {
		mBackgroundableListener = listener;
	}

	/**
	 * Returns absolute paths of files ending in lowercase .jpg, newest first, or an empty array if
	 * the folder is missing; each call also starts a new thumbnail check.
	 */
	public synchronized String[] getImages() {
		final File imagesDirs = new File(mLabelsPath);
		if (imagesDirs.exists()) {
			final String[] paths = imagesDirs.list();
			final TreeMap<Long, String> sorted = new TreeMap<Long, String>();
			for (final String p : paths) {
				if (p.endsWith(".jpg")) {
					String path = mLabelsPath + File.separator + p;
					final File f = new File(path);
					long modified = f.lastModified();
					// Shift the key forward until a free timestamp slot is found
					while (path != null) {
						// put returns the path it displaced, and that path is retried one
						// millisecond later: with two files at 1000, the second takes 1000 and the
						// first moves to 1001, so no path is lost.
						path = sorted.put(modified++, path);
					}
				}
			}
			final String[] imagePaths = new String[sorted.size()];
			int i = 0;
			for (final long l : sorted.descendingKeySet()) {
				imagePaths[i++] = sorted.get(l);
			}
			// Without a listener this call blocks until every image is hashed and any missing
			// thumbnail is written.
			if (mBackgroundableListener != null) {
				final Backgroundable backgroundable = new Backgroundable() {
					@Override
					public void doInBackground() {
						checkSumbnails();
					}
				};
				mBackgroundableListener.onBackgroundableTask(backgroundable);
			} else {
				checkSumbnails();
			}
			return imagePaths;
		} else {
			return new String[0];
		}
	}

	@SuppressLint("NewApi")
	private void checkSumbnails() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return;
		}
		File imagesDirs = new File(mLabelsPath);
		if (!imagesDirs.exists()) {
			return;
		}

		// Until the loop reaches an image, getThumbnail finds no entry for it and decodes the full
		// image instead.
		mThumbnails.clear();
		final String[] fileNames = imagesDirs.list();
		int count = 0;
		for (String image : fileNames) {
			if (image.endsWith(".jpg")) {
				count++;
			}
		}
		final String[] images = new String[count];
		count = 0;
		for (String image : fileNames) {
			if (image.endsWith(".jpg")) {
				images[count++] = image;
			}
		}

		File thumbnailsDir = new File(mThumbnailsPath);
		if (!thumbnailsDir.exists()) {
			thumbnailsDir.mkdir();
		}
		final String[] thumbnailFiles = thumbnailsDir.list();

		// Thumbnail files are named "<image name>.<md5 of image>"
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		for (String thumbnail : thumbnailFiles) {
			// Splitting on dots maps "a.b" to key "a" and value "b"; any further parts are
			// ignored.
			final String[] t = thumbnail.split("\\.");
			thumbnails.put(t[0], t[1]);

		}

		for (String image : images) {
			
			String imagePath = mLabelsPath + File.separator + image;
			Logger.w(TAG, "CHECK THUMBNAIL: " + imagePath);
			final String md5 = String.valueOf(CommonUtils.getFileMD5(imagePath));
			Logger.e(TAG, "MD5: " + md5);
			final String[] nameParts = image.split("\\.");
			String thumbnailPath = mThumbnailsPath + File.separator + nameParts[0]
					+ "." + md5;
			if (md5.equals(thumbnails.get(nameParts[0]))) {
				Logger.e(TAG, "VALID THUMBNAIL: " + nameParts[0] + "." + md5);
				// Matched entries are removed so the deletion loop skips them; a stale entry
				// stays, so its old file is deleted after the new one is written.
				thumbnails.remove(nameParts[0]);
			} else {
				Logger.w(TAG, "CREATE THUMBNAIL; " + nameParts[0] + "." + md5);
				Bitmap bmp = createThumbnailBitmap(mLabelsPath + File.separator
						+ image);
				saveThumbnail(bmp, mThumbnailsPath
						+ File.separator + nameParts[0] + "." + md5);
			}
			// Recorded even if saving failed; getThumbnail then falls back to the full image.
			mThumbnails.put(imagePath, thumbnailPath);
		}
		// Whatever is left has no matching image anymore
		for (String name : thumbnails.keySet()) {
			Logger.w(TAG, "REMOVE THUMBNAIL; " + mThumbnailsPath
					+ File.separator + name + "." + thumbnails.get(name));
			new File(mThumbnailsPath + File.separator + name + "."
					+ thumbnails.get(name)).delete();
		}
		return;
	}

	/**
	 * Samples against the screen sides, then scales down to fit: 4000x3000 on a 1920x1080 screen
	 * gives inSampleSize max(2,2)=2 and decodes 2000x1500. Since 2000 still exceeds 1920, scale
	 * min(0.96,0.72)=0.72 yields 1440x1080. Images smaller than the screen give 0, which
	 * BitmapFactory treats as 1.
	 */
	private synchronized Bitmap createThumbnailBitmap(final String path) {
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		if (bounds.outWidth > bounds.outHeight) {
			opts.inSampleSize = Math.max((int) (bounds.outWidth / maxSize),
					(int) (bounds.outHeight / minSize));
		} else {
			opts.inSampleSize = Math.max((int) (bounds.outWidth / minSize),
					(int) (bounds.outHeight / maxSize));
		}
		final Bitmap optimBmp = BitmapFactory.decodeFile(path, opts);
		if (optimBmp == null) {
			// An image that fails to decode is deleted from storage, including when this is
			// reached from getThumbnail.
			deleteAttr(path);
			return null;
		} else {
			float maxSizeBmp = Math.max(optimBmp.getWidth(),
					optimBmp.getHeight());
			float minSizeBmp = Math.min(optimBmp.getWidth(),
					optimBmp.getHeight());
			if (maxSizeBmp > maxSize || minSizeBmp > minSize) {
				float scale = 0f;
				if (optimBmp.getWidth() > optimBmp.getHeight()) {
					scale = Math.min(maxSize / optimBmp.getWidth(), minSize
							/ optimBmp.getHeight());
				} else {
					scale = Math.min(minSize / optimBmp.getWidth(), maxSize
							/ optimBmp.getHeight());
				}
				return Bitmap.createScaledBitmap(optimBmp,
						Math.round(optimBmp.getWidth() * scale),
						Math.round(optimBmp.getHeight() * scale), false);
			}
			return optimBmp;
		}
	}

	/**
	 * Replaces any existing file with a quality-100 JPEG; returns false for a null bitmap or an
	 * I/O error.
	 */
	private synchronized boolean saveThumbnail(Bitmap bmp, String path) {
		if (bmp != null) {
			File file = new File(path);
			FileOutputStream fos = null;
			try {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				return true;
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Takes a full image path as returned by getImages; a missing or undecodable thumbnail is
	 * rebuilt from the image itself and returned without being saved.
	 */
	public synchronized Bitmap getThumbnail(String image) {
		Logger.e(TAG, "TRY THUMBNAIL " + mThumbnails.get(image));
		Bitmap bmp = BitmapFactory.decodeFile(mThumbnails.get(image));
		if (bmp == null) {
			Logger.e(TAG, "THUMBNAIL IS NOT CREATED ON NOT CHECKED SO CREATE THUMBNAIL");
			bmp = createThumbnailBitmap(image);
		} else {
			Logger.e(TAG, "GET THUMBNAIL");
		}

		return bmp;
	}

	/**
	 * Deletes the file if present and asks the media scanner to scan its path again.
	 */
	public synchronized void deleteAttr(String image) {
		Logger.e(TAG, "deleteAttr " + image);
		File file = new File(image);
		if (file.exists()) {
			file.delete();
			MediaScannerConnection.scanFile(mContext, new String[] { image },
					null, null);
		}
	}
}
