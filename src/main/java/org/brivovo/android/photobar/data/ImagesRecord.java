/*
 * Active record for one row of the images table, holding the row id plus eleven columns: sid,
 * parent id, tag, name, four doubles for position and size, and the filter, src and drawTarget
 * strings. Every setter marks its own column dirty, and createBuilder copies only dirty columns
 * into the values builder it hands back to the ActiveRecord base, so unchanged columns are left
 * out. Rows come in through fromCursor or get, which read each column by its fixed position in
 * Indices and then clear every dirty flag. The record can also travel through parcels and Bundles,
 * carrying both its values and its dirty flags.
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

public class ImagesRecord extends ActiveRecord implements Parcelable 
{ 
	/**
	 * Factory for Mechanoid code that builds records from cursors; it reuses fromCursor, so the
	 * records it makes start with no dirty columns, and it reports the same PROJECTION that the
	 * Indices positions assume.
	 */
	private static ActiveRecordFactory<ImagesRecord> sFactory = new ActiveRecordFactory<ImagesRecord>() 
	{
        @Override
        public ImagesRecord create(Cursor c) 
        {
            return ImagesRecord.fromCursor(c);
        }
        @Override
        public String[] getProjection() 
        {
        	return PROJECTION;
        }
    };
        
    public static ActiveRecordFactory<ImagesRecord> getFactory()
    {
    	return sFactory;
    }
    
    /**
     * Gives the base class the same column list as the factory, so any query made with it lines up
     * with Indices.
     */
    protected String[] _getProjection()
    {
    	return PROJECTION;
    }
    
    /**
     * Current column values; they keep Java defaults (null or 0) until a setter, a cursor read or
     * a parcel read fills them.
     */
    private String mSid;
    private long mParentId;
    private String mTag;
    private String mName;
    private double mX;
    private double mY;
    private double mWidth;
    private double mHeight;
    private String mFilter;
    private String mSrc;
    private String mDrawTarget;
    
    /**
     * One flag per column, set by the matching setter and cleared by makeDirty(false);
     * createBuilder writes a column only when its flag is true.
     */
    private boolean mSidDirty;
    private boolean mParentIdDirty;
    private boolean mTagDirty;
    private boolean mNameDirty;
    private boolean mXDirty;
    private boolean mYDirty;
    private boolean mWidthDirty;
    private boolean mHeightDirty;
    private boolean mFilterDirty;
    private boolean mSrcDirty;
    private boolean mDrawTargetDirty;
    
	/**
	 * Column order here is a contract: Indices gives each name's position in this array, so adding
	 * or reordering a name needs the same change there, or setPropertiesFromCursor reads the wrong
	 * columns.
	 */
	public static String[] PROJECTION = new String[] {
             	    "_id",
             	    "sid",
             	    "parent_id",
             	    "tag",
             	    "name",
             	    "x",
             	    "y",
             	    "width",
             	    "height",
             	    "filter",
             	    "src",
             	    "drawTarget",
    };
	
	/**
	 * Positions of each column in PROJECTION; for example "x" is the sixth entry, so X is 5.
	 */
	public interface Indices
	{
       	int _ID = 0;
       	int SID = 1;
       	int PARENT_ID = 2;
       	int TAG = 3;
       	int NAME = 4;
       	int X = 5;
       	int Y = 6;
       	int WIDTH = 7;
       	int HEIGHT = 8;
       	int FILTER = 9;
       	int SRC = 10;
       	int DRAW_TARGET = 11;
    }
        
    /**
     * Each setter marks its column dirty even when the new value equals the old one, so the column
     * is included in the next builder.
     */
    public void setSid(String paramSid)
    {
    	mSid = paramSid;		
    	mSidDirty = true;
    }
    
    public String getSid()
    {
    	return mSid;
    }
         
    
    public void setParentId(long paramParentId)
    {
    	mParentId = paramParentId;		
    	mParentIdDirty = true;
    }
    
    public long getParentId()
    {
    	return mParentId;
    }
         
    
    public void setTag(String paramTag)
    {
    	mTag = paramTag;		
    	mTagDirty = true;
    }
    
    public String getTag()
    {
    	return mTag;
    }
         
    
    public void setName(String paramName)
    {
    	mName = paramName;		
    	mNameDirty = true;
    }
    
    public String getName()
    {
    	return mName;
    }
         
    
    public void setX(double paramX)
    {
    	mX = paramX;		
    	mXDirty = true;
    }
    
    public double getX()
    {
    	return mX;
    }
         
    
    public void setY(double paramY)
    {
    	mY = paramY;		
    	mYDirty = true;
    }
    
    public double getY()
    {
    	return mY;
    }
         
    
    public void setWidth(double paramWidth)
    {
    	mWidth = paramWidth;		
    	mWidthDirty = true;
    }
    
    public double getWidth()
    {
    	return mWidth;
    }
         
    
    public void setHeight(double paramHeight)
    {
    	mHeight = paramHeight;		
    	mHeightDirty = true;
    }
    
    public double getHeight()
    {
    	return mHeight;
    }
         
    
    public void setFilter(String paramFilter)
    {
    	mFilter = paramFilter;		
    	mFilterDirty = true;
    }
    
    public String getFilter()
    {
    	return mFilter;
    }
         
    
    public void setSrc(String paramSrc)
    {
    	mSrc = paramSrc;		
    	mSrcDirty = true;
    }
    
    public String getSrc()
    {
    	return mSrc;
    }
         
    
    public void setDrawTarget(String paramDrawTarget)
    {
    	mDrawTarget = paramDrawTarget;		
    	mDrawTargetDirty = true;
    }
    
    public String getDrawTarget()
    {
    	return mDrawTarget;
    }
     
    /**
     * Binds the record to the images content URI through the base constructor.
     */
    public ImagesRecord()
    {
    	super(LabelsDBContract.Images.CONTENT_URI);
    }

    /**
     * Rebuilds a record written by writeToParcel; reads must follow the exact order and types of
     * the writes: id first, then the eleven values, then the dirty-flag array.
     */
    private ImagesRecord(Parcel in) 
    {
    	super(LabelsDBContract.Images.CONTENT_URI);
    	
    	setId(in.readLong());
    	
		//initialize values
    	mSid = in.readString();
    	mParentId = in.readLong();
    	mTag = in.readString();
    	mName = in.readString();
    	mX = in.readDouble();
    	mY = in.readDouble();
    	mWidth = in.readDouble();
    	mHeight = in.readDouble();
    	mFilter = in.readString();
    	mSrc = in.readString();
    	mDrawTarget = in.readString();
    		                        
		//grab the bits that tell us which values are dirty
    	boolean[] dirtyFlags = new boolean[11];
		in.readBooleanArray(dirtyFlags);
		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		mXDirty = dirtyFlags[4];
		mYDirty = dirtyFlags[5];
		mWidthDirty = dirtyFlags[6];
		mHeightDirty = dirtyFlags[7];
		mFilterDirty = dirtyFlags[8];
		mSrcDirty = dirtyFlags[9];
		mDrawTargetDirty = dirtyFlags[10];
		
    }
    
	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	/**
	 * Writes the id, every value whether set or not, then the dirty flags, so a record passed
	 * between components keeps both its data and which columns still need writing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		//write to the Parcel:
		//write the id
		dest.writeLong(getId());
		
		//write out the properties.  For now we just 
		//write all of them, even if they are not set.
		dest.writeString(mSid);
		dest.writeLong(mParentId);
		dest.writeString(mTag);
		dest.writeString(mName);
		dest.writeDouble(mX);
		dest.writeDouble(mY);
		dest.writeDouble(mWidth);
		dest.writeDouble(mHeight);
		dest.writeString(mFilter);
		dest.writeString(mSrc);
		dest.writeString(mDrawTarget);		

		//write dirty flags
		dest.writeBooleanArray(new boolean[] {
             	    mSidDirty,
             	    mParentIdDirty,
             	    mTagDirty,
             	    mNameDirty,
             	    mXDirty,
             	    mYDirty,
             	    mWidthDirty,
             	    mHeightDirty,
             	    mFilterDirty,
             	    mSrcDirty,
             	    mDrawTargetDirty,
     	});	
	}
	
	/**
	 * Builds the values from dirty columns only: a record fresh from fromCursor yields an empty
	 * builder, while a new record after setX(1.5) and setName yields just x and name.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder()
	{
		LabelsDBContract.Images.Builder _builder = LabelsDBContract.Images.newBuilder();
        	
		if(mSidDirty) 
		{
			_builder.setSid(mSid);
		}
		if(mParentIdDirty) 
		{
			_builder.setParentId(mParentId);
		}
		if(mTagDirty) 
		{
			_builder.setTag(mTag);
		}
		if(mNameDirty) 
		{
			_builder.setName(mName);
		}
		if(mXDirty) 
		{
			_builder.setX(mX);
		}
		if(mYDirty) 
		{
			_builder.setY(mY);
		}
		if(mWidthDirty) 
		{
			_builder.setWidth(mWidth);
		}
		if(mHeightDirty) 
		{
			_builder.setHeight(mHeight);
		}
		if(mFilterDirty) 
		{
			_builder.setFilter(mFilter);
		}
		if(mSrcDirty) 
		{
			_builder.setSrc(mSrc);
		}
		if(mDrawTargetDirty) 
		{
			_builder.setDrawTarget(mDrawTarget);
		}
        	
		return _builder;
	}
	
	/**
	 * Sets all eleven flags at once; false marks the record as matching the stored row, true
	 * forces every column into the next builder.
	 */
	@Override
	public void makeDirty(boolean isDirty)
	{
		mSidDirty = isDirty;
		mParentIdDirty = isDirty;
		mTagDirty = isDirty;
		mNameDirty = isDirty;
		mXDirty = isDirty;
		mYDirty = isDirty;
		mWidthDirty = isDirty;
		mHeightDirty = isDirty;
		mFilterDirty = isDirty;
		mSrcDirty = isDirty;
		mDrawTargetDirty = isDirty;
	}
	
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned. Values go through
	 * the public setters, which sets every dirty flag as a side effect.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor cursor)
	{
		setId(cursor.getLong(Indices._ID));
		setSid(cursor.getString(Indices.SID));
		setParentId(cursor.getLong(Indices.PARENT_ID));
		setTag(cursor.getString(Indices.TAG));
		setName(cursor.getString(Indices.NAME));
		setX(cursor.getDouble(Indices.X));
		setY(cursor.getDouble(Indices.Y));
		setWidth(cursor.getDouble(Indices.WIDTH));
		setHeight(cursor.getDouble(Indices.HEIGHT));
		setFilter(cursor.getString(Indices.FILTER));
		setSrc(cursor.getString(Indices.SRC));
		setDrawTarget(cursor.getString(Indices.DRAW_TARGET));
	}
	
    /**
     * The flags are cleared after the setters ran; without that step a freshly loaded record would
     * write back every column on its next save.
     */
    public static ImagesRecord fromCursor(Cursor c) 
    {
    	ImagesRecord item = new ImagesRecord();
    	
    	item.setPropertiesFromCursor(c);
    	item.makeDirty(false);
    	return item;
    }
    
    /**
     * The bundle needs this class's loader to find CREATOR when unparcelling; the cast assumes the
     * key holds an ImagesRecord.
     */
    public static ImagesRecord fromBundle(Bundle bundle, String key)
    {
    	bundle.setClassLoader(ImagesRecord.class.getClassLoader());
    	return (ImagesRecord)bundle.getParcelable(key);
    }
    
    /**
     * Queries a single row by appending the id to the content URI path, so id 7 queries the images
     * URI plus "/7"; returns null when no row matches, and the finally block closes the cursor on
     * both return paths.
     */
    public static ImagesRecord get(long id) 
    {
		ContentResolver resolver = Mechanoid.getContentResolver();
		Cursor c = null;
		try
		{
			c = resolver.query(LabelsDBContract.Images.CONTENT_URI.buildUpon()
    	                                .appendPath(String.valueOf(id))
    	                                .build(), PROJECTION, null, null, null);
    		
    
    		if(!c.moveToFirst())
    		{
    	    	return null;
    		}
    
    		return ImagesRecord.fromCursor(c);
		}
		finally
		{
			Closeables.closeSilently(c);
		}
	}
    
    /**
     * Android calls this to recreate records from parcels and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<ImagesRecord> CREATOR
    = new Parcelable.Creator<ImagesRecord>()
    {
    	public ImagesRecord createFromParcel(Parcel in) 
    	{
    		return new ImagesRecord(in);
    	}
    	
    	public ImagesRecord[] newArray(int size) 
    	{
    		return new ImagesRecord[size];
    	}
    };	
}
