/*
 * Abstract base for views that take a two-level array of text data and release their resources
 * through recycle(). From Honeycomb up to, but not including, Jelly Bean, the constructor switches
 * the view to software rendering.
 */
package org.brivovo.android.photobar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public abstract class TopView extends View {
	protected static int OUT_OF_FRAME_COVER_COLOR = Color.BLACK;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
	}
	public abstract void setTexts(Object[][]data);
	public abstract void recycle();
}
