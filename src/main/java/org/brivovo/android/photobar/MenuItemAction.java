/*
 * Callback run with a menu item when it is acted on.
 */
package org.brivovo.android.photobar;

import android.view.MenuItem;

public abstract class MenuItemAction {
	public abstract void act (MenuItem menuItem);
}
