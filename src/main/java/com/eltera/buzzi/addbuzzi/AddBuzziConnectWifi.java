/*
 * Sends the chosen access point and its password to the device through the TLVCommand channel when
 * created, and on each resume makes the phone join that same network while a background thread
 * polls the phone's current SSID. The network, device id and change-wifi flag come from the
 * fragment arguments read in onCreate, which must run before onResume uses mWLANPoint. Polling
 * first waits for the phone to join on its own, then repeats connect requests. When polling ends,
 * the host's onWifiConnect fires whether or not the SSID matched, but only if the fragment is not
 * paused and the thread is still the latest one. mIsPause and mPollThread are the flags shared
 * with that thread.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAFragment;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;

/**
 * Connect wifi
 */
public class AddBuzziConnectWifi extends GAFragment {

	/**
	 * Implemented by the host activity; onWifiConnect is called from the polling thread, not from
	 * the UI thread.
	 */
	public interface OnWifiConnectListener {

		void onWifiConnect();

	}

	private final String TAG = this.getClass().getSimpleName();

	public OnWifiConnectListener mWifiCallback;

	/**
	 * Caps the retry counter that both polling loops share. The first loop ends at 5 at most, so
	 * the second loop can add up to 15 more connect attempts (retry 6 through 20).
	 */
	private static final int RETRY_MAX_COUNT = 20;
	/**
	 * Passive polls allowed before the phone is asked to connect again: 5 polls of
	 * CONNECT_AP_TIME_WAIT, about 5 seconds.
	 */
	private static final int RETRY_MAX_PHONE_CONNECT_AUTOMATICALLY = 5;

	/**
	 * Milliseconds the polling thread sleeps before each SSID check.
	 */
	private static final int CONNECT_AP_TIME_WAIT = 1000;

	private WLANPoint mWLANPoint;
	private String mDeviceId = "";
	
	private ImageView mLoadingAnimation;
	
	/**
	 * Set in onPause and cleared in onResume; while true the thread stops reading the SSID, leaves
	 * its loops and skips the callback.
	 */
	private boolean mIsPause = false;

	/**
	 * Holds the most recently started poll thread; each onResume replaces it, so an older thread
	 * sees mPollThread != this and stops at its next check.
	 */
	private volatile Thread mPollThread;

	/**
	 * When true, onCreate does not send the credentials to the device; onResume still makes the
	 * phone join the network.
	 */
	private boolean isFromChangeWifi = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			this.mWifiCallback = (OnWifiConnectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnWifiSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		// A new network is pushed to the device only on the first creation path, never again on
		// resume.
		if(!isFromChangeWifi)
			wifiConnect();
		
	}
	
	@Override
	public void onResume() {
		// Cleared before the thread starts; a stale true would make the new thread skip every SSID
		// read and its callback.
		mIsPause = false;
		loadforConnecting();
		phoneConnectToAp();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mIsPause = true;
		super.onPause();
	}
	
	private void initBundle() {
		// Assumes arguments were set; a null bundle throws here and the fragment cannot start.
		mWLANPoint = (WLANPoint) getArguments().getParcelable("step_two_to_three");
		mDeviceId = getArguments().getString("key_device_id");
		isFromChangeWifi = getArguments().getBoolean("IS_FROM_CHANGE_WIFI");
		Log.d(TAG, "initBundle " + mWLANPoint);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_buzzi_connect_wifi, container, false);
		mLoadingAnimation = (ImageView) view.findViewById(R.id.img_wifi_loading);
		
		return view;
	}

	private void phoneConnectToAp() {
		Log.d(TAG, "phoneConnectToAp SSID:" + mWLANPoint.mSSID + "mWLANPoint.mSecurity:" + mWLANPoint.mSecurity);
		WifiUtility.connectToAP(getActivity(), mWLANPoint.mSSID, mWLANPoint.getPassword(), mWLANPoint.mSecurity, false);

		Thread tAppToAp = new Thread() {

			@Override
			public void run() {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				String currentSsid = null;
				int retry = 0;

				// First phase only polls, giving the phone a chance to rejoin the network without
				// a new request.
				do { // phone auto connect to the previous buzzi wifi
						// wait for apps to connect to AP

					try {
						sleep(CONNECT_AP_TIME_WAIT);

					} catch (InterruptedException e) {
						e.printStackTrace();

					}

					// While paused the previous SSID value is kept rather than read again.
					if(!mIsPause)
						currentSsid  = WifiUtility.getCurrentSsid(getActivity());

					retry++;

					if (null != currentSsid) {
						// Removes every double quote before comparing, so a reported "Home" with
						// quotes becomes Home and can equal mSSID.
						currentSsid = currentSsid.replace("\"", "");
					} else {
						// A null SSID becomes empty so the first loop keeps polling; in the second
						// loop a null is kept and ends that loop.
						currentSsid = "";
					}

					Log.d(TAG, "currentSsid:" + currentSsid);

				} while (retry < RETRY_MAX_PHONE_CONNECT_AUTOMATICALLY && 
						null != currentSsid && 
						!currentSsid.equals(mWLANPoint.mSSID) &&
						!mIsPause && mPollThread == this);

				// Active phase runs only when the phone is still on some other network after the
				// passive polls.
				if (null != currentSsid && !currentSsid.equals(mWLANPoint.mSSID)) { // need
																					// to
																					// connect
																					// to
																					// this
																					// wifi
					do {
						
						WifiUtility.connectToAP(getActivity(), mWLANPoint.mSSID, mWLANPoint.getPassword(), mWLANPoint.mSecurity, false);

						try {
							sleep(CONNECT_AP_TIME_WAIT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(!mIsPause)
							currentSsid  = WifiUtility.getCurrentSsid(getActivity());
						if (null != currentSsid)
							currentSsid = currentSsid.replace("\"", "");
						
						retry++;
						
						Log.d(TAG, "currentSsid:" + currentSsid);

						
					} while (retry < RETRY_MAX_COUNT && 
							null != currentSsid &&
							!currentSsid.equals(mWLANPoint.mSSID) &&
							!mIsPause && mPollThread == this);

				}
				
				// The timeout and a match lead to this same callback; only pause or a newer thread
				// suppress it.
				if(!mIsPause && mPollThread == this)
					mWifiCallback.onWifiConnect();

			}
		};
		
		// Assigned before start so the thread's first check already sees itself as current.
		mPollThread = tAppToAp;
		tAppToAp.start();


	}

	private void wifiConnect() {
		Log.d(TAG, "wifiConnect()");
		// Nothing is sent when no network was passed in.
		if (null != mWLANPoint) {
			String uid = PrefUtility.getUid(getActivity());
			TLVCommand.getInstance().connectWifi(mDeviceId, 
					mWLANPoint, 
					mWLANPoint.getPassword(),
					uid);
		}
	}
	
	

	/**
	 * post defers the work until the view is attached. The image background must be an
	 * AnimationDrawable or the cast throws; the isRunning check keeps a second resume from
	 * restarting it.
	 */
	private void loadforConnecting(){
		mLoadingAnimation.post(new Runnable() {
		    @Override
		    public void run() {
				AnimationDrawable connectingFrameAnimation = (AnimationDrawable) mLoadingAnimation.getBackground();
				if(!connectingFrameAnimation.isRunning()){
					connectingFrameAnimation.start();
				}

			}
		});
	}
	
}
