/*
 * Wraps one row of the adjustments table as an ActiveRecord with a dirty flag per column, and it
 * can be passed in a Parcel. Each setter stores the value and marks it dirty, and createBuilder
 * copies only dirty columns into the values to write. fromCursor fills every field and then clears
 * all flags, so a freshly read record writes nothing until it is changed. The Parcel round trip
 * carries the id, the values and the six flags. get(id) reads one row through the content
 * resolver.
 */
package org.brivovo.android.photobar.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.db.AbstractValuesBuilder;
import com.robotoworks.mechanoid.db.ActiveRecord;
import com.robotoworks.mechanoid.db.ActiveRecordFactory;
import com.robotoworks.mechanoid.util.Closeables;

public class AdjustmentsRecord extends ActiveRecord implements Parcelable {

	/**
	 * The shared factory lets provider actions turn cursor rows into records and tells them which
	 * columns to request.
	 */
	private static ActiveRecordFactory<AdjustmentsRecord> sFactory = new ActiveRecordFactory<AdjustmentsRecord>() {

		@Override
		public AdjustmentsRecord create(Cursor c) {
			return AdjustmentsRecord.fromCursor(c);
		}

		@Override
		public String[] getProjection() {
			return AdjustmentsRecord.PROJECTION;
		}
	};

	/**
	 * The order here must match Indices, because setPropertiesFromCursor reads columns by
	 * position. For example, "enabled" is at position 6, which is Indices.ENABLED.
	 */
	public static String[] PROJECTION = {
			"_id",
			"sid",
			"parent_id",
			"tag",
			"name",
			"predefined",
			"enabled"
	};

	public static interface Indices {
		public static final int _ID = 0;
		public static final int SID = 1;
		public static final int PARENT_ID = 2;
		public static final int TAG = 3;
		public static final int NAME = 4;
		public static final int PREDEFINED = 5;
		public static final int ENABLED = 6;
	}

	public static ActiveRecordFactory<AdjustmentsRecord> getFactory() {
		return sFactory;
	}

	private String mSid;

	private boolean mSidDirty;

	/**
	 * This value is 0 until set, and the id itself is kept by ActiveRecord through setId and
	 * getId, not here.
	 */
	private long mParentId;

	private boolean mParentIdDirty;

	private String mTag;

	private boolean mTagDirty;

	private String mName;

	private boolean mNameDirty;

	private String mPredefined;

	private boolean mPredefinedDirty;

	private boolean mEnabled;

	private boolean mEnabledDirty;

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	public void setSid(String sid) {
		mSid = sid;
		mSidDirty = true;
	}

	public String getSid() {
		return mSid;
	}

	public void setParentId(long parentId) { 
		mParentId = parentId; 
		mParentIdDirty = true; 
	}

	public long getParentId() {
		return mParentId;
	}

	public void setTag(String tag) {
		mTag = tag;
		mTagDirty = true;
	}

	public String getTag() {
		return mTag;
	}

	public void setName(String name) {
		mName = name;
		mNameDirty = true;
	}

	public String getName() {
		return mName;
	}

	public void setPredefined(String predefined) { 
		mPredefined = predefined; 
		mPredefinedDirty = true; 
	}

	public String getPredefined() {
		return mPredefined;
	}

	public void setEnabled(boolean enabled) { 
		mEnabled = enabled; 
		mEnabledDirty = true; 
	}

	public boolean getEnabled() {
		return mEnabled;
	}


	public AdjustmentsRecord() {
		super(LabelsDBContract.Adjustments.CONTENT_URI);
	}

	/**
	 * The read order must mirror writeToParcel exactly: id, sid, parent id, tag, name, predefined,
	 * enabled as an int, and then the flag array.
	 */
	private AdjustmentsRecord(Parcel in) {
		super(LabelsDBContract.Adjustments.CONTENT_URI);
		setId(in.readLong());
		mSid=in.readString();
		mParentId=in.readLong();
		mTag=in.readString();
		mName=in.readString();
		mPredefined=in.readString();
		mEnabled= in.readInt() > 0;

		// The length 6 must equal the length of the array written in writeToParcel. Adding a
		// column means growing both arrays and keeping their order.
		boolean[] dirtyFlags = new boolean[6];
		in.readBooleanArray(dirtyFlags);
		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		mPredefinedDirty = dirtyFlags[4];
		mEnabledDirty = dirtyFlags[5];
	}

	@Override
	public int describeContents () {
		return 0;
	}
 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(mSid);
		dest.writeLong(mParentId);
		dest.writeString(mTag);
		dest.writeString(mName);
		dest.writeString(mPredefined);
		// The boolean goes into the Parcel as 1 or 0, and the reader treats any value above 0 as
		// true.
		dest.writeInt(mEnabled ? 1 : 0); 
		
		boolean[] dirtyFlags = {mSidDirty,mParentIdDirty,mTagDirty,mNameDirty,mPredefinedDirty,mEnabledDirty};
		dest.writeBooleanArray(dirtyFlags);
	}

	@Override
	protected AbstractValuesBuilder createBuilder() {
		// Only dirty columns are added. For example, after fromCursor followed by setName("x"),
		// the builder holds only name.
		LabelsDBContract.Adjustments.Builder builder = LabelsDBContract.Adjustments.newBuilder();

		if(mSidDirty) builder.setSid(mSid);

		if(mParentIdDirty) builder.setParentId(mParentId);

		if(mTagDirty) builder.setTag(mTag);

		if(mNameDirty) builder.setName(mName);

		if(mPredefinedDirty) builder.setPredefined(mPredefined);

		if(mEnabledDirty) builder.setEnabled(mEnabled);

		return builder;
	}

	@Override
	public void makeDirty(boolean dirty) {

		mSidDirty = dirty;
		mParentIdDirty = dirty;
		mTagDirty = dirty;
		mNameDirty = dirty;
		mPredefinedDirty = dirty;
		mEnabledDirty = dirty;
	}

	@Override
	protected void setPropertiesFromCursor(Cursor c) {

		// The fields are set through the setters, which marks every column dirty. fromCursor
		// clears the flags afterwards.
		setId(c.getLong(Indices._ID));

		setSid(c.getString(Indices.SID));

		setParentId(c.getLong(Indices.PARENT_ID));

		setTag(c.getString(Indices.TAG));

		setName(c.getString(Indices.NAME));

		setPredefined(c.getString(Indices.PREDEFINED));

		// The column is read as an integer, so 1 becomes true and 0 or a negative value becomes
		// false.
		setEnabled(c.getInt(Indices.ENABLED) > 0);

	}

	public static AdjustmentsRecord fromCursor(Cursor c) {
		AdjustmentsRecord item = new AdjustmentsRecord();
		item.setPropertiesFromCursor(c);
		item.makeDirty(false);
		return item;
	}

	public static AdjustmentsRecord fromBundle(Bundle bundle, String key) {
		// The class loader is set so the Bundle can find AdjustmentsRecord when it unparcels the
		// value.
		bundle.setClassLoader(AdjustmentsRecord.class.getClassLoader());
		return (AdjustmentsRecord) bundle.getParcelable(key);
	}

	public static final Parcelable.Creator<AdjustmentsRecord> CREATOR = new Parcelable.Creator<AdjustmentsRecord>() {
 
		@Override
		public AdjustmentsRecord createFromParcel(Parcel in) {
			return new AdjustmentsRecord(in);
		}

        @Override
        public AdjustmentsRecord[] newArray(int size) {
                return new AdjustmentsRecord[size];
        }

	};

	public static AdjustmentsRecord get(long id) {
		ContentResolver resolver = Mechanoid.getContentResolver();

		// For id 7 this builds ".../adjustments/7", which the provider matches as ADJUSTMENTS_ID.
		Uri uri = LabelsDBContract.Adjustments.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();

		Cursor c = null;

		try {
			c = resolver.query(uri, PROJECTION, null, null, null);

			// An empty result gives null rather than a record with default values.
			if(!c.moveToFirst()){
				return null;
			}

			return fromCursor(c);
		} finally {
			Closeables.closeSilently(c);
		}
	}

}
