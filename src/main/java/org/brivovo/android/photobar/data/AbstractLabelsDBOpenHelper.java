/*
 * Opens the LabelsDB SQLite file at schema version 3 and builds the schema as a chain of one-step
 * migrations. A fresh database is migrated from version 0 to VERSION. createMigration maps a
 * starting version to the step that leaves it: 0 to V1, 1 to V2 and 2 to V3. Subclasses can
 * override the protected factory methods to substitute a step, and Sources lists the table names.
 */
package org.brivovo.android.photobar.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.MechanoidSQLiteOpenHelper;
import com.robotoworks.mechanoid.db.SQLiteMigration;

import org.brivovo.android.photobar.data.migrations.DefaultLabelsDBMigrationV1;
import org.brivovo.android.photobar.data.migrations.DefaultLabelsDBMigrationV2;
import org.brivovo.android.photobar.data.migrations.DefaultLabelsDBMigrationV3;

public abstract class AbstractLabelsDBOpenHelper extends MechanoidSQLiteOpenHelper {

    /**
     * createMigration has cases only for versions 0, 1 and 2. Raising VERSION to 4 without adding
     * a case for 3 would reach its IllegalStateException.
     */
    public static final int VERSION = 3;

    private static final String DATABASE_NAME = "LabelsDB.db";

    public AbstractLabelsDBOpenHelper(Context app) {
        super(app, DATABASE_NAME, null, VERSION);
    }

    /**
     * This constructor keeps the same version and null cursor factory but uses a file name chosen
     * by the caller instead of LabelsDB.db.
     */
    public AbstractLabelsDBOpenHelper(Context app, String name) {
        super(app, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database counts as version 0, so all three migrations are applied in order.
        applyMigrations(db, 0, VERSION);
    }

    @Override
    protected SQLiteMigration createMigration(int version){
        // The switch key is the version being upgraded from, not the version reached.
        switch(version){
            case 0:
                return createLabelsDBMigrationV1();
            case 1:
                return createLabelsDBMigrationV2();
            case 2:
                return createLabelsDBMigrationV3();
        }

        throw new IllegalStateException("No migration for version " + version);
    }

    protected SQLiteMigration createLabelsDBMigrationV1(){
        return new DefaultLabelsDBMigrationV1();
    }

    protected SQLiteMigration createLabelsDBMigrationV2(){
        return new DefaultLabelsDBMigrationV2();
    }

    protected SQLiteMigration createLabelsDBMigrationV3(){
        return new DefaultLabelsDBMigrationV3();
    }

    /**
     * The constants match the table names that the provider registers as URI paths.
     */
    public static interface Sources {
        public static final String ILLUSTRATIONS = "illustrations";
        public static final String ELEMENTS = "elements";
        public static final String LAYERS = "layers";
        public static final String IMAGES = "images";
        public static final String TEXTS_ON_PATH = "texts_on_path";
        public static final String POINTS_MOVE_TO = "points_move_to";
        public static final String POINTS_LINE_TO = "points_line_to";
        public static final String POINTS_CUBIC_TO = "points_cubic_to";
        public static final String TEXTS_IN_RECT = "texts_in_rect";
        public static final String ADJUSTMENTS = "adjustments";
    }

}
