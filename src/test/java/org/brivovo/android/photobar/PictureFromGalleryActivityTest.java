/*
 * Runs the gallery-picture flow from end to end. A generated red and blue PNG is picked through
 * the launch screen, PictureFromGalleryActivity loads it into a label, and private fields read by
 * reflection expose the filtered preview, the fitting matrix and touch routing. applied taps
 * Apply, follows the two activities it starts and decodes the saved JPEG, so red and blue
 * positions along its row 300 show where the picture landed. Each test calls Device.setUp first
 * and reads fragments or the listener only after pick returns.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.brivovo.android.photobar.gallery.GalleryActivity;
import org.brivovo.android.photobar.labels.Label_0006;
import org.brivovo.android.photobar.view.LabelViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PictureFromGalleryActivityTest {

	/** A picture in the phone's gallery: red on the left half, blue on the right. */
	static Uri picture(int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Columns below width / 2 are red: for width 400, columns 0..199 are red and
				// 200..399 blue.
				bmp.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
			}
		}
		// Written to the app cache directory and passed as a file uri, so the activity reads it as
		// it would a picked image.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Picks the picture on the launch screen as a user would and waits for the label. */
	static PictureFromGalleryActivity pick(Uri uri) throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.buttonGallery).performClick();
		Intent pick = shadowOf(launch).getNextStartedActivity();
		// Delivers the pick result as the gallery would; the launch screen then starts
		// PictureFromGalleryActivity, which Device.startNext returns.
		shadowOf(launch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		PictureFromGalleryActivity activity = (PictureFromGalleryActivity) Device.startNext();
		// && binds tighter than ||, so the wait ends either when the activity is finishing, as
		// with an unreadable file, or when both tabs exist and mBmp is loaded.
		Device.waitFor(() -> activity.isFinishing() || activity.getSupportActionBar().getTabCount() == 2
				&& ReflectionHelpers.getField(activity, "mBmp") != null);
		return activity;
	}

	static Label label(PictureFromGalleryActivity activity) {
		return ReflectionHelpers.getField(activity, "mLabel");
	}

	static Label_XML.ElementFragment front(PictureFromGalleryActivity activity) {
		return label(activity).getFragments().get(0);
	}

	static PhotoTouchListener listener(PictureFromGalleryActivity activity) {
		// The listeners are stored in a map; the photo frame's listener is the one under the key
		// "photo".
		return ((java.util.Map<String, PhotoTouchListener>) ReflectionHelpers.getField(activity, "mPhotoTouchListeners")).get("photo");
	}

	/** A touch on the screen's content, at the photo frame's point (x, y). */
	static void touch(PictureFromGalleryActivity activity, int action, float x, float y) {
		// Adds the label's left margin to turn frame x into root-view x; y is passed unchanged.
		int left = label(activity).getLeftMargin();
		MotionEvent event = MotionEvent.obtain(0, 0, action, x + left, y, 0);
		activity.findViewById(R.id.pictureFromGalleryRoot).dispatchTouchEvent(event);
	}

	/** Applies the picture and follows the app to My Labels; returns the saved label. */
	static Bitmap applied(PictureFromGalleryActivity activity) throws Exception {
		// Apply starts the label's PsLabelActivity and then My Labels, in that order; the saved
		// file is named from the label title, here merrychristmas.jpg.
		shadowOf(activity).clickMenuItem(R.id.action_apply);
		assertTrue(Device.startNext() instanceof Label_0006.PsLabelActivity);
		assertTrue(Device.startNext() instanceof GalleryActivity);
		return BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"Photo Bar/merrychristmas.jpg").getPath());
	}

	/** Along the middle of the saved photo, red lies left of x and blue right of it. */
	static void assertRedAndBlueMeetAt(Bitmap saved, int x) {
		// Samples row 300 at 30 pixels either side of x: the left sample needs red above 200 and
		// blue below 60, the right one blue above 150 and red below 100. The colour change must
		// therefore lie within those 60 pixels.
		assertTrue(Color.red(saved.getPixel(x - 30, 300)) > 200 && Color.blue(saved.getPixel(x - 30, 300)) < 60);
		assertTrue(Color.blue(saved.getPixel(x + 30, 300)) > 150 && Color.red(saved.getPixel(x + 30, 300)) < 100);
	}

	@Test
	public void pictureIsFilteredFittedAndSavedInTheLabel() throws Exception {
		Device.setUp();
		PictureFromGalleryActivity activity = pick(picture(400, 300));
		assertEquals(Label_0006.class, label(activity).getClass());
		ImageView preview = (ImageView) front(activity).getPreviewView();
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// CHRISTMASS keeps pure red and warms blue to R 63, B 191.
		assertEquals(Color.RED, shown.getPixel(50, 150));
		assertEquals(Color.rgb(63, 0, 191), shown.getPixel(350, 150));

		// The photo spans x 60..500 at 40 pixels a centimetre; the picture's halves fill it.
		assertRedAndBlueMeetAt(applied(activity), 280);
	}

	@Test
	public void unreadablePictureSaysSoAndCloses() throws Exception {
		Device.setUp();
		// A file uri to a path that does not exist makes loading fail, and pick's wait ends on
		// isFinishing.
		PictureFromGalleryActivity activity = pick(Uri.fromFile(new File("/nowhere/picture.jpg")));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.can_not_use_this_picture), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureIsCentredInTheFrameAndCoversIt() throws Exception {
		Device.setUp();
		// A 400 x 100 picture is wider than the frame's proportions, so covering the frame scales
		// it to the frame height: scale = frame height / 100. The 400 * scale width then overflows
		// and is centred by a negative x shift of half the overflow, while y needs no shift.
		PictureFromGalleryActivity activity = pick(picture(400, 100));
		Label_XML.ElementFragment front = front(activity);
		float[] m = new float[9];
		listener(activity).getMatrix().getValues(m);
		float scale = (float) front.getPreviewFrameDisplayHeight() / 100;
		assertEquals(scale, m[Matrix.MSCALE_X], 1e-4);
		assertEquals((front.getPreviewFrameDisplayWidth() - 400 * scale) / 2, m[Matrix.MTRANS_X], 1e-3);
		assertEquals(0, m[Matrix.MTRANS_Y], 1e-3);
	}

	@Test
	public void touchesInsideTheFrameMoveThePictureAndOutsidePageThePager() throws Exception {
		Device.setUp();
		PictureFromGalleryActivity activity = pick(picture(400, 300));
		Rect frame = front(activity).getPreviewFrameDisplayRect();
		LabelViewPager pager = (LabelViewPager) activity.findViewById(R.id.pager);
		PhotoTouchListener photo = listener(activity);

		// A down inside the frame enables the photo listener and turns off pager paging; the up
		// ends that gesture before the next one.
		touch(activity, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY());
		assertTrue(ReflectionHelpers.<Boolean>getField(photo, "mEnabled"));
		assertFalse(ReflectionHelpers.<Boolean>getField(pager, "enabled"));
		touch(activity, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY());

		// A down 5 pixels below the frame lies outside it, so the roles swap and the pager may
		// page again.
		touch(activity, MotionEvent.ACTION_DOWN, frame.centerX(), frame.bottom + 5);
		assertFalse(ReflectionHelpers.<Boolean>getField(photo, "mEnabled"));
		assertTrue(ReflectionHelpers.<Boolean>getField(pager, "enabled"));
	}

	@Test
	public void aMovedPictureIsSavedWhereTheUserPutIt() throws Exception {
		Device.setUp();
		PictureFromGalleryActivity activity = pick(picture(400, 300));
		Rect frame = front(activity).getPreviewFrameDisplayRect();
		// A down at the centre, a move of a quarter of the frame width to the right and an up
		// together make one drag of the picture.
		touch(activity, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY());
		touch(activity, MotionEvent.ACTION_MOVE, frame.centerX() + frame.width() / 4f, frame.centerY());
		touch(activity, MotionEvent.ACTION_UP, frame.centerX() + frame.width() / 4f, frame.centerY());

		// The halves met at the photo's centre, x 280; moved by a quarter of 440 they meet at 390.
		assertRedAndBlueMeetAt(applied(activity), 390);
	}

	@Test
	public void nextLabelKeepsThePictureAndTextsCanBeEdited() throws Exception {
		Device.setUp();
		PictureFromGalleryActivity activity = pick(picture(400, 300));
		// Next loads Label_0005. The wait holds until the new label, its preview drawable and both
		// tabs are all present.
		shadowOf(activity).clickMenuItem(R.id.action_next);
		Device.waitFor(() -> label(activity) != null && label(activity).getClass().getSimpleName().equals("Label_0005")
				&& ((ImageView) front(activity).getPreviewView()).getDrawable() != null
				&& activity.getSupportActionBar().getTabCount() == 2);
		Bitmap shown = ((BitmapDrawable) ((ImageView) front(activity).getPreviewView()).getDrawable()).getBitmap();
		// Label_0005's WEDDING filter brightens red to R 255, G 85, B 85.
		assertEquals(Color.rgb(255, 85, 85), shown.getPixel(50, 150));

		shadowOf(activity).clickMenuItem(R.id.action_text);
		// The text editor lists one row per editable text; two rows are expected, with the title
		// first.
		android.widget.ListView rows = activity.findViewById(R.id.texts_list_holder).findViewById(android.R.id.list);
		Device.waitFor(() -> rows.getChildCount() == 2);
		android.widget.EditText titleRow = rows.getChildAt(0).findViewById(R.id.editText);
		assertEquals("Wedding Day", titleRow.getText().toString());
		// The check below reads the title from the label's illustration, so retyping the row must
		// change the TextOnPath itself.
		CameraActivityTest.retype(titleRow, "Anna and Tom");
		assertEquals("Anna and Tom", org.brivovo.android.photobar.util.StructurableUtils.findStructurableByTag(
				label(activity).getIllustration(), org.brivovo.android.photobar.data.TextOnPath.TAG_TITLE).text);
	}
}
