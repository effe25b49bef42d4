/*
 * Static geometry helpers over android.graphics.Matrix. The extent queries map a flat x,y point
 * array and return its extreme x or y. The point helpers map a single coordinate, and
 * computeBoundsForRect returns the axis-aligned box of a transformed width-by-height rectangle.
 */
package org.brivovo.android.photobar.util;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class DimenUtils {
	public static float getRigth(Matrix m, float[] v) {
		return getSide(m, v, true, true);
	}

	public static float getLeft(Matrix m, float[] v) {
		return getSide(m, v, false, true);
	}

	public static float getBottom(Matrix m, float[] v) {
		return getSide(m, v, true, false);
	}

	public static float getTop(Matrix m, float[] v) {
		return getSide(m, v, false, false);
	}

	/**
	 * Copies v so the caller's points stay untransformed, then scans even indices for x or odd
	 * ones for y, keeping the largest when more is true and the smallest otherwise; e.g. mapped
	 * {3,9,7,1} with x and more gives 7. v needs at least one pair, since a null result cannot
	 * unbox.
	 */
	private static float getSide(Matrix m, float[] v, boolean more, boolean x) {
		float[] d = new float[v.length];
		System.arraycopy(v, 0, d, 0, d.length);
		m.mapPoints(d);

		Float result = null;
		for (int i = x ? 0 : 1; i < d.length; i += 2) {
			if (result == null || d[i] > result == more) {
				result = d[i];
			}
		}

		return result;
	}

	public static float transformPointX(float x, Matrix m) {
		float[] d = { x, 0 };
		m.mapPoints(d);
		return d[0];
	}

	public static float transformPointY(float y, Matrix m) {
		float[] d = { 0, y };
		m.mapPoints(d);
		return d[1];
	}
	
	public static RectF computeBoundsForRect(float width, float height, Matrix transformation) {
		Path p = new Path();
		float x = 0;
		float y = 0;
		p.moveTo(x, y);
		x+=width;
		p.lineTo(x, y);
		y+=height;
		p.lineTo(x, y);
		x-=width;
		p.lineTo(x, y);
		p.transform(transformation, null);
		RectF result = new RectF();
		p.computeBounds(result, true);
		return result;
	}
	
}
