package com.eltera.buzzi.addbuzzi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;

/**
 * Last step of adding a device: it is on the home Wi-Fi. One button ends the setup, the other
 * ends it and opens Alexa; the host activity does both through AddBuzziActionListener.
 */
public class AddBuzziConnectWifiSuccessToAlexa extends GAFragment implements View.OnClickListener{

	private final String TAG = this.getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//view from layout file
		View view = inflater.inflate(R.layout.add_buzzi_connect_wifi_success_to_alexa, container, false);

		Button mFinish = (Button) view.findViewById(R.id.btn_finish_setting);
		Button mStartAlexa = (Button) view.findViewById(R.id.btn_start_alexa);

		mFinish.setOnClickListener(this);
		mStartAlexa.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btn_finish_setting:
			Log.d(TAG, "finish setting");
			((AddBuzziActionListener) getActivity()).finishBuzziSetting();
			break;
		case R.id.btn_start_alexa:
			Log.d(TAG, "finish and start Alexa");
			((AddBuzziActionListener) getActivity()).finishAndStartAlexa();
			break;
		}

	}

}
