package org.brivovo.android.photobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.labels.Label_0006;
import org.brivovo.android.photobar.util.StructurableUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * How label texts are drawn: Label_0006's title on its path and its wishes in their rect, in
 * centimetres that a transformation of 40 pixels a centimetre turns into pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawUtilsTest {
	private Activity activity;
	private Label label;
	private TextOnPath title;
	private TextInRect wishes;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		label = new Label_0006(activity, new DisplayMetrics() {{ widthPixels = 480; heightPixels = 800; }}, null, 0, Label.PREVIEW_STATIC);
		title = StructurableUtils.findStructurableByTag(label.getIllustration(), TextOnPath.TAG_TITLE);
		wishes = StructurableUtils.findStructurableByTag(label.getIllustration(), TextInRect.WISHINGS);
	}

	/** 40 pixels a centimetre, turned by the given degrees about the origin, then moved by dx, dy. */
	private static Matrix pixels(float degrees, float dx, float dy) {
		Matrix m = new Matrix();
		m.postScale(40, 40);
		m.postRotate(degrees);
		m.postTranslate(dx, dy);
		return m;
	}

	/** The smallest rect that holds every drawn pixel; empty when nothing was drawn. */
	private static Rect ink(Bitmap bmp) {
		Rect ink = new Rect(bmp.getWidth(), bmp.getHeight(), 0, 0);
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				if (bmp.getPixel(x, y) != 0) {
					ink.set(Math.min(ink.left, x), Math.min(ink.top, y), Math.max(ink.right, x + 1), Math.max(ink.bottom, y + 1));
				}
			}
		}
		return ink;
	}

	@Test
	public void firstCapitalKeepsTheRestOfTheText() {
		title.text = "merry christmas";
		title.modifyText = "first_capital";
		assertEquals("Merry christmas", DrawUtils.modifyText(title));
	}

	@Test
	public void fillRectGrowsAShortTextToItsRect() throws InterruptedException {
		wishes.fillRect = DrawUtils.FILL_RECT;
		wishes.text = "Hi";
		float size = wishes.fSize;
		Thread draw = new Thread(() -> DrawUtils.drawTIR(activity, wishes, wishes,
				new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))));
		draw.setDaemon(true);
		draw.start();
		draw.join(20000);
		assertFalse("still fitting", draw.isAlive());
		assertTrue(wishes.fSize > size);
	}

	@Test
	public void turnedTextsAreDrawnTurned() {
		// Half a turn puts the 9 x 2.4 cm rect (at 0.5, 1.8) left of and above 500, 300.
		wishes.addTransformation(pixels(180, 500, 300));
		Bitmap rect = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		DrawUtils.drawTIR(activity, wishes, wishes, new Canvas(rect));
		Rect drawn = ink(rect);
		assertTrue(drawn.toString(), !drawn.isEmpty() && new Rect(120, 132, 481, 229).contains(drawn));

		// A quarter turn stands the title's path (1, 2.8 to 13, 2.8) upright along x = 188.
		title.addTransformation(pixels(90, 300, 0));
		Bitmap path = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		DrawUtils.drawTOP_ha(activity, title, title, new Canvas(path));
		drawn = ink(path);
		assertTrue(drawn.toString(), drawn.height() > 300 && drawn.width() < 80);
	}

	@Test
	public void pathTextDrawnAtTenTimesItsSizeMatchesTheDrawingInPixels() {
		title.addTransformation(pixels(0, 0, 0));
		Bitmap plain = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
		DrawUtils.drawTOP_ha(activity, title, title, new Canvas(plain));
		Bitmap workaround = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
		DrawUtils.drawTOP_LP_workaround(activity, title, title, new Canvas(workaround));
		Rect expected = ink(plain);
		Rect drawn = ink(workaround);
		assertTrue(expected.width() > 300);
		// Glyphs hinted at a quarter of the size come out a few pixels wider.
		assertEquals(expected.left, drawn.left, 10);
		assertEquals(expected.right, drawn.right, 10);
		assertEquals(expected.top, drawn.top, 3);
		assertEquals(expected.bottom, drawn.bottom, 3);
	}
}
