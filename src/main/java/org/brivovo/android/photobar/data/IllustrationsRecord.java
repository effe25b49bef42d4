/*
 * Holds one row of the Illustrations table as a Mechanoid active record, keeping every column
 * beside a dirty flag. Each setter marks its column dirty, and createBuilder copies only dirty
 * columns. A save through the base class therefore writes just what changed since the flags were
 * last cleared. fromCursor fills a record through the setters and then clears all flags, so a
 * freshly read record starts clean. Through Parcel the same fields travel in one fixed order
 * followed by the ten flags, and PROJECTION with Indices fixes the column positions used when
 * reading a cursor.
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

public class IllustrationsRecord extends ActiveRecord implements Parcelable {

	/**
	 * Lets Mechanoid queries turn each cursor row into a record. It relies on the cursor having
	 * been queried with PROJECTION, since fromCursor reads by position.
	 */
	private static ActiveRecordFactory<IllustrationsRecord> sFactory = new ActiveRecordFactory<IllustrationsRecord>() {

		@Override
		public IllustrationsRecord create(android.database.Cursor cursor) {
			return fromCursor(cursor);
		}

		@Override
		public String[] getProjection() {
			return PROJECTION;
		}

	};

	/**
	 * Rebuilds a record, dirty flags included, through the private Parcel constructor.
	 */
	public static final Creator<IllustrationsRecord> CREATOR = new Creator<IllustrationsRecord>() {
        @Override
        public IllustrationsRecord createFromParcel(Parcel source) {
            return new IllustrationsRecord(source);
        }

        @Override
        public IllustrationsRecord[] newArray(int size) {
            return new IllustrationsRecord[size];
        }
    };

    public static ActiveRecordFactory<IllustrationsRecord> getFactory(){
		return sFactory;
	}


    /**
     * The column order here must match Indices exactly, because setPropertiesFromCursor reads by
     * index. A new column needs an entry in both, at the same position.
     */
    public static String[] PROJECTION = new String[] { "_id", "sid", "tag", "name",
            "version", "pcm", "width", "height", "title", "icon", "description" };

	/**
	 * Positions within PROJECTION. For example, PCM = 5 selects the sixth name, "pcm".
	 */
	public static interface Indices {

		public static final int _ID = 0;

		public static final int SID = 1;

		public static final int TAG = 2;

		public static final int NAME = 3;

		public static final int VERSION = 4;

		public static final int PCM = 5;

		public static final int WIDTH = 6;

		public static final int HEIGHT = 7;

		public static final int TITLE = 8;

		public static final int ICON = 9;

		public static final int DESCRIPTION = 10;

	}

	@Override
    protected String[] _getProjection() {
        return PROJECTION;
    }

	/**

	 * @param sid
	 *            the value
	 */
	public void setSid(String sid) {
		// Marks the column dirty even when the value is unchanged, so the next createBuilder
		// writes it anyway. Every setter below follows this pattern.
		this.mSid = sid;
		this.mSidDirty = true;
	}

	private String mSid;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getSid() {
		return this.mSid;
	}

	/**
	 * Decides whether createBuilder includes the sid column. Each other flag does the same for its
	 * own column.
	 */
	private boolean mSidDirty;

	/**

	 * @param tag
	 *            the value
	 */
	public void setTag(String tag) {
		this.mTag = tag;
		this.mTagDirty = true;
	}

	private String mTag;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getTag() {
		return this.mTag;
	}

	private boolean mTagDirty;

	/**

	 * @param name
	 *            the value
	 */
	public void setName(String name) {
		this.mName = name;
		this.mNameDirty = true;
	}

	private String mName;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getName() {
		return this.mName;
	}

	private boolean mNameDirty;


	public void setVersion(long version) {
		this.mVersion = version;
		this.mVersionDirty = true;
	}

	private long mVersion;


	public long getVersion() {
		return this.mVersion;
	}

	private boolean mVersionDirty;

	/**

	 * @param pcm
	 *            the value
	 */
	public void setPcm(double pcm) {
		this.mPcm = pcm;
		this.mPcmDirty = true;
	}

	/**
	 * Stored as double. Illustration narrows pcm, width and height to float when it loads them.
	 */
	private double mPcm;

	/**
	 * @return the value
	 */
	public double getPcm() {
		return this.mPcm;
	}

	private boolean mPcmDirty;

	/**

	 * @param width
	 *            the value
	 */
	public void setWidth(double width) {
		this.mWidth = width;
		this.mWidthDirty = true;
	}

	private double mWidth;

	/**
	 * @return the value
	 */
	public double getWidth() {
		return this.mWidth;
	}

	private boolean mWidthDirty;

	/**

	 * @param height
	 *            the value
	 */
	public void setHeight(double height) {
		this.mHeight = height;
		this.mHeightDirty = true;
	}

	private double mHeight;

	/**
	 * @return the value
	 */
	public double getHeight() {
		return this.mHeight;
	}

	private boolean mHeightDirty;

	/**

	 * @param title
	 *            the value
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		this.mTitleDirty = true;
	}

	private String mTitle;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getTitle() {
		return this.mTitle;
	}

	private boolean mTitleDirty;

	/**

	 * @param icon
	 *            the value
	 */
	public void setIcon(String icon) {
		this.mIcon = icon;
		this.mIconDirty = true;
	}

	private String mIcon;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getIcon() {
		return this.mIcon;
	}

	private boolean mIconDirty;

	/**

	 * @param description
	 *            the value
	 */
	public void setDescription(String description) {
		this.mDescription = description;
		this.mDescriptionDirty = true;
	}

	private String mDescription;

	/**
	 * Can return null
	 * 
	 * @return the value
	 */
	public String getDescription() {
		return this.mDescription;
	}

	private boolean mDescriptionDirty;

	public IllustrationsRecord() {
		super(LabelsDBContract.Illustrations.CONTENT_URI);
	}

	/**
	 * Initialize from a parcel
	 */
	private IllustrationsRecord(Parcel in) {
		super(LabelsDBContract.Illustrations.CONTENT_URI);

        this.setId(in.readLong());

		this.mSid = in.readString();

		this.mTag = in.readString();

		this.mName = in.readString();

		this.mVersion = in.readLong();

		this.mPcm = in.readDouble();

		this.mWidth = in.readDouble();

		this.mHeight = in.readDouble();

		this.mTitle = in.readString();

		this.mIcon = in.readString();

		this.mDescription = in.readString();

		// Must have the same length as the array written by writeToParcel. Index i restores the
		// flag of the i-th column after _id in PROJECTION order.
		boolean[] dirtyFlags = new boolean[10];

		in.readBooleanArray(dirtyFlags);

		this.mSidDirty = dirtyFlags[0];

		this.mTagDirty = dirtyFlags[1];

		this.mNameDirty = dirtyFlags[2];

		this.mVersionDirty = dirtyFlags[3];

		this.mPcmDirty = dirtyFlags[4];

		this.mWidthDirty = dirtyFlags[5];

		this.mHeightDirty = dirtyFlags[6];

		this.mTitleDirty = dirtyFlags[7];

		this.mIconDirty = dirtyFlags[8];

		this.mDescriptionDirty = dirtyFlags[9];

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The ID is written first and read back through setId, so it travels even though it has no
        // dirty flag.
        out.writeLong(this.getId());

		out.writeString(this.mSid);

		out.writeString(this.mTag);

		out.writeString(this.mName);

		out.writeLong(this.mVersion);

		out.writeDouble(this.mPcm);

		out.writeDouble(this.mWidth);

		out.writeDouble(this.mHeight);

		out.writeString(this.mTitle);

		out.writeString(this.mIcon);

		out.writeString(this.mDescription);

		// Index 0 is sid through index 9 description. This mapping must match the Parcel
		// constructor.
		boolean[] dirtyFlags = new boolean[10];

		dirtyFlags[0] = this.mSidDirty;

		dirtyFlags[1] = this.mTagDirty;

		dirtyFlags[2] = this.mNameDirty;

		dirtyFlags[3] = this.mVersionDirty;

		dirtyFlags[4] = this.mPcmDirty;

		dirtyFlags[5] = this.mWidthDirty;

		dirtyFlags[6] = this.mHeightDirty;

		dirtyFlags[7] = this.mTitleDirty;

		dirtyFlags[8] = this.mIconDirty;

		dirtyFlags[9] = this.mDescriptionDirty;

		out.writeBooleanArray(dirtyFlags);

	}

	/**
	 * Only dirty columns enter the builder, and _id never does. For example, after fromCursor
	 * followed by setTitle, the builder holds only the title.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		LabelsDBContract.Illustrations.Builder builder = LabelsDBContract.Illustrations
				.newBuilder();

		if (this.mSidDirty)
			builder.setSid(this.mSid);

		if (this.mTagDirty)
			builder.setTag(this.mTag);

		if (this.mNameDirty)
			builder.setName(this.mName);

		if (this.mVersionDirty)
			builder.setVersion(this.mVersion);

		if (this.mPcmDirty)
			builder.setPcm(this.mPcm);

		if (this.mWidthDirty)
			builder.setWidth(this.mWidth);

		if (this.mHeightDirty)
			builder.setHeight(this.mHeight);

		if (this.mTitleDirty)
			builder.setTitle(this.mTitle);

		if (this.mIconDirty)
			builder.setIcon(this.mIcon);

		if (this.mDescriptionDirty)
			builder.setDescription(this.mDescription);

		return builder;
	}

	/**
	 * true forces every column into the next builder; false marks the record as matching the
	 * stored row.
	 */
	@Override
	public void makeDirty(boolean val) {
		this.mSidDirty = val;
		this.mTagDirty = val;
		this.mNameDirty = val;
		this.mVersionDirty = val;
		this.mPcmDirty = val;
		this.mWidthDirty = val;
		this.mHeightDirty = val;
		this.mTitleDirty = val;
		this.mIconDirty = val;
		this.mDescriptionDirty = val;
	}

	/**
	 * Goes through the setters, so every flag ends up true; fromCursor clears them afterwards.
	 * Values are read by fixed index, so the cursor must follow PROJECTION.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor cursor) {
        this.setId(cursor.getLong(Indices._ID));

		this.setSid(cursor.getString(Indices.SID));

		this.setTag(cursor.getString(Indices.TAG));

		this.setName(cursor.getString(Indices.NAME));

		this.setVersion(cursor.getLong(Indices.VERSION));

		this.setPcm(cursor.getDouble(Indices.PCM));

		this.setWidth(cursor.getDouble(Indices.WIDTH));

		this.setHeight(cursor.getDouble(Indices.HEIGHT));

		this.setTitle(cursor.getString(Indices.TITLE));

		this.setIcon(cursor.getString(Indices.ICON));

		this.setDescription(cursor.getString(Indices.DESCRIPTION));

	}

	/**
	 * Reads the cursor's current row. The caller positions the cursor and closes it.
	 */
	public static IllustrationsRecord fromCursor(Cursor cursor) {
		IllustrationsRecord item = new IllustrationsRecord();

        item.setPropertiesFromCursor(cursor);

        item.makeDirty(false);

        return item;
	}

    public static IllustrationsRecord fromBundle(Bundle bundle, String key) {
    	// Sets the class loader so the bundle can find this class's CREATOR when unparcelling. The
    	// cast fails if the key holds another Parcelable type.
    	bundle.setClassLoader(IllustrationsRecord.class.getClassLoader());
        return (IllustrationsRecord)bundle.getParcelable(key);
    }

    /**
     * Queries the item URI formed by appending the ID. It returns null when no row matches and
     * closes the cursor in every case.
     */
    public static IllustrationsRecord get(long id) {

        Cursor cursor = null;

        ContentResolver cr = Mechanoid.getContentResolver();

        try
        {
        	Uri contentUri = LabelsDBContract.Illustrations.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();

        	cursor = cr.query(contentUri, PROJECTION, null, null, null);

            if (!cursor.moveToFirst())
            {
            	return null;
            }
            return IllustrationsRecord.fromCursor(cursor);

        }
        finally
        {
            Closeables.closeSilently(cursor);
        }
    }
}
