/*
 * Defines the label whose layout comes from the asset xml/label_0012.xml. The constructor hands
 * display metrics, camera size and orientations to Label_XML and sets P_tag to the same asset
 * path. The overrides report version 0, constant availability and the nested activity as the
 * picture-taking screen.
 */
package org.brivovo.android.photobar.labels;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import org.brivovo.android.photobar.Label_XML;
import org.brivovo.android.photobar.ProcessLabelActivity;

public class Label_0012 extends Label_XML {
	
	private static final String TAG = Label_0012.class.getName();
	private static final Class TAKE_PICTURE_ACTIVITY = PsLabelActivity.class;
	public static final String ASSETS_XML = "xml/label_0012.xml";
	
	public Label_0012(Context context, DisplayMetrics dMet, Camera.Size cameraVideoSize, int deviceOrientation, int previewOrientation) { 
		super(context, dMet, cameraVideoSize, deviceOrientation, previewOrientation);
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
	 * Empty subclass that gives this label its own activity class while inheriting all
	 * ProcessLabelActivity behaviour.
	 */
	public static class PsLabelActivity extends ProcessLabelActivity {
		
	}

}
