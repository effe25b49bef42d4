/*
 * Stand-in for Mechanoid's DefaultContentProviderActions (no registry serves Mechanoid): one table,
 * either whole or the row whose id ends the URI.
 */
package com.robotoworks.mechanoid.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class DefaultContentProviderActions extends ContentProviderActions {
	private final String mSource;
	private final boolean mForUrisWithId;

	public DefaultContentProviderActions(String source, boolean forUrisWithId, ActiveRecordFactory<?> factory) {
		mSource = source;
		mForUrisWithId = forUrisWithId;
	}

	private String selection(String selection) {
		if (!mForUrisWithId) {
			return selection;
		}
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private String[] selectionArgs(Uri uri, String[] selectionArgs) {
		if (!mForUrisWithId) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, count);
		}
		args[count] = uri.getLastPathSegment();
		return args;
	}

	@Override
	public Cursor query(MechanoidContentProvider provider, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return provider.getOpenHelper().getReadableDatabase().query(mSource, projection, selection(selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(MechanoidContentProvider provider, Uri uri, ContentValues values) {
		long id = provider.getOpenHelper().getWritableDatabase().insertOrThrow(mSource, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(MechanoidContentProvider provider, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return provider.getOpenHelper().getWritableDatabase().update(mSource, values, selection(selection), selectionArgs(uri, selectionArgs));
	}

	@Override
	public int delete(MechanoidContentProvider provider, Uri uri, String selection, String[] selectionArgs) {
		return provider.getOpenHelper().getWritableDatabase().delete(mSource, selection(selection), selectionArgs(uri, selectionArgs));
	}
}
