/*
 * Represents one element of a label: identifying strings, an (x, y) origin and its layers, parsed
 * from XML through Simple XML and stored in the Elements table. getList loads each element row for
 * a parent, build turns the origin into a translation matrix, and Layer.getList then fills the
 * layers. getOriginalTransformations hands that matrix to Illustratable.getTransformation, which
 * merges it with added moves and ancestors' transformations in ascending key order. The id mID is
 * null until load or save sets it.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Element")
public class Element extends Illustratable
        implements org.brivovo.android.photobar.data.Tagged {

    private static final String TAG = Element.class.getSimpleName();

    /**
     * Tag keys typed to Element; FieldValue equality compares only the string, so each matches any
     * FieldValue with the same text.
     */
    public static final FieldValue<Element> TAG_MAIN_LABEL = new FieldValue<Element>("main_label", Element.class);
    public static final FieldValue<Element> TAG_LITTLE_LABEL = new FieldValue<Element>("little_label", Element.class);
    public static final FieldValue<Element> TAG_BACK_LABEL = new FieldValue<Element>("back_label", Element.class);

    public Element() {
        Logger.d(TAG, "CONSTRUCTOR/nElement()");
        // These zero defaults remain when the XML omits x or y, since both attributes are
        // optional.
        x = 0; // default
        y = 0; // default

    }

    public Long mID;

    /**
     * mID must be set first, because unboxing a null Long throws NullPointerException.
     */
    @Override
    public long getID() {
        return mID;
    }

    /**
     * Replaces any earlier map with a new one holding a single translation by (x, y), keyed by
     * countAction(). Example: x = 10, y = 20 moves point (0, 0) to (10, 20). Because
     * getTransformation applies entries in ascending key order, this key fixes where the origin
     * move falls relative to transformations added later.
     */
    @Override
    public void build(Structurable parent) {
        super.build(parent);
        Matrix translateOrigin = new Matrix();
        translateOrigin.postTranslate(x, y);
        mTransOrigin = new TreeMap<Integer, Matrix>();
        int key = countAction();
        mTransOrigin.put(key, translateOrigin);
        Logger.i(TAG, "count transformation key=" + key + "  m=" + translateOrigin);
    }

    /**
     * Null until build runs; Illustratable.addTransformations skips a null map, so an element that
     * was never built adds no origin translation.
     */
    private TreeMap<Integer, Matrix> mTransOrigin;

    @Override
    public TreeMap<Integer, Matrix> getOriginalTransformations() {
        return mTransOrigin;
    }

    @Attribute(required = false)
    public String icon;

    @Attribute(required = false)
    public String description;

    @Attribute(required = false)
    public String title;

    @Attribute(required = false)
    public String name;

    @Attribute(required = false)
    public String tag;

    @Attribute(required = false)
    public String sid;

    @Attribute(required = false)
    public float x;
    @Attribute(required = false)
    public float y;

    /**
     * Inline list: layers appear directly under the Element XML node with no wrapper; getList
     * overwrites it with layers read from the database.
     */
    @ElementList(inline = true)
    public List<Layer> layers;

    @Override
    public String toString() {
        String toShow = "\t-> ELEMENT:\n";
        toShow += "\t\tsid=" + sid + "\n";
        toShow += "\t\ttag=" + tag + "\n";
        toShow += "\t\tname=" + name + "\n";
        toShow += "\t\tx=" + x + "\n";
        toShow += "\t\ty" + y + "\n";
        toShow += "\t\ttitle=" + title + "\n";
        toShow += "\t\ticon=" + icon + "\n";
        toShow += "\t\tdescription=" + description + "\n";
        // The null check covers elements that have no layers.
        if (layers != null) {
            for (Layer layer : layers) {
                toShow += layer.toString();
            }
        }
        return toShow;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public String getName() {
        return name;
    }

    public static List<Element> getList(Structurable parent) {
        long parentID = parent.getID();
        // Stays null when parent has no element rows, so callers get null rather than an empty
        // list.
        List<Element> elements = null;
        Cursor c = null;

        try {
            // Only ids for the parent are read, in ascending _id order; each is then loaded in
            // full, so n elements cost n+1 queries plus the layer queries.
            c = SQuery.newQuery()
                    .expr("parent_id", " = ", parentID)
                    .select(
                            LabelsDBContract.Elements.CONTENT_URI,
                            new String[]{
                                    "_id",
                                    "parent_id",
                            },
                            "_id ASC");

            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("_id"));

                Element element = new Element();
                // load must come before build, because build reads x and y to make the origin
                // translation.
                element.load(id);
                element.build(parent);
                if (null == elements) {
                    elements = new ArrayList<Element>();
                }
                elements.add(element);

                // Layers are fetched after load, so element already carries its database id when
                // passed as their parent.
                element.layers = Layer.getList(element);
            }
        } finally {
            Closeables.closeSilently(c);
        }
        return elements;
    }//close getList()

    @Override
    public boolean load(long ID) {
        Cursor c = null;
        boolean success = false;
        try {
            c = SQuery.newQuery()
                    .expr("_id", " = ", ID)
                    .select(
                            LabelsDBContract.Elements.CONTENT_URI,
                            ElementsRecord.PROJECTION,
                            "_id ASC");

            // With no matching row, the fields keep their previous values and false is returned.
            if (c.moveToFirst()) {
                ElementsRecord record = ElementsRecord.fromCursor(c);
                mID = record.getId();
                sid = record.getSid();
                tag = record.getTag();
                name = record.getName();
                // The record holds doubles; x and y are narrowed to float here.
                x = (float) record.getX();
                y = (float) record.getY();
                success = true;
            }
        } finally {
            Closeables.closeSilently(c);
        }
        return success;
    }

    @Override
    public long save() {
        Uri uri = null;
        // A null mID leaves uri null; after a save assigns an id, later saves pass the item uri
        // built from it.
        if (null != mID) {
            uri = LabelsDBContract.Elements.buildUriWithId(mID);
        }
        Uri contentUri = LabelsDBContract.Elements.CONTENT_URI;

        LabelsDBContract.Elements.Builder builder =
                LabelsDBContract.Elements.newBuilder()
                        .setParentId(getParentID())
                        .setSid(sid)
                        .setTag(tag)
                        .setName(name)
                        .setX(x)
                        .setY(y);

        // The returned id is kept so delete and later saves target the same row.
        mID = MechanoidUtils.save(mID, uri, builder, contentUri);
        return mID;
    }

    @Override
    public boolean delete(boolean recursive) {
        boolean success = false;
        // Without an id nothing is deleted and false is returned; otherwise the result reflects
        // deleteChildren, not the row delete.
        if (null != mID) {
            SQuery.newQuery()
                    .expr("_id", " = ", mID.longValue())
                    .delete(LabelsDBContract.Elements.CONTENT_URI);
            success = deleteChildren(recursive);
        }
        return success;
    }

}
