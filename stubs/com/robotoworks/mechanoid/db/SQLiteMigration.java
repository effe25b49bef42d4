/*
 * Stand-in for Mechanoid's SQLiteMigration (no registry serves Mechanoid): one schema step.
 */
package com.robotoworks.mechanoid.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteMigration {
	public void onBeforeUp(SQLiteDatabase db) {
	}

	public abstract void up(SQLiteDatabase db);

	public void onAfterUp(SQLiteDatabase db) {
	}
}
