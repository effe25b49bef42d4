/*
 * Maps one row of the PointsLineTo content URI onto an object holding sid, parent id, tag, name,
 * position and x/y coordinates, and writes changes back through ActiveRecord. Each setter marks
 * its column dirty, and createBuilder passes only dirty columns to the values builder. A record
 * read through fromCursor or get therefore starts clean and writes only what changed later. Rows
 * are read by fixed column positions, so PROJECTION, Indices and setPropertiesFromCursor must keep
 * one order. Records also pass through Parcels and Bundles with their dirty flags kept.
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

public class PointsLineToRecord
    extends ActiveRecord
    implements Parcelable
{
  /**
   * Turns each cursor row of a factory-driven query into a clean record via fromCursor, using
   * PROJECTION so the fixed positions read there line up.
   */
  private static ActiveRecordFactory<PointsLineToRecord> sFactory = new ActiveRecordFactory<PointsLineToRecord>()
  {
     @Override
     public PointsLineToRecord create(Cursor c)
     {
         return PointsLineToRecord.fromCursor(c);
     }

     @Override
     public String[] getProjection()
     {
        return PROJECTION;
     }
  };

  public static ActiveRecordFactory<PointsLineToRecord> getFactory()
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
   * Positions of each column within PROJECTION, the same indexes setPropertiesFromCursor reads,
   * with _ID first at 0.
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
 * Each setter also raises its dirty flag, so the new value is included by createBuilder.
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
   * One flag per stored column except _id; true means the value changed since load and is written
   * through createBuilder.
   */
  private boolean mSidDirty;
  
  private boolean mParentIdDirty;
  
  private boolean mTagDirty;
  
  private boolean mNameDirty;
  
  private boolean mPositionDirty;
  
  private boolean mXDirty;
  
  private boolean mYDirty;
  
  
  /**
   * This order fixes positions 0 to 7 on the cursor; reordering it without Indices and
   * setPropertiesFromCursor would put values into the wrong fields.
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

  public PointsLineToRecord()
  {
    super(LabelsDBContract.PointsLineTo.CONTENT_URI);
  }

  /**
   * Reads in exactly the order writeToParcel writes; fields are assigned directly instead of
   * through setters so the dirty flags come from the trailing array, not forced true.
   */
  private PointsLineToRecord(Parcel in)
  {
    super(LabelsDBContract.PointsLineTo.CONTENT_URI);
    
    setId(in.readLong());
    
    mSid = in.readString();
			      
    mParentId = in.readLong();
			      
    mTag = in.readString();
			      
    mName = in.readString();
			      
    mPosition = in.readLong();
			      
    mX = in.readDouble();
			      
    mY = in.readDouble();
			      
    // Length and slot order must match the array written in writeToParcel: slot 0 is sid through
    // slot 6 is y.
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
   * Zero, since the parcel carries no file descriptors.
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

  public static final Parcelable.Creator<PointsLineToRecord> CREATOR
      = new Parcelable.Creator<PointsLineToRecord>() {
          public PointsLineToRecord createFromParcel(Parcel in) {
              return new PointsLineToRecord(in);
          }

          public PointsLineToRecord[] newArray(int size) {
              return new PointsLineToRecord[size];
          }
      };
    
  /**
   * Example: after get(5) then setName("a"), only mNameDirty is true, so the builder carries just
   * the name column.
   */
  @Override
  protected AbstractValuesBuilder createBuilder()
  {
    LabelsDBContract.PointsLineTo.Builder builder = LabelsDBContract.PointsLineTo.newBuilder();
    
    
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
   * Sets all seven flags to the given value; true makes the next builder hold every column, false
   * marks the record as matching its stored row.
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
   * Expects a cursor queried with PROJECTION; the setters used here mark every column dirty, which
   * fromCursor clears afterwards.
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
  
  public static PointsLineToRecord fromCursor(Cursor c)
  {
    PointsLineToRecord item = new PointsLineToRecord();
    item.setPropertiesFromCursor(c);
    // Without this a freshly read record would report every column as changed.
    item.makeDirty(false);
    return item;
  }
  
  public static PointsLineToRecord fromBundle(Bundle bundle, String key)
  {
    // Gives the bundle this class's loader so the parcelled record can be rebuilt through CREATOR.
    bundle.setClassLoader(PointsLineToRecord.class.getClassLoader());
    return bundle.getParcelable(key);
  }
  
  public static PointsLineToRecord get(long id)
  {
    Cursor c = null;
    ContentResolver cr = Mechanoid.getContentResolver();
    try
    {
      // Appends the id as the last path segment, so id 42 selects CONTENT_URI/42.
      c = cr.query(LabelsDBContract.PointsLineTo.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), PROJECTION, null, null, null);

      // No matching row yields null rather than an empty record; the finally block still closes
      // the cursor on this path.
      if(!c.moveToFirst())
      {
        return null;
      }
      
      return PointsLineToRecord.fromCursor(c);
    }
    finally
    {
      Closeables.closeSilently(c);
    }
  }
}
