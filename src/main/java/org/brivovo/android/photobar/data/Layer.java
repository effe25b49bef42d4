/*
 * Tree node for a layer, mapped by Simple XML to a Layer element and by the content provider to
 * one row of the layers table. It holds sid, tag and name plus optional lists of image,
 * text-on-path and text-in-rect children. getList loads every layer under a parent, attaches each
 * to that parent and then loads its children, while save and delete write or remove only the
 * layer's own row.
 */
package org.brivovo.android.photobar.data;

import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;

import com.robotoworks.mechanoid.db.SQuery;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brivovo.android.photobar.Logger;
import org.brivovo.android.photobar.util.MechanoidUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Layer")
public class Layer extends Illustratable implements Tagged 
{
	/**
	 * Row id in the layers table; null until load or save sets it, and getID unboxes it, so
	 * calling getID before either throws NullPointerException.
	 */
	private Long mID;
	
	@Attribute(required=false)
	public String sid;
	
	@Attribute(required=false)
	public String tag;
	
	@Attribute(required=false)
	public String name;
	
	/**
	 * Optional inline lists; the constructor starts them at null, and walkers of the tree test for
	 * null before iterating.
	 */
	@ElementList(inline=true, required=false)
	public List<Image> images;
	
	@ElementList(inline=true, required=false)
	public List<TextOnPath> tops;
	
	@ElementList(inline=true, required=false)
	public List<TextInRect> tirs;
	
	private static final String TAG = Layer.class.getSimpleName();
	
	public Layer()
	{
		Logger.d(TAG, "CONSTRUCTOR/nLayer()");
		
		this.images = null;
		this.tops = null;
		this.tirs = null;
	}
	
	@Override
	public void build(Structurable parent)
	{
		super.build(parent);
	}

	/**
	 * Always null for a layer.
	 */
	@Override
	public TreeMap<Integer, Matrix> getOriginalTransformations() 
	{
		return null;
	}
	
	@Override
	public long getID()
	{
		return mID;
	}	
		
	/**
	 * Prints this layer's fields indented two tabs, then appends each child's own toString output;
	 * a null list prints as, for example, "images=null".
	 */
	@Override
	public String toString() 
	{		
		String retVal = "";
		
		retVal += "\t\t-> LAYER:" + "\n";
		retVal += "\t\t\t" + "ID=" + mID + "\n"; 

		retVal += "\t\t\t" + "sid=" + sid + "\n"; 
		retVal += "\t\t\t" + "tag=" + tag + "\n";
		retVal += "\t\t\t" + "name=" + name + "\n";

		if(images != null)
		{
			for(Image image : images)
			{
				retVal += image.toString();
			}
		} else 
		{
			retVal +=	"\t\t\t" + "images=" + images + "\n";
		}
		
		if(tops != null)
		{
			for(TextOnPath top: tops)
			{
				retVal += top.toString();
			}
		} else
		{
			retVal +=	"\t\t\t" + "tops=" + tops + "\n";
		}
		
		if(tirs != null)
		{
			for(TextInRect tir : tirs)
			{
				retVal += tir.toString();
			}
		} else
		{
			retVal +=	"\t\t\t" + "tirs=" + tirs + "\n";
		}

		return retVal;
	}
	
	public String getTag() {
		return this.tag;
	}

	public String getSid() {
		return this.sid;
	}

	public String getName() {
		return this.name;
	}	
	
	/**
	 * Selects the ids of layers whose parent_id equals the parent's id, in ascending id order, and
	 * reloads each one through load. Returns null rather than an empty list when no layer matches.
	 */
	public static List<Layer> getList(Structurable parent) 
	{
		List<Layer> retVal = null;

		long parentID  = parent.getID();

		Cursor c = null;
		try
		{
			c = SQuery.newQuery().expr("parent_id",
									   " = ",
									   parentID).select(
			  		LabelsDBContract.Layers.CONTENT_URI,
			  		new String[]{ "_id" , "parent_id"},
			  		"_id ASC");
			
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("_id"));
				Layer item = new Layer();
				// load runs before the child lookups, so the item already has its id when it is
				// passed as parent to Image, TextOnPath and TextInRect.
				item.load(id);
				item.build(parent);  //Put parent in tree structure
				if(retVal == null)
					retVal = new ArrayList<Layer>();
				retVal.add(item);
				
				item.images = Image.getList(item);
				item.tops = TextOnPath.getList(item);
				item.tirs = TextInRect.getList(item);
			}
		} finally
		{
			Closeables.closeSilently(c);
		}
		return retVal;
	}	

	/**
	 * Fills id, sid, tag and name from the row with this id; returns false and leaves the fields
	 * unchanged when no such row exists. Child lists are not loaded here.
	 */
	public boolean load(long ID)
	{
		boolean retVal = false;

		Cursor c = null;
		try
		{
			c = SQuery.newQuery().expr("_id",
									   " = ", 
									   ID).select(
			  		LabelsDBContract.Layers.CONTENT_URI,
			  		LayersRecord.PROJECTION,
			  		"_id ASC");
			
			if(c.moveToFirst())
			{
				LayersRecord record = LayersRecord.fromCursor(c);
				
				mID = record.getId();
				this.sid = record.getSid();
				this.tag = record.getTag();
				this.name = record.getName();
				retVal = true;
			}
		} finally
		{
			Closeables.closeSilently(c);
		}
		
		return retVal;
	}

	/**
	 * uri stays null for a layer never loaded or saved; MechanoidUtils.save gets both uri and
	 * base, and the id it returns becomes mID. All four columns are sent on every call, with the
	 * parent id from getParentID.
	 */
	public long save()
	{
		Uri uri = null;
		if(mID != null)
			uri = LabelsDBContract.Layers.buildUriWithId(mID);
		
		Uri base = LabelsDBContract.Layers.CONTENT_URI;
		
		LabelsDBContract.Layers.Builder builder = LabelsDBContract.Layers.newBuilder()
												 .setParentId(this.getParentID())
		                                         .setSid(this.sid)
		                                         .setTag(this.tag)
		                                         .setName(this.name);

		mID = MechanoidUtils.save(mID, uri, builder, base);
		return mID;
	}
	
	/**
	 * Returns false without touching the database when the layer was never stored; otherwise it
	 * removes the row and returns deleteChildren's result. mID keeps its value after deletion.
	 */
	public boolean delete(boolean includeChildren) 
	{
		boolean retVal = false;

		if(mID != null)
		{
			SQuery.newQuery().expr("_id",
					   " = ",
					   mID.longValue()).delete(LabelsDBContract.Layers.CONTENT_URI);
			
			retVal = this.deleteChildren(includeChildren);
		}
		
		return retVal;
	}
}
