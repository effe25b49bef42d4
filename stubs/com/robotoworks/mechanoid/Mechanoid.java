/*
 * Stand-in for Mechanoid (com.robotoworks.mechanoid), which no package registry serves: only the
 * members that Photo Bar calls, written from their callers. It keeps the application context.
 */
package com.robotoworks.mechanoid;

import android.content.ContentResolver;
import android.content.Context;

public class Mechanoid {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return sContext;
	}

	public static ContentResolver getContentResolver() {
		return sContext.getContentResolver();
	}
}
