/*
 * Initializes Mechanoid and keeps the application context in a static field for getContext. It
 * also binds BufferService with BIND_AUTO_CREATE, which creates the service and keeps it bound for
 * the life of the process. Both connection callbacks are empty.
 */
package org.brivovo.android.photobar;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.robotoworks.mechanoid.Mechanoid;

public class PhotoBarApplication extends Application {
	private static final String TAG = "PhotoBarApplication";

	/**
	 * Stays null until onCreate runs, so any getContext call made earlier returns null.
	 */
	private static Context sContext;
	
	/**
	 * These are the preference file name and keys for the purchase state and last-check time.
	 */
	public static String PURCHASE_SHARED_PREF = "PURCHASE_SHARED_PREF";
	public static String PURCHASE_IS_PURCHASED = "PURCHASE_IS_PURCHASED";
	public static String PURCHASE_LAST_CHECK_TIME = "PURCHASE_LAST_CHECK_TIME";
	
    /**
     * A shared, mutable default title that any code can reassign.
     */
    public static  String sTitleText = "Untitled";
    public static String sWishingsInRectPrefs = "sWishingsInRectPrefs";
    
	@Override
	public void onCreate() {
		super.onCreate();

		Mechanoid.init(this);
		sContext = getApplicationContext();
		
		bindService(new Intent(this, BufferService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {			
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	public static Context getContext() {
		return sContext;
	}
}
