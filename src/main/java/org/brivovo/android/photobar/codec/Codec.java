/*
 * Declares the decoder contract: prepare with frame size, photo size and filter id, then convert
 * NV21 byte arrays into ARGB8888 int arrays.
 */
package org.brivovo.android.photobar.codec;

public interface Codec {		
	public void native_prepare(
			int width, 
			int height, 
			int photoWidth, 
			int photoHeight, 
			int id
	);	
	
	public void native_decode(byte[] NV21_array, int[] ARGB8888_array);
	public void native_decode_90(byte[] NV21_array, int[] ARGB8888_array);
	public void native_decode_180(byte[] NV21_array, int[] ARGB8888_array);
	public void native_decode_270(byte[] NV21_array, int[] ARGB8888_array);
}
