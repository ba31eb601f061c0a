/*
 * Joins the Wi-Fi network named by the "key_ssid" extra on a background thread and finds a peer
 * device on that LAN through the TLVCommand singleton. It then connects to the peer locally. Once
 * the connection succeeds, CallBackHandler receives TLVCommand progress messages and moves through
 * connect, Wi-Fi scan and Wi-Fi list in order. It finally passes the non-empty network list and
 * the peer gid to AddBuzzi. Any failed step opens FConnectFailedActivity and finishes this screen.
 * The static mPeerGid is shared by the worker thread and the static handler, which compares
 * connect callbacks against it.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.WifiUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FConnectNewDeviceActivity extends Activity {

	private static final String TAG = "FConnectNewDeviceActivity";
	
	private String mSSID;

	private TLVCommand mTLVCommand;

	/**
	 * Static so the static handler can read it. It holds the discovered gid, or null when
	 * discovery found nothing.
	 */
	private static String mPeerGid="";
	
	private CallBackHandler mCallBackHandler = new CallBackHandler(
			FConnectNewDeviceActivity.this);
	/**
	 * Worked numbers: SSID confirmation waits up to 3 × 5000 ms = 15 s, and peer discovery polls
	 * up to 3 times with 1000 ms pauses.
	 */
	private static final int WAITING_TIME_DISCOVER_LAN = 1000; // milliseconds
	private static final int CONNECT_AP_TIME_WAIT = 5000; // milliseconds
	private static final int RETRY_MAX_COUNT = 3;

	private boolean mConnectStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.connect_new_device_layout);

		mTLVCommand = TLVCommand.getInstance();
		// Detaches the callback until the worker thread has confirmed the SSID.
		mTLVCommand.setCallback(null);

		ImageView imageLoading = (ImageView) findViewById(R.id.loading);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageLoading.getBackground();
		frameAnimation.start();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getBundle() in onResume reads its extras. Once the connect
		// thread has started, a new SSID is not picked up.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getBundle();
		// Starts the connect thread only once, so returning to this screen does not start another.
		if (!mConnectStarted) {
			mConnectStarted = true;
			connectProcess();
		}
	}


	/**
	 * The empty body ignores the back key while the connection runs.
	 */
	@Override
	public void onBackPressed() {
	}

	private void getBundle() {
		mSSID = getIntent().getStringExtra("key_ssid");
	}

	private void connectProcess() {
		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					Log.d(TAG, "connectToAP:" + mSSID);
					WifiUtility.connectToAP(getApplicationContext(), mSSID, "", "", true);

					int index = 0;

					String curSsid = null;
					// The loop sleeps before each check. For example, null, null and then "Net"
					// gives three passes, about 15 s in total. Three nulls leave curSsid null and
					// lead to the failure screen.
					do {
						Thread.sleep(CONNECT_AP_TIME_WAIT);
						Log.d(TAG, "getCurrentSsid()");
						curSsid = WifiUtility
								.getCurrentSsid(getApplicationContext());
					} while(++index < RETRY_MAX_COUNT && curSsid == null);

					if (curSsid != null) {
						// Removes double quotes, since SSIDs can be reported wrapped in them,
						// before the case-insensitive comparison with mSSID.
						curSsid = curSsid.replace("\"", "");

						if (curSsid.equalsIgnoreCase(mSSID)) {
							// The handler must be attached before connectLocal so that the
							// CONNECT_SUCCESS or CONNECT_FAILURE message reaches it.
							mTLVCommand.setCallback(mCallBackHandler);
							mPeerGid = doDiscoverLAN();
							if(mPeerGid != null){
								Log.d(TAG, "mTLVCommand.connectLocal(" + mPeerGid + ")");
								mTLVCommand.connectLocal(mPeerGid);
							}else{
								Log.d(TAG, "failed>>>>>>>>>>>>>>>>>>>>>>>>peerGid = null");
								startConnectFailedActivity();
							}
						} else {
							Log.d(TAG, "failed>>>>>>>>>>>>>>>>>>>>>>>>currentSsid = " + curSsid);
							startConnectFailedActivity();
						}
					} else {
						Log.d(TAG, "failed>>>>>>>>>>>>>>>>>>>>>>>>currentSsid == null");
						startConnectFailedActivity();
					}

				} catch (Exception e) {
					// This also catches InterruptedException from Thread.sleep, which is treated
					// as a failed connection.
					e.printStackTrace();
					startConnectFailedActivity();
				}
			}

		};
		t.start();
	}

	/**
	 * Polls the local peer list up to three times and returns the gid of the first device in the
	 * first non-empty list. It returns null if all three lists are empty. Every empty poll is
	 * followed by a 1 s sleep, including the last one, so the worst case is about 3 s.
	 */
	public String doDiscoverLAN() {

		List<Device> devicesInSameLAN;
		String peerGid = null;

		for(int index = 0; index < RETRY_MAX_COUNT; index++) {
			devicesInSameLAN = mTLVCommand.getLocalPeerList();

			Log.i(TAG, "Peer List in Current LAN: ");

			int idx = 0;
			// Only the first discovered peer is used
			for (Device device : devicesInSameLAN) {
				Log.i(TAG, String.format("%d. id = %s, name = %s",
						++idx, 
						device.getGid(),
						device.getMac()));
				peerGid = device.getGid();
				return peerGid;
			}

			SystemClock.sleep(WAITING_TIME_DISCOVER_LAN);
		}

		return peerGid;
	}

	private void startAddBuzziActivity(List<WLANPoint> scanResultList) {
		// putParcelableArrayListExtra requires an ArrayList, so the list is copied into one.
		ArrayList<WLANPoint> sourceList = new ArrayList<WLANPoint>(scanResultList);
		Intent intent = new Intent(FConnectNewDeviceActivity.this, AddBuzzi.class);
		intent.putParcelableArrayListExtra("key_wifi_list", sourceList);
		intent.putExtra("key_device_id", mPeerGid);
		// Detaches the handler before leaving, so later TLVCommand callbacks are not dispatched to
		// this finished screen.
		mTLVCommand.setCallback(null);
		startActivity(intent);
		finish();
	}
	
	private void startConnectFailedActivity() {
		mTLVCommand.setCallback(null);
		startActivity(new Intent(this, FConnectFailedActivity.class));
		finish();
	}

	/**
	 * Static with a WeakReference, so queued messages do not keep a finished activity reachable.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	private static class CallBackHandler extends Handler {
		private final WeakReference<FConnectNewDeviceActivity> mActivity; 
		
		public CallBackHandler(FConnectNewDeviceActivity activity) {
			mActivity = new WeakReference<FConnectNewDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FConnectNewDeviceActivity activity = mActivity.get();
			
			if (activity != null) {
				// Codes are compared with CallbackState ordinals. Connect results only count when
				// msg.obj equals the current peer gid, while the scan and list results below are
				// not checked against it.
				if (msg.what == Define.CallbackState.CONNECT_SUCCESS.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) {
					Log.d(TAG, "mTLVCommand.scanWifi()");
					activity.mTLVCommand.scanWifi(mPeerGid);
				} else if (msg.what == Define.CallbackState.CONNECT_FAILURE.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) {
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_FAILURE");
					activity.startConnectFailedActivity();					
				} else if (msg.what == Define.CallbackState.SCAN_WIFI_SUCCESS.ordinal()) {
					Log.d(TAG, "mTLVCommand.listWifi()");
					activity.mTLVCommand.listWifi(mPeerGid);
				} else if (msg.what == Define.CallbackState.SCAN_WIFI_FAILURE.ordinal()) {
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_FAILURE");
					activity.startConnectFailedActivity();
				} else if (msg.what == Define.CallbackState.SCAN_LIST_SUCCESS.ordinal()) {
					if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<WLANPoint> scanResultList = (List<WLANPoint>) msg.obj;
						Log.e(TAG, "GOT WIFI LIST! source size = " + scanResultList.size());
						// An empty network list is treated as a failure, the same as a null obj.
						if (scanResultList.size() > 0) {
							activity.startAddBuzziActivity(scanResultList);							
						} else {
							Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but wifiList.size() == 0");
							activity.startConnectFailedActivity();
						}
					} else {
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but obj == null");
						activity.startConnectFailedActivity();
					}
				} else if (msg.what == Define.CallbackState.SCAN_LIST_FAILURE.ordinal()) {
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_FAILURE");
					activity.startConnectFailedActivity();
				}
			}
		}
	}
}
