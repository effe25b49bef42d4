/*
 * Maps content URIs under the LabelsDB authority onto ten tables, each reachable as a whole
 * collection or as a single row through a numeric id path. createUriMatcher gives every path an
 * integer code, and that code selects both the MIME type's position in createContentTypes and the
 * actions object returned by createActions, so the constants, the patterns, the type array and the
 * switch must stay in the same order. Every table's actions are DefaultContentProviderActions
 * built from the table name, a by-id flag and that table's record factory. Storage comes from
 * LabelsDBOpenHelper, and related URIs are looked up in LabelsDBContract.REFERENCING_VIEWS.
 */
package org.brivovo.android.photobar.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.robotoworks.mechanoid.db.ContentProviderActions;
import com.robotoworks.mechanoid.db.DefaultContentProviderActions;
import com.robotoworks.mechanoid.db.MechanoidContentProvider;
import com.robotoworks.mechanoid.db.MechanoidSQLiteOpenHelper;

import java.util.Set;

public abstract class AbstractLabelsDBContentProvider extends MechanoidContentProvider {
    /**
     * The count equals the number of match codes, 0 through 19, and the length of the array
     * returned by createContentTypes.
     */
    public static final int NUM_URI_MATCHERS = 20;
    /**
     * Codes come in pairs: an even code is a table's collection, and the next odd code is the same
     * table addressed by id. For example, IMAGES is 6 and IMAGES_ID is 7.
     */
    protected static final int ILLUSTRATIONS = 0;
    protected static final int ILLUSTRATIONS_ID = 1;
    protected static final int ELEMENTS = 2;
    protected static final int ELEMENTS_ID = 3;
    protected static final int LAYERS = 4;
    protected static final int LAYERS_ID = 5;
    protected static final int IMAGES = 6;
    protected static final int IMAGES_ID = 7;
    protected static final int TEXTS_ON_PATH = 8;
    protected static final int TEXTS_ON_PATH_ID = 9;
    protected static final int POINTS_MOVE_TO = 10;
    protected static final int POINTS_MOVE_TO_ID = 11;
    protected static final int POINTS_LINE_TO = 12;
    protected static final int POINTS_LINE_TO_ID = 13;
    protected static final int POINTS_CUBIC_TO = 14;
    protected static final int POINTS_CUBIC_TO_ID = 15;
    protected static final int TEXTS_IN_RECT = 16;
    protected static final int TEXTS_IN_RECT_ID = 17;
    protected static final int ADJUSTMENTS = 18;
    protected static final int ADJUSTMENTS_ID = 19;

    @Override
    protected UriMatcher createUriMatcher() {
        // Using NO_MATCH as the root code means any path that is not registered below matches as
        // UriMatcher.NO_MATCH (-1), which createActions does not handle.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        String authority = LabelsDBContract.CONTENT_AUTHORITY;

        // The "#" wildcard accepts only a numeric segment. ".../illustrations" gives 0 and
        // ".../illustrations/42" gives 1, while ".../illustrations/abc" matches nothing.
        matcher.addURI(authority, "illustrations", ILLUSTRATIONS);
        matcher.addURI(authority, "illustrations/#", ILLUSTRATIONS_ID);
        matcher.addURI(authority, "elements", ELEMENTS);
        matcher.addURI(authority, "elements/#", ELEMENTS_ID);
        matcher.addURI(authority, "layers", LAYERS);
        matcher.addURI(authority, "layers/#", LAYERS_ID);
        matcher.addURI(authority, "images", IMAGES);
        matcher.addURI(authority, "images/#", IMAGES_ID);
        matcher.addURI(authority, "texts_on_path", TEXTS_ON_PATH);
        matcher.addURI(authority, "texts_on_path/#", TEXTS_ON_PATH_ID);
        matcher.addURI(authority, "points_move_to", POINTS_MOVE_TO);
        matcher.addURI(authority, "points_move_to/#", POINTS_MOVE_TO_ID);
        matcher.addURI(authority, "points_line_to", POINTS_LINE_TO);
        matcher.addURI(authority, "points_line_to/#", POINTS_LINE_TO_ID);
        matcher.addURI(authority, "points_cubic_to", POINTS_CUBIC_TO);
        matcher.addURI(authority, "points_cubic_to/#", POINTS_CUBIC_TO_ID);
        matcher.addURI(authority, "texts_in_rect", TEXTS_IN_RECT);
        matcher.addURI(authority, "texts_in_rect/#", TEXTS_IN_RECT_ID);
        matcher.addURI(authority, "adjustments", ADJUSTMENTS);
        matcher.addURI(authority, "adjustments/#", ADJUSTMENTS_ID);
        return matcher;
    }

    @Override
    protected String[] createContentTypes() {
        // The array is indexed by match code, so position 0 is the illustrations dir type and
        // position 1 its item type, and so on through the adjustments pair at 18 and 19. A "dir"
        // type describes a multi-row result and an "item" type describes a single row. Adding a
        // table means appending both entries at the indices of its new codes.
        return new String[] { 
        	"vnd.android.cursor.dir/vnd.labelsdb.illustrations", 
        	"vnd.android.cursor.item/vnd.labelsdb.illustrations", 
        	"vnd.android.cursor.dir/vnd.labelsdb.elements", 
        	"vnd.android.cursor.item/vnd.labelsdb.elements", 
        	"vnd.android.cursor.dir/vnd.labelsdb.layers", 
        	"vnd.android.cursor.item/vnd.labelsdb.layers", 
        	"vnd.android.cursor.dir/vnd.labelsdb.images", 
        	"vnd.android.cursor.item/vnd.labelsdb.images", 
        	"vnd.android.cursor.dir/vnd.labelsdb.texts_on_path", 
        	"vnd.android.cursor.item/vnd.labelsdb.texts_on_path", 
        	"vnd.android.cursor.dir/vnd.labelsdb.points_move_to", 
        	"vnd.android.cursor.item/vnd.labelsdb.points_move_to", 
        	"vnd.android.cursor.dir/vnd.labelsdb.points_line_to", 
        	"vnd.android.cursor.item/vnd.labelsdb.points_line_to", 
        	"vnd.android.cursor.dir/vnd.labelsdb.points_cubic_to", 
        	"vnd.android.cursor.item/vnd.labelsdb.points_cubic_to", 
        	"vnd.android.cursor.dir/vnd.labelsdb.texts_in_rect", 
        	"vnd.android.cursor.item/vnd.labelsdb.texts_in_rect", 
        	"vnd.android.cursor.dir/vnd.labelsdb.adjustments", 
        	"vnd.android.cursor.item/vnd.labelsdb.adjustments"        	
        };
    }

    @Override
    protected MechanoidSQLiteOpenHelper createOpenHelper(
            Context context){
        // Every provider instance opens the same LabelsDB database through the concrete helper,
        // which inherits VERSION and the migration chain.
        return new LabelsDBOpenHelper(context);
    }

    @Override
    protected Set<Uri> getRelatedUris(Uri uri) {
        // The lookup is keyed by the exact URI passed in, so a by-id URI and its collection URI
        // are separate keys.
        return LabelsDBContract.REFERENCING_VIEWS.get(uri);
    }

    @Override
    protected ContentProviderActions createActions(int id) {
        // Each call builds a new actions object for the matched code. Any code outside 0 to 19,
        // including NO_MATCH, throws UnsupportedOperationException.
        switch (id) {
            case ILLUSTRATIONS:
                return createIllustrationsActions();
            case ILLUSTRATIONS_ID:
                return createIllustrationsByIdActions();
            case ELEMENTS:
                return createElementsActions();
            case ELEMENTS_ID:
                return createElementsByIdActions();
            case LAYERS:
                return createLayersActions();
            case LAYERS_ID:
                return createLayersByIdActions();
            case IMAGES:
                return createImagesActions();
            case IMAGES_ID:
                return createImagesByIdActions();
            case TEXTS_ON_PATH:
                return createTextsOnPathActions();
            case TEXTS_ON_PATH_ID:
                return createTextsOnPathByIdActions();
            case POINTS_MOVE_TO:
                return createPointsMoveToActions();
            case POINTS_MOVE_TO_ID:
                return createPointsMoveToByIdActions();
            case POINTS_LINE_TO:
                return createPointsLineToActions();
            case POINTS_LINE_TO_ID:
                return createPointsLineToByIdActions();
            case POINTS_CUBIC_TO:
                return createPointsCubicToActions();
            case POINTS_CUBIC_TO_ID:
                return createPointsCubicToByIdActions();
            case TEXTS_IN_RECT:
                return createTextsInRectActions();
            case TEXTS_IN_RECT_ID:
                return createTextsInRectByIdActions();
            case ADJUSTMENTS:
                return createAdjustmentsActions();
            case ADJUSTMENTS_ID:
                return createAdjustmentsByIdActions();
            default:
                throw new UnsupportedOperationException("Unknown id: " + id);
        }
    }

    /**
     * The second argument is true for the by-id variant and false for the collection variant. The
     * same pattern repeats for every table below, and the table name must equal the path
     * registered in createUriMatcher.
     */
    protected ContentProviderActions createIllustrationsByIdActions() {
        return new DefaultContentProviderActions(
            "illustrations",
            true,
            IllustrationsRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for illustrations, reached through code ILLUSTRATIONS (0).
     */
    protected ContentProviderActions createIllustrationsActions() {
        return new DefaultContentProviderActions(
            "illustrations",
            false,
            IllustrationsRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for elements (code 3), which use ElementsRecord's factory
     * to build rows from cursors.
     */
    protected ContentProviderActions createElementsByIdActions() {
        return new DefaultContentProviderActions(
            "elements",
            true,
            ElementsRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for elements, reached through code 2.
     */
    protected ContentProviderActions createElementsActions() {
        return new DefaultContentProviderActions(
            "elements",
            false,
            ElementsRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for layers, reached through code 5.
     */
    protected ContentProviderActions createLayersByIdActions() {
        return new DefaultContentProviderActions(
            "layers",
            true,
            LayersRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for layers, reached through code 4.
     */
    protected ContentProviderActions createLayersActions() {
        return new DefaultContentProviderActions(
            "layers",
            false,
            LayersRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for images, reached through code 7.
     */
    protected ContentProviderActions createImagesByIdActions() {
        return new DefaultContentProviderActions(
            "images",
            true,
            ImagesRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for images, reached through code 6.
     */
    protected ContentProviderActions createImagesActions() {
        return new DefaultContentProviderActions(
            "images",
            false,
            ImagesRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for texts_on_path, reached through code 9.
     */
    protected ContentProviderActions createTextsOnPathByIdActions() {
        return new DefaultContentProviderActions(
            "texts_on_path",
            true,
            TextsOnPathRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for texts_on_path, reached through code 8.
     */
    protected ContentProviderActions createTextsOnPathActions() {
        return new DefaultContentProviderActions(
            "texts_on_path",
            false,
            TextsOnPathRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for points_move_to, reached through code 11.
     */
    protected ContentProviderActions createPointsMoveToByIdActions() {
        return new DefaultContentProviderActions(
            "points_move_to",
            true,
            PointsMoveToRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for points_move_to, reached through code 10.
     */
    protected ContentProviderActions createPointsMoveToActions() {
        return new DefaultContentProviderActions(
            "points_move_to",
            false,
            PointsMoveToRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for points_line_to, reached through code 13.
     */
    protected ContentProviderActions createPointsLineToByIdActions() {
        return new DefaultContentProviderActions(
            "points_line_to",
            true,
            PointsLineToRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for points_line_to, reached through code 12.
     */
    protected ContentProviderActions createPointsLineToActions() {
        return new DefaultContentProviderActions(
            "points_line_to",
            false,
            PointsLineToRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for points_cubic_to, reached through code 15.
     */
    protected ContentProviderActions createPointsCubicToByIdActions() {
        return new DefaultContentProviderActions(
            "points_cubic_to",
            true,
            PointsCubicToRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for points_cubic_to, reached through code 14.
     */
    protected ContentProviderActions createPointsCubicToActions() {
        return new DefaultContentProviderActions(
            "points_cubic_to",
            false,
            PointsCubicToRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for texts_in_rect, reached through code 17.
     */
    protected ContentProviderActions createTextsInRectByIdActions() {
        return new DefaultContentProviderActions(
            "texts_in_rect",
            true,
            TextsInRectRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for texts_in_rect, reached through code 16.
     */
    protected ContentProviderActions createTextsInRectActions() {
        return new DefaultContentProviderActions(
            "texts_in_rect",
            false,
            TextsInRectRecord.getFactory()
            );        
    }


    /**
     * These are the single-row actions for adjustments, reached through code 19. They use
     * AdjustmentsRecord's factory, whose projection sets the columns that are read.
     */
    protected ContentProviderActions createAdjustmentsByIdActions() {
        return new DefaultContentProviderActions(
            "adjustments",
            true,
            AdjustmentsRecord.getFactory()
            );
    }

    /**
     * These are the collection actions for adjustments, reached through code 18.
     */
    protected ContentProviderActions createAdjustmentsActions() {
        return new DefaultContentProviderActions(
            "adjustments",
            false,
            AdjustmentsRecord.getFactory()
            );        
    }

}
