/*
 * Recreates the ten tables that the first migration built and the second dropped, adding a name
 * text column right after tag in each. All other columns and types match the first schema. The
 * previous step removed the old tables, so these start empty and no earlier rows carry over. This
 * must run after the second migration, because create table here has no if not exists and fails
 * when the table is still there.
 */
package org.brivovo.android.photobar.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultLabelsDBMigrationV3 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // name is the only column added in this version, and illustrations is still the one table
        // without parent_id.
        db.execSQL("create table illustrations ( _id integer primary key autoincrement, sid text, tag text, name text, version integer, pcm real, width real, height real, title text, icon text, description text ) ");
        db.execSQL("create table elements ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, x real, y real, icon text, description text ) ");
        db.execSQL("create table layers ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text ) ");
        db.execSQL("create table images ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, x real, y real, width real, height real, filter text, src text, drawTarget text ) ");
        // texts_on_path keeps both a text fontSize and a real fSize, and texts_in_rect below does
        // the same, unchanged from the first schema.
        db.execSQL("create table texts_on_path ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, modifyText text, _text text, scale real, typeface text, color text, scaleFontX real, alignHorizontal text, alignVertical text, maxFillPathCapacity real, fontSize text, fSize real, maxFontSize real, strokeStyle text, strokeMiter real, strokeWidth real, strokeJoin text, drawTarget text, pushText text ) ");
        db.execSQL("create table points_move_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, position integer, x real, y real ) ");
        db.execSQL("create table points_line_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, position integer, x real, y real ) ");
        db.execSQL("create table points_cubic_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, position integer, x1 real, y1 real, x2 real, y2 real, x3 real, y3 real ) ");
        db.execSQL("create table texts_in_rect ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, _text text, x real, y real, width real, height real, scale real, color text, fontSize text, fSize real, typeface text, alignment text, fillRect text, drawTarget text, pushText text ) ");
        db.execSQL("create table adjustments ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, name text, predefined text, enabled boolean ) ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }

}
