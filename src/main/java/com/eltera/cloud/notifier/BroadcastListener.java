/*
 * Keeps one multicast listener socket running on background threads and logs the datagrams it
 * receives. Creating the singleton starts a thread that hands a new SSDPSocket to start(), which
 * opens it and launches a WaitForClient loop. Each time that loop sees the socket become ready, it
 * spawns a DispatchMessage thread that receives packets until the socket fails. That thread passes
 * packets TLV.isTlvFormat accepts to CloudAgentCommand.parser. mConnector is the shared current
 * socket: replacing or clearing it ends the loops of the older one.
 */
package com.eltera.cloud.notifier;

import android.util.Log;

import com.bee.utility.TLV;
import com.cloudAgent.CloudAgentCommand;

import java.net.DatagramPacket;
import java.net.SocketException;

public class BroadcastListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Volatile so the watcher and dispatch threads see a replacement made by reinit() or start()
	 * on their next loop check.
	 */
	private volatile ICommunicate mConnector;

	private static BroadcastListener self = null;

	public static BroadcastListener getInstance() {
		if (self == null) {
			self = new BroadcastListener();
		}
		return self;
	}

	/**
	 * Close and re-open the connector
	 */
	public void reinit() {
		new Thread() {
			@Override
			public void run() {
				ICommunicate old = mConnector;
				// Cleared before closing so the old WaitForClient loop exits instead of reopening
				// the old socket; closing it also makes a pending receive fail, which ends its
				// dispatch thread.
				mConnector = null;
				if (old != null) {
					old.close();
				}
				BroadcastListener.this.start(new SSDPSocket());
			}
		}.start();

	}

	private BroadcastListener() {
		new Thread() {
			@Override
			public void run() {
				BroadcastListener.this.start(new SSDPSocket());
			}
		}.start();
	}

	public void start(ICommunicate connector) {
		mConnector = connector;
		Log.d(TAG, "Socket type:" + connector.getClass().getSimpleName());
		connector.init();
		new Thread(new WaitForClient(connector)).start();
	}

	/**
	 * WaitForClient
	 */
	private class WaitForClient implements Runnable {

		private final ICommunicate connector;

		public WaitForClient(ICommunicate connector) {
			this.connector = connector;
		}

		@Override
        public void run() {
            while (connector == mConnector) {
				if (connector.checkConnectionStatus()) {
					// Checked again because the readiness check can sleep for seconds, and
					// reinit() may have replaced this connector in the meantime.
					if (connector != mConnector) {
						connector.close();
						break;
					}
					Log.d(TAG, "NEW RECEIVING THREAD");
					new Thread(new DispatchMessage(connector)).start();
				}

            }
        }
    }

	private class DispatchMessage implements Runnable {

		private ICommunicate connector;

		public DispatchMessage(ICommunicate connector) {
			this.connector = connector;
		}

		@Override
		public void run() {
			boolean isTLV = false;

			try {
				while (true) {
					Log.d(TAG, "Start receiving");
					final DatagramPacket rcvData = connector.receivedPacket();
                    isTLV = TLV.isTlvFormat(rcvData.getData());

                    Log.d(TAG, "msg=" + bytesToHex(rcvData.getData()) + ", isTLV=" + isTLV);

                    if (isTLV) {
                        CloudAgentCommand command = CloudAgentCommand.parser(rcvData.getData());
                        Log.d(TAG, "msg=" + command.getCmd() + ", isTLV=" + isTLV);
                    }
				}
			} catch (SocketException e) {
				Log.e(TAG, e.getMessage());
				Log.d(TAG, "SocketException: Finish receiving");
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.d(TAG, e.getMessage());
				Log.d(TAG, "Exception: Finish receiving", e);
			}
			// Closing an SSDPSocket clears its created flag, so the watcher's next check reopens
			// it and starts a new dispatch thread.
			if (connector instanceof SSDPSocket) {
				connector.close();
			}
		}

	}

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes each byte as two uppercase hex digits, high nibble first: 0x0A gives "0A" and -1
	 * gives "FF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
