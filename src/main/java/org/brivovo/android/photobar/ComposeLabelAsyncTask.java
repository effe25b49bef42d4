/*
 * Base for background tasks that compose an image, save it as a JPEG and then open the gallery.
 * Subclasses supply doInBackground, can draw with drawWishing and drawSecureWatermark, save with
 * saveBitmap, and return a Bundle. onPostExecute reads a file path under PRM_LABEL_TITLE; it
 * deletes that file if the activity is already finishing, and otherwise starts GalleryActivity and
 * finishes the activity. A null Bundle just finishes the activity.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.brivovo.android.photobar.gallery.GalleryActivity;

public abstract class ComposeLabelAsyncTask extends AsyncTask<Object, Void, Bundle> {
	
	private Activity mActivity;
	
	/**
	 * The key string differs from the constant's name, so both writer and reader must use the
	 * constant; its value is treated as a file path.
	 */
	public static final String PRM_LABEL_TITLE = "PRM_FILE_NAME";
	
	public ComposeLabelAsyncTask(Activity context) {
		this.mActivity = context;
	}
	
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected void onPostExecute(Bundle bundle) {
    	
    	if (bundle == null) {
    		
    		mActivity.finish();
    		
    	} else {
    		
    		final String title = bundle.getString(PRM_LABEL_TITLE);
    		
    		// When the activity is already finishing, the file just written is deleted and no
    		// gallery is opened.
    		if (mActivity.isFinishing()) {
    			if (title != null) {
    				File file = new File(title);
    				if (file.exists()) {
    					file.delete();
    				}
    			}
    			
    			return;
    		}
    		
    		Intent intent = new Intent();
    		// The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity outside an
    		// activity context.
    		intent.setClass(mActivity.getApplicationContext(), GalleryActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		mActivity.getApplicationContext().startActivity(intent);
    		mActivity.finish();
    		
    		// Drops the activity reference so this task no longer holds it.
    		mActivity = null;
    		System.gc();
    	}
    }

	/**
	 * Returns null when external storage is not mounted or the folder cannot be created, with a
	 * toast posted because this runs off the main thread, and when writing the file fails.
	 */
	protected String saveBitmap(Bitmap bmp, String title) {

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mActivity.getApplicationContext(), R.string.sd_card_is_not_available, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
		
		String sdPath = Environment.getExternalStorageDirectory().toString();
		String dirPath = sdPath + File.separator + "Photo Bar";
		
		File fodkaDir = new File(dirPath);
		
		// The result of mkdir is not checked; the isDirectory test below catches both a failed
		// mkdir and an existing file with that name.
		if (!fodkaDir.exists()) {
			fodkaDir.mkdir();
		}
		if (!fodkaDir.isDirectory()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mActivity.getApplicationContext(), R.string.sd_card_is_not_available, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
		
		Logger.e("", "dirPath = " + dirPath + "  fodkaDir.list() = " + fodkaDir.list());
		// Lower-cases the title and removes every non-word character, e.g. "My Label 2!" becomes
		// "mylabel2".
		String title_ = title.toLowerCase();
		title_ = title_.replaceAll("[^\\w]", "");
		
		String fileName = getFileName(fodkaDir.list(), title_, null);
		Logger.e("", "fileName = " + fileName);
		
		File file = new File(dirPath, fileName);
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Nulled after a successful close so the finally block does not close the stream
			// again.
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Make the new file visible to the media scanner
		MediaScannerConnection.scanFile(mActivity, new String[] { file.getAbsolutePath() }, null, null);
		
		Logger.e("AbsolutePath = " + file.getAbsolutePath());
		
		return file.getAbsolutePath();
	}
	
	/**
	 * Returns the first free name in the sequence t.jpg, t(1).jpg, t(2).jpg, comparing
	 * case-insensitively against entries ending in lower-case ".jpg"; each match recurses with the
	 * next index and rescans the whole list. With a.jpg and a(1).jpg present, the result is
	 * a(2).jpg.
	 */
	private String getFileName(String[] list, String title_, Integer index) {
		
		try {
			for (int i = 0; i < list.length; i++) {
				if (list[i].endsWith(".jpg")) {
					if (index == null && (title_ + ".jpg").equalsIgnoreCase(list[i])) {
						return getFileName(list, title_, 1);
					} else if (index != null && (title_ + "(" + index + ").jpg").equalsIgnoreCase(list[i])) {
						return getFileName(list, title_, index + 1);
					}
				}
			}
		} catch (RuntimeException e) {
			// A null list or any other runtime failure is rethrown with the inputs in the message.
			String message = "list = " + list + "\n" + "title = " + title_ + "\n" + "suffix = " + index + "\n";
			message += "EXCEPTION MESSAGE: \n" + e.getMessage();
			throw new RuntimeException(message);
		}
		
		if (index == null) {
			return title_ + ".jpg";
		} else {
			return title_ + "(" + index + ").jpg";
		}
		
	}
	
	/**
	 * Draws centered multi-line text at (x, y), starting at wishingsStartFontSize and shrinking by
	 * 0.3 until the layout height is at most wishingsMaxHeight; if the text is too tall at 40 and
	 * 39.7 but fits at 39.4, it is drawn at 39.4.
	 */
	protected void drawWishing(String wishings, String wishingsTypefaceAssetsFile, float x, float y, int wishingsWidth, float wishingsMaxHeight, int wishingsTextColor, float wishingsStartFontSize, Canvas cnv, Context context) {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(wishingsStartFontSize);
		textPaint.setColor(wishingsTextColor);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), wishingsTypefaceAssetsFile);
		textPaint.setTypeface(tf);
		
		StaticLayout textLayout = new StaticLayout(wishings, textPaint, wishingsWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0, false);
		
		Logger.e("", "height = " + textLayout.getHeight());
		
		while (textLayout.getHeight() > wishingsMaxHeight) {
			wishingsStartFontSize -= 0.3F;
			textPaint.setTextSize(wishingsStartFontSize);
			textLayout = new StaticLayout(wishings, textPaint, wishingsWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0, false);
			Logger.e("", "height = " + textLayout.getHeight() + " " + wishingsStartFontSize);
		}
		
		cnv.save();
		cnv.translate(x, y);
		textLayout.draw(cnv);
		cnv.restore();
	}
	
	/**
	 * Only when removal is unavailable, tiles translucent black "PHOTO BAR" text over the canvas
	 * rotated -45 degrees. Positions and text size are multiples of pcm: rows step 0.7 from 0 to
	 * below 29 (42 rows) and columns step 3.6 from -16 to below 18 (10 columns), giving 420 draws.
	 */
	protected void drawSecureWatermark(boolean secureWatermarkRemovalAvailable, Context context, Canvas cnv, float pcm) {
		
		if (!secureWatermarkRemovalAvailable) {
			Paint paint = new Paint();
			
			// init
			paint.setAntiAlias(true);
			paint.setTextSize((int)(0.62D * pcm));
			paint.setColor(0x70000000);  // цвет
			
			// draw
			cnv.save();
			cnv.rotate(-45F);
			
			float startX = -16F;
			float startY = 0F;
			float offsetX = 3.6F;
			float offsetY = 0.7F;
			
			for (float i = startY; i < 29F; i += offsetY) {
				for (float j = startX; j < 18F; j += offsetX) {
					cnv.drawText("PHOTO BAR", j * pcm, i * pcm, paint);
				}
			}
			cnv.restore();
		}
	}
	
	
}
