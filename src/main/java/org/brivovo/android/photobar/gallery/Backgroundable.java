package org.brivovo.android.photobar.gallery;

/**
 * Work that a BackgroundableListener runs off the main thread.
 */
public interface Backgroundable {
	void doInBackground();
}
