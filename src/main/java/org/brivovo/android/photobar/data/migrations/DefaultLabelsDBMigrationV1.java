/*
 * Creates the first schema: ten tables for illustrations and their parts, namely elements, layers,
 * images, two kinds of text, three kinds of path points and adjustments. Only up does any work,
 * and the two hook overrides are empty. Every table gets an autoincrement _id and text sid and tag
 * columns, and every table except illustrations also has a parent_id.
 */
package org.brivovo.android.photobar.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultLabelsDBMigrationV1 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // These are plain create table statements, so SQLite throws if any of these tables already
        // exists. The step therefore needs a database that has none of the ten yet.
        db.execSQL("create table illustrations ( _id integer primary key autoincrement, sid text, tag text, version integer, pcm real, width real, height real, title text, icon text, description text ) ");
        // parent_id is a plain integer with no foreign key constraint. SQLite does not check that
        // it matches any _id, and it does not remove child rows along with their parent.
        db.execSQL("create table elements ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, x real, y real, icon text, description text ) ");
        db.execSQL("create table layers ( _id integer primary key autoincrement, sid text, parent_id integer, tag text ) ");
        db.execSQL("create table images ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, x real, y real, width real, height real, filter text, src text, drawTarget text ) ");
        db.execSQL("create table texts_on_path ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, modifyText text, _text text, scale real, typeface text, color text, scaleFontX real, alignHorizontal text, alignVertical text, maxFillPathCapacity real, fontSize text, fSize real, maxFontSize real, strokeStyle text, strokeMiter real, strokeWidth real, strokeJoin text, drawTarget text, pushText text ) ");
        // Table rows have no order of their own, so the three point tables keep a position column
        // to give points under one parent their order.
        db.execSQL("create table points_move_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, position integer, x real, y real ) ");
        db.execSQL("create table points_line_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, position integer, x real, y real ) ");
        db.execSQL("create table points_cubic_to ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, position integer, x1 real, y1 real, x2 real, y2 real, x3 real, y3 real ) ");
        db.execSQL("create table texts_in_rect ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, _text text, x real, y real, width real, height real, scale real, color text, fontSize text, fSize real, typeface text, alignment text, fillRect text, drawTarget text, pushText text ) ");
        // SQLite has no separate boolean type, so enabled is stored with numeric affinity,
        // normally as 0 or 1.
        db.execSQL("create table adjustments ( _id integer primary key autoincrement, sid text, parent_id integer, tag text, predefined text, enabled boolean ) ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }

}
