/*
 * Active record for one row of the layers table, holding the row id plus sid, parent id, tag and
 * name. Setters mark their column dirty, createBuilder puts only dirty columns into the values
 * builder it returns to the ActiveRecord base, and fromCursor and get read a row by the fixed
 * positions in Indices before clearing all flags. Layer.load reads its rows through fromCursor. As
 * a Parcelable the record carries both values and dirty flags through parcels and Bundles.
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

public class LayersRecord extends ActiveRecord implements Parcelable 
{ 
	/**
	 * Factory for Mechanoid cursor-to-record code; it goes through fromCursor, so its records
	 * start clean, and reports the same PROJECTION that Indices depends on.
	 */
	private static ActiveRecordFactory<LayersRecord> sFactory = new ActiveRecordFactory<LayersRecord>() 
	{
        @Override
        public LayersRecord create(Cursor c) 
        {
            return LayersRecord.fromCursor(c);
        }
        @Override
        public String[] getProjection() 
        {
        	return PROJECTION;
        }
    };
        
    public static ActiveRecordFactory<LayersRecord> getFactory()
    {
    	return sFactory;
    }
    
    /**
     * Same column list as the factory, keeping base-class queries aligned with Indices.
     */
    protected String[] _getProjection()
    {
    	return PROJECTION;
    }
    
    /**
     * Column values; null or 0 until set by a setter, a cursor read or a parcel read.
     */
    private String mSid;
    private long mParentId;
    private String mTag;
    private String mName;
    
    /**
     * Per-column change flags: a setter raises one, makeDirty(false) clears them all, and
     * createBuilder reads them.
     */
    private boolean mSidDirty;
    private boolean mParentIdDirty;
    private boolean mTagDirty;
    private boolean mNameDirty;
    
	/**
	 * The order of names here fixes the positions in Indices; change both together or cursor reads
	 * shift to the wrong columns.
	 */
	public static String[] PROJECTION = new String[] {
             	    "_id",
             	    "sid",
             	    "parent_id",
             	    "tag",
             	    "name",
    };
	
	/**
	 * Position of each name in PROJECTION; for example "name" is the fifth entry, so NAME is 4.
	 */
	public interface Indices
	{
       	int _ID = 0;
       	int SID = 1;
       	int PARENT_ID = 2;
       	int TAG = 3;
       	int NAME = 4;
    }
        
    /**
     * Setting a value always marks it dirty, even when unchanged, so it is written on the next
     * save.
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
     
    /**
     * Binds the record to the layers content URI through the base constructor.
     */
    public LayersRecord()
    {
    	super(LabelsDBContract.Layers.CONTENT_URI);
    }

    /**
     * Must read in the same order and types as writeToParcel writes: id, sid, parent id, tag,
     * name, then the flag array.
     */
    private LayersRecord(Parcel in) 
    {
    	super(LabelsDBContract.Layers.CONTENT_URI);
    	
    	setId(in.readLong());
    	
		//initialize values
    	mSid = in.readString();
    	mParentId = in.readLong();
    	mTag = in.readString();
    	mName = in.readString();
    		                        
		//grab the bits that tell us which values are dirty
    	boolean[] dirtyFlags = new boolean[4];
		in.readBooleanArray(dirtyFlags);
		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		
    }
    
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Writes every value whether set or not, then the flags, so pending changes survive the trip
	 * through a parcel.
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

		//write dirty flags
		dest.writeBooleanArray(new boolean[] {
             	    mSidDirty,
             	    mParentIdDirty,
             	    mTagDirty,
             	    mNameDirty,
     	});	
	}
	
	/**
	 * Only dirty columns are added: after setTag on a record from fromCursor, the builder holds
	 * just tag; on a fresh record with nothing set it is empty.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder()
	{
		LabelsDBContract.Layers.Builder _builder = LabelsDBContract.Layers.newBuilder();
        	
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
        	
		return _builder;
	}
	
	/**
	 * Sets all four flags together; true forces every column into the next builder.
	 */
	@Override
	public void makeDirty(boolean isDirty)
	{
		mSidDirty = isDirty;
		mParentIdDirty = isDirty;
		mTagDirty = isDirty;
		mNameDirty = isDirty;
	}
	
	/**
	 * Uses the setters, so every column ends up dirty; the cursor must already sit on the wanted
	 * row.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor cursor)
	{
		setId(cursor.getLong(Indices._ID));
		setSid(cursor.getString(Indices.SID));
		setParentId(cursor.getLong(Indices.PARENT_ID));
		setTag(cursor.getString(Indices.TAG));
		setName(cursor.getString(Indices.NAME));
	}
	
    /**
     * Clearing the flags after the setters keeps a just-loaded record from rewriting all its
     * columns on save.
     */
    public static LayersRecord fromCursor(Cursor c) 
    {
    	LayersRecord item = new LayersRecord();
    	
    	item.setPropertiesFromCursor(c);
    	item.makeDirty(false);
    	return item;
    }
    
    /**
     * Sets this class's loader so the bundle can find CREATOR; the cast assumes the key holds a
     * LayersRecord.
     */
    public static LayersRecord fromBundle(Bundle bundle, String key)
    {
    	bundle.setClassLoader(LayersRecord.class.getClassLoader());
    	return (LayersRecord)bundle.getParcelable(key);
    }
    
    /**
     * Appends the id to the layers URI path and returns null when no row matches; the cursor is
     * closed in finally on both return paths.
     */
    public static LayersRecord get(long id) 
    {
		ContentResolver resolver = Mechanoid.getContentResolver();
		Cursor c = null;
		try
		{
			c = resolver.query(LabelsDBContract.Layers.CONTENT_URI.buildUpon()
    	                                .appendPath(String.valueOf(id))
    	                                .build(), PROJECTION, null, null, null);
    		
    
    		if(!c.moveToFirst())
    		{
    	    	return null;
    		}
    
    		return LayersRecord.fromCursor(c);
		}
		finally
		{
			Closeables.closeSilently(c);
		}
	}
    
    /**
     * Used by Android to rebuild records from parcels and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<LayersRecord> CREATOR
    = new Parcelable.Creator<LayersRecord>()
    {
    	public LayersRecord createFromParcel(Parcel in) 
    	{
    		return new LayersRecord(in);
    	}
    	
    	public LayersRecord[] newArray(int size) 
    	{
    		return new LayersRecord[size];
    	}
    };	
}
