/*
 * A ViewPager whose swiping can be switched off, plus a touch listener that toggles it.
 * TouchDispatcher watches touches on a view and uses an active area: a child rectangle intersected
 * with the display shrunk by a border fraction on each side. A touch outside that area enables
 * paging and disables the optional PhotoTouchListener, and a touch inside does the reverse. The
 * pager's context must be an Activity, because display size is read through its window manager.
 */
package org.brivovo.android.photobar.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.PhotoTouchListener;

public class LabelViewPager extends ViewPager {

	/**
	 * Starts false, so the pager ignores swipes until setPagingEnabled(true) is called; both touch
	 * hooks below return false while it is off.
	 */
	private boolean enabled = false;

	public LabelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (enabled)
			return super.onTouchEvent(ev);
		else
			return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (enabled)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	public void setPagingEnabled(boolean b) {
		enabled = b;
	}

	public static class TouchDispatcher implements OnTouchListener {
		private static String TAG = TouchDispatcher.class.getSimpleName();
		private LabelViewPager mPager;
		/**
		 * mLeft..mBottom hold the active area. They stay zero until setChildActiveArea or
		 * setMinBorder runs, because the constructors never call calculateArea.
		 */
		private int mLeft, mRight, mTop, mBottom, mChildLeft, mChildTop, mChildRight, mChildBottom, mBorderLeft, mBorderRight, mBorderTop, mBorderBottom, mDisplayWidth, mDisplayHeight;
		private DisplayMetrics mDisplayMetrics;
		private float mBorder;
		private PhotoTouchListener mPhotoTouchListener;
		private View mView;

		public TouchDispatcher(View view, LabelViewPager pager, float minBorder) {
			this(view, pager, minBorder, 0, 0, view.getWidth(), view.getHeight(), null);
		}

		public TouchDispatcher(View view, LabelViewPager pager, float border, int leftChild, int topChild, int rightChild, int bottomChild, PhotoTouchListener photoTouchListener) {
			Logger.d(TAG, "TouchDispatcher constructor");
			mView = view;
			mPager = pager;
			mChildLeft = leftChild;
			mChildTop = topChild;
			mChildRight = rightChild;
			mChildBottom = bottomChild;
			mBorder = border;
			mDisplayMetrics = new DisplayMetrics();
			calculateDisplay();
			calculateMinBorders(mBorder);
			mView.setOnTouchListener(this);
			mPhotoTouchListener = photoTouchListener;
		}

		private void calculateArea() {
			Logger.d(TAG, "calculateArea()");
			mLeft = mBorderLeft > mChildLeft ? mBorderLeft : mChildLeft;
			mRight = mBorderRight < mChildRight ? mBorderRight : mChildRight;
			mTop = mBorderTop > mChildTop ? mBorderTop : mChildTop;
			mBottom = mBorderBottom < mChildBottom ? mBorderBottom : mChildBottom;
		}

		/**
		 * Border is a fraction of display size; e.g. width 1080 with border 0.1 gives left 108 and
		 * right 972. The fraction passed here is not stored, so a later setChildActiveArea
		 * recomputes from the constructor's mBorder.
		 */
		private void calculateMinBorders(float border) {
			Logger.d(TAG, "calculateMinBorders()");
			mBorderLeft = (int) (mDisplayWidth * border);
			mBorderRight = mDisplayWidth - mBorderLeft;
			mBorderTop = (int) (mDisplayHeight * border);
			mBorderBottom = mDisplayHeight - mBorderTop;
		}

		private void calculateDisplay() {
			((Activity) mPager.getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			mDisplayWidth = mDisplayMetrics.widthPixels;
			mDisplayHeight = mDisplayMetrics.heightPixels;
		}

		public void setChildActiveArea(int left, int top, int right, int bottom) {
			Logger.d(TAG, "setChildActiveArea() " + left + " " + top + " " + right + " " + bottom);
			mChildLeft = left;
			mChildTop = top;
			mChildRight = right;
			mChildBottom = bottom;
			calculateDisplay();
			calculateMinBorders(mBorder);
			calculateArea();
		}

		/**
		 * Collapses the child rectangle to the view's centre point, which shrinks the area to at
		 * most that point. Nearly every touch then counts as outside, leaving paging on.
		 */
		public void clearChildActiveArea() {
			Logger.d(TAG, "clearChildActiveArea()");
			int centerX = mView.getWidth() / 2;
			int centerY = mView.getHeight() / 2;
			setChildActiveArea(centerX, centerY, centerX, centerY);
		}

		public void setMinBorder(float border) {
			Logger.d(TAG, "setMinBorder()");
			calculateMinBorders(border);
			calculateArea();
		}

		public void setPhotoTouchListener(PhotoTouchListener photoTouchListener) {
			Logger.d(TAG, "setPhotoTouchListener() " + photoTouchListener);
			mPhotoTouchListener = photoTouchListener;
			if (mPhotoTouchListener != null)
				mPhotoTouchListener.enable(false);
		}

		/**
		 * Returns false so the touched view still receives the event; only the pager flag and the
		 * listener state change.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isInsideControl = false;
			float x = event.getX();
			float y = event.getY();
			if (x < mLeft || x > mRight || y < mTop || y > mBottom)
				isInsideControl = true;
			mPager.setPagingEnabled(isInsideControl);
			if (mPhotoTouchListener != null) {
				mPhotoTouchListener.enable(!isInsideControl);
			}
			return false;
		}

	}
}
