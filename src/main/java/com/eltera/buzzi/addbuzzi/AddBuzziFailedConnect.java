/*
 * Shows the failure screen with OK and Try again buttons, logs an analytics event on each resume
 * and each press, and reports the choice to the host activity as OK (1) or TRY_AGAIN (2) through
 * OnFailedConnectListener.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;

/**
 * Failed connect wifi
 */
public class AddBuzziFailedConnect extends GAFragment implements View.OnClickListener{
	
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Codes passed to OnFailedConnect; the host decides what each one does.
	 */
	public static final int OK = 1;
	public static final int TRY_AGAIN = 2;
	
	public interface OnFailedConnectListener{

		public void OnFailedConnect(int type);
		
	}
	
	public OnFailedConnectListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFailedConnectListener, otherwise attaching throws.
		super.onAttach(activity);
		
		
        try {
            this.mCallback = (OnFailedConnectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFailedConnectListener");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//view from layout file
		View view = inflater.inflate(R.layout.add_buzzi_failed_connect, container, false);
		
		Button mOk = (Button) view.findViewById(R.id.ok_btn);
		Button mTryAgain = (Button) view.findViewById(R.id.try_again_btn);

		// Both buttons share this fragment as listener; onClick tells them apart by view id.
		mOk.setOnClickListener(this);
		mTryAgain.setOnClickListener(this);
		
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        sendEvent(ScreenName.getName(TAG),"AddBuzziFail");
	}
	
	@Override
	public void onClick(View v) {
		
		// Any other id falls through without a callback or event.
		switch(v.getId()){
		case R.id.ok_btn:
            sendEvent(ScreenName.getName(TAG),"OK");
			mCallback.OnFailedConnect(OK);
			break;
		case R.id.try_again_btn:
			 Log.d(TAG, "press try again !!!!");
            sendEvent(ScreenName.getName(TAG),"TryAgain");
			mCallback.OnFailedConnect(TRY_AGAIN);
			
			break;
		}
		
	}

}
