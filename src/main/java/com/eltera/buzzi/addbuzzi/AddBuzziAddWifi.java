/*
 * Lets the user type a network name and pick its security type from a cyclic wheel. One button
 * toggles the wheel panel open and closed, and the security choice is taken from the wheel only
 * when the panel closes. insertWifiSSID then writes the typed SSID and the protocol string for
 * that choice into a single WLANPoint. It must be called after onCreateView, because it reads the
 * edit field created there.
 */
package com.eltera.buzzi.addbuzzi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.wheel.WheelView;
import com.eltera.buzzi.ui.component.wheel.adapters.ArrayWheelAdapter;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;
import com.eltera.utils.SoftwareKeyboardManager;

public class AddBuzziAddWifi extends GAFragment implements View.OnClickListener{

	private EditText mWifiSSIDEdit;
	private RelativeLayout mSecurityLayout;
	private TextView mShowSecurity;
    private SoftwareKeyboardManager mSkm;
    private WLANPoint mWLANPoint;
	
	private WheelView mSecurityView;
    /**
     * Labels shown to the user; index i here must match index i in mWheelSecurityJsonFormatItem,
     * so both arrays must keep the same order and length.
     */
    private final String [] mWheelSecurityItem = {"NONE", "WEP", "WPA PSK (AES)", "WPA PSK (TKIP)", "WPA PSK (TKIP/AES)",
    											  "WPA2 PSK (AES)", "WPA2 PSK (TKIP)", "WPA2 PSK (TKIP/AES)", "WPA/WPA2 Mixed"};
    /**
     * Security strings stored into WLANPoint.mSecurity; for example, index 5 is shown as "WPA2 PSK
     * (AES)" and stored as "WPA2PSK/AES".
     */
    private final String [] mWheelSecurityJsonFormatItem = {"open", "WEP", "WPAPSK/AES", "WPAPSK/TKIP", "WPAPSK/TKIPAES",
			 										  	    "WPA2PSK/AES", "WPA2PSK/TKIP", "WPA2PSK/TKIPAES", "WPA1PSKWPA2PSK/TKIPAES"};
    /**
     * Only changes when the wheel closes, so a wheel position that was scrolled to but not
     * confirmed is never used.
     */
    private int mIndex;
    private Action mAction;
    private final String TAG = getClass().getSimpleName();
    
    /**
     * mAction holds the wheel's current state: OPEN_WHEEL while the panel is visible and
     * CLOSE_WHEEL while it is hidden.
     */
    private enum Action {OPEN_WHEEL, CLOSE_WHEEL}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mWLANPoint = new WLANPoint();
        mSkm = new SoftwareKeyboardManager(getActivity());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.add_buzzi_add_wifi, container, false);
		
		mWifiSSIDEdit = (EditText) root.findViewById(R.id.edit_wifi_name);
		ImageButton mChooseSecurityBtn = (ImageButton) root.findViewById(R.id.btn_list_bottom);
		mSecurityLayout = (RelativeLayout) root.findViewById(R.id.choose_security);
		mSecurityView = (WheelView) root.findViewById(R.id.wheelview_choose_security);
		mShowSecurity = (TextView) root.findViewById(R.id.txt_show_wifi_security);
		
		mChooseSecurityBtn.setOnClickListener(this);
		
		// For Wheel View
		mSecurityView.setVisibleItems(6);
		mSecurityView.setCyclic(true);
	
        mSecurityView.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mWheelSecurityItem));
        
        // Index 0 starts the screen at "NONE", which insertWifiSSID stores as "open".
        mIndex = 0;
        mShowSecurity.setText(mWheelSecurityItem[mIndex]);
        mAction = Action.CLOSE_WHEEL;
		return root;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on each toggle so it does not cover the wheel panel.
		mSkm.hideSoftwareKeyboard(v);
		switch(mAction){
		case OPEN_WHEEL:
			// Confirms the choice: the current wheel item becomes mIndex and its label is shown,
			// then the panel hides.
			mIndex = mSecurityView.getCurrentItem();
			mShowSecurity.setText(mWheelSecurityItem[mIndex]);
			mSecurityLayout.setVisibility(View.INVISIBLE);
			mAction = Action.CLOSE_WHEEL;
			sendEvent(ScreenName.getName(TAG), "AddWifiSecurity");
			break;
		case CLOSE_WHEEL:
			mSecurityLayout.setVisibility(View.VISIBLE);
			mAction = Action.OPEN_WHEEL;
			break;
		}	
	}
	
	/**
	 * Returns the same WLANPoint object on every call, overwriting its SSID and security, so
	 * earlier callers see the new values too.
	 */
	public WLANPoint insertWifiSSID() {
		mWLANPoint.mSSID = mWifiSSIDEdit.getText().toString();
		mWLANPoint.mSecurity = mWheelSecurityJsonFormatItem[mIndex];
		Log.d(TAG, "SSID:" + mWLANPoint.mSSID + " Security:" + mWLANPoint.mSecurity);
		return mWLANPoint;
	}

}
