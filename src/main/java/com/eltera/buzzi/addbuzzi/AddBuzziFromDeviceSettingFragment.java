/*
 * Inflates the fragment_add_buzzi_from_device_setting layout and shows it unchanged; there is no
 * state, listener or callback here.
 */
package com.eltera.buzzi.addbuzzi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltera.buzzi.R;
import com.eltera.utils.GAFragment;

public class AddBuzziFromDeviceSettingFragment extends GAFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//view from layout file
		return inflater.inflate(R.layout.fragment_add_buzzi_from_device_setting, container, false);
	}

}
