package org.brivovo.android.photobar.codec;

/**
 * Applies a Codec_NV21_ARGB8888 filter id to ARGB8888 pixels in place, in the same native library
 * as the NV21 decoder, so a gallery picture gets the camera frame's look.
 */
public class Filter_ARGB8888 {
	static {
		System.loadLibrary("decoderhigh");
	}

	public static native void native_filterARGB8888(int[] ARGB8888_array, int id);
}
