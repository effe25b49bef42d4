/*
 * Opens ViewLabelActivity on a yellow 280 x 400 JPEG that setUp writes to private app storage
 * under Label.TEMP_BITMAP_NAME; the title and IS_AVAILABLE are passed as extras. The tests cover
 * the shown image and launch counter, saving to the Photo Bar folder under a name taken from the
 * title, sharing and deleting the saved file, drag and pinch on the image matrix, and the choice
 * of a free file name. Saving must fail when external storage is removed.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewLabelActivityTest {
	/**
	 * The Photo Bar folder on external storage; the tests assert on the file names inside it.
	 */
	private File labels;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		labels = new File(Environment.getExternalStorageDirectory(), "Photo Bar");
		Bitmap bmp = Bitmap.createBitmap(280, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.YELLOW);
		// The activity shows the image stored in this private file, so it is rewritten before each
		// test.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Label.TEMP_BITMAP_NAME, Context.MODE_PRIVATE)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static ViewLabelActivity view(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewLabelActivity.class)
				.putExtra("TITLE_MAIN", title).putExtra("IS_AVAILABLE", true);
		return Robolectric.buildActivity(ViewLabelActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheLabelAndSavesSharesAndDeletesIt() throws Exception {
		ViewLabelActivity activity = view("Best Party!");
		// This screen has no action bar, and opening it bumps the rater's launch count to 1.
		assertNull(activity.getSupportActionBar());
		ImageView image = (ImageView) activity.findViewById(R.id.labelView);
		assertEquals(280, image.getDrawable().getIntrinsicWidth());
		assertEquals(1, activity.getSharedPreferences(AppRater.PREFS, Context.MODE_PRIVATE).getLong(AppRater.LAUNCH_COUNT, 0));

		activity.findViewById(R.id.buttonSave).performClick();
		File saved = new File(labels, "bestparty.jpg");
		assertTrue(saved.exists());
		assertEquals(activity.getString(R.string.label_was_saved), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.buttonShare).performClick();
		// The started intent carries the send intent in EXTRA_INTENT. Its stream is the file just
		// saved, and the folder still holds only that one file.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file://" + saved.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, labels.list().length);

		activity.findViewById(R.id.buttonDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog deletes the file; idling the main looper runs pending work before
		// the file and finishing checks.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragAndPinchMoveAndZoomTheLabel() {
		ViewLabelActivity activity = view("Zoom");
		ImageView image = (ImageView) activity.findViewById(R.id.labelView);
		// A one-finger move of +30, -10 shifts the image; applying -30, +10 to a copy of the moved
		// matrix recovers the fitted start for the checks below.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 90, 0));
		float[] moved = new float[9];
		image.getImageMatrix().getValues(moved);
		float[] start = new float[9];
		Matrix fitted = new Matrix();
		fitted.set(image.getImageMatrix());
		fitted.postTranslate(-30, 10);
		fitted.getValues(start);
		// Fitted: the 280 x 400 label scaled to the screen less 118 dp, centred across.
		float scale = Math.min(activity.getResources().getDisplayMetrics().widthPixels / 280f,
				(activity.getResources().getDisplayMetrics().heightPixels - 118 * activity.getResources().getDisplayMetrics().density) / 400f);
		// As a worked case, a 480 x 800 screen at density 1.5 gives (800 - 177) / 400 = 1.5575
		// against 480 / 280 ≈ 1.714. Height then limits the scale, and the x offset is (480 -
		// 436.1) / 2 ≈ 21.95.
		assertEquals(scale, start[Matrix.MSCALE_X], 1e-4);
		assertEquals((activity.getResources().getDisplayMetrics().widthPixels - 280 * scale) / 2, start[Matrix.MTRANS_X], 1e-3);

		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100; at[0].y = 100; at[1].x = 200; at[1].y = 100;
		// A second pointer goes down 100 pixels right of the first; moving it to x 300 doubles the
		// distance between the fingers, and the scale must double with it.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 300;
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		float[] zoomed = new float[9];
		image.getImageMatrix().getValues(zoomed);
		assertEquals(2 * moved[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 1e-4);
	}

	@Test
	public void savingTakesTheFirstFreeNameAndNeedsStorage() throws Exception {
		// With party.jpg and party(1).jpg already present, saving a label titled Party must take
		// party(2).jpg.
		labels.mkdirs();
		new File(labels, "party.jpg").createNewFile();
		new File(labels, "party(1).jpg").createNewFile();
		view("Party").findViewById(R.id.buttonSave).performClick();
		assertTrue(new File(labels, "party(2).jpg").exists());

		// With storage removed, saving shows the not-available toast and writes no party(3).jpg.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ViewLabelActivity activity = view("Party");
		activity.findViewById(R.id.buttonSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.sd_card_is_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(labels, "party(3).jpg").exists());
	}
}
