package com.eltera.cloud.notifier;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SSDPSocket implements ICommunicate {
	public static final int PORT = 1901;
	public static final String ADDRESS = "239.255.255.250";

	private final String TAG = getClass().getSimpleName();
	private MulticastSocket mSSDPSocket;
	private boolean isSocketCreated;
    private boolean isContinue;

    /**
     * Returns true once per successful init: the first call after init() returns true and clears
     * isContinue, and later calls return false. If the socket is closed, the call runs init()
     * again, so the next call, five seconds later, returns true.
     */
    @Override
    public boolean checkConnectionStatus() {
        boolean isBroadcastingEvent = false;

        try {
            Thread.sleep(5000); // 5 sec

            if(isContinue) {
                isBroadcastingEvent = true;
                isContinue = false;
            } else if(!isSocketCreated) {
                init();
            }

        } catch (InterruptedException e) {
            Log.d(TAG, e.getMessage());
            close();
        }

        return isBroadcastingEvent;
    }

	@Override
	public void sendPacket(byte[] serverData) {
	}

	@Override
	public DatagramPacket receivedPacket() throws SocketException {

		DatagramPacket dp = null;

		try {
			// Datagrams longer than 1024 bytes are cut to that size; dp.getLength() gives the
			// count actually received.
			byte[] data = new byte[1024];
			dp = new DatagramPacket(data, data.length);
			// With no socket, or after a socket error, a SocketException is thrown; after any
			// other receive error the returned packet is left unfilled.
			if (mSSDPSocket != null) {
				mSSDPSocket.receive(dp);
                String msg = new String(dp.getData(), 0, dp.getLength());
                Log.d(TAG, "msg=" + msg);
            } else {
                throw new SocketException("SSDP socket is not open");
            }
		} catch (SocketException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dp;
	}

	public void close() {
		if (mSSDPSocket != null) {
			mSSDPSocket.close();
		}
		mSSDPSocket = null;
        isContinue = false;
		isSocketCreated = false;
	}

	public void init() {
		try {
			mSSDPSocket = new MulticastSocket(PORT);
			mSSDPSocket.joinGroup(InetAddress.getByName(ADDRESS));
            isContinue = true;
            isSocketCreated = true;
		} catch (SocketException e) {
			Log.d(TAG, e.getMessage());
			close();
		} catch (UnknownHostException e) {
			Log.d(TAG, e.getMessage());
			close();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			close();
		}
	}
}
