/*
 * Binds the Codec methods to native code in the "decoderhigh" library, which Codec_NV21_ARGB8888
 * selects on Ice Cream Sandwich and later.
 */
package org.brivovo.android.photobar.codec;

public class Decoder_NV21_ARGB8888_high implements Codec {
	static {
		// Runs once on first class initialization; a missing library throws UnsatisfiedLinkError
		// there.
		System.loadLibrary("decoderhigh");
	}

	////////////////////////////////////////////
	/** Implementation of Codec interface(s). */
	////////////////////////////////////////////
	
	@Override
	public native void native_prepare(int width, int height, int photoWidth, int photoHeight, int id);
	
	@Override
	public native void native_decode(byte[] NV21_array, int[] ARGB8888_array);

	@Override
	public native void native_decode_90(byte[] NV21_array, int[] ARGB8888_array);

	@Override
	public native void native_decode_180(byte[] NV21_array, int[] ARGB8888_array);

	@Override
	public native void native_decode_270(byte[] NV21_array, int[] ARGB8888_array);

}
