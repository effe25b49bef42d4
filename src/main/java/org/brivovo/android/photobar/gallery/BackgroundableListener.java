package org.brivovo.android.photobar.gallery;

/**
 * Takes work that ImageDataHandler wants done in the background.
 */
public interface BackgroundableListener {
	void onBackgroundableTask(Backgroundable backgroundable);
}
