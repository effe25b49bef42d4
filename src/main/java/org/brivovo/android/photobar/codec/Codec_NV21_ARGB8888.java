/*
 * Lists filter ids as int constants marked with a runtime annotation, converts between names and
 * ids by reflection, and holds a lazily created singleton that wraps one decoder chosen by SDK
 * level. Each decode-related method forwards unchanged to that decoder, so any order the native
 * code needs, such as preparing before decoding, is kept by the callers.
 */
package org.brivovo.android.photobar.codec;

import android.os.Build;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Map;

public class Codec_NV21_ARGB8888 {
	@CodecId public static final int NONE = -1;	
	@CodecId public static final int NORMAL 	= 0;
	@CodecId public static final int G_REPLACE_B = 1;
	@CodecId public static final int SYBIRSKAJA = 2;
	@CodecId public static final int ABSOLUT = 3;
	@CodecId public static final int ABSOLUT_RED = 4;
	@CodecId public static final int WEDDING = 5;
	@CodecId public static final int CHRISTMASS = 6;
	@CodecId public static final int CHRISTMASS_2 = 7;
	@CodecId public static final int SCOTCH = 8;
	@CodecId public static final int WINE_OLD = 9;
	@CodecId public static final int BEER = 10;
	@CodecId public static final int TEQUILA = 11;
	@CodecId public static final int BACARDI = 12;
	@CodecId public static final int JACK_DANIELS = 13;
	@CodecId public static final int SMIRNOFF = 14;
	@CodecId public static final int HEINEKEN = 15;

	/**
	 * Upper-cases the name and scans every declared field for an exact name match, e.g. "beer"
	 * gives 10. No match leaves NONE (-1), and a null name throws NullPointerException.
	 */
	public static int getFilterIdByName(String name) {
		name = name.toUpperCase();
		int id = NONE;

		for (Field f : Codec_NV21_ARGB8888.class.getDeclaredFields()) {
			if (f.getName().equals(name)) {
				try {
					// Static fields ignore the receiver; the throwaway instance comes from the
					// private constructor, so no decoder is created.
					id = f.getInt(new Codec_NV21_ARGB8888(null));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return id;
	}

	/**
	 * Only fields marked CodecId are checked, so 10 gives "BEER" and -1 gives "NONE". The values
	 * are distinct, so field order does not change the result.
	 */
	public static String getFilterNameById(int id) {	
		Field[] fields = Codec_NV21_ARGB8888.class.getDeclaredFields();
		
		for (Field field : fields) {
			if (field.isAnnotationPresent(CodecId.class)) {
				try {
					if (field.getInt(null) == id) {
						return field.getName();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		// An id outside the declared constants is an error rather than a null name.
		throw new RuntimeException(
			"The codec id with value '" + id + "' wasn't declared in Codec_NV21_ARGB class."
		);
	}
	
	/**
	 * Case-insensitive membership test; an empty list gives false.
	 */
	public static boolean matchCodecName(String name, String... against) {
		boolean ok = false;
		
		for (String item : against) {
			if (name.equalsIgnoreCase(item)) {
				ok = true;
				break;
			}			
		}
		
		return ok;
	}
	
	// Implementation
	
	private Codec mDecoder;
	private static Map<String, Integer> types;
	
	/**
	 * Runtime retention is needed for isAnnotationPresent to see the marker.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface CodecId {
	}
	
	/** Singleton implementation. */

	private static Codec_NV21_ARGB8888 sInstance;
	
	/** Get singleton instance of Codec_NV21_ARGB8888. */	
	public static synchronized Codec_NV21_ARGB8888 getInstatnce() {
		// Synchronized lazy creation, so there is one decoder per process.
		if (sInstance == null) {
			sInstance = new Codec_NV21_ARGB8888();
		}
		
		return sInstance;
	}
	
	/** Creates an instance without a decoder, used only for reflective field access. */
	private Codec_NV21_ARGB8888(Object obj) {
	}
	
	/**
	 * The decoder class, and with it its static library load, is initialized only when it is first
	 * instantiated here, so only the chosen library is loaded.
	 */
	private Codec_NV21_ARGB8888() {
		// Use different decoders depending on the Android version.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			// For Android 4.0+
			mDecoder = new Decoder_NV21_ARGB8888_high();
		} else {
			// For Android earlier then 4.0
			mDecoder = new Decoder_NV21_ARGB8888_low();
		}	
	}
	
	////////////////////////////////////////////
	/** Implementation of Codec interface(s). */
	////////////////////////////////////////////
	
	public void native_prepare(int width, int height, int photoWidth, int photoHeight, int id) {
		// Forwarding requires the instance from getInstatnce, since the reflection-only
		// constructor leaves mDecoder null.
		mDecoder.native_prepare(width, height, photoWidth, photoHeight, id);
	}
	
	public void native_decode(byte[] NV21_array, int[] ARGB8888_array) {
		mDecoder.native_decode(NV21_array, ARGB8888_array);
	}
	
	public void native_decode_90(byte[] NV21_array, int[] ARGB8888_array) {
		mDecoder.native_decode_90(NV21_array, ARGB8888_array);
	}
	
	public void native_decode_180(byte[] NV21_array, int[] ARGB8888_array) {
		mDecoder.native_decode_180(NV21_array, ARGB8888_array);
	}
	
	public void native_decode_270(byte[] NV21_array, int[] ARGB8888_array) {
		mDecoder.native_decode_270(NV21_array, ARGB8888_array);
	}
}
