/*
 * Describes one label whose layout comes from the assets file xml/label_0004.xml; it reports
 * version 0, is always available, and passes its camera and display parameters unchanged to
 * Label_XML.
 */
package org.brivovo.android.photobar.labels;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import org.brivovo.android.photobar.Label_XML;
import org.brivovo.android.photobar.ProcessLabelActivity;

public class Label_0004 extends Label_XML {

	/** "Assets" filepath of XML configuration file for this label */
	public static final String ASSETS_XML = "xml/label_0004.xml";

	private static final String TAG = Label_0005.class.getName();

	private static final Class<PsLabelActivity> TAKE_PICTURE_ACTIVITY = PsLabelActivity.class;

	public Label_0004(Context context, DisplayMetrics dMet, Camera.Size videoSize,
			int cameraRotation, int previewType) {
		super(context, dMet, videoSize, cameraRotation, previewType);
		// Sets the inherited P_tag to the same asset path that getAssetsXmlFile returns.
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
	 * Empty subclass, so getTakePictureActivityClass returns a class of this label's own while all
	 * behaviour comes from ProcessLabelActivity.
	 */
	public static class PsLabelActivity extends ProcessLabelActivity {
	}
}
