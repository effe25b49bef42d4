/*
 * Renders label elements onto an Android Canvas: bitmaps, text laid along a path of move, line and
 * cubic segments, and multi-line text wrapped inside a rectangle. Each draw method takes an
 * element and a drawing context and asks the element for its transformation matrix. It then either
 * applies that matrix to the canvas or bakes it into the path and paint sizes. Text sizes come
 * from getTextSize, which parses a number or, for fill_path, shrinks the text until it fits the
 * path length; drawTIR can also refit its size to its rectangle. Typefaces loaded from assets are
 * shared through a small static cache, and colours are parsed from hex strings by convertColor.
 */
package org.brivovo.android.photobar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

import org.brivovo.android.photobar.data.CubicTo;
import org.brivovo.android.photobar.data.Illustratable;
import org.brivovo.android.photobar.data.Image;
import org.brivovo.android.photobar.data.LineTo;
import org.brivovo.android.photobar.data.MoveTo;
import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;

public class DrawUtils {
	/**
	 * The three fillRect modes that drawTIR compares against: keep the given size, shrink only
	 * until the text fits, or shrink and then grow to fill the rectangle height.
	 */
	public static final String DIRECT_FONT_SIZE = "direct_font_size";
	public static final String WRAP_CONTENT = "wrap_content";

	public static final String FILL_RECT = "fill_rect";
	/**
	 * Upper bound on cached typefaces; when the cache already holds this many, checkTypeface
	 * evicts one entry before loading another.
	 */
	public static final int MAX_TYPEFACES_CACHE = 2;
	/**
	 * Shared by every caller of this class and keyed by asset path; it is a plain HashMap with no
	 * locking.
	 */
	private static HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();
	private static final String TAG = DrawUtils.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Accepted values of a TextInRect alignment, mapped to Layout.Alignment in drawTIR; any other
	 * value is drawn as ALIGN_NORMAL.
	 */
	public static final String ALIGN_NORMAL = "left";
	public static final String ALIGN_OPPOSITE = "right";
	public static final String ALIGN_CENTER = "center";

	/**
	 * Returns the cached Typeface for an asset path, or loads it with Typeface.createFromAsset and
	 * caches it. Eviction takes the first key in HashMap iteration order, which follows neither
	 * insertion nor use, so with a limit of 2 a third font can remove either of the earlier ones.
	 */
	private static Typeface checkTypeface(String typefaceName, Context context) {
		Typeface typeface;
		if (sTypefaces.get(typefaceName) != null) {
			Logger.i("drawTOP_XML", "sTypefaces.get(" + typefaceName + ")");
			typeface = sTypefaces.get(typefaceName);
		} else {
			if (sTypefaces.size() >= MAX_TYPEFACES_CACHE) {
				sTypefaces.remove(sTypefaces.keySet().iterator().next());
			}
			typeface = Typeface.createFromAsset(
					context.getAssets(), typefaceName);
			sTypefaces.put(typefaceName, typeface);
			Logger.i("drawTOP_XML", "newTypeface " + typefaceName + " "
					+ typeface);
		}
		return typeface;
	}

	/**
	 * True when toMatch equals any of args, ignoring case; a null toMatch or an empty args list
	 * gives false.
	 */
	public static boolean matchDrawTarget(String toMatch, String ... args) {
		return matchStringArgs(toMatch, args);
	}

	private static boolean matchStringArgs(String toMatch, String ... args) {
		boolean result = false;
		for (String arg : args) {
			if (toMatch != null && toMatch.equalsIgnoreCase(arg)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * For fontSize "fill_path", finds a size up to maxFontSize at which the text's width is no
	 * more than maxFillPathCapacity times the path length. Any other fontSize is parsed as a
	 * float, which throws NumberFormatException if it is not numeric.
	 */
	public static float getTextSize(final Context context, TextOnPath top) {
		float tSize;
		if ("fill_path".equals(top.fontSize)) {
			// The path is rebuilt with coordinates multiplied by 10000 and rounded to integers, so
			// rounding costs little precision; the text size is multiplied by the same factor and
			// divided back at the end.
			float scale = 10000;
			tSize = top.maxFontSize * scale;
			final Path path = getPath(top, 0, 0, scale);
			PathMeasure pathMeasure = new PathMeasure();
			pathMeasure.setPath(path, false);
			float maxSize = pathMeasure.getLength() * top.maxFillPathCapacity;
			final Typeface typeface = checkTypeface(top.typeface, context);
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(tSize);
			textPaint.setTypeface(typeface);
			textPaint.setTextScaleX(top.scaleFontX);
			float textSize = textPaint.measureText(top.text);
			// With ratio r = maxSize / textSize below 1, the size is multiplied by r(2 - r) times
			// 0.995: r = 0.5 gives 0.746 and r = 0.999 about 0.995, so every pass shrinks the
			// size. A zero-length path gives r = 0, then a size of 0 and a result of 0; text that
			// already fits keeps maxFontSize.
			while (textSize > maxSize) {
				double corr = maxSize / textSize
						* (2 - maxSize / textSize) * 0.995;
				tSize = (float) (tSize * corr);
				textPaint.setTextSize(tSize);
				textSize = textPaint.measureText(top.text);
			}
			tSize = tSize / scale;
		} else {
			tSize = Float.parseFloat(top.fontSize);
	}
		return tSize;
	}

	/**
	 * Accepts only a numeric fontSize; a parse failure is rethrown as a RuntimeException carrying
	 * the original message.
	 */
	public static float getTextSize(final Context context, TextInRect tir) {
		float tSize;
		try {
			tSize = Float.parseFloat(tir.fontSize);
		} catch (Exception e) {
			throw new RuntimeException(
					"Currently only float values are supported in 'fontSize' attribute.\n"
							+ e.getMessage());
		}
		return tSize;
	}

	/**
	 * Maps uppercase hex digits to their values; convertColor uppercases its input first, so
	 * lowercase digits also resolve.
	 */
	private static HashMap<Character, Integer> sHexMap = new HashMap<Character, Integer>() {
		{
			put('0', 0);
			put('1', 1);
			put('2', 2);
			put('3', 3);
			put('4', 4);
			put('5', 5);
			put('6', 6);
			put('7', 7);
			put('8', 8);
			put('9', 9);
			put('A', 10);
			put('B', 11);
			put('C', 12);
			put('D', 13);
			put('E', 14);
			put('F', 15);
		}
	};

	/**
	 * Parses a hex colour with every # removed by adding each digit shifted 4 bits per position
	 * from the right: "#1F" gives 1 << 4 plus 15 = 31. Eight digits fill all 32 bits, so the first
	 * pair lands in the alpha byte. A character that is not a hex digit gets null from the map and
	 * throws NullPointerException on unboxing.
	 */
	private static int convertColor(String col) {
		int result = 0;
		String c = col.replace("#", "").toUpperCase();
		for (int i = 0; i < c.length(); i++) {
			result += sHexMap.get(c.charAt(c.length() - 1 - i)) << (i * 4);
		}
		return result;
	}

	/**
	 * Shifts each point by dx and dy, then multiplies by scale and rounds to an int: x = 0.12345
	 * at scale 10000 becomes 1235. Entries that are not MoveTo, LineTo or CubicTo are skipped.
	 */
	private static Path getPath(TextOnPath top, float dx, float dy, float scale) {
		Path path = new Path();
		for (Object point : top.points) {
			if (point instanceof MoveTo) {
				MoveTo moveTo = (MoveTo) point;
				float x = moveTo.x + dx;
				float y = moveTo.y + dy;
				int xInt = Math.round(scale * x);
				int yInt = Math.round(scale * y);
				path.moveTo(xInt, yInt);
			}
			if (point instanceof LineTo) {
				LineTo lineTo = (LineTo) point;
				float x = lineTo.x + dx;
				float y = lineTo.y + dy;
				int xInt = Math.round(scale * x);
				int yInt = Math.round(scale * y);
				path.lineTo(xInt, yInt);
			}
			if (point instanceof CubicTo) {
				CubicTo cubicTo = (CubicTo) point;
				float x1 = cubicTo.x1 + dx;
				float y1 = cubicTo.y1 + dy;
				float x2 = cubicTo.x2 + dx;
				float y2 = cubicTo.y2 + dy;
				float x3 = cubicTo.x3 + dx;
				float y3 = cubicTo.y3 + dy;
				int xInt1 = Math.round(scale * x1);
				int yInt1 = Math.round(scale * y1);
				int xInt2 = Math.round(scale * x2);
				int yInt2 = Math.round(scale * y2);
				int xInt3 = Math.round(scale * x3);
				int yInt3 = Math.round(scale * y3);

				path.cubicTo(xInt1, yInt1, xInt2, yInt2, xInt3, yInt3);
			}
		}
		return path;
	}

	/**
	 * Builds the path in the element's own unscaled coordinates with float precision; entries of
	 * other types are skipped.
	 */
	public static Path getPath(TextOnPath top) {
		Path path = new Path();
		for (Object point : top.points) {
			if (point instanceof MoveTo) {
				MoveTo moveTo = (MoveTo) point;
				path.moveTo(moveTo.x, moveTo.y);
			}
			if (point instanceof LineTo) {
				LineTo lineTo = (LineTo) point;
				path.lineTo(lineTo.x, lineTo.y);
			}
			if (point instanceof CubicTo) {
				CubicTo cubicTo = (CubicTo) point;
				path.cubicTo(cubicTo.x1, cubicTo.y1, cubicTo.x2, cubicTo.y2, cubicTo.x3, cubicTo.y3);
			}
		}
		return path;
	}

	/**
	 * Returns the path already mapped through the matrix, for drawing on a canvas whose own matrix
	 * is left alone.
	 */
	public static Path getPath(TextOnPath top, Matrix transformation) {
		Path path = getPath(top);
		path.transform(transformation);
		return path;
	}

	/**
	 * Draws the full bitmap stretched to image.width by image.height in the element's coordinate
	 * space, combined with the canvas's current matrix; save and restore return the canvas matrix
	 * to its prior state for the next element.
	 */
	public static void drawImage(Context context, Illustratable drawContext,
			Image image, Canvas canvas) {
		canvas.save();
		Matrix m = image.getTransformation(drawContext);
		float[] values = new float[9];
		m.getValues(values);
		Logger.i(TAG,
				"drawImage_XML values[Matrix.MSCALE_X] = "
						+ values[Matrix.MSCALE_X]);
		Logger.i(TAG,
				"drawImage_XML values[Matrix.MSCALE_Y] = "
						+ values[Matrix.MSCALE_Y]);
		canvas.concat(image.getTransformation(drawContext));
		Bitmap bmp = image.getBmp(context);
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		RectF dst = new RectF(0, 0, image.width, image.height);
		canvas.drawBitmap(bmp, src, dst, null);
		canvas.restore();
	}

	public static void drawTOP(Context context, Illustratable drawContext,
			TextOnPath top, Canvas canvas) {
		canvas.save();
		// setMatrix replaces the canvas matrix rather than combining with it, so any transform the
		// caller applied is ignored until restore.
		canvas.setMatrix(top.getTransformation(drawContext));
		Path path = getPath(top);
		Paint paintPath = new Paint();
		paintPath.setAntiAlias(true);
		paintPath.setColor(Color.TRANSPARENT);
		paintPath.setStyle(Style.STROKE);
		canvas.drawPath(path, paintPath);
		Typeface typeface = checkTypeface(top.typeface, context);
		TextPaint textPaint = new TextPaint();
		Logger.i("drawTOP_XML", "convertColor(top.color) = "
				+ convertColor(top.color));
		textPaint.setColor(convertColor(top.color));
		// Stroke settings apply only to the stroke and fill_and_stroke styles; for any other
		// value, including null, the paint keeps its default fill style.
		if (top.strokeStyle != null
				&& (top.strokeStyle.equals("stroke") || top.strokeStyle
						.equals("fill_and_stroke"))) {
			textPaint.setStyle(TextOnPath.styleStringToEnum(top.strokeStyle));
			textPaint.setStrokeMiter(top.strokeMiter);
			textPaint.setStrokeWidth(top.strokeWidth);
			textPaint.setStrokeJoin(TextOnPath
					.strokeJoinStringToEnum(top.strokeJoin));
		}
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(top.fSize);
		textPaint.setTextScaleX(top.scaleFontX);
		Align alignmentHor;
		// An unrecognised alignHorizontal falls back to left; a null value throws
		// NullPointerException here.
		if (top.alignHorizontal.equals("left")) {
			alignmentHor = Align.LEFT;
		} else if (top.alignHorizontal.equals("right")) {
			alignmentHor = Align.RIGHT;
		} else if (top.alignHorizontal.equals("center")) {
			alignmentHor = Align.CENTER;
		} else {
			alignmentHor = Align.LEFT;
		}
		textPaint.setTextAlign(alignmentHor);
		Logger.d(TAG + " STROKE", "tag " + top.tag);
		Logger.d(TAG + " STROKE", "alignVertical " + top.alignVertical);
		Logger.d(TAG + " STROKE", "======================================");
		// drawTextOnPath moves the text by vOffset across the path, with positive values below it.
		// "top" shifts by one full size, "center" by half, and "bottom" keeps the baseline on the
		// path. Any other value is a factor of the size, so "0.3" with fSize 20 gives 6;
		// non-numeric text throws NumberFormatException.
		float vOffset;
		if ("top".equals(top.alignVertical)) {
			vOffset = top.fSize;
		} else if ("center".equals(top.alignVertical)) {
			vOffset = top.fSize / 2f;
		} else if ("bottom".equals(top.alignVertical)) {
			vOffset = 0;
		} else {
			float vAlignF = Float.parseFloat(top.alignVertical);
			vOffset = vAlignF * top.fSize;
		}
		canvas.drawTextOnPath(top.text, path, 0f, vOffset, textPaint);
		canvas.restore();
	}

	/*
	 * Draws the text on a path whose coordinates and paint sizes are scaled
	 * up by a fixed factor, with the canvas scaled accordingly.
	 */
	public static void drawTOP_LP_workaround(Context context,
			Illustratable drawContext, TextOnPath top, Canvas canvas) {
		canvas.save();
		canvas.setMatrix(top.getTransformation(drawContext));
		// Path coordinates, stroke, text size and vertical offset are all multiplied by this
		// factor so they keep their proportions to one another; the canvas scales them back down.
		float workaroundScale = 10;
		canvas.scale(1 / workaroundScale, 1 / workaroundScale);
		// Coordinates are rounded to ints after scaling by 10, so the path keeps one decimal place
		// of the element's coordinates.
		Path path = getPath(top, 0, 0, workaroundScale);
		Paint paintPath = new Paint();
		paintPath.setAntiAlias(true);
		paintPath.setColor(Color.TRANSPARENT);
		paintPath.setStyle(Style.STROKE);
		canvas.drawPath(path, paintPath);
		Typeface typeface = checkTypeface(top.typeface, context);
		TextPaint textPaint = new TextPaint();
		Logger.i("drawTOP_XML", "convertColor(top.color) = "
				+ convertColor(top.color));
		textPaint.setColor(convertColor(top.color));
		if (top.strokeStyle != null
				&& (top.strokeStyle.equals("stroke") || top.strokeStyle
						.equals("fill_and_stroke"))) {
			textPaint.setStyle(TextOnPath.styleStringToEnum(top.strokeStyle));
			textPaint.setStrokeMiter(top.strokeMiter * workaroundScale);
			textPaint.setStrokeWidth(top.strokeWidth * workaroundScale);
			textPaint.setStrokeJoin(TextOnPath
					.strokeJoinStringToEnum(top.strokeJoin));
		}
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(top.fSize * workaroundScale);
		textPaint.setTextScaleX(top.scaleFontX);
		Align alignmentHor;
		if (top.alignHorizontal.equals("left")) {
			alignmentHor = Align.LEFT;
		} else if (top.alignHorizontal.equals("right")) {
			alignmentHor = Align.RIGHT;
		} else if (top.alignHorizontal.equals("center")) {
			alignmentHor = Align.CENTER;
		} else {
			alignmentHor = Align.LEFT;
		}
		textPaint.setTextAlign(alignmentHor);
		Logger.d(TAG + " STROKE", "tag " + top.tag);
		Logger.d(TAG + " STROKE", "alignVertical " + top.alignVertical);
		Logger.d(TAG + " STROKE", "======================================");
		float vOffset;
		if ("top".equals(top.alignVertical)) {
			vOffset = top.fSize * workaroundScale;
		} else if ("center".equals(top.alignVertical)) {
			vOffset = top.fSize / 2f * workaroundScale;
		} else if ("bottom".equals(top.alignVertical)) {
			vOffset = 0;
		} else {
			float vAlignF = Float.parseFloat(top.alignVertical);
			vOffset = vAlignF * top.fSize * workaroundScale;
		}
		canvas.drawTextOnPath(top.text, path, 0f, vOffset, textPaint);
		canvas.restore();
	}

	/**
	 * Draws without touching the canvas matrix: the path is mapped through the element's matrix,
	 * and text size, stroke and offset are multiplied by the matrix's x scale, so no save or
	 * restore is needed. Under a 90 degree rotation with scale 2, MSCALE_X is 0 and MSKEW_Y is 2,
	 * giving scale 2. Only the x scale is used, so a non-uniform scale sizes text by its
	 * horizontal factor.
	 */
	public static void drawTOP_ha(Context context, Illustratable drawContext,
			TextOnPath top, Canvas canvas) {
		Logger.d(TAG + " EPAVSHL", top.toString());
		final Matrix transformation = top.getTransformation(drawContext);
		final float[] f = new float[9];
		transformation.getValues(f);
		// The length of the first column is the x scale under any rotation.
		float scale = (float) Math.sqrt(f[Matrix.MSCALE_X] * f[Matrix.MSCALE_X]
				+ f[Matrix.MSKEW_Y] * f[Matrix.MSKEW_Y]);
		final Path path = getPath(top, transformation);
		final Paint paintPath = new Paint();
		paintPath.setAntiAlias(true);
		paintPath.setColor(Color.TRANSPARENT);
		paintPath.setStyle(Style.STROKE);
		canvas.drawPath(path, paintPath);
		final Typeface typeface = checkTypeface(top.typeface, context);
		final TextPaint textPaint = new TextPaint();
		Logger.i(TAG + " drawTOP_ha", "convertColor(top.color) = "
				+ convertColor(top.color));
		textPaint.setColor(convertColor(top.color));
		if (top.strokeStyle != null
				&& (top.strokeStyle.equals("stroke") || top.strokeStyle
						.equals("fill_and_stroke"))) {
			textPaint.setStyle(TextOnPath.styleStringToEnum(top.strokeStyle));
			textPaint.setStrokeMiter(top.strokeMiter * scale);
			textPaint.setStrokeWidth(top.strokeWidth * scale);
			textPaint.setStrokeJoin(TextOnPath
					.strokeJoinStringToEnum(top.strokeJoin));
		}
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(top.fSize * scale);
		textPaint.setTextScaleX(top.scaleFontX);
		Align alignmentHor;
		if (top.alignHorizontal.equals("left")) {
			alignmentHor = Align.LEFT;
		} else if (top.alignHorizontal.equals("right")) {
			alignmentHor = Align.RIGHT;
		} else if (top.alignHorizontal.equals("center")) {
			alignmentHor = Align.CENTER;
		} else {
			alignmentHor = Align.LEFT;
		}
		textPaint.setTextAlign(alignmentHor);
		float vOffset;
		if ("top".equals(top.alignVertical)) {
			vOffset = top.fSize * scale;
		} else if ("center".equals(top.alignVertical)) {
			vOffset = top.fSize / 2f * scale;
		} else if ("bottom".equals(top.alignVertical)) {
			vOffset = 0;
		} else {
			float vAlignF = Float.parseFloat(top.alignVertical);
			vOffset = vAlignF * top.fSize * scale;
		}
		canvas.drawTextOnPath(top.text, path, 0f, vOffset, textPaint);
	}

	/**
	 * Applies the |-separated modifiers in order, each to the previous result; "trim" matches
	 * ignoring case, the others must match exactly, and unknown entries are skipped. With "hELLO",
	 * MODIFY_CAPITAL gives "Hello" while MODIFY_FIRST_CAPITAL gives "HELLO". An empty modifyText
	 * leaves the text unchanged.
	 */
	public static String modifyText(TextOnPath top) {
		Logger.i(TAG, top.toString());
		String text = top.text;
		String[] modifiers = top.modifyText.split("\\|");
		for (String mod : modifiers) {
			if (mod.equalsIgnoreCase("trim")) {
				text = text.trim();
			} else if (mod.equals("uppercase")) {
				text = text.toUpperCase();
			} else if (mod.equals("lowercase")) {
				text = text.toLowerCase();
			} else if (mod.equals(TextOnPath.MODIFY_CAPITAL)) {
				if (text.length() > 1) {
					text = text.substring(0, 1).toUpperCase()
							+ text.substring(1, text.length()).toLowerCase();
				} else if (text.length() == 1) {
					text = text.substring(0, 1).toUpperCase();
				}
			} else if (mod.equals(TextOnPath.MODIFY_FIRST_CAPITAL)) {
				// One-character text is left unchanged by this modifier, unlike MODIFY_CAPITAL,
				// which uppercases it.
				if (text.length() > 1) {
					text = text.substring(0, 1).toUpperCase() + text.substring(1);
				}
			}
		}
		return text;
	}

	/**
	 * Lays the text out with StaticLayout at the rectangle width scaled to canvas units, then
	 * draws it translated and rotated but not scaled, since the scale is already in the text size
	 * and layout width. With fSize 12 and a uniform scale of 2, the paint size is 24.
	 */
	public static void drawTIR(Context context, Illustratable drawContext,
			TextInRect tir, Canvas canvas) {
		Matrix transformation = tir.getTransformation(drawContext);
		float[] values = new float[9];
		transformation.getValues(values);
		// Row lengths of the 2x2 part; under a rotation they equal the axis scales when the
		// scale is uniform.
		float scale_X = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X]);
		float scale_Y = (float) Math.sqrt(values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
		// The text size uses the average of both axis scales, while the layout width uses only
		// scale_X and the fitting height only scale_Y.
		float scale = (scale_X + scale_Y) / 2.0f;
		// atan2 keeps the quadrant, so a rotation of 120 degrees is read as 120.
		float rotation = (float) Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_Y]);
		// Undoing the rotation on a copy turns its translation back by the same angle; re-applying
		// the rotation after the translate below restores the original position. A rotation of
		// pi/2 radians is undone here with -90 degrees.
		Matrix m = new Matrix(transformation);
		m.postRotate((float) (-(180.0 * (rotation / Math.PI))));

		float[] vs = new float[9];
		m.getValues(vs);
		float translate_X = vs[Matrix.MTRANS_X];
		float translate_Y = vs[Matrix.MTRANS_Y];
		Typeface typeface = checkTypeface(tir.typeface, context);
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(tir.fSize * scale);
		textPaint.setColor(convertColor(tir.color));
		textPaint.setTextScaleX(tir.scaleFontX);
		textPaint.setTypeface(typeface);
		Layout.Alignment alignment;
		// Unknown alignment values fall back to ALIGN_NORMAL.
		if (tir.alignment.equals(ALIGN_NORMAL)) {
			alignment = Layout.Alignment.ALIGN_NORMAL;
		} else if (tir.alignment.equals(ALIGN_OPPOSITE)) {
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
		} else if (tir.alignment.equals(ALIGN_CENTER)) {
			alignment = Layout.Alignment.ALIGN_CENTER;
		} else {
			alignment = Layout.Alignment.ALIGN_NORMAL;
		}
		// This first layout uses the starting size; the fitting loops rebuild it, and a fillRect
		// other than the three constants keeps it as is.
		StaticLayout textLayout = new StaticLayout(tir.text, textPaint,
				(int) (tir.width * scale_X), alignment, 1, 0, false);
		// tir.fSize is overwritten while fitting, so the element keeps the fitted size for
		// later draws. Each step is 0.5%; halving a size takes about 139 steps, each building a
		// new StaticLayout.
		if (tir.fillRect.equals(WRAP_CONTENT)) {
			// Shrinks only: text that already fits keeps its size even when the rectangle has
			// spare height.
			while (textLayout.getHeight() > tir.height * scale_Y) {
				tir.fSize = tir.fSize * 0.995f;
				textPaint.setTextSize(tir.fSize * scale);
				textLayout = new StaticLayout(tir.text, textPaint,
						(int) (tir.width * scale_X), alignment, 1, 0, false);
				Logger.d(TAG, "1 height = " + textLayout.getHeight() + " "
						+ (tir.fSize * scale));
			}
		} else if (tir.fillRect.equals(FILL_RECT)) {
			while (textLayout.getHeight() > tir.height * scale_Y) {
				tir.fSize = tir.fSize * 0.995f;
				textPaint.setTextSize(tir.fSize * scale);
				textLayout = new StaticLayout(tir.text, textPaint,
						(int) (tir.width * scale_X), alignment, 1, 0, false);
				Logger.d(TAG, "2 height = " + textLayout.getHeight() + " "
						+ (tir.fSize * scale));
			}
			// Grows in 0.5% steps and stops at the first size whose layout height reaches the
			// target, which may be slightly above it.
			while (textLayout.getHeight() < tir.height * scale_Y) {
				tir.fSize = tir.fSize * 1.005f;
				textPaint.setTextSize(tir.fSize * scale);
				textLayout = new StaticLayout(tir.text, textPaint,
						(int) (tir.width * scale_X), alignment, 1, 0, false);
				Logger.d(TAG, "3 height = " + textLayout.getHeight() + " "
						+ (tir.fSize * scale));
			}
		} else if (tir.fillRect.equals(DIRECT_FONT_SIZE)) {
			// the font size is used as given
		}
		// The layout draws from its own origin, so this puts the rectangle's top-left at the
		// element's position with its rotation; concat keeps the matrix the canvas already had.
		canvas.save();
		Matrix canvasTransformation = new Matrix();
		canvasTransformation.postTranslate(translate_X, translate_Y);
		canvasTransformation.postRotate((float) (180.0 * (rotation / Math.PI)));
		canvas.concat(canvasTransformation);
		textLayout.draw(canvas);
		canvas.restore();
	}
}
