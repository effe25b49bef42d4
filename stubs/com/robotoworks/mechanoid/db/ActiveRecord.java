/*
 * Stand-in for Mechanoid's ActiveRecord (no registry serves Mechanoid): the row id and the hooks
 * that the generated records implement.
 */
package com.robotoworks.mechanoid.db;

import android.database.Cursor;
import android.net.Uri;

public abstract class ActiveRecord {
	private long mId;

	/** The records pass their table's URI; nothing here needs it. */
	protected ActiveRecord(Uri contentUri) {
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	protected abstract String[] _getProjection();

	protected abstract AbstractValuesBuilder createBuilder();

	protected abstract void setPropertiesFromCursor(Cursor c);

	public abstract void makeDirty(boolean dirty);
}
