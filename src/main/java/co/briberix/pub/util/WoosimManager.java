/*
 * Manages one Bluetooth RFCOMM link and reports its events to a Handler. connect starts a
 * ConnectThread, which opens the socket away from the caller's thread. On success connected hands
 * the socket to a ConnectedThread, which keeps reading and posts each chunk as MESSAGE_READ.
 * Connect and read errors post MESSAGE_CONNECT_FAILED and reset to STATE_LISTEN. mState and both
 * thread fields are shared across threads and are changed under the manager's monitor.
 */
package co.briberix.pub.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class WoosimManager {
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	
	private static final UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public static final int MESSAGE_READ = 3;
	public static final int MESSAGE_CONNECT_SUCCESS = 1;
	public static final int MESSAGE_CONNECT_FAILED = 2;
	
	/**
	 * STATE_NONE is set only by the constructor and stop. In that state connectionFailed posts
	 * nothing, so threads torn down by stop stay silent.
	 */
	private int mState;
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	
	private final String TAG = "BluetoothPrintService";

	public WoosimManager(Handler handler, BluetoothAdapter mBluetoothAdapter) {
		mAdapter = mBluetoothAdapter;
		mHandler = handler;
		mState = STATE_NONE;
	}
	
	public synchronized int getState() {
		return mState;
	}

	public synchronized void start() {
		// Only cancels the threads and marks the state; no listening socket is opened here.
		cancelThread();
		mState = STATE_LISTEN;
	}

	public synchronized void stop() {
		cancelThread();
		mState = STATE_NONE;
	}

	/**
	 * Closing the sockets makes the threads' blocking calls throw, which ends them. Every caller
	 * holds the manager's lock.
	 */
	private void cancelThread() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}
	
	// 연결을 초기화하는 스레드
	private class ConnectThread extends Thread {
		private BluetoothDevice mDevice;
		private BluetoothSocket mSocket;
		
		/**
		 * If socket creation fails, mSocket stays null and run reports a failure instead of
		 * throwing.
		 */
		public ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSocket = null;
			try {
				mSocket = secure ? device.createRfcommSocketToServiceRecord(mUUID) : device.createInsecureRfcommSocketToServiceRecord(mUUID);
			} catch (IOException e) {
				Log.e(TAG, "소켓 생성 실패", e);
			}
		}

		public void run() {
			// Discovery is stopped before the blocking connect call.
			mAdapter.cancelDiscovery();
			if (mSocket == null) {
				connectionFailed();
				return;
			}
			try {
				mSocket.connect();
			} catch (IOException connectException) { // 연결에 실패한 경우
				try {
					mSocket.close();
				} catch (IOException closeException) {
					Log.e(TAG, "ConnectThread mSocket.close() 실패", connectException);
				}
				connectionFailed();
				return;
			}
	    	// Clears mConnectThread first, so the cancelThread call inside connected does not
	    	// close the socket that was just opened.
	    	synchronized (WoosimManager.this) {
	    		mConnectThread = null;	    		
	    	}

	        connected(mSocket, mDevice);
		}

		public void cancel() {
			if (mSocket == null) return;
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "연결 소켓 닫기 실패", e);
			}
		}

		// 연결 성공한 경우 통신 스레드를 실행하고 핸들러로 메세지 보내기
		public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
			synchronized (WoosimManager.this) {
				cancelThread(); // 연결 초기화 스레드 종료

				mConnectedThread = new ConnectedThread(socket); // 통신용 스레드 실행
				mConnectedThread.start();

				Message msg = mHandler.obtainMessage(MESSAGE_CONNECT_SUCCESS); // 연결 성공을 알린다
				mHandler.sendMessage(msg);
				mState = STATE_CONNECTED;
			}
		}
	}

	// 연결된 장치와 통신을 수행하는 스레드
	private class ConnectedThread extends Thread {
		private BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			mInStream = null;
			mOutStream = null;

			// 입력/출력 소켓 생성
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "ConnectedThread의 입/출력 소켓 생성 실패", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;

			while (true) {
				try {
					// read blocks until data arrives. The chunk is copied into a new array because
					// the buffer is reused on the next read. The message carries arg1 = byte
					// count, arg2 = -1 and obj = the copy.
					bytes = mInStream.read(buffer);
					if (bytes < 0) throw new IOException("연결 종료");
					byte[] data = new byte[bytes];
					
					System.arraycopy(buffer, 0, data, 0, bytes);
					mHandler.obtainMessage(MESSAGE_READ, bytes, -1, data).sendToTarget();
				} catch (IOException e) {
					Log.e(TAG, "연결 중지", e);
					synchronized (WoosimManager.this) {
						// Reports a failure only if this thread is still the current one. A thread
						// replaced or cancelled through cancelThread ends quietly.
						if (mConnectedThread == this) {
							connectionFailed();
						}
					}
					break;
				}
			}
		}

		/**
		 * Write errors are only logged; the caller is not told.
		 */
		public void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
			} catch (IOException e) {
				Log.e(TAG, "쓰기 실패", e);
			}
		}

		public void cancel() {
			try {
				mInStream.close();
				mOutStream.close();
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "ConnectedThread 닫기 실패", e);
			}
		}
	}

	public synchronized void connect(BluetoothDevice device) {
		connect(device, true);
	}

	/**
	 * Any earlier attempt or link is cancelled first, so only one connection is ever in progress.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThread(); // 다른 연결 초기화 스레드 종료

		mConnectThread = new ConnectThread(device, secure); // 연결 초기화 스레드 실행
		mConnectThread.start();
    	mState = STATE_CONNECTING;
	}
	
	// 연결 실패 시 처리
	private void connectionFailed() {  
		if (mState != STATE_NONE) {
	        Message msg = mHandler.obtainMessage(MESSAGE_CONNECT_FAILED);
	        mHandler.sendMessage(msg);
	        // 핸들러에 실패를 알림

	        // 스레드를 정리하고 대기 상태로 되돌린다
	        start();
	    }
	}
	
	// 버퍼 데이터를 write하기 위해 ConnectedThread 함수 호출
    public void write(byte[] out) {
    	ConnectedThread r;
	    synchronized (this) {
	        if (mState != STATE_CONNECTED) return;
	        r = mConnectedThread;
	    }
	    r.write(out); 
    }
}
