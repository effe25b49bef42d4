package org.brivovo.android.photobar.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * The saved labels' gallery. Its adapter is an ImageAdapter.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads the labels folder again and redraws the list.
	 */
	public void refresh() {
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		adapter.refresh();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the selected label's file; nothing happens when none is selected.
	 */
	public void deleteSelectedImage() {
		int position = getSelectedItemPosition();
		if (position != INVALID_POSITION) {
			ImageDataHandler.getInstance(getContext()).deleteAttr(((ImageAdapter) getAdapter()).getImage(position));
		}
	}

	/**
	 * The selected thumbnail's view; its tag is the label file's path.
	 */
	public View getSelectedImage() {
		return getSelectedView();
	}
}
