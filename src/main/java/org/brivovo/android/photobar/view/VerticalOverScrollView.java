/*
 * A ScrollView that caps vertical overscroll at a fraction of its own height and, while
 * overscrolled, paints a marker drawable into the gap exposed above or below its first child. Both
 * markers start as the same red_marker drawable and can be replaced separately. Every touch is
 * passed on to ScrollView, but only touches in the right part of the view are reported as
 * consumed.
 */
package org.brivovo.android.photobar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.R;

public class VerticalOverScrollView extends ScrollView {

	private static final String TAG = VerticalOverScrollView.class.getName();

	private static final float OVERSCROLL_PERCENTAGE = 0.2f;

	Drawable mOverScrollBottom = getResources().getDrawable(R.drawable.red_marker);
	Drawable mOverScrollTop = mOverScrollBottom;

	public VerticalOverScrollView(Context context) {
		this(context, null);
	}

	public VerticalOverScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalOverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFadingEdgeLength(100);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		Logger.e(TAG, "overScrollBy");
		// Ignores the maxOverScrollY handed in; e.g. a 1000px-tall view may overscroll 200px
		// either way.
		final int newMaxOverScrollY = (int) (OVERSCROLL_PERCENTAGE * getHeight());

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, newMaxOverScrollY,
				isTouchEvent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int scrollY = getScrollY();
		final int width = getWidth();
		final int childtop = getChildTop();
		final int childbottom = getChildBottom();

		/**
		 * Draw the top overscroll marker
		 */
		if (scrollY < childtop) {
			// Translating to the child's top lets the bounds run from the negative gap up to 0;
			// e.g. childtop 0 and scrollY -60 fill rows -60 to 0. The reverse translate restores
			// the canvas for the bottom marker.
			canvas.translate(0, childtop);
			mOverScrollTop.setBounds(0, scrollY - childtop, width, 0);
			mOverScrollTop.draw(canvas);
			canvas.translate(0, -childtop);
		}

		/**
		 * Draw the bottom overscroll marker
		 */
		if (scrollY + getHeight() > childbottom) {
			// h is how far the visible bottom reaches past the child's bottom edge.
			int h = scrollY + getHeight() - childbottom;

			canvas.translate(0, childbottom);
			mOverScrollBottom.setBounds(0, 0, width, h);
			mOverScrollBottom.draw(canvas);
			canvas.translate(0, -childbottom);
		}
	}

	private int getChildTop() {
		return getChildCount() > 0 ? getChildAt(0).getTop() : 0;
	}

	private int getChildBottom() {
		return getChildCount() > 0 ? getChildAt(0).getBottom() : 0;
	}

	/**
	 * Set the drawable used for drawing the top
	 * 
	 * @param header drawable for the top overscroll area
	 */
	public void setOverscrollTop(Drawable header) {
		// Redraws only when the top gap is showing, because otherwise the new drawable would not
		// be visible.
		if (mOverScrollTop != header) {
			mOverScrollTop = header;
			if (getScrollY() < getChildTop()) {
				invalidate();
			}
		}
	}

	/**
	 * @return The drawable used for drawing the top overscroll area
	 */
	public Drawable getOverscrollLeft() {
		return mOverScrollTop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Integer division: a width of 800 gives 800/8*5 = 500, so only touches at x 500 or more
		// return true, though super still sees every event.
		boolean b = ev.getX() < getWidth()/8*5 ? false : true;
		super.onTouchEvent(ev);
		return b;
	}
	
	/**
	 * Set the drawable used for drawing the bottom
	 * 
	 * @param footer drawable for the bottom overscroll area
	 */
	public void setOverscrollBottom(Drawable footer) {
		if (mOverScrollBottom != footer) {
			mOverScrollBottom = footer;
			if (getScrollY() + getHeight() > getChildBottom()) {
				invalidate();
			}
		}
	}

	/**
	 * @return The drawable used for drawing the bottom overscroll area
	 */
	public Drawable getOverscrollRight() {
		return mOverScrollBottom;
	}

	@Override
	public int getSolidColor() {
		// Non-zero, so the 100px fading edges are drawn as a gradient from this translucent black.
		return 0x90000000;
	}
}
