/*
 * Stand-in for Mechanoid's MechanoidContentProvider (no registry serves Mechanoid): matches each
 * URI and hands the call to the actions made for its match code, then tells observers.
 */
package com.robotoworks.mechanoid.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Set;

public abstract class MechanoidContentProvider extends ContentProvider {
	private UriMatcher mUriMatcher;
	private String[] mContentTypes;
	private MechanoidSQLiteOpenHelper mOpenHelper;

	protected abstract UriMatcher createUriMatcher();

	protected abstract String[] createContentTypes();

	protected abstract MechanoidSQLiteOpenHelper createOpenHelper(Context context);

	protected abstract Set<Uri> getRelatedUris(Uri uri);

	protected abstract ContentProviderActions createActions(int id);

	@Override
	public boolean onCreate() {
		mUriMatcher = createUriMatcher();
		mContentTypes = createContentTypes();
		mOpenHelper = createOpenHelper(getContext());
		return true;
	}

	public MechanoidSQLiteOpenHelper getOpenHelper() {
		return mOpenHelper;
	}

	private ContentProviderActions actions(Uri uri) {
		int match = mUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return createActions(match);
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		Set<Uri> related = getRelatedUris(uri);
		if (related != null) {
			for (Uri relatedUri : related) {
				getContext().getContentResolver().notifyChange(relatedUri, null);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = mUriMatcher.match(uri);
		return match == UriMatcher.NO_MATCH ? null : mContentTypes[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = actions(uri).query(this, uri, projection, selection, selectionArgs, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri inserted = actions(uri).insert(this, uri, values);
		notifyChange(uri);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = actions(uri).update(this, uri, values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = actions(uri).delete(this, uri, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}
}
