/*
 * Shows the launch screen: a square label image is scaled to a size picked from the screen metrics
 * and faded in, and the button bar slides up from below. Three buttons lead onward: one starts
 * GalleryActivity, one starts CameraActivity, and one opens the system image picker. When the
 * picker returns a chosen image, onActivityResult hands that image on to
 * PictureFromGalleryActivity. The other lifecycle overrides only call through to the superclass.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import org.brivovo.android.photobar.gallery.GalleryActivity;

public class LaunchActivity extends Activity {

	private ViewGroup mainLayout;
	private LayoutInflater inflatter;
	private ImageView imageLabel;
	private ImageView imageLabelPro;
	private Bitmap bmpLabel;
	private Bitmap bmpLabelPro;
	private int bmpSize;

	private Button mButtonGallery;
	private OnClickListener mButtonGallery_listener;

	private Button mButtonCamera;
	private OnClickListener mButtonCamera_listener;

	private Button mButtonMyLabels;
	private OnClickListener mButtonMyLabels_listener;
	
	private static final int DIALOG_UPGRADE = 1;

	private Bitmap bmpBgr;
	private DisplayMetrics mDisplayMetrics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflatter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent so that the whole layout becomes the content view, and so
		// findViewById on the activity finds the buttons inside it.
		mainLayout = (ViewGroup) inflatter.inflate(R.layout.launch_main, null);
		setContentView(mainLayout);


		mDisplayMetrics = new DisplayMetrics ();  
		// Fills the metrics with the display's pixel size and density, and the label sizing below
		// depends on these values.
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);  
		
		imageLabel = (ImageView) mainLayout.findViewById(R.id.photo_bar_label);
		bmpLabel = BitmapFactory.decodeResource(getResources(),
				R.drawable.launch_adv);
		// d*110 is the height in pixels kept for the button bar, so heightPixels-d*110 is the
		// space left for the label.
		float d = mDisplayMetrics.density;
		// pick the label size from the space left above the button bar
		int minSize = Math.min(mDisplayMetrics.widthPixels, (int) (mDisplayMetrics.heightPixels-d*110));
		Logger.e("minSize="+minSize);
		// This branch is for a clearly wide screen, where the width exceeds the free height by
		// more than a third of the width. For example, at 800x480 with density 1.5 the free height
		// is 315, 800-315=485 is more than 266, and minSize 315 gives a size of 196.
		if (mDisplayMetrics.widthPixels-(mDisplayMetrics.heightPixels-d*110) > mDisplayMetrics.widthPixels/3) {
			if(minSize > 700) bmpSize = 588;
			else if(minSize > 500) bmpSize = 392;
			else if(minSize > 380) bmpSize = 294;
			else if(minSize > 240) bmpSize = 196;
			else bmpSize = 780/5;
		} else {
			// This branch is for a clearly tall space, where the free height exceeds the width by
			// more than a third of that height. For example, at 480x800 with density 1.5 the free
			// height is 635, 635-480=155 is not more than 211.7, so that case falls through to the
			// near-square branch.
			if (mDisplayMetrics.heightPixels-d*110-mDisplayMetrics.widthPixels > (mDisplayMetrics.heightPixels-d*110)/3f) {
				if(minSize > 700) bmpSize = 588;
				else if(minSize > 500) bmpSize = 392;
				else if(minSize > 380) bmpSize = 294;
				else if(minSize > 240) bmpSize = 196;
				else bmpSize = 780/5;
			} else {
				// A near-square space uses higher thresholds, so the label gets less room for the
				// same minSize. Continuing 480x800, minSize 480 is more than 420, which gives 294.
				// The smallest case, 780/5, is 156.
				if(minSize > 800) bmpSize = 588;
				else if(minSize > 600) bmpSize = 392;
				else if(minSize > 420) bmpSize = 294;
				else if(minSize > 280) bmpSize = 196;
				else bmpSize = 780/5;
			}
		}
		Logger.e("bmpSize="+bmpSize);
		// The bitmap is scaled to a bmpSize square without filtering, replacing the decoded
		// full-size bitmap.
		bmpLabel = Bitmap.createScaledBitmap(bmpLabel, bmpSize, bmpSize, false);
		imageLabel.setImageBitmap(bmpLabel);
		
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1400);//in milliseconds
        imageLabel.startAnimation(alphaAnimation);

		mButtonMyLabels = (Button) findViewById(R.id.buttonMyLabels);
		mButtonMyLabels_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this.getApplicationContext(),
						GalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 0);
			}
		};
		mButtonMyLabels.setOnClickListener(mButtonMyLabels_listener);



		mButtonCamera = (Button) findViewById(R.id.buttonCamera);
		mButtonCamera_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this.getApplicationContext(),
						CameraActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 0);

			}
		};
		mButtonCamera.setOnClickListener(mButtonCamera_listener);


		mButtonGallery = (Button) findViewById(R.id.buttonGallery);
		mButtonGallery_listener = new OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// 5 is the gallery picker request code
				startActivityForResult(photoPickerIntent, 5);
			}
		};
		mButtonGallery.setOnClickListener(mButtonGallery_listener);

		// Moves the bar 130 pixels down to its laid-out place over 700 ms.
		TranslateAnimation slideUp = new TranslateAnimation(0, 0, 130, 0);
		slideUp.setDuration(700);
		ViewGroup launchButtonBar = (ViewGroup) findViewById(R.id.launchButtonBar);
        launchButtonBar.startAnimation(slideUp);
	}

	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode,
			Intent imageReturnedIntent) {

		switch (requestCode) { 
		// Results from the gallery and camera screens need no handling.
		case 0:
			break;
		case 5:
			// The returned intent is only used on RESULT_OK. setClass keeps the picked image's
			// data in it and retargets it, so PictureFromGalleryActivity receives the same
			// selection.
			if (resultCode == RESULT_OK) {  
				imageReturnedIntent.setClass(this, 
						PictureFromGalleryActivity.class);
				startActivity(imageReturnedIntent);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
        super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
