package org.brivovo.android.photobar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the launches of the label viewer in the app's preferences.
 */
public class AppRater {
	static final String PREFS = "apprater";
	static final String LAUNCH_COUNT = "launch_count";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1).apply();
	}
}
