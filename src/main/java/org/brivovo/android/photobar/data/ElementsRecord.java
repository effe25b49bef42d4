/*
 * Mirrors one row of the Elements table as a Mechanoid ActiveRecord that can also travel in a
 * Parcel. Each column has a field, a getter and a setter that marks the column dirty.
 * createBuilder copies only dirty columns into a values builder, so a write sends just what
 * changed. fromCursor and get read rows and then clear the dirty flags. The Parcel constructor and
 * writeToParcel carry values and flags in one fixed order.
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

public class ElementsRecord extends ActiveRecord implements Parcelable {

    /**
     * Lets Mechanoid query code turn cursor rows into records through fromCursor, using the same
     * PROJECTION.
     */
    private static ActiveRecordFactory<ElementsRecord> sFactory = new ActiveRecordFactory<ElementsRecord>() {

        @Override
        public ElementsRecord create(Cursor c) {
            return fromCursor(c);
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

    };
    /**
     * createFromParcel relies on the private constructor reading fields in exactly the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ElementsRecord> CREATOR
            = new Parcelable.Creator<ElementsRecord>() {
        public ElementsRecord createFromParcel(Parcel in) {
            return new ElementsRecord(in);
        }

        public ElementsRecord[] newArray(int size) {
            return new ElementsRecord[size];
        }
    };

    public static ActiveRecordFactory<ElementsRecord> getFactory() {
        return sFactory;
    }

    /**
     * Column order must match Indices, because setPropertiesFromCursor reads by position; for
     * example "x" is the sixth entry, position 5, matching Indices.X = 5.
     */
    public static String[] PROJECTION = {
            "_id",
            "sid",
            "parent_id",
            "tag",
            "name",
            "x",
            "y",
            "icon",
            "description"
    };
    /**
     * Column positions are valid only for a cursor queried with PROJECTION; a cursor with a
     * different column order would read wrong values.
     */
    public interface Indices {
        int _ID = 0;
        int SID = 1;
        int PARENT_ID = 2;
        int TAG = 3;
        int NAME = 4;
        int X = 5;
        int Y = 6;
        int ICON = 7;
        int DESCRIPTION = 8;
    }

    /**
     * Each setter sets its column's flag, makeDirty(false) clears all of them, and createBuilder
     * reads them to choose which columns to write; the id has no flag.
     */
    private boolean mSidDirty;
    private boolean mParentIdDirty;
    private boolean mTagDirty;
    private boolean mNameDirty;
    private boolean mXDirty;
    private boolean mYDirty;
    private boolean mIconDirty;
    private boolean mDescriptionDirty;

    @Override
    protected String[] _getProjection() {
        return PROJECTION;
    }
    private String mSid;
    public void setSid(String sid) {
        mSid = sid;
        mSidDirty = true;
    }

    public String getSid() {
        return mSid;
    }
    private long mParentId;
    public void setParentId(long parentId) {
        mParentId = parentId;
        mParentIdDirty = true;
    }

    public long getParentId() {
        return mParentId;
    }
    private String mTag;
    public void setTag(String tag) {
        mTag = tag;
        mTagDirty = true;
    }

    public String getTag() {
        return mTag;
    }
    private String mName;
    public void setName(String name) {
        mName = name;
        mNameDirty = true;
    }

    public String getName() {
        return mName;
    }
    private double mX;
    public void setX(double X) {
        mX = X;
        mXDirty = true;
    }

    public double getX() {
        return mX;
    }
    private double mY;
    public void setY(double Y) {
        mY = Y;
        mYDirty = true;
    }

    public double getY() {
        return mY;
    }
    private String mIcon;
    public void setIcon(String icon) {
        mIcon = icon;
        mIconDirty = true;
    }

    public String getIcon() {
        return mIcon;
    }
    private String mDescription;
    public void setDescription(String description) {
        mDescription = description;
        mDescriptionDirty = true;
    }

    public String getDescription() {
        return mDescription;
    }


    public ElementsRecord() {
        super(LabelsDBContract.Elements.CONTENT_URI);
    }
    /**
     * Reads in the same order writeToParcel writes: id, sid, parent id, tag, name, x, y, icon,
     * description, then the dirty flags.
     */
    private ElementsRecord(Parcel in) {
        super(LabelsDBContract.Elements.CONTENT_URI);
        setId(in.readLong());
        mSid = in.readString();
        mParentId = in.readLong();
        mTag = in.readString();
        mName = in.readString();
        mX = in.readDouble();
        mY = in.readDouble();
        mIcon = in.readString();
        mDescription = in.readString();
        // The array length must equal the eight flags written by writeToParcel.
        boolean[] dirtyFlags = new boolean[8];
        in.readBooleanArray(dirtyFlags);
        mSidDirty = dirtyFlags[0];
        mParentIdDirty = dirtyFlags[1];
        mTagDirty = dirtyFlags[2];
        mNameDirty = dirtyFlags[3];
        mXDirty = dirtyFlags[4];
        mYDirty = dirtyFlags[5];
        mIconDirty = dirtyFlags[6];
        mDescriptionDirty = dirtyFlags[7];
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(mSid);
        dest.writeLong(mParentId);
        dest.writeString(mTag);
        dest.writeString(mName);
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeString(mIcon);
        dest.writeString(mDescription);

        dest.writeBooleanArray(new boolean[]{
                mSidDirty,
                mParentIdDirty,
                mTagDirty,
                mNameDirty,
                mXDirty,
                mYDirty,
                mIconDirty,
                mDescriptionDirty
        });
    }

    /**
     * Example: after fromCursor followed by setX(3.0), only mXDirty is true, so the builder holds
     * just the x column.
     */
    protected AbstractValuesBuilder createBuilder() {
        LabelsDBContract.Elements.Builder builder = LabelsDBContract.Elements.newBuilder();
        if (mSidDirty) {
            builder.setSid(mSid);
        }
        if (mParentIdDirty) {
            builder.setParentId(mParentId);
        }
        if (mTagDirty) {
            builder.setTag(mTag);
        }
        if (mNameDirty) {
            builder.setName(mName);
        }
        if (mXDirty) {
            builder.setX(mX);
        }
        if (mYDirty) {
            builder.setY(mY);
        }
        if (mIconDirty) {
            builder.setIcon(mIcon);
        }
        if (mDescriptionDirty) {
            builder.setDescription(mDescription);
        }
        return builder;
    }

    /**
     * makeDirty(true) marks every column so the next write sends the full row; makeDirty(false)
     * marks none.
     */
    @Override
    public void makeDirty(boolean dirty) {
        mSidDirty = dirty;
        mParentIdDirty = dirty;
        mTagDirty = dirty;
        mNameDirty = dirty;
        mXDirty = dirty;
        mYDirty = dirty;
        mIconDirty = dirty;
        mDescriptionDirty = dirty;
    }

    /**
     * Each setter call here also marks its column dirty; fromCursor clears the flags right after.
     */
    protected void setPropertiesFromCursor(Cursor c) {
        setId(c.getLong(Indices._ID));
        setSid(c.getString(Indices.SID));
        setParentId(c.getLong(Indices.PARENT_ID));
        setTag(c.getString(Indices.TAG));
        setName(c.getString(Indices.NAME));
        setX(c.getDouble(Indices.X));
        setY(c.getDouble(Indices.Y));
        setIcon(c.getString(Indices.ICON));
        setDescription(c.getString(Indices.DESCRIPTION));

    }

    public static ElementsRecord fromCursor(Cursor c) {
        ElementsRecord item = new ElementsRecord();
        item.setPropertiesFromCursor(c);
        // Clears the flags set while reading, so a freshly read record has no pending changes.
        item.makeDirty(false);
        return item;
    }

    public static ElementsRecord fromBundle(Bundle bundle, String key) {
        // The class loader is set so the bundle can find CREATOR when unparcelling this class.
        bundle.setClassLoader(ElementsRecord.class.getClassLoader());
        return bundle.getParcelable(key);
    }

    public static ElementsRecord get(long id) {
        Cursor c = null;
        ElementsRecord result = null;
        ContentResolver resolver = Mechanoid.getContentResolver();
        try {
            // Queries the item uri formed by appending id to the table uri; result stays null when
            // no row matches.
            c =
                    resolver.query(
                            LabelsDBContract.Elements.CONTENT_URI.buildUpon()
                                    .appendPath(String.valueOf(id))
                                    .build(),
                            PROJECTION,
                            null,
                            null,
                            null);
            if (c.moveToFirst()) {
                result = fromCursor(c);
            }
        } finally {
            Closeables.closeSilently(c);
        }
        return result;
    }
}
