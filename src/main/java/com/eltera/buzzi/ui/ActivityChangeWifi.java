/*
 * Lets the user move an already-paired device onto a different Wi-Fi network, as a series of
 * fragment screens in one activity. onCreate reads the device name and id from intent extras,
 * shows a progress dialog and asks the shared TLVCommand singleton to connect locally. Results
 * come back as messages to CallBackHandler, which asks the device for its Wi-Fi list, shows the
 * list strongest first, then sends the chosen network and password with connectWifi. setFragment
 * keeps mNowFragmentEnum current, and the back and next buttons and the hardware back key act on
 * that value. onPause and onResume detach and reattach the callback, and skip fragment changes
 * while paused.
 */
package com.eltera.buzzi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.addbuzzi.AddBuzziAddWifi;
import com.eltera.buzzi.addbuzzi.AddBuzziChooseWifi;
import com.eltera.buzzi.addbuzzi.AddBuzziConnectWifi;
import com.eltera.buzzi.addbuzzi.AddBuzziConnectWifiSuccess;
import com.eltera.buzzi.addbuzzi.AddBuzziFailedConnect;
import com.eltera.buzzi.addbuzzi.AddBuzziFromDeviceSettingFragment;
import com.eltera.buzzi.addbuzzi.AddBuzziInputPassword;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAActivity;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.ScreenName;
import com.eltera.utils.SoftwareKeyboardManager;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ActivityChangeWifi extends GAActivity implements View.OnClickListener, AddBuzziChooseWifi.OnWifiSelectedListener,
AddBuzziConnectWifi.OnWifiConnectListener, AddBuzziConnectWifiSuccess.OnWifiFinishtListener, AddBuzziFailedConnect.OnFailedConnectListener{

	public static final String TAG = "ActivityChangeWifi";

	/**
	 * Bundle keys. KEY_WIFI_INFO carries the chosen WLANPoint to the password screen, and
	 * KEY_WIFI_ADD_PASSWORD carries the completed one to the connect screen.
	 */
	public static final String KEY_WIFI_INFO					= "step_one_to_two";
	public static final String KEY_WIFI_ADD_PASSWORD    		= "step_two_to_three";
	/**
	 * Extra sent to FHomeActivity by onWifiFinish, true only on the first device ever added.
	 */
	public static final String KEY_FIRST_ADD_BUZZI				= "first_add_buzzi";
	public static final String KEY_WIFI_LIST 					= "key_wifi_list";
	public static final String KEY_BUZZI_LIST					= "key_buzzi_list";
	public static final String KEY_BUZZI_NAME					= "key_buzzi_name";

	/**
	 * One value per screen. mNowFragmentMap maps each fragment's class name to its value, so
	 * setFragment can record which step is showing.
	 */
	private enum NowFragment{CONNECT_BUZZI_DIRECT, FAILED_CONNECT, CHOOSE_WIFI, ADD_WIFI, INPUT_PASSWORD, CONNECT_WIFI, CONNECT_WIFI_SUCCESS};

	/**
	 * Each field is replaced by a fresh instance before it is shown, so it holds the last one
	 * displayed. The casts in onClick and CallBackHandler read values typed into these instances.
	 */
	private Fragment mAddBuzziConnectBuzziDirect;
	private Fragment mAddBuzziFailedConnect;
	private Fragment mAddBuzziChooseWifi;
	private Fragment mAddBuzziAddWifi;
	private Fragment mAddBuzziInputPassword;
	private Fragment mAddBuzziConnectWifi;
	private Fragment mAddBuzziConnectWifiSuccess;

	private FontizeTextView backTxt;
	private FontizeTextView nextTxt;


	private ProgressDialog mProgressDialog;

	/**
	 * Set only by setFragment. onClick and checkBackNextButtonShow switch on it, so it must match
	 * a screen that is actually showing.
	 */
	private NowFragment mNowFragmentEnum;
	private Map<String, NowFragment> mNowFragmentMap;

	private FragmentManager fragmentManager;
	private TLVCommand mTLVCommand;

	private String mBuzziName;
	/**
	 * Starts empty and is overwritten by setTargetDevice. It is compared against msg.obj to filter
	 * the connect callbacks.
	 */
	private String mDeviceId = "";

	/**
	 * Counts CONNECT_FAILURE replies in a row. startFailedConnect resets it to 0.
	 */
	private int mRetryTimesSecondConnect;

	private RelativeLayout mActionBar;

	private SoftwareKeyboardManager mSkm;
	/**
	 * True between onPause and onResume. While it is set, setFragment skips transactions and the
	 * polling loops stop early.
	 */
	private boolean mIsPause = false;
	/**
	 * True while the first local connection to the device is in progress. Only then do onPause and
	 * onResume hide or reshow the dialog and detach or reattach the callback. It is cleared once
	 * the list screen or the failure screen opens.
	 */
	private boolean mIsConnectBuzzi = false;

	/**
	 * Sorted scan result with the trailing add-more entry. The back button and the failure retry
	 * use it to rebuild the list screen without scanning again.
	 */
	private ArrayList<WLANPoint> mWifiArrayList = new ArrayList<WLANPoint>();

	/**
	 * False until the first onResume runs. This stops the resume right after onCreate from
	 * starting a second connectLocal.
	 */
	private boolean mFlagOnResume;
	private String mConnectMessage;

	/**
	 * SSIDRetrive makes at most 10 reads with a 5 s wait before each, so it can block for up to
	 * about 50 s.
	 */
	private static final int RETRY_MAX_SSID_COUNT = 10;

	/**
	 * Discovery runs up to 2 outer rounds of 5 polls, 1 s apart, so about 10 s of sleeping at
	 * most.
	 */
	private static final int RETRY_MAX_LAN_UPDATE_NETWORK_COUNT = 2;
	private static final int RETRY_MAX_LAN_DISCOVER_COUNT = 5;

	private static final int CONNECT_AP_TIME_WAIT = 5 * 1000;
	private static final int WAITING_TIME_DISCOVER_LAN = 1000;

	/**
	 * Set by onWifiSelected. It decides whether SCAN_WIFI_SUCCESS opens a new list screen or
	 * refreshes the one already shown.
	 */
	private boolean mIsRefreshScan;

	/**
	 * onCreate sets mFailCategory to BUZZI_UNSET_WIFI, and OnFailedConnect reads it to choose what
	 * the retry action does.
	 */
	private enum FailCategory{NONE, BUZZI_UNSET_WIFI, PHONE_CONNECT_BUZZI, BUZZI_CONNECT_WIFI}
	private FailCategory mFailCategory;

	/**
	 * The handler keeps only a weak reference to the activity, so queued TLVCommand messages do
	 * not keep a finished activity alive.
	 */
	private final CallBackHandler mCallBackHandler = new CallBackHandler(this);

	/**
	 * Reads the "deviceName" and "deviceID" extras. It must run before the connect message is
	 * built and before connectLocal, which both use these fields.
	 */
	public void setTargetDevice(){
		Bundle bundlemap = getIntent().getExtras();
		this.mBuzziName = bundlemap.getString("deviceName");
		Log.w("[INTENTS]", this.mBuzziName);
		this.mDeviceId = bundlemap.getString("deviceID");
		this.mDeviceId = bundlemap.getString("deviceID");
		Log.w("[INTENTS]", this.mDeviceId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.add_buzzi_main_screen);
		initView();
		initFragment();
		initEnumMap();
		setTargetDevice();
		mConnectMessage = showConnectMessage(mBuzziName);
		runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG) );
		mTLVCommand.setCallback(mCallBackHandler);

		/* control the first onresume */
		mFlagOnResume = false;

		mFailCategory = FailCategory.BUZZI_UNSET_WIFI;

		// A fresh instance replaces the one from initFragment. Same class, so the key in
		// mNowFragmentMap still matches.
		mAddBuzziConnectBuzziDirect = new AddBuzziFromDeviceSettingFragment();
		setFragment(mAddBuzziConnectBuzziDirect);

		mIsConnectBuzzi = true;
		mTLVCommand.connectLocal(mDeviceId);

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		mIsPause = false;
		if( mFlagOnResume  && mIsConnectBuzzi ){
			Log.d("Message Dialogue", "++++++++++++++++ onResume show message");
			runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG) );
			mTLVCommand.setCallback(mCallBackHandler);
			mTLVCommand.connectLocal(mDeviceId);
		}
		mFlagOnResume = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		mIsPause = true;
		if(mIsConnectBuzzi){
			Log.d("Message Dialogue", "---------------- onPause dismiss message");
			runOnUiThread(new RunnableAboutDialog("", DialogCategory.DISMISS_DIALOG) );
			mTLVCommand.setCallback(null);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Besides wiring the action bar, this gets the TLVCommand singleton and clears its callback
	 * until onCreate registers this activity's handler.
	 */
	private void initView(){
		mActionBar					= (RelativeLayout)findViewById(R.id.actionbar);
		backTxt 					= (FontizeTextView)findViewById(R.id.backTxt);
		nextTxt 					= (FontizeTextView)findViewById(R.id.nextTxt);
		FontizeTextView titleTxt	= (FontizeTextView)findViewById(R.id.titleTxt);

		backTxt.setOnClickListener(this);
		nextTxt.setOnClickListener(this);
		titleTxt.setText(R.string.reset_wifi);

		mSkm			= new SoftwareKeyboardManager(this);
		mTLVCommand 	= TLVCommand.getInstance();
		mTLVCommand.setCallback(null);
	}

	private void initFragment(){
		mAddBuzziConnectBuzziDirect = new AddBuzziFromDeviceSettingFragment();
		mAddBuzziFailedConnect		= new AddBuzziFailedConnect();
		mAddBuzziChooseWifi			= new AddBuzziChooseWifi();
		mAddBuzziAddWifi			= new AddBuzziAddWifi();
		mAddBuzziInputPassword		= new AddBuzziInputPassword();
		mAddBuzziConnectWifi		= new AddBuzziConnectWifi();
		mAddBuzziConnectWifiSuccess = new AddBuzziConnectWifiSuccess();

		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * Keys are class names taken from toString. Any new screen class must be added here, or get
	 * returns null and the switches on mNowFragmentEnum fail.
	 */
	private void initEnumMap() {
		mNowFragmentMap = new HashMap<String, NowFragment>();
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectBuzziDirect), NowFragment.CONNECT_BUZZI_DIRECT);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziFailedConnect), NowFragment.FAILED_CONNECT);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziChooseWifi), NowFragment.CHOOSE_WIFI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziAddWifi), NowFragment.ADD_WIFI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziInputPassword), NowFragment.INPUT_PASSWORD);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectWifi), NowFragment.CONNECT_WIFI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectWifiSuccess), NowFragment.CONNECT_WIFI_SUCCESS);
	}



	/********************** Callback Methods Start  **********************/

	private WLANPoint mWlanpoint;
	private boolean isSecurityOpen = false;

	@Override
	public void onWifiSelected(boolean isRefreshScan, WLANPoint wlanpoint){
		mIsRefreshScan = isRefreshScan;
		if(!isRefreshScan){
			Log.d(TAG, "wlanpoint" + wlanpoint.mSSID);
			if(!wlanpoint.mSSID.equals(getResources().getString(R.string.add_more)) && !wlanpoint.mSecurity.equalsIgnoreCase("open")){
				mWlanpoint = wlanpoint;
				mAddBuzziInputPassword = new AddBuzziInputPassword();
				Bundle args = new Bundle();
				args.putParcelable(KEY_WIFI_INFO, mWlanpoint);
				mAddBuzziInputPassword.setArguments(args);
				setFragment(mAddBuzziInputPassword);
				Log.d(TAG, "go to inputpassword");
			}
			else if(!wlanpoint.mSSID.equals(getResources().getString(R.string.add_more)) && wlanpoint.mSecurity.equalsIgnoreCase("open")){
				isSecurityOpen = true;
				wlanpoint.setPassword("");
				Log.d(TAG, "SSID:"+wlanpoint.mSSID+" Security:" + wlanpoint.mSecurity + " password:"+wlanpoint.getPassword());
				// The callback is attached again because startAddBuzziChooseWifi cleared it when
				// the list was shown.
				mTLVCommand.setCallback(mCallBackHandler);
				mTLVCommand.connectWifi(mDeviceId, wlanpoint,wlanpoint.getPassword());
				showProgressDialog("");
				mWlanpoint = wlanpoint;
			}
			else{
				Log.d(TAG, "addwifi");
				sendEvent(ScreenName.getName(TAG), "AddWifi");
				mAddBuzziAddWifi = new AddBuzziAddWifi();
				setFragment(mAddBuzziAddWifi);
			}
		}
		else{
			Log.d(TAG, "press rescan button");
			sendEvent(ScreenName.getName(TAG), "RescanWifi");
			mTLVCommand.setCallback(mCallBackHandler);
			mTLVCommand.scanWifi(mDeviceId);
			Log.d("Message Dialogue", "++++++++++++++++ onWifiSelected show message");
			runOnUiThread( new RunnableAboutDialog("Rescan wifi", DialogCategory.SHOW_DIALOG) );
		}
	}

	@Override
	public void onWifiConnect() {
		Log.d(TAG, "Wifi connect");
		mAddBuzziConnectWifiSuccess = new AddBuzziConnectWifiSuccess();
		Bundle args = new Bundle();
		args.putString("key_device_id", mDeviceId);
		mAddBuzziConnectWifiSuccess.setArguments(args);
		setFragment(mAddBuzziConnectWifiSuccess);
	}

	@Override
	public void onWifiFinish() {
		Log.d(TAG, "onWifiFinish"+mDeviceId);
        PrefUtility.setPrefNewDevice(this, mDeviceId);
		Intent intent = new Intent();
		intent.setClass(this, FHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(PrefUtility.getIsFirstAddBuzzi(this)){
			intent.putExtra(KEY_FIRST_ADD_BUZZI, true);
			intent.putExtra("device name", mBuzziName);

			PrefUtility.setIsFirstAddBuzzi(this, false);
		}else{
			intent.putExtra(KEY_FIRST_ADD_BUZZI, false);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onSetBuzziTimeout() {
		startFailedConnect();
	}

	@Override
	public void OnFailedConnect(int action) {
		switch(action){
		case 2:
			switch(mFailCategory){
			case NONE:
				break;
			case BUZZI_UNSET_WIFI:
				startActivity(new Intent(this,AddBuzzi.class));
				break;
			case BUZZI_CONNECT_WIFI:
				mAddBuzziChooseWifi = new AddBuzziChooseWifi();
				Bundle args3 = new Bundle();
				args3.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
				args3.putString("key_device_id", mDeviceId);
				Log.d(TAG, "wifiArrayList:"+mWifiArrayList+"mDeviceId"+mDeviceId);
				mAddBuzziChooseWifi.setArguments(args3);
				setFragment(mAddBuzziChooseWifi);
				break;
			default:
				break;
			}
			break;
		case 1:
			finish();
			break;
		}
	}

	/********************** Callback Methods End  **********************/

	@Override
	public void onClick(View v) {
		// The keyboard is closed before either button acts, so a screen change never leaves it
		// open.
		UIUtils.closeSoftKeyBoard(this, getApplicationContext());
		switch(v.getId()){
		case R.id.backTxt:
			switch(mNowFragmentEnum){
			case CONNECT_BUZZI_DIRECT:
				break;
			case FAILED_CONNECT:
				break;
			case CHOOSE_WIFI:
				// The launcher can ask for FHomeActivity to reopen on exit. The extra is removed
				// so this happens only once per intent.
				if(getIntent().getBooleanExtra("isNeedIntentFHomeActivity", false)){
					getIntent().removeExtra("isNeedIntentFHomeActivity");
					Intent intent = new Intent();
					intent.setClass(ActivityChangeWifi.this,FHomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
				break;
			case ADD_WIFI:
			case INPUT_PASSWORD:
				mAddBuzziChooseWifi = new AddBuzziChooseWifi();
				Bundle args3 = new Bundle();
				args3.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
				args3.putString("key_device_id", mDeviceId);
				Log.d(TAG, "wifiArrayList:"+mWifiArrayList+"mDeviceId"+mDeviceId);
				mAddBuzziChooseWifi.setArguments(args3);
				setFragment(mAddBuzziChooseWifi);
				break;
			// Going back from the connect screen reopens password entry for the same mWlanpoint.
			case CONNECT_WIFI:
				Log.d(TAG, "CONNECT_WIFI");
				mAddBuzziInputPassword = new AddBuzziInputPassword();
				Bundle args = new Bundle();
				args.putParcelable(KEY_WIFI_INFO, mWlanpoint);
				mAddBuzziInputPassword.setArguments(args);
				setFragment(mAddBuzziInputPassword);
				break;
			case CONNECT_WIFI_SUCCESS:
				break;
			default:
				break;
			}
			break;
		case R.id.nextTxt:
			switch(mNowFragmentEnum){
			case CONNECT_BUZZI_DIRECT:
				break;
			case FAILED_CONNECT:
				break;
			case CHOOSE_WIFI:
				break;
			case ADD_WIFI:
				// The cast holds because mAddBuzziAddWifi is always assigned an AddBuzziAddWifi.
				// It returns the SSID and security the user typed.
				WLANPoint wlanpoint = ((AddBuzziAddWifi) mAddBuzziAddWifi).insertWifiSSID();
				Log.d(TAG, "SSID:"+wlanpoint.mSSID+" Security:" + wlanpoint.mSecurity);
				 if(wlanpoint.mSecurity.equalsIgnoreCase("open")){
					 wlanpoint.setPassword("");
					 isSecurityOpen = true;
					 Log.d(TAG, "SSID:"+wlanpoint.mSSID+" Security:" + wlanpoint.mSecurity + " password:"+wlanpoint.getPassword());
					 mTLVCommand.setCallback(mCallBackHandler);
					 mTLVCommand.connectWifi(mDeviceId, wlanpoint,wlanpoint.getPassword());
					 showProgressDialog("");
					 mWlanpoint = wlanpoint;
				 }else{
					 mAddBuzziInputPassword = new AddBuzziInputPassword();
					 Bundle args = new Bundle();
					 args.putParcelable(KEY_WIFI_INFO, wlanpoint);
					 mAddBuzziInputPassword.setArguments(args);
					 setFragment(mAddBuzziInputPassword);
				 }
				break;
			case INPUT_PASSWORD:
				// isSecurityOpen stays false here, so the CONNECT_WIFI_* handler reads the
				// password again from this same fragment instance.
				WLANPoint wlanpointComplete = ((AddBuzziInputPassword) mAddBuzziInputPassword).updatePasswordToWLANPoint();
				Log.i(TAG, "connect wifi, id =" + mDeviceId);
				mTLVCommand.setCallback(mCallBackHandler);
				mTLVCommand.connectWifi(mDeviceId, wlanpointComplete, wlanpointComplete.getPassword());
				showProgressDialog("");
				break;
			case CONNECT_WIFI:
				break;
			case CONNECT_WIFI_SUCCESS:
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * While paused, nothing happens, not even the enum update, so a screen change requested then
	 * is dropped. The button update is posted to run after the transaction is queued.
	 */
	private void setFragment(Fragment fragment){
		if(!mIsPause){
			mNowFragmentEnum = mNowFragmentMap.get(extractFragmentName(fragment));

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, fragment);
			fragmentTransaction.commit();
			runOnUiThread(new RunnableAboutButton() );
		}
	}
	private class RunnableAboutButton implements Runnable{
		@Override
		public void run() {
			checkBackNextButtonShow();

		}
	}
	/**
	 * Shows or hides the action bar and its buttons for each step. The bar is hidden on the
	 * connect and failure screens. The keyboard is hidden through the password fragment's view on
	 * steps without a password field.
	 */
	private void checkBackNextButtonShow(){
		Log.d(TAG, "mNowFragmentEnum:"+mNowFragmentEnum);
		switch(mNowFragmentEnum){
		case CONNECT_BUZZI_DIRECT:
			mActionBar.setVisibility(View.INVISIBLE);
			break;
		case FAILED_CONNECT:
			mActionBar.setVisibility(View.INVISIBLE);
			break;
		case CHOOSE_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		case ADD_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.VISIBLE);
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		case INPUT_PASSWORD:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.VISIBLE);
			break;
		case CONNECT_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.INVISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		case CONNECT_WIFI_SUCCESS:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.INVISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			break;
		}
	}


	/**
	 * Handles TLVCommand replies. Only the three connect replies are filtered by msg.obj matching
	 * mDeviceId; scan, list and Wi-Fi replies are handled whatever their source.
	 */
	private static class CallBackHandler extends Handler{
		private final WeakReference<ActivityChangeWifi> mActivity;
		public CallBackHandler(ActivityChangeWifi activity){
			mActivity = new WeakReference<ActivityChangeWifi>(activity);
		}


		@Override
		public void handleMessage(Message msg) {
			ActivityChangeWifi activity = mActivity.get();
			if (activity != null) {
				Log.w(TAG, msg.toString());
				if(msg.what == Define.CallbackState.CONNECT_SUCCESS.ordinal() && msg.obj != null 
						&& msg.obj.equals(activity.mDeviceId)){
					Log.d(TAG, "CONNECT_SUCCESS");
					// A local connection leads straight to asking the device for its Wi-Fi list.
					// The answer arrives as SCAN_LIST_* or SCAN_WIFI_* messages.
					activity.mTLVCommand.listWifi(activity.mDeviceId);
				}else if(msg.what == Define.CallbackState.CONNECT_FAILURE.ordinal() && msg.obj != null 
						&& msg.obj.equals(activity.mDeviceId) ){

					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_FAILURE");
					activity.mRetryTimesSecondConnect ++;
					// Retries while the count is below 3: failures one and two reconnect, and the
					// third opens the failure screen. That gives three attempts in total.
					if(activity.mRetryTimesSecondConnect<3){
						Log.d(TAG, "mTLVCommand.connect in times:" + activity.mRetryTimesSecondConnect);
						activity.mTLVCommand.connectLocal(activity.mDeviceId);	
					}else{
						activity.startFailedConnect();
					}
				}else if(msg.what == Define.CallbackState.CONNECT_OTHER.ordinal() && msg.obj != null 
						&& msg.obj.equals(activity.mDeviceId) ){

					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_OTHER");
					// Wait a moment, then try connecting again.
					try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					activity.mTLVCommand.connectLocal(activity.mDeviceId);

				}else if(msg.what == Define.CallbackState.SCAN_WIFI_SUCCESS.ordinal()){
					Log.d(TAG, "SCAN_WIFI_SUCCESS");
					if(msg.obj != null){
						List<WLANPoint> wifiList = (List<WLANPoint>) msg.obj;
						Log.e(TAG, "GOT WIFI LIST! source size = " +  wifiList.size());
						if(wifiList.size() > 0){
							// A first result opens the list screen. A rescan result instead
							// dismisses the rescan dialog, re-sorts, refreshes the list already
							// shown and detaches the callback.
							if(!activity.mIsRefreshScan){
								Log.d(TAG, " activity.startAddBuzziChooseWifi(wifiList");
								activity.startAddBuzziChooseWifi(wifiList);
							}
							else{
								Log.d(TAG, "wifiArrayList updateWifilist");
								Log.d("Message Dialogue", "---------------- SCAN_WIFI_SUCCESS dismiss message");
								activity.DismissAboutDialog();
								activity.mWifiArrayList = activity.sortWifiList(wifiList);
								((AddBuzziChooseWifi) activity.mAddBuzziChooseWifi).updateWifilist(activity.mWifiArrayList);
								activity.mTLVCommand.setCallback(null);
							}
						}
						else{
							Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_SUCCESS, but wifiList.size() == 0");
							activity.startFailedConnect();
						}
					}
					else{
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_SUCCESS, but obj == null");
						activity.startFailedConnect();
					}
				}else if(msg.what == Define.CallbackState.SCAN_WIFI_FAILURE.ordinal()){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_FAILURE");
					activity.startFailedConnect();
				}else if(msg.what == Define.CallbackState.SCAN_WIFI_PROCESSING.ordinal()){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_PROCESSING");
					// The device is still scanning, so the handler asks for the list, which later
					// arrives as SCAN_LIST_*.
					activity.mTLVCommand.listWifi(activity.mDeviceId);
				}else if(msg.what == Define.CallbackState.SCAN_LIST_SUCCESS.ordinal()){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS");
					if(msg.obj != null){
						List<WLANPoint> wifiList = (List<WLANPoint>) msg.obj;
						Log.e(TAG, "GOT WIFI LIST! source size = " +  wifiList.size());

						if(wifiList.size() > 0){
							activity.startAddBuzziChooseWifi(wifiList);
						}else{
							Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but wifiList.size() == 0");
							activity.startFailedConnect();
						}
					}else{
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but obj == null");
						activity.startFailedConnect();
					}
				}else if(msg.what == Define.CallbackState.SCAN_LIST_FAILURE.ordinal()){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_FAILURE");
					activity.startFailedConnect();
				}
				else if(msg.what == Define.CallbackState.CONNECT_WIFI_SUCCESS.ordinal()){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_WIFI_SUCCESS");
					activity.dismissProgressDialog();
					// Both success and failure open the same connect screen flagged
					// IS_FROM_CHANGE_WIFI. An open network takes mWlanpoint and clears the flag;
					// otherwise the password screen supplies the network.
					if(activity.isSecurityOpen){
						WLANPoint wlanpointComplete = activity.mWlanpoint;
						activity.mAddBuzziConnectWifi = new AddBuzziConnectWifi();
						Bundle argsComplete = new Bundle();
						argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpointComplete);
						argsComplete.putString("key_device_id", activity.mDeviceId);
						argsComplete.putBoolean("IS_FROM_CHANGE_WIFI",true);
						activity.mAddBuzziConnectWifi.setArguments(argsComplete);
						activity.setFragment(activity.mAddBuzziConnectWifi);
						activity.isSecurityOpen = false;
					}
					else{
						// Reads the WLANPoint back from the password screen still held in
						// mAddBuzziInputPassword, including the password the user entered.
						WLANPoint wlanpointComplete = ((AddBuzziInputPassword) activity.mAddBuzziInputPassword).updatePasswordToWLANPoint();
						activity.mAddBuzziConnectWifi = new AddBuzziConnectWifi();
						Bundle argsComplete = new Bundle();
						argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpointComplete);
						argsComplete.putString("key_device_id", activity.mDeviceId);
						argsComplete.putBoolean("IS_FROM_CHANGE_WIFI",true);
						activity.mAddBuzziConnectWifi.setArguments(argsComplete);
						activity.setFragment(activity.mAddBuzziConnectWifi);
					}
				}else if(msg.what == Define.CallbackState.CONNECT_WIFI_FAILURE.ordinal()){
					if(msg.obj != null){
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_WIFI_FAILURE, error = " + msg.obj.toString());
					}
					activity.dismissProgressDialog();
					if(activity.isSecurityOpen){
						WLANPoint wlanpointComplete = activity.mWlanpoint;
						activity.mAddBuzziConnectWifi = new AddBuzziConnectWifi();
						Bundle argsComplete = new Bundle();
						argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpointComplete);
						argsComplete.putString("key_device_id", activity.mDeviceId);
						argsComplete.putBoolean("IS_FROM_CHANGE_WIFI",true);
						activity.mAddBuzziConnectWifi.setArguments(argsComplete);
						activity.setFragment(activity.mAddBuzziConnectWifi);
						activity.isSecurityOpen = false;
					}
					else{
						WLANPoint wlanpointComplete = ((AddBuzziInputPassword) activity.mAddBuzziInputPassword).updatePasswordToWLANPoint();
						activity.mAddBuzziConnectWifi = new AddBuzziConnectWifi();
						Bundle argsComplete = new Bundle();
						argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpointComplete);
						argsComplete.putString("key_device_id", activity.mDeviceId);
						argsComplete.putBoolean("IS_FROM_CHANGE_WIFI",true);
						activity.mAddBuzziConnectWifi.setArguments(argsComplete);
						activity.setFragment(activity.mAddBuzziConnectWifi);
					}
				}
			}
		}
	}

	/**
	 * Asks the device for a fresh scan. Its result returns through the handler as SCAN_WIFI_*
	 * messages.
	 */
	private void scanWifiProc(){
		Log.w("XXXXX", "do scan wifi");
		mTLVCommand.scanWifi(mDeviceId);
	}

	/**
	 * Waits 5 s, then reads the phone's current SSID, up to 10 times, stopping early on a non-null
	 * value or a pause. Quotes are stripped before returning. Example: a first non-null read on
	 * try three returns after about 15 s. It returns null if none is found.
	 */
	private String SSIDRetrive() throws Exception{
		int retry = 0;
		String ssid;
		do{
			Thread.sleep(CONNECT_AP_TIME_WAIT);
			ssid = WifiUtility.getCurrentSsid(getApplicationContext());
			Log.d(TAG, "getCurrentSsid:" + ssid);
			retry = retry + 1;
		}while(retry < RETRY_MAX_SSID_COUNT && ssid == null && !mIsPause);
		if(ssid != null){
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * Runs the inner discovery up to twice and stops at the first device id found, or on pause.
	 */
	private String doDiscoverLAN(){
		String deviceId = null;

		for(int i = 0; i < RETRY_MAX_LAN_UPDATE_NETWORK_COUNT && !mIsPause; i++){
			deviceId = doDiscoverLANUpdateNetwork();
			if(deviceId == null){
				continue;
			}else{
				break;
			}
		}
		return deviceId;
	}

	/**
	 * Polls the local peer list up to five times, 1 s apart. It accepts only when exactly one peer
	 * is present, so zero peers or several peers both keep waiting and can end in null.
	 */
	private String doDiscoverLANUpdateNetwork(){
		String deviceId = null;
		for(int j = 0; j < RETRY_MAX_LAN_DISCOVER_COUNT && !mIsPause; j++){
			List<Device> peerList = mTLVCommand.getLocalPeerList();
			Log.d(TAG, "Peer List in Current LAN: " + peerList);
			if(peerList.size() == 1){
				Log.d(TAG, String.format("%d. id = %s, name = %s", 0, peerList.get(0).getGid(), peerList.get(0).getMac()));
				deviceId = peerList.get(0).getGid();
				break;
			}
			SystemClock.sleep(WAITING_TIME_DISCOVER_LAN);
		}
		return deviceId;
	}

	/**
	 * Posts a dismiss to the UI thread, so the handler and callbacks can call it from any thread.
	 */
	void DismissAboutDialog()
	{
		runOnUiThread(new RunnableAboutDialog("", DialogCategory.DISMISS_DIALOG) );
	}

	/**
	 * An empty message uses the dialog's default text. Each call replaces mProgressDialog, so
	 * dismissProgressDialog only reaches the most recent dialog.
	 */
	private void showProgressDialog(String message){
		Log.d("Prog Message","+++++++++++++++ Show +++++++++++++++++++++++++");
		if (message.equalsIgnoreCase(""))
			mProgressDialog = new ProgressDialog(this);
		else
			mProgressDialog = new ProgressDialog(this, message);
		mProgressDialog.show();
	}

	public void dismissProgressDialog(){
		// The null check covers a dismiss that arrives before any dialog was shown.
		if(mProgressDialog != null){
			Log.d("Prog Message","--------------- Hide --------------------");
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Ends the connect phase. Clearing mIsConnectBuzzi and the callback stops pause and resume
	 * from reconnecting. The sorted list is cached in mWifiArrayList for the back button and the
	 * retry.
	 */
	private void startAddBuzziChooseWifi(List<WLANPoint> wifiList){
		mAddBuzziChooseWifi = new AddBuzziChooseWifi();
		mIsConnectBuzzi = false;
		mTLVCommand.setCallback(null);
		Log.d("Message Dialogue", "---------------- startAddBuzziChooseWifi dismiss message");
		runOnUiThread(new RunnableAboutDialog("", DialogCategory.DISMISS_DIALOG) );
		mWifiArrayList = sortWifiList(wifiList);
		Bundle args3 = new Bundle();
		args3.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
		args3.putString("key_device_id", mDeviceId);
		Log.d(TAG, "wifiArrayList:"+mWifiArrayList+"mDeviceId"+mDeviceId);
		mAddBuzziChooseWifi.setArguments(args3);
		setFragment(mAddBuzziChooseWifi);
	}

	/**
	 * Copies the list, sorts it ascending by the Integer.valueOf of mSignal, then reverses it.
	 * Example: signals -70, -40, -55 sort to -70, -55, -40 and reverse to -40, -55, -70. The
	 * add-more entry is appended last, and onWifiSelected recognises it by its SSID.
	 */
	private ArrayList<WLANPoint> sortWifiList(List<WLANPoint> wifilist){
		ArrayList<WLANPoint> wifiArrayList = new ArrayList<WLANPoint>(wifilist);
		Collections.sort( wifiArrayList, new Comparator<WLANPoint>()
		{
			public int compare(WLANPoint  o1, WLANPoint  o2)
			{
				if (  Integer.valueOf(o1.mSignal)  > Integer.valueOf(o2.mSignal))
					return 1;
				else if (Integer.valueOf(o1.mSignal) < Integer.valueOf(o2.mSignal))
					return -1;
				else
					return 0;
			}

		} );
		// strongest signal first
		Collections.reverse(wifiArrayList);

		for(int i = 0; i < wifiArrayList.size(); i++){
			Log.d(TAG, "wifi, " + wifiArrayList.get(i).mSSID + ", " + wifiArrayList.get(i).mSignal);
		}

		WLANPoint addmore = new WLANPoint();
		addmore.mSSID = getResources().getString(R.string.add_more);
		wifiArrayList.add(addmore);
		return wifiArrayList;
	}

	/**
	 * Resets the retry counter, ends the connect phase, dismisses the dialog and shows the failure
	 * screen, whose buttons lead to OnFailedConnect.
	 */
	private void startFailedConnect(){
		Log.d(TAG, "Open connected failed page!");
		mRetryTimesSecondConnect = 0;
		mIsConnectBuzzi = false;
		mTLVCommand.setCallback(null);
		Log.d("Message Dialogue", "---------------- startFailedConnect dismiss message");
		runOnUiThread(new RunnableAboutDialog("", DialogCategory.DISMISS_DIALOG) );
		mAddBuzziFailedConnect = new AddBuzziFailedConnect();
		setFragment(mAddBuzziFailedConnect);
	}

	private enum DialogCategory{SHOW_DIALOG, DISMISS_DIALOG};

	/**
	 * Carries a show or dismiss request to the UI thread, together with the message text used for
	 * showing.
	 */
	private class RunnableAboutDialog implements Runnable{
		String nowMessage;
		DialogCategory dialogType;

		public RunnableAboutDialog(String message, DialogCategory type){
			this.nowMessage = message;
			this.dialogType = type;
		}
		@Override
		public void run(){
			switch(dialogType){
			case SHOW_DIALOG:
				showProgressDialog(nowMessage);
				break;
			case DISMISS_DIALOG:
				dismissProgressDialog();
				break;
			}
		}
	}

	/**
	 * Joins the loading text and the device name with a space, for example "<loading text> Hall".
	 */
	private String showConnectMessage( String buzziName)
	{
		String message = String.format("%s %s",
				getString(R.string.connect_to_device_loading_text),
				buzziName );
		return message;
	}

	/**
	 * Relies on the fragment's toString starting with its class name followed by "{". Without a
	 * "{", indexOf returns -1 and substring throws.
	 */
	private String extractFragmentName(Fragment fragment) {
	    String originalName = fragment.toString();
	    int bracketNum = originalName.indexOf("{");
	    String fragmentName = originalName.substring(0, bracketNum);
	    return fragmentName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(backTxt.getVisibility() == View.VISIBLE){
				backTxt.performClick();
			}
			handle = true;
		}
		return handle ? handle : super.onKeyDown(keyCode, event);
	}

	/**
	 * Formats the phone's raw offset, which ignores daylight saving, as ±HH:MM, then looks it up
	 * in the parallel resource arrays. It returns {city code, offset}, or two nulls if no offset
	 * matches.
	 */
	private String[] getPhoneTimezone(){
		String[] result = new String[2];
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// Example: an offset of -3:30 gives -12600 s. -12600/3600 is -3, so hh is 3, and (-12600 %
		// 3600)/60 is -30, so mm is 30. The result is "-03:30".
		int time = tz.getRawOffset() / 1000;
		int hh = Math.abs(time / 3600);
		int mm = Math.abs((time % 3600) / 60);
		String strHH = "";
		String strMM = "";
		// hh and mm are absolute values, so the sign is taken from time and zero-padding is added
		// per branch.
		if(time >= 0){
			if(hh < 10){
				strHH = "+0" + hh;
			}else{
				strHH = "+" + hh;
			}

			if(mm < 10){
				strMM = "0" +mm;
			}else{
				strMM = "" + mm;
			}
		}else{
			if(hh < 10){
				strHH = "-0" + hh;
			}else{
				strHH = "-" + hh;
			}

			if(mm < 10){
				strMM = "0" +mm;
			}else{
				strMM = "" + mm;
			}
		}

		String strTimezone = strHH + ":" + strMM;
		Log.d(TAG, "phone timezone:" + strTimezone);
		Resources mRes = getResources();
		String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
		String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
		// offsets[i] and identifys[i] describe the same zone, so the first exact match supplies
		// both results.
		for(int i = 0; i < offsets.length; i++){
			if(strTimezone.equalsIgnoreCase(offsets[i])){
				result[0] = identifys[i];
				result[1] = offsets[i];
				break;
			}
		}
		return result;
	}
}
