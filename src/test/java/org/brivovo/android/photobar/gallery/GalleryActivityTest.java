/*
 * Robolectric tests of the My Labels gallery, which lists the JPEGs in the "Photo Bar" folder of
 * external storage, newest first, and keeps thumbnails in its "thumbnails" subfolder. label()
 * writes a one-colour JPEG with a chosen modification time. openMyLabels() reaches the gallery
 * through LaunchActivity's button, and thumbnails() gives the thumbnail names in sorted order. The
 * tests cover order, sharing, deleting, dropping an unreadable file, the empty state, what
 * ImageDataHandler keeps after the activity is destroyed, and when thumbnails are made, kept,
 * renewed and removed.
 */
package org.brivovo.android.photobar.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.brivovo.android.photobar.CommonUtils;
import org.brivovo.android.photobar.Device;
import org.brivovo.android.photobar.LaunchActivity;
import org.brivovo.android.photobar.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	private File labels;

	@Before
	public void setUp() {
		Device.setUp();
		labels = new File(Environment.getExternalStorageDirectory(), "Photo Bar");
		// Each test has its own storage; a phone's would stay where the first call found it.
		ReflectionHelpers.setStaticField(ImageDataHandler.class, "handler", null);
	}

	/** A saved label: a JPEG of one colour, last changed at the given time. */
	File label(String name, int width, int color, long modified) throws Exception {
		labels.mkdirs();
		// The height is one and a half times the width: for example, 40 gives a 40 by 60 bitmap.
		Bitmap bmp = Bitmap.createBitmap(width, width * 3 / 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(labels, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The time is set after the stream has closed, because the write itself would move the
		// time; the gallery's order is checked against these times.
		file.setLastModified(modified);
		return file;
	}

	static GalleryActivity openMyLabels() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		launch.findViewById(R.id.buttonMyLabels).performClick();
		GalleryActivity gallery = (GalleryActivity) Device.startNext();
		// The tests read the adapter at once, so this holds until the activity's mAdapter field is
		// set.
		Device.waitFor(() -> ReflectionHelpers.getField(gallery, "mAdapter") != null);
		return gallery;
	}

	private String[] thumbnails() {
		String[] names = new File(labels, "thumbnails").list();
		// File.list gives no set order, so the names are sorted for the array comparisons.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void listsLabelsNewestFirstSharesAndDeletesTheSelectedOne() throws Exception {
		// These are written with times 1,000,000, 3,000,000 and 2,000,000 ms, and must be listed
		// newest, middle, old: by modification time, descending, not by name or write order.
		File old = label("old.jpg", 40, Color.RED, 1000000);
		File newest = label("newest.jpg", 60, Color.BLUE, 3000000);
		File middle = label("middle.jpg", 50, Color.GREEN, 2000000);
		GalleryActivity gallery = openMyLabels();
		MyGallery list = (MyGallery) gallery.findViewById(R.id.gallery);
		ImageAdapter adapter = (ImageAdapter) list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals(newest.getPath(), adapter.getImage(0));
		assertEquals(middle.getPath(), adapter.getImage(1));
		assertEquals(old.getPath(), adapter.getImage(2));
		Device.waitFor(() -> new File(labels, "thumbnails").list().length == 3);
		assertEquals(View.GONE, gallery.findViewById(R.id.no_labels_text).getVisibility());

		gallery.findViewById(R.id.buttonShare).performClick();
		// The chooser's EXTRA_INTENT is the send intent, and its stream is the first listed label,
		// the newest.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.parse("file://" + newest.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

		gallery.findViewById(R.id.buttonDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.delete_dialog_title), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what is queued on the main looper, so any work posted after the click is done
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newest.exists());
		assertEquals(2, adapter.getCount());
		assertEquals(middle.getPath(), adapter.getImage(0));
	}

	/**
	 * The timeout bounds the wait below, which would never end if the unreadable file, being newer
	 * than good.jpg, stayed in the list.
	 */
	@Test(timeout = 60000)
	public void aLabelThatCannotBeReadIsDroppedFromTheList() throws Exception {
		File good = label("good.jpg", 40, Color.RED, 1000000);
		File broken = new File(labels, "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a picture".getBytes());
		}
		broken.setLastModified(2000000);
		GalleryActivity gallery = openMyLabels();
		ImageAdapter adapter = (ImageAdapter) ((MyGallery) gallery.findViewById(R.id.gallery)).getAdapter();
		Device.waitFor(() -> adapter.getCount() == 1);
		// The unreadable file is expected to be deleted from disk, not only left out of the list.
		assertFalse(broken.exists());
		assertEquals(good.getPath(), adapter.getImage(0));
	}

	@Test
	public void aClosedMyLabelsIsNotKeptByTheSharedList() throws Exception {
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		// The reset in setUp makes this a new handler, which must keep the application context
		// rather than the activity.
		ImageDataHandler images = ImageDataHandler.getInstance(controller.get());
		assertSame(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(images, "mContext"));
		controller.destroy();
		// After destroy, the handler's listener must be cleared, so the shared instance holds
		// nothing from the closed activity.
		assertNull(ReflectionHelpers.getField(images, "mBackgroundableListener"));
	}

	@Test
	public void withoutLabelsSaysSoAndDisablesTheButtons() throws Exception {
		GalleryActivity gallery = openMyLabels();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_labels_text).getVisibility());
		assertFalse(gallery.findViewById(R.id.buttonDelete).isEnabled());
		assertFalse(gallery.findViewById(R.id.buttonShare).isEnabled());
	}

	@Test
	public void labelsOfTheSameTimeAreAllListed() throws Exception {
		// same1 and same2 share a time of 2,000,000 ms; both must be listed, and only the older
		// label's place, last, is checked.
		label("older.jpg", 40, Color.RED, 1000000);
		label("same1.jpg", 40, Color.RED, 2000000);
		label("same2.jpg", 40, Color.RED, 2000000);
		String[] images = ImageDataHandler.getInstance(RuntimeEnvironment.getApplication()).getImages();
		assertEquals(3, images.length);
		assertTrue(images[2].endsWith("older.jpg"));
	}

	@Test
	public void thumbnailsAreKeptRenewedAndRemovedWithTheirLabels() throws Exception {
		File party = label("party.jpg", 40, Color.RED, 1000000);
		File other = label("other.jpg", 40, Color.GREEN, 1000000);
		ImageDataHandler images = ImageDataHandler.getInstance(RuntimeEnvironment.getApplication());
		images.getImages();
		// A thumbnail is named by the label's name without its extension, a dot, and what
		// CommonUtils.getFileMD5 gives for the label's path.
		String first = "party." + CommonUtils.getFileMD5(party.getPath());
		assertArrayEquals(new String[] { "other." + CommonUtils.getFileMD5(other.getPath()), first }, thumbnails());
		File thumbnail = new File(labels, "thumbnails/" + first);
		// If the old time survives the next getImages, the existing thumbnail was kept, not
		// rewritten.
		thumbnail.setLastModified(5000);
		images.getImages();
		assertEquals(5000, thumbnail.lastModified());

		// Rewriting party.jpg at another size changes its digest, and deleting other.jpg leaves
		// one label, so only the renewed thumbnail may remain.
		label("party.jpg", 60, Color.BLUE, 2000000);
		assertTrue(other.delete());
		images.getImages();
		String renewed = "party." + CommonUtils.getFileMD5(party.getPath());
		assertNotEquals(first, renewed);
		assertArrayEquals(new String[] { renewed }, thumbnails());
	}
}
