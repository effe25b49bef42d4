/*
 * Stand-in for Mechanoid's AbstractValuesBuilder (no registry serves Mechanoid): collects column
 * values and inserts them into, or updates one row of, its content URI.
 */
package com.robotoworks.mechanoid.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public abstract class AbstractValuesBuilder {
	protected ContentValues mValues = new ContentValues();
	private final Context mContext;
	private final Uri mContentUri;

	protected AbstractValuesBuilder(Context context, Uri contentUri) {
		mContext = context;
		mContentUri = contentUri;
	}

	public Uri insert() {
		return mContext.getContentResolver().insert(mContentUri, mValues);
	}

	public int update(long id) {
		return mContext.getContentResolver().update(ContentUris.withAppendedId(mContentUri, id), mValues, null, null);
	}
}
