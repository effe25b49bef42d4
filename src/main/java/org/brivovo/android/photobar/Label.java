/*
 * Abstract base for a photo label that, when a picture is taken, hands the captured ARGB pixel
 * arrays to BufferService and then opens the picture activity. Each instance starts its own looper
 * thread whose handler receives the service replies, and doBindService spins until that thread's
 * messenger exists. Once bound, the connection registers and sends one put request per buffer.
 * Each reply names a localhost port to which the pixels are streamed, and records a cookie. When
 * the reply for index size-1 arrives, the intent with the cookies is started, the pixels and views
 * are released, the service is unbound and the looper is quit.
 */
package org.brivovo.android.photobar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brivovo.android.photobar.data.Adjustment;
import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.Illustration;

public abstract class Label {
	private static final String TAG = Label.class.getSimpleName();
	public static String TEMP_FILE_NAME = "data.tmp";
	public static String TEMP_BITMAP_NAME ="data_123_epavshl.jpg";
	/**
	 * Preview type codes, the kind of int that update() and the label constructors take as
	 * previewType.
	 */
	public static int PREVIEW_STATIC = 0;
	public static int PREVIEW_LIVE = 1;
	protected String P_tag;
	protected Context mContext;
	protected Class P_takePictureActivity;

	protected Handler m_uiHandler;
	protected TopView m_topView;

	/**
	 * Set when the service connects and cleared when it disconnects; doUnbindService only sends
	 * the unregister message while it is non-null.
	 */
	Messenger mServiceMessager = null;
	private IncomingHandler mIncomingHandler;
	private Messenger mMessenger;
	/**
	 * Set by the looper thread only after mMessenger is assigned, so a true value means replyTo
	 * can be filled in.
	 */
	private AtomicBoolean isMessengerInit= new AtomicBoolean(false);
	private Looper mLooper;
	/**
	 * Stays null with the no-arg constructor or when MediaPlayer.create fails, which is why
	 * playShotSound and quitLooper check it.
	 */
	private MediaPlayer mShootMP;
	
	{
		// Separate looper thread that receives the buffer service replies
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	// prepare() must run before the Handler is created on this thread, because a
		    	// Handler needs a looper on its thread.
		    	Looper.prepare();
		    	mIncomingHandler = new IncomingHandler();
		    	mLooper = Looper.myLooper();
		    	mMessenger = new Messenger(mIncomingHandler);
		    	
		    	isMessengerInit.set(true);
		    	// Blocks here, dispatching service replies, until quitLooper() calls
		    	// mLooper.quit().
		    	Looper.loop();
			}
		});
		t.start();
		
	}
	
	/**
	 * The instance initializer has already started the reply thread by the time this body runs.
	 */
	public Label(Context context) {
		mContext = context;
		m_uiHandler = new Handler(Looper.getMainLooper());
		mShootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
	}

	/**
	 * Leaves mContext, m_uiHandler and mShootMP null, so binding needs an instance made with a
	 * Context.
	 */
	public Label() {
	}

    /**
     * Filled by takePicture() and read by mConnection and IncomingHandler; mARGBs is nulled once
     * the buffer at index size-1 has been sent.
     */
    private int[][] mARGBs;
    /**
     * One cookie per buffer index, sent to the activity as the "COOKIES" extra.
     */
    private int[] mARGBcookies;
    private String[] mARGBnames;
    private int mARGBsize;
    private Intent mActivityIntent;
    
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reply to a MSG_PUT_BUFFER request: arg1 is the local port to stream to, arg2 is the
            // cookie, and the bundle holds the buffer index.
            case BufferService.MSG_READ_BUFFER:
            	int serverPort = msg.arg1;
            	int cookie =  msg.arg2;
            	int index = msg.getData().getInt("EXTRA_BUFFER_INDEX");
            	Logger.d(TAG + " BUFFER", "MSG_READ_BUFFER serverPort="+serverPort+" cookie="+cookie+" index="+index);
					Socket socket = null;
					try {
						socket = new Socket("127.0.0.1", serverPort);
						OutputStream stream = socket.getOutputStream();
						BufferedOutputStream bufferedStream = new BufferedOutputStream(stream);
						// Pixels go out in portions of PORTION_INT_SIZE (16384), with one extra pass
						// for the remainder. For example, a length of 40000 gives portionsNumber 2 and
						// the ranges 0..16383, 16384..32767 and 32768..39999.
						int portionsNumber = mARGBs[index].length / BufferService.PORTION_INT_SIZE;
						// One portion's worth of bytes (16384 ints << 2 = 65536), reused for every
						// portion.
						byte[] buffer = new byte[BufferService.PORTION_INT_SIZE << 2];
						// The <= adds the remainder pass. When the length is an exact multiple,
						// that pass is empty: 32768 gives portionsNumber 2, and the third pass has
						// start 32768 and stop 32767, so it writes 0 bytes.
						for(int i =0;i <=portionsNumber;i++){
							int start_index = i*BufferService.PORTION_INT_SIZE;
							int stop_index = (i*BufferService.PORTION_INT_SIZE+BufferService.PORTION_INT_SIZE-1);
							if(i ==portionsNumber )stop_index = mARGBs[index].length-1;
							for(int j =start_index, k=0;j<=stop_index;j++,k++){
								// each ARGB pixel becomes 4 bytes, high byte first
								int mask = (k<<2);
				        		buffer[mask]= (byte) ((mARGBs[index][j] >>24)&0xFF);
				        		buffer[mask|1]=(byte) ((mARGBs[index][j] >> 16 )&0xFF);
				        		buffer[mask|2]=(byte) ((mARGBs[index][j] >> 8 )&0xFF);
				        		buffer[mask|3]=(byte) ((mARGBs[index][j] >> 0)&0xFF);
			        		}
							// Only this portion's pixels are sent; the last one is usually shorter.
							bufferedStream.write(buffer, 0, (stop_index - start_index + 1) << 2);
						}
						stream.flush();
						bufferedStream.flush();
						stream.close();
						bufferedStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						Closeables.closeSilently(socket);
					}
            	// The cookie is stored even when streaming threw an IOException.
            	mARGBcookies[index] = cookie;
            	// Completion is keyed on the index value, not on how many replies have arrived, so
            	// it depends on the service answering index size-1 last.
            	if (index == mARGBsize-1) {
            		mActivityIntent.putExtra("COOKIES", mARGBcookies);
            		// Required because mContext need not be an Activity, and starting an activity
            		// from a non-Activity context needs a new task.
            		mActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		mContext.startActivity(mActivityIntent);
            		mARGBs = null;
            		if(m_topView!=null) m_topView.recycle();
            		recycle();
            		// This also quits the looper running this handler, so no further replies are
            		// handled.
            		doUnbindService();
            	}
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * On connect it registers with MSG_REGISTER_CLIENT, then sends one MSG_PUT_BUFFER per buffer.
     * arg1 is the byte size, for example 307200 pixels * 4 = 1228800 bytes.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceMessager = new Messenger(service);
            try {
	          		Logger.e(TAG,"MSG_REGISTER_CLIENT Label.class");
	                Message msg = Message.obtain(null, BufferService.MSG_REGISTER_CLIENT);
	                // Replies to this and the put requests go to IncomingHandler on the looper
	                // thread.
	                msg.replyTo = mMessenger;
	                mServiceMessager.send(msg);
                for (int i = 0; i<mARGBsize; i++) {
                	Bundle b = new Bundle();
                   	b.putString("EXTRA_BUFFER_NAME", mARGBnames[i]);
                   	b.putInt("EXTRA_BUFFER_INDEX", i);
	            	// arg1 carries the byte size (4 bytes per pixel); arg2 is unused and set to 0.
	            	Message msgInit = Message.obtain(null, BufferService.MSG_PUT_BUFFER, mARGBs[i].length*4, 0);
	            	msgInit.setData(b);
	            	msgInit.replyTo = mMessenger;
	            	mServiceMessager.send(msgInit);
                }
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            mServiceMessager = null;
        }
    };

	/**
	 * Set right after bindService is called, whatever that call returns.
	 */
	boolean mIsBound;
	void doBindService() {
		// wait until the looper thread has created the messenger
		while(!isMessengerInit.get());
	    mContext.bindService(new Intent(mContext, 
	    		BufferService.class), mConnection, Context.BIND_AUTO_CREATE);
	    
	    mIsBound = true;
	}
	
	/**
	 * Sends MSG_UNREGISTER_CLIENT before unbinding. unbindService throws IllegalArgumentException
	 * when the connection is not bound, and that exception is ignored. The looper is quit even when
	 * not bound.
	 */
	void doUnbindService() {
		
	    if (mIsBound) {
	        if (mServiceMessager != null) {
	            try {
	                Message msg = Message.obtain(null, BufferService.MSG_UNREGISTER_CLIENT);
	                msg.replyTo = mMessenger;
	                mServiceMessager.send(msg);
	            } catch (RemoteException e) {
	            }
	        }
	        try {
	        	mContext.unbindService(mConnection);
			} catch (IllegalArgumentException e) {
			}
	        mIsBound = false;
	    }
	    quitLooper();
	}

	/**
	 * Besides stopping the reply thread, this releases the shutter sound player; LabelIterator
	 * calls it when it discards a label.
	 */
	public void quitLooper() {
		mLooper.quit();
		if (mShootMP != null) {
			mShootMP.release();
		}
	}

	/**
	 * Reads the purchase flag from private preferences, defaulting to false when it was never
	 * written.
	 */
	protected boolean checkPurchase() {
		SharedPreferences spref = mContext.getSharedPreferences(
				PhotoBarApplication.PURCHASE_SHARED_PREF,
				Context.MODE_PRIVATE);
		return spref.getBoolean(PhotoBarApplication.PURCHASE_IS_PURCHASED, false);
	}

	/**
	 * The fields must be set before doBindService(), because onServiceConnected reads mARGBs,
	 * mARGBnames and mARGBsize to build the put requests. names, and presumably ARGBs, are indexed
	 * 0..size-1.
	 */
	protected void takePicture(int size,
								 int[][] ARGBs,
								 String[] names,
								 int[] width,
								 int[] height,
								 int camFacing)  {
		playShotSound();
		Logger.e("", "takePicture " + Thread.currentThread());
		mActivityIntent = new Intent(mContext, getTakePictureActivityClass());

		mActivityIntent.putExtra("SIZE", size);
		mActivityIntent.putExtra("WIDTH", width);
		mActivityIntent.putExtra("HEIGHT", height);
		mActivityIntent.putExtra("NAMES", names);
        mActivityIntent.putExtra("ASSETS_XML_FILE", getAssetsXmlFile());
		mActivityIntent.putExtra("CAMERA_FACING", camFacing);
		mActivityIntent.putExtra("IS_AVAILABLE", isAvailable());

        mARGBs = ARGBs;
        mARGBnames = names;
        mARGBsize = size;
        mARGBcookies = new int[mARGBsize];
        doBindService();
        // Only a hint to the runtime to collect garbage.
        System.gc();
	}

	public abstract void recycle();
	
	public abstract boolean isRecycled();
	
	/**
	 * Adds the assets XML extra to the given intent and returns that same intent.
	 */
	public Intent putWishingExtras(Intent intent) {
        intent.putExtra("ASSETS_XML_FILE", getAssetsXmlFile());
		return intent;
	}

	public abstract TopView getElementView();

	public abstract List<Label_XML.ElementFragment> getFragments();

	public abstract Element getElement();

	public abstract Illustration getIllustration();

	public abstract Adjustment getPhotoAdjustment();

	public abstract Class getTakePictureActivityClass();

	public abstract int getUnderPicture_X();

	public abstract int getUnderPicture_Y();

	public abstract Bitmap getUnderPictureBmp();
	public abstract int getPreviewFrameDisplayX();
	public abstract int getPreviewFrameDisplayY();
	public abstract int getPreviewFrameCameraWidth();
	public abstract int getPreviewFrameCameraHeight();
	public abstract int getPreviewFrameDisplayHeight();
	public abstract int getPreviewFrameDisplayWidth();
	public abstract boolean isAvailable();
	public abstract int getVersion();
	public abstract String getAssetsXmlFile();
	public abstract int getLeftMargin();
	
	protected void playShotSound() {
		if (mShootMP != null) {
			mShootMP.start();
		}
	}
	
	/**
	 * Called to update screen size
	 * 
	 * @param displayMetrics
	 * @param previewSize
	 * @param cameraPreviewRotation 
	 * @param previewType 
	 */
	public abstract void update(Context activity,
			DisplayMetrics displayMetrics, Camera.Size previewSize,
			int cameraPreviewRotation, int previewType);
	
	public abstract ViewInvalidator getViewInvalidator();
}
