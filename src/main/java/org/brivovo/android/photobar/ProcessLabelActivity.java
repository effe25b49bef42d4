/*
 * Fetches one or more ARGB pixel buffers from BufferService and composes them into a saved label
 * image. onCreate reads the buffer count, sizes, cookies and names from the intent extras, builds
 * the compose task and binds the service. A looper thread started in the constructor receives the
 * replies; each reply names a local socket port, and the handler reads the bytes into ints and
 * stores them by name. When the last index arrives, the handler starts the task with the collected
 * map and unbinds. The task draws the illustration's elements onto a white bitmap scaled by pcm
 * and saves it.
 */
package org.brivovo.android.photobar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brivovo.android.photobar.data.Element;
import org.brivovo.android.photobar.data.Illustration;
import org.brivovo.android.photobar.data.Image;
import org.brivovo.android.photobar.data.LabelsDBContentProvider;
import org.brivovo.android.photobar.data.Layer;
import org.brivovo.android.photobar.data.TextInRect;
import org.brivovo.android.photobar.data.TextOnPath;
import org.brivovo.android.photobar.util.StructurableUtils;

public class ProcessLabelActivity extends Activity {
	private static final String TAG = ProcessLabelActivity.class.getSimpleName();

	private ComposeLabelAsyncTask mTask;

	/**
	 * Parallel arrays from the extras, indexed by buffer index: the cookie sent with each request,
	 * and the height, width and name applied to the reply carrying that index.
	 */
	private int[] mARGBcookies;
	private int[] mARGBheights;
	private int[] mARGBwidths;
	private String[] mARGBnames;

	/**
	 * Filled on the handler thread and passed whole to the task; keyed by buffer name, so two
	 * buffers with one name leave only the later one.
	 */
	private Map<String, BufferedARGB> mBufferedARGBs;

	private int mARGBsize;

	protected int mCameraFacing;

	/**
	 * One buffer's pixels as packed ARGB ints; width and height come from the extras, not from the
	 * stream.
	 */
	private static class BufferedARGB {
		private int[] ARGB;
		private int width;
		private int height;
	}

	private IncomingHandler mIncomingHandler;
	private Looper mLooper;

	Messenger mServiceMessager = null;
	private Messenger mMyMessenger;

	/**
	 * Set once mMyMessenger exists, so doBindService can wait for the reply target before
	 * onServiceConnected sends it as replyTo.
	 */
	private AtomicBoolean isMessengerInit = new AtomicBoolean(false);

	private ServiceConnection mConnection;

	/**
	 * Guards doUnbindService, which runs after the task starts, after a failed read and again in
	 * onDestroy; only the first call while bound does anything.
	 */
	boolean mIsBound;

	String mAssetsFile;

	public ProcessLabelActivity() {
		super();

		// The handler is created after Looper.prepare on this thread, so every service reply,
		// including the blocking socket reads, runs here rather than on the main thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mIncomingHandler = new IncomingHandler();
				mLooper = Looper.myLooper();

				mMyMessenger = new Messenger(mIncomingHandler);
				isMessengerInit.set(true);

				Looper.loop();
			}
		});
		t.start();

		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				// MSG_REGISTER_CLIENT registers this client. Then one MSG_GET_BUFFER request is sent
				// per buffer, with the cookie in arg1 and the buffer index in the bundle so the reply
				// can be matched to the WIDTH, HEIGHT and NAMES entries.
				mServiceMessager = new Messenger(service);
				try {
					Logger.e("", "MSG_REGISTER_CLIENT ");
					Message msg = Message
							.obtain(null, BufferService.MSG_REGISTER_CLIENT);
					msg.replyTo = mMyMessenger;
					mServiceMessager.send(msg);
					for (int index = 0; index < mARGBsize; index++) {
						int cookie = mARGBcookies[index];
						Bundle b = new Bundle();
						b.putInt("EXTRA_BUFFER_INDEX", index);
						
						msg = Message.obtain(null,
								BufferService.MSG_GET_BUFFER, cookie, 0); // what, arg1, arg2
						msg.setData(b);
						msg.replyTo = mMyMessenger;
						mServiceMessager.send(msg);
						Logger.e(TAG + " BUFFER", "START GET ARGB cookie:" + cookie + " index=" + index);
					}
				} catch (final RemoteException e) {
				}
				Logger.e(">>>> onServiceConnected DONE");
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// This is called when the connection with the service has been
				// unexpectedly disconnected -- that is, its process crashed.
				mServiceMessager = null;
				Logger.e(">>>> onServiceDisconnected DONE");
			}
		};
	}

	/**
	 * The buffer requests are sent from onServiceConnected once binding completes; the stored task
	 * runs after the last one is read.
	 */
	protected void getARGBarrayFromBuffer(ComposeLabelAsyncTask task) {
		mTask = task;
		doBindService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
		// Stops the handler thread's loop, so replies that arrive later are not processed.
		mLooper.quit();
	}

	void doBindService() {
		while (!isMessengerInit.get());
	    bindService(new Intent(this, BufferService.class), mConnection, Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	void doUnbindService() {
	    if (mIsBound) {
	        // If we have received the service, and hence registered with it, then now is the time to unregister.
	        if (mServiceMessager != null) {
	            try {
					Logger.e("MSG_UNREGISTER_CLIENT");
	                // MSG_UNREGISTER_CLIENT unregisters the client registered with MSG_REGISTER_CLIENT.
	                Message msg = Message.obtain(null, BufferService.MSG_UNREGISTER_CLIENT);
	                msg.replyTo = mMyMessenger;
					mServiceMessager.send(msg);
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service has crashed.
	            }
	        }
	        // Detach our existing connection.
	        try {
	        	unbindService(mConnection);
	        } catch (IllegalArgumentException e) {
	        	// IllegalArgumentException - If the ServiceConnection was not previously bound to the calling Context. 
	        }
	        mIsBound = false;
	    }
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BufferService.MSG_WRITE_BUFFER:
				// A MSG_WRITE_BUFFER reply gives the socket port in arg1 and the byte count in arg2.
				// Each pixel is 4 bytes, so 1228800 bytes give 307200 ints, which is 640x480.
				final int serverPort = msg.arg1;
				final int bufferSize = msg.arg2;
				msg.getData().getString("EXTRA_BUFFER_NAME");
				final int bufferIndex = msg.getData().getInt("EXTRA_BUFFER_INDEX");

				// Four bytes make one int, so the array holds a quarter of arg2; a remainder under
				// 4 bytes has no slot.
				final int actualBufferSize = (msg.arg2 / 4);

				final int[] actualBuffer = new int[actualBufferSize];
				final int tempBufferSize = 64 * 1024;
				final byte[] tempBuffer = new byte[tempBufferSize];

				Logger.e("", "MSG_WRITE_BUFFER " + serverPort + " " + bufferSize);
				Logger.e("> START read from buffer");

				Socket senderSocket = null;
				InputStream is;
				try {
					senderSocket = new Socket("127.0.0.1", serverPort);
					is = senderSocket.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					int totalReadCount = 0;

					boolean stillReadingFromBuffer = true;

					// Bytes from the last pass that did not fill a whole int; they sit at the
					// start of tempBuffer and the next read appends after them.
					int lastModTempBufferSize = 0;

					while (stillReadingFromBuffer) {
						int tempBufferSizeToRead; // temp buffer size to read
						// Near the end only the bytes still owed are requested; otherwise the read
						// fills the space after the carried bytes, e.g. 65533 bytes when 3 are
						// carried.
						if (bufferSize - totalReadCount + lastModTempBufferSize < tempBufferSize) {
							tempBufferSizeToRead = bufferSize - totalReadCount;// last loop. this is
																			// the final size
						} else {
							tempBufferSizeToRead = tempBufferSize - lastModTempBufferSize;
						}

						int newlyReadArgbCount = bis.read(tempBuffer, 
								lastModTempBufferSize, 
								tempBufferSizeToRead);

						// the sender closed the stream early
						if (newlyReadArgbCount < 0) {
							throw new EOFException();
						}

						int filledCount = newlyReadArgbCount + lastModTempBufferSize;

						// Here tempBuffer contains the new byte[] data
						// and tempBufferSizeToRead - data size.
						for (int i = 0; i < (newlyReadArgbCount + lastModTempBufferSize)/4; i++) {
							// Bytes are big-endian, first byte alpha. totalReadCount, the byte
							// count before this pass, divided by 4 is the index of the first int
							// completed: after a first read of 65535 bytes, ints 0 to 16382 are
							// written, 3 bytes carry over, and the next pass starts at int 16383.
							actualBuffer[(totalReadCount)/4+i] = ((tempBuffer[i * 4] & 0xFF) << 24)
									| ((tempBuffer[i * 4 + 1] & 0xFF) << 16)
									| ((tempBuffer[i * 4 + 2] & 0xFF) << 8)
									| (tempBuffer[i * 4 + 3] & 0xFF);
						}
						lastModTempBufferSize = (newlyReadArgbCount + lastModTempBufferSize)%4;
						// keep the bytes of an incomplete int at the start of the temp buffer
						System.arraycopy(tempBuffer, filledCount - lastModTempBufferSize, tempBuffer, 0, lastModTempBufferSize);
						totalReadCount += newlyReadArgbCount;

						if (totalReadCount >= bufferSize) {
							stillReadingFromBuffer = false;
						}
					}

					Logger.e(TAG + " BUFFER", "> FINISH read from buffer index=" + bufferIndex);

					is.close();
					bis.close();
					senderSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A buffer that did not arrive whole is not composed; the activity closes, as
					// when nothing was produced.
					doUnbindService();
					finish();
					break;
				} finally {
					Closeables.closeSilently(senderSocket);
				}

				// The index from the reply's bundle picks the width, height and name belonging to
				// these pixels.
				BufferedARGB bufferedARGB = new BufferedARGB();
				bufferedARGB.ARGB = actualBuffer;
				bufferedARGB.width = mARGBwidths[bufferIndex];
				bufferedARGB.height = mARGBheights[bufferIndex];

				mBufferedARGBs.put(mARGBnames[bufferIndex], bufferedARGB);

				Logger.d(TAG + " BUFFER", "mBufferedARGBs.put"
						+ " length=" + bufferedARGB.ARGB.length
						+ " width=" + bufferedARGB.width
						+ " height=" + bufferedARGB.height);

				// If the all ARGS are downloaded.
				if (bufferIndex == mARGBsize - 1 && !isFinishing()) {
					// Reached on the reply for the highest index while the activity is not
					// finishing; the task gets the whole map and the service is released.
					Logger.e(TAG + " BUFFER", "mTask.execute ");
					mTask.execute(mBufferedARGBs);
					doUnbindService();
				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.process_label);

		Bundle bundle = getIntent().getExtras();

		// The extras must hold SIZE and WIDTH, HEIGHT, COOKIES and NAMES arrays at least that
		// long, since each reply's index reads all of them.
		mARGBsize = bundle.getInt("SIZE");
		mARGBwidths = bundle.getIntArray("WIDTH");
		mARGBheights = bundle.getIntArray("HEIGHT");
		mARGBcookies = bundle.getIntArray("COOKIES");
		mARGBnames = bundle.getStringArray("NAMES");

		mCameraFacing = bundle.getInt("CAMERA_FACING");

		mBufferedARGBs = new HashMap<String, BufferedARGB>();

		mAssetsFile = bundle.getString("ASSETS_XML_FILE");

		ProcessLabelActivity activity = this;

		// The task reads the buffer map as params[0] and returns null, abandoning the work,
		// whenever isFinishing is true at its checks.
		ComposeLabelAsyncTask task = new ComposeLabelAsyncTask(this) {
			
			@Override
			protected Bundle doInBackground(Object... params) {
				if (activity.isFinishing()) {
					return null;
				}

				Logger.e(TAG, "MEMORY:" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));

				Context conext = activity.getApplicationContext();
				
				Illustration illustration = LabelsDBContentProvider.getIllustration_XML(mAssetsFile);
				
				// The file is named after the TAG_TITLE text under the TAG_MAIN_LABEL element, or
				// "untitled" when either is missing.
				String filename = "untitled";
				
				Element mainLabel = StructurableUtils.findStructurableByTag(
						illustration,
						Element.TAG_MAIN_LABEL);
				if (mainLabel != null) {
					TextOnPath titleTOP = StructurableUtils.findStructurableByTag(
							mainLabel,
							TextOnPath.TAG_TITLE);
					if (titleTOP != null) {
						filename = titleTOP.text;
					}
				}
				
				// Illustration sizes times pcm give pixels: width 10 with pcm 100 makes a
				// 1000-pixel-wide bitmap; the same scale joins the illustration's transformation
				// so drawing lands in these pixels.
				float pcm = illustration.pcm;
				Matrix pixelMatrix = new Matrix();
				pixelMatrix.postScale(pcm, pcm);
				illustration.addTransformation(pixelMatrix);
				
				@SuppressWarnings("unchecked")
				Map<String, BufferedARGB> ARGBs = (Map<String, BufferedARGB>)params[0];
				
				Bitmap bitmap = Bitmap.createBitmap(Math.round(illustration.width*pcm), Math.round(illustration.height * pcm), Bitmap.Config.ARGB_8888);
				
				Canvas illustrationCanvas = new Canvas(bitmap);
				illustrationCanvas.drawColor(Color.WHITE);
				
				if (activity.isFinishing()) {
					return null;
				}
				
				Logger.e("", "MEMORY:" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));

				// Draw order is element, layer, then images, texts on paths and texts in
				// rectangles, so later items paint over earlier ones.
				for (Element element : illustration.elements) {
					if (element.layers != null) {
						for (Layer layer : element.layers) {
							if (layer.images != null) {
								for (Image image : layer.images) {

									// draw photo
									if (Image.TAG_PHOTO.getString().equals(image.tag)) {
										String imageName = image.getName();

										BufferedARGB ARGB = ARGBs.get(imageName);

										if (ARGB == null) {
											ARGB = ARGBs.get("");
										}

										Logger.d(TAG + " BUFFER",
												"ARGB.ARGB.length=" + ARGB.ARGB.length
														+ " ARGB.width=" + ARGB.width
														+ " ARGB.height=" + ARGB.height);

										Bitmap bmp = Bitmap.createBitmap(
												ARGB.ARGB, ARGB.width, ARGB.height,
												Bitmap.Config.ARGB_8888);
										
										Log.d(TAG + " FACING", "mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT "
    											+ mCameraFacing + " " + (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT));
										// apply transformation to the pic.
										if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
											// This matrix negates x, flipping the photo left to
											// right; createBitmap shifts the result back into
											// positive coordinates, so its size is unchanged.
											float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };

											Matrix matrixMirrorY = new Matrix();
											matrixMirrorY.setValues(mirrorY);

											Matrix matrix = new Matrix();
											matrix.postConcat(matrixMirrorY);

											bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
													bmp.getHeight(), matrix, true);
										}
										
										// delete every file in the app's files directory
										for (String fn : conext.fileList()) {
									        fn = conext.getFilesDir().getAbsolutePath() + File.separator + fn;
									        File f = new File(fn);
									        boolean deleted = f.delete();
									        Logger.e("", "path: " + fn + " " + deleted);
									    }
										System.gc();

										image.bmp = bmp;
										DrawUtils.drawImage(conext, illustration, image, illustrationCanvas);
										image.recycle();
									} else if (DrawUtils.matchDrawTarget(image.drawTarget, "all", "result")) {
										DrawUtils.drawImage(conext, illustration, image, illustrationCanvas);
										image.recycle();
									}
								}
							}
							if (layer.tops != null) {
								for (TextOnPath top : layer.tops) {
									if (DrawUtils.matchDrawTarget(top.drawTarget, "all", "result")) {
										DrawUtils.drawTOP_ha(conext, illustration, top, illustrationCanvas);
									}
								}
							}
							if (layer.tirs != null) {
								for (TextInRect tir : layer.tirs) {
									if (DrawUtils.matchDrawTarget(tir.drawTarget, "all", "result")) {
										DrawUtils.drawTIR(conext, illustration, tir, illustrationCanvas);
									}
								}
							}
						}
					}
				}
				// Draw floating advertising text
				Paint advPaint = new Paint();
				advPaint.setAntiAlias(true);
				// Size and position scale with pcm: pcm 100 gives 33-pixel text at x 100, baseline
				// y 1950.
				final double TEXT_SIZE_INCHES = 0.33;
				advPaint.setTextSize((int) (TEXT_SIZE_INCHES * pcm));
				advPaint.setColor(Color.BLACK);
				
				illustrationCanvas.drawText(
						conext.getResources().getString(R.string.adv_text), 
						(int) (1.0F*pcm), 
						(int) (19.5*pcm), 
						advPaint);
				
				if (activity.isFinishing()) {
					return null;
				}

				Logger.e("", "MEMORY:" + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()));

				saveBitmap(bitmap, filename);
				bitmap.recycle();
				System.gc();
				
				Bundle rb = new Bundle();
				rb.putString("PRM_FILE_NAME", filename);
				
				return rb;
			}
		};

		// Binding starts here, after the extras are read, so onServiceConnected finds mARGBsize
		// and the cookies set.
		getARGBarrayFromBuffer(task);
	}
}
