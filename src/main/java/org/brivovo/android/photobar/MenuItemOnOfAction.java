/*
 * Flips between on(menuItem) and off() on each act call, starting in the off state. act itself
 * never calls the no-argument on().
 */
package org.brivovo.android.photobar;

import android.view.MenuItem;

public abstract class MenuItemOnOfAction extends MenuItemAction {

	private boolean isOn = false;
	
	@Override
	public void act(MenuItem menuItem) {
		if(isOn) {
			off();
			isOn = false;
		} else {
			on(menuItem);
			isOn = true;
		}
		
	}
	
	public boolean isOn() {
		return isOn;
	}
	
	public abstract void on();
	public abstract void on(MenuItem menuItem);
	public abstract void off();
}
