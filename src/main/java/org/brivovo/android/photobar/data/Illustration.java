/*
 * Represents an illustration both as the root of an XML document, read through Simple XML
 * attributes, and as a row of the Illustrations table. A lookup by tag first finds the row ID. It
 * then loads the scalar columns into the fields, builds the structure with no parent, and attaches
 * the element list. save writes the scalar fields through a builder and keeps the returned row ID
 * in mID, which load, getID and delete then rely on. version is not an XML attribute; it comes
 * from buildVersion or from the table.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Illustration")
public class Illustration extends Illustratable implements Versionable,
		Tagged {

	private static final String TAG = Illustration.class.getSimpleName();

	public static final short DATA_TYPE_ID = 0;

	public Illustration() {
		Logger.d(TAG, "CONSTRUCTOR/nLabelRoot()");
	}

    /**
     * Row ID in the Illustrations table. It stays null until load or save sets it, and delete does
     * nothing while it is null.
     */
    public Long mID;

    @Attribute(required=false)
	public String sid;

    @Attribute(required=false)
	public String tag;

    @Attribute(required=false)
	public String name;

    /**
     * pcm, width and height lack required=false, so Simple XML rejects an Illustration element
     * that is missing any of them.
     */
    @Attribute
	public float pcm;

    @Attribute
	public float width;

    @Attribute
	public float height;

    @Attribute(required=false)
	public String title;

    @Attribute(required=false)
	public String icon;

    @Attribute(required=false)
	public String description;

	/**
	 * Not mapped to XML. It is set by buildVersion or load and written by save.
	 */
	public long version;

	@ElementList(inline = true)
	public List<Element> elements;

	@Override
	public long getID() {
		// Unboxes mID, so it throws NullPointerException if called before load or save has set an
		// ID.
		return mID;
	}

	@Override
	public void build(Structurable parentContext) {
		super.build(parentContext);
	}

	/**
	 * Builds before recording the version, which save writes and load reads back.
	 */
	@Override
	public void buildVersion(Structurable parentContext, long version) {
		build(parentContext);
		this.version = version;
	}

	@Override
	public long getVersion() {
		return version;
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
	public TreeMap<Integer, Matrix> getOriginalTransformations() {
		return null;
	}
	@Override
	public String toString() {
		String string = "-> ILLUSTRATION:" + "\n";
		string += "\tsid=" + sid + "\n";
		string += "\ttag=" + tag + "\n";
		string += "\tname=" + name + "\n";
		string += "\tpcm=" + pcm + "\n";
		string += "\twidth=" + width + "\n";
		string += "\theight=" + height + "\n";
		string += "\ttitle=" + title + "\n";
		string += "\ticon=" + icon + "\n";
		string += "\tdescription=" + description + "\n";
		if (elements != null)
			for (Element el : elements)
				string += el.toString();
		return string;
	}

	/**
	 * True when at least one row has this tag. Only the _id column is fetched, and the cursor is
	 * closed whatever the outcome.
	 */
	public static boolean checkDataBase(String tag) {
		Cursor c = null;
		try {
			c = SQuery.newQuery().expr("tag", " = ", tag)
					.select(LabelsDBContract.Illustrations.CONTENT_URI,
							new String[] { "_id" });

			if (c.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			Closeables.closeSilently(c);
		}

	}

	/**
	 * Получение иллюстрации по tag
	 * 
	 * @param tag
	 *            tag иллюстрации
	 */
	public static Illustration get(String tag) {
		Cursor c = null;
		Illustration illustration = null;
		try {
			c = SQuery.newQuery().expr("tag", " = ", tag)
					.select(LabelsDBContract.Illustrations.CONTENT_URI,
							new String[] { "_id" });
			// When several rows share a tag, only the first is used. When none match, null is
			// returned.
			if (c.moveToFirst()) {

				long illustrationID = c.getLong(c.getColumnIndex("_id"));

				illustration = new Illustration();
				// load runs first so the object already has its row ID and columns when
				// build(null) treats it as a top-level node and Element.getList receives it.
				illustration.load(illustrationID);
				illustration.build(null);
				illustration.elements = Element.getList(illustration);
			}
		} finally {
			Closeables.closeSilently(c);
		}

		return illustration;
	}


	/**
	 * Copies only id, sid, tag, name, version, pcm, width and height; title, icon and description
	 * keep their current values. Returns false and changes nothing when no row has this ID.
	 */
	@Override
	public boolean load(long ID) {
		Cursor c = null;
		try {
			c =  SQuery.newQuery().expr("_id", " = ", ID)
					.select(LabelsDBContract.Illustrations.CONTENT_URI, IllustrationsRecord.PROJECTION);
			boolean success = false;
			if(c.moveToFirst()){
				IllustrationsRecord illustration = IllustrationsRecord.fromCursor(c);

				this.mID = illustration.getId();
				this.sid = illustration.getSid();
				this.tag = illustration.getTag();
				this.name = illustration.getName();
				this.pcm = (float)illustration.getPcm();
				this.width = (float)illustration.getWidth();
				this.height = (float)illustration.getHeight();
				this.version = illustration.getVersion();

				success = true;
			}
			return success;
		} finally {
			Closeables.closeSilently(c);
		}
	}



	@Override
	public long save() {

		// A null mID passes no row URI. The ID that MechanoidUtils.save returns replaces mID and
		// is also the return value.
		Uri uri = (this.mID == null) ? null : LabelsDBContract.Illustrations
				.buildUriWithId(this.mID);
		Uri contentUri = LabelsDBContract.Illustrations.CONTENT_URI;

		// title, icon and description are not put in the builder, so this method does not write
		// them.
		LabelsDBContract.Illustrations.Builder values = LabelsDBContract.Illustrations
				.newBuilder()
				.setSid(this.sid)
				.setTag(this.tag)
				.setName(this.name)
				.setVersion(this.version)
				.setPcm(this.pcm)
				.setWidth(this.width)
				.setHeight(this.height);

		this.mID = MechanoidUtils.save(this.mID, uri, values, contentUri);

		return this.mID;
	}

	@Override
	public boolean delete(boolean withChild) {
		boolean success = false;
		// Without an ID, no query runs and false is returned. Otherwise the deleted-row count is
		// ignored and the result is whatever deleteChildren reports. mID is left unchanged.
		if (mID != null) {
			@SuppressWarnings("unused")
			int affectedRows = SQuery.newQuery()
					.expr("_id", " = ", this.mID.longValue())
					.delete(LabelsDBContract.Illustrations.CONTENT_URI);
			success = deleteChildren(withChild);
		}
		return success;
	}
}
