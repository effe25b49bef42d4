/*
 * Pans and zooms an ImageView's picture by rebuilding one matrix from touches: one finger drags,
 * and a second finger pinches or spreads about the fingers' midpoint. Each down event copies the
 * current matrix into savedMatrix, and each move rebuilds mMatrix from that copy plus the whole
 * movement since the down, so small steps don't pile up error. The matrix is written to the view
 * after every event.
 */
package org.brivovo.android.photobar;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

/**
 * Pans and zooms an ImageView's picture. It starts scaled by scale with the picture moved by
 * offsetX, offsetY picture pixels, so a fitted picture starts centred.
 */
public class TouchListener implements OnTouchListener {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * The gesture in progress; moves do nothing in NONE.
	 */
	int mode = NONE;
	private Matrix mMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float startDist;
	private boolean firstTouch = true;

	public TouchListener(float scale, float offsetX, float offsetY) {
		// Translate then post-scale maps picture pixel p to (p + offset) * scale, e.g. offset 10
		// and scale 2 put pixel 0 at 20.
		mMatrix.setTranslate(offsetX, offsetY);
		mMatrix.postScale(scale, scale);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		if (firstTouch) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
			firstTouch = false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(mMatrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			// A second finger under 5 px from the first would give a near-zero start distance and
			// huge ratios, so it starts no zoom.
			if (startDist > 5f) {
				savedMatrix.set(mMatrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				mMatrix.set(savedMatrix);
				mMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 5f) {
					mMatrix.set(savedMatrix);
					mMatrix.postScale(newDist / startDist, newDist / startDist, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(mMatrix);
		return true;
	}

	public Matrix getMatrix() {
		return mMatrix;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
