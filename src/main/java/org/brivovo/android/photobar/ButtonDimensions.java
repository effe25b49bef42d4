/*
 * Takes a one-time snapshot of a view's window position and size, plus its horizontal centre;
 * later layout changes are not reflected.
 */
package org.brivovo.android.photobar;

import android.view.View;

public class ButtonDimensions
{
	private int mX;
	private int mY;
	private int mW;
	private int mH;
	private int mCenterX;

	public ButtonDimensions(View textButton)
	{
		int[] location = new int[2];
		textButton.getLocationInWindow(location);
		mX = location[0];
		mY = location[1];
		mW = textButton.getWidth();
		mH = textButton.getHeight();
		// Uses integer division, so x 100 and width 51 give 125.
		mCenterX = mX + mW / 2;
	}

	public int getX()
	{
		return mX;
	}

	public int getY()
	{
		return mY;
	}

	public int getW()
	{
		return mW;
	}

	public int getH()
	{
		return mH;
	}
	
	public int getCenterX()
	{
		return mCenterX;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ButtonDimensions)
		{
			ButtonDimensions bd = (ButtonDimensions) o;
			if(mCenterX==bd.mCenterX&&mH==bd.mH&&mW==bd.mW&&mX==bd.mX&&mY==bd.mY)
				return true;
		}
		// Any mismatch, or an object of another type, falls back to identity comparison.
		return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		// Objects that match on all five fields get equal hashes.
		return mX+2*mY+3*mW+5*mH+7*mCenterX;
	}
}
