/*
 * Holds one cubic path segment, three (x, y) control points plus identifying strings, read from
 * XML through Simple XML attributes and stored in the PointsCubicTo table. getList finds the rows
 * under a parent, load fills each object from its row, and build attaches it to the parent. save
 * writes the row back, and delete removes it. The database id mID stays null until load or save
 * sets it.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "CubicTo")
public class CubicTo extends StructurableOrdered
        implements org.brivovo.android.photobar.data.Tagged {

    /**
     * Null until load finds a row or save stores one; save uses it to decide whether to pass an
     * item uri or none.
     */
    private Long mID;

    public CubicTo() {
        Logger.d("CONSTRUCTOR CubicTo()");

    }

    /**
     * mID must be set by load or save first, because unboxing a null Long here throws
     * NullPointerException.
     */
    @Override
    public long getID() {
        return mID;
    }

    @Attribute(required = false)
    public String name;

    @Attribute(required = false)
    public String tag;

    @Attribute(required = false)
    public String sid;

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

    /**
     * The six coordinates omit required=false, so Simple XML rejects a CubicTo node missing any of
     * them; the database stores them as doubles and load narrows them to float.
     */
    @Attribute
    public float y1;
    @Attribute
    public float x2;
    @Attribute
    public float y2;
    @Attribute
    public float x3;
    @Attribute
    public float y3;
    @Attribute
    public float x1;

    @Override
    public String toString() {
        // Four leading tabs indent this block deeper than Element's single-tab output when the
        // texts are concatenated.
        String toShow = "\t\t\t\t-> CUBIC_TO:\n";
        toShow += "\t\t\t\t\tID=" + mID + "\n";
        toShow += "\t\t\t\t\tsid=" + sid + "\n";
        toShow += "\t\t\t\t\ttag=" + tag + "\n";
        toShow += "\t\t\t\t\tname=" + name + "\n";

        toShow += "\t\t\t\t\tx1=" + x1 + "\n";
        toShow += "\t\t\t\t\ty1=" + y1 + "\n";

        toShow += "\t\t\t\t\tx2=" + x2 + "\n";
        toShow += "\t\t\t\t\ty2=" + y2 + "\n";

        toShow += "\t\t\t\t\tx3=" + x3 + "\n";
        toShow += "\t\t\t\t\ty3=" + y3 + "\n";
        return toShow;
    }

    /**
     * Returns null, not an empty list, when the parent has no cubic segments. Each segment is also
     * added to points; the caller puts points in position order.
     */
    public static List<CubicTo> getList(Structurable parent, List<StructurableOrdered> points) {
        long parentID = parent.getID();
        List<CubicTo> pointsCubicTo = null;
        Cursor c = null;

        try {
            // Only the ids are read here and each row is then reloaded in full by load, so a
            // parent with n segments costs n+1 queries, taken in ascending _id order.
            c = SQuery.newQuery()
                    .expr("parent_id", " = ", parentID)
                    .select(
                            LabelsDBContract.PointsCubicTo.CONTENT_URI,
                            new String[]{
                                    "_id",
                                    "parent_id",
                            },
                            "_id ASC");

            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("_id"));

                CubicTo point = new CubicTo();
                // load fills the fields from the full row before build attaches the segment to
                // parent.
                point.load(id);
                if (null == pointsCubicTo) {
                    pointsCubicTo = new ArrayList<CubicTo>();
                }
                point.build(parent);
                pointsCubicTo.add(point);
                // The same object goes into both lists, so changes made through points also show
                // in the returned list.
                points.add(point);
            }
        } finally {
            Closeables.closeSilently(c);
        }
        return pointsCubicTo;
    }

    @Override
    public boolean load(long ID) {
        Cursor c = null;
        boolean success = false;
        try {
            c = SQuery.newQuery()
                    .expr("_id", " = ", ID)
                    .select(
                            LabelsDBContract.PointsCubicTo.CONTENT_URI,
                            PointsCubicToRecord.PROJECTION,
                            "_id ASC");

            // With no matching row, the fields keep their previous values and false is returned.
            if (c.moveToFirst()) {
                PointsCubicToRecord record = PointsCubicToRecord.fromCursor(c);
                mID = record.getId();
                sid = record.getSid();
                tag = record.getTag();
                name = record.getName();
                // Position is stored as a long and narrowed to int; the coordinates are narrowed
                // from double to float.
                setPosition((int) record.getPosition());

                x1 = (float) record.getX1();
                y1 = (float) record.getY1();

                x2 = (float) record.getX2();
                y2 = (float) record.getY2();

                x3 = (float) record.getX3();
                y3 = (float) record.getY3();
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
        // Example: a freshly parsed CubicTo has mID null, so uri stays null; once a save stores an
        // id, the next save passes the item uri built from it.
        if (null != mID) {
            uri = LabelsDBContract.PointsCubicTo.buildUriWithId(mID);
        }
        Uri contentUri = LabelsDBContract.PointsCubicTo.CONTENT_URI;

        LabelsDBContract.PointsCubicTo.Builder builder =
                LabelsDBContract.PointsCubicTo.newBuilder()
                        .setSid(sid)
                        .setTag(tag)
                        .setName(name)
                        .setParentId(getParentID())
                        .setPosition(getPosition())
                        .setX1(x1)
                        .setY1(y1)
                        .setX2(x2)
                        .setY2(y2)
                        .setX3(x3)
                        .setY3(y3);

        // The id returned by MechanoidUtils.save replaces mID, so later saves and delete target
        // the same row.
        mID = MechanoidUtils.save(mID, uri, builder, contentUri);
        return mID;
    }

    @Override
    public boolean delete(boolean recursive) {
        boolean success = false;
        // Without an id nothing is deleted and false is returned; otherwise the result reflects
        // deleteChildren only, not the row delete above.
        if (null != mID) {
            SQuery.newQuery()
                    .expr("_id", " = ", mID.longValue())
                    .delete(LabelsDBContract.PointsCubicTo.CONTENT_URI);
            success = deleteChildren(recursive);
        }
        return success;
    }
}
