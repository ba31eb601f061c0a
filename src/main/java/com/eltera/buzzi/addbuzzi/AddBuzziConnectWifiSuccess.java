/*
 * Waits for an AddBuzziCompleteEvent for this device, with a five-minute limit. The device id
 * comes from the arguments; an event on the default EventBus whose peerId equals it cancels the
 * timer and calls the host's onWifiFinish, while the timer running out calls onSetBuzziTimeout
 * instead. The bus subscription lasts from onStart to onStop, and the timer is started in
 * onActivityCreated and cancelled in onDestroyView. The loading image animates on each resume.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.event.AddBuzziCompleteEvent;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;
import com.eltera.utils.WifiUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBuzziConnectWifiSuccess extends GAFragment{
	
	private final String TAG = this.getClass().getSimpleName();
	
	private String mDeviceId;

    /**
     * Compared case-insensitively against Build.BRAND to decide whether to skip the network
     * update.
     */
    private static final String BRAND_SONY = "sony";

	/**
	 * Implemented by the host activity; both methods are called on the main thread, from the
	 * MAIN-mode subscriber and from the timer created there.
	 */
	public interface OnWifiFinishtListener{
		
		public void onWifiFinish();
		
		public void onSetBuzziTimeout();
		
	}
	
	public OnWifiFinishtListener mWifiCallback;
	/**
	 * Null until onActivityCreated calls countTime.
	 */
	private CountDownTimer timeoutTimer;
	private ImageView mLoadingAnimation;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
        try {
            this.mWifiCallback = (OnWifiFinishtListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnWifiSelectedListener");
        }
	}
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        if (getArguments() != null) {
        	mDeviceId = getArguments().getString("key_device_id");
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop; events posted while the fragment is stopped are not
		// received here.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//view from layout file
		Log.d(TAG, "onCreateView");
		
		View viewResult = inflater.inflate(R.layout.add_buzzi_connect_wifi_success, container, false);
		mLoadingAnimation = (ImageView) viewResult.findViewById(R.id.img_wifi_loading);
		return viewResult;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadforConnecting();
        sendEvent(ScreenName.getName(TAG),"ConnectWifiSuccess");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if(!Build.BRAND.equalsIgnoreCase(BRAND_SONY)){
            // skipped on Sony devices
            WifiUtility.updateNetwork(getActivity());
        }
		countTime();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AddBuzziCompleteEvent mBuzziInfo){
		Log.d(TAG, "AddBuzziCompleteEvent:" + mBuzziInfo.peerId);
		// If no arguments were set, mDeviceId is null and equals(null) is false, so no event
		// matches.
		if(mBuzziInfo.peerId.equals(mDeviceId)){
			Log.d(TAG,"match!!");
			// Cancelling first keeps the timeout callback from also firing after success.
			timeoutTimer.cancel();
			mWifiCallback.onWifiFinish();
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guarded because the view can be destroyed before onActivityCreated created the timer.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
		
	private void countTime(){
	
		Log.d(TAG, "countTime");
		// 300000 ms is five minutes with a tick every 1000 ms, so about 300 ticks that only log.
		timeoutTimer = new CountDownTimer(300000L, 1000L) {

		     public void onTick(long millisUntilFinished) {
		 		Log.d(TAG, "onTick:" + millisUntilFinished);
		     }

		     public void onFinish() {
		    	 mWifiCallback.onSetBuzziTimeout();
		     }
		  }.start();
	}

	private void loadforConnecting(){
		// post waits for the view to be attached; the background must be an AnimationDrawable, and
		// a running one is not restarted.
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
