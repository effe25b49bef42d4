/*
 * Holds string key constants shared across the program. Several values differ from their constant
 * names: WIDTHS is "WIDTH", HEIGHTS is "HEIGHT", WISHINGS_IN_RECT ends in "_DEFAULT", and
 * BACK_LABEL_RAW_RESOURCE is "P_rawResourceBackLabel". Code that writes a value under one of these
 * keys and code that reads it should both use the constant, not the name spelled out, and changing
 * a value breaks any data already stored under the old one.
 */
package org.brivovo.android.photobar;

public class Prm {
	public static final String SIZE = "SIZE";
	public static final String WIDTHS = "WIDTH";
	public static final String HEIGHTS = "HEIGHT";
	public static final String IS_AVAILABLE = "IS_AVAILABLE";
	public static final String TITLE = "TITLE";
	public static final String NAMES = "NAMES";
	public static final String CAMERA_FACING = "CAMERA_FACING";

	public static final String COOKIES = "COOKIES";
	public static final String ASSETS_XML_FILE = "ASSETS_XML_FILE";
	public static final String TITLE_BACK_LABEL = "TITLE_BACK_LABEL";
	
	public static final String TITLE_MAIN = "TITLE_MAIN";

	public static final String WISHINGS_IN_RECT = "WISHINGS_IN_RECT_DEFAULT";
	public static final String TITLE_TEXT_ON_PATH = "TITLE_TEXT_ON_PATH";
	public static final String DECODING_TYPE = "DECODING_TYPE";

	public static final String BACK_LABEL_RAW_RESOURCE = "P_rawResourceBackLabel";
	public static final String BITMAP_PATH = "BITMAP_PATH";
	public static final String SD_CARD_FILE_PATH = "SD_CARD_FILE_PATH";

	public static final String TOPS_BACK_LABEL = "TOPS_BACK_LABEL";

}
