/*
 * Checks how ComposeLabelAsyncTask.saveBitmap names files and handles missing storage, and how
 * Label.takePicture hands preview buffers to the composer, judged from the saved JPEG.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.brivovo.android.photobar.gallery.GalleryActivity;
import org.brivovo.android.photobar.labels.Label_0006;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the shot pipeline: saved file names, and the pixels' way from a label through
 * BufferService to the label's ProcessLabelActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeLabelTest {

	/**
	 * A task whose background step does nothing, so only saveBitmap is exercised.
	 */
	private static ComposeLabelAsyncTask task(Activity activity) {
		return new ComposeLabelAsyncTask(activity) {
			@Override
			protected Bundle doInBackground(Object... params) {
				return null;
			}
		};
	}

	@Test
	public void savedNamesAreTheTitleInWordCharactersWithTheFirstFreeNumber() throws Exception {
		// With no facings, setUp only mounts storage.
		Device.setUp();
		ComposeLabelAsyncTask task = task(Robolectric.buildActivity(Activity.class).setup().get());
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File dir = new File(Environment.getExternalStorageDirectory(), "Photo Bar");

		// Non-word characters are dropped and case is lowered, so "My Party!" becomes myparty.
		// Later saves take (1) and (2). Once (1) is deleted, it is reused as the lowest free
		// number.
		assertEquals(new File(dir, "myparty.jpg").getPath(), task.saveBitmap(bmp, "My Party!"));
		assertEquals(new File(dir, "myparty(1).jpg").getPath(), task.saveBitmap(bmp, "My Party!"));
		assertEquals(new File(dir, "myparty(2).jpg").getPath(), task.saveBitmap(bmp, "my party"));
		assertTrue(new File(dir, "myparty(1).jpg").delete());
		assertEquals(new File(dir, "myparty(1).jpg").getPath(), task.saveBitmap(bmp, "MY PARTY"));
		assertTrue(BitmapFactory.decodeFile(new File(dir, "myparty(2).jpg").getPath()) != null);
	}

	@Test
	public void noStorageSavesNothingAndSaysSo() throws Exception {
		// Storage is removed before the save, so saveBitmap gives null and shows the toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertNull(task(activity).saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "title"));
		Device.waitFor(() -> activity.getString(R.string.sd_card_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void everyBufferReachesTheComposerWhole() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Label label = new Label_0006(activity, activity.getResources().getDisplayMetrics(), null, 0, Label.PREVIEW_STATIC);
		// 128 x 128 is exactly one 16384-pixel portion; 130 x 130 is one and a remainder. The photo
		// frame shows the buffer named after it: red on the left, blue on the right.
		int[] other = new int[128 * 128];
		Arrays.fill(other, Color.GREEN);
		int[] photo = new int[130 * 130];
		// i % 130 is the column, so columns 0 to 64 are red and 65 to 129 are blue.
		for (int i = 0; i < photo.length; i++) {
			photo[i] = i % 130 < 65 ? Color.RED : Color.BLUE;
		}
		// Two buffers: one unnamed and green at 128 x 128, and one named photo at 130 x 130.
		label.takePicture(2, new int[][] { other, photo }, new String[] { "", "photo" },
				new int[] { 128, 130 }, new int[] { 128, 130 }, -1);

		assertTrue(Device.startNext() instanceof Label_0006.PsLabelActivity);
		assertTrue(Device.startNext() instanceof GalleryActivity);
		Bitmap picture = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"Photo Bar/merrychristmas.jpg").getPath());
		// The photo spans x 60..500, y 148..452 at 40 pixels a centimetre.
		for (int y : new int[] { 160, 300, 440 }) {
			assertTrue(Color.red(picture.getPixel(120, y)) > 200 && Color.blue(picture.getPixel(120, y)) < 60);
			assertTrue(Color.blue(picture.getPixel(440, y)) > 200 && Color.red(picture.getPixel(440, y)) < 60);
		}
	}
}
