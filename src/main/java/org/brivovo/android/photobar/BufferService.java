/*
 * Bound service that stores byte arrays for its clients and moves their contents over a loopback
 * TCP socket, with Messenger messages used only for control. For MSG_PUT_BUFFER it replies
 * MSG_READ_BUFFER carrying the port and a new random id, then accepts one connection and reads
 * exactly arg1 bytes into mBuffers under that id. For MSG_GET_BUFFER it replies MSG_WRITE_BUFFER
 * carrying the port and the stored length, then accepts one connection, writes the array and drops
 * it from the map. All messages are handled in turn on one looper thread, and accept() blocks that
 * thread, so each transfer finishes before the next message is looked at.
 */
package org.brivovo.android.photobar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.robotoworks.mechanoid.util.Closeables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferService extends Service
{
	private static final String TAG = BufferService.class.getSimpleName();
	
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_PUT_BUFFER = 3;
	public static final int MSG_READ_BUFFER = 4;
	public static final int MSG_GET_BUFFER = 5;
	public static final int MSG_WRITE_BUFFER = 6;
	public static final String EXTRA_PORT = "EXTRA_PORT";
	public static final String EXTRA_BUFFER_INDEX = "EXTRA_BUFFER_INDEX";
	public static final String EXTRA_FROM = "EXTRA_FROM";
	public static final String EXTRA_TO = "EXTRA_TO";
	public static final int PORTION_INT_SIZE = 16 * 1024;   //16K = 16 * 1024
	public static final String EXTRA_BUFFER_NAME = "EXTRA_BUFFER_NAME";
	
	private Random mRandom;
	
	/**
	 * First loopback port from 1500 upward that could be bound. It stays -1 if no bind succeeded,
	 * and it is sent to clients as arg1 of every reply.
	 */
	private int mPort;
	
	private ServerSocket mSocket;

	/**
	 * Random id to received bytes. An entry is added only after a complete read and is removed
	 * after a successful send.
	 */
	private HashMap<Integer,byte[]> mBuffers;
	
	// Target we publish for clients to send messages to IncomingHandler.
	private Messenger mMessenger;
	private Looper mLooper;
	private IncomingHandler mIncomingHandler;
	/**
	 * Changed only by register and unregister messages, so only on the looper thread.
	 */
	ArrayList<Messenger> mClientsMessengers = new ArrayList<Messenger>();
	/**
	 * Becomes true once the looper thread has built mMessenger; onBind spins on it before touching
	 * the messenger.
	 */
	private AtomicBoolean isMessangerInit = new AtomicBoolean(false);
	/**
	 * Held by the looper thread for its whole life, because Looper.loop() runs inside the
	 * synchronized block.
	 */
	private final Object initMessangerSync = new Object();
	/**
	 * Runs before onCreate, so the looper thread may still be starting when the first bind
	 * arrives.
	 */
	public BufferService()
	{
		//the handler and messenger live on their own looper thread
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (initMessangerSync)
				{
					// Must come before the handler is built, because a no-argument Handler binds
					// to the current thread's Looper and fails without one.
					Looper.prepare();
					mIncomingHandler = new IncomingHandler();
					mLooper = Looper.myLooper();
					mMessenger = new Messenger(mIncomingHandler);
					isMessangerInit.set(true);
					// Blocks here, dispatching messages to mIncomingHandler, until onDestroy calls
					// mLooper.quit().
					Looper.loop();
				}
			}
		});
		t.start();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.e(TAG, "onCreate()");
		
		//инициализация буферов
		mBuffers = new HashMap<Integer, byte[]>();
		//получение свободного порта
		mPort = -1;
		// Tries ports in order and breaks on the first bind that works; a failed bind is logged
		// and the next port is tried. If 1500 and 1501 are taken, mPort becomes 1502.
		for(int i=1500;i<=65535;++i)
			try
			{
				// A null host resolves to the loopback address, so only clients on the device can
				// connect; 50 is the backlog of pending connections.
				mSocket = new ServerSocket(i, 50, InetAddress.getByName(null));
				mPort = i;
				Logger.e(TAG, "mPort="+mPort);
				break;
			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		mRandom = new Random();
		Logger.e(TAG, "PORT = " + mPort);
	}
	
	/**
	 * Spins until the looper thread has published mMessenger, because the binder it returns wraps
	 * that messenger.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		//гарантируем, что объект точно создан в случае первого обращения сервиса
		//чтобы избежать null exception
		while(!isMessangerInit.get())
		{
			
		}
		return mMessenger.getBinder();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.e(TAG, "onDestroy()");
		
		try
		{
			// Closing the server socket makes any accept() pending on the looper thread throw, and
			// the handler catches that as an IOException.
			mSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mLooper.quit();
	}
	
	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_REGISTER_CLIENT:
					mClientsMessengers.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					mClientsMessengers.remove(msg.replyTo);
					break;
				case MSG_PUT_BUFFER:
					// arg1 is the exact number of bytes the client will send; the array is sized
					// to match.
					int bufferSize = msg.arg1;
					int bufferIndex = msg.getData().getInt(EXTRA_BUFFER_INDEX);
					//рандомный идентификатор нового буфера
					int bufferId;
					// Draws until the id is not -1.
					do{bufferId=mRandom.nextInt();}
					while(bufferId==-1);
					//передача порта и идентификатора нового буфера
					Message replyMsg = Message.obtain(null, MSG_READ_BUFFER, mPort, bufferId);
					Bundle bundle = new Bundle();
					// The client's EXTRA_BUFFER_INDEX is echoed back unchanged.
					bundle.putInt(EXTRA_BUFFER_INDEX, bufferIndex);
					replyMsg.setData(bundle);
					try
					{
						msg.replyTo.send(replyMsg);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						// No client will connect without the reply, so accept() would wait forever.
						break;
					}
					
					//чтение
					Socket entrySocket = null;
					try
					{
						// Takes the next connection on the shared server socket as the sender of
						// this buffer.
						entrySocket = mSocket.accept();
						InputStream inputStream = entrySocket.getInputStream();
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
						
						byte[] portion = new byte[bufferSize];
						boolean stillReading = true;
						int localLen;
						int len = 0;
						while (stillReading)
						{
							// Fills portion from offset len onward until it is full. With
							// bufferSize 10, reads of 6 and then 4 bytes give len 10 and end the
							// loop. A size of 0 ends after one zero-length read. End of stream
							// before the array is full throws EOFException, so nothing is stored.
							localLen = bufferedInputStream.read(portion, len, bufferSize-len);
							if (localLen < 0)
								throw new EOFException();
							len += localLen;
							if (len < bufferSize)
								stillReading = true;
							else
								stillReading = false;
						}
						mBuffers.put(bufferId, portion);
						
						bufferedInputStream.close();
						inputStream.close();
						entrySocket.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Also covers the exception path; on success the socket is already closed.
						Closeables.closeSilently(entrySocket);
					}
					
					
					break;
				case MSG_GET_BUFFER:
					//чтение из списка
					int id = msg.arg1;
					// Null for an unknown or already sent id; then buff.length throws, which the
					// catch below turns into a logged dump.
					byte[] buff = mBuffers.get(id);
					
					//передаем размер буфера и порт для записи
					//в msg.arg1 - port
					//in msg.arg2 - size of buffer
					int writeBufferIndex = msg.getData().getInt(EXTRA_BUFFER_INDEX);
					Message writeReplyMsg;
					try
					{
						// arg1 carries the port and arg2 the byte count the client should read.
						writeReplyMsg = Message.obtain(null, MSG_WRITE_BUFFER, mPort,buff.length);
						Bundle writeBundle = new Bundle();
						writeBundle.putInt(EXTRA_BUFFER_INDEX, writeBufferIndex);
						writeReplyMsg.setData(writeBundle);
					}
					catch(RuntimeException e)
					{
						// Builds a dump of the port, the looked-up array and every key with its
						// array, then rethrows, which ends handling on the looper thread.
						String t = "mPort = "+mPort+"\n";
						t += "buff = "+buff+"\n";
						t += "mBuffers: \n==========\n";
						for(Integer key:mBuffers.keySet())
						{
							t += "key:"+key+" value:"+mBuffers.get(key)+"\n";
						}
						t += "==========\n";
						
						t += "EXEPTION MESSAGE:\n" + e.getMessage();
						Logger.e("", t);
						throw new RuntimeException(t);
					}
					
					try
					{
						msg.replyTo.send(writeReplyMsg);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						// No client will connect without the reply, so accept() would wait forever.
						break;
					}
					
					//запись
					Socket transmittingSocket = null;
					try
					{
						// Takes the next connection as the receiver of this buffer.
						transmittingSocket = mSocket.accept();
						OutputStream outputStream = transmittingSocket.getOutputStream();
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
						
						bufferedOutputStream.write(buff);
						bufferedOutputStream.flush();
						outputStream.flush();
						bufferedOutputStream.close();
						outputStream.close();
						transmittingSocket.close();
						
						//удалить отправленный массив
						mBuffers.remove(Integer.valueOf(id));
						System.gc();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						Closeables.closeSilently(transmittingSocket);
					}
					break;
				default:
					// Unknown message codes go to Handler's default handling.
					super.handleMessage(msg);
					break;
			}
		}
	}
	
}
