/*
 * Stand-in for Mechanoid's ActiveRecordFactory (no registry serves Mechanoid).
 */
package com.robotoworks.mechanoid.db;

import android.database.Cursor;

public abstract class ActiveRecordFactory<T extends ActiveRecord> {
	public abstract T create(Cursor c);

	public abstract String[] getProjection();
}
