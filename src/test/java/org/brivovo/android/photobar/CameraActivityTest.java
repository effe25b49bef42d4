/*
 * Robolectric tests of the camera screen run on Device's fake cameras and surfaces. They cover the
 * starting label and its tabs, frames drawn through the label's filter, a missing or busy camera,
 * swapping cameras, cycling labels, editing texts, recreation from saved state, and the shot. Each
 * test first calls Device.setUp with the facings it needs. It then reads private fields by
 * reflection and loops the main looper with Device.waitFor until the asynchronous result shows.
 * Frames are NV21 arrays built by frame() and handed over by Device.feedFrame.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;

import org.brivovo.android.photobar.data.FieldValue;
import org.brivovo.android.photobar.data.Illustration;
import org.brivovo.android.photobar.data.LabelsDBContentProvider;
import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.gallery.GalleryActivity;
import org.brivovo.android.photobar.labels.Label_0006;
import org.brivovo.android.photobar.util.StructurableUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** An NV21 frame: the top half of the picture has luma top, the bottom half luma bottom. */
	static byte[] frame(Camera camera, int top, int bottom) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full luma plane followed by a quarter-size interleaved chroma plane, so 1.5
		// bytes a pixel; e.g. 640 x 480 gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Chroma 128 carries no colour, so the frame is grey at the given lumas.
		Arrays.fill(nv21, (byte) 128);
		// Luma is stored row by row, so the first half of the plane is the top half of the rows.
		Arrays.fill(nv21, 0, size.width * size.height / 2, (byte) top);
		Arrays.fill(nv21, size.width * size.height / 2, size.width * size.height, (byte) bottom);
		return nv21;
	}

	static CameraActivity startCamera() throws Exception {
		final CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// A tab appears once a label is shown, so a tab count above zero means the screen is
		// ready.
		Device.waitFor(() -> activity.getSupportActionBar().getTabCount() > 0);
		return activity;
	}

	static Camera camera(CameraActivity activity) {
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	static Label label(CameraActivity activity) {
		return ReflectionHelpers.getField(activity, "mLabel");
	}

	/** Chooses a menu item, then keeps the camera running until the screen shows the label. */
	static void choose(CameraActivity activity, int item, String labelClass) throws Exception {
		shadowOf(activity).clickMenuItem(item);
		// A frame is fed on each try. Both the label class and one tab per element fragment must
		// match, so a label that is set but has no tabs yet does not count.
		Device.waitFor(() -> {
			Device.feedFrame(camera(activity), frame(camera(activity), 128, 128));
			Label label = label(activity);
			return label.getClass().getSimpleName().equals(labelClass)
					&& activity.getSupportActionBar().getTabCount() == label.getFragments().size();
		});
	}

	/** Takes a shot of a grey frame: the shot waits for the next frame. */
	static void shoot(CameraActivity activity) {
		// The first frame lets a buffer be handed over before the shot; the second is the frame
		// that the shot waits for.
		Device.feedFrame(camera(activity), frame(camera(activity), 128, 128));
		shadowOf(activity).clickMenuItem(R.id.action_shot);
		Device.feedFrame(camera(activity), frame(camera(activity), 128, 128));
	}

	static int centre(SurfaceView preview, Rect frame, int dx) {
		// Reads the screen bitmap on the frame's centre row, dx pixels right of its centre.
		return Device.screenOf(preview).getPixel(frame.centerX() + dx, frame.centerY());
	}

	/** Types a new text into a row of the texts list and leaves the row, which stores it. */
	static void retype(EditText row, String text) {
		// Focus is taken first so that clearFocus is a real loss of focus on an edited row.
		row.requestFocus();
		row.setText(text);
		row.clearFocus();
	}

	static String title(Label label) {
		return StructurableUtils.findStructurableByTag(label.getIllustration(), TextOnPath.TAG_TITLE).text;
	}

	@Test
	public void showsLabelZeroAndDrawsCameraFramesThroughItsFilter() throws Exception {
		// Only a back camera is registered, so the screen starts on it.
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		Label label = label(activity);
		assertEquals("Label_0006", label.getClass().getSimpleName());
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals("Front", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Neck", activity.getSupportActionBar().getTabAt(1).getText());

		Camera camera = camera(activity);
		// True only while the preview runs with a queued buffer.
		assertTrue(Device.feedFrame(camera, frame(camera, 128, 128)));
		Label_XML.ElementFragment front = label.getFragments().get(0);
		Rect frame = front.getPreviewFrameDisplayRect();
		SurfaceView preview = (SurfaceView) front.getPreviewView();
		// Label_0006's CHRISTMASS filter warms grey 128 to R 159, G 112, B 96.
		Device.waitFor(() -> Device.screenOf(preview) != null && centre(preview, frame, 0) == 0xFF9F7060);
	}

	@Test
	public void answersToEarlierRequestsAreDropped() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		Label shown = label(activity);
		int latest = ReflectionHelpers.getField(activity, "mLabelRequestId");
		// The id one below the latest stands for an answer to an earlier request, so neither the
		// label nor its index may change.
		activity.onLabel(null, latest - 1, 3, 0);
		assertSame(shown, label(activity));
		assertEquals(0, (int) ReflectionHelpers.getField(activity, "mLabelIndex"));
	}

	@Test
	public void noCameraSaysSoAndCloses() throws Exception {
		// No facings means no camera is registered, and DeviceCamera's open() then gives null.
		Device.setUp();
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		Device.waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.camera_is_not_available), ShadowToast.getTextOfLatestToast());
	}

	/** Resumes the screen while its camera is slow to open, and waits until the open is done. */
	static void resumeWhileTheCameraOpens(ActivityController<CameraActivity> screen, Runnable whileOpening) throws Exception {
		// While slowOpen counts above zero, DeviceCamera.open waits, so whileOpening runs with the
		// open task stuck.
		Device.slowOpen = new CountDownLatch(1);
		screen.resume();
		whileOpening.run();
		Device.slowOpen.countDown();
		// After the count down, the test polls the open task's future and not the looper. It then
		// clears slowOpen so that later opens don't wait.
		FutureTask<?> open = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "mOpenCameraTask"), "mFuture");
		while (!open.isDone()) {
			LockSupport.parkNanos(2000000);
		}
		Device.slowOpen = null;
	}

	@Test
	public void aCameraOpenedAsTheScreenPausesIsLetGoAndAHeldOneIsReported() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity activity = screen.get();
		Device.waitFor(() -> activity.getSupportActionBar().getTabCount() > 0);
		screen.pause();

		// Paused while the camera is opening, then before the opened camera reaches the screen.
		resumeWhileTheCameraOpens(screen, screen::pause);
		// Idling delivers the opened camera to the paused screen, which must release it.
		// HELD.get(0) is the last camera opened with id 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Device.HELD.get(0)).isReleased());
		// The second case: the open finishes while resumed, and the pause comes before the camera
		// reaches the screen.
		resumeWhileTheCameraOpens(screen, () -> {});
		screen.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Device.HELD.get(0)).isReleased());

		// While this camera is unreleased, DeviceCamera throws on the screen's open, and the
		// screen must show the same toast and finish.
		Camera other = Camera.open(0);
		screen.resume();
		Device.waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.camera_is_not_available), ShadowToast.getTextOfLatestToast());
		other.release();
	}

	@Test
	public void aScreenThatTheSystemRecreatesShowsItsLabelAndTextsAgain() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityController<CameraActivity> before = Robolectric.buildActivity(CameraActivity.class).setup();
		Device.waitFor(() -> before.get().getSupportActionBar().getTabCount() > 0);
		// The texts list is open when the state is saved.
		shadowOf(before.get()).clickMenuItem(R.id.action_text);
		Bundle state = new Bundle();
		// The teardown that the system runs before recreating a screen.
		before.pause().saveInstanceState(state).stop().destroy();

		// setup(state) hands the saved bundle to the new screen's create and restore steps.
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup(state).get();
		Device.waitFor(() -> activity.getSupportActionBar().getTabCount() > 0);
		// The restored first fragment must have its view.
		assertNotNull(label(activity).getFragments().get(0).getView());
		shadowOf(activity).clickMenuItem(R.id.action_text);
		ListView rows = activity.findViewById(R.id.texts_list_holder).findViewById(android.R.id.list);
		Device.waitFor(() -> rows.getChildCount() == 2);
	}

	@Test
	public void nextAndPreviousCycleThroughTheLabels() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		// Next from Label_0006 gives Label_0005 and previous returns. Previous from Label_0006
		// gives Label_0014, and next from it gives Label_0006 again, so the labels cycle.
		choose(activity, R.id.action_next, "Label_0005");
		choose(activity, R.id.action_previous, "Label_0006");
		choose(activity, R.id.action_previous, "Label_0014");
		assertEquals("Winter", title(label(activity)));
		choose(activity, R.id.action_next, "Label_0006");
	}

	@Test
	public void swapMovesToTheFrontCameraAndMirrorsIt() throws Exception {
		// Two cameras: id 0 faces back and id 1 faces front.
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraActivity activity = startCamera();
		Menu menu = ReflectionHelpers.getField(activity, "mMenu");
		assertTrue(menu.findItem(R.id.action_swap_camera).isVisible());

		Label before = label(activity);
		shadowOf(activity).clickMenuItem(R.id.action_swap_camera);
		// A swap builds a new label and a new camera handler, so the wait needs a different label
		// object and a valid handler before the facing is read.
		Device.waitFor(() -> label(activity) != before && ReflectionHelpers.getField(activity, "mCameraHandler") != null
				&& ((CameraHandler) ReflectionHelpers.getField(activity, "mCameraHandler")).isValid());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, (int) ReflectionHelpers.getField(activity, "mCameraFacing"));

		// The front camera is turned by 270 degrees, so the frame's bright top half comes to the
		// picture's left, and the mirror puts it on the right.
		Label_XML.ElementFragment front = label(activity).getFragments().get(0);
		Rect frame = front.getPreviewFrameDisplayRect();
		SurfaceView preview = (SurfaceView) front.getPreviewView();
		Device.waitFor(() -> {
			// Bright top (luma 250) and dark bottom (10), fed on each try until the new handler
			// draws it.
			Device.feedFrame(camera(activity), frame(camera(activity), 250, 10));
			return Device.screenOf(preview) != null
					&& Color.red(centre(preview, frame, frame.width() / 4)) > 200
					&& Color.red(centre(preview, frame, -frame.width() / 4)) < 100;
		});
	}

	@Test
	public void oneCameraHidesSwap() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		Menu menu = ReflectionHelpers.getField(activity, "mMenu");
		// With one camera, swapping has nowhere to go and its item is hidden.
		assertFalse(menu.findItem(R.id.action_swap_camera).isVisible());
	}

	@Test
	public void editedTitleChangesEveryLinkedTextAndIsSaved() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		// action_text shows the texts list here and hides it again below.
		shadowOf(activity).clickMenuItem(R.id.action_text);
		View holder = activity.findViewById(R.id.texts_list_holder);
		assertEquals(View.VISIBLE, holder.getVisibility());
		ListView rows = holder.findViewById(android.R.id.list);
		Device.waitFor(() -> rows.getChildCount() == 2);
		EditText titleRow = rows.getChildAt(0).findViewById(R.id.editText);
		assertEquals("Merry Christmas", titleRow.getText().toString());

		// One edit must reach the title, the separate neck_title text and the illustration stored
		// for Label_0006's assets XML.
		retype(titleRow, "Happy Birthday");
		Label label = label(activity);
		assertEquals("Happy Birthday", title(label));
		assertEquals("Happy Birthday", StructurableUtils.findStructurableByTag(label.getIllustration(),
				new FieldValue<TextOnPath>("neck_title", TextOnPath.class)).text);
		assertEquals("Happy Birthday", StructurableUtils.findStructurableByTag(
				LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML), TextOnPath.TAG_TITLE).text);

		shadowOf(activity).clickMenuItem(R.id.action_text);
		assertEquals(View.INVISIBLE, holder.getVisibility());
		// Leaving Label_0006 and coming back rebuilds it, so the title is read from storage.
		choose(activity, R.id.action_next, "Label_0005");
		choose(activity, R.id.action_previous, "Label_0006");
		assertEquals("Happy Birthday", title(label(activity)));
	}

	@Test
	public void untaggedTextsKeepTheirOwnRowsAndAnEditedRectTakesItsFontSizeAgain() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		Illustration illustration = label(activity).getIllustration();
		TextOnPath neckTitle = StructurableUtils.findStructurableByTag(illustration, new FieldValue<TextOnPath>("neck_title", TextOnPath.class));
		TextInRect wishes = StructurableUtils.findStructurableByTag(illustration, TextInRect.WISHINGS);
		// Without tags these texts are not linked to the title, so each keeps its own row.
		neckTitle.tag = null;
		wishes.tag = null;
		// As drawing leaves it after fitting a long text into the rect.
		wishes.fSize = 0.2f;
		// The Neck tab is selected first; its list's second row holds the wishes text.
		activity.getSupportActionBar().getTabAt(1).select();
		shadowOf(activity).clickMenuItem(R.id.action_text);
		ListView rows = activity.findViewById(R.id.texts_list_holder).findViewById(android.R.id.list);
		Device.waitFor(() -> rows.getChildCount() == 2);
		EditText wishesRow = rows.getChildAt(1).findViewById(R.id.editText);
		assertEquals("With best wishes", wishesRow.getText().toString());

		retype(wishesRow, "Hi");
		assertEquals("Hi", wishes.text);
		// After the edit, the font size is back at 0.6 from the shrunken 0.2.
		assertEquals(0.6f, wishes.fSize, 0f);
	}

	@Test
	public void shotSavesTheComposedLabelAndOpensMyLabels() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		// The drawer thread is taken before the shot so the test can see it end.
		Thread drawer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraHandler"), "mDrawer");
		shoot(activity);
		// Each startNext builds the started activity, so the chain goes on: the label's activity,
		// then the gallery.
		assertTrue(Device.startNext() instanceof Label_0006.PsLabelActivity);
		assertTrue(Device.startNext() instanceof GalleryActivity);
		// The camera handler serves one shot; its drawer thread then ends.
		drawer.join(10000);
		assertFalse(drawer.isAlive());
		// The file name is the title "Merry Christmas" in lower-case word characters.
		Bitmap picture = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"Photo Bar/merrychristmas.jpg").getPath());
		assertEquals(560, picture.getWidth());
		assertEquals(800, picture.getHeight());
		// The photo frame holds the filtered grey, the art and the title are drawn around it.
		int photo = picture.getPixel(280, 300);
		// The JPEG may shift the colours slightly, so a tolerance of 6 is allowed around the
		// filtered 159 and 96.
		assertTrue(Math.abs(Color.red(photo) - 159) < 6 && Math.abs(Color.blue(photo) - 96) < 6);
		assertTrue(Color.red(picture.getPixel(280, 10)) < 100);
		// Counts dark pixels on row 100 between x 40 and 519; over 30 means the title's ink was
		// drawn there.
		int ink = 0;
		for (int x = 40; x < 520; x++) {
			if (Color.green(picture.getPixel(x, 100)) < 120) ink++;
		}
		assertTrue(ink > 30);
	}

	@Test
	public void shotWithoutStorageSaysSoAndSavesNothing() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraActivity activity = startCamera();
		// Storage is removed after the screen has started and before the shot.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shoot(activity);

		// The label's activity is still started. The Photo Bar folder is never made, so list()
		// gives null.
		Device.startNext();
		Device.waitFor(() -> activity.getString(R.string.sd_card_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(new File(Environment.getExternalStorageDirectory(), "Photo Bar").list());
	}
}
