/*
 * Active record for one row of the PointsCubicTo table: id, sid, parent id, tag, name, position
 * and three x/y coordinate pairs. Each setter raises a matching dirty flag, and createBuilder
 * copies only flagged columns into the values builder used to write the row. A record comes from a
 * cursor through fromCursor, from a parcel through CREATOR, or by id through get. fromCursor
 * clears the flags, so a loaded record that is left unchanged writes no columns. PROJECTION,
 * Indices, setPropertiesFromCursor and the parcel read and write order all depend on the same
 * column order.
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

public class PointsCubicToRecord extends ActiveRecord implements Parcelable {

	/**
	 * Lets generic code build typed records from a cursor opened with this record's own
	 * projection.
	 */
	private static ActiveRecordFactory<PointsCubicToRecord> sFactory = new ActiveRecordFactory<PointsCubicToRecord>() {
		@Override
		public PointsCubicToRecord create(Cursor c) {
			return PointsCubicToRecord.fromCursor(c);
		}

		@Override
		public String[] getProjection() {
			return PointsCubicToRecord.PROJECTION;
		}
	};

	public static final Parcelable.Creator<PointsCubicToRecord> CREATOR =
		new Parcelable.Creator<PointsCubicToRecord>() {
			@Override
			public PointsCubicToRecord createFromParcel(Parcel in) {
				return new PointsCubicToRecord(in);
			}

			@Override
			public PointsCubicToRecord[] newArray(int size) {
				return new PointsCubicToRecord[size];
			}
		};

	public static ActiveRecordFactory<PointsCubicToRecord> getFactory() {
		return sFactory;
	}

	/**
	 * The column order here fixes the numeric indices used by Indices and setPropertiesFromCursor,
	 * so reordering it means changing both.
	 */
	public static String[] PROJECTION = new String[] { "_id",
	                                                   "sid",
	                                                   "parent_id",
	                                                   "tag",
	                                                   "name",
	                                                   "position",
	                                                   "x1",
	                                                   "y1",
	                                                   "x2",
	                                                   "y2",
	                                                   "x3",
	                                                   "y3" };
	/**
	 * Position of each column in PROJECTION; for example, X1 = 6 because x1 is the seventh name
	 * listed.
	 */
	public static interface Indices {
		int _ID = 0;
		int SID = 1;
		int PARENT_ID = 2;
		int TAG = 3;
		int NAME = 4;
		int POSITION = 5;
		int X1 = 6;
		int Y1 = 7;
		int X2 = 8;
		int Y2 = 9;
		int X3 = 10;
		int Y3 = 11;
	}

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	private String mSid;
	public void setSid(String value) {
		mSid = value;
		mSidDirty = true;
	}

	public String getSid() {
		return mSid;
	}

	private long mParentId;
	public void setParentId(long value) {
		mParentId = value;
		mParentIdDirty = true;
	}

	public long getParentId() {
		return mParentId;
	}

	private String mTag;
	public void setTag(String value) {
		mTag = value;
		mTagDirty = true;
	}

	public String getTag() {
		return mTag;
	}

	private String mName;
	public void setName(String value) {
		mName = value;
		mNameDirty = true;
	}

	public String getName() {
		return mName;
	}

	private long mPosition;
	public void setPosition(long value) {
		mPosition = value;
		mPositionDirty = true;
	}

	public long getPosition() {
		return mPosition;
	}

	private double mX1;
	public void setX1(double value) {
		mX1 = value;
		mX1Dirty = true;
	}

	public double getX1() {
		return mX1;
	}

	private double mY1;
	public void setY1(double value) {
		mY1 = value;
		mY1Dirty = true;
	}

	public double getY1() {
		return mY1;
	}

	private double mX2;
	public void setX2(double value) {
		mX2 = value;
		mX2Dirty = true;
	}

	public double getX2() {
		return mX2;
	}

	private double mY2;
	public void setY2(double value) {
		mY2 = value;
		mY2Dirty = true;
	}

	public double getY2() {
		return mY2;
	}

	private double mX3;
	public void setX3(double value) {
		mX3 = value;
		mX3Dirty = true;
	}

	public double getX3() {
		return mX3;
	}

	private double mY3;
	public void setY3(double value) {
		mY3 = value;
		mY3Dirty = true;
	}

	public double getY3() {
		return mY3;
	}

	/**
	 * Set by the setters, cleared or forced by makeDirty, and carried through parcels so that
	 * unsaved changes survive.
	 */
	private boolean mSidDirty;
	private boolean mParentIdDirty;
	private boolean mTagDirty;
	private boolean mNameDirty;
	private boolean mPositionDirty;
	private boolean mX1Dirty;
	private boolean mY1Dirty;
	private boolean mX2Dirty;
	private boolean mY2Dirty;
	private boolean mX3Dirty;
	private boolean mY3Dirty;

	public PointsCubicToRecord() {
		super(LabelsDBContract.PointsCubicTo.CONTENT_URI);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: the id first, then the eleven
	 * column values.
	 */
	private PointsCubicToRecord(Parcel in) {
		super(LabelsDBContract.PointsCubicTo.CONTENT_URI);
		setId(in.readLong());
		mSid = in.readString();
		mParentId = in.readLong();
		mTag = in.readString();
		mName = in.readString();
		mPosition = in.readLong();
		mX1 = in.readDouble();
		mY1 = in.readDouble();
		mX2 = in.readDouble();
		mY2 = in.readDouble();
		mX3 = in.readDouble();
		mY3 = in.readDouble();

		// The array length must equal the eleven flags written by writeToParcel, because
		// readBooleanArray rejects a length mismatch.
		boolean[] dirtyFlags = new boolean[11];
		in.readBooleanArray(dirtyFlags);
		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		mPositionDirty = dirtyFlags[4];
		mX1Dirty = dirtyFlags[5];
		mY1Dirty = dirtyFlags[6];
		mX2Dirty = dirtyFlags[7];
		mY2Dirty = dirtyFlags[8];
		mX3Dirty = dirtyFlags[9];
		mY3Dirty = dirtyFlags[10];
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(mSid);
		dest.writeLong(mParentId);
		dest.writeString(mTag);
		dest.writeString(mName);
		dest.writeLong(mPosition);
		dest.writeDouble(mX1);
		dest.writeDouble(mY1);
		dest.writeDouble(mX2);
		dest.writeDouble(mY2);
		dest.writeDouble(mX3);
		dest.writeDouble(mY3);

		// The flag order here matches the indices read back in the parcel constructor, with sid
		// first and y3 last.
		dest.writeBooleanArray(new boolean[]{
				mSidDirty,
				mParentIdDirty,
				mTagDirty,
				mNameDirty,
				mPositionDirty,
				mX1Dirty,
				mY1Dirty,
				mX2Dirty,
				mY2Dirty,
				mX3Dirty,
				mY3Dirty
		});
	}

	@Override
	protected AbstractValuesBuilder createBuilder() {
		// A new record with no setter called yields an empty builder, and a loaded record yields
		// only the columns changed since loading.
		LabelsDBContract.PointsCubicTo.Builder builder = LabelsDBContract.PointsCubicTo.newBuilder();
			if(mSidDirty)
				builder.setSid(mSid);
			if(mParentIdDirty)
				builder.setParentId(mParentId);
			if(mTagDirty)
				builder.setTag(mTag);
			if(mNameDirty)
				builder.setName(mName);
			if(mPositionDirty)
				builder.setPosition(mPosition);
			if(mX1Dirty)
				builder.setX1(mX1);
			if(mY1Dirty)
				builder.setY1(mY1);
			if(mX2Dirty)
				builder.setX2(mX2);
			if(mY2Dirty)
				builder.setY2(mY2);
			if(mX3Dirty)
				builder.setX3(mX3);
			if(mY3Dirty)
				builder.setY3(mY3);
		return builder;
	}

	@Override
	public void makeDirty(boolean dirty) {
		mSidDirty = dirty;
		mParentIdDirty = dirty;
		mTagDirty = dirty;
		mNameDirty = dirty;
		mPositionDirty = dirty;
		mX1Dirty = dirty;
		mY1Dirty = dirty;
		mX2Dirty = dirty;
		mY2Dirty = dirty;
		mX3Dirty = dirty;
		mY3Dirty = dirty;
	}

	@Override
	protected void setPropertiesFromCursor(Cursor c) {
		// Reads by fixed index, so the cursor must use PROJECTION order; going through the setters
		// marks every column dirty until the caller clears the flags.
		setId(c.getLong(0));
		setSid(c.getString(1));
		setParentId(c.getLong(2));
		setTag(c.getString(3));
		setName(c.getString(4));
		setPosition(c.getLong(5));
		setX1(c.getDouble(6));
		setY1(c.getDouble(7));
		setX2(c.getDouble(8));
		setY2(c.getDouble(9));
		setX3(c.getDouble(10));
		setY3(c.getDouble(11));
	}

	public static PointsCubicToRecord fromCursor(Cursor c) {
		PointsCubicToRecord item = new PointsCubicToRecord();
		item.setPropertiesFromCursor(c);
		item.makeDirty(false);
		return item;
	}

	public static PointsCubicToRecord fromBundle(Bundle bundle, String key) {
		// Setting the class loader lets the bundle resolve this class while unparceling; a missing
		// key gives null.
		bundle.setClassLoader(PointsCubicToRecord.class.getClassLoader());
		return bundle.getParcelable(key);
	}

	public static PointsCubicToRecord get(long id) {
	    Cursor c = null;
        ContentResolver resolver = Mechanoid.getContentResolver();
        try {
            // Targets one row by appending the id as a path segment; for example, id 42 gives the
            // table URI followed by /42.
            c = resolver.query(LabelsDBContract.PointsCubicTo.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), 
                    PROJECTION, null, null, null);
            
            // Returns null when no row has this id; the finally block still closes the cursor on
            // that early return.
            if(!c.moveToFirst()){
                return null;
            }
			return PointsCubicToRecord.fromCursor(c);
        } finally {
            Closeables.closeSilently(c);
        }
	}
}
