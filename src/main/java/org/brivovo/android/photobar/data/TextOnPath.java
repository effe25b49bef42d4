/*
 * Models text laid along a path made of MoveTo, LineTo and CubicTo points, with fill and stroke
 * style, alignment, sizing and case settings, filled from XML or from a content-provider table.
 * getList loads each row under a parent, gathers its points from three point tables, sorts them by
 * stored position and only then builds the object. build rewrites the text through
 * DrawUtils.modifyText, computes the pixel font size and records an identity origin
 * transformation. computeBounds turns the points into a Path through the context's transformation
 * and measures it. Static helpers map the style and join strings to and from the Paint enums.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.DrawUtils;
import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.PhotoBarApplication;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name = "TextOnPath")
public class TextOnPath extends Illustratable implements Tagged
{
  private static final String TAG = TextOnPath.class.getSimpleName();

  public static final String STYLE_STROKE = "stroke";
  public static final String STYLE_FILL = "fill";
  public static final String STYLE_FILL_AND_STROKE = "fill_and_stroke";
  public static final String STROKE_JOIN_MITER = "miter";
  public static final String STROKE_JOIN_ROUND = "round";
  public static final String STROKE_JOIN_BEVEL = "bevel";

  public static final String MODIFY_LOWERCASE = "lowercase";
  public static final String MODIFY_UPPERCASE = "uppercase";
  public static final Object MODIFY_CAPITAL = "capital";
  public static final Object MODIFY_FIRST_CAPITAL = "first_capital";
  public static final String MODIFY_TRIM = "trim";

  public static final String ALIGN_LEFT = "left";
  public static final String ALIGN_RIGHT = "right";
  public static final String ALIGN_CENTER = "center";

  public static final String ALIGN_TOP = "top";
  public static final String ALIGN_BOTTOM = "bottom";

  public static final String TITLE_MAIN_DEFAULT = "TITLE_MAIN_DEFAULT";


  public static final FieldValue<TextOnPath> TAG_TITLE = new FieldValue<TextOnPath>("title", TextOnPath.class);

  public static final String TEXT_SIZE_FILL_PATH = "fill_path";

  /**
   * Null until the object is loaded or saved, and getID unboxes it, so it throws until then.
   */
  private Long mID = null;

  @Attribute(required = false)
  public String name;

  @Attribute(required = false)
  public float maxFontSize;

  @Attribute(required = false)
  public float scaleFontX;

  @Attribute(required = false)
  public String alignHorizontal;

  @Attribute(required = false)
  public String alignVertical;

  @Attribute(required = false)
  public float maxFillPathCapacity;

  @Attribute(required = false)
  public String alignmentY;

  @Attribute(required = false)
  public float rangeAlignmentY;

  @Attribute(required = false)
  public float scale;

  @Attribute(required = false)
  public float strokeWidth;

  @Attribute(required = false)
  public String strokeStyle;

  @Attribute(required = false)
  public float strokeMiter;

  @Attribute(required = false)
  public String strokeJoin;

  @Attribute
  public String color;

  @Attribute
  public String fontSize;

  public float fSize;

  @Attribute
  public String typeface;

  @Attribute(required = false)
  public String text;

  @Attribute(required = false)
  public String modifyText;

  @Attribute(required = false)
  public String tag;

  @Attribute(required = false)
  public String drawTarget;

  @Attribute(required = false)
  public String sid;

  @Attribute(required = false)
  public String pushText;


  public TextOnPath ()
  {
    Logger.d( TAG, "CONSTRUCTOR Top()");
    // Defaults for XML that omits these attributes: fill only, zero stroke width, round joins,
    // left and bottom alignment, full path capacity. load overwrites each of them from the row.
    strokeStyle = STYLE_FILL;
    strokeMiter = 0f;
    strokeWidth = 0f;
    strokeJoin = STROKE_JOIN_ROUND;
    drawTarget = "all";
    alignHorizontal = ALIGN_LEFT;
    alignVertical = ALIGN_BOTTOM;
    maxFillPathCapacity = 1f;
  }

  // field to attach points
  @ElementListUnion(
      {
        // From XML the entries arrive in document order, and each entry's element name chooses the
        // class that is created.
        @ElementList(entry = "MoveTo", inline = true, type = MoveTo.class),
        @ElementList(entry = "LineTo", inline = true, type = LineTo.class),
        @ElementList(entry = "CubicTo", inline = true, type = CubicTo.class)
      }
  )
  public List<StructurableOrdered> points;



  @Override
  public void build ( Structurable parent )
  {
    super.build( parent);

    // buildText must follow super.build and come before the transformation is stored.
    buildText();

    // An identity matrix, unlike TextInRect, which translates; this class has no x or y fields to
    // translate by.
    Matrix m = new Matrix();
    mTransOrigin = new TreeMap<Integer, Matrix>();
    int key = countAction();
    mTransOrigin.put( key, m );
  }

  /**
   * Written only by build, so it stays null until build has run.
   */
  private TreeMap<Integer, Matrix> mTransOrigin;

  @Override
  public TreeMap<Integer, Matrix> getOriginalTransformations ()
  {
    return mTransOrigin;
  }

  @Override
  public long getID ()
  {
    return mID;
  }


  private void buildText ()
  {
    // The text is replaced in place, so every later build applies modifyText again to the already
    // modified text.
    text = DrawUtils.modifyText( this );
    // The size is computed after the text change, so it is based on the modified text.
    fSize = DrawUtils.getTextSize(PhotoBarApplication.getContext(), this);
  }

  @Override
  public RectF computeBounds (Structurable context)
  {
    // The path is built already in context coordinates, so its bounding box needs no further
    // mapping.
    Path path = DrawUtils.getPath( this, getTransformation( context ));
    RectF bounds = new RectF();
    path.computeBounds( bounds, true );
    return bounds;
  }

  @Override
  public String toString ()
  {
    String s = "";
    s += "\t\t\t-> TEXT_ON_PATH:\n";
    s += "\t\t\t\tmID=" + mID +"\n";
    s += "\t\t\t\tsid=" + sid +"\n";
    s += "\t\t\t\ttag=" + tag +"\n";
    s += "\t\t\t\tname=" + name +"\n";
    s += "\t\t\t\ttext=" + text +"\n";
    s += "\t\t\t\tfontSize=" + fontSize +"\n";
    s += "\t\t\t\tfSize=" + fSize +"\n";
    s += "\t\t\t\tcolor=" + color +"\n";
    s += "\t\t\t\ttypeface=" + typeface +"\n";
    s += "\t\t\t\tmaxFontSize=" + maxFontSize +"\n";
    s += "\t\t\t\tstrokeStyle=" + strokeStyle +"\n";
    s += "\t\t\t\tstrokeMeter=" + strokeMiter +"\n";
    s += "\t\t\t\tstrokeWidth=" + strokeWidth +"\n";
    s += "\t\t\t\tstrokeJoin=" + strokeJoin +"\n";
    s += "\t\t\t\tpushText=" + pushText +"\n";

    s += "\t\t\t\tpoints=" + points +"\n";
    return s;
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

  public static Paint.Style styleStringToEnum (String str)
  {
    // Any value other than "fill" or "stroke" becomes FILL_AND_STROKE, for example "outline"; a
    // null string throws NullPointerException.
    return str.equals(STYLE_FILL) ? Paint.Style.FILL : str.equals(STYLE_STROKE) ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE;
  }

  public static String styleEnumToString (Paint.Style e)
  {
    String str;
    // FILL_AND_STROKE and any other constant fall through to the default, so the helpers
    // round-trip every Paint.Style value.
    switch (e)
    {
      case FILL:
        str = STYLE_FILL;
        break;
      case STROKE:
        str = STYLE_STROKE;
        break;
      default:
        str = STYLE_FILL_AND_STROKE;
        break;
    }
    return str;
  }


  public static Paint.Join strokeJoinStringToEnum (String str)
  {
    // Unknown strings become MITER, for example "dash"; a null string throws NullPointerException.
    return str.equals(STROKE_JOIN_ROUND) ? Paint.Join.ROUND : str.equals(STROKE_JOIN_BEVEL) ? Paint.Join.BEVEL : Paint.Join.MITER;
  }

  public static String strokeJoinEnumToString (Paint.Join e)
  {
    String str;
    // Values other than ROUND and BEVEL become "miter", which strokeJoinStringToEnum maps back to
    // MITER.
    switch (e)
    {
      case ROUND:
        str = STROKE_JOIN_ROUND;
        break;
      case BEVEL:
        str = STROKE_JOIN_BEVEL;
        break;
      default:
        str = STROKE_JOIN_MITER;
        break;
    }
    return str;
  }


  public static List<TextOnPath> getList (Structurable parent)
  {
    long id = parent.getID();
    // Stays null when the parent has no rows, rather than becoming an empty list.
    List<TextOnPath> list = null;

    Cursor cursor = null;
    try {
      cursor = SQuery.newQuery ().expr("parent_id"," = ", id )
        .select(LabelsDBContract.TextsOnPath.CONTENT_URI, new String[] { "_id", "parent_id" }
          , "_id ASC");

      while (cursor.moveToNext ())
      {
        long _id =  cursor.getLong(cursor.getColumnIndex("_id"));
        TextOnPath textonpath = new TextOnPath();
        // Loading comes first so the object carries its stored fields, including mID, before it is
        // handed to the three point queries.
        textonpath.load(_id);

        if (list == null)
        {
          list = new ArrayList<TextOnPath> ();
        }
        // Points are gathered from three tables, then put back in their stored order, interleaved
        // as in XML.
        textonpath.points = new ArrayList<StructurableOrdered>();
        MoveTo.getList(textonpath, textonpath.points);
        LineTo.getList(textonpath, textonpath.points);
        CubicTo.getList(textonpath, textonpath.points);
        // Sorting by position restores the interleaved path order. With positions MoveTo 0,
        // CubicTo 1 and LineTo 2, the list goes from MoveTo, LineTo, CubicTo to MoveTo, CubicTo,
        // LineTo. Collections.sort is stable, so equal positions keep the order of the table
        // queries.
        Collections.sort(textonpath.points, new Comparator<StructurableOrdered>() {
          @Override
          public int compare(StructurableOrdered a, StructurableOrdered b) {
            return a.getPosition() - b.getPosition();
          }
        });

        // Build runs only after points are in place, because bounds and drawing read them.
        textonpath.build( parent);
        list.add (textonpath);
      }
    }
    finally {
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
      .select(LabelsDBContract.TextsOnPath.CONTENT_URI, TextsOnPathRecord.PROJECTION , "_id ASC" );

      // alignmentY, rangeAlignmentY and points are not read here; getList fills points separately.
      if (cursor.moveToFirst ())
      {
        TextsOnPathRecord rec = TextsOnPathRecord.fromCursor(cursor);
        mID = rec.getId();
        sid = rec.getSid();
        tag = rec.getTag();
        name = rec.getName();
        text = rec.get_text();
        scale = (float) rec.getScale();
        alignHorizontal = rec.getAlignHorizontal();
        alignVertical = rec.getAlignVertical();
        maxFillPathCapacity = (float) rec.getMaxFillPathCapacity();
        color = rec.getColor();
        fontSize = rec.getFontSize();
        fSize = (float) rec.getFSize();
        maxFontSize = (float) rec.getMaxFontSize();
        scaleFontX = (float) rec.getScaleFontX();
        typeface = rec.getTypeface();
        modifyText = rec.getModifyText();

        strokeStyle = rec.getStrokeStyle();
        strokeMiter = (float) rec.getStrokeMiter();
        strokeWidth = (float) rec.getStrokeWidth();
        strokeJoin = rec.getStrokeJoin();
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
    // Logs the full state before each write.
    Logger.d( TAG, toString() );
    Uri sync_uri =  null;
    if (mID != null)
    {
      sync_uri = LabelsDBContract.TextsOnPath.buildUriWithId(mID);
    }
    Uri base_uri = LabelsDBContract.TextsOnPath.CONTENT_URI;

    // Points, alignmentY and rangeAlignmentY are not part of this row.
    LabelsDBContract.TextsOnPath.Builder rec = LabelsDBContract.TextsOnPath.newBuilder()
        .setParentId(getParentID() )
        .setTag(tag)
        .setSid(sid)
        .setName(name)
        .setModifyText(modifyText)
        .set_text(text)
        .setScale(scale)
        .setFontSize(fontSize)
        .setFSize(fSize)
        .setMaxFontSize(maxFontSize)
        .setMaxFillPathCapacity( maxFillPathCapacity)
        .setScaleFontX(scaleFontX)
        .setAlignHorizontal(alignHorizontal)
        .setAlignVertical(alignVertical)
        .setColor(color)
        .setTypeface(typeface)
        .setStrokeStyle(strokeStyle)
        .setStrokeMiter(strokeMiter)
        .setStrokeJoin(strokeJoin)
        .setStrokeWidth(strokeWidth)
        .setDrawTarget(drawTarget)
        .setPushText(pushText);

    // The returned id replaces mID, binding a new object to its inserted row.
    mID = MechanoidUtils.save(mID, sync_uri, rec, base_uri );

    return mID;
  }

  @Override
  public boolean delete (boolean recurcive)
  {
    boolean result = false;
    // Without an id nothing is deleted and false is returned; otherwise the result reflects
    // deleteChildren.
    if (mID != null)
    {
      SQuery.newQuery().expr("_id", " = ", mID.longValue() ).delete(LabelsDBContract.TextsOnPath.CONTENT_URI);
      result = deleteChildren(recurcive);
    }
    return result;
  }

}
