/*
 * Stand-in for Mechanoid's SQuery (no registry serves Mechanoid): expressions joined with AND,
 * each value handed to the content resolver as a selection argument.
 */
package com.robotoworks.mechanoid.db;

import android.database.Cursor;
import android.net.Uri;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;

public class SQuery {
	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();

	public static SQuery newQuery() {
		return new SQuery();
	}

	public SQuery expr(String column, String op, String value) {
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append(column).append(op).append("?");
		mArgs.add(value);
		return this;
	}

	public SQuery expr(String column, String op, long value) {
		return expr(column, op, String.valueOf(value));
	}

	private String selection() {
		return mSelection.length() == 0 ? null : mSelection.toString();
	}

	private String[] args() {
		return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
	}

	public Cursor select(Uri uri, String[] projection, String sortOrder) {
		return Mechanoid.getContentResolver().query(uri, projection, selection(), args(), sortOrder);
	}

	public Cursor select(Uri uri, String[] projection) {
		return select(uri, projection, null);
	}

	public int delete(Uri uri) {
		return Mechanoid.getContentResolver().delete(uri, selection(), args());
	}

	public boolean exists(Uri uri) {
		Cursor c = null;
		try {
			c = select(uri, new String[] { "_id" });
			return c != null && c.moveToFirst();
		} finally {
			Closeables.closeSilently(c);
		}
	}
}
