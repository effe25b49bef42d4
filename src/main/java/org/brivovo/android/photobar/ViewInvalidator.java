/*
 * Holds a set of views, each added only once, so that a single invalidate() call asks every one of
 * them to redraw until clear() empties the set.
 */
package org.brivovo.android.photobar;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ViewInvalidator {
	private final static String TAG = ViewInvalidator.class.getSimpleName();
	private Set<View> mViews = new HashSet<View>();
	
	public void add(View view){
		mViews.add(view);
	}
	public void invalidate(){
		for(View view:mViews){
			view.invalidate();
		}
	}
	public void clear(){
		mViews.clear();
	}
}
