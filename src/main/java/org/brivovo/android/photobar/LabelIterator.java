/*
 * Builds labels on a dedicated HandlerThread. The public request methods post a message to
 * IteratorHandler and return an increasing request id. The handler then creates the chosen Label
 * subclass by reflection and posts the result to the listener's handler. Rotation, metrics and
 * preview-size messages go through the same queue, so they apply only to requests queued after
 * them. The handler keeps one current label and its index, and releases the old label before
 * building another. release() queues QUIT and blocks until the handler marks itself invalid.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.brivovo.android.photobar.data.LabelsDBContentProvider;
import org.brivovo.android.photobar.labels.Label_0000;
import org.brivovo.android.photobar.labels.Label_0001;
import org.brivovo.android.photobar.labels.Label_0002;
import org.brivovo.android.photobar.labels.Label_0003;
import org.brivovo.android.photobar.labels.Label_0004;
import org.brivovo.android.photobar.labels.Label_0005;
import org.brivovo.android.photobar.labels.Label_0006;
import org.brivovo.android.photobar.labels.Label_0007;
import org.brivovo.android.photobar.labels.Label_0008;
import org.brivovo.android.photobar.labels.Label_0009;
import org.brivovo.android.photobar.labels.Label_0010;
import org.brivovo.android.photobar.labels.Label_0011;
import org.brivovo.android.photobar.labels.Label_0012;
import org.brivovo.android.photobar.labels.Label_0013;
import org.brivovo.android.photobar.labels.Label_0014;

public class LabelIterator {
	private static final String TAG = LabelIterator.class.getSimpleName();
	private IteratorHandler mIteratorHandler;
	/**
	 * Incremented on the caller's thread and returned to the caller; the same id comes back in
	 * onLabel so a result can be matched to its request.
	 */
	private int mRequestId;
	
	/**
	 * Every callback is posted to the Handler from getHandler(), so it runs on that handler's
	 * thread rather than on the iterator thread.
	 */
	interface LabelIteratorListener {
		public Handler getHandler();
		public void onLabel(Label label, int requestId, int labelIndex, int mCameraPreviewRotation);
		public void onStartQuery();
		public void onStartFile();
	}
	
	public LabelIterator(Activity activity, DisplayMetrics displayMetrics, Camera.Size previewSize,
						 int cameraPreviewRotation, LabelIteratorListener listener, int previewType) {
		// One thread per iterator; it ends when the QUIT message quits its looper.
		HandlerThread thread = new HandlerThread("LabelIteratorThread");
		thread.start();
		mIteratorHandler = new IteratorHandler(thread.getLooper(), listener, activity, displayMetrics, previewSize, cameraPreviewRotation, previewType);
	}
	
	public void setPreviewSize(Camera.Size previewSize) {
		Message previewSizeMsg = mIteratorHandler.obtainMessage(IteratorHandler.PREVIEW_SIZE, previewSize);
		mIteratorHandler.sendMessage(previewSizeMsg);
	}
	
	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		Message dispMetricsMsg = mIteratorHandler.obtainMessage(IteratorHandler.DISPLAY_METRICS, displayMetrics);
		mIteratorHandler.sendMessage(dispMetricsMsg);
	}
	
	public void setCameraRotation(int cameraPreviewRotation) {
		// The int is boxed into msg.obj, and handleMessage unboxes it with an Integer cast.
		Message camRotMsg = mIteratorHandler.obtainMessage(IteratorHandler.CAMERA_ROTATION, cameraPreviewRotation);
		mIteratorHandler.sendMessage(camRotMsg);
	}
	
	public int request(int index) {
		mRequestId ++;
		// LABEL carries the target index in arg1 and the request id in arg2; the other requests
		// leave arg1 at 0.
		Message msg = mIteratorHandler.obtainMessage(IteratorHandler.LABEL, index, mRequestId);
		mIteratorHandler.sendMessage(msg);
		return mRequestId;
	}
	
	public int requestCurrent() {
		mRequestId ++;
		Message msg = mIteratorHandler.obtainMessage(IteratorHandler.CURRENT_LABEL, 0, mRequestId);
		mIteratorHandler.sendMessage(msg);
		return mRequestId;
	}
	
	public int requestNext() {
		mRequestId ++;
		Message msg = mIteratorHandler.obtainMessage(IteratorHandler.NEXT_LABEL, 0, mRequestId);
		mIteratorHandler.sendMessage(msg);
		return mRequestId;
	}
	
	public int requestPrev() {
		mRequestId ++;
		Message msg = mIteratorHandler.obtainMessage(IteratorHandler.PREV_LABEL, 0, mRequestId);
		mIteratorHandler.sendMessage(msg);
		return mRequestId;
	}
	
	/**
	 * Both this method and the QUIT branch lock LabelIterator.this, and wait() releases that lock
	 * so the handler can set mValid false and notify. The loop repeats on spurious wakeups.
	 * Calling this from the iterator thread would block forever, since QUIT could never be
	 * handled.
	 */
	public synchronized void release() {
		Message msg = mIteratorHandler.obtainMessage(IteratorHandler.QUIT);
		mIteratorHandler.sendMessage(msg);
		
		while (mIteratorHandler.isValid()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt ends the wait without confirming that the handler has finished.
				break;
			}
		}
	}
	
	public synchronized boolean isValid() {
		return mIteratorHandler.isValid();
	}
	
	private class IteratorHandler extends Handler {
		public static final int CURRENT_LABEL = 1;
		public static final int NEXT_LABEL = 2;
		public static final int PREV_LABEL = 3;
		public static final int CAMERA_ROTATION = 4;
		public static final int DISPLAY_METRICS = 5;
		public static final int PREVIEW_SIZE = 6;
		public static final int LABEL = 7;
		public static final int QUIT = 100;
		/**
		 * Matches cases 0 to 14 in getLabel; prev() wraps to LABELS_COUNT - 1.
		 */
		private static final int LABELS_COUNT = 15;
		
		private Label mCurrentlabel;
		private int mIndex;
		private DisplayMetrics mDisplayMetrics;
		private Camera.Size mPreviewSize;
		private Context mActivity;
		private int mCameraPreviewRotation;
		private LabelIteratorListener mListener;
		private Handler mListenerHandler;
		/**
		 * Read and written only while holding the LabelIterator.this monitor, which is also the
		 * monitor release() waits on.
		 */
		private boolean mValid;
		private int mPreviewType;
		
		public IteratorHandler(Looper looper, LabelIteratorListener listener, Activity activity, DisplayMetrics displayMetrics,
				final Camera.Size previewSize, int cameraPreviewRotation, int previewType) {
			super(looper);
			mActivity = activity;
			mDisplayMetrics = displayMetrics;
			mPreviewSize = previewSize;
			mIndex = 0;
			mCurrentlabel = null;
			mCameraPreviewRotation = cameraPreviewRotation;
			mListener = listener;
			mListenerHandler = mListener.getHandler();
			mValid = true;
			mPreviewType = previewType;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// After QUIT, any messages still queued are dropped.
			if (!mValid) {
				return;
			}
			switch (msg.what) {
			case CURRENT_LABEL:
				current(msg.arg2);
				break;
			case NEXT_LABEL:
				next(msg.arg2);
				break;
			case PREV_LABEL:
				prev(msg.arg2);
				break;
			case CAMERA_ROTATION:
				mCameraPreviewRotation = (Integer) msg.obj;
				break;
			case DISPLAY_METRICS:
				mDisplayMetrics = (DisplayMetrics) msg.obj;
				break;
			case PREVIEW_SIZE:
				mPreviewSize = (Camera.Size) msg.obj;
				break;
			case LABEL:
				label(msg.arg1, msg.arg2);
				break;
			case QUIT:
				// Order matters: the label is released before waiters are woken, so release()
				// returns only after the old label is recycled.
				releaseCurrentLabel();
				synchronized (LabelIterator.this) {
					mValid = false;
					LabelIterator.this.notifyAll();
				}
				getLooper().quit();
				break;
			}
		}
		
		/**
		 * Recycles the current label, if there is one, and ends its looper thread.
		 */
		private void releaseCurrentLabel() {
			if (mCurrentlabel != null) {
				mCurrentlabel.recycle();
				mCurrentlabel.quitLooper();
			}
		}

		private synchronized boolean isValid() {
			synchronized (LabelIterator.this) {
				return mValid;
			}
		}
		
		/**
		 * Releases the current label, if there is one. A null from
		 * getLabel(), whether past the end or because construction failed, restarts at 0; 14 goes
		 * to 0.
		 */
		private Label next(final int requestId) {
			releaseCurrentLabel();
			mIndex++;
			mCurrentlabel = getLabel(mIndex);
			if (mCurrentlabel == null) {
				mIndex = 0;
				mCurrentlabel = getLabel(mIndex);
			}
			// The runnable reads mCurrentlabel and mIndex when it runs on the listener thread, not
			// when it is posted.
			mListenerHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onLabel(mCurrentlabel, requestId, mIndex, mCameraPreviewRotation);
				}
			});
			return mCurrentlabel;
		}
		
		private Label prev(final int requestId) {
			releaseCurrentLabel();
			// From index 0 this goes to -1, getLabel returns null, and the index wraps to 14. A
			// failed construction at any index also wraps to 14.
			mIndex--;
			mCurrentlabel = getLabel(mIndex);
			if (mCurrentlabel == null) {
				mIndex = LABELS_COUNT - 1;
				mCurrentlabel = getLabel(mIndex);
			}
			mListenerHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onLabel(mCurrentlabel, requestId, mIndex, mCameraPreviewRotation);
				}
			});
			return mCurrentlabel;
		}
		
		private Label current(final int requestId) {
			// On the first call the label is built here, and getLabel posts its own start
			// callback. Later calls post onStartQuery and update the existing label in place with
			// the latest settings.
			if (mCurrentlabel == null) {
				mCurrentlabel = getLabel(mIndex);
			} else {
				mListenerHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onStartQuery();
					}
				});
				mCurrentlabel.update(mActivity, mDisplayMetrics, mPreviewSize, mCameraPreviewRotation, mPreviewType);
			}
			mListenerHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onLabel(mCurrentlabel, requestId, mIndex, mCameraPreviewRotation);
				}
			});
			return mCurrentlabel;
		}


		/**
		 * Unlike next() and prev(), there is no wrap: an out-of-range index leaves mIndex set to
		 * it and passes a null label to onLabel.
		 */
		private Label label(int index, final int requestId) {
			releaseCurrentLabel();
			mIndex = index;
			mCurrentlabel = getLabel(mIndex);
			mListenerHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onLabel(mCurrentlabel, requestId, mIndex, mCameraPreviewRotation);
				}
			});
			return mCurrentlabel;
		}
		
		private Label getLabel(final int index) {
			final Class<? extends Label_XML> labelClass;
			// Positions 0 to 6 map to the classes in a different order than their numbers; 7 to 14
			// map directly.
			switch(index) {
			case 0: labelClass = Label_0006.class; break;
			case 1: labelClass = Label_0005.class; break;
			case 2: labelClass = Label_0004.class; break;
			case 3: labelClass = Label_0000.class; break;
			case 4: labelClass = Label_0001.class; break;
			case 5: labelClass = Label_0003.class; break;
			case 6: labelClass = Label_0002.class; break;
			case 7: labelClass = Label_0007.class; break;
			case 8: labelClass = Label_0008.class; break;
			case 9: labelClass = Label_0009.class; break;
			case 10: labelClass = Label_0010.class; break;
			case 11: labelClass = Label_0011.class; break;
			case 12: labelClass = Label_0012.class; break;
			case 13: labelClass = Label_0013.class; break;
			case 14: labelClass = Label_0014.class; break;
			default: return null;
			}
			String assets_xml = null;
			try {
				try {
					// getDeclaredField finds only fields declared on labelClass itself. When the
					// field is absent, assets_xml stays null and the onStartQuery branch is taken.
					Field f = labelClass.getDeclaredField("ASSETS_XML");
					// The field is static, so get() takes no receiver.
					assets_xml = (String) f.get(null);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				// onStartFile is posted only when an assets XML name exists and
				// LabelsDBContentProvider.check rejects it; otherwise onStartQuery is posted.
				if (assets_xml != null && !LabelsDBContentProvider.check(assets_xml)) {
					mListenerHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mListener.onStartFile();
						}
					});
				} else {
					mListenerHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mListener.onStartQuery();
						}
					});
				}
				// Each label class must declare a public constructor with exactly this parameter
				// list; otherwise NoSuchMethodException is thrown and null is returned.
				Constructor<? extends Label_XML> constructor = labelClass.getConstructor(
						Context.class,
						DisplayMetrics.class,
						Camera.Size.class,
						int.class,
						int.class);
				return constructor.newInstance(mActivity, mDisplayMetrics, mPreviewSize, mCameraPreviewRotation, mPreviewType);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Every reflection failure ends here, and next() and prev() treat the null as a reason
			// to wrap around.
			return null;
		}
	}
}
