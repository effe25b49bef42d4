/*
 * Clicks the launch screen's three buttons and checks the intent each one starts: My Labels opens
 * GalleryActivity, Camera opens CameraActivity, and the gallery button asks for an image pick with
 * request code 5. A cancelled pick starts nothing. A picked image's uri is passed on to
 * PictureFromGalleryActivity.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.brivovo.android.photobar.gallery.GalleryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void buttonsOpenMyLabelsCameraAndPickerAndPickedImageOpensPictureScreen() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.buttonMyLabels).performClick();
		assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.buttonCamera).performClick();
		assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.buttonGallery).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(5, pick.requestCode);
		// The pick is also recorded as a plain started activity. Taking it here empties that
		// queue, so the null check below sees only what a result starts.
		shadow.getNextStartedActivity();

		// A cancelled result carries no data and must not start any activity.
		shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(PictureFromGalleryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(picked, next.getData());
	}
}
