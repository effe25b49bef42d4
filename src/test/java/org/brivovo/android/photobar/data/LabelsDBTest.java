/*
 * Checks that an illustration parsed from a label's XML asset survives a round trip through
 * LabelsDBContentProvider. insertIllustration_XML stores the tree under a version,
 * getIllustration_XML rebuilds it, and save() on a rebuilt text writes that text back. parse()
 * reads the asset, text() finds a TextOnPath by tag, and rows() counts the stored rows for a tag.
 * The last test expects that building Label_0006 over an entry cached with version -1 brings back
 * the asset's text.
 */
package org.brivovo.android.photobar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.util.DisplayMetrics;

import java.util.List;

import org.brivovo.android.photobar.Label;
import org.brivovo.android.photobar.labels.Label_0006;
import org.brivovo.android.photobar.util.StructurableUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * The illustration cache: what an asset parses to is what LabelsDB gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsDBTest {

	/**
	 * Sets the tag to the asset path, because the tests later fetch and count the stored
	 * illustration by that same path.
	 */
	private static Illustration parse(String asset) throws Exception {
		Illustration illustration = new Persister().read(Illustration.class,
				RuntimeEnvironment.getApplication().getAssets().open(asset));
		illustration.tag = asset;
		return illustration;
	}

	/**
	 * The FieldValue pairs the tag with TextOnPath, so callers get a TextOnPath back without a
	 * cast.
	 */
	private static TextOnPath text(Illustration illustration, String tag) {
		return StructurableUtils.findStructurableByTag(illustration, new FieldValue<TextOnPath>(tag, TextOnPath.class));
	}

	/**
	 * Counts the rows whose tag column equals the argument; the finally block closes the cursor
	 * even if getCount throws.
	 */
	private static int rows(String tag) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				LabelsDBContract.Illustrations.CONTENT_URI, null, "tag = ?", new String[] { tag }, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void storedIllustrationComesBackWithItsTreeInOrder() throws Exception {
		// The asset must not be cached when the test begins; check() must turn true only after the
		// insert.
		assertFalse(LabelsDBContentProvider.check(Label_0006.ASSETS_XML));
		LabelsDBContentProvider.insertIllustration_XML(parse(Label_0006.ASSETS_XML), 2);
		assertTrue(LabelsDBContentProvider.check(Label_0006.ASSETS_XML));

		Illustration stored = LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML);
		// The version is the one passed to insertIllustration_XML, while pcm, names and tags come
		// from the asset.
		assertEquals(2, stored.version);
		assertEquals(40f, stored.pcm, 0f);
		assertEquals(2, stored.elements.size());
		assertEquals("Front", stored.elements.get(0).name);
		assertEquals("neck_label", stored.elements.get(1).tag);

		Image photo = StructurableUtils.findStructurableByTag(stored, Image.TAG_PHOTO);
		assertEquals(11f, photo.width, 0f);
		assertEquals("CHRISTMASS", photo.adjustments.get(0).predefined);
		assertTrue(photo.adjustments.get(0).enabled);

		List<StructurableOrdered> curve = text(stored, "subtitle").points;
		assertEquals(2, curve.size());
		assertEquals(1.5f, ((MoveTo) curve.get(0)).x, 0f);
		assertEquals(12.5f, ((CubicTo) curve.get(1)).x3, 0f);
		TextOnPath title = text(stored, "title");
		assertEquals("Merry Christmas", title.text);
		assertEquals("@tag/neck_title", title.pushText);
		assertEquals(13f, ((LineTo) title.points.get(1)).x, 0f);
		TextInRect wishes = StructurableUtils.findStructurableByTag(stored, TextInRect.WISHINGS);
		assertEquals("With best wishes", wishes.text);
	}

	@Test
	public void pathsOfMixedPointKindsAndTextScalesComeBackAsSaved() throws Exception {
		Illustration illustration = parse(Label_0006.ASSETS_XML);
		// Reaches the title by position; the assertions below read it back by tag, so this chain
		// must lead to it.
		TextOnPath title = illustration.elements.get(0).layers.get(1).tops.get(0);
		CubicTo curve = new CubicTo();
		curve.x1 = 4;
		curve.x2 = 6;
		curve.x3 = 7;
		curve.y1 = curve.y2 = curve.y3 = 2.8f;
		// The title path starts as [MoveTo, LineTo x=13]; adding at index 1 gives [MoveTo, CubicTo
		// x3=7, LineTo x=13], the order checked below.
		title.points.add(1, curve);
		title.scale = 1.5f;
		illustration.elements.get(1).layers.get(0).tirs.get(0).scale = 2;
		LabelsDBContentProvider.insertIllustration_XML(illustration, 0);

		Illustration stored = LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML);
		List<StructurableOrdered> points = text(stored, "title").points;
		assertEquals(3, points.size());
		assertTrue(points.get(0) instanceof MoveTo);
		assertEquals(7f, ((CubicTo) points.get(1)).x3, 0f);
		assertEquals(13f, ((LineTo) points.get(2)).x, 0f);
		assertEquals(1.5f, text(stored, "title").scale, 0f);
		assertEquals(2f, StructurableUtils.findStructurableByTag(stored, TextInRect.WISHINGS).scale, 0f);
	}

	@Test
	public void savedTextsComeBackChanged() throws Exception {
		LabelsDBContentProvider.insertIllustration_XML(parse(Label_0006.ASSETS_XML), 0);
		Illustration stored = LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML);
		TextOnPath title = text(stored, "title");
		title.text = "Happy Birthday";
		// Edits objects of the rebuilt tree; the row count of 1 below shows that saving changed
		// the stored entry without adding a row.
		title.save();
		TextInRect wishes = StructurableUtils.findStructurableByTag(stored, TextInRect.WISHINGS);
		wishes.text = "Many happy returns";
		wishes.save();

		Illustration again = LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML);
		assertEquals("Happy Birthday", text(again, "title").text);
		assertEquals("Many happy returns", StructurableUtils.findStructurableByTag(again, TextInRect.WISHINGS).text);
		assertEquals(1, rows(Label_0006.ASSETS_XML));
	}

	@Test
	public void olderCachedIllustrationIsReplacedFromTheAsset() throws Exception {
		Illustration old = parse(Label_0006.ASSETS_XML);
		// Caches the asset under version -1, then edits its title so that the cached title differs
		// from the asset's.
		LabelsDBContentProvider.insertIllustration_XML(old, -1);
		TextOnPath title = text(old, "title");
		title.text = "Old title";
		title.save();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The anonymous DisplayMetrics subclass sets a 480 by 800 screen in its initializer block.
		Label label = new Label_0006(activity, new DisplayMetrics() {{ widthPixels = 480; heightPixels = 800; }}, null, 0, Label.PREVIEW_STATIC);

		// Both the label's tree and a fresh read carry the asset's title, and one row remains, so
		// the old entry was replaced rather than added to.
		assertEquals("Merry Christmas", text(label.getIllustration(), "title").text);
		assertEquals(1, rows(Label_0006.ASSETS_XML));
		assertEquals("Merry Christmas", text(LabelsDBContentProvider.getIllustration_XML(Label_0006.ASSETS_XML), "title").text);
		label.quitLooper();
	}
}
