/*
 * Listens for global layout passes and places two hint labels and a texts holder next to anchor
 * views looked up by id. On each pass it checks whether an anchor sits in the upper or lower half
 * of the display and positions the matching view below or above it. A ButtonDimensions stored in
 * each placed view's tag lets a pass skip changing the layout params while the anchor's dimensions
 * stay equal. The Listener receives the chosen hint on every pass, but receives the texts holder
 * only when its params change.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewPositioner implements ViewTreeObserver.OnGlobalLayoutListener {
	private final static String TAG = ViewPositioner.class.getSimpleName();

	public static interface Listener {
		public void onTry(TextView tryView);
		public void onTextsHolder(FrameLayout textsHolder);
	}

	private Activity mActivity;
	private Listener mListener;
	private DisplayMetrics mDisplayMetrics;

	private int mTryAnchorId;
	private TextView mTryItTop;
	private TextView mTryItBottom;
	private int mTryItAnimationDelta;
	
	private int mTextsHolderAnchorId;
	private FrameLayout mTextsFragmentHolder;
	

	public ViewPositioner(Activity activity,
						Listener listener,
						DisplayMetrics displayMetrics,
						int tryAnchorId,
						TextView tryItTop,
						TextView tryItBottom,
						int tryItAnimationDelta,
						int textsHolderAnchorId,
						FrameLayout textsFragmentHolder) {
		mActivity = activity;
		mListener = listener;
		mDisplayMetrics = displayMetrics;
		mTryAnchorId = tryAnchorId;
		mTryItTop = tryItTop;
		mTryItBottom = tryItBottom;
		mTryItAnimationDelta = tryItAnimationDelta;
		
		mTextsHolderAnchorId = textsHolderAnchorId;
		mTextsFragmentHolder = textsFragmentHolder;
	}

	@Override
	public void onGlobalLayout() {
		// position Try It
		mTryItTop.clearAnimation();
		mTryItTop.setVisibility(View.INVISIBLE);
		mTryItBottom.clearAnimation();
		mTryItBottom.setVisibility(View.INVISIBLE);
		View tryAnchor = mActivity.findViewById(mTryAnchorId);
		// If the anchor is not in the activity's layout, neither hint is positioned or reported.
		if (tryAnchor != null) {
			ButtonDimensions dimentions = new ButtonDimensions(tryAnchor);
			int[] xy = new int[2];
			tryAnchor.getLocationInWindow(xy);
			int buttonX = xy[0];
			int buttonY = xy[1];
			int buttonW = tryAnchor.getWidth();
			int buttonH = tryAnchor.getHeight();
			int buttonCenterX = buttonX + buttonW / 2;
			Logger.d(TAG + " onGlobalLayout", "x=" + xy[0] + " y=" + xy[1] + " h=" + buttonW
					+ " w=" + buttonH);

			// Upper-half test, the same as buttonY < heightPixels / 2. With a height of 1920, y =
			// 700 compares 700 < 1220, so the top hint is used.
			if (buttonY < (mDisplayMetrics.heightPixels - buttonY)) {
				ButtonDimensions taggedDimentions = (ButtonDimensions) mTryItTop.getTag();
				if (taggedDimentions == null || !dimentions.equals(taggedDimentions)) {
					// below
					int tryW = mTryItTop.getWidth();
					// Centers the hint on the anchor: a center of 300 and a width of 200 give a
					// left margin of 200.
					int tryX = buttonCenterX - tryW / 2;
					// The top margin uses the anchor height plus the animation delta, not the
					// anchor's y position.
					int tryY = buttonH + mTryItAnimationDelta;
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTryItTop
							.getLayoutParams();
					p.leftMargin = tryX;
					p.topMargin = tryY;
					mTryItTop.setLayoutParams(p);
					mTryItTop.setTag(dimentions);
				}
				// Reported even when the params were left unchanged, so the listener hears of the
				// hint on every layout pass.
				mListener.onTry(mTryItTop);
			} else {
				ButtonDimensions taggedDimentions = (ButtonDimensions) mTryItBottom.getTag();
				if (taggedDimentions == null || !dimentions.equals(taggedDimentions)) {
					int tryW = mTryItBottom.getWidth();
					int tryH = mTryItBottom.getHeight();
					int tryX = buttonCenterX - tryW / 2;
					// Places the hint's bottom edge at the anchor's top edge in window
					// coordinates.
					int tryY = buttonY - tryH;
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTryItBottom
							.getLayoutParams();
					p.leftMargin = tryX;
					p.topMargin = tryY;
					mTryItBottom.setLayoutParams(p);
					mTryItBottom.setTag(dimentions);
				}
				mListener.onTry(mTryItBottom);
			}
		}

		View textsHolderAnchor = mActivity.findViewById(mTextsHolderAnchorId);
		if (textsHolderAnchor != null) {
			
			ButtonDimensions dimentions = new ButtonDimensions(textsHolderAnchor);
			Logger.d("XYXY", "buttonX " + dimentions.getX());
			Logger.d("XYXY", "buttonCenterX " + dimentions.getCenterX());
		
			// Same upper-half test as for the hint, applied to the texts holder anchor.
			if (dimentions.getY() < (mDisplayMetrics.heightPixels - dimentions.getY())) {
				Logger.d(TAG + " onGlobalLayout", "TOP");
				ButtonDimensions taggedDimentions = (ButtonDimensions) mTextsFragmentHolder.getTag();
				if (taggedDimentions == null || !dimentions.equals(taggedDimentions)) {
					Logger.d(TAG + " onGlobalLayout", "TOP 1");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// In the top case, the holder is aligned to the parent top with a top margin
					// of twice the anchor height and a bottom margin of one anchor height.
					params.topMargin = dimentions.getH() * 2;
					params.bottomMargin = dimentions.getH();
					params.leftMargin = 0;
					params.rightMargin = 0;
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					mTextsFragmentHolder.setLayoutParams(params);
					// Fires only when the params change, unlike onTry.
					mListener.onTextsHolder(mTextsFragmentHolder);
					// The tag is set after the params, so the next pass with equal dimensions
					// skips this block.
					mTextsFragmentHolder.setTag(dimentions);
				}
			} else {
				Logger.d(TAG + " onGlobalLayout", "BOTTOM");
				ButtonDimensions taggedDimentions = (ButtonDimensions) mTextsFragmentHolder.getTag();
				if (taggedDimentions == null || !dimentions.equals(taggedDimentions)) {
					Logger.d(TAG + " onGlobalLayout", "BOTTOM 1");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = dimentions.getH() * 2;
					// In the bottom case, both margins are twice the anchor height and the holder
					// is aligned to the parent bottom.
					params.bottomMargin = dimentions.getH() * 2;
					params.leftMargin = 0;
					params.rightMargin = 0;
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mTextsFragmentHolder.setLayoutParams(params);
					mListener.onTextsHolder(mTextsFragmentHolder);
					mTextsFragmentHolder.setTag(dimentions);
				}
			}
		}
	}
	
}
