/*
 * Shows a label bitmap read from an internal temporary file, scaled to fit the screen, with share,
 * save and delete buttons. Share and save both write the bitmap through saveLabel only while
 * mFilePath is null, then reuse that path. The path survives activity recreation through the
 * instance state. The delete dialog removes the file, and onDestroy hands the path to the media
 * scanner. recycle() releases the bitmap and views a single time, whether the delete dialog or
 * onDestroy calls it first.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewLabelActivity extends ActionBarActivity {
	private final static String TAG = ViewLabelActivity.class.getSimpleName();
	public static final String SAVE_OPTION = "SAVE_OPTION";

	private ViewGroup mainLayout;
	private String mFilePath;
	/**
	 * Gate checked together with mLabelAvailable by the share and save listeners; onCreate sets it
	 * to true and nothing here changes it.
	 */
	private boolean mPurchased;
	private Button mButtonShare, mButtonDelete, mButtonSave;
	private OnClickListener mButtonShareListener, mButtonDeleteListener, buttonSave_listener;
	private ImageView mImage;
	private OnTouchListener listener;
	/**
	 * Set by recycle() so that a second call, for example from onDestroy after the delete dialog,
	 * does nothing.
	 */
	private boolean mRecycled;
	private String mTitle;
	/**
	 * Decoded label shown in mImage; stays null if the temporary file could not be opened or
	 * decoded.
	 */
	private volatile Bitmap mBmp;
	
	private boolean mLabelAvailable;
	private LayoutInflater inflatter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.e(TAG,"onCreate()");
		super.onCreate(savedInstanceState);

		mPurchased = true;
		Bundle bundle = getIntent().getExtras();
		mTitle = bundle.getString("TITLE_MAIN");
		// Defaults to false when the extra is absent.
		mLabelAvailable = bundle.getBoolean("IS_AVAILABLE", false);
		
		mRecycled = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflatter = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mainLayout = (ViewGroup) inflatter.inflate(R.layout.view_label_main, null);
		this.setContentView(mainLayout);
		mImage = (ImageView) mainLayout.findViewById(R.id.labelView);
		
				// Reads the label from the app's internal temporary file. If the file is missing,
				// the exception is only printed, fis stays null, and the scale step below fails
				// with a detailed message.
				FileInputStream fis = null;
				try {
					fis = openFileInput(Label.TEMP_BITMAP_NAME);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				mBmp = BitmapFactory.decodeStream(fis);
				Closeables.closeSilently(fis);

				mImage.setImageBitmap(mBmp);
				
				mButtonShare = (Button) findViewById(R.id.buttonShare);
				mButtonShare.setVisibility(View.VISIBLE);
				mButtonShareListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPurchased||mLabelAvailable){
							// The file is written on the first share only; later shares send the
							// same path. A failed save leaves mFilePath null, so the next click
							// tries again.
							if (mFilePath == null&&mBmp!=null) {
								mFilePath = saveLabel(mBmp, mTitle);
							}
							
							if (mFilePath != null) {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/jpeg");
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.parse("file://" + mFilePath));
								startActivity(Intent.createChooser(share,
										"Share Label"));
									}
							
						}
					}
				};
				mButtonShare.setOnClickListener(mButtonShareListener);
				mButtonDelete = (Button) findViewById(R.id.buttonDelete);
				mButtonDelete.setVisibility(View.VISIBLE);
				mButtonDeleteListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ViewLabelActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.delete_dialog_title)
								.setMessage(R.string.delete_dialog_question)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The delete choice tolerates a label that was never
												// saved: it then only clears the path, releases the
												// bitmap and closes the screen.
												if (mFilePath != null) {
													File f = new File(mFilePath);
													f.delete();
												}
												// Clearing the path keeps onDestroy from scanning a
												// file that no longer exists.
												mFilePath = null;
												recycle();
												finish();
											}

										}).setNegativeButton(R.string.no, null)
								.show();
					}
				};
				mButtonDelete.setOnClickListener(mButtonDeleteListener);
				mButtonSave = (Button) findViewById(R.id.buttonSave);
				mButtonSave.setVisibility(View.VISIBLE);
				buttonSave_listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPurchased||mLabelAvailable){
							// Same lazy save as sharing, so one saved file serves both buttons.
							if (mFilePath == null) {
								mFilePath = saveLabel(mBmp, mTitle);
							}
					
							if (mFilePath != null) {
								Toast.makeText(getApplicationContext(), R.string.label_was_saved,
										Toast.LENGTH_SHORT).show();
							}
								}
					}
				};

				mButtonSave.setOnClickListener(buttonSave_listener);
			
				// Unzooming: fit the label into the screen area
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float dW = dm.widthPixels;
				float dH = dm.heightPixels;
				// Reserves 118 density-independent pixels of the screen height, scaled by density,
				// before fitting the bitmap.
				dH = dH - 118 * dm.density; 
				
				try{
					// Picks the smaller ratio so the whole bitmap fits both ways. Example: a
					// 1080x1920 screen at density 3 leaves dH = 1566; an 800x600 bitmap gives
					// scale = min(1.35, 2.61) = 1.35, offsetX = (800 - 800) / 2 = 0 and offsetY =
					// (1160 - 600) / 2 = 280, in bitmap pixels.
					float scale = Math.min(dW / (mBmp.getWidth()),
							dH / (mBmp.getHeight()));
					float offsetX = (dW / scale - mBmp.getWidth()) / 2;
					float offsetY = (dH / scale - mBmp.getHeight()) / 2;

					listener = new TouchListener(scale, offsetX, offsetY);
					mImage.setOnTouchListener(listener);
				}catch(NullPointerException e){
					throw new NullPointerException("bmp = "+mBmp+"\n"+"dW = "+dW+"\n"+"dH = "+dH+"\n"+"dH = "+dH+"\n"+"filePath = "+mFilePath+"\n"+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n"+e.getMessage());
				}
		
		AppRater.app_launched(this);
	}

	/**
	 * Drops the view references and recycles the bitmap; callers must not touch mBmp afterwards.
	 */
	private void recycle() {
		
		if (!mRecycled) {
			inflatter = null;
			listener = null;
			mainLayout = null;
			mImage.setImageBitmap(null);
			mImage.setOnTouchListener(null);
			mBmp.recycle();
			mBmp = null;
			System.gc();
			mRecycled = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		Logger.e("ViewLabelActivity onStop()");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Logger.e("ViewLabelActivity onPause()");
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.e("ViewLabelActivity onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// Keeps the saved path across recreation so a rebuilt activity does not write the label a
		// second time.
		outState.putString("SD_CARD_FILE_PATH", mFilePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.e("ViewLabelActivity onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			mFilePath = savedInstanceState.getString("SD_CARD_FILE_PATH");
		}
	}

	@Override
	protected void onDestroy() {
		Logger.e("ViewLabelActivity onDestroy()");
		// Lets the media scanner index the saved file when the screen closes.
		if(mFilePath!=null){
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { mFilePath }, null, null);
		}
		recycle();
		super.onDestroy();
	}
	
	/**
	 * Writes the bitmap as a JPEG into "Photo Bar" on external storage and returns its absolute
	 * path. It returns null when storage is not mounted, the directory is missing or writing
	 * fails. Toasts are posted to the main looper so they can be shown from any thread.
	 */
	protected String saveLabel(Bitmap bmp, String title){

		String filepath = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.sd_card_is_not_available, Toast.LENGTH_LONG)
							.show();
				}
			});
		} else {
			String sdCardFilePath = Environment.getExternalStorageDirectory()
					.toString();
			String dirPath = sdCardFilePath + File.separator + "Photo Bar";
			File fodkaDir = new File(dirPath);
			// mkdir creates only the last path element; if it fails, the isDirectory check below
			// routes to the unavailable toast.
			if (!fodkaDir.exists()) {
				fodkaDir.mkdir();
			}

			if (fodkaDir.isDirectory()) {
				Logger.e("", "dirPath = " + dirPath + "  fodkaDir.list() = "
						+ fodkaDir.list());
				// Lowercases the title and removes every non-word character; for example, "My
				// Label!" becomes "mylabel".
				String fileName = title.toLowerCase().replaceAll("[^\\w]", "");
				// Picks the first free name in the directory listing, adding "(n)" as needed.
				fileName = getFileName(fodkaDir.list(), fileName, null);
				Logger.e("", "fileName = " + fileName);
				File file = new File(dirPath, fileName);
				FileOutputStream out = null;
				try {
					file.createNewFile();
					out = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					// Nulling the stream after closing it stops the finally block from closing it
					// a second time.
					out = null;

				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				Logger.e("AbsolutePath = "+file.getAbsolutePath());
				// The path is returned only after the JPEG was fully written and closed.
				filepath = file.getAbsolutePath();
				
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								R.string.sd_card_is_not_available, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
		
		return filepath;
	}
	/**
	 * Returns title.jpg if no .jpg entry matches it case-insensitively. Otherwise it recurses with
	 * counts 1, 2, and so on, rescanning the whole list each time, until title(count).jpg is free.
	 * Example: the list {"a.jpg", "a(1).jpg"} with title "a" gives "a(2).jpg". Entries not ending
	 * in .jpg are ignored.
	 */
	private String getFileName(String[] list, String title, Integer count) {
		try{
		for (int i = 0; i < list.length; i++) {
			if (list[i].endsWith(".jpg")) {
				if (count == null
						&& (title + ".jpg").equalsIgnoreCase(list[i])) {
					return getFileName(list, title, 1);
				}
				if (count != null
						&& (title + "(" + count + ").jpg")
								.equalsIgnoreCase(list[i])) {
					return getFileName(list, title, ++count);
				}
			}
		}
		}catch (RuntimeException e){
			
			// A null list or any other runtime failure is rethrown with the inputs attached.
			String  t = "list = "+list+"\n"
					   +"title = "+title+"\n"
					   +"suffix = "+count+"\n";
			t += "EXCEPTION MESSAGE: \n"+e.getMessage();
			throw new RuntimeException(t);
			
		}
		return count == null ? title + ".jpg" : title + "(" + count + ").jpg";
	}
	
}
