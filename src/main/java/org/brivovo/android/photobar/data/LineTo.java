/*
 * Maps one straight-line point of a stored path between a Simple XML element and a row of the
 * PointsLineTo content table. getList queries a parent's row ids, then loads each point with its
 * own query. It adds each point both to its returned list and to the shared points list. save
 * writes the fields back along with the parent id and position held by the base class. delete
 * removes the row before calling deleteChildren.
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

@Root(name = "LineTo")
public class LineTo extends StructurableOrdered implements Tagged {

  @Attribute(required = false)
  public String sid;

  @Attribute(required = false)
  public String tag;

  @Attribute(required = false)
  public String name;

  @Attribute
  public float x;

  @Attribute
  public float y;

  /**
   * Row id; it has no XML annotation, so only load or save set it, and it stays null for a point
   * parsed from XML.
   */
  private Long mID;

  public LineTo() {
    Logger.d("CONSTRUCTOR LineTo()");
  }

  @Override
  public long getID() {
    return mID;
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

  @Override
  public String toString() {
    // Four tabs before the header and five before each field indent this entry beneath its parent
    // in a nested dump.
    String string = "\t\t\t\t-> LINE_TO:\n";
    string += "\t\t\t\t\tID=" + mID + "\n";
    string += "\t\t\t\t\tsid=" + sid + "\n";
    string += "\t\t\t\t\ttag=" + tag + "\n";
    string += "\t\t\t\t\tname=" + name + "\n";
    string += "\t\t\t\t\tx=" + x + "\n";
    string += "\t\t\t\t\ty=" + y + "\n";
    return string;
  }

  /**
   * Returns null rather than an empty list when the parent has no rows. Each point is also
   * added to points; the caller puts points in position order.
   */
  public static List<LineTo> getList(Structurable parent, List<StructurableOrdered> points) {
    long parentID = parent.getID();
    List<LineTo> pointsLineTo = null;
    Cursor c = null;
    try {
      // Only _id is read from this cursor and load fetches the full row, so a parent with three
      // points costs four queries.
      c = SQuery.newQuery()
          .expr("parent_id", " = ", parentID)
          .select(LabelsDBContract.PointsLineTo.CONTENT_URI,
              new String[]{"_id", "parent_id"},
              "_id ASC");
      while (c.moveToNext()) {
        long id = c.getLong(c.getColumnIndex("_id"));
        LineTo point = new LineTo();
        point.load(id);
        if (pointsLineTo == null) {
          pointsLineTo = new ArrayList<LineTo>();
        }
        point.build(parent);
        pointsLineTo.add(point);
        points.add(point);
      }
    } finally {
      Closeables.closeSilently(c);
    }
    return pointsLineTo;
  }

  @Override
  public boolean load(long ID) {
    boolean success = false;
    Cursor c = null;
    try {
      c = SQuery.newQuery()
          .expr("_id", " = ", ID)
          .select(LabelsDBContract.PointsLineTo.CONTENT_URI, PointsLineToRecord.PROJECTION, "_id ASC");
      // When no row has this id, the method returns false and leaves every field unchanged.
      if (c.moveToFirst()) {
        PointsLineToRecord record = PointsLineToRecord.fromCursor(c);
        mID = record.getId();
        sid = record.getSid();
        tag = record.getTag();
        name = record.getName();
        // The row stores position as a long and coordinates as doubles; they are narrowed here to
        // int and float.
        this.setPosition((int) record.getPosition());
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
    // A point with no id yet passes a null item URI; once save returns an id into mID, later calls
    // pass that row's URI.
    if (mID != null) {
      uri = LabelsDBContract.PointsLineTo.buildUriWithId(mID);
    }
    Uri contentUri = LabelsDBContract.PointsLineTo.CONTENT_URI;
    LabelsDBContract.PointsLineTo.Builder builder = LabelsDBContract.PointsLineTo.newBuilder()
        .setSid(sid)
        .setTag(tag)
        .setName(name)
        .setParentId(getParentID())
        .setPosition(getPosition())
        .setX(x)
        .setY(y);
    mID = MechanoidUtils.save(mID, uri, builder, contentUri);
    return mID;
  }

  @Override
  public boolean delete(boolean recursive) {
    // Returns the result of deleteChildren, not of the row delete; a point that was never saved
    // deletes nothing and returns false.
    boolean deleteChildren = false;
    if (mID != null) {
      SQuery.newQuery()
          .expr("_id", " = ", mID.longValue())
          .delete(LabelsDBContract.PointsLineTo.CONTENT_URI);
      deleteChildren = deleteChildren(recursive);
    }
    return deleteChildren;
  }

}
