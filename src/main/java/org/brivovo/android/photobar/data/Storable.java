/*
 * Contract for objects persisted by id, with optional deletion of children.
 */
package org.brivovo.android.photobar.data;

public interface Storable
{
	public abstract long getID();
	public abstract boolean load(long id);
	public abstract long save();
	public abstract boolean delete(boolean withChildren);

}
