/*
 * Streams a camera preview through a dedicated looper thread that converts each NV21 frame to ARGB
 * pixels, paints it onto every label fragment that has a preview view, and can hand one frame to
 * the label as a picture. The constructor starts the Drawer thread, waits until its looper exists,
 * registers it as the buffered preview callback and queues PREPARE_DRAWER, which prepares the
 * codec and queues the frame buffer. Each delivered frame posts DRAW to that thread, and shot(),
 * quit() and quitWaiting() set flags that the next DRAW reads. Drawer state is guarded by the
 * static syn_DRAW lock, and UI changes go through a main-looper Handler.
 */
package org.brivovo.android.photobar;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.brivovo.android.photobar.codec.Codec_NV21_ARGB8888;
import org.brivovo.android.photobar.data.Adjustment;

public class CameraHandler {
	
	private static final String TAG = CameraHandler.class.getSimpleName();
	
	private Camera mCamera;
	private Drawer mDrawer;
	private Handler mMainHandler;
	
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	private Label mLabel;
	
	private int mCameraFacing;
	
	private View mProgressView;
	
	private Codec_NV21_ARGB8888 mCodec = null;
	
	/**
	 * Static, so it is shared by every CameraHandler instance; frame callbacks, both message
	 * handlers and the flag setters lock on it, so buffers are never released while a frame is
	 * being decoded or drawn.
	 */
	private static final Object syn_DRAW = new Object();
	
	private OnPrepareCodecCallback mOnPrepareCodecCallback;
	
	/**
	 * Posted to the main thread once a quitWaiting() shutdown completes inside the next DRAW
	 * message.
	 */
	private Runnable mPostQuitRunnable;
	
	public CameraHandler(Camera camera, Label label, DisplayMetrics displayMetrics, int cameraFacing, OnPrepareCodecCallback onPrepareCodecCallback, View progressView) throws Exception {
		this.mCodec = Codec_NV21_ARGB8888.getInstatnce();
		this.mOnPrepareCodecCallback = onPrepareCodecCallback; 
		this.mProgressView = progressView;
		this.mCamera = camera;
		this.mCameraFacing = cameraFacing;
		mMainHandler = new Handler(Looper.getMainLooper());
		mCamera = camera;
		mLabel = label;
		
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;
		
		mMainHandler = new Handler(Looper.getMainLooper());
		
		mDrawer = new Drawer(mCamera, mDisplayWidth, mDisplayHeight, mLabel, mCameraFacing);
		mDrawer.setPriority(Thread.MAX_PRIORITY);
		mDrawer.start();
		
		
		// NV21 is forced because the codec calls and the 1.5-bytes-per-pixel buffer size in Drawer
		// assume that layout.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(parameters);
		
		// Busy-waits in 50 ms steps until run() publishes its Looper; run() assigns mHandler
		// before the volatile mLooper, so once the loop ends, the handler used below is set.
		while (mDrawer.mLooper == null) {
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// With a buffered callback, frames arrive only for buffers queued through
		// addCallbackBuffer, which the drawer does while handling PREPARE_DRAWER.
		mCamera.setPreviewCallbackWithBuffer(mDrawer);
		mDrawer.mHandler.sendMessage(mDrawer.mHandler.obtainMessage(Drawer.PREPARE_DRAWER));
	}
	
	/**
	 * Only raises a flag; the picture is taken by the next DRAW, and the check skips the call once
	 * a quit has cleared the handler.
	 */
	public void shot() {
		if (mDrawer.mHandler != null) {
			mDrawer.shot();
		}
	}
	
	public void quit() {
		
		// Runtime errors raised while shutting down the drawer are swallowed so the caller
		// continues regardless.
		try {
			mDrawer.quit();
		} catch (RuntimeException e) {
		}
	}
	
	/**
	 * Defers cleanup to the drawer thread: only mQuit is set, and the next DRAW paints black,
	 * frees the buffers, stops the looper and posts postQuitRunnable. If no further frame arrives,
	 * no DRAW runs and the runnable is not posted.
	 */
	public void quitWaiting(Runnable postQuitRunnable) {
		this.mPostQuitRunnable = postQuitRunnable;
		mDrawer.quitWaiting();
	}
	
	/**
	 * Takes effect on the next decoded frame; only 0, 90, 180 and 270 select a decoder, and any
	 * other value skips decoding, so the ARGB buffer keeps its previous pixels.
	 */
	public void setRotation(final int degrees) {
		
		mDrawer.setRotation(degrees);
	}
	
	public boolean isValid() {
		return mDrawer.isValid();
	}
	
	public interface OnPrepareCodecCallback {
		public void execute();
	}
	
	/**
	 * onPreviewFrame only posts DRAW; decoding, drawing, capture and shutdown all run in
	 * handleMessage on this thread's looper.
	 */
	private class Drawer extends Thread implements PreviewCallback {

		public static final int DRAW = 0;
		public static final int PREPARE_DRAWER = 1;
		

		private Handler mHandler;
		private Adjustment mAdjustment;
		
		/**
		 * Flipped each time a preview surface is found invalid, so that view alternates between
		 * INVISIBLE and VISIBLE, which prompts the SurfaceView to create its surface again.
		 */
		private volatile boolean mRefreshSurface;

		private volatile boolean mShot = false;
		private volatile boolean mQuit = false;
		private volatile boolean mValid = true;
		
		private Label mLabel;
		
		private Bitmap mPreviewFrameCameraBmp;
		private Rect mPreviewFrameCameraRect;
		
		private int mPreviewFrameCameraWidth;
        private int mPreviewFrameCameraHeight;
        
        private int mPreviewCameraWidth;
        private int mPreviewCameraHeight;
		private int mPreviewFrameCameraSize;
		private int mCameraFacing;
		private int [] ARGB8888_buffer;
		private byte [] NV21_buffer;
		private volatile Looper mLooper;
		
		private Camera mCamera;
		
		/**
		 * True while NV21_buffer is queued with the camera; onPreviewFrame clears it when the
		 * buffer comes back, so DRAW re-queues it once per frame.
		 */
		private boolean mCallbackBufferIsFull = false;
		
		private int mDegrees;

		private Drawer(Camera camera, int disw, int dish, Label label, int cameraFacing) throws Exception {
			Logger.v("1 callbackBufferIsFull: " + mCallbackBufferIsFull);
			mLabel = label;
			
			// определяем размеры preview
			Label_XML.ElementFragment mainFragment = null;
			for (Label_XML.ElementFragment fragment : mLabel.getFragments()) {
				if (fragment.getPreviewView() != null) {
					if (mainFragment != null) {
						if (fragment.getPreviewFrameDisplayWidth() + fragment.getPreviewFrameCameraHeight() > mainFragment.getPreviewFrameDisplayWidth() + mainFragment.getPreviewFrameCameraHeight()) {
							mainFragment = fragment;
						}
					} else {
						mainFragment = fragment;
					}
				}
			}
			mAdjustment = mainFragment.getPhotoAdjustment();
			
			mPreviewFrameCameraWidth = mainFragment.getPreviewFrameCameraWidth();
			mPreviewFrameCameraHeight = mainFragment.getPreviewFrameCameraHeight();
			
			this.mCamera = camera;
			this.mCameraFacing = cameraFacing;
			
			this.mPreviewCameraWidth = mCamera.getParameters().getPreviewSize().width;
			this.mPreviewCameraHeight = mCamera.getParameters().getPreviewSize().height;
			this.mPreviewFrameCameraSize = mPreviewFrameCameraWidth * mPreviewFrameCameraHeight;
			this.mPreviewFrameCameraBmp = Bitmap.createBitmap(mPreviewFrameCameraWidth, mPreviewFrameCameraHeight, Config.ARGB_8888);
			this.mPreviewFrameCameraRect = new Rect(0, 0, mPreviewFrameCameraWidth, mPreviewFrameCameraHeight);
			
			// The ARGB buffer holds one int per output pixel, while the NV21 buffer holds a whole
			// camera preview: a 640x480 preview needs 640*480*1.5 = 460800 bytes, a full Y plane
			// plus a half-size interleaved chroma plane.
			this.ARGB8888_buffer = new int [mPreviewFrameCameraSize];
			this.NV21_buffer = new byte [(int)(mPreviewCameraWidth * mPreviewCameraHeight * 1.5)];
		}

		public void run() {
			// Looper.prepare must precede the Handler so the handler binds to this thread; mLooper
			// is published only after the handler exists.
			Looper.prepare();
			mHandler = new Handler() {

				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
					case DRAW:
						synchronized (syn_DRAW) {
							
							if (!mQuit) {
								if (mDegrees == 0) {
									mCodec.native_decode(NV21_buffer, ARGB8888_buffer);
								} else if (mDegrees == 90) {
									mCodec.native_decode_90(NV21_buffer, ARGB8888_buffer);
								} else if (mDegrees == 180) {
									mCodec.native_decode_180(NV21_buffer, ARGB8888_buffer);
								} else if (mDegrees == 270) {
									mCodec.native_decode_270(NV21_buffer, ARGB8888_buffer);
								}
							}
							
							if (!mShot && !mQuit) {
								
								// Re-queues the buffer right after decoding so the camera can fill
								// the next frame while this one is drawn; the flag stops a second
								// queue of the same buffer.
								if (!mCallbackBufferIsFull) {
									mCamera.addCallbackBuffer(NV21_buffer);
									mCallbackBufferIsFull = true;
								}
								
								mPreviewFrameCameraBmp.setPixels(ARGB8888_buffer, 0, mPreviewFrameCameraWidth, 0, 0, mPreviewFrameCameraWidth, mPreviewFrameCameraHeight);
								// The matrix scales x by -1, mirroring front-camera frames;
								// createBitmap returns a new flipped bitmap that replaces the
								// field, so later setPixels calls write into that copy.
								if (mCameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
									float[] mirrorY = new float[]{
											-1, 0, 0, 
											0, 1, 0, 
											0, 0, 1};

									Matrix matrix = new Matrix();
									Matrix matrixMirrorY = new Matrix();
									matrixMirrorY.setValues(mirrorY);

									matrix.postConcat(matrixMirrorY);

									mPreviewFrameCameraBmp = Bitmap.createBitmap(mPreviewFrameCameraBmp, 0, 0, mPreviewFrameCameraBmp.getWidth(), mPreviewFrameCameraBmp.getHeight(), matrix, true);
								}

								for (Label_XML.ElementFragment fragment : mLabel.getFragments()) {
									if (fragment.getPreviewView() != null) {
										final SurfaceView surfaceView = (SurfaceView) fragment.getPreviewView();
										SurfaceHolder holder = surfaceView.getHolder();
										if (holder.getSurface().isValid()) {
											try {
												Canvas cnv = holder.lockCanvas();
												// The underlay is drawn first at the fragment's
												// offset, then the frame is scaled from its full
												// rect into the fragment's display rect; a failure
												// in either draw is ignored so the other layer and
												// the post still happen.
												try {
													cnv.drawBitmap(fragment.getUnderPictureBmp(), fragment.getUnderPicture_X(), fragment.getUnderPicture_Y(), null);
												} catch (RuntimeException e) {
													//NOP
												}
												try {
													cnv.drawBitmap(mPreviewFrameCameraBmp, mPreviewFrameCameraRect, fragment.getPreviewFrameDisplayRect(), null);
												} catch (NullPointerException e) {
													//NOP
												}
												holder.unlockCanvasAndPost(cnv);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// A fragment whose surface is not ready gets no frame;
											// its visibility is toggled on the main thread
											// instead.
											mMainHandler.post(new Runnable() {
												public void run() {
													surfaceView.setVisibility(mRefreshSurface ? View.INVISIBLE : View.VISIBLE);
													mRefreshSurface = !mRefreshSurface;
												}
											});
										}
									}
								}
								
							} else {
								
								// Reached on the first DRAW after quitWaiting(); decoding was
								// already skipped above, and the black fill stops the last frame
								// from staying on screen.
								if (mQuit) {
									// вернём чёрную картинку, чтобы не висел последний кадр
									drawBlackPreview();
									
									ARGB8888_buffer = null;
									NV21_buffer = null;
									if (mPreviewFrameCameraBmp != null) {
										mPreviewFrameCameraBmp.recycle();
										mPreviewFrameCameraBmp = null;
									}
									mLooper.quit();
								    System.gc();
								    System.runFinalization();
								    mHandler = null;
									mMainHandler.post(mPostQuitRunnable);
									mValid = false;
								} else {
									
									// Capture path: the frame decoded above is passed to the label
									// as a one-element array with its width and height, while the
									// progress view is shown until the capture returns.
									mMainHandler.post(new Runnable() {
										public void run() {
											mProgressView.setVisibility(View.VISIBLE);
										}
									});

									mLabel.takePicture(1, new int[][]{ARGB8888_buffer}, new String[]{""}, new int[]{mPreviewFrameCameraWidth}, new int[]{mPreviewFrameCameraHeight}, mCameraFacing);
									
									drawBlackPreview();
									
									mMainHandler.post(new Runnable() {
										public void run() {
											mProgressView.setVisibility(View.GONE);
										}
									});
									
									mCamera.stopPreview();
									
									// Runs on this same thread; the lock is reentrant, and quit()
									// frees the buffers and quits the looper, so no later DRAW is
									// processed.
									CameraHandler.this.quit();
									mValid = false;
								}
							}
						}
						break;
					case PREPARE_DRAWER:
						synchronized (syn_DRAW) {
							// The codec is prepared before the buffer is queued, so the first
							// frame can only reach DRAW after the decoder is ready.
							initCodec(mAdjustment);
							
							mCamera.addCallbackBuffer(NV21_buffer);
							mCallbackBufferIsFull = true;
							
							drawBlackPreview();
						}
						break;
					}
				}
			};
			
			mLooper = Looper.myLooper();
		    Looper.loop();
		}
		
		/**
		 * Fills each valid preview surface with black; fragments whose surface is not ready are
		 * skipped.
		 */
		private void drawBlackPreview() {
			for (Label_XML.ElementFragment fragment : mLabel.getFragments()) {
				if (fragment.getPreviewView() != null) {
					SurfaceView surfaceView = (SurfaceView) fragment.getPreviewView();
					SurfaceHolder holder = surfaceView.getHolder();
					if (holder.getSurface().isValid()) {
						
						Canvas cnv = holder.lockCanvas();
						cnv.drawColor(Color.BLACK);
						holder.unlockCanvasAndPost(cnv);
					}
				}
			}
		}

		/**
		 * Maps adjustment.predefined to a codec filter id and prepares the native codec with the
		 * output frame size and the camera preview size. A null predefined throws out of
		 * handleMessage. The callback is posted to the main thread and cleared there, so it runs
		 * at most once.
		 */
		private void initCodec(Adjustment adjustment) {
			synchronized (syn_DRAW) {
				long start = System.currentTimeMillis();
				
				if (adjustment.predefined != null) {
					
					int id = Codec_NV21_ARGB8888.getFilterIdByName(adjustment.predefined);
					
					mCodec.native_prepare(mPreviewFrameCameraWidth, mPreviewFrameCameraHeight, mPreviewCameraWidth, mPreviewCameraHeight, id);
				} else {
					throw new RuntimeException("The predefined attribute is required for the current implementation !!!");
				}
				Logger.d(TAG, "native prepare codec time "+(System.currentTimeMillis() - start));
				
				if (mOnPrepareCodecCallback != null) {
					mMainHandler.post(new Runnable() {
						public void run() {
							mOnPrepareCodecCallback.execute();
							mOnPrepareCodecCallback = null;
						}
					});
				}
			}
		}

		/**
		 * data is an array queued earlier with addCallbackBuffer, so there is nothing to copy;
		 * clearing the flag records that the buffer is back, and a null mHandler after quit()
		 * drops the frame.
		 */
		public void onPreviewFrame(final byte[] data, final Camera camera) {
			synchronized (syn_DRAW) {
				if (mHandler != null) {
					mCallbackBufferIsFull = false;
					mDrawer.mHandler.sendMessage(mDrawer.mHandler.obtainMessage(Drawer.DRAW));
				}
			}
		}
		
		private void setRotation(final int degrees) {
			synchronized (syn_DRAW) {
				Logger.v(TAG, "setRotation degrees=" + degrees);
				mDegrees = degrees;
			}
		}

		private void shot() {
			synchronized (syn_DRAW) {
				Logger.v(TAG, "shot()");
				mShot = true;
			}
		}
		
		/**
		 * Unlike quitWaiting(), this releases the buffers and bitmap immediately and ends the
		 * drawer thread; later frames are dropped because mHandler becomes null.
		 */
		private void quit() {
			synchronized (syn_DRAW) {
				if (!mQuit) {
					Logger.v("", "CAMERA HANDLER quit()");
					
					Logger.v("", "callbackBufferIsFull = " + mCallbackBufferIsFull);
					
					mQuit = true;
					ARGB8888_buffer = null;
					NV21_buffer = null;
					if (mPreviewFrameCameraBmp != null) {
						mPreviewFrameCameraBmp.recycle();
						mPreviewFrameCameraBmp = null;
					}
				    System.gc();
				    System.runFinalization();
				    mHandler = null;
					mLooper.quit();
					mValid = false;
				}
			}
		}
		
		/**
		 * Only raises mQuit; the buffers stay allocated until the next DRAW releases them.
		 */
		private void quitWaiting() {
			synchronized (syn_DRAW) {
				if (!mQuit) {
					Logger.v("", "CAMERA HANDLER quitWaiting()");
					
					Logger.v("", "callbackBufferIsFull = " + mCallbackBufferIsFull);
					mQuit = true;
				}
			}
		}
		
		/**
		 * Turns false after either quit path and after a shot, since a shot ends with quit().
		 */
		private boolean isValid() {
			synchronized (syn_DRAW) {
				return mValid;
			}
		}
	}
	
	
}
