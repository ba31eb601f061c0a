/*
 * JUnit tests that drive the shared TLVCommand singleton against real devices and judge each step
 * by the callback it reports. Each test registers this instance as the callback, issues a command,
 * sleeps a fixed time, then asserts on mCallbackSuccess, which handleCallback sets to true on any
 * of six success states. Tests that need a connected peer first connect to the first locally
 * discovered device when none is connected. The scan-list success callback fills mWifiList, which
 * testConnectWifi then reads.
 */
package com.eltera.unittest;

import android.util.Log;

import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;

import java.util.List;

import junit.framework.TestCase;

public class BUZZI_TestCase extends TestCase implements TLVCommand.TLVCommandCallback {
	
	private final String TAG = getClass().getSimpleName();

	/**
	 * Wait in milliseconds after pairing, authentication and Wi-Fi steps; the callback must arrive
	 * within it for the assertion to see it.
	 */
	private static final int TEST_WAITING_LONG = 10000;
	/**
	 * Shorter wait used after connect and login.
	 */
	private static final int TEST_WAITING_SHORT = 3000;
	
	/**
	 * Set true by handleCallback on any success status and read after each wait; JUnit 3 runs
	 * every test method on a fresh instance, so it starts false in each test.
	 */
	private boolean mCallbackSuccess = false;
	
	/**
	 * Last non-empty access point list from a scan-list success callback; stays null when none
	 * arrived.
	 */
	private List<WLANPoint> mWifiList;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testRegister() {
		//TODO: add a new test
	}
	
	public void testResetPassword() {
		//TODO: add a new test
	}
	
	public void testGetRemoteDeviceList() {
		
	}
	
	/**
	 * Test getting local device
	 */
	public void testGetLocalDeviceList() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);

		List<Device> peerList = command.getLocalPeerList();
		for(int i = 0; i < peerList.size(); i++) {
			Log.d("TestCase", "" + peerList.get(i).getGid());
		}
		// Passes only if discovery has already found at least one peer, since getLocalPeerList is
		// read once without waiting.
		assertTrue("Get local device list failed!!", peerList.size() > 0);
	}
	
	/**
	 * test connecting to a local device
	 */
	public void testConnect() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);

		List<Device> peerList = command.getLocalPeerList();
		if(peerList.size() > 0) {
			command.connect(peerList.get(0).getGid());
			sleep(TEST_WAITING_SHORT);
			
			assertTrue("Connect failed!!", mCallbackSuccess);
		} else {
			// assertTrue with false fails the test at once when no peer was discovered.
			assertTrue("Connect failed!! no device discover...", false);
		}
	}
	
	/**
	 * test remote login
	 */
	public void testLogin() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);
		
		// login with empty name
		command.login("", "abcd1234", null);
		sleep(TEST_WAITING_SHORT);
		
		assertTrue("Login failed!!", mCallbackSuccess);
	}

	
	/**
	 * test pairing a local device (a device must be connected before paring)
	 */
	public void testPairing() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);
		
		List<Device> connectedPeerList = command.getConnectedPeerList();
		if(connectedPeerList.size() == 0) {
			List<Device> peerList = command.getLocalPeerList();
			if(peerList.size() > 0) {
				command.connect(peerList.get(0).getGid());
				sleep(TEST_WAITING_SHORT);
			} else {
				assertTrue("Pairing failed!! no device connected...", false);
				return;
			}
		}
		
		// Reset so that a success from the connect step above cannot count as pairing success.
		mCallbackSuccess = false;
		command.pairing("", "");
		sleep(TEST_WAITING_LONG);
		
		assertTrue("Pairing fail!!", mCallbackSuccess);
	}
	
	/**
	 * test local device authentication
	 */
	public void testAuth() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);
		
		List<Device> connectedPeerList = command.getConnectedPeerList();
		// Only when nothing is connected does this test connect and pair first; an existing
		// connection is used without pairing.
		if(connectedPeerList.size() == 0) {
			List<Device> peerList = command.getLocalPeerList();
			if(peerList.size() > 0) {
				command.connect(peerList.get(0).getGid());
				sleep(TEST_WAITING_SHORT);
				command.pairing("", "");
				sleep(TEST_WAITING_LONG);
			} else {
				assertTrue("Authentication failed!! no device connected...", false);
				return;
			}
		}
		
		mCallbackSuccess = false;
		command.authentication("");
		sleep(TEST_WAITING_LONG);
		
		assertTrue("Authentication fail", mCallbackSuccess);
	}
	
	/**
	 * test getting Wifi list
	 */
	public void testGetWifiList() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);
		
		List<Device> connectedPeerList = command.getConnectedPeerList();
		if(connectedPeerList.size() == 0) {
			List<Device> peerList = command.getLocalPeerList();
			if(peerList.size() > 0) {
				command.connect(peerList.get(0).getGid());
				sleep(TEST_WAITING_SHORT);
			} else {
				assertTrue("GetWifiList failed!! no device connected...", false);
				return;
			}
		}
		
		// Passes if any success status arrives during the two waits, 20000 ms in total; the
		// scan-list status also fills mWifiList.
		mCallbackSuccess = false;
		command.scanWifi("");
		sleep(TEST_WAITING_LONG);
		command.listWifi("");
		sleep(TEST_WAITING_LONG);
		
		assertTrue("GetWifiList fail", mCallbackSuccess);
	}
	
	/**
	 * test joining a Wifi
	 */
	public void testConnectWifi() {
		
		TLVCommand command = TLVCommand.getInstance();
		command.setCallback(this);
		
		List<Device> connectedPeerList = command.getConnectedPeerList();
		if(connectedPeerList.size() == 0) {
			List<Device> peerList = command.getLocalPeerList();
			if(peerList.size() > 0) {
				command.connect(peerList.get(0).getGid());
				sleep(TEST_WAITING_SHORT);
			} else {
				assertTrue("GetWifiList failed!! no device connected...", false);
				return;
			}
		}
		
		command.scanWifi("");
		sleep(TEST_WAITING_LONG);
		command.listWifi("");
		sleep(TEST_WAITING_LONG);
		
		// mWifiList stays null unless a scan-list callback brought a non-empty list.
		if(mWifiList == null || mWifiList.size() == 0) {
			assertTrue("ConnectWifi failed!! no Wifi found...", false);
		} else {
			// TODO: get correct SSID and passphrase from mWifiList
			mCallbackSuccess = false;
			// Joins the first access point in the list.
			command.connectWifi("", mWifiList.get(0), "");
			sleep(TEST_WAITING_LONG);
			
			assertTrue("Connect Wifi fail", mCallbackSuccess);
		}
	}
	
	/**
	 * Interruption is printed and swallowed, so the test goes on to its assertion earlier than
	 * planned.
	 */
	private void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleCallback(int status, Object msg) {
		
		Log.e(TAG, "handleCallback, status = " + status);
		
		// status is compared with enum ordinals, so callers must pass the ordinal of a
		// Define.CallbackState constant; any other status, failures included, leaves
		// mCallbackSuccess unchanged.
		if(status == Define.CallbackState.LOGIN_SUCCESS.ordinal()
				|| status == Define.CallbackState.CONNECT_SUCCESS.ordinal()
				|| status == Define.CallbackState.PAIRING_SUCCESS.ordinal()
				|| status == Define.CallbackState.AUTH_SUCCESS.ordinal()
				|| status == Define.CallbackState.CONNECT_WIFI_SUCCESS.ordinal()) {
			
			mCallbackSuccess = true;
			
		} else if(status == Define.CallbackState.SCAN_LIST_SUCCESS.ordinal()) {
			
			mCallbackSuccess = true;
			
			if(msg != null) {
				// msg must be a List of WLANPoint; any other type throws ClassCastException here.
				List<WLANPoint> wifiList = (List<WLANPoint>)msg;
				// An empty list keeps the previous mWifiList.
				if(wifiList.size() > 0) {
					mWifiList = wifiList;
				}
			} else {
				Log.e(TAG, "msg == null");
			}
		}
	}
}
