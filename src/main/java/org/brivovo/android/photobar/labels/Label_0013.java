/*
 * Defines the label backed by the asset xml/label_0013.xml. Setup values go straight to Label_XML,
 * and P_tag is set to that asset path. The label always reports itself available at version 0, and
 * picture taking opens the nested activity.
 */
package org.brivovo.android.photobar.labels;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import org.brivovo.android.photobar.Label_XML;
import org.brivovo.android.photobar.ProcessLabelActivity;

public class Label_0013 extends Label_XML {
	
	private static final String TAG = Label_0011.class.getName();
	private static final Class TAKE_PICTURE_ACTIVITY = PsLabelActivity.class;
	public static final String ASSETS_XML = "xml/label_0013.xml";
	
	public Label_0013(Context context, DisplayMetrics dMet, Camera.Size videoSize, int deviceOrientation, int previewOrientation) { 
		super(context, dMet, videoSize, deviceOrientation, previewOrientation);
		P_tag = ASSETS_XML;
	}
	
	@Override
	public String getAssetsXmlFile() {
		return ASSETS_XML;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public Class getTakePictureActivityClass() {
		return TAKE_PICTURE_ACTIVITY;
	}	

	@Override
	public boolean isAvailable() {
		return true;
	}
	
	/**
	 * Empty subclass so this label has a distinct activity class to return from
	 * getTakePictureActivityClass.
	 */
	public static class PsLabelActivity extends ProcessLabelActivity {
		
	}

}
