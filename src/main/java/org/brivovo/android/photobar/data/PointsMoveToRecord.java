/*
 * Maps one row of the PointsMoveTo content URI onto an object with sid, parent id, tag, name,
 * position and x/y fields, saved back through ActiveRecord. Setters flag their column as dirty and
 * createBuilder copies only flagged columns into the values builder. Records from fromCursor or
 * get therefore start unflagged and write only later edits. Cursor columns are read by position,
 * so PROJECTION, Indices and setPropertiesFromCursor share one order. Parcel and Bundle round
 * trips carry the dirty flags along with the values.
 */
package org.brivovo.android.photobar.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.db.AbstractValuesBuilder;
import com.robotoworks.mechanoid.db.ActiveRecord;
import com.robotoworks.mechanoid.db.ActiveRecordFactory;
import com.robotoworks.mechanoid.util.Closeables;

public class PointsMoveToRecord
    extends ActiveRecord
    implements Parcelable
{
  /**
   * Factory used by ActiveRecord queries: each cursor row becomes a record via fromCursor, and its
   * projection is the same PROJECTION whose positions that method reads.
   */
  private static ActiveRecordFactory<PointsMoveToRecord> sFactory = new ActiveRecordFactory<PointsMoveToRecord>()
  {
     @Override
     public PointsMoveToRecord create(Cursor c)
     {
         return PointsMoveToRecord.fromCursor(c);
     }

     @Override
     public String[] getProjection()
     {
        return PROJECTION;
     }
  };

  public static ActiveRecordFactory<PointsMoveToRecord> getFactory()
  {
     return sFactory;
  }

  @Override
  protected String[] _getProjection()
  {
    return PROJECTION;
  }

    private String mSid;
  
  /**
   * Index of each column within PROJECTION, matching the positions setPropertiesFromCursor reads;
   * _ID sits at 0.
   */
  public static interface Indices
  {
	  		  
	  int SID = 1;
  
	  int PARENT_ID = 2;
  
	  int TAG = 3;
  
	  int NAME = 4;
  
	  int POSITION = 5;
  
	  int X = 6;
  
	  int Y = 7;
  
	  int _ID = 0;
  }

/**
 * Setting a value also flags it, so createBuilder includes it in the next write.
 */
public void setSid(String sid)
{
	mSid = sid;
	mSidDirty = true;
}

public String getSid()
{
	return mSid;
}

    private long mParentId;
  
public void setParentId(long parentId)
{
	mParentId = parentId;
	mParentIdDirty = true;
}

public long getParentId()
{
	return mParentId;
}

    private String mTag;
  
public void setTag(String tag)
{
	mTag = tag;
	mTagDirty = true;
}

public String getTag()
{
	return mTag;
}

    private String mName;
  
public void setName(String name)
{
	mName = name;
	mNameDirty = true;
}

public String getName()
{
	return mName;
}

    private long mPosition;
  
public void setPosition(long position)
{
	mPosition = position;
	mPositionDirty = true;
}

public long getPosition()
{
	return mPosition;
}

    private double mX;
  
public void setX(double x)
{
	mX = x;
	mXDirty = true;
}

public double getX()
{
	return mX;
}

    private double mY;
  
public void setY(double y)
{
	mY = y;
	mYDirty = true;
}

public double getY()
{
	return mY;
}
  
  /**
   * Per-column change flags, true when the value was set after load; createBuilder writes only
   * flagged columns.
   */
  private boolean mSidDirty;
  
  private boolean mParentIdDirty;
  
  private boolean mTagDirty;
  
  private boolean mNameDirty;
  
  private boolean mPositionDirty;
  
  private boolean mXDirty;
  
  private boolean mYDirty;
  
  
  /**
   * Columns at positions 0 to 7 in this order; changing it alone would shift values into the wrong
   * fields when reading.
   */
  public static String[] PROJECTION =
  {
  
    "_id",
  
    "sid",
  
    "parent_id",
  
    "tag",
  
    "name",
  
    "position",
  
    "x",
  
    "y"
  
  };

  public PointsMoveToRecord()
  {
    super(LabelsDBContract.PointsMoveTo.CONTENT_URI);
  }

  /**
   * Must read in the same order writeToParcel writes; direct field assignment skips the setters so
   * dirty flags are taken from the parcelled array instead of all becoming true.
   */
  private PointsMoveToRecord(Parcel in)
  {
    super(LabelsDBContract.PointsMoveTo.CONTENT_URI);
    
    setId(in.readLong());
    
    mSid = in.readString();
			      
    mParentId = in.readLong();
			      
    mTag = in.readString();
			      
    mName = in.readString();
			      
    mPosition = in.readLong();
			      
    mX = in.readDouble();
			      
    mY = in.readDouble();
			      
    // Seven slots in field order, sid first and y last, mirroring writeToParcel.
    boolean dirty[] = new boolean[7];
    in.readBooleanArray(dirty);
    mSidDirty = dirty[0];
    mParentIdDirty = dirty[1];
    mTagDirty = dirty[2];
    mNameDirty = dirty[3];
    mPositionDirty = dirty[4];
    mXDirty = dirty[5];
    mYDirty = dirty[6];
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(getId());
    
    dest.writeString(mSid);
		      
    dest.writeLong(mParentId);
		      
    dest.writeString(mTag);
		      
    dest.writeString(mName);
		      
    dest.writeLong(mPosition);
		      
    dest.writeDouble(mX);
		      
    dest.writeDouble(mY);
		      
    dest.writeBooleanArray(new boolean[]{
    	  mSidDirty,
    	  mParentIdDirty,
    	  mTagDirty,
    	  mNameDirty,
    	  mPositionDirty,
    	  mXDirty,
    	  mYDirty
    	});
  }

  public static final Parcelable.Creator<PointsMoveToRecord> CREATOR
      = new Parcelable.Creator<PointsMoveToRecord>() {
          public PointsMoveToRecord createFromParcel(Parcel in) {
              return new PointsMoveToRecord(in);
          }

          public PointsMoveToRecord[] newArray(int size) {
              return new PointsMoveToRecord[size];
          }
      };
    
  /**
   * Example: a record loaded with get, then given setX(1.5) and setY(2.0), yields a builder
   * holding only x and y.
   */
  @Override
  protected AbstractValuesBuilder createBuilder()
  {
    LabelsDBContract.PointsMoveTo.Builder builder = LabelsDBContract.PointsMoveTo.newBuilder();
    
    
    if(mSidDirty)
    {
      builder.setSid(mSid);
    }
  
    if(mParentIdDirty)
    {
      builder.setParentId(mParentId);
    }
  
    if(mTagDirty)
    {
      builder.setTag(mTag);
    }
  
    if(mNameDirty)
    {
      builder.setName(mName);
    }
  
    if(mPositionDirty)
    {
      builder.setPosition(mPosition);
    }
  
    if(mXDirty)
    {
      builder.setX(mX);
    }
  
    if(mYDirty)
    {
      builder.setY(mY);
    }
  
    return builder;
  }
  
  /**
   * All seven flags take the given value: true forces every column into the next builder, false
   * treats the record as unchanged.
   */
  @Override
  public void makeDirty(boolean conflict)
  {
    
      mSidDirty = conflict;
    
      mParentIdDirty = conflict;
    
      mTagDirty = conflict;
    
      mNameDirty = conflict;
    
      mPositionDirty = conflict;
    
      mXDirty = conflict;
    
      mYDirty = conflict;
    
  }
  
  /**
   * Cursor must come from a PROJECTION query; the setters flag every column, which fromCursor then
   * resets.
   */
  @Override
  protected void setPropertiesFromCursor(Cursor c)
  {
    setId(c.getLong(0));
    
    setSid(c.getString(1));
   
    setParentId(c.getLong(2));
   
    setTag(c.getString(3));
   
    setName(c.getString(4));
   
    setPosition(c.getLong(5));
   
    setX(c.getDouble(6));
   
    setY(c.getDouble(7));
  }
  
  public static PointsMoveToRecord fromCursor(Cursor c)
  {
    PointsMoveToRecord item = new PointsMoveToRecord();
    item.setPropertiesFromCursor(c);
    // Clears the flags the setters raised while reading, so an untouched record writes nothing.
    item.makeDirty(false);
    return item;
  }
  
  public static PointsMoveToRecord fromBundle(Bundle bundle, String key)
  {
    // Sets this class's loader so the bundle can unparcel the record with CREATOR.
    bundle.setClassLoader(PointsMoveToRecord.class.getClassLoader());
    return bundle.getParcelable(key);
  }
  
  public static PointsMoveToRecord get(long id)
  {
    Cursor c = null;
    ContentResolver cr = Mechanoid.getContentResolver();
    try
    {
      // Builds CONTENT_URI with the id appended, for example id 7 becomes CONTENT_URI/7.
      c = cr.query(LabelsDBContract.PointsMoveTo.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), PROJECTION, null, null, null);

      // An empty result returns null; the cursor is still closed in finally.
      if(!c.moveToFirst())
      {
        return null;
      }
      
      return PointsMoveToRecord.fromCursor(c);
    }
    finally
    {
      Closeables.closeSilently(c);
    }
  }
}
