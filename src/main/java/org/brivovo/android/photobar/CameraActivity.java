/*
 * Runs a full-screen camera preview that shows labels over it. On each resume a background task
 * opens a camera, picks the supported preview size closest to 1024x768, and gives a LabelIterator
 * the preview geometry, while a hidden SurfaceView receives the frames. Label requests (current,
 * next, previous) come back asynchronously through onLabel, which accepts only the reply matching
 * the latest request id and then builds a CameraHandler whose callback fills the ViewPager and
 * action bar tabs. The flags mNeedCamera, isFront and isCameraWorking follow the lifecycle so that
 * a camera opened after pause is released and late labels are ignored. Menu items take shots, page
 * through labels, toggle the text panel and swap cameras, and they are disabled while a label
 * loads.
 */
package org.brivovo.android.photobar;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.Illustration;

/**
 * Serves as the IllustrationHolder for label fragments, the LabelIterator's listener and the
 * ViewPositioner's listener, so most of its state is filled in by asynchronous callbacks rather
 * than in onCreate.
 */
@SuppressLint("NewApi")
public class CameraActivity extends ActionBarActivity implements IllustrationHolder, LabelIterator.LabelIteratorListener, ViewPositioner.Listener {
	private static String TAG = CameraActivity.class.getSimpleName();;
	private ViewPager mPager;
	private ActionBar mActionBar;

	private Element mElement;
	private List<Label_XML.ElementFragment> mFragments;

	private FrameLayout mTextsFragmentHolder;

	private OpenCamera mOpenCameraTask;

	private DisplayMetrics mDisplayMetrics;

	private CameraHandler mCameraHandler;
	/**
	 * Facing read from Camera.CameraInfo for the open camera; it stays -1 when the first back
	 * camera was opened on first run or when the plain Camera.open() fallback was used.
	 */
	private int mCameraFacing;

	/**
	 * The preview size the camera actually accepted; it is handed to LabelIterator when the camera
	 * opens and again on configuration change.
	 */
	private Camera.Size mPreviewSize;

	private Camera mCamera;
	/**
	 * Degrees returned by setCameraDisplayOrientation, recomputed on every open and configuration
	 * change.
	 */
	private int mCameraRotation;
	private ViewInvalidator mInvalidator;

	/**
	 * True from onResume until onPause, onStop or onDestroy; OpenCamera reads it before and after
	 * opening, so a camera obtained after the activity left is released at once.
	 */
	private boolean mNeedCamera;

	/**
	 * One-shot request to open a different camera id; the next OpenCamera run clears it.
	 */
	private boolean mSwapCamera;
	/**
	 * -1 until the first successful open, then kept across resumes so the same camera is reopened.
	 */
	private int mCameraId;
	private LabelIterator mLabelIterator;
	private Label mLabel;
	/**
	 * Index of the last accepted label; reopening the camera requests this index, so the shown
	 * label survives a pause.
	 */
	private int mLabelIndex;
	/** Next request to be cought by onLabel() */
	private int mLabelRequestId;

	/**
	 * All menu items, enabled or disabled together by enableControls.
	 */
	private Set<MenuItem> mMenuItems;
	private Menu mMenu;
	/**
	 * Toggle actions that are currently on; each adds itself in on() and removes itself in off().
	 */
	private Set<MenuItemOnOfAction> mSwitchedOnActions = new HashSet<MenuItemOnOfAction>();
	private FrameLayout mFakeCameraSurfaceParent;
	private View mProgressView;
	private View mPreviewHider;

	/**
	 * Main-looper handler handed to fragments through getHandler.
	 */
	private Handler mUIHandler;

	private TextView mTryIt;
	private TextView mTryItTop;
	private TextView mTryItBottom;
	private TranslateAnimation mTryUpAnimation;
	private TranslateAnimation mTryDownAnimation;
	private int mTryItAnimationDelta;
	private ViewPositioner mViewPositioner;

	/**
	 * mCameraId = -1 makes the first OpenCamera run search for a camera. The camera itself is
	 * opened in onResume, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
		mUIHandler = new Handler(this.getMainLooper());
		mCameraId = -1;
		mSwapCamera = false;
		mNeedCamera = true;

		setContentView(R.layout.camera_activity_main);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mFakeCameraSurfaceParent = (FrameLayout) findViewById(R.id.fakeCameraSurfaceHolder);
		mTryItTop = (TextView) findViewById(R.id.try_it_top);
		mTryItBottom = (TextView) findViewById(R.id.try_it_bottom);
		mTryItAnimationDelta = getResources().getDimensionPixelOffset(R.dimen.try_arrow_jumping);
		
		// The two 300 ms animations move between 0 and -delta pixels and each repeats once;
		// refreshTryArrow chains them into a continuous bounce.
		mTryUpAnimation = new TranslateAnimation(0, 0, 0,
				-mTryItAnimationDelta);
		mTryUpAnimation.setRepeatCount(1);
		mTryUpAnimation.setDuration(300);
		
		
		mTryDownAnimation = new TranslateAnimation(0, 0, -mTryItAnimationDelta,0);
		mTryDownAnimation.setRepeatCount(1);
		mTryDownAnimation.setDuration(300);

		mTextsFragmentHolder = (FrameLayout) findViewById(R.id.texts_list_holder);

		// ViewPositioner is registered as a global layout listener so it runs after layout passes,
		// and it gets this activity as its listener, whose onTry and onTextsHolder are implemented
		// below.
		final ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
		mViewPositioner = new ViewPositioner(this, this,
		 										  mDisplayMetrics,
		 										  R.id.action_shot,
		 										  mTryItTop,
		 										  mTryItBottom,
		 										  mTryItAnimationDelta,
		 										  R.id.action_text,
		 										  mTextsFragmentHolder);
		viewTreeObserver.addOnGlobalLayoutListener(mViewPositioner);

		mProgressView = findViewById(R.id.progressView);
		mPreviewHider = findViewById(R.id.previewHider);

		mActionBar = getSupportActionBar();
		// Specify that tabs should be displayed in the action bar.
		mActionBar.setHomeButtonEnabled(false);
		// Tab mode is needed because setupViewPager builds one tab per label page.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
	}

	@Override
	public void onTry(TextView tryView) {
		Logger.d(TAG, "onTry " + tryView);
		mTryIt = tryView;
		refreshPurchaseUI();
	}
	
	@Override
	public void onTextsHolder(FrameLayout textsHolderView) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d(TAG + " ACTIONBAR", "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.camera_activity_actions, menu);
		mMenu = menu;
		// Before API 10 the camera count cannot be queried, so one camera is assumed and the swap
		// item stays hidden.
		int numberOfCameras = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			numberOfCameras = Camera.getNumberOfCameras();
		}
		if (numberOfCameras == 1) {
			MenuItem swapCamera = menu.findItem(R.id.action_swap_camera);
			swapCamera.setVisible(false);
		}

		// Every item is collected so that enableControls can disable them all while a label loads.
		mMenuItems = new HashSet<MenuItem>();
		// iterate over the returned array of MenuItems to obtain a reference to
		// each one, with getItem()
		for (int i = 0; i < menu.size(); i++) {
			mMenuItems.add(menu.getItem(i));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning each active toggle off and on again rebuilds the text fragment for the new
		// configuration.
		if (mSwitchedOnActions != null) {
			for (MenuItemOnOfAction itemAction : mSwitchedOnActions) {
				itemAction.off();
				itemAction.on();
			}
		}
		Logger.d(TAG + " onConfigurationChanged");
		if (mLabelIterator == null || mLabelIterator.isValid() == false) {
			Logger.d(TAG, " LabelIterator is NOT valid");

		} else {
			// Blocks until the pending open task has finished, so mCamera and mPreviewSize are set
			// before rotation is recomputed; if the task was interrupted or failed, the method
			// returns without updating anything.
			if (mOpenCameraTask != null) {
				try {
					mOpenCameraTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				} catch (ExecutionException e) {
					e.printStackTrace();
					return;
				}
			}

			Display display = getWindowManager().getDefaultDisplay();
			mDisplayMetrics = new DisplayMetrics();
			display.getMetrics(mDisplayMetrics);
			mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera);
			mLabelIterator.setPreviewSize(mPreviewSize);
			mLabelIterator.setDisplayMetrics(mDisplayMetrics);
			mLabelIterator.setCameraRotation(mCameraRotation);
			// Storing the new request id makes onLabel ignore any older reply that is still in
			// flight.
			mLabelRequestId = mLabelIterator.requestCurrent();
		}
	}

	private void enableControls(boolean isEnabled) {
		// Does nothing before the menu is created, because mMenuItems is still null then.
		if (mMenuItems != null) {
			for (MenuItem menuItem : mMenuItems) {
				menuItem.setEnabled(isEnabled);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Display display = getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		isCameraWorking = false;
		mNeedCamera = true;
		mOpenCameraTask = new OpenCamera();
		mOpenCameraTask.execute();
		isFront = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		mNeedCamera = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		isFront = false;
		super.onPause();
		mNeedCamera = false;
		if (mLabelIterator != null) {
			mLabelIterator.release();
		}

		releaseCameraStuff();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNeedCamera = false;
	}

	private boolean isCameraWorking;
	private boolean isFront;

	/**
	 * Can also run on the background thread from doInBackground, which is why removing the
	 * SurfaceView is posted with runOnUiThread. The handler is quit before the camera is released.
	 */
	private void releaseCameraStuff() {
		if (mCameraHandler != null) {
			mCameraHandler.quit();
		}
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException re) {
				// nothing, just not allow on destroying finished actvity, where
				// preview had never started
			}
			mCamera.release();
			isCameraWorking = false;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// remove ever added SurfaceView
				mFakeCameraSurfaceParent.removeAllViews();
			}
		});

	}

	/**
	 * Takes at most one switched-on action, the first the set's iterator returns, and passes the
	 * item to its act. A true result makes onOptionsItemSelected consume the tap without running
	 * the item's own action; onPageSelected passes null.
	 */
	private boolean offActions(MenuItem item) {
		Iterator<MenuItemOnOfAction> iterator = mSwitchedOnActions.iterator();
		boolean isOff = false;
		if (iterator.hasNext()) {
			MenuItemOnOfAction action = iterator.next();
			action.act(item);
			isOff = true;
		}
		return isOff;
	}

	/**
	 * Toggle for the text panel. on() shows the holder, commits a fresh TextsFragment, runs the
	 * transaction immediately, marks the icon pressed and registers itself; off() reverses each
	 * step. on() without an argument reuses the item saved by on(item), so on(item) must run
	 * first.
	 */
	private MenuItemOnOfAction mActionText = new MenuItemOnOfAction() {
		TextsFragment mFragment = new TextsFragment();
		MenuItem mItem;

		@Override
		public void on(MenuItem item) {
			mItem = item;
			on();
		}

		@Override
		public void on() {
			Logger.d(TAG + " MenuItemOnOfAction", " on()");
			mFragment = new TextsFragment();
			mTextsFragmentHolder.setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction()
					.replace(mTextsFragmentHolder.getId(), mFragment).commit();
			mItem.setIcon(R.drawable.button_title_pressed);
			getSupportFragmentManager().executePendingTransactions();
			mSwitchedOnActions.add(this);
		}

		@Override
		public void off() {
			Logger.d(TAG + " MenuItemOnOfAction", " off()");
			if (mFragment != null) {
				getSupportFragmentManager().beginTransaction()
						.remove(mFragment).commit();
				mTextsFragmentHolder.setVisibility(View.INVISIBLE);
				mItem.setIcon(R.drawable.button_title);
				mSwitchedOnActions.remove(this);
			}
		}
	};

	/**
	 * Asks the camera handler for a shot, then empties the pager and drops its adapter. It needs
	 * mCameraHandler and mPager, which exist only after a camera opened and a label was accepted.
	 */
	private MenuItemAction mActionShot = new MenuItemAction() {
		@Override
		public void act(MenuItem item) {

			mCameraHandler.shot();
			mPager.removeAllViews();
			mPager.setAdapter(null);
		}
	};

	private MenuItemAction mActionNext = new MenuItemAction() {
		@Override
		public void act(MenuItem item) {
			// Keeping the returned id means only the reply to the latest navigation request is
			// shown.
			mLabelRequestId = mLabelIterator.requestNext();
		}
	};

	private MenuItemAction mActionPrevious = new MenuItemAction() {
		@Override
		public void act(MenuItem item) {
			mLabelRequestId = mLabelIterator.requestPrev();
		}
	};

	/**
	 * Frees the handler, camera and label before starting a new task, so the task can open another
	 * camera id; mSwapCamera tells it to choose a different one.
	 */
	private MenuItemAction mActionSwapCamera = new MenuItemAction() {
		@Override
		public void act(MenuItem item) {
			if (mCameraHandler != null) {
				mCameraHandler.quit();
			}
			if (mCamera != null) {
				mCamera.release();
				isCameraWorking = false;
			}
			if (mLabel != null) {
				mLabel.recycle();
			}
			mSwapCamera = true;
			mOpenCameraTask = new OpenCamera();
			mOpenCameraTask.execute();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// While any toggle is on, every menu tap goes only to offActions.
		if (offActions(item)) {
			return true;
		}

		switch (item.getItemId()) {

		case R.id.action_text:
			mActionText.act(item);
			return true;

		case R.id.action_previous:
			mActionPrevious.act(item);
			return true;

		case R.id.action_shot:
			mActionShot.act(item);
			return true;

		case R.id.action_next:
			mActionNext.act(item);
			return true;

		case R.id.action_swap_camera:
			mActionSwapCamera.act(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the camera off the UI thread; onPostExecute applies the result on the UI thread.
	 */
	private class OpenCamera extends AsyncTask<Void, Void, Camera> {

		@Override
		protected Camera doInBackground(Void... arg0) {
			Camera lCamera = null;
			mCameraFacing = -1;
			if (!mNeedCamera) {
				lCamera = null;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

					// On first run, a back camera is preferred and the front one is tried only if
					// no back camera opened.
					if (mCameraId == -1) {

						// First run: prefer a back camera, then a front one
						for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
							Camera.getCameraInfo(i, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								try {
									lCamera = Camera.open(i);
									mCameraId = i;
									Logger
											.v("CAMERA OPEN 2.3 first back mCamera");
									break;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if(lCamera == null){
							for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
								Camera.getCameraInfo(i, cameraInfo);
								if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
									try {
										lCamera = Camera.open(i);
										Logger
												.v("CAMERA OPEN 2.3 mCamera facing front");
										mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
										mCameraId = i;
										break;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						if (mSwapCamera) {
							// Only ids above the current one are tried. With two cameras, id 0
							// moves to 1, while from id 1 the loop tries nothing and the fallback
							// below opens 0, so the two cameras alternate.
							for (int i = mCameraId; i < Camera
									.getNumberOfCameras(); i++) {
								if (i != mCameraId) {
									try {
										lCamera = Camera.open(i);
										Camera.getCameraInfo(i, cameraInfo);
										mCameraFacing = cameraInfo.facing;
										mCameraId = i;
										break;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							try {
								lCamera = Camera.open(mCameraId);
								Camera.getCameraInfo(mCameraId, cameraInfo);
								mCameraFacing = cameraInfo.facing;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mSwapCamera = false;
						// Any failed open (swap, reopen or search) falls back to camera 0 and
						// records it as the current id.
						if (lCamera == null) {
							try {
								lCamera = Camera
										.open(0);
								Camera.getCameraInfo(0, cameraInfo);
								mCameraFacing = cameraInfo.facing;
								mCameraId = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				Logger.e("cam=" + lCamera);
				// Also reached below API 10, where only the default Camera.open() is available.
				if (lCamera == null) {
					try {
						lCamera = Camera.open();
						Logger.v("CAMERA OPEN 2.2");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Checked again because the activity may have paused while the camera was opening.
				if (!mNeedCamera) {
					releaseCameraStuff();
					if (lCamera != null) {
						lCamera.release();
					}
					lCamera = null;
				}
			}
			return lCamera;
		}

		@Override
		protected void onPostExecute(Camera result) {
			// isCameraWorking is set before the checks; if the activity has left, the camera is
			// released and nothing else is set up.
			isCameraWorking = true;
			if (!mNeedCamera) {
				releaseCameraStuff();
				if (result != null) {
					result.release();
				}
				return;
			}
			// No camera at all ends the activity after a toast.
			if (result == null && mNeedCamera) {
				Toast
						.makeText(CameraActivity.this,
								R.string.camera_is_not_available,
								Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mCamera = result;

			Camera.Parameters parameters = mCamera.getParameters();

			// Picks the size with the smallest |768-h|+|1024-w|. For example, 1280x720 scores 304,
			// 960x720 scores 112 and 640x480 scores 672, so 960x720 is chosen.
			int minDiff = Integer.MAX_VALUE;
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			List<Camera.Size> sizesVideo = mCamera.getParameters()
					.getSupportedPreviewSizes();
			if (sizesVideo != null) {
				Logger.i("VIDEO SIZES");
				int width = 1024;
				int height = 768;
				// pick the supported preview size closest to the desired one
				for (Camera.Size size : sizesVideo) {

					Logger.i(size.width + " " + size.height + " " + (1.0*size.width)/size.height);
					int diff = Math.abs(height - size.height)
							+ Math.abs(width - size.width);
					if (diff < minDiff) {
						mPreviewSize = size;
						minDiff = diff;
					}
				}
				parameters.setPreviewSize(mPreviewSize.width,
						mPreviewSize.height);
				mCamera.setParameters(parameters);
			}

			// Copies back what the driver really applied; this writes into the same Size object
			// that was picked above.
			mPreviewSize.width = mCamera.getParameters().getPreviewSize().width;
			mPreviewSize.height = mCamera.getParameters().getPreviewSize().height;
			Logger.e("mPreviewSize.width = " + mPreviewSize.width
					+ " mPreviewSize.height=" + mPreviewSize.height);

			Logger.e("mCamera.getParameters().getPreviewSize().width = "
							+ mCamera.getParameters().getPreviewSize().width
							+ " mCamera.getParameters().getPreviewSize().height="
							+ mCamera.getParameters().getPreviewSize().height);
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setOffscreenPageLimit(3);

			mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera);

			mLabelIterator = new LabelIterator(CameraActivity.this,
					mDisplayMetrics, mPreviewSize, mCameraRotation,
					CameraActivity.this, Label.PREVIEW_LIVE);
			mLabelIterator.setPreviewSize(mPreviewSize);
			// Asks for the label at the remembered index and keeps the id that onLabel must match.
			mLabelRequestId = mLabelIterator.request(mLabelIndex);

			// A SurfaceView inside the holder layout gives the camera a preview surface; any view
			// left there from an earlier open is removed first.
			SurfaceView fakeSurfaceView = new SurfaceView(
					getApplicationContext());
			fakeSurfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mFakeCameraSurfaceParent.removeAllViews();
			SurfaceHolder.Callback fakeSurfaceCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						mCamera.setPreviewDisplay(fakeSurfaceView
								.getHolder());
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// The preview starts only once the surface reports a size, with display
				// orientation fixed at 90.
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

					Logger.d(TAG, "SURFACE CHANGED ");
					mCamera.setDisplayOrientation(90);

					mCamera.startPreview();
				}
			};
			fakeSurfaceView.getHolder().addCallback(fakeSurfaceCallback);
			mFakeCameraSurfaceParent.addView(fakeSurfaceView);

			enableControls(true);
		}
	}

	/**
	 * The arrow is hidden when no label is loaded yet or the label is available, and bounces
	 * otherwise.
	 */
	protected void refreshPurchaseUI() {
		if (mLabel == null){
			refreshTryArrow(true);
		} else if(mLabel.isAvailable()) {
			refreshTryArrow(true);
		} else {
			refreshTryArrow(false);
		}
	}

	/**
	 * Does nothing until onTry supplies the view. The up animation starts the down one on its
	 * repeat and the down one starts the up one, so the arrow bounces until clearAnimation.
	 */
	private void refreshTryArrow(boolean isPurchased) {
		Logger.d(TAG + " refreshTryArrow");
		if(mTryIt != null){
			if(isPurchased){
				mTryIt.clearAnimation();
				mTryIt.setVisibility(View.INVISIBLE);
			} else {
				mTryIt.setVisibility(View.VISIBLE);
				mTryIt.startAnimation(mTryUpAnimation);
				mTryUpAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						mTryIt.startAnimation(mTryDownAnimation);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
				mTryDownAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						mTryIt.startAnimation(mTryUpAnimation);
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
			}
		}
		
	}

	/**
	 * Returns 0 below API 10. For a back camera with sensor orientation 90 and display rotation 0,
	 * the result is (90-0+360)%360 = 90.
	 */
	public int setCameraDisplayOrientation(int cameraId,
			android.hardware.Camera camera) {
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			// Front example: orientation 270 and rotation 90 give 180, then (540-180)%360 = 0,
			// which undoes the mirror.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation - degrees + 360) % 360;
				// compensate the mirror
				result = (360 + 180 - result) % 360;
			} else { // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}

		}
		return result;
	}

	@Override
	public Element getElement() {
		return mElement;
	}

	/**
	 * Needs mLabel to be set, that is, after onLabel has accepted a label.
	 */
	@Override
	public Illustration getIllustration() {
		return mLabel.getIllustration();
	}

	@Override
	public ViewInvalidator getInvalitator() {
		return mInvalidator;
	}

	@Override
	public Handler getHandler() {
		return mUIHandler;
	}

	/**
	 * Shows the progress and hider views and disables controls; the onLabel callback hides them
	 * and enables the controls again.
	 */
	@Override
	public void onStartFile() {
		mProgressView.setVisibility(View.VISIBLE);
		mPreviewHider.setVisibility(View.VISIBLE);
		enableControls(false);
	}

	@Override
	public void onStartQuery() {
		mProgressView.setVisibility(View.VISIBLE);
		mPreviewHider.setVisibility(View.VISIBLE);
		enableControls(false);
	}

	/**
	 * Accepts a label only while the activity is in front, the camera is open and requestId
	 * matches the latest request; anything else is dropped. The callback fills the pager, hides
	 * the loading views and re-enables controls once the handler is prepared.
	 */
	@Override
	public void onLabel(Label label, int requestId, int index, int rotation) {
		if (isFront && requestId == mLabelRequestId && isCameraWorking) {
			Logger.d(TAG, "onLabel() called");
			mLabel = label;
			mLabelIndex = index;
				mFragments = mLabel.getFragments();

				CameraHandler.OnPrepareCodecCallback callback = new CameraHandler.OnPrepareCodecCallback() {
					@Override
					public void execute() {
						setupViewPager(mLabel);
						mProgressView.setVisibility(View.GONE);
						mPreviewHider.setVisibility(View.GONE);
						refreshPurchaseUI();
						enableControls(true);
					}

				};
				// A running handler is quit first, and the new one is built only in the runnable
				// passed to quitWaiting, using the rotation that came with the label.
				if (mCameraHandler != null && mCameraHandler.isValid()) {
					Logger.d(TAG + " EPAVSHL",
							"onLabel mCameraHandler == null FALSE  mCameraHandler.isValid()" + mCameraHandler.isValid());
					mCameraHandler.quitWaiting(new Runnable() {
						@Override
						public void run() {
							try {
								mCameraHandler = new CameraHandler(mCamera,
										mLabel, mDisplayMetrics, mCameraFacing,
										callback, mProgressView);
								mCameraHandler.setRotation(rotation);
							} catch (Exception e) {
								return;
							}
						}
					});
				} else {
					Logger.d(TAG + " EPAVSHL", "onLabel mCameraHandler == null TRUE");
					try{
						mCameraHandler = new CameraHandler(mCamera, mLabel, mDisplayMetrics, mCameraFacing,
								callback, mProgressView);
						mCameraHandler.setRotation(mCameraRotation);
					}catch (Exception e) {
						return;
					}
				}
			}
		}

	/**
	 * Builds the adapter for the label, applies its left margin, and takes the element and
	 * invalidator from page 0, so mFragments must hold at least one fragment.
	 */
	private void setupViewPager(Label label) {

		Logger.d(new StringBuilder(TAG + " ACTIONBAR").toString(), "setupViewPager");

		LabelPagerAdapter adapter = new LabelPagerAdapter(getSupportFragmentManager(), label);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		p.leftMargin = label.getLeftMargin();
		mPager.setLayoutParams(p);
		mPager.setAdapter(adapter);
		mElement = mFragments.get(0).getElement();
		mInvalidator = mFragments.get(0).getViewInvalidator();
		// Swiping keeps the tab, element and invalidator in step with the page and switches off
		// any active toggle.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between pages, select the
						// corresponding tab.
						mActionBar.setSelectedNavigationItem(position);
						mElement = mFragments.get(position).getElement();
						mInvalidator = mFragments.get(position).getViewInvalidator();
						offActions(null);
						Logger.d(TAG + " onPageSelected", "position " + position);
					}
				});

		// Tabs are rebuilt for each label, one per adapter page, and selecting a tab moves the
		// pager to that position.
		mActionBar.removeAllTabs();
		for (int i = 0; i < adapter.getCount(); i++) {
			mActionBar.addTab(mActionBar
					.newTab()
					.setText(adapter.getPageTitle(i))
					.setTabListener(new ActionBar.TabListener() {

						@Override
						public void onTabUnselected(ActionBar.Tab tab,
								FragmentTransaction ft) {

						}

						@Override
						public void onTabSelected(ActionBar.Tab tab,
								FragmentTransaction ft) {
							mPager.setCurrentItem(tab.getPosition());
						}

						@Override
						public void onTabReselected(ActionBar.Tab tab,
								FragmentTransaction ft) {

						}
					}));

		}

	}

}
