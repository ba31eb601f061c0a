package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;

/**
 * Shown when the phone is already on a device's own Wi-Fi network: names that network and
 * connects to the device when Next is pressed. The network name comes in the arguments under
 * AddBuzzi.KEY_BUZZI_NAME.
 */
public class AddBuzziConnectBuzziDirect extends GAFragment implements View.OnClickListener{

	private final String TAG = this.getClass().getSimpleName();

	public interface OnClickNextBtnListener{

		public void onClickNextBtn();

	}

	public OnClickNextBtnListener mCallback;
	private String mBuzziName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        try {
            this.mCallback = (OnClickNextBtnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickNextBtnListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mBuzziName = getArguments().getString(AddBuzzi.KEY_BUZZI_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//view from layout file
		View view = inflater.inflate(R.layout.add_buzzi_connect_buzzi_direct, container, false);

		TextView mBuzziSsid = (TextView) view.findViewById(R.id.txt_buzzi_ssid);
		mBuzziSsid.setText(mBuzziName);

		Button mNext = (Button) view.findViewById(R.id.btn_connect_buzzi_next);
		mNext.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "next, connect to " + mBuzziName);
		mCallback.onClickNextBtn();
	}

}
