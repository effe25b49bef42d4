/*
 * Adds an integer position to a tree node; build links the parent first, then stores the position.
 */
package org.brivovo.android.photobar.data;

public abstract class StructurableOrdered extends Structurable
{
	public static final String TAG = StructurableOrdered.class.getSimpleName();
	
	private int mPosition;

	public void build(Illustratable il_parent, int position)
	{
		this.build(il_parent);
		
		mPosition = position;
	}
	
	public void setPosition(int position)
	{
		this.mPosition = position;
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
}
