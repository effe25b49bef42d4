/*
 * Drops all ten tables that the first migration created, and every row in them is lost because
 * nothing is copied out first.
 */
package org.brivovo.android.photobar.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultLabelsDBMigrationV2 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // A drop table without if exists throws an SQLException when the table is missing, so this
        // step expects all ten tables to be present.
        db.execSQL("drop table illustrations ");
        db.execSQL("drop table elements ");
        db.execSQL("drop table layers ");
        db.execSQL("drop table images ");
        db.execSQL("drop table texts_on_path ");
        db.execSQL("drop table points_move_to ");
        db.execSQL("drop table points_line_to ");
        db.execSQL("drop table points_cubic_to ");
        db.execSQL("drop table texts_in_rect ");
        db.execSQL("drop table adjustments ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }

}
