/*
 * Holds one row of the TextsOnPath content table in memory, with 22 data fields plus the row id
 * inherited from ActiveRecord. Records come in three ways: from a cursor (fromCursor, get, or the
 * factory), from a Parcel or Bundle (CREATOR, fromBundle), or from the public constructor. Every
 * setter raises a matching dirty flag, and createBuilder copies only the flagged fields into a
 * values builder. fromCursor fills the fields through the setters and then clears every flag, so a
 * freshly loaded record starts with an empty builder. PROJECTION, Indices, the Parcel read/write
 * order and the dirty-flag array all share one column order and must change together.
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

public class TextsOnPathRecord extends ActiveRecord implements Parcelable  {

	/**
	 * Shared factory that turns cursor rows into records through fromCursor, so each record it
	 * creates has all dirty flags cleared. It reports the same PROJECTION array, which keeps the
	 * cursor columns lined up with Indices.
	 */
	private static ActiveRecordFactory<TextsOnPathRecord> sFactory = new ActiveRecordFactory<TextsOnPathRecord>() {
		@Override
		public TextsOnPathRecord create(Cursor c) {
			return fromCursor(c);
		}

		@Override
		public String[] getProjection() { return PROJECTION; }
	};

	public static ActiveRecordFactory<TextsOnPathRecord> getFactory() {
		return sFactory;
	}

	/**
	 * Android finds this static field when unparceling; it delegates to the private Parcel
	 * constructor, which reads values in the exact order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<TextsOnPathRecord> CREATOR = new Parcelable.Creator<TextsOnPathRecord>() {
	 	public TextsOnPathRecord createFromParcel(Parcel in) {
	 		return new TextsOnPathRecord(in);
	 	}

	 	public TextsOnPathRecord[] newArray(int size) {
	 		return new TextsOnPathRecord[size];
	 	}
	 };

	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * Column positions within PROJECTION; each constant must equal the index of its name there,
	 * e.g. NAME = 4 matches "name", the fifth entry, so reordering one without the other makes
	 * setPropertiesFromCursor read the wrong columns.
	 */
	public interface Indices {
		int _ID = 0;
		int SID = 1;
		int PARENT_ID = 2;
		int TAG = 3;
		int NAME = 4;
		int MODIFY_TEXT = 5;
		int _TEXT = 6;
		int SCALE = 7;
		int TYPEFACE = 8;
		int COLOR = 9;
		int SCALE_FONT_X = 10;
		int ALIGN_HORIZONTAL = 11;
		int ALIGN_VERTICAL = 12;
		int MAX_FILL_PATH_CAPACITY = 13;
		int FONT_SIZE = 14;
		int F_SIZE = 15;
		int MAX_FONT_SIZE = 16;
		int STROKE_STYLE = 17;
		int STROKE_MITER = 18;
		int STROKE_WIDTH = 19;
		int STROKE_JOIN = 20;
		int DRAW_TARGET = 21;
		int PUSH_TEXT = 22;
	}
	
	/**
	 * Numeric fields stay 0 and string fields null until a setter, the cursor load or the Parcel
	 * constructor assigns them.
	 */
	private String mSid;
	private long mParentId;
	private String mTag;
	private String mName;
	private String mModifyText;
	private String m_text;
	private double mScale;
	private String mTypeface;
	private String mColor;
	private double mScaleFontX;
	private String mAlignHorizontal;
	private String mAlignVertical;
	private double mMaxFillPathCapacity;
	private String mFontSize;
	private double mFSize;
	private double mMaxFontSize;
	private String mStrokeStyle;
	private double mStrokeMiter;
	private double mStrokeWidth;
	private String mStrokeJoin;
	private String mDrawTarget;
	private String mPushText;
	
	/**
	 * One flag per data field, in the same order as the boolean array written to the Parcel and as
	 * the assignments in makeDirty.
	 */
	private boolean mSidDirty;
	private boolean mParentIdDirty;
	private boolean mTagDirty;
	private boolean mNameDirty;
	private boolean mModifyTextDirty;
	private boolean m_textDirty;
	private boolean mScaleDirty;
	private boolean mTypefaceDirty;
	private boolean mColorDirty;
	private boolean mScaleFontXDirty;
	private boolean mAlignHorizontalDirty;
	private boolean mAlignVerticalDirty;
	private boolean mMaxFillPathCapacityDirty;
	private boolean mFontSizeDirty;
	private boolean mFSizeDirty;
	private boolean mMaxFontSizeDirty;
	private boolean mStrokeStyleDirty;
	private boolean mStrokeMiterDirty;
	private boolean mStrokeWidthDirty;
	private boolean mStrokeJoinDirty;
	private boolean mDrawTargetDirty;
	private boolean mPushTextDirty;
	
	/**
	 * Column list passed to the query in get and reported by the factory; its order defines the
	 * Indices constants.
	 */
	public static String[] PROJECTION = new String[] {
		"_id",
		"sid",
		"parent_id",
		"tag",
		"name",
		"modifyText",
		"_text",
		"scale",
		"typeface",
		"color",
		"scaleFontX",
		"alignHorizontal",
		"alignVertical",
		"maxFillPathCapacity",
		"fontSize",
		"fSize",
		"maxFontSize",
		"strokeStyle",
		"strokeMiter",
		"strokeWidth",
		"strokeJoin",
		"drawTarget",
		"pushText",
	};
	
	/**
	 * Each setter stores the value and marks it dirty unconditionally, so setting a field to the
	 * value it already holds still puts it into the next builder.
	 */
	public void setSid(final String sid) {
		mSid = sid;
		mSidDirty = true;
	}

	public String getSid() {
		return mSid;
	}
	public void setParentId(final long parentId) {
		mParentId = parentId;
		mParentIdDirty = true;
	}

	public long getParentId() {
		return mParentId;
	}
	public void setTag(final String tag) {
		mTag = tag;
		mTagDirty = true;
	}

	public String getTag() {
		return mTag;
	}
	public void setName(final String name) {
		mName = name;
		mNameDirty = true;
	}

	public String getName() {
		return mName;
	}
	public void setModifyText(final String modifyText) {
		mModifyText = modifyText;
		mModifyTextDirty = true;
	}

	public String getModifyText() {
		return mModifyText;
	}
	public void set_text(final String _text) {
		m_text = _text;
		m_textDirty = true;
	}

	public String get_text() {
		return m_text;
	}
	public void setScale(final double scale) {
		mScale = scale;
		mScaleDirty = true;
	}

	public double getScale() {
		return mScale;
	}
	public void setTypeface(final String typeface) {
		mTypeface = typeface;
		mTypefaceDirty = true;
	}

	public String getTypeface() {
		return mTypeface;
	}
	public void setColor(final String color) {
		mColor = color;
		mColorDirty = true;
	}

	public String getColor() {
		return mColor;
	}
	public void setScaleFontX(final double scaleFontX) {
		mScaleFontX = scaleFontX;
		mScaleFontXDirty = true;
	}

	public double getScaleFontX() {
		return mScaleFontX;
	}
	public void setAlignHorizontal(final String alignHorizontal) {
		mAlignHorizontal = alignHorizontal;
		mAlignHorizontalDirty = true;
	}

	public String getAlignHorizontal() {
		return mAlignHorizontal;
	}
	public void setAlignVertical(final String alignVertical) {
		mAlignVertical = alignVertical;
		mAlignVerticalDirty = true;
	}

	public String getAlignVertical() {
		return mAlignVertical;
	}
	public void setMaxFillPathCapacity(final double maxFillPathCapacity) {
		mMaxFillPathCapacity = maxFillPathCapacity;
		mMaxFillPathCapacityDirty = true;
	}

	public double getMaxFillPathCapacity() {
		return mMaxFillPathCapacity;
	}
	public void setFontSize(final String fontSize) {
		mFontSize = fontSize;
		mFontSizeDirty = true;
	}

	public String getFontSize() {
		return mFontSize;
	}
	public void setFSize(final double fSize) {
		mFSize = fSize;
		mFSizeDirty = true;
	}

	public double getFSize() {
		return mFSize;
	}
	public void setMaxFontSize(final double maxFontSize) {
		mMaxFontSize = maxFontSize;
		mMaxFontSizeDirty = true;
	}

	public double getMaxFontSize() {
		return mMaxFontSize;
	}
	public void setStrokeStyle(final String strokeStyle) {
		mStrokeStyle = strokeStyle;
		mStrokeStyleDirty = true;
	}

	public String getStrokeStyle() {
		return mStrokeStyle;
	}
	public void setStrokeMiter(final double strokeMiter) {
		mStrokeMiter = strokeMiter;
		mStrokeMiterDirty = true;
	}

	public double getStrokeMiter() {
		return mStrokeMiter;
	}
	public void setStrokeWidth(final double strokeWidth) {
		mStrokeWidth = strokeWidth;
		mStrokeWidthDirty = true;
	}

	public double getStrokeWidth() {
		return mStrokeWidth;
	}
	public void setStrokeJoin(final String strokeJoin) {
		mStrokeJoin = strokeJoin;
		mStrokeJoinDirty = true;
	}

	public String getStrokeJoin() {
		return mStrokeJoin;
	}
	public void setDrawTarget(final String drawTarget) {
		mDrawTarget = drawTarget;
		mDrawTargetDirty = true;
	}

	public String getDrawTarget() {
		return mDrawTarget;
	}
	public void setPushText(final String pushText) {
		mPushText = pushText;
		mPushTextDirty = true;
	}

	public String getPushText() {
		return mPushText;
	}

	/**
	 * Binds the record to the TextsOnPath content URI; all fields start null or zero and all flags
	 * false.
	 */
	public TextsOnPathRecord() {
		super(LabelsDBContract.TextsOnPath.CONTENT_URI);
	}

	/**
	 * Reads the id first, then the 22 values in writeToParcel order, then the flag array; any
	 * mismatch in order or type shifts every later field.
	 */
	private TextsOnPathRecord(Parcel in) {

		super(LabelsDBContract.TextsOnPath.CONTENT_URI);

		setId(in.readLong());
		
		mSid = in.readString();
		mParentId = in.readLong();
		mTag = in.readString();
		mName = in.readString();
		mModifyText = in.readString();
		m_text = in.readString();
		mScale = in.readDouble();
		mTypeface = in.readString();
		mColor = in.readString();
		mScaleFontX = in.readDouble();
		mAlignHorizontal = in.readString();
		mAlignVertical = in.readString();
		mMaxFillPathCapacity = in.readDouble();
		mFontSize = in.readString();
		mFSize = in.readDouble();
		mMaxFontSize = in.readDouble();
		mStrokeStyle = in.readString();
		mStrokeMiter = in.readDouble();
		mStrokeWidth = in.readDouble();
		mStrokeJoin = in.readString();
		mDrawTarget = in.readString();
		mPushText = in.readString();
		
		// The size 22 must equal the length of the array written in writeToParcel, because
		// Android's readBooleanArray throws when the lengths differ; adding a field means changing
		// this number, the written array and the index assignments below.
		boolean[] dirtyFlags = new boolean[22] ;
		in.readBooleanArray(dirtyFlags);

		mSidDirty = dirtyFlags[0];
		mParentIdDirty = dirtyFlags[1];
		mTagDirty = dirtyFlags[2];
		mNameDirty = dirtyFlags[3];
		mModifyTextDirty = dirtyFlags[4];
		m_textDirty = dirtyFlags[5];
		mScaleDirty = dirtyFlags[6];
		mTypefaceDirty = dirtyFlags[7];
		mColorDirty = dirtyFlags[8];
		mScaleFontXDirty = dirtyFlags[9];
		mAlignHorizontalDirty = dirtyFlags[10];
		mAlignVerticalDirty = dirtyFlags[11];
		mMaxFillPathCapacityDirty = dirtyFlags[12];
		mFontSizeDirty = dirtyFlags[13];
		mFSizeDirty = dirtyFlags[14];
		mMaxFontSizeDirty = dirtyFlags[15];
		mStrokeStyleDirty = dirtyFlags[16];
		mStrokeMiterDirty = dirtyFlags[17];
		mStrokeWidthDirty = dirtyFlags[18];
		mStrokeJoinDirty = dirtyFlags[19];
		mDrawTargetDirty = dirtyFlags[20];
		mPushTextDirty = dirtyFlags[21];
	}

	public int describeContents() { return 0; }

	/**
	 * Write order must mirror the Parcel constructor exactly; null strings are allowed because
	 * writeString accepts null and readString returns it.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(getId());
		
		dest.writeString(mSid);
		dest.writeLong(mParentId);
		dest.writeString(mTag);
		dest.writeString(mName);
		dest.writeString(mModifyText);
		dest.writeString(m_text);
		dest.writeDouble(mScale);
		dest.writeString(mTypeface);
		dest.writeString(mColor);
		dest.writeDouble(mScaleFontX);
		dest.writeString(mAlignHorizontal);
		dest.writeString(mAlignVertical);
		dest.writeDouble(mMaxFillPathCapacity);
		dest.writeString(mFontSize);
		dest.writeDouble(mFSize);
		dest.writeDouble(mMaxFontSize);
		dest.writeString(mStrokeStyle);
		dest.writeDouble(mStrokeMiter);
		dest.writeDouble(mStrokeWidth);
		dest.writeString(mStrokeJoin);
		dest.writeString(mDrawTarget);
		dest.writeString(mPushText);
		
		dest.writeBooleanArray(new boolean[]{
			mSidDirty,
			mParentIdDirty,
			mTagDirty,
			mNameDirty,
			mModifyTextDirty,
			m_textDirty,
			mScaleDirty,
			mTypefaceDirty,
			mColorDirty,
			mScaleFontXDirty,
			mAlignHorizontalDirty,
			mAlignVerticalDirty,
			mMaxFillPathCapacityDirty,
			mFontSizeDirty,
			mFSizeDirty,
			mMaxFontSizeDirty,
			mStrokeStyleDirty,
			mStrokeMiterDirty,
			mStrokeWidthDirty,
			mStrokeJoinDirty,
			mDrawTargetDirty,
			mPushTextDirty
		});
	}

	/**
	 * Copies only the fields whose dirty flag is set. Example: after fromCursor, calling
	 * setName("a") and setScale(2.0) yields a builder with just name and scale, so other columns
	 * are left out of the values.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		LabelsDBContract.TextsOnPath.Builder builder = LabelsDBContract.TextsOnPath.newBuilder();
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
		if(mModifyTextDirty) {
			builder.setModifyText(mModifyText);
		}
		if(m_textDirty) {
			builder.set_text(m_text);
		}
		if(mScaleDirty) {
			builder.setScale(mScale);
		}
		if(mTypefaceDirty) {
			builder.setTypeface(mTypeface);
		}
		if(mColorDirty) {
			builder.setColor(mColor);
		}
		if(mScaleFontXDirty) {
			builder.setScaleFontX(mScaleFontX);
		}
		if(mAlignHorizontalDirty) {
			builder.setAlignHorizontal(mAlignHorizontal);
		}
		if(mAlignVerticalDirty) {
			builder.setAlignVertical(mAlignVertical);
		}
		if(mMaxFillPathCapacityDirty) {
			builder.setMaxFillPathCapacity(mMaxFillPathCapacity);
		}
		if(mFontSizeDirty) {
			builder.setFontSize(mFontSize);
		}
		if(mFSizeDirty) {
			builder.setFSize(mFSize);
		}
		if(mMaxFontSizeDirty) {
			builder.setMaxFontSize(mMaxFontSize);
		}
		if(mStrokeStyleDirty) {
			builder.setStrokeStyle(mStrokeStyle);
		}
		if(mStrokeMiterDirty) {
			builder.setStrokeMiter(mStrokeMiter);
		}
		if(mStrokeWidthDirty) {
			builder.setStrokeWidth(mStrokeWidth);
		}
		if(mStrokeJoinDirty) {
			builder.setStrokeJoin(mStrokeJoin);
		}
		if(mDrawTargetDirty) {
			builder.setDrawTarget(mDrawTarget);
		}
		if(mPushTextDirty) {
			builder.setPushText(mPushText);
		}
		return builder;	
	}

	/**
	 * Sets all 22 flags to the same value; the row id has no flag and is never affected.
	 */
	@Override
	public void makeDirty(boolean isDirty) {
		mSidDirty = isDirty;
		mParentIdDirty = isDirty;
		mTagDirty = isDirty;
		mNameDirty = isDirty;
		mModifyTextDirty = isDirty;
		m_textDirty = isDirty;
		mScaleDirty = isDirty;
		mTypefaceDirty = isDirty;
		mColorDirty = isDirty;
		mScaleFontXDirty = isDirty;
		mAlignHorizontalDirty = isDirty;
		mAlignVerticalDirty = isDirty;
		mMaxFillPathCapacityDirty = isDirty;
		mFontSizeDirty = isDirty;
		mFSizeDirty = isDirty;
		mMaxFontSizeDirty = isDirty;
		mStrokeStyleDirty = isDirty;
		mStrokeMiterDirty = isDirty;
		mStrokeWidthDirty = isDirty;
		mStrokeJoinDirty = isDirty;
		mDrawTargetDirty = isDirty;
		mPushTextDirty = isDirty;
	}

	/**
	 * The cursor must be positioned on a row whose columns follow PROJECTION order. Because every
	 * value goes through its setter, all fields end up dirty here, which is why fromCursor clears
	 * the flags afterwards.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor c) {
		setId(c.getLong(Indices._ID));
		setSid(c.getString(Indices.SID));
		setParentId(c.getLong(Indices.PARENT_ID));
		setTag(c.getString(Indices.TAG));
		setName(c.getString(Indices.NAME));
		setModifyText(c.getString(Indices.MODIFY_TEXT));
		set_text(c.getString(Indices._TEXT));
		setScale(c.getDouble(Indices.SCALE));
		setTypeface(c.getString(Indices.TYPEFACE));
		setColor(c.getString(Indices.COLOR));
		setScaleFontX(c.getDouble(Indices.SCALE_FONT_X));
		setAlignHorizontal(c.getString(Indices.ALIGN_HORIZONTAL));
		setAlignVertical(c.getString(Indices.ALIGN_VERTICAL));
		setMaxFillPathCapacity(c.getDouble(Indices.MAX_FILL_PATH_CAPACITY));
		setFontSize(c.getString(Indices.FONT_SIZE));
		setFSize(c.getDouble(Indices.F_SIZE));
		setMaxFontSize(c.getDouble(Indices.MAX_FONT_SIZE));
		setStrokeStyle(c.getString(Indices.STROKE_STYLE));
		setStrokeMiter(c.getDouble(Indices.STROKE_MITER));
		setStrokeWidth(c.getDouble(Indices.STROKE_WIDTH));
		setStrokeJoin(c.getString(Indices.STROKE_JOIN));
		setDrawTarget(c.getString(Indices.DRAW_TARGET));
		setPushText(c.getString(Indices.PUSH_TEXT));
	}

	/**
	 * Loads the row and then clears all flags, so only later setter calls show up in
	 * createBuilder.
	 */
	public static TextsOnPathRecord fromCursor(Cursor c) {
		TextsOnPathRecord item = new TextsOnPathRecord();
		item.setPropertiesFromCursor(c);
		item.makeDirty(false);
		return item;
	}
	
	/**
	 * Sets the Bundle's class loader first so the stored Parcel can be resolved to this class.
	 * Bundle.getParcelable returns null when the key is absent, and the cast fails if the key
	 * holds another type.
	 */
	public static TextsOnPathRecord fromBundle(Bundle bundle, String key) {
		bundle.setClassLoader(TextsOnPathRecord.class.getClassLoader());
		return (TextsOnPathRecord) bundle.getParcelable(key);
	}

	/**
	 * Builds the single-row URI by appending the id as a path segment, e.g. id 42 gives
	 * CONTENT_URI followed by "/42", and queries it with PROJECTION.
	 */
	public static TextsOnPathRecord get(long id) {
		ContentResolver contentResolver = Mechanoid.getContentResolver();
		Cursor cursor = null;

		try {
			cursor = contentResolver
			.query(LabelsDBContract.TextsOnPath.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), PROJECTION, null, null, null);

			// Only the first row is read; the method returns null when no row matches the id.
			if(cursor.moveToFirst()) {
				return fromCursor(cursor);
			}

			return null;
		} finally {
			// Runs on every exit, including the early return of fromCursor's result and any
			// exception thrown while reading, so the cursor is always closed.
			Closeables.closeSilently(cursor);
		}
	}
}
