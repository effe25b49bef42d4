package org.brivovo.android.photobar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that a phone gives the app: mounted external storage, cameras that fill the
 * app's preview buffers, and surfaces that a SurfaceView draws on. Its shadows are registered for
 * every test in robolectric.properties.
 */
public class Device {

	/** Mounts external storage and registers cameras with the given facings (ids 0, 1, ...). */
	public static void setUp(int... cameraFacings) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HELD.clear();
		slowOpen = null;
		for (int id = 0; id < cameraFacings.length; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = cameraFacings[id];
			// Mounted as on a phone held upright: back camera at 90 degrees, front at 270.
			info.orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/**
	 * Lets the main looper run until the condition holds, for at most 30 s of real time (the
	 * sandbox's clock and Thread.sleep are Robolectric's).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Instant end = Instant.now().plusSeconds(30);
		while (!condition.call()) {
			if (Instant.now().isAfter(end)) {
				throw new AssertionError("timed out");
			}
			LockSupport.parkNanos(2000000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next activity that the app starts, and starts it as the system would. */
	public static Activity startNext() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/**
	 * A camera frame: the camera copies it into the last buffer that the app queued and hands that
	 * buffer over. Returns false when the preview is not running or no buffer is queued.
	 */
	public static boolean feedFrame(Camera camera, byte[] nv21) {
		List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
		if (!shadowOf(camera).isPreviewing() || buffers.isEmpty()) {
			return false;
		}
		byte[] buffer = buffers.get(buffers.size() - 1);
		System.arraycopy(nv21, 0, buffer, 0, Math.min(nv21.length, buffer.length));
		shadowOf(camera).invokePreviewCallback(buffer);
		return true;
	}

	/** What was last drawn on a SurfaceView, as large as the display. */
	public static Bitmap screenOf(SurfaceView view) {
		return ((Holder) view.getHolder()).screen;
	}

	/**
	 * Cameras as on a phone: Camera.open() gives null when the phone has none, and a camera that is
	 * open and not yet released can't be opened again, by this app or another.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			return getNumberOfCameras() == 0 ? null : open(0);
		}

		@Implementation
		protected static Camera open(int id) {
			CountDownLatch slow = slowOpen;
			while (slow != null && slow.getCount() > 0) {
				LockSupport.parkNanos(2000000);
			}
			Camera held = HELD.get(id);
			if (held != null && !shadowOf(held).isReleased()) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			HELD.put(id, ShadowCamera.open(id));
			return HELD.get(id);
		}
	}

	/** The camera last opened with each id. */
	static final Map<Integer, Camera> HELD = new HashMap<Integer, Camera>();

	/** While set, opening a camera waits until it counts down. */
	static volatile CountDownLatch slowOpen;

	/** A SurfaceView whose surface is valid at once and draws into a bitmap the size of the display. */
	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		private final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		private final DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		private Bitmap screen;

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {
			super.addCallback(callback);
			callback.surfaceCreated(this);
			callback.surfaceChanged(this, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public synchronized Canvas lockCanvas() {
			if (screen == null) {
				screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}
	}
}
