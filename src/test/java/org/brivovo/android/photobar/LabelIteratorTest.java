/*
 * Checks how LabelIterator hands labels to a listener. Each request call returns an id, and the
 * iterator later reports a label with that id through onLabel; Screen.await blocks until the
 * recorded id matches. Screen keeps the last label and index and notes whether each load began
 * with onStartFile or onStartQuery. A forward walk through ORDER and past its end shows the first
 * pass coming from files and the wrapped pass from the database. Each test ends with release, and
 * the last test checks that superseded labels and the released iterator recycle and stop their
 * looper threads.
 */
package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.util.StructurableUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LabelIteratorTest {
	/**
	 * Simple-name suffixes of the Label_ classes in the order the iterator yields them: index i
	 * must report class "Label_" + ORDER[i]. With 15 entries, next after index 14 wraps to 0 and
	 * prev from 0 goes to 14.
	 */
	private static final String[] ORDER = { "0006", "0005", "0004", "0000", "0001", "0003", "0002", "0007",
			"0008", "0009", "0010", "0011", "0012", "0013", "0014" };

	/** Records what the iterator tells the screen. */
	static class Screen implements LabelIterator.LabelIteratorListener {
		/**
		 * Handed to the iterator through getHandler; bound to the main looper.
		 */
		final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * Appended on every onStartQuery or onStartFile call; assertLabel reads only the last
		 * entry, so it shows where the most recent label came from.
		 */
		final List<String> starts = new ArrayList<String>();
		Label label;
		/**
		 * Written in the same onLabel call as label, so once await sees its id, label holds that
		 * request's result.
		 */
		int requestId;
		int index;

		public Handler getHandler() { return handler; }
		/**
		 * Stores the label, request id and index; the rotation argument is not kept.
		 */
		public void onLabel(Label label, int requestId, int labelIndex, int rotation) {
			this.label = label;
			this.requestId = requestId;
			this.index = labelIndex;
		}
		public void onStartQuery() { starts.add("db"); }
		public void onStartFile() { starts.add("file"); }

		/**
		 * Waits until onLabel has reported this request id and returns that call's label, which is
		 * null for an index with no label.
		 */
		Label await(int id) throws Exception {
			Device.waitFor(() -> requestId == id);
			return label;
		}
	}

	/** An iterator as the camera screen makes it: a 640 x 480 preview turned by 90 degrees. */
	static LabelIterator iterator(Activity activity, Screen screen) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Device.setUp with a back camera comes before Camera.open(0), so the opened camera
		// reports the preview size the iterator is built with.
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		Camera.Size preview = Camera.open(0).getParameters().getPreviewSize();
		return new LabelIterator(activity, metrics, preview, 90, screen, Label.PREVIEW_LIVE);
	}

	/**
	 * Checks the reported index and class, the source of the last load, that the main label's
	 * title text equals the illustration's name, and that the front fragment has a preview view
	 * and a camera frame of the expected shape.
	 */
	private static void assertLabel(Screen screen, int index, String source) {
		assertEquals(index, screen.index);
		assertEquals("Label_" + ORDER[index], screen.label.getClass().getSimpleName());
		assertEquals(source, screen.starts.get(screen.starts.size() - 1));
		Element main = StructurableUtils.findStructurableByTag(screen.label.getIllustration(), Element.TAG_MAIN_LABEL);
		TextOnPath title = StructurableUtils.findStructurableByTag(main, TextOnPath.TAG_TITLE);
		assertEquals(screen.label.getIllustration().name, title.text);
		assertEquals(2, screen.label.getFragments().size());
		Label_XML.ElementFragment front = screen.label.getFragments().get(0);
		assertNotNull(front.getPreviewView());
		// The camera frame is cut from the turned 480 x 640 preview in the photo's proportions.
		int width = front.getPreviewFrameCameraWidth();
		int height = front.getPreviewFrameCameraHeight();
		// Both sides must be even and fit within 480 x 640. The ratio 11 / 7.6 ≈ 1.447 may be off
		// by 0.02, so a 474 x 328 frame (1.445) passes.
		assertTrue(width > 300 && width <= 480 && height <= 640 && width % 2 == 0 && height % 2 == 0);
		assertEquals(11 / 7.6, (double) width / height, 0.02);
	}

	@Test
	public void nextAndPreviousWalkAllLabelsFromAssetsThenFromTheDatabase() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screen screen = new Screen();
		LabelIterator labels = iterator(activity, screen);

		// Request 0 and 14 nexts walk ORDER from files. The 15th next wraps to index 0, now loaded
		// from the database. Then prevs walk from 14 down to 0, still from the database.
		screen.await(labels.request(0));
		assertLabel(screen, 0, "file");
		for (int i = 1; i < ORDER.length; i++) {
			screen.await(labels.requestNext());
			assertLabel(screen, i, "file");
		}
		screen.await(labels.requestNext());
		assertLabel(screen, 0, "db");
		for (int i = ORDER.length - 1; i >= 0; i--) {
			screen.await(labels.requestPrev());
			assertLabel(screen, i, "db");
		}
		labels.release();
	}

	@Test
	public void nextAfterAnUnknownLabelStartsAtTheFirst() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screen screen = new Screen();
		LabelIterator labels = iterator(activity, screen);
		// Index 99 lies outside ORDER, so the label comes back null; a next after it starts again
		// at index 0.
		assertNull(screen.await(labels.request(99)));
		screen.await(labels.requestNext());
		assertLabel(screen, 0, "file");
		labels.release();
	}

	private static void assertEnds(Thread thread) throws InterruptedException {
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	/**
	 * The label's private mLooper field gives the thread its looper runs on.
	 */
	private static Thread thread(Label label) {
		return ((Looper) ReflectionHelpers.getField(label, "mLooper")).getThread();
	}

	@Test
	public void labelsLeftBehindAndTheReleasedIteratorStopTheirThreads() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screen screen = new Screen();
		LabelIterator labels = iterator(activity, screen);
		// Requesting index 5 while index 3 is current recycles the first label and ends its
		// thread; the second stays live until release.
		Label first = screen.await(labels.request(3));
		Label second = screen.await(labels.request(5));
		assertTrue(first.isRecycled());
		assertEnds(thread(first));
		assertFalse(second.isRecycled());

		// The iterator's own thread is captured before release, so the test can check afterwards
		// that it ended.
		Thread iterator = ((Handler) ReflectionHelpers.getField(labels, "mIteratorHandler")).getLooper().getThread();
		labels.release();
		assertTrue(second.isRecycled());
		assertEnds(thread(second));
		assertEnds(iterator);
	}
}
