/*
 * Stand-in for Mechanoid's MechanoidSQLiteOpenHelper (no registry serves Mechanoid): runs the
 * migrations from one version to another, on create and on upgrade.
 */
package com.robotoworks.mechanoid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MechanoidSQLiteOpenHelper extends SQLiteOpenHelper {

	public MechanoidSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		applyMigrations(db, oldVersion, newVersion);
	}

	protected void applyMigrations(SQLiteDatabase db, int from, int to) {
		for (int version = from; version < to; version++) {
			SQLiteMigration migration = createMigration(version);
			migration.onBeforeUp(db);
			migration.up(db);
			migration.onAfterUp(db);
		}
	}

	protected abstract SQLiteMigration createMigration(int version);
}
