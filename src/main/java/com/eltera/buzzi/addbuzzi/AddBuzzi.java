/*
 * Runs the add-device setup wizard as one Activity that swaps page fragments in content_frame. The
 * phone joins the device's own Wi-Fi AP, finds the device's peer id on that network through the
 * shared TLVCommand singleton, connects to it and reads its Wi-Fi list. The user then picks a
 * network and password, and the flow ends on the success pages and a return home. Each page
 * reports back through a listener method; setFragment records the page in mNowFragmentEnum, which
 * drives the action-bar buttons and Back. Connection work runs on worker threads, and TLVCommand
 * replies reach CallBackHandler, which retries failures, while a 90 s Timer and startFailedConnect
 * end a stuck attempt on the failed page.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.FHomeActivity;
import com.eltera.buzzi.ui.TourGuideFragment;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAActivity;
import com.eltera.utils.GAFragment;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each implemented listener is the way one page hands control back; the activity then builds the
 * next fragment with its Bundle arguments and shows it through setFragment.
 */
public class AddBuzzi extends GAActivity implements View.OnClickListener, AddBuzziConnectBuzziDirect.OnClickNextBtnListener, 
	AddBuzziSearchingBuzzi.OnSearchingFinishListener, AddBuzziSearchingFailed.OnSearchingFailedListener, AddBuzziShowBuzziList.OnBuzziConnectListener, AddBuzziChooseWifi.OnWifiSelectedListener, 
	AddBuzziConnectWifi.OnWifiConnectListener, AddBuzziConnectWifiSuccess.OnWifiFinishtListener, AddBuzziFailedConnect.OnFailedConnectListener, TourGuideFragment.OnClickGuidingListener, AddBuzziActionListener {
	/**
	 * Tag for the Log calls here, including those made from the inner handler and the worker
	 * threads.
	 */
	private final String TAG = getClass().getSimpleName();
	
	/**各step中，會用到的Fragment類型*/
	private GAFragment mAddBuzziConnectBuzziDirect, mAddBuzziUserGuide, mAddBuzziSearchingBuzzi, mAddBuzziSearchingFailed, mAddBuzziShowBuzziList, mAddBuzziFailedConnect;
	/**
	 * Instances made in initFragment mainly serve as keys for initEnumMap; most steps replace a
	 * field with a fresh instance before showing it, and the Next handler casts these fields to
	 * reach the page now shown.
	 */
	private GAFragment mAddBuzziChooseWifi, mAddBuzziAddWifi, mAddBuzziInputPassword, mAddBuzziConnectWifi, mAddBuzziConnectWifiSuccess, mAddBuzziConnectWifiSuccessToAlexa;
	
	/**used by doDiscoverLANUpdateNetwork*/
	private static final int RETRY_MAX_LAN_DISCOVER_COUNT = 15;
	/**
	 * Pause between two peer-list polls; with 15 polls a round sleeps at most 15 × 200 = 3000 ms,
	 * and with up to 3 rounds discovery waits about 9 s in all.
	 */
	private static final int WAITING_TIME_DISCOVER_LAN = 200;
	/**used by doDiscoverLAN*/
	private static final int RETRY_MAX_LAN_UPDATE_NETWORK_COUNT = 3;
	
	/**
	 * One limit shared by the connect, scan and list retries.
	 */
	private static final int RETRY_MAX_SSID_SHORT_COUNT = 30;

	/**
	 * Set in initFragment; every page swap in setFragment goes through it.
	 */
	private FragmentManager mFragmentManager;
	
	private Context mContext;
	/**singleton of tlvcommand*/
	private TLVCommand mTLVCommand;

	/**
	 * Bundle keys shared with the pages: the network name for the direct-connect page and the
	 * found names for the list page.
	 */
	public static final String KEY_BUZZI_NAME = "key_buzzi_name";
	public static final String KEY_BUZZI_LIST = "key_buzzi_list";
	/**
	 * Read both as an incoming Intent extra, which lets onCreate jump straight to the Wi-Fi
	 * chooser, and as the argument that carries the sorted list to AddBuzziChooseWifi.
	 */
	public static final String KEY_WIFI_LIST = "key_wifi_list";
	/**transfer value (WLAN .class) between Fragment and Activity*/	
	public static final String KEY_WIFI_INFO = "step_one_to_two";
	/**
	 * Argument key for the WLANPoint, password included, handed to AddBuzziConnectWifi.
	 */
	public static final String KEY_WIFI_ADD_PASSWORD = "step_two_to_three";
	/**
	 * Extra on the home Intent; true only while PrefUtility reports that no device has been added
	 * before.
	 */
	public static final String KEY_FIRST_ADD_BUZZI = "first_add_buzzi";
	/**
	 * Read in initView; when true the title shows reset_wifi instead of add_buzzi.
	 */
	public static final String EXTRA_RESET_WIFI = "EXTRA_RESET_WIFI";
	
	/**
	 * Set to true on the home Intent only by finishAndStartAlexa.
	 */
	public static final String OPEN_ALEXA = "open_alexa";
	/**called by handler and BuzziConnect, speak current choose BUZZI to activity*/
	private String mBuzziName;
	/**
	 * Progress text from showConnectMessage, kept so onResume can show the same text when it
	 * restarts connectingProc.
	 */
	private String mConnectMessage;
	
	/**get information from Handler*/	
	private String mDeviceId = "";
	/**
	 * Sorted scan result plus the trailing add-more entry; reused to rebuild the chooser on Back
	 * from the add or password page and on a retry after a Wi-Fi failure.
	 */
	private ArrayList<WLANPoint> mWifiArrayList = new ArrayList<WLANPoint>();
	/**
	 * Peer id of the device being set up; CallBackHandler ignores connect and disconnect messages
	 * whose obj does not equal it. doDiscoverLAN may leave it null.
	 */
	private String mPeerGid = "";
	/**
	 * The secured network last picked from the list; Back from the connect page rebuilds the
	 * password page from it.
	 */
	private WLANPoint mWlanpoint;
	/**retry counter used by the Handler*/
	private int mRetryTimesSecondConnect;

	/**
	 * Built with the activity on the main thread, so its messages are handled on the main looper;
	 * TLVCommand reaches it only while connectingProc or a rescan has installed it with
	 * setCallback.
	 */
	private CallBackHandler mCallBackHandler = new CallBackHandler(this);
	public static final int TIMEOUT_CONNECT_WIFI_SUCCESS = 300000;

	/**
	 * Holds the Timer made by setProcessTimedout; cancelled in startAddBuzziChooseWifi,
	 * startFailedConnect and onDestroy.
	 */
	private Timer timeoutTimer;
	private static final int PROCESS_TIMEDOUT = 90000;
	/**
	 * True between onPause and onResume; it ends the discovery loops early and keeps
	 * connectingProc from showing the failed page for a search that a pause cut short.
	 */
	private boolean mIsPause = false;
	/**need to connect to BUZZI flag*/
	private boolean mIsConnectBuzzi = false;

	private boolean mIsChangeWifiFromDeviceSetting;
	/**
	 * Set on every call to onWifiSelected; when true, a SCAN_WIFI_SUCCESS updates the chooser
	 * already shown instead of building a new one.
	 */
	private boolean mIsRefreshScan; 
	/**
	 * Wait in ms before each scan or list retry in CallBackHandler.
	 */
	private static final int GET_SSID_TIME_SHORT_WAIT = 1000;
	/**
	 * Wait in ms after asking the system to join the device's AP, before the SSID is read again or
	 * the peer reconnected.
	 */
	private static final int CONNECT_AP_TIME_WAIT = 5000;
	
	/**Progress Dialog*/
	private ProgressDialog mProgressDialog;
	
	/**
	 * Used by checkBackNextButtonShow to hide the keyboard opened from the password page.
	 */
	private SoftwareKeyboardManager mSkm;
	
	/**
	 * Picks where the retry action of the failed page leads in OnFailedConnect; each route that
	 * starts a connection sets it.
	 */
	private FailCategory mFailCategory;
	
	/**
	 * Its false value skips the automatic reconnect in the first onResume and in the onResume
	 * after onActivityResult; onResume sets it true on every run.
	 */
	private boolean mFlagOnResume;
	private boolean isSecondConnctWifi;
	private boolean isFirstConnectedSuccess;
	
	private static final int WIFI_SETTING_FLAG = 5555;
	
	/**
	 * Highest failure stage since the last success or reset: 1 list failure, 2 scan failure, 3
	 * connect failure, 4 failed discovery. A failure retries only while stageLock equals its own
	 * stage, so after a higher stage lower ones stop retrying and only the shared limit of 30 can
	 * end them. Example: after a CONNECT_FAILURE sets 3, a SCAN_LIST_FAILURE only raises the
	 * counter.
	 */
	private int stageLock;
	private int stage = 0;
	
	/**
	 * Tells RunnableAboutDialog whether to show or dismiss the progress dialog.
	 */
	private enum DialogCategory{
		SHOW_DIALOG,
		DISMISS_DIALOG
	}
	
	/**
	 * Wraps a dialog show or dismiss so callers on the connection thread, the Timer thread or the
	 * handler can pass it to runOnUiThread, which runs it at once when already on the UI thread.
	 */
	private class RunnableAboutDialog implements Runnable{
		
		String nowMessage;
		DialogCategory dialogType;
		
		public RunnableAboutDialog(String message, DialogCategory type){
			nowMessage = message;
			dialogType = type;
		}
		
		@Override
		public void run() {
			switch(dialogType){
			case SHOW_DIALOG :
				showProgressDialog(nowMessage);
				break;
			case DISMISS_DIALOG :
				dismissProgressDialog();
				break;
			}
			
		}
		
	}
	
	/**
	 * Posted by setFragment so the action-bar views are changed on the UI thread even when the
	 * page switch comes from a worker or Timer thread.
	 */
	private class RunnableAboutButton implements Runnable{
		
		public RunnableAboutButton(){}
		
		@Override
		public void run() {
			checkBackNextButtonShow();
		}
		
	}
	
	/**
	 * Shared action-bar views; checkBackNextButtonShow sets their visibility per page and
	 * onKeyDown reuses backTxt.
	 */
	private FontizeTextView mTitle, nextTxt, backTxt;
	private RelativeLayout mActionBar;

	/**Record now fragment, using enum (CONNECT_BUZZI_DIRECT, USER_GUIDE, SEARCHING_BUZZI, SEARCHING_FAILED, SHOW_BUZZI_LIST, FAILED_CONNECT
										CHOOSE_WIFI, ADD_WIFI, INPUT_PASSWORD, CONNECT_WIFI, CONNECT_WIFI_SUCCESS, CONNECT_WIFI_SUCCESS_TO_ALEXA)*/
	private enum NowFragment{
		/**
		 * One value per page class; initEnumMap ties each to the class name and setFragment stores
		 * the match in mNowFragmentEnum.
		 */
		CONNECT_BUZZI_DIRECT,
		USER_GUIDE,
		SEARCHING_BUZZI,
		SEARCHING_FAILED,
		SHOW_BUZZI_LIST,
		FAILED_CONNECT,
		CHOOSE_WIFI,
		ADD_WIFI,
		INPUT_PASSWORD,
		CONNECT_WIFI,
		CONNECT_WIFI_SUCCESS,
		CONNECT_WIFI_SUCCESS_TO_ALEXA
	}
	
	/**
	 * Page now shown; onClick and checkBackNextButtonShow switch on it.
	 */
	private NowFragment mNowFragmentEnum;
	/**
	 * Keyed by the class-name text from extractFragmentName, so any new instance of a page class
	 * maps to the same value.
	 */
	private Map<String, NowFragment> mNowFragmentMap;
	
	/**Record the failed situation which needed to goto next step, using enum (NONE, PHONE_CONNECT_BUZZI_DIRECT, PHONE_CONNECT_BUZZI, BUZZI_CONNECT_WIFI)*/
	private enum FailCategory{
		/**
		 * Retry from the failed page goes to a new search, as for PHONE_CONNECT_BUZZI.
		 */
		NONE,
		/**
		 * Retry goes to the user guide and resets the category to NONE.
		 */
		PHONE_CONNECT_BUZZI_DIRECT,
		PHONE_CONNECT_BUZZI,
		/**
		 * Retry reopens the Wi-Fi chooser from mWifiArrayList.
		 */
		BUZZI_CONNECT_WIFI,
	}
	
	/**
	 * Picks the first page from the phone's current Wi-Fi: a passed-in Wi-Fi list plus a device
	 * SSID jumps to the chooser, a device SSID alone shows the direct-connect page, anything else
	 * the user guide. connectBUZZIOrNot(true) also stores the SSID, or an empty string, in
	 * mBuzziName.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.add_buzzi_main_screen);
		mContext = this;
		initView();
		initFragment();
		initEnumMap();
		initFlag();
		if(getIntent().hasExtra(KEY_WIFI_LIST) && connectBUZZIOrNot(true)){
			// FConnectNewDeviceActivity has already reached the device and read its Wi-Fi list.
			mFailCategory = FailCategory.PHONE_CONNECT_BUZZI;
			// startAddBuzziChooseWifi copies mPeerGid into mDeviceId, so this id is the one the
			// later pages and success steps use.
			mPeerGid = getIntent().getStringExtra("key_device_id");
			startAddBuzziChooseWifi(getIntent().<WLANPoint>getParcelableArrayListExtra(KEY_WIFI_LIST));
		}
		else if(connectBUZZIOrNot(true)){
			mFlagOnResume = false;
			mFailCategory = FailCategory.PHONE_CONNECT_BUZZI_DIRECT;
			mAddBuzziConnectBuzziDirect = new AddBuzziConnectBuzziDirect();
			Bundle args = new Bundle();
			args.putString(KEY_BUZZI_NAME, mBuzziName);
			mAddBuzziConnectBuzziDirect.setArguments(args);
			setFragment(mAddBuzziConnectBuzziDirect);
		}
		else{
			mFailCategory = FailCategory.NONE;
			mAddBuzziUserGuide = new AddBuzziUserGuide();
			setFragment(mAddBuzziUserGuide);
		}
	}

	/**
	 * Restarts a connection that a pause interrupted: onPause detached the handler and stopped
	 * discovery, so the dialog is shown again and connectingProc runs from the start.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.d(TAG,"onResume() +++");
		mIsPause = false;
		if(mFlagOnResume && mIsConnectBuzzi){
			Log.d(TAG, "reconnect to buzzi and searching");
			runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG));				
			connectingProc();
		}
		Log.d(TAG,"onResume() ---");
		// Set after the check, so the first onResume never reconnects.
		mFlagOnResume = true;
	}
	
	/**
	 * Detaching the callback keeps TLVCommand replies away from the handler while the screen is
	 * hidden; mIsPause makes the discovery loops give up.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		mIsPause = true;
		if(mIsConnectBuzzi){
			runOnUiThread(new RunnableAboutDialog("",DialogCategory.DISMISS_DIALOG));
			
			mTLVCommand.setCallback(null);
		}		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy()");
		// Stops the local update timer in the shared TLVCommand when the flow ends, and the 90 s
		// limit, which would otherwise open the failed page on this closed screen.
		mTLVCommand.cancelLocalUpdateTimer();
		if(timeoutTimer != null)
			timeoutTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Finds the action-bar views, picks the title from EXTRA_RESET_WIFI and gets the shared
	 * TLVCommand.
	 */
	private void initView(){
		Log.d(TAG,"initView() +++");
		mActionBar = (RelativeLayout) findViewById(R.id.actionbar);
		mTitle = (FontizeTextView) findViewById(R.id.titleTxt);
		nextTxt = (FontizeTextView) findViewById(R.id.nextTxt);
		backTxt = (FontizeTextView) findViewById(R.id.backTxt);
		nextTxt.setOnClickListener(this);
		backTxt.setOnClickListener(this);
		
		if(getIntent().getBooleanExtra(EXTRA_RESET_WIFI, false)){
			mTitle.setText(R.string.reset_wifi);
		}else {
			mTitle.setText(R.string.add_buzzi);
		}
		
		mSkm = new SoftwareKeyboardManager(this);
		/**Singleton of TLVCommand obj*/
		mTLVCommand = TLVCommand.getInstance();
		// Cleared so no handler receives TLVCommand replies until connectingProc or a rescan
		// installs this one.
		mTLVCommand.setCallback(null);
		/**Get wifi manager obj*/
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Log.d(TAG,"initView() ---");
	}
	
	private void initFragment(){
		Log.d(TAG,"initFragment() +++");
		mAddBuzziConnectBuzziDirect = new AddBuzziConnectBuzziDirect();
		mAddBuzziUserGuide = new AddBuzziUserGuide();
		mAddBuzziSearchingBuzzi = new AddBuzziSearchingBuzzi();
		mAddBuzziSearchingFailed = new AddBuzziSearchingFailed();
		mAddBuzziShowBuzziList = new AddBuzziShowBuzziList();
		mAddBuzziFailedConnect = new AddBuzziFailedConnect();
		mAddBuzziChooseWifi = new AddBuzziChooseWifi();
		mAddBuzziAddWifi = new AddBuzziAddWifi();
		mAddBuzziInputPassword = new AddBuzziInputPassword();
		mAddBuzziConnectWifi = new AddBuzziConnectWifi();
		mAddBuzziConnectWifiSuccess = new AddBuzziConnectWifiSuccess();
		mAddBuzziConnectWifiSuccessToAlexa = new AddBuzziConnectWifiSuccessToAlexa();
		mFragmentManager = getSupportFragmentManager();
		Log.d(TAG,"initFragment() ---");
	}
	
	/**
	 * Must run after initFragment, since it reads each class name from the instances made there.
	 */
	private void initEnumMap(){
		Log.d(TAG,"initEnumMap() +++");
		mNowFragmentMap = new HashMap<String, NowFragment>();
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectBuzziDirect), NowFragment.CONNECT_BUZZI_DIRECT);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziUserGuide), NowFragment.USER_GUIDE);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziSearchingBuzzi), NowFragment.SEARCHING_BUZZI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziSearchingFailed), NowFragment.SEARCHING_FAILED);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziShowBuzziList), NowFragment.SHOW_BUZZI_LIST);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziFailedConnect), NowFragment.FAILED_CONNECT);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziChooseWifi), NowFragment.CHOOSE_WIFI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziAddWifi), NowFragment.ADD_WIFI);	
		mNowFragmentMap.put(extractFragmentName(mAddBuzziInputPassword), NowFragment.INPUT_PASSWORD);		
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectWifi), NowFragment.CONNECT_WIFI);
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectWifiSuccess), NowFragment.CONNECT_WIFI_SUCCESS);		
		mNowFragmentMap.put(extractFragmentName(mAddBuzziConnectWifiSuccessToAlexa), NowFragment.CONNECT_WIFI_SUCCESS_TO_ALEXA);		
		Log.d(TAG,"initEnumMap() ---");
	}
	
	private void initFlag(){
		isFirstConnectedSuccess = false;
		isSecondConnctWifi = false;
	}
	
	/**
	 * Starts the overall 90 s limit. The task runs on the Timer's own thread and opens the failed
	 * page. It is cancelled when the Wi-Fi chooser or the failed page is reached, or the screen is
	 * destroyed.
	 */
	private void setProcessTimedout(){
		Log.d(TAG,"setProcessTimedout() +++");
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.w("ADD BUZZI FAIL", "90Second running out, Go timed out!");
				// Runs on the Timer thread; startFailedConnect posts its dialog and button work to
				// the UI thread and commits allowing state loss.
				startFailedConnect();
			}
		}, PROCESS_TIMEDOUT);
	}
	
	/**action of AddBuzzi step one next button, connect SSID*/
	public void onClickNextBtn() {
		// mBuzziName already holds the device SSID, stored by connectBUZZIOrNot(true) before the
		// direct-connect page was shown.
		mConnectMessage = showConnectMessage(mBuzziName);
		runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG));				
		setProcessTimedout();
		connectingProc();
	}
	
	/**action of call back when AddBuzzi step one searching BUZZI finish*/	
	public void OnSearchingFinish(String buzziName, final ArrayList<String> buzziList) {
		// An empty buzziName means the phone is not on a device network, and the found list
		// decides: two or more names open the list page, exactly one is connected at once, none
		// opens the searching-failed page.
		Log.d(TAG,"buzziName:"+ buzziName + " buzziList:" +  buzziList.size());
		/**Not on a BUZZI network yet*/
		if(buzziName.equals("")){
			Log.d(TAG,""+ buzziName.equals(""));
			if(buzziList.size() > 1){
				Log.d(TAG,"buzziList.size:"+buzziList.size());
				mAddBuzziShowBuzziList = new AddBuzziShowBuzziList();
				Bundle args = new Bundle();
				args.putStringArrayList(KEY_BUZZI_LIST, buzziList);
				mAddBuzziShowBuzziList.setArguments(args);
				setFragment(mAddBuzziShowBuzziList);
			}
			else if(buzziList.size() == 1){
				mFailCategory = FailCategory.PHONE_CONNECT_BUZZI;
				mBuzziName = buzziList.get(0);
				Log.d(TAG,"buzziList.size() == 1"+mBuzziName);
				mConnectMessage = showConnectMessage(mBuzziName);
				runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG));				
				setProcessTimedout();
				connectingProc();
			}
			else{
				/**No BUZZI has found now*/
				mAddBuzziSearchingFailed = new AddBuzziSearchingFailed();
				setFragment(mAddBuzziSearchingFailed);
			}
		}
		else{
		/**Connect point to already BUZZI network*/
			Log.d(TAG,"connect to BUZZI already");
			// The phone is already on a device AP, so it is connected without asking.
			mFailCategory = FailCategory.PHONE_CONNECT_BUZZI;
			mBuzziName = buzziName;
			mConnectMessage = showConnectMessage(mBuzziName);
			runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG));				
			setProcessTimedout();
			connectingProc();
		}	
	}
	
	/**action of call back when AddBuzzi step one searching BUZZI failed
	 * action = 1(terminate AddBuzzi)
	 * action = 2(retry searching)*/
	public void OnSearchingFailed(int action) {
		// 1 closes the wizard, 2 starts a new search; other values do nothing.
		switch(action){
		case 1:
			finish();
			break;
		case 2:
			mAddBuzziSearchingBuzzi = new AddBuzziSearchingBuzzi();
			setFragment(mAddBuzziSearchingBuzzi);
			break;
		}
	}

	/**action of call back when AddBuzzi step two choose BUZZI list item*/
	public void onBuzziConnect(String buzziName) {
		// Same connect path as a single search result, using the name the user tapped.
		mFailCategory = FailCategory.PHONE_CONNECT_BUZZI;
		mBuzziName = buzziName;
		mConnectMessage = showConnectMessage(buzziName);
		runOnUiThread(new RunnableAboutDialog(mConnectMessage, DialogCategory.SHOW_DIALOG));				
		setProcessTimedout();
		connectingProc();
	}
	
	/**action of call back when AddBuzzi step two choose WiFi */
	public void onWifiSelected(boolean isRefreshScan, WLANPoint wlanpoint) {	
		// Both a chosen network and the rescan button arrive here; isRefreshScan picks the path.
		mIsRefreshScan = isRefreshScan;
		if(!isRefreshScan){
			Log.d(TAG,"wlanpoint"+wlanpoint.mSSID);
			// The SSID test comes first because sortWifiList sets only mSSID on the add-more
			// placeholder; the placeholder leads to the add page, an open network straight to
			// connecting, any other network to the password page.
			if(wlanpoint.mSSID.equals(getResources().getString(R.string.add_more)) || wlanpoint.mSecurity.equalsIgnoreCase("open")){
				if(!wlanpoint.mSSID.equals(getResources().getString(R.string.add_more)) && wlanpoint.mSecurity.equalsIgnoreCase("open")){
					// Open networks go with an empty password and skip the password page.
					wlanpoint.setPassword("");
					Log.d(TAG,"SSID:"+ wlanpoint.mSSID +" Security:"+ wlanpoint.mSecurity + " password:"+ wlanpoint.getPassword());
					mAddBuzziConnectWifi = new AddBuzziConnectWifi();
					Bundle args = new Bundle();
					Bundle argsComplete = new Bundle();
					argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, (WLANPoint)wlanpoint);
					argsComplete.putString("key_device_id", mDeviceId);
					mAddBuzziConnectWifi.setArguments(argsComplete);
					setFragment(mAddBuzziConnectWifi);
				}
				else{
					Log.d(TAG,"addwifi");
					sendEvent(ScreenName.getName("AddBuzziChooseWifi"), "AddWifi");
					mAddBuzziAddWifi = new AddBuzziAddWifi();			
					setFragment(mAddBuzziAddWifi);
				}
			}
			else{
				mWlanpoint = (WLANPoint) wlanpoint;
				mAddBuzziInputPassword = new AddBuzziInputPassword();
				Bundle args = new Bundle();
				args.putParcelable(KEY_WIFI_INFO, mWlanpoint);
				mAddBuzziInputPassword.setArguments(args);		
				setFragment(mAddBuzziInputPassword);
				Log.d(TAG,"go to inputpassword");
			}
		}
		else{
			Log.d(TAG,"press rescan button");
			// The handler is installed again for the rescan; the SCAN_WIFI_SUCCESS branch then
			// refreshes the chooser in place and detaches it.
			mTLVCommand.setCallback(mCallBackHandler);
			mTLVCommand.scanWifi(mPeerGid);
			runOnUiThread(new RunnableAboutDialog("Rescan wifi", DialogCategory.SHOW_DIALOG));
		}
		
	}
	
	/**action of call back step two(add wifi or input password) to step three(connect wifi)*/
	public void onWifiConnect(){
		Log.d(TAG,"Wifi connect");
		mAddBuzziConnectWifiSuccess = new AddBuzziConnectWifiSuccess();
		Bundle args = new Bundle();
		args.putString("key_device_id", mDeviceId);
		mAddBuzziConnectWifiSuccess.setArguments(args);
		setFragment(mAddBuzziConnectWifiSuccess);		
		// Stores true under "is_set_time" plus the device id in PREF_DATA; for the id abc the key
		// is is_set_timeabc.
		SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", 0);
		settings.edit().putBoolean("is_set_time" + mDeviceId, true).apply();		
	}
	
	/**Action of call back step four to alexa*/
	public void onWifiFinish(){
		// Sends the chosen name for the new device id through OkhttpServiceManager.editDevice,
		// marks the id as new in PrefUtility, then shows the last page.
		com.eltera.cloud.Device device = new com.eltera.cloud.Device();
		device.setName(mBuzziName);
		device.setGid(mDeviceId);
		OkhttpServiceManager.getInstance().editDevice(this, device);
		PrefUtility.setPrefNewDevice(this, mDeviceId);
		mAddBuzziConnectWifiSuccessToAlexa = new AddBuzziConnectWifiSuccessToAlexa();
		setFragment(mAddBuzziConnectWifiSuccessToAlexa);
	}
	
	/**
	 * Lets a page end the flow on the failed page.
	 */
	public void onSetBuzziTimeout(){
		startFailedConnect();
	}
	
	/**action of call back when AddBuzzi failed connect*/
	public void OnFailedConnect(int failAction) {
		// 1 closes the wizard, 2 retries from the step mFailCategory names; other values do
		// nothing.
		switch(failAction){
		case 1:
			finish();
			break;
		case 2:
			switch(mFailCategory){			
			case PHONE_CONNECT_BUZZI_DIRECT:
				mFailCategory = FailCategory.NONE;
				mAddBuzziUserGuide = new AddBuzziUserGuide();
				setFragment(mAddBuzziUserGuide);
				break;
			case NONE:				
			case PHONE_CONNECT_BUZZI:
				mAddBuzziSearchingBuzzi = new AddBuzziSearchingBuzzi();
				setFragment(mAddBuzziSearchingBuzzi);
				break;
			// Rebuilt from the list saved by startAddBuzziChooseWifi, with mDeviceId as the device
			// id.
			case BUZZI_CONNECT_WIFI:
				mAddBuzziChooseWifi = new AddBuzziChooseWifi();
				Bundle args = new Bundle();
				args.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
				args.putString("key_device_id", mDeviceId);
				Log.d(TAG,"wifiArrayList:"+mWifiArrayList+"mPeerGid"+mPeerGid);
				mAddBuzziChooseWifi.setArguments(args);
				setFragment(mAddBuzziChooseWifi);
				break;
			}
			break;
		}
	}
	
	/**public button method*/
	public void onClick(View v) {
		// The keyboard is closed on every action-bar press before the page changes.
		UIUtils.closeSoftKeyBoard(this, getApplicationContext());
		switch(v.getId()){		
		case R.id.backTxt:
			// Back closes the wizard from the direct-connect page and the first-level pages,
			// returns to the chooser from the add or password page and to the password page from
			// the connect page; other pages ignore it.
			switch(mNowFragmentEnum){
			case CONNECT_BUZZI_DIRECT:
				finish();
				break;
			case USER_GUIDE:
			case SHOW_BUZZI_LIST:
			case CHOOSE_WIFI:
				// When the caller asked for it, home is started with CLEAR_TOP before finishing;
				// the extra is removed so this happens once per Intent.
				if(getIntent().getBooleanExtra("isNeedIntentFHomeActivity", false)){
					getIntent().removeExtra("isNeedIntentFHomeActivity");
					sendEvent(ScreenName.getName("AddBuzziChooseWifi"), "ActionbarCancel");
					Intent intent = new Intent();
					intent.setClass(this, FHomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				sendEvent(ScreenName.getName("AddBuzziChooseWifi"), "ActionbarBack");				
				finish();
				break;
			case ADD_WIFI:
			case INPUT_PASSWORD:
				sendEvent(ScreenName.getName("AddBuzziInputPassword"),
						"ActionbarBack");
				mAddBuzziChooseWifi = new AddBuzziChooseWifi();
				Bundle args = new Bundle();
				args.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
				args.putString("key_device_id", mDeviceId);
				Log.d(TAG,"wifiArrayList:"+mWifiArrayList+"mPeerGid"+mPeerGid);
				mAddBuzziChooseWifi.setArguments(args);
				setFragment(mAddBuzziChooseWifi);
				break;
			case CONNECT_WIFI:
				Log.d(TAG, "CONNECT_WIFI");
				mAddBuzziInputPassword = new AddBuzziInputPassword();
				Bundle args1 = new Bundle();
				args1.putParcelable(KEY_WIFI_INFO, mWlanpoint);
				mAddBuzziInputPassword.setArguments(args1);
				setFragment(mAddBuzziInputPassword);
				break;
			}
			break;
		case R.id.nextTxt:
			switch(mNowFragmentEnum){
			// Next on the add page reads the typed network from the fragment; open networks go
			// straight to connecting, others to the password page.
			case ADD_WIFI:
				sendEvent(ScreenName.getName("AddBuzziAddWifi"), "ActionbarNext");
				WLANPoint wlanpoint = ((AddBuzziAddWifi) mAddBuzziAddWifi).insertWifiSSID();
				Log.d(TAG,"SSID:"+ wlanpoint.mSSID +" Security:"+ wlanpoint.mSecurity);
				if(wlanpoint.mSecurity.equalsIgnoreCase("open")){
					wlanpoint.setPassword("");
					Log.d(TAG,"SSID:"+ wlanpoint.mSSID +" Security:"+ wlanpoint.mSecurity + " password:"+ wlanpoint.getPassword());
					mAddBuzziConnectWifi = new AddBuzziConnectWifi();
					Bundle argsComplete = new Bundle();
					argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpoint);
					argsComplete.putString("key_device_id", mDeviceId);
					mAddBuzziConnectWifi.setArguments(argsComplete);
					setFragment(mAddBuzziConnectWifi);
				}
				else{
					mAddBuzziInputPassword = new AddBuzziInputPassword();
					Bundle args = new Bundle();
					args.putParcelable(KEY_WIFI_INFO, wlanpoint);
					mAddBuzziInputPassword.setArguments(args);
					setFragment(mAddBuzziInputPassword);	  
				}
				
				break;
			case INPUT_PASSWORD:
				sendEvent(ScreenName.getName("AddBuzziInputPassword"),
						"ActionbarNext");
				// The fragment writes the typed password into its WLANPoint and returns it.
				WLANPoint wlanpointComplete = ((AddBuzziInputPassword) mAddBuzziInputPassword)
						.updatePasswordToWLANPoint();
				String mSSIDPasswd = wlanpointComplete.getPassword();
				String mSSIDSecurity = wlanpointComplete.mSecurity;
				int mPasswdLength = mSSIDPasswd.length();
				Log.d(TAG,"SSID:"+ wlanpointComplete.mSSID +" Security:"+ mSSIDSecurity + " password length:"+ mPasswdLength);
				mAddBuzziConnectWifi = new AddBuzziConnectWifi();
				Bundle argsComplete = new Bundle();
				argsComplete.putParcelable(KEY_WIFI_ADD_PASSWORD, wlanpointComplete);
				argsComplete.putString("key_device_id", mDeviceId);
				mAddBuzziConnectWifi.setArguments(argsComplete);
				// A security string containing WEP needs 5 or 13 characters, or 10 or 26 hex
				// digits; any other network needs at least 8 characters. Examples: WEP with
				// 0123456789 passes, WEP with abcdefghij (10, not hex) gets the format alert, WEP
				// with 7 characters the length alert, a non-WEP network with secret1 (7) the
				// 8-character alert. The connect page is built first but shown only when the rule
				// passes.
				if (mSSIDSecurity.contains("WEP")) {
					if (mPasswdLength == 5 || mPasswdLength == 13) {
						setFragment(mAddBuzziConnectWifi);
					} else if (mPasswdLength == 10 || mPasswdLength == 26) {
						if (mSSIDPasswd.matches("[0-9a-fA-F]+")) {
							setFragment(mAddBuzziConnectWifi);
						}
						else{
							passwdErrorAlert("You just entered an invalid password. Please check the format and try again.");
						}
					} else {
						passwdErrorAlert("You just entered an invalid password. Please make sure the key length and try again.");
					}
				} else {
					if (mSSIDPasswd.length() >= 8)
						setFragment(mAddBuzziConnectWifi);
					else
						passwdErrorAlert("The password needs at least 8 characters.");
				}
				break;
			}
			break;
		}
		
	}

	/**set fragment*/
	private void setFragment(GAFragment fragment){
		// The enum is found by class name, so the button state follows the fragment's type.
		mNowFragmentEnum = mNowFragmentMap.get(extractFragmentName(fragment));
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);		
		fragmentTransaction.replace(R.id.content_frame, fragment);
		// commitAllowingStateLoss lets the swap proceed after the activity's state has been saved,
		// as when the Timer or a worker thread calls in while paused; such a swap may not survive
		// recreation.
		fragmentTransaction.commitAllowingStateLoss();
		runOnUiThread(new RunnableAboutButton());
	}
	
	/**check button is show or not*/
	private void checkBackNextButtonShow(){
		Log.d(TAG, "mNowFragmentEnum:"+ mNowFragmentEnum);
		// Pages missing from this switch, such as the list page and the last page, leave the bar
		// as the previous page set it.
		switch(mNowFragmentEnum){
		case CONNECT_BUZZI_DIRECT:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			break;
		case USER_GUIDE:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			break;
	
		case CHOOSE_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.INVISIBLE);
			// The keyboard is hidden through the password page's view whenever the chooser, add or
			// connect page appears.
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		case ADD_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		case INPUT_PASSWORD:
			mActionBar.setVisibility(View.VISIBLE);
			backTxt.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.VISIBLE);
			break;
		case CONNECT_WIFI:
			mActionBar.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.GONE);
			backTxt.setVisibility(View.GONE);
			mSkm.hideSoftwareKeyboard(mAddBuzziInputPassword.getView());
			break;
		// These pages hide the whole bar but leave backTxt's own visibility as it was.
		case SEARCHING_BUZZI:
			mActionBar.setVisibility(View.INVISIBLE);
			break;
		case SEARCHING_FAILED:
			mActionBar.setVisibility(View.INVISIBLE);
			break;
		case FAILED_CONNECT:
			mActionBar.setVisibility(View.INVISIBLE);
			break;
		case CONNECT_WIFI_SUCCESS:
			mActionBar.setVisibility(View.VISIBLE);
			nextTxt.setVisibility(View.GONE);
			backTxt.setVisibility(View.GONE);
			break;
		}
		
	}
	
	/**check call back*/
	private class CallBackHandler extends Handler{
		/**
		 * Weak so a pending message does not keep a finished activity alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private final WeakReference<AddBuzzi> mActivity;
		public CallBackHandler(AddBuzzi activity){			
			mActivity = new WeakReference<AddBuzzi>(activity);
			
		}
		@Override
		public void handleMessage(final Message msg) {
			AddBuzzi activity = mActivity.get();
			if (activity != null) {
				// Connect, failure, other and disconnect messages count only when obj equals
				// mPeerGid. A successful connect resets the counter and stageLock and asks for the
				// Wi-Fi list, which returns as SCAN_LIST_SUCCESS or SCAN_LIST_FAILURE.
				if (msg.what == Define.CallbackState.CONNECT_SUCCESS.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) 
				{
					Log.d(TAG,"CONNECT_SUCCESS");
					mRetryTimesSecondConnect = 0;
					stageLock = 0;
					mTLVCommand.listWifi(mPeerGid);
					return;
				}else if (msg.what == Define.CallbackState.CONNECT_FAILURE.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) 
				{
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_FAILURE");
					// One counter serves connect, scan and list failures; the 30th failure since
					// the last reset opens the failed page instead of retrying.
					mRetryTimesSecondConnect++;
					if (stageLock < 3)
						stageLock = 3;

					if (mRetryTimesSecondConnect<RETRY_MAX_SSID_SHORT_COUNT && stageLock == 3) {
						Log.d(TAG,"mTLVCommand.connect in times:"+ mRetryTimesSecondConnect);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						activity.mTLVCommand.connectLocal(mPeerGid);
					}
					else if(mRetryTimesSecondConnect>=RETRY_MAX_SSID_SHORT_COUNT)
					{
						activity.startFailedConnect();
					}
					return;
				}else if (msg.what == Define.CallbackState.CONNECT_OTHER.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) 
				{
					// Answered with another connectLocal after 100 ms, without counting a retry.
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.CONNECT_OTHER");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.mTLVCommand.connectLocal(mPeerGid);
					return;
				}else if(msg.what == Define.CallbackState.SET_DEVICE_TIME_SUCCESS.ordinal())
				{
					// Only logged; the flow does not wait for it.
					Log.d(TAG,"SET_TIME_ZONE_SUCCESS");
					return;
				
				}else if(msg.what == Define.CallbackState.SCAN_WIFI_SUCCESS.ordinal()){
					// Reply to scanWifi. A non-empty list moves on: the first time it opens the
					// chooser, on a rescan it re-sorts, updates the chooser already shown and
					// detaches the handler. An empty list or null obj goes to the failed page.
					Log.d(TAG,"SCAN_WIFI_SUCCESS");
					if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<WLANPoint> wifiList = (List<WLANPoint>)msg.obj;
						Log.e(TAG, "GOT WIFI LIST! source size = " + wifiList.size());
						if (wifiList.size() > 0) {
							stageLock = 0;
							stage = 2;
							if (!mIsRefreshScan){
								Log.d(TAG, " activity.startAddBuzziChooseWifi(wifiList");
								activity.startAddBuzziChooseWifi(wifiList);
							}
							else{
								Log.d(TAG, "wifiArrayList updateWifilist");
								runOnUiThread(new RunnableAboutDialog("",
										DialogCategory.DISMISS_DIALOG));
								mWifiArrayList = sortWifiList(wifiList);
								((AddBuzziChooseWifi) mAddBuzziChooseWifi)
										.updateWifilist(mWifiArrayList);
								mTLVCommand.setCallback(null);
							}
						} else {
							Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_SUCCESS, but wifiList.size() == 0");
							activity.startFailedConnect();
							
						}
					}
					else{
						Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_SUCCESS, but obj == null");
						activity.startFailedConnect();
					}
					return;
				}else if (msg.what == Define.CallbackState.SCAN_WIFI_FAILURE.ordinal()) {
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_FAILURE");
					mRetryTimesSecondConnect++;
					if (stageLock<2) 
						stageLock = 2;
					if (mRetryTimesSecondConnect < RETRY_MAX_SSID_SHORT_COUNT && stageLock == 2) {
						Log.d(TAG,"Do scan wifi in times:"+ mRetryTimesSecondConnect);
						try {
							Thread.sleep(GET_SSID_TIME_SHORT_WAIT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mTLVCommand.listWifi(mPeerGid);
					}else if (mRetryTimesSecondConnect>=RETRY_MAX_SSID_SHORT_COUNT){
						activity.startFailedConnect();
					}
					return;
				}else if(msg.what == Define.CallbackState.SCAN_WIFI_PROCESSING.ordinal()){
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_WIFI_PROCESSING");
					activity.mTLVCommand.listWifi(mPeerGid);
					return;
				} else if(msg.what == Define.CallbackState.SCAN_LIST_SUCCESS.ordinal()){
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS");
					stageLock = 0;
					if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<WLANPoint> wifiList = (List<WLANPoint>)msg.obj;
						Log.e(TAG, "GOT WIFI LIST! source size = " + wifiList.size());
						if (wifiList.size() > 0) {
							activity.startAddBuzziChooseWifi(wifiList);
						} else {
							Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but wifiList.size() == 0");
							activity.startFailedConnect();
						}
					}
					else{
						Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_SUCCESS, but obj == null");
						activity.startFailedConnect();
					}
					return;
				}else if (msg.what == Define.CallbackState.SCAN_LIST_FAILURE.ordinal()) {
					Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>Define.CallbackState.SCAN_LIST_FAILURE");
					// Retries listWifi after 1 s only while stageLock is 1, that is, while no
					// connect or scan failure has been seen since the last reset.
					mRetryTimesSecondConnect++;
					if (stageLock<1) 
						stageLock = 1;
					if (mRetryTimesSecondConnect < RETRY_MAX_SSID_SHORT_COUNT && stageLock == 1) {
						Log.d(TAG,"Do list wifi in times:"+ mRetryTimesSecondConnect);
						try {
							Thread.sleep(GET_SSID_TIME_SHORT_WAIT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						activity.mTLVCommand.listWifi(mPeerGid);
					}else if (mRetryTimesSecondConnect>=RETRY_MAX_SSID_SHORT_COUNT){
						activity.startFailedConnect();
					}
					return;
				}else if (msg.what == Define.CallbackState.ON_DISCONNECT.ordinal() && msg.obj != null && msg.obj.equals(mPeerGid)) 
				{
					
					Log.d(TAG,"DEVICE_DISCONNECT");
					// If the phone has dropped off the device's AP, it rejoins it and waits
					// CONNECT_AP_TIME_WAIT (5 s) before reconnecting the peer, on a thread of its own
					// so that the wait does not hold the UI.
					String ssid = WifiUtility.getCurrentSsid(AddBuzzi.this);
					new Thread(){
						public void run() {
							if(!ssid.equals(mBuzziName)){
								Log.d(TAG,"need re-connnect to BUZZI AP:"+ mBuzziName);
								WifiUtility.connectToAP(getApplicationContext(), mBuzziName, "", "", true);				
								try {
									Thread.sleep(CONNECT_AP_TIME_WAIT);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							mTLVCommand.connectLocal(mPeerGid);
						}
					}.start();
				}
			}
		}
	}
	
	/** Connecting Proc 
	 * check AP, then do connect LAN*/
	private void connectingProc(){
		Log.d(TAG,"NEW connectingProc");
		// Marks a connection in progress, so onPause detaches the handler and onResume may restart
		// this method.
		mIsConnectBuzzi = true;
		mRetryTimesSecondConnect = 0;
		// Do GET PEER ID...
		Thread thread = new Thread(){
			public void run() {
				try {
					// If the phone is not on a device SSID, the system is asked to join mBuzziName
					// as an open network, then the thread waits CONNECT_AP_TIME_WAIT.
					if (!connectBUZZIOrNot(false)) {
						Log.d(TAG,"connnect to BUZZI AP:"+ mBuzziName);
						WifiUtility.connectToAP(getApplicationContext(), mBuzziName, "", "", true);				
						// Just in case, wait and check again...
						Thread.sleep(CONNECT_AP_TIME_WAIT);
					}

					String currentSSID = WifiUtility.getCurrentSsid(AddBuzzi.this);
					Log.d(TAG,"currentSSID:"+ currentSSID + " mBuzziName:"+ mBuzziName);
					// Continues only when the SSID equals mBuzziName exactly; otherwise the failed
					// page opens.
					if(currentSSID.equals(mBuzziName)){
						mTLVCommand.setCallback(mCallBackHandler);
						// Counts this first attempt toward the shared limit of 30.
						mRetryTimesSecondConnect++;
						Log.d(TAG,"Connecting Proc => trying to get peerId");
						// peerId will get in the function
						if(mTLVCommand.getConnectListSize() == 1){
							Log.d(TAG,"mTLVCommand.getConnectListSize() == 1");
							mPeerGid = mTLVCommand.getConnectBuzziPeerId();
							mTLVCommand.listWifi(mTLVCommand.getConnectBuzziPeerId());
						}
						else{
							// Otherwise discovery finds the peer id, and connectLocal answers
							// through CONNECT_SUCCESS or CONNECT_FAILURE in the handler.
							mPeerGid = doDiscoverLAN();
							if (mPeerGid != null) {	
								mTLVCommand.setCallback(mCallBackHandler);
								// After Get Peer ID then connect peer
								mTLVCommand.connectLocal(mPeerGid);
								Log.d(TAG,"mTLVCommand.connect:"+mPeerGid);
							}
							else{
								// Stage 4 is failed peer discovery. doDiscoverLAN has used up its
								// own retries, so the failed page is shown, unless a pause cut the
								// search short: onResume then runs connectingProc again.
								if (stageLock < 4) 
									stageLock = 4;
								if(!mIsPause && stageLock==4)
								{
									Log.d(TAG,"failed>>>>>>>>>>>>>>>>>>>>>>>> PeerId = null");
									startFailedConnect();
								}	
							}
						}
					}
					else{
						Log.d(TAG,"failed>>>>>>>>>>>>>>>>>>>>>>>> SSID = null");
						startFailedConnect();
					}
				} catch (Exception ex) {
					Log.w("Connecting Proc", "warn ::: " + ex.getLocalizedMessage());
				}
			}
		};
		thread.start();
	}
	
	/**Do discover LAN*/
	private String doDiscoverLAN(){
		// Will retry between try dev lan
		for (int count=0;count<RETRY_MAX_LAN_UPDATE_NETWORK_COUNT && !mIsPause; count++) {
			// Each round is one full polling pass; a non-null id ends the loop, and a pause stops
			// it between rounds.
			Log.d(TAG,"doDiscoverLAN");
			String peerId = doDiscoverLANUpdateNetwork();
			if (peerId != null) {
				return peerId;
			}
		}
		return null;
	}// End Of Do Discover LAN
	
	
	/**Do discover Update network*/
	private String doDiscoverLANUpdateNetwork(){
		/**In this id should put name to update device's name*/
		int retryTimesLanDevice = 0;
		// Polls the local peer list until exactly one peer is seen; zero or several peers count as
		// a miss and wait 200 ms. After 15 misses, or on pause, null is returned. Example: with
		// two devices on the AP network every poll misses and the round returns null after about 3
		// s.
		String id = null;
		while(retryTimesLanDevice < RETRY_MAX_LAN_DISCOVER_COUNT && !mIsPause){
			// Get new devices via discover
			List<com.eltera.cloud.Device> deviceList = mTLVCommand.getLocalPeerList();

			Log.d(TAG,"Peer List in Current LAN: " + deviceList);
			if (deviceList.size() == 1) {
				Log.d(TAG,String.format("%d. id = %s, name = %s", 0, deviceList.get(0).getGid(), deviceList.get(0).getMac()));
				// The peer gets the current mBuzziName: an entry already in the global map is
				// renamed, otherwise a new paired local Device is built from the peer's gid, mac,
				// ip and type and added to both the global map and the MQTT device list.
				if (mTLVCommand.getGlobalDevices().containsKey(deviceList.get(0).getGid())) {
					Log.d(TAG,"update BUZZI name for showing in home");
					// update device data 
					((Device) mTLVCommand.getGlobalDevices().get(deviceList.get(0).getGid())).setName(mBuzziName);
				} else {
					Log.d(TAG,"Not in global list, update BUZZI name for showing in home");
					// add local device to global list to show in phone
					com.eltera.cloud.Device globalDevice = new com.eltera.cloud.Device();
					globalDevice.setGid(deviceList.get(0).getGid());
					globalDevice.setMac(deviceList.get(0).getMac());
					globalDevice.setIp(deviceList.get(0).getIp());
					globalDevice.setName(mBuzziName);
					globalDevice.setPaired(true);
					globalDevice.setType(deviceList.get(0).getType());
					globalDevice.setLocal(true);
					mTLVCommand.getGlobalDevices().put(deviceList.get(0).getGid(), globalDevice);
					mTLVCommand.getMQTTDevices().add(globalDevice);
				}
				id = deviceList.get(0).getGid();
				break;
			}
			else{
				SystemClock.sleep(WAITING_TIME_DISCOVER_LAN);
				retryTimesLanDevice++;
			}
		}
		return id;
	}
	
	/**Show progress Dialog*/
	private void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(this, message);
		mProgressDialog.show();
		
	}
	
	/**Dismiss process dialog*/
	public void dismissProgressDialog() {
		// Does nothing when no dialog has been shown yet.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**Show startAddBuzziChooseWifi*/
	private void startAddBuzziChooseWifi(List<WLANPoint> wifiList){
		// Ends the connecting phase: the 90 s limit is cancelled, the handler detached and the
		// dialog dismissed. mDeviceId is taken from mPeerGid here, and later pages read it.
		if(timeoutTimer != null)
			timeoutTimer.cancel();
		mAddBuzziChooseWifi = new AddBuzziChooseWifi();
		mIsConnectBuzzi = false;
		mTLVCommand.setCallback(null);
		/**Dismiss dialog*/
		runOnUiThread(new RunnableAboutDialog("",DialogCategory.DISMISS_DIALOG));
		mWifiArrayList = sortWifiList(wifiList);
		Bundle args = new Bundle();
		mDeviceId = mPeerGid;
		args.putParcelableArrayList(KEY_WIFI_LIST, mWifiArrayList);
		args.putString("key_device_id", mPeerGid);
		Log.d(TAG,"wifiArrayList:"+mWifiArrayList+"mPeerGid"+mPeerGid);
		mAddBuzziChooseWifi.setArguments(args);
		setFragment(mAddBuzziChooseWifi);
	}
	
	/**Sort wifi list by Rssi*/
	private ArrayList<WLANPoint> sortWifiList(List<WLANPoint> wifilist){
		// Sorts a copy, so the caller's list keeps its order. The comparator orders mSignal as
		// Integers ascending and the reverse puts the strongest first: -70, -40, -55 become -40,
		// -55, -70. The add-more placeholder is appended after sorting, so it is always last.
		ArrayList<WLANPoint> wifiArrayList = new ArrayList<WLANPoint>(wifilist);
		Collections.sort(wifiArrayList, new Comparator<WLANPoint>() {
			public int compare(WLANPoint s1, WLANPoint s2) {
			   return (Integer.valueOf(s1.mSignal) > Integer.valueOf(s2.mSignal)) ? 1 : (Integer.valueOf(s1.mSignal) < Integer.valueOf(s2.mSignal)) ? -1 : 0; 
			}
		});
		
		Collections.reverse(wifiArrayList);
		for(int i=0;i<wifiArrayList.size();i++){
			Log.d(TAG,"wifi, "+wifiArrayList.get(i).mSSID+", "+wifiArrayList.get(i).mSignal);
		}
		WLANPoint addmore = new WLANPoint();
		addmore.mSSID = getResources().getString(R.string.add_more);
		wifiArrayList.add(addmore);
		
		return wifiArrayList;
	}
	
	/**Display Failed connect*/
	private void startFailedConnect(){
		// Called from the handler, the connection thread and the Timer thread; it cancels the 90 s
		// limit, resets every counter and flag, detaches the handler and shows the failed page.
		if(timeoutTimer != null)
			timeoutTimer.cancel();
		Log.d(TAG, "Open connected failed page!");
		isSecondConnctWifi = false;
		isFirstConnectedSuccess = false;
		mRetryTimesSecondConnect = 0;
		stageLock = 0;
		mIsConnectBuzzi = false;
		mTLVCommand.setCallback(null);
		runOnUiThread(new RunnableAboutDialog("",DialogCategory.DISMISS_DIALOG));
		mAddBuzziFailedConnect = new AddBuzziFailedConnect();
		setFragment(mAddBuzziFailedConnect);
		
	}
	
	/**Show connect message*/
	private String showConnectMessage(String buzziName){
		// Joins the loading text and the name with one space; for name X the result is the loading
		// text, a space, then X.
		String message = String.format("%s %s", getString(R.string.connect_to_device_loading_text), buzziName);
		return message;
	}

	/**extract Fragment Name*/
	private String extractFragmentName(Fragment fragment){
		// Support fragments print as their simple class name followed by a brace and instance
		// details, so the text before the first brace is the class name, the same for every
		// instance of a page.
		String originalName = fragment.toString();
		int bracketNum = originalName.indexOf("{");
		String fragmentName = originalName.substring(0, bracketNum);
		return fragmentName;
	}
	
	/**check connect BUZZI AP   or  connect point is BUZZI AP*/
	private boolean connectBUZZIOrNot(boolean setBUZZIName){
		// Device networks are recognised by an SSID containing BUZZI- or BUZZILGT- anywhere. With
		// setBUZZIName true, mBuzziName becomes that SSID, or empty otherwise; with false only the
		// result is returned.
		String currentSSID = WifiUtility.getCurrentSsid(this);
		Boolean connectResult;
		if (!currentSSID.contains("BUZZI-")&& !currentSSID.contains("BUZZILGT-")) {
			Log.d(TAG, "other wifi");
			if(setBUZZIName)
				mBuzziName = "";
			connectResult = false;
		}
		else{
			if(setBUZZIName)
			mBuzziName = currentSSID;
			connectResult = true;
		}	
		return connectResult;			
	}
	private WifiManager mWifiManager;
	
	/**Call Back Press*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware Back is always consumed: it clicks backTxt when that view's own visibility is
		// VISIBLE and otherwise does nothing, so it follows the same page rules as the action-bar
		// Back.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backTxt.getVisibility() == View.VISIBLE) {
				backTxt.performClick();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**Get phone time zone*/
	private String[] getPhoneTimezone(){
		// Builds the phone's raw UTC offset as ±HH:MM, leaving out daylight saving, and looks it
		// up in time_zone_offset, returning the matching time_zone_city_code and offset, or two
		// nulls. Example: 19800 s gives +05:30; -12600 s gives -03:30, since hours and minutes are
		// taken as absolute values and the sign comes from time.
		String[] result = new String[2];
		String strTimezone;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		int time = tz.getRawOffset() / 1000;
		int hh = Math.abs(time / 3600);
		int mm = Math.abs((time % 3600)/60);
		String strHH, strMM;
		
		if(time >= 0){
			if(hh<10)
				strHH = "+0" + hh;
			else
				strHH = "+" + hh;
			if(mm<10)
				strMM = "0" + mm;
			else
				strMM = "" + mm;
		}
		else{
			if(hh<10)
				strHH = "-0" + hh;
			else
				strHH = "-" + hh;
			if(mm<10)
				strMM = "0" + mm;
			else
				strMM = "" + mm;
		}
		strTimezone = strHH+":"+strMM;
		Log.d(TAG, "phone timezone:"+strTimezone);
		Resources mRes = getResources();
		String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
		String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
		for(int i=0; i<offsets.length; i++){
			if(strTimezone.equalsIgnoreCase(offsets[i])){
				result[0] = identifys[i];
				result[1] = offsets[i];
				break;
			}
		}
		return result;
	}
	
	/**
	 * Shows a message with an OK button whose listener is empty; pressing it only closes the
	 * dialog, and the current page stays.
	 */
	private void passwdErrorAlert(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Opens the reset screen on top of the wizard without finishing it.
	 */
	public void onNeedToResetBtnClick(){
		Intent intent = new Intent(this, AddBuzziResetDefaultActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the system Wi-Fi settings for a result under WIFI_SETTING_FLAG, so onActivityResult
	 * can check the network the user picked.
	 */
	@Override
	public void onOpenWifiSettingClick() {
		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
				WIFI_SETTING_FLAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case WIFI_SETTING_FLAG:
			// If the phone is now on a device SSID, the direct-connect page is shown with that
			// name; otherwise the current page stays.
			if (connectBUZZIOrNot(true)) {
				Log.d(TAG, "onActivityResult WIFI_SETTING_FLAG:");
				// Cleared so the onResume that follows does not restart a connection.
				mFlagOnResume = false;
				mFailCategory = FailCategory.PHONE_CONNECT_BUZZI_DIRECT;
				mAddBuzziConnectBuzziDirect = new AddBuzziConnectBuzziDirect();
				Bundle args = new Bundle();
				args.putString(KEY_BUZZI_NAME, mBuzziName);
				mAddBuzziConnectBuzziDirect.setArguments(args);
				setFragment(mAddBuzziConnectBuzziDirect);
			}

			break;
		}
	}
	
	/**
	 * Returns home with CLEAR_TOP and finishes. The first-add extra is true, with the device name,
	 * only while PrefUtility says no device was added before; that flag is cleared at once, so
	 * later runs send false.
	 */
	@Override
	public void finishBuzziSetting() {
		Intent intent = new Intent();
		intent.setClass(this, FHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (PrefUtility.getIsFirstAddBuzzi(this)) {
			intent.putExtra(KEY_FIRST_ADD_BUZZI, true);
			intent.putExtra("device name", mBuzziName);
			PrefUtility.setIsFirstAddBuzzi(this, false);
		} else
			intent.putExtra(KEY_FIRST_ADD_BUZZI, false);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same return as finishBuzziSetting, with OPEN_ALEXA also set to true.
	 */
	public void finishAndStartAlexa(){
		Intent intent = new Intent();
		intent.setClass(this, FHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (PrefUtility.getIsFirstAddBuzzi(this)) {
			intent.putExtra(KEY_FIRST_ADD_BUZZI, true);
			intent.putExtra("device name", mBuzziName);
			PrefUtility.setIsFirstAddBuzzi(this, false);
		} else
			intent.putExtra(KEY_FIRST_ADD_BUZZI, false);
		intent.putExtra(OPEN_ALEXA, true);
		startActivity(intent);
		finish();
	}
}
