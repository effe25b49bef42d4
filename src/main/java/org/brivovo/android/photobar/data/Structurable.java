/*
 * Base for objects arranged in a parent-child tree: build links a node to its parent, joins the
 * parent's child set and caches the root as global context. The root holds a counter shared by the
 * whole tree through countAction, and deleteChildren cascades delete downward.
 */
package org.brivovo.android.photobar.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements the object structuring
 */
public abstract class Structurable implements Storable, Named
{
	private static final String TAG = Structurable.class.getSimpleName();
	
	private Structurable mGlobalContext;
	private Structurable mParent;
	private Set<Structurable> mChildren = new HashSet<Structurable>();
	
	private int mTransCount = 0;
	
	/**
	 * The root is found by following getParent, so ancestors must be built first or the walk stops
	 * early; a null parent makes this node its own root.
	 */
	public void build(Structurable parent)
	{
		this.mParent = parent;
		
		if (mParent != null) mParent.addChild(this);
		
		Structurable gc = this;
		Structurable gc_parent = this;
		
		// walk up to the root of the hierarchy
		while ((gc_parent = gc.getParent()) != null)
		{
			gc = gc_parent;
		}
		
		this.mGlobalContext = gc;
	}
	
	public Structurable getParent()
	{
		return mParent;
	}
	
	public abstract String getSid();
	
	public long getParentID()
	{
		return this.mParent.getID();
	}
	
	public Structurable getGlobalContext()
	{
		return mGlobalContext;
	}

	public Set<Structurable> getChildren()
	{
		return mChildren;
	}

	private void addChild(Structurable child)
	{
		mChildren.add(child);
	}

	public int countAction()
	{
		// Post-increment on the root's counter: the first call anywhere in the tree returns 0, the
		// next 1.
		return mGlobalContext.mTransCount++;
	}
	
	/**
	*
	* @param withChildren true - delete with children
	* @return operation result
	*/
	protected boolean deleteChildren(boolean withChildren)
	{
		// Keeps going after a failed child and returns false if any failed; true when withChildren
		// is false.
		boolean result = true;
		
		if (withChildren)
			for (Structurable child : mChildren)
			{
				if (! child.delete(withChildren)) result = false;
			}
		
		return result;
	}
	
}
