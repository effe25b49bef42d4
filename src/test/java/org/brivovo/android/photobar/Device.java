package org.brivovo.android.photobar;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that a phone would give the app: mounted external storage and cameras.
 */
public class Device {

	/** Mounts external storage and registers cameras with the given facings (ids 0, 1, ...). */
	public static void setUp(int... cameraFacings) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int id = 0; id < cameraFacings.length; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = cameraFacings[id];
			info.orientation = 0;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/** Feeds one NV21 frame of the camera's preview size to its preview callback. */
	public static void feedFrame(Camera camera, byte[] nv21) {
		shadowOf(camera).invokePreviewCallback(nv21);
	}
}
