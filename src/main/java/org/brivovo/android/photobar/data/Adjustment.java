/*
 * Represents one adjustment as an XML element named Adjustment and as a row in the adjustments
 * table. load copies a row into the public fields through AdjustmentsRecord, and save writes all
 * fields back together with the parent id through MechanoidUtils.save, keeping the returned id.
 * getList gathers the adjustments of a parent, and delete removes the row and then calls
 * deleteChildren.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Adjustment")
public class Adjustment extends Structurable implements Tagged {

	@SuppressWarnings("unused")
	private static final String TAG = Adjustment.class.getSimpleName();

	/**
	 * Every XML attribute is optional, so a missing attribute leaves its field null, or false for
	 * enabled.
	 */
	@Attribute(required=false)
    public String sid;

	@Attribute(required=false)
    public String tag;

	@Attribute(required=false)
    public String name;

	@Attribute(required=false)
    public String predefined;

	@Attribute(required=false)
    public boolean enabled;

	/**
	 * The id stays null until load or save assigns it, and getID unboxes it, so getID must not be
	 * called before then.
	 */
	private Long mID;

    public Adjustment() {
    	Logger.d("CONSTRUCTOR Adjustment()");
    }

    @Override
	public long getID() {
		return mID;
	}

    @Override
	public String getTag() {
		return tag;
	}

    @Override
	public String getSid() {
		return sid;
	}

    @Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		String r =  "\t\t\t\t\t-> ADJUSTMENT:\n";
			   r += "\t\t\t\t\t\tsid="+sid+"\n";
			   r += "\t\t\t\t\t\ttag="+tag+"\n";
			   r += "\t\t\t\t\t\tname="+name+"\n";
			   r += "\t\t\t\t\t\tpredefined="+predefined+"\n";
		return r;
	}

	/**
	 * The query fetches only ids for rows whose parent_id equals the parent's id, in ascending _id
	 * order, and each id then gets its own full load. When nothing matches, the method returns
	 * null rather than an empty list.
	 */
	public static  List<Adjustment> getList(Structurable parent) {
		long parentID = parent.getID();
		List<Adjustment> list = null;
		Cursor c = null;
		try {
			c = SQuery.newQuery()
				.expr("parent_id", " = ", parentID)
	        	.select(LabelsDBContract.Adjustments.CONTENT_URI, new String[]{ 
	        			"_id",
	        			"parent_id", 
	        		}, "_id ASC");
		    while(c.moveToNext()){
		    	long id = c.getLong(c.getColumnIndex("_id"));
		    	Adjustment Adjustment = new Adjustment();
		    	// This is a second query per row, through load, that reads the full
		    	// AdjustmentsRecord projection.
		    	Adjustment.load(id);
		    	Adjustment.build(parent);
		    	if (list == null) {
			    	list = new ArrayList<Adjustment>();
		    	}
		    	list.add(Adjustment);
		    }
		} finally {
			// The cursor is closed even if load or build throws.
			Closeables.closeSilently(c);
		}
		return list;
	}

	@Override
	public boolean load(final long ID) {
		Cursor c = null;
		try {
			c = SQuery.newQuery()
				.expr("_id", " = ", ID)
	 	       	.select(LabelsDBContract.Adjustments.CONTENT_URI, 
	 	       			AdjustmentsRecord.PROJECTION, "_id ASC");
			// When no row has this id the method returns false and leaves every field unchanged.
			if (!c.moveToFirst()) {
				return false;
		    }
		    AdjustmentsRecord rec = AdjustmentsRecord.fromCursor(c);

		    mID = rec.getId();
		    sid = rec.getSid();
		    tag = rec.getTag();
		    name = rec.getName();
		    predefined = rec.getPredefined();
		    enabled = rec.getEnabled();

		    return true;
		} finally {
			Closeables.closeSilently(c);
		}
	}

    @Override
	public long save() {

    	Uri uri = null;
    	// Without an id, the row URI stays null. Both URIs are handed to MechanoidUtils.save,
    	// which returns the id to use from then on.
    	if (mID != null) {
    		uri = LabelsDBContract.Adjustments.buildUriWithId(mID);
    	}
    	Uri contentUri = LabelsDBContract.Adjustments.CONTENT_URI;

    	// Every column is set, so each save writes all fields. The parent id comes from
    	// getParentID, not from a stored field.
    	LabelsDBContract.Adjustments.Builder builder = LabelsDBContract.Adjustments.newBuilder()
    		.setParentId(getParentID())
    		.setSid(sid)
    		.setTag(tag)
    		.setName(name)
    		.setPredefined(predefined)
    		.setEnabled(enabled);

	 	mID = MechanoidUtils.save(mID, uri, builder, contentUri);
	 	return mID;
	}

	@Override
	public boolean delete(boolean deep) {
		// An object that was never loaded or saved deletes nothing and returns false, and its
		// children are left alone.
		if (mID != null) {
			SQuery.newQuery()
				.expr("_id", " = ", mID.longValue())
				.delete(LabelsDBContract.Adjustments.CONTENT_URI);

			// The result is whatever deleteChildren returns, and the count of deleted rows is not
			// used.
			return deleteChildren(deep);

		} else {
			return false;
		}
	}


}
