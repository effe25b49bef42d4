/*
 * Wraps one row of the TextsInRect content table as an active record that keeps each column in a
 * field and, for every column, a dirty flag set by its setter. createBuilder copies only the
 * flagged columns into a values builder, so a record loaded and then partly edited sends just the
 * edited columns. Records come from a cursor through fromCursor or get(id), or from a Parcel or
 * Bundle. The cursor path relies on column positions matching PROJECTION, and the parcel path
 * relies on writeToParcel and the Parcel constructor using the same field order, including an
 * 18-entry dirty array, so pending changes survive being passed between components.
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

public class TextsInRectRecord extends ActiveRecord implements Parcelable {

	/**
	 * Positions here follow the order of PROJECTION; setPropertiesFromCursor uses the same
	 * positions as literal numbers, so adding or moving a column means updating this interface,
	 * PROJECTION and that method together.
	 */
	public static interface Indices {
		int		_ID = 0;
		int		SID = 1;
		int		PARENT_ID = 2;
		int		TAG = 3;
		int		NAME = 4;
		int		_TEXT = 5;
		int		X = 6;
		int		Y = 7;
		int		WIDTH = 8;
		int		HEIGHT = 9;
		int		SCALE = 10;
		int		COLOR = 11;
		int		FONT_SIZE = 12;
		int		F_SIZE = 13;
		int		TYPEFACE = 14;
		int		ALIGNMENT = 15;
		int		FILL_RECT = 16;
		int		DRAW_TARGET = 17;
		int		PUSH_TEXT = 18;
	}
	
	/**
	 * Lets generic query code turn cursor rows into records; create goes through fromCursor, so
	 * every record it yields starts with all dirty flags cleared.
	 */
	private static ActiveRecordFactory<TextsInRectRecord> sFactory = 
		new ActiveRecordFactory<TextsInRectRecord>() {
			@Override
			public TextsInRectRecord create(Cursor c) {
				return fromCursor(c);
			}

			@Override
			public String[] getProjection() {
				return PROJECTION;
			}
	};
	public static ActiveRecordFactory<TextsInRectRecord> getFactory() { return sFactory; }

	/**
	 * The order of these names fixes the cursor column positions read by setPropertiesFromCursor
	 * and listed in Indices.
	 */
	public static String[] PROJECTION = {
		"_id",
		"sid",
		"parent_id",
		"tag",
		"name",
		"_text",
		"x",
		"y",
		"width",
		"height",
		"scale",
		"color",
		"fontSize",
		"fSize",
		"typeface",
		"alignment",
		"fillRect",
		"drawTarget",
		"pushText"
	};

	@Override
	protected String[] _getProjection() { return PROJECTION; }

	/**
	 * Each column has a value field and a matching Dirty flag; the flag, not the value, decides
	 * whether createBuilder writes that column.
	 */
	private String m_text;
	private String mAlignment;
	private double mF_Size;
	private String mColor;
	private boolean mF_SizeDirty;
	private boolean mXDirty;
	private String mTypeface;
	private boolean mTypefaceDirty;
	private String mTag;
	private boolean m_textDirty;
	private String mName;
	private double mHeight;
	private boolean mTagDirty;
	private String mSid;
	private double mScale;
	private boolean mHeightDirty;
	private boolean mAlignmentDirty;
	private String mDrawTarget;
	private boolean mScaleDirty;
	private String mPushText;
	private double mY;
	private boolean mDrawTargetDirty;
	private boolean mColorDirty;
	private boolean mWidthDirty;
	private String mFillRect;
	private double mWidth;
	private boolean mYDirty;
	private boolean mFillRectDirty;
	private String mFontSize;
	private boolean mNameDirty;
	private long mParentId;
	private double mX;
	private boolean mPushTextDirty;
	private boolean mFontSizeDirty;
	private boolean mParentIdDirty;
	private boolean mSidDirty;

	/**
	 * Every setter marks its column dirty even if the value is unchanged, so setX(1.0) on a record
	 * whose x is already 1.0 still puts x into the next builder.
	 */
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
	public void set_text(String _text) {
		m_text = _text;
		m_textDirty = true;
	}
	public String get_text() {
		return m_text;
	}
	public void setX(double x) {
		mX = x;
		mXDirty = true;
	}
	public double getX() {
		return mX;
	}
	public void setY(double y) {
		mY = y;
		mYDirty = true;
	}
	public double getY() {
		return mY;
	}
	public void setWidth(double width) {
		mWidth = width;
		mWidthDirty = true;
	}
	public double getWidth() {
		return mWidth;
	}
	public void setHeight(double height) {
		mHeight = height;
		mHeightDirty = true;
	}
	public double getHeight() {
		return mHeight;
	}
	public void setScale(double scale) {
		mScale = scale;
		mScaleDirty = true;
	}
	public double getScale() {
		return mScale;
	}
	public void setColor(String color) {
		mColor = color;
		mColorDirty = true;
	}
	public String getColor() {
		return mColor;
	}
	public void setFontSize(String fontSize) {
		mFontSize = fontSize;
		mFontSizeDirty = true;
	}
	public String getFontSize() {
		return mFontSize;
	}
	public void setFSize(double fSize) {
		mF_Size = fSize;
		mF_SizeDirty = true;
	}
	public double getFSize() {
		return mF_Size;
	}
	public void setTypeface(String typeface) {
		mTypeface = typeface;
		mTypefaceDirty = true;
	}
	public String getTypeface() {
		return mTypeface;
	}
	public void setAlignment(String alignment) {
		mAlignment = alignment;
		mAlignmentDirty = true;
	}
	public String getAlignment() {
		return mAlignment;
	}
	public void setFillRect(String fillRect) {
		mFillRect = fillRect;
		mFillRectDirty = true;
	}
	public String getFillRect() {
		return mFillRect;
	}
	public void setDrawTarget(String drawTarget) {
		mDrawTarget = drawTarget;
		mDrawTargetDirty = true;
	}
	public String getDrawTarget() {
		return mDrawTarget;
	}
	public void setPushText(String pushText) {
		mPushText = pushText;
		mPushTextDirty = true;
	}
	public String getPushText() {
		return mPushText;
	}

	/**
	 * A new record is bound to the TextsInRect content URI with null strings, zero numbers and no
	 * dirty flags, so its builder stays empty until setters are called.
	 */
	public TextsInRectRecord() { 
		super(LabelsDBContract.TextsInRect.CONTENT_URI);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: id, then the 18 column values, then the
	 * dirty array; any change to one side must be mirrored here.
	 */
	private TextsInRectRecord(Parcel in) {
		super(LabelsDBContract.TextsInRect.CONTENT_URI);

		this.setId(in.readLong());	

		mSid = in.readString();
		mParentId = in.readLong();
		mTag = in.readString();
		mName = in.readString();
		m_text = in.readString();
		mX = in.readDouble();
		mY = in.readDouble();
		mWidth = in.readDouble();
		mHeight = in.readDouble();
		mScale = in.readDouble();
		mColor = in.readString();
		mFontSize = in.readString();
		mF_Size = in.readDouble();
		mTypeface = in.readString();
		mAlignment = in.readString();
		mFillRect = in.readString();
		mDrawTarget = in.readString();
		mPushText = in.readString();

		// The length must equal the 18 flags written by writeToParcel, because readBooleanArray
		// fills an array of the given size and rejects a length mismatch.
		boolean[] dirtyFlags = new boolean[18];

		in.readBooleanArray(dirtyFlags);

		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		m_textDirty = dirtyFlags[4];
		mXDirty = dirtyFlags[5];
		mYDirty = dirtyFlags[6];
		mWidthDirty = dirtyFlags[7];
		mHeightDirty = dirtyFlags[8];
		mScaleDirty = dirtyFlags[9];
		mColorDirty = dirtyFlags[10];
		mFontSizeDirty = dirtyFlags[11];
		mF_SizeDirty = dirtyFlags[12];
		mTypefaceDirty = dirtyFlags[13];
		mAlignmentDirty = dirtyFlags[14];
		mFillRectDirty = dirtyFlags[15];
		mDrawTargetDirty = dirtyFlags[16];
		mPushTextDirty = dirtyFlags[17];
		
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so there are no special contents to
		// report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id from the base record goes first so the Parcel constructor can restore it with
		// setId before reading the columns.
		dest.writeLong(getId());

		dest.writeString(mSid);
		dest.writeLong(mParentId);
		dest.writeString(mTag);
		dest.writeString(mName);
		dest.writeString(m_text);
		dest.writeDouble(mX);
		dest.writeDouble(mY);
		dest.writeDouble(mWidth);
		dest.writeDouble(mHeight);
		dest.writeDouble(mScale);
		dest.writeString(mColor);
		dest.writeString(mFontSize);
		dest.writeDouble(mF_Size);
		dest.writeString(mTypeface);
		dest.writeString(mAlignment);
		dest.writeString(mFillRect);
		dest.writeString(mDrawTarget);
		dest.writeString(mPushText);

		// Flag order matches dirtyFlags index 0 to 17 in the Parcel constructor, pairing each flag
		// with its column.
		dest.writeBooleanArray(new boolean[] {
			mSidDirty, mParentIdDirty, mTagDirty, mNameDirty, m_textDirty,
			mXDirty, mYDirty, mWidthDirty, mHeightDirty, mScaleDirty,
			mColorDirty, mFontSizeDirty, mF_SizeDirty, mTypefaceDirty, mAlignmentDirty,
			mFillRectDirty, mDrawTargetDirty, mPushTextDirty
		});
	}
	
	/**
	 * Android uses this creator to rebuild records from a Parcel; fromBundle depends on it being
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<TextsInRectRecord> CREATOR
	        = new Parcelable.Creator<TextsInRectRecord>() {
    	public TextsInRectRecord createFromParcel(Parcel in) {
        	return new TextsInRectRecord(in);
    	}

    	public TextsInRectRecord[] newArray(int size) {
        	return new TextsInRectRecord[size];
    	}
	};

	/**
	 * Adds a column only when its flag is set; for example, after fromCursor followed by
	 * setName("a"), the builder carries just the name column.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		LabelsDBContract.TextsInRect.Builder builder = LabelsDBContract.TextsInRect.newBuilder();

		if(mSidDirty) {
			builder.setSid(mSid);
		}
		if(mParentIdDirty) {
			builder.setParentId(mParentId);
		}
		if(mTagDirty) {
			builder.setTag(mTag);
		}
		if(mNameDirty) {
			builder.setName(mName);
		}
		if(m_textDirty) {
			builder.set_text(m_text);
		}
		if(mXDirty) {
			builder.setX(mX);
		}
		if(mYDirty) {
			builder.setY(mY);
		}
		if(mWidthDirty) {
			builder.setWidth(mWidth);
		}
		if(mHeightDirty) {
			builder.setHeight(mHeight);
		}
		if(mScaleDirty) {
			builder.setScale(mScale);
		}
		if(mColorDirty) {
			builder.setColor(mColor);
		}
		if(mFontSizeDirty) {
			builder.setFontSize(mFontSize);
		}
		if(mF_SizeDirty) {
			builder.setFSize(mF_Size);
		}
		if(mTypefaceDirty) {
			builder.setTypeface(mTypeface);
		}
		if(mAlignmentDirty) {
			builder.setAlignment(mAlignment);
		}
		if(mFillRectDirty) {
			builder.setFillRect(mFillRect);
		}
		if(mDrawTargetDirty) {
			builder.setDrawTarget(mDrawTarget);
		}
		if(mPushTextDirty) {
			builder.setPushText(mPushText);
		}

		return builder;
	}

	@Override
	public void makeDirty(boolean dirty) {
		mSidDirty = dirty;
		mParentIdDirty = dirty;
		mTagDirty = dirty;
		mNameDirty = dirty;
		m_textDirty = dirty;
		mXDirty = dirty;
		mYDirty = dirty;
		mWidthDirty = dirty;
		mHeightDirty = dirty;
		mScaleDirty = dirty;
		mColorDirty = dirty;
		mFontSizeDirty = dirty;
		mF_SizeDirty = dirty;
		mTypefaceDirty = dirty;
		mAlignmentDirty = dirty;
		mFillRectDirty = dirty;
		mDrawTargetDirty = dirty;
		mPushTextDirty = dirty;
	}

	@Override
	protected void setPropertiesFromCursor(Cursor c) {

		setId(c.getLong(0));

		setSid(c.getString(1));
		setParentId(c.getLong(2));
		setTag(c.getString(3));
		setName(c.getString(4));
		set_text(c.getString(5));
		setX(c.getDouble(6));
		setY(c.getDouble(7));
		setWidth(c.getDouble(8));
		setHeight(c.getDouble(9));
		setScale(c.getDouble(10));
		setColor(c.getString(11));
		setFontSize(c.getString(12));
		setFSize(c.getDouble(13));
		setTypeface(c.getString(14));
		setAlignment(c.getString(15));
		setFillRect(c.getString(16));
		setDrawTarget(c.getString(17));
		setPushText(c.getString(18));
	}
		
	/**
	 * Clears the flags that setPropertiesFromCursor just raised, so a freshly loaded record writes
	 * nothing back until one of its setters is called.
	 */
	public static TextsInRectRecord fromCursor(Cursor c) {
		TextsInRectRecord item = new TextsInRectRecord();
		item.setPropertiesFromCursor(c);
		item.makeDirty(false);
		return item;
	}
	
	/**
	 * Setting the class loader lets the Bundle find this class's CREATOR when unparceling; the
	 * result is null when the key has no mapping.
	 */
	public static TextsInRectRecord fromBundle(Bundle bundle, String key) {
		bundle.setClassLoader(TextsInRectRecord.class.getClassLoader());
		return bundle.getParcelable(key);
	}
	
	/**
	 * Queries the single-item URI formed by appending the id, for example id 42 becomes the
	 * content URI followed by /42, and returns null when no row comes back.
	 */
	public static TextsInRectRecord get(long id) {
		Cursor c = null;
		ContentResolver resolver = Mechanoid.getContentResolver();
		try {
			c = resolver.query(LabelsDBContract.TextsInRect.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), PROJECTION, null, null, null);
			
			if (!c.moveToFirst()) {
				return null;
			}
			
			return fromCursor(c);
		}
		finally {
			// Runs on every exit, including the early null return and the return of the loaded
			// record, so the cursor is always closed once fromCursor has copied its values.
			Closeables.closeSilently(c);
		}
	}
}
