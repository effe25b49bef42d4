/*
 * Models a block of text placed in a rectangle, filled either from XML attributes through Simple
 * XML annotations or from a content-provider table, and written back to that table. getList finds
 * the child rows of a parent, loads each one by _id and then builds it. build computes the pixel
 * font size and records a translation to (x, y) as the object's origin transformation.
 * computeBounds maps a width-by-height rectangle through the transformation the context supplies.
 * save inserts or updates the row and keeps the returned id, and delete removes the row before its
 * children.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.DrawUtils;
import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.PhotoBarApplication;
import org.brivovo.android.photobar.util.DimenUtils;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "TextInRect")
public class TextInRect extends Illustratable implements Tagged
{
  private static final String TAG = TextInRect.class.getSimpleName();

  public static final FieldValue<TextInRect> WISHINGS = new FieldValue<TextInRect>("wishings", TextInRect.class);
  public static final String WRAP_CONTENT = "wrap_content";
  public static final String DIRECT_FONT_SIZE = "direct_font_size";
  public static final String WISHINGS_IN_RECT_DEFAULT = "WISHINGS_IN_RECT_DEFAULT";
  public static final String FILL_RECT = "fill_rect";

  public Long mID;

  @Attribute(required = false)
  public String pushText;

  @Attribute(required = false)
  public float scaleFontX;

  // Text in Rect
  @Attribute(required = false)
  public String sid;

  @Attribute(required = false)
  public String name;

  @Attribute
  public float width;

  @Attribute
  public float height;

  @Attribute
  public float x;

  @Attribute
  public float y;

  @Attribute(required = false)
  public float scale;

  @Attribute
  public String alignment;

  @Attribute
  public String color;

  @Attribute
  public String fontSize;

  public float fSize;

  @Attribute
  public String typeface;

  @Attribute
  public String text;

  @Attribute(required = false)
  public String tag;

  @Attribute
  public String fillRect;

  @Attribute(required = false)
  public String drawTarget;

  private TreeMap<Integer, Matrix> mTransOrigin;

  public TextInRect ()
  {
    Logger.d( TAG, "CONSTRUCTOR/nTir()");
    // Defaults for XML that omits these attributes. load and save never touch scaleFontX, so
    // objects read from the database keep this 1.
    scaleFontX = 1f;
    drawTarget = "all";
  }

  @Override
  public long getID ()
  {
    // Unboxing the Long throws NullPointerException while mID is null, so the object must have
    // been loaded or saved first.
    return mID;
  }

  @Override
  public String toString ()
  {
    String s = "";
    s += "\t\t\t-> TEXT_IN_RECT:\n";
    s += "\t\t\t\ttag="+ tag +"\n";
    s += "\t\t\t\tsid="+ sid +"\n";
    s += "\t\t\t\tname="+ name +"\n";
    s += "\t\t\t\ttext="+ text +"\n";
    s += "\t\t\t\twidth="+ width +"\n";
    s += "\t\t\t\theight="+ height +"\n";
    s += "\t\t\t\tx="+ x +"\n";
    s += "\t\t\t\ty="+ y +"\n";
    s += "\t\t\t\tcolor="+ color +"\n";
    s += "\t\t\t\ttypeface="+typeface +"\n";
    s += "\t\t\t\tfontSize="+fontSize +"\n";
    s += "\t\t\t\tfSize="+fSize +"\n";
    s += "\t\t\t\tscaleFontX="+scaleFontX+"\n";
    s += "\t\t\t\talignment="+alignment +"\n";
    s += "\t\t\t\tfillRect="+fillRect +"\n";
    s += "\t\t\t\tdrawTarget="+drawTarget +"\n";
    s += "\t\t\t\tpushText="+pushText +"\n";

    return s;
  }

  @Override
  public void build ( Structurable parent )
  {
    super.build(parent);
    // Runs after the parent link is set up, and replaces any fSize that load read from the row.
    buildText();
    Matrix m = new Matrix();
    // The origin is a pure translation: with x=10 and y=20, local point (0,0) maps to (10,20).
    m.postTranslate(x, y);
    // A new map is made on every build, so rebuilding replaces the entry rather than adding to it.
    mTransOrigin = new TreeMap<Integer, Matrix>();
    int key = countAction ();
    mTransOrigin.put( key, m );
    Logger.i (TAG, "count transformation key="+ key +"  m=" + m );
  }


  @Override
  public TreeMap<Integer, Matrix> getOriginalTransformations ()
  {
    return mTransOrigin;
  }

  @Override
  public RectF computeBounds (Structurable context)
  {
    return DimenUtils.computeBoundsForRect(width, height, getTransformation(context));
  }

  private void buildText ()
  {
    Logger.d( TAG, "buildText");
    // The size is derived by DrawUtils from this object's settings with the application context,
    // so fontSize must already be set.
    fSize = DrawUtils.getTextSize(PhotoBarApplication.getContext(), this);
    Logger.d( TAG, "buildText fSize="+ fSize);
  }

  @Override
  public String getTag ()
  {
    return tag;
  }

  @Override
  public String getSid ()
  {
    return sid;
  }

  @Override
  public String getName ()
  {
    return name;
  }

  public static List<TextInRect> getList (Structurable parent)
  {
    long id = parent.getID();
    // Stays null when the parent has no rows, so callers get null rather than an empty list.
    List<TextInRect> list = null;

    Cursor cursor = null;
    try {
      // Only ids are fetched here, and each row is read in full later by load; ascending _id keeps
      // the rows in insertion order.
      cursor = SQuery.newQuery ().expr("parent_id"," = ", id )
        .select(LabelsDBContract.TextsInRect.CONTENT_URI, new String[] { "_id", "parent_id" }
          , "_id ASC");

      while (cursor.moveToNext ())
      {
        long _id =  cursor.getLong(cursor.getColumnIndex("_id"));
        TextInRect textinrect_XML = new TextInRect();
        // The result of load is ignored; the object is built against the same parent either way.
        textinrect_XML.load(_id);
        textinrect_XML.build(parent);
        if (list == null)
        {
          list = new ArrayList<TextInRect> ();
        }
        list.add (textinrect_XML);
      }
    }
    finally {
      // The cursor is closed even if load or build throws.
      Closeables.closeSilently(cursor);
    }
    return list;
  }

  @Override
  public boolean load ( long ID )
  {
    boolean result = false;
    Cursor cursor = null;
    try {
      cursor = SQuery.newQuery ().expr("_id"," = ", ID )
        .select (LabelsDBContract.TextsInRect.CONTENT_URI, TextsInRectRecord.PROJECTION , "_id ASC" );

      // Only the first matching row is used; with no row the method returns false and leaves every
      // field unchanged.
      if (cursor.moveToFirst ())
      {
        TextsInRectRecord rec = TextsInRectRecord.fromCursor(cursor);
        mID = rec.getId();
        sid = rec.getSid();
        tag = rec.getTag();
        name = rec.getName();
        text = rec.get_text();
        y = (float) rec.getY();
        x = (float) rec.getX();
        width = (float) rec.getWidth();
        height = (float) rec.getHeight();
        scale = (float) rec.getScale();
        alignment = rec.getAlignment();
        color = rec.getColor();
        fontSize = rec.getFontSize();
        fSize = (float) rec.getFSize();
        typeface = rec.getTypeface();
        fillRect = rec.getFillRect();
        drawTarget = rec.getDrawTarget();
        pushText = rec.getPushText();

        result = true;
      }
    }
    finally {
      Closeables.closeSilently(cursor);
    }
    return result;
  }

  @Override
  public long save ()
  {
    Uri sync_uri =  null;
    // A null mID means no row exists yet, so no item URI is passed and the save goes to the base
    // table URI.
    if (mID != null)
    {
      sync_uri = LabelsDBContract.TextsInRect.buildUriWithId(mID);
    }
    Uri base_uri = LabelsDBContract.TextsInRect.CONTENT_URI;

    LabelsDBContract.TextsInRect.Builder rec = LabelsDBContract.TextsInRect.newBuilder()
        .setParentId( getParentID() )
        .setTag(tag)
        .setSid(sid)
        .setName(name)
        .set_text(text)
        .setScale(scale)
        .setX( x )
        .setY( y )
        .setFontSize(fontSize)
        .setFSize(fSize)
        .setWidth( width )
        .setHeight( height )
        .setAlignment(alignment)
        .setColor(color)
        .setFillRect(fillRect)
        .setTypeface(typeface)
        .setDrawTarget(drawTarget)
        .setPushText(pushText);
 
     // The id returned by the save replaces mID, so a first save leaves the object bound to its
     // new row.
     mID = MechanoidUtils.save (mID, sync_uri, rec, base_uri);

    return mID;
  }


  @Override
  public boolean delete (boolean recurcive)
  {
    boolean result = false;
    // An unsaved object deletes nothing and returns false; otherwise the result comes from
    // deleteChildren, not from the row delete.
    if (mID != null)
    {
      SQuery.newQuery().expr("_id", " = ", mID.longValue() ).delete( LabelsDBContract.TextsInRect.CONTENT_URI);
      result = deleteChildren(recurcive);
    }
    return result;
  }

}
