/*
 * Shows and edits the settings of one light device passed in by intent: name, remote access
 * pairing, time zone, auto on/off schedules, power-off timer, firmware upgrade, Wi-Fi change and
 * factory reset. On create it registers mCallbackHandler with the TLVCommand singleton and
 * requests the device's data. Each TLVCommand result arrives there as a Message whose what is a
 * Define.CallbackState ordinal. Two callback lists track which replies are still awaited: the init
 * list hides the progress dialog once the four startup replies are handled, and the save list
 * decides whether a save succeeded. Child screens for schedules, timer, time zone, PIN and sign-in
 * return through onActivityResult, which updates the fields that the Save confirmation then sends.
 */
package com.eltera.buzzi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.QCTest;
import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.databean.TimeBean;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.buzzi.ui.component.SwitcherView;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.DeviceIconType;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


public class FLgtDeviceSettingActivity extends Activity {

	public final String TAG = getClass().getSimpleName();
    private Context mContext = null;


	/**
	 * Request codes for startActivityForResult, dispatched on in onActivityResult; AUTO_ON (0) and
	 * AUTO_OFF (1) also serve as indices into mScheduleUpdate.
	 */
	class RequestType {
		public static final int AUTO_ON 	= 0;
		public static final int AUTO_OFF 	= 1;
		public static final int LOGIN		= 2;
		public static final int SET_ICON	= 3;
		public static final int SET_TIMER	= 4;
		public static final int REMOTE_ACCESS = 6;
		public static final int TIME_ZONE = 7;
	}
	
	/**
	 * Which auto switch row was tapped last; EDIT_SCHEDULE_SUCCESS uses it to pick which switcher
	 * to turn off.
	 */
	private int					 mRequestType 		= RequestType.AUTO_ON;
	/**
	 * Per-slot flag, indexed by AUTO_ON and AUTO_OFF, set when a schedule is loaded or returned
	 * from the editor. Only while it is set does the auto switch listener pass the stored schedule
	 * as EXTRA_KEY_INIT_DATA; doUpdateSchedule clears both flags.
	 */
	private boolean[]			 mScheduleUpdate 	= {false, false};
	
	/**
	 * Schedule beans for the two slots, loaded by GET_SCHEDULE_SUCCESS or replaced by the editor's
	 * result and cast to GetEzScheduleResponseBean where read; null means no schedule, so
	 * doUpdateSchedule sends nothing for that slot.
	 */
	private Parcelable           mAutoOnSchedule;
	private Parcelable           mAutoOffSchedule;
	private String               mScheduleAction;
	/**
	 * Replies still awaited; removeCallbackAndCheck ends the startup wait when the init list
	 * empties and ends a save when the save list shrinks to one entry.
	 */
	private ArrayList<Define.CallbackState> mInitCallbackList;
	private ArrayList<Define.CallbackState> mSaveCallbackList;
	/**
	 * Set only when the firmware check reports new_version; the update icon's click and the
	 * upgrade command both need it.
	 */
	private String				 mNewVersion;
	
	/**
	 * Selected time zone code, null until the device's zone arrives or the user picks one;
	 * doUpdateTime, getTimezone and the time zone result look it up in
	 * R.array.time_zone_city_code.
	 */
	private String				 timezone_identifier = null;
	
	/**
	 * EXTRA_VAL_SAVE_EDIT when the device already had that schedule, otherwise EXTRA_VAL_SAVE_ADD;
	 * passed to the schedule editor as EXTRA_KEY_SCHEDULE_STATE.
	 */
	private String				 mOnScheduleType;
	private String				 mOffScheduleType;

	/**
	 * Device being edited, taken from the launching intent and replaced whenever a child screen
	 * returns a device extra; it is changed in place and sent on save.
	 */
	private Device				 mDevice;
    
	private RelativeLayout			 mIRLayout;
    private SwitcherView             mRemoteSwitcher;
    private SwitcherView             mAutoOnSwitcher;
    private SwitcherView             mAutoOffSwitcher;
    private TextView 		         timeAutoOn, timeAutoOff;
    private EditText  			     mEditDeviceName;
    private TextView 		         timezone_label;
    private ImageView                mChangeIconView;
    private FontizeTextView			 mFirmwareTextView;
    private ImageView 				 mFirmwareUpdateView;
    private ProgressDialog          mProgressDialog;

    /**
     * Timer length in seconds as a decimal string from the timer screen; null means no timer was
     * chosen here, so none is written into the profile.
     */
    private String                  mTimerStr;
    private FontizeTextView         mTimerValue;
    private TextView				mDeviceInfoText;
    private TextView 				mPowerDeliveryTime,mLastPowerOnTime,mLastPowerOffTime;
	/**
	 * Parts of timezone_offset filled by splitTimeZone, e.g. "-08:00" gives "-", 8 and 0;
	 * timezoneWithDeviceOffset and the schedule senders use them.
	 */
	private String timezoneSignSymbol;
	private int timezoneHour;
	private int timezoneMin;
	private String timezone_offset;
    
    /**
     * True from the Save confirmation until a profile reply is handled; SET_PROFILE_SUCCESS is
     * counted only while it is set.
     */
    private boolean                 mDidSave;



    /**
     * Builds the screen and starts the startup requests; the progress dialog shown here is closed
     * by removeCallbackAndCheck once all four startup replies have been handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgt_device_setting_layout);
        mContext = this;
        
        // Both lists must exist before any TLVCommand reply can arrive, since the handler removes
        // entries from them.
        initInitCallBackList();
        initSaveCallbackList();
        
        // 表示動畫先開起來, 等待callback response回來再關閉
        showProgressDialog();
        
        // The intent must carry a Device under "device"; it is dereferenced right away below.
        mDevice = (Device)getIntent().getParcelableExtra("device");
        
        RelativeLayout  mRemoteLayout;
		// The handler is registered before the request so that its replies reach this screen.
		TLVCommand.getInstance().setCallback(mCallbackHandler);
		TLVCommand.getInstance().getMultiCmd(mDevice.getGid());
        Log.d("timezone","send timezone cmd");
        timezone_label = (TextView) findViewById(R.id.device_setting_timezone_label);
        // Stays blank until init_TimeZoneSetting or a time zone result supplies the label.
        timezone_label.setText("");
        
        mPowerDeliveryTime = (TextView) findViewById(R.id.tvPowerDeliveryTime);
        mLastPowerOnTime = (TextView) findViewById(R.id.tvLastPowerOnTime);
        mLastPowerOffTime = (TextView) findViewById(R.id.tvLastPowerOffTime);
        
        mTimerValue = (FontizeTextView) findViewById(R.id.timerValue);

		// In QC mode the device info panel is shown and filled by the GET_DEV_INFO reply.
		if (TLVCommand.QC_MODE) {
			LinearLayout mDeviceInfoLayout = (LinearLayout) findViewById(R.id.deviceInfoLayout);
			mDeviceInfoText = (TextView) findViewById(R.id.deviceInfo);
			mDeviceInfoLayout.setVisibility(View.VISIBLE);
			TLVCommand.getInstance().getDeviceInfo(mDevice.getGid());
		}
        
        mFirmwareTextView = (FontizeTextView) findViewById(R.id.tvFirmwareVersion);
        
        mFirmwareUpdateView = (ImageView) findViewById(R.id.ivUpdateFirmware);
        
        // Hidden until CHECK_FIRMWARE_SUCCESS reports a new version; the click below also does
        // nothing while mNewVersion is null.
        mFirmwareUpdateView.setAlpha(0f);
        
        mFirmwareUpdateView.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		if(null != mNewVersion) {
        			UIUtils.showAlertDialog(mContext, R.string.device_setting_firmware_update_comfirm, 
        					R.string.btn_ok, R.string.btn_cancel,
        					mConfirmUpgradeListener);
        			
        		}
        	}
        });
        
        // 設定確認取消鍵
        TextView backTxt = (TextView)findViewById(R.id.backTxt);
        backTxt.setOnClickListener(mCancelBtnListener);
        backTxt.setText(getResources().getString(R.string.btn_cancel));
        TextView nextTxt = (TextView)findViewById(R.id.nextTxt);
        nextTxt.setOnClickListener(mSaveBtnListener);
        nextTxt.setText(getResources().getString(R.string.btn_save));
        // 設定標題
        ((TextView)findViewById(R.id.titleTxt)).setText(R.string.device_setting_edit);
        
        mEditDeviceName = (EditText) findViewById(R.id.etDeviceName);
        mEditDeviceName.setText(mDevice.getName());
        
        mChangeIconView = (ImageView) findViewById(R.id.ivChangeIcon);
        mChangeIconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_ico_buzzi_light));
        
        // Passes the current identifier to the picker; the choice comes back under ideKey with
        // RequestType.TIME_ZONE.
        findViewById(R.id.rlTimeZone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("identifier",timezone_identifier);
				Intent intent = new Intent(FLgtDeviceSettingActivity.this , FDeviceSettingTimeZoneActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,RequestType.TIME_ZONE);
				
			}
		});
        
        
        mRemoteLayout = (RelativeLayout) findViewById(R.id.rlRemoteAccess);
        mRemoteSwitcher = (SwitcherView) findViewById(R.id.swRemoteAccess);
        
        // The remote access row is hidden when the phone's current SSID contains "BUZZI-".
        // Otherwise tapping it sends a paired device to the PIN screen in mode 2, and an unpaired
        // one only gets a toast.
        if(WifiUtility.getCurrentSsid(mContext)!=null && WifiUtility.getCurrentSsid(mContext).indexOf("BUZZI-") != -1) {
        	mRemoteLayout.setVisibility(View.GONE);
        	
        } else {
        	mRemoteLayout.setVisibility(View.VISIBLE);
        	
        	mRemoteLayout.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View arg0) {
    				if(!mDevice.isPaired()) {
    					showToast(getResources().getString(R.string.device_setting_enable_remote_access_first));
    				} else {
    					Intent intent = new Intent(FLgtDeviceSettingActivity.this, FDeviceSettingInputPINActivity.class);
    					intent.putExtra("device", mDevice);
    					intent.putExtra("mode", 2);
    			    	startActivity(intent); 
    				}
    			}
    		});
        }
        
        // The switcher starts from the paired flag; AUTH_SUCCESS, REMOTE_ACCESS results and unbind
        // replies update it later.
        if(mDevice.isPaired()) {
			mRemoteSwitcher.setState(true);
		} else {
			mRemoteSwitcher.setState(false);
		}
        
        // 當按SwitcherView按鈕, 已配對則確認是否解除, 否則取得PIN碼
        mRemoteSwitcher.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View arg0) {
     			if(mDevice.isPaired()) {
     				UIUtils.showAlertDialog(FLgtDeviceSettingActivity.this, R.string.dialog_disable_remote_access_confirm, 
     						R.string.btn_ok, R.string.btn_cancel,
     						mCheckRemoteAccessListener);
     			} else {
     				doGetPinCode();
     			}
     		}
     	});
     
     	// Before the timer screen opens, a pending mTimerStr is written into a fresh
     	// DeviceProfileMoreBean so that the screen sees it. With now at 1,000,000 s and "3600",
     	// deviceTimer is 1,003,600 and originTimer is 3600. This happens only when the device
     	// already has a profile with a more bean, and that bean is replaced.
     	findViewById(R.id.rlTimer).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
    			Intent intent = new Intent(FLgtDeviceSettingActivity.this,
    					FDeviceSettingTimerActivity.class);
    	
    			if (mTimerStr != null && !mTimerStr.equalsIgnoreCase("")
    					&& mDevice != null && mDevice.getProfile() != null
    					&& mDevice.getProfile().getMore() != null) {
    				DeviceProfileMoreBean more = new DeviceProfileMoreBean();
    				more.setDeviceTimer((System.currentTimeMillis() / 1000)
    						+ Long.valueOf(mTimerStr));
    				more.setOriginTimer(Long.valueOf(mTimerStr));
    				mDevice.getProfile().setMore(more);
    			}
    			intent.putExtra("DEVICE", mDevice);
    			intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
    	    	startActivityForResult(intent, RequestType.SET_TIMER);
    		}
    	});
     	
     	// 自動開關 初始化
     	mAutoOnSwitcher = (SwitcherView) findViewById(R.id.swAutoOn);
     	mAutoOffSwitcher = (SwitcherView) findViewById(R.id.swAutoOff);
     	timeAutoOn = (TextView)findViewById(R.id.timeAutoOn);
     	timeAutoOff = (TextView)findViewById(R.id.timeAutoOff);
     	
     	// 按鈕事件
     	mAutoOnSwitcher.setOnClickListener(mAutoOnListener);
     	mAutoOffSwitcher.setOnClickListener(mAutoOffListener);
     	// The switch and its row share one listener, which tells them apart by the clicked view.
     	findViewById(R.id.rlAutoOn).setOnClickListener(mAutoOnListener);
     	findViewById(R.id.rlAutoOff).setOnClickListener(mAutoOffListener);
     	
        // Confirmation first; OK opens ActivityChangeWifi with the device's name and id.
        findViewById(R.id.tvResetWifi).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				UIUtils.showAlertDialog(mContext, R.string.device_change_wifi_des, R.string.btn_ok, R.string.btn_cancel, mResetWifiListener);
    		}
    	});
        
		// Confirmation first; OK sends systemReset, answered by RESET_DEFAULT_SUCCESS or
		// RESET_DEFAULT_FAILURE.
		findViewById(R.id.tvResetDefault).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIUtils.showAlertDialog(mContext,R.string.device_reset_to_default_des, R.string.btn_ok,R.string.btn_cancel, mResetDefaultListener);
			}
		});
        
        if(TLVCommand.QC_MODE) {
			findViewById(R.id.tvQcMode).setVisibility(View.VISIBLE);
			findViewById(R.id.tvQcMode).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(FLgtDeviceSettingActivity.this, QCTest.class);
					intent.putExtra("deviceId", mDevice.getGid());
					startActivity(intent);
				}
			});
		}
    }

    // 設定確認取消鍵監聽
    private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Name, schedules, timer and time zone are sent only from the Save confirmation, so
			// leaving here drops those edits.
			onBackPressed();
		}
    };
    
    /**
     * Escapes the typed name and writes it back into the field, then rejects an empty or invalid
     * name with an alert; only a valid name reaches the confirm dialog, whose OK runs
     * mSaveListener.
     */
    private View.OnClickListener mSaveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = UIUtils.escapeString(mEditDeviceName.getText().toString());
			mEditDeviceName.setText(name);
			if(name == null || name.equalsIgnoreCase("")) {
				UIUtils.showAlertDialog(mContext, R.string.device_setting_device_name_empty);
				
			} else if(!UIUtils.isDeviceNameValid(name)) {
				UIUtils.showAlertDialog(mContext, R.string.device_setting_device_name_not_valid);
				
			} else {
				UIUtils.showAlertDialog(mContext, getString(R.string.device_setting_save_confirm_dialog_msg), 
						R.string.btn_ok, R.string.btn_cancel, mSaveListener);
			}
		}
    };

    
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the handler so TLVCommand replies reach this screen again on return.
		TLVCommand.getInstance().setCallback(mCallbackHandler);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the singleton's callback so that replies arriving after this screen is destroyed
		// are not delivered to its handler.
		TLVCommand.getInstance().setCallback(null);
	}
	
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
	}
	
	/**
	 * Parses jsonStr as a JSON array of schedules and returns the first whose name equals type,
	 * ignoring case. It returns null for a null or empty string or when nothing matches. It also
	 * marks mScheduleUpdate by the found schedule's action, whatever its name: "on" sets the
	 * AUTO_ON slot and "off" the AUTO_OFF slot.
	 */
	private Parcelable getDeviceSchedule(String jsonStr, String type){
        GetEzScheduleResponseBean[] responseBean = null;
        if(jsonStr!=null && jsonStr.isEmpty() == false){
            Gson gson = new Gson();
            responseBean = gson.fromJson(jsonStr, GetEzScheduleResponseBean[].class);
            Log.e(TAG,"responseBean.length = " + responseBean.length);
            for (GetEzScheduleResponseBean bean : responseBean) {
            	if(bean.getName().equalsIgnoreCase(type)){
            		if(bean.getAction().equalsIgnoreCase("on")){
            			mScheduleUpdate[RequestType.AUTO_ON] = true;
            		}else if(bean.getAction().equalsIgnoreCase("off")){
            			mScheduleUpdate[RequestType.AUTO_OFF] = true;
            		}
            		return bean;
            	}
            }
        
        }
		
        
        return null;
    }

    /**
     * Shows the dialog and asks for the PIN and user list off the UI thread; the PIN reply drives
     * pairing in mCallbackHandler.
     */
    private void doGetPinCode() {
    	showProgressDialog();
		new Thread() {
			public void run() {
				TLVCommand.getInstance().getDevicePinCode(mDevice.getGid());
				TLVCommand.getInstance().listUserDetail(mDevice.getGid());
				
			}
		}.start();
    }
    
    /**
     * PAIRING_SUCCESS then runs doAuth, and AUTH_SUCCESS shows the success dialog and marks the
     * device paired.
     */
    private void doPairing(final String pinCode) {
		new Thread() {
			public void run() {
				Log.d(TAG, "doPairing...");
				TLVCommand.getInstance().pairing(mDevice.getGid(), pinCode);
				
			}
		}.start();
    }
    
    /**
     * Authentication runs off the UI thread; its AUTH reply closes the dialog in the handler.
     */
    private void doAuth() {
		new Thread() {
			public void run() {
				Log.d(TAG, "doAuth...");
				TLVCommand.getInstance().authentication(mDevice.getGid());
				
			}
		}.start();
	}
	
	/**
	 * Opens sign-in with the device; a RESULT_OK under RequestType.LOGIN restarts the PIN request.
	 */
	private void switchToLoginPage() {
	
		dismissProgressDialog();
		Intent intent = new Intent(this, FSignInActivity.class);
    	intent.putExtra("device", mDevice);
    	intent.putExtra("parent", 0);
    	startActivityForResult(intent, RequestType.LOGIN); 
	}
	
	/**
	 * Re-registers the handler, clears mScheduleAction and adopts any returned device before
	 * dispatching on requestCode. With null data nothing else changes, so backing out of a child
	 * screen keeps the current state.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	super.onActivityResult(requestCode, resultCode, data);
     	
     	Log.e(TAG,"mmm >>> onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data + ", mOriginalDevice = " + mDevice);
     	TLVCommand.getInstance().setCallback(mCallbackHandler);     	
     	
     	mScheduleAction = null;
     	
         if (data != null ) {
         	Log.d(TAG,"data intent.toString = " + data.toString());
         	if(data.getParcelableExtra("device") != null) {
     			mDevice = data.getParcelableExtra("device");
             }
         	switch(requestCode) {
         		// Here requestCode is 0, so it also indexes the AUTO_ON slot of mScheduleUpdate.
         		// The returned HH:mm time is shown in 12-hour form, and only RESULT_OK turns the
         		// switch on.
         		case RequestType.AUTO_ON:
         			if(data.getExtras().getParcelable("EXTRA_KEY_SAVE_DATA") != null) {
         				mAutoOnSchedule = data.getExtras().getParcelable("EXTRA_KEY_SAVE_DATA");
         				mScheduleAction = data.getStringExtra("EXTRA_KEY_SAVE_ACTION");
         				mScheduleUpdate[requestCode] = true;
         				Log.d(TAG, "mScheduleAction: "+mScheduleAction+", mAutoOnSchedule(bundle): "+mAutoOnSchedule.toString());
         				timeAutoOn.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOnSchedule).getTime()));
         			}
         			if(resultCode == RESULT_OK)
         				mAutoOnSwitcher.setState(true);
         			break;
         		
         		case RequestType.AUTO_OFF:
         			if(data.getExtras().getParcelable("EXTRA_KEY_SAVE_DATA") != null) {
         				mAutoOffSchedule = data.getExtras().getParcelable("EXTRA_KEY_SAVE_DATA");
         				mScheduleAction = data.getStringExtra("EXTRA_KEY_SAVE_ACTION");
         				mScheduleUpdate[requestCode] = true;
         				Log.d(TAG, "mScheduleAction: "+mScheduleAction+", mAutoOffSchedule(bundle): "+mAutoOffSchedule.toString());
         				timeAutoOff.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOffSchedule).getTime()));
         			}
         			if(resultCode == RESULT_OK)
         				mAutoOffSwitcher.setState(true);
         			break;
         		
         		case RequestType.LOGIN:
         			//if Login is successful, proceed to the pairing process with smart connect device 
         			if(resultCode == RESULT_OK) {
         				Log.e(TAG, "Login OK! Go on pairing process...");
         				doGetPinCode();
         			}
         			break;
         			
         		// Maps the device's icon value to a drawable name and resolves it in this package;
         		// any device returned with the result has already replaced mDevice above.
         		case RequestType.SET_ICON:
         			int resId = getResources().getIdentifier(
    						DeviceIconType.getPicIcon(mDevice.getIcon()), "drawable",
    						getPackageName());
         			mChangeIconView.setImageResource(resId);
         			mChangeIconView.invalidate();
         			break;
         		// A returned timer is shown as HH:mm, e.g. "5400" shows 01:30.
         		// SWITCH_TIMER_SUCCESS is added to the save list once, so a save also waits for
         		// the timer reply.
         		case RequestType.SET_TIMER:
         			mTimerStr = data.getStringExtra("EXTRA_KEY_TIMER");
                    if (mTimerStr != null) {
                        mTimerValue.setText(String
                                .format(getText(R.string.device_setting_turn_off_hint)
                                        .toString(), covertTimerTime((Long
                                        .valueOf(mTimerStr)))));
                        if (!mSaveCallbackList.contains(Define.CallbackState.SWITCH_TIMER_SUCCESS))
                            mSaveCallbackList.add(Define.CallbackState.SWITCH_TIMER_SUCCESS);
                    }
                    Log.d(TAG, "mTimerStr=" + mTimerStr);
         			break;
         		// RESULT_OK from manual PIN entry means pairing succeeded.
         		case RequestType.REMOTE_ACCESS:
         			if(resultCode == RESULT_OK) {
         				mRemoteSwitcher.setState(true);
         				mDevice.setPaired(true);
         			}
         			break;
         		// Looks up the chosen identifier in the parallel city code, offset and label
         		// arrays, which share one index. An unknown code falls back to "+00:00", "GNW" and
         		// "Greenwich", and that fallback is also written into mDevice. splitTimeZone then
         		// refreshes the sign, hour and minute.
         		case RequestType.TIME_ZONE:
         			Log.d("timezone","timezone " + data.getExtras().getString("ideKey"));
         			getIntent().getExtras();
         			if(data.getExtras().getString("ideKey")!=null && resultCode==RESULT_OK){
         				String str = null;

						timezone_identifier = data.getExtras().getString("ideKey");
         				Resources mRes = this.getResources();
         				String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
         				String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
            			String[] labels = mRes.getStringArray(R.array.time_device_label);


						String label = null;
            			for(int i=0;i<identifys.length;i++){
                			if(identifys[i]!=null&&identifys[i].equals(timezone_identifier)){
                				str = identifys[i];
								timezone_offset = offsets[i];
								label =labels[i];
                				break;
                			}
                		}
            			if(str==null){
            				mDevice.setTimeZone("+00:00");
            				mDevice.setTimeZoneIdentifier("GNW");
							timezone_identifier = "GNW";
							timezone_offset = "+00:00";
							label ="Greenwich";
            			}
						Log.d("timezone","will setting timezone:"+timezone_offset+ " id key:"+timezone_identifier);
						timezone_label.setText(label);
	         			splitTimeZone();


         			}
         			break;
         		
         	}
        }
    }
	
	/**
	 * OK leads to switchToLoginPage; the PIN request restarts after a successful sign-in.
	 */
	private void showGoLoginDialog() {
		UIUtils.showAlertDialog(mContext, getResources().getString(R.string.device_setting_go_login_dialog_msg), 
				mGoLoginListener);
	}
	
	/**
	 * Closes this screen, first dismissing any progress dialog.
	 */
	private void switchToMainScreen() {
		dismissProgressDialog();
		finish();
	}
	
	/**
	 * Also sets the switch and the paired flag so the screen matches the device.
	 */
	private void showSuccessDialog() {
		UIUtils.showAlertDialog(mContext, R.string.device_setting_enable_remote_access_success);
		mRemoteSwitcher.setState(true);
		mDevice.setPaired(true);
	}
    
    /**
     * Creates the dialog lazily and shows it only if hidden, so repeated calls during one
     * operation keep a single dialog.
     */
    private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		Log.e(TAG,"mProgressDialog.isShowing() ? " + mProgressDialog.isShowing());
		if(!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Copies the escaped name into mDevice. When a timer was chosen and the device has a profile,
	 * it also stores the countdown and a more bean with deviceTimer = now seconds + timer and
	 * originTimer = timer, reusing the existing bean if there is one.
	 */
	private void doSetProfile() {
		showProgressDialog();
		new Thread() {
			public void run() {
				String editDeviceName = UIUtils.escapeString(mEditDeviceName.getText().toString());
				// 修改裝置名稱 
				mDevice.setName(editDeviceName);
				
				//自動關閉設定
				if (mDevice.getProfile() != null && mTimerStr != null) {
					mDevice.getProfile().setPowerCountDown(mTimerStr);
					DeviceProfileMoreBean more = mDevice.getProfile().getMore();
					if(more == null) {
						more = new DeviceProfileMoreBean();
					}
					if (mTimerStr != null) {
						more.setDeviceTimer((System.currentTimeMillis() / 1000)
								+ Long.valueOf(mTimerStr));
						more.setOriginTimer(Long.valueOf(mTimerStr));
						mDevice.getProfile().setMore(more);
					}
				} 
				Log.e(TAG,"doSetProfile..... icon = " + mDevice.getIcon());
				
			}
		}.run(); // on this thread: the save sends mDevice right after
	}
	
	/**
	 * The UNBIND reply clears the paired state and closes the screen, or shows a failure toast.
	 */
	private void doUnbind() {
		showProgressDialog();
		new Thread() {
			public void run() {
				TLVCommand.getInstance().unbind(mDevice.getGid());
				
			}
		}.start();
	}
	
	/**
	 * For each slot that holds a schedule, an on switch resends it with setEzSchedule and an off
	 * switch deletes it by name; an empty slot sends nothing. Both mScheduleUpdate flags are then
	 * cleared. These calls run on the calling thread.
	 */
	private void doUpdateSchedule() {
		Log.d(TAG, ">>>>>>doUpdateSchedule mScheduleAction: "+mScheduleAction);
		
		if(mAutoOnSchedule!=null){
			if(mAutoOnSwitcher.getState())
				doUpdateEzSchedule(((GetEzScheduleResponseBean)mAutoOnSchedule), true);
			else
				TLVCommand.getInstance().delEzSchedule(mDevice.getGid(), ((GetEzScheduleResponseBean)mAutoOnSchedule).getName());
		}
		if(mAutoOffSchedule!=null){
			if(mAutoOffSwitcher.getState())
				doUpdateEzSchedule(((GetEzScheduleResponseBean)mAutoOffSchedule), false);
			else
				TLVCommand.getInstance().delEzSchedule(mDevice.getGid(), ((GetEzScheduleResponseBean)mAutoOffSchedule).getName());
		}
		mScheduleUpdate[RequestType.AUTO_ON] = false;
		mScheduleUpdate[RequestType.AUTO_OFF] = false;
		
	}
	
	/**
	 * The on/off action sent comes from the bean's action ("on" in any case means on), not from
	 * isAutoOn, which is only logged.
	 */
	private void doUpdateEzSchedule(GetEzScheduleResponseBean scheduleBean, boolean isAutoOn){
		Log.d(TAG, ">>>>>>doUpdateEzSchedule: isAutoOn="+isAutoOn);
		if(scheduleBean!=null){
			TLVCommand.getInstance().setEzSchedule(mDevice.getGid(), scheduleBean.getName(), TLVCommand.SCHEDULE_TYPE.DEVICE, 
					((GetEzScheduleResponseBean)scheduleBean).getAction().equalsIgnoreCase("on"), scheduleBean.getTime(), scheduleBean.getWeekday());
		}else{
			Log.d(TAG, ">>>>>>doUpdateEzSchedule scheduleBean as null");
		}
	}
	
	/**
	 * Shifts the four schedule times by the device offset through timezoneWithDeviceOffset, turns
	 * the weekday list into a string through UIUtils.getWeekStr, and sends them with the offset
	 * from getTimezone. splitTimeZone must have run first so that the sign, hour and minute are
	 * set.
	 */
	private void doAddSchedule(GetScheduleListResponseBean scheduleBean, String task, boolean isEnable) {
		Log.d(TAG, ">>>>>>doAddSchedule task: "+task);
		if(scheduleBean!=null){
			String weekStr = getWeekStr(((GetScheduleListResponseBean)scheduleBean).getRepeat_week_day());
			TLVCommand.getInstance().addSchedule(scheduleBean.getName(), mDevice.getGid(), 
					timezoneWithDeviceOffset(scheduleBean.getStart_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getStop_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getBegin_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getUntil_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					weekStr, task, "",isEnable,getTimezone());
		}else{
			Log.d(TAG, ">>>>>>doAddSchedule scheduleBean as null");
		}
	}
	
	/**
	 * Same conversion as doAddSchedule, but it targets the existing schedule by id and passes its
	 * revision.
	 */
	private void doEditSchedule(GetScheduleListResponseBean scheduleBean, String task, boolean isEnable) {
		Log.d(TAG, ">>>>>>doEditSchedule task: "+task);
		if(scheduleBean!=null){
			String weekStr = getWeekStr(((GetScheduleListResponseBean)scheduleBean).getRepeat_week_day());
			TLVCommand.getInstance().editSchedule(scheduleBean.getId(), scheduleBean.getName(), mDevice.getGid(), 
					timezoneWithDeviceOffset(scheduleBean.getStart_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getStop_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getBegin_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					timezoneWithDeviceOffset(scheduleBean.getUntil_time(),covertTimeToSec(timezoneHour,timezoneMin)), 
					weekStr, task, "", scheduleBean.getRevision(), isEnable,getTimezone());
		}else{
			Log.d(TAG, ">>>>>>doEditSchedule scheduleBean as null");
		}
	}
	
	private String getWeekStr(ArrayList<String> weekdays){
		return UIUtils.getWeekStr(weekdays);
	}
	
    /**
     * Sends the timer seconds to the device on a background thread; it does nothing when no timer
     * was chosen.
     */
    private void doSetTimer() {
        if (mTimerStr != null) {
            new Thread() {
                public void run() {
                    
                    Log.d(TAG, "doSetTimer..... mTimerStr = "+mTimerStr);
                    TLVCommand.getInstance().sendSwitchPowerTimer(
                            mDevice.getGid(), mTimerStr, false);
                    Log.d(TAG, "FLgtDeviceSettingActivity doSetTimer(): "+mTimerStr);
                }
            }.start();
        }
    }
	
/**
 * Builds the TimeBean that setMultiCmd sends: the current time in whole seconds as a string, plus
 * the offset and identifier for timezone_identifier, which are also written into mDevice. A null
 * or unknown identifier gives "+00:00" and "GNW".
 */
private TimeBean doUpdateTime() {
        
        String mTimestamp = String.valueOf(System.currentTimeMillis()/1000);
        

        
        Resources mRes = this.getResources();
        String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
        String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
        
        String str = null;
        for(int i=0;i<identifys.length;i++){
        	if(identifys[i]!=null&&identifys[i].equals(timezone_identifier)){
        		str = identifys[i];
            	
            	mDevice.setTimeZone(offsets[i]);
            	mDevice.setTimeZoneIdentifier(identifys[i]);
            	break;
        	}
        }
        
        if(str==null){
        	mDevice.setTimeZone("+00:00");
        	mDevice.setTimeZoneIdentifier("GNW");
        }
        
        Log.d("timezone","doSetTimeZone..... mTimestamp = "+mTimestamp+" TimeZone:"+mDevice.getTimeZone()+ " IdentifierKey:"+mDevice.getTimeZoneIdentifier());
        TimeBean bean = new TimeBean();
        bean.setTimestamp(mTimestamp);
        bean.setTimezone(mDevice.getTimeZone());
        bean.setIdentifierCode(mDevice.getTimeZoneIdentifier());
        return bean;
	}
	
	/**
	 * Returns the offset for timezone_identifier, or "+00:00" when it is not in the list; unlike
	 * doUpdateTime it leaves mDevice unchanged.
	 */
	private String getTimezone(){
		Resources mRes = this.getResources();
        String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
        String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
        
        String str = null;
        String timezone = null;
        for(int i=0;i<identifys.length;i++){
        	if(identifys[i]!=null&&identifys[i].equals(timezone_identifier)){
        		str = identifys[i];
        		timezone = offsets[i];
            	
            	break;
        	}
        }
        if(str==null){
        	timezone = "+00:00";
        }

        return timezone;
	}
	
	/**
	 * Runs only while timezone_identifier is null, so the device's zone fills it once and a later
	 * device reply cannot overwrite a zone picked in the time zone screen. It copies the device's
	 * identifier and offset, then the table overrides the offset and supplies the label, with the
	 * same Greenwich fallback.
	 */
	private void init_TimeZoneSetting(){
    	if(timezone_identifier == null){
    		
        	timezone_identifier = mDevice.getTimeZoneIdentifier();
        	timezone_offset = mDevice.getTimeZone();          	
        	
        	
        	Log.d("timezone"," "+timezone_identifier +" "+timezone_offset);
        	
        	Resources mRes = this.getResources();
            String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
            String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
			String[] labels = mRes.getStringArray(R.array.time_device_label);



			String str = null;
            String label = null;
        	for(int i=0;i<identifys.length;i++){

            	if(identifys[i]!=null&&identifys[i].equals(timezone_identifier)){
            		str = identifys[i];


            		timezone_offset = offsets[i];

					label = labels[i];

            		break;

            	}

            }
			if(str==null){
				mDevice.setTimeZone("+00:00");
				mDevice.setTimeZoneIdentifier("GNW");
				timezone_offset = "+00:00";
				timezone_identifier = "GNW";
				label = "Greenwich";
			}
        	Log.d("timezone","init get timezone:"+timezone_offset+ " id key:"+timezone_identifier);
			splitTimeZone();

			timezone_label.setText(label);

        }
    }
    
    /**
     * The four startup replies; each success or failure removes its success entry, and the dialog
     * is dismissed when none remain.
     */
    private void initInitCallBackList() {
    	mInitCallbackList = new InitCallbackQueue();
    	mInitCallbackList.add(Define.CallbackState.CHECK_FIRMWARE_SUCCESS);
    	mInitCallbackList.add(Define.CallbackState.GET_SCHEDULE_SUCCESS);
    	mInitCallbackList.add(Define.CallbackState.GET_DEVICE_TIME_SUCCESS);
    	mInitCallbackList.add(Define.CallbackState.GET_PROFILE_SUCCESS);
    }
    
    /**
     * Holds both profile outcomes as a pair: the reply that arrives removes its own entry, and the
     * one left behind shows the result. Called again to reset after a failed save.
     */
    private void initSaveCallbackList() {
    	mSaveCallbackList = new SaveCallbackQueue();
    	mSaveCallbackList.add(Define.CallbackState.SET_PROFILE_SUCCESS);
    	mSaveCallbackList.add(Define.CallbackState.SET_PROFILE_FAILURE);
    }
    
    /**
     * These add nothing to ArrayList; removeCallbackAndCheck tells the two lists apart by these
     * types.
     */
    private class SaveCallbackQueue extends ArrayList<Define.CallbackState> {
    }
    
    private class InitCallbackQueue extends ArrayList<Define.CallbackState> {
    }   

    /**
     * Removes one entry, with no effect if it is absent, and reacts to what is left. An empty init
     * list dismisses the dialog once. A save list with one entry left ends the save. If
     * SET_PROFILE_SUCCESS arrives, [SET_PROFILE_FAILURE] remains, which means success, so a toast
     * is shown and the screen closes. If FAILURE arrives, [SET_PROFILE_SUCCESS] remains, so an
     * error toast is shown and the list is refilled. With a timer set, the list starts with three
     * entries and needs two replies.
     */
    private void removeCallbackAndCheck(ArrayList<Define.CallbackState> callbacklist, Define.CallbackState callbackState) {
    	
    	Log.d(TAG, callbacklist + " remove callbackState:" + callbackState);
    	callbacklist.remove(callbackState);
    	if (callbacklist.size() == 0) {
        	if(callbacklist instanceof FLgtDeviceSettingActivity.InitCallbackQueue) {
        		if(!initIsDismissDialog) {
        			this.dismissProgressDialog();
        			initIsDismissDialog = true;
        		}
        	}  
    	} else if (callbacklist.size() == 1) {
    		if(callbacklist instanceof FLgtDeviceSettingActivity.SaveCallbackQueue) {
    			// 核對操做結果
    			if(callbacklist.get(0) == Define.CallbackState.SET_PROFILE_FAILURE) {
    				Log.d(TAG, "Saving profile successfully, dismissing dialog.");
    				this.dismissProgressDialog();
    				this.showToast(getResources().getString(R.string.device_setting_save_profile_success));
    				this.switchToMainScreen();
    					
    			} else if(callbacklist.get(0) == Define.CallbackState.SET_PROFILE_SUCCESS) {
    				Log.d(TAG, "Saving profile filured, dismissing dialog.");
    				this.dismissProgressDialog();
    				this.showToast(mContext.getResources().getString(R.string.device_setting_failed_to_save_setting));
    				this.initSaveCallbackList();
    			}
    		}    		
    	} else {
    		Log.d(TAG, "Still wating callback:" + callbacklist);
    	}
    }
    
    /**
     * Later removals on an already empty init list reach the same branch again; this flag keeps
     * the dismiss to a single call.
     */
    private boolean initIsDismissDialog = false;

	/**
	 * Created on the thread that builds the activity, so replies are handled there and may touch
	 * views. msg.what is a Define.CallbackState ordinal, and msg.obj carries that case's payload.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mCallbackHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Ordinals outside the enum are logged and dropped.
			if (msg.what >= 0 && msg.what < Define.CallbackState.values().length) {
				Log.e(TAG, "mCallbackHandler handle msg: " + Define.CallbackState.values()[msg.what].toString());
				Define.CallbackState state = Define.CallbackState.values()[msg.what];
				Intent intent;
				switch (state) {
					// A blank MAC in the reply falls back to the device's own MAC.
					case GET_DEV_INFO_SUCCESS:
						if (TLVCommand.QC_MODE) {
							TLVCommand.DeviceInfo mDevInfo = (TLVCommand.DeviceInfo) msg.obj;
							mDeviceInfoText.setText(String.format("Gid = %s \nMac = %s \nCustomer = %s \nVender = %s \nLan IP = %s " +
											"\nWan IP = %s \nModel = %s \nSerial = %s \nVersion = %s \ncountry_code = %s \neeprom_status = %s \nCA_status = %s \nCA_info = %s",
									mDevice.getGid(), UIUtils.isStringEmpty(mDevInfo.mac) ? mDevice.getMac() : mDevInfo.mac, mDevInfo.customer, mDevInfo.vendor,
									mDevInfo.lan_ip, mDevInfo.wan_ip, mDevInfo.model, mDevInfo.serial, mDevInfo.version, mDevInfo.country_code,
									mDevInfo.eeprom_status, mDevInfo.ca_status, mDevInfo.ca_info));
						}
						break;

					case GET_DEV_INFO_FAILURE:
						if (TLVCommand.QC_MODE) {
							mDeviceInfoText.setText("Get device info failed.");
						}
						break;

					// Either removal or unbind clears pairing locally and closes the screen.
					case REMOVE_DEVICE_SUCCESS:
					case UNBIND_SUCCESS:
					    dismissProgressDialog();
					    mDevice.setPaired(false);
					    mRemoteSwitcher.setState(false);
					    switchToMainScreen();
						break;
						
					// OK in the dialog goes home through mGoHomeListener; the device's cached data
					// is cleared.
					case RESET_DEFAULT_SUCCESS:
					    dismissProgressDialog();
					    UIUtils.showAlertDialog(mContext, R.string.device_reset_to_default_success, mGoHomeListener);
					    TLVCommand.getInstance().clearSingleCache(mDevice.getGid());
					    break;
					case RESET_DEFAULT_FAILURE:
					    dismissProgressDialog();
					    UIUtils.showAlertDialog(mContext, R.string.device_reset_to_default_fail);
					    break;

					case REMOVE_DEVICE_FAILURE:
					case UNBIND_FAILURE:
					    dismissProgressDialog();
					    showToast(getResources().getString(R.string.device_setting_failed_to_disable_remote_access));
						break;
						
					// A failure still removes the success entry so the startup dialog is not held
					// open.
					case GET_PROFILE_FAILURE:
                        removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_PROFILE_SUCCESS);
					    mPowerDeliveryTime.setText("Get power info failed.");
					    break;
						
					case PAIRING_SUCCESS:
					    doAuth();
					    break;
						
					case PAIRING_FAILURE:
					    showToast(getResources().getString(R.string.device_setting_failed_to_enable_remote_access));
					    dismissProgressDialog();
						break;
						
					case AUTH_SUCCESS:
						dismissProgressDialog();
						showSuccessDialog();
					    break;
						
					case AUTH_FAILURE:
						showToast(getResources().getString(R.string.device_setting_failed_to_enable_remote_access));
						dismissProgressDialog();
					    break;
						
					// Without a login response the user is asked to sign in, and after sign-in the
					// LOGIN result requests the PIN again.
					case GET_DEVICE_PIN_CODE_SUCCESS:
						if(TLVCommand.getInstance().getLoginResponse()!=null){
							mDevice.setPin((String) msg.obj);
							doPairing((String) msg.obj);
						}else{
							showGoLoginDialog();
						}
					    break;
						
					// When signed in, the user types the PIN by hand (mode 1), and RESULT_OK under
					// REMOTE_ACCESS marks the device paired.
					case GET_DEVICE_PIN_CODE_FAILURE:
						dismissProgressDialog();
						if(TLVCommand.getInstance().getLoginResponse()!=null){
							intent = new Intent(FLgtDeviceSettingActivity.this, FDeviceSettingInputPINActivity.class);
    					    intent.putExtra("device", mDevice);
    					    intent.putExtra("mode", 1);
    					    startActivityForResult(intent, RequestType.REMOTE_ACCESS);
						}else{
							showGoLoginDialog();
						}
						break;
					// The upgrade continues on FUpgradeFirmware, and this screen finishes.
					case UPGRADE_FIRMWARE_SUCCESS:
                        dismissProgressDialog();
                        intent = new Intent(FLgtDeviceSettingActivity.this, FUpgradeFirmware.class);
                        startActivity(intent);
                        Log.i(TAG, "show upgrading progress view: FUpgradeFirmware");
						finish();
                        break;
                        
					case UPGRADE_FIRMWARE_FAILURE:
                        dismissProgressDialog();
                        UIUtils.showAlertDialog(mContext, R.string.update_firmware_fail);
                        break;
                        
					// The reply is JSON with version and an optional new_version; new_version
					// reveals and enables the update icon. The init entry is removed before
					// parsing, so the startup dialog still closes if the JSON is bad, which is
					// only printed.
					case CHECK_FIRMWARE_SUCCESS:
                        try {
                            removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.CHECK_FIRMWARE_SUCCESS);
                            String json = (String) msg.obj;
                            JSONObject jObject = new JSONObject((String) json);
                            if (jObject != null) {
                            	// 顯示目前韌體版本號
                                mFirmwareTextView.setText(getResources().getString(R.string.device_setting_firmware_version) + 
                                		" " + jObject.getString("version"));
                                // 如果有新版本則顯示升級圖像反之則否
                                if(jObject.has("new_version")){
                                	mNewVersion = jObject.getString("new_version");
                                	mFirmwareUpdateView.setAlpha(1f);
                                	mFirmwareUpdateView.setClickable(true);
                                } else {
                                	mFirmwareUpdateView.setAlpha(0f);
                                	mFirmwareUpdateView.setClickable(false);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
					// Removes the success entry so the startup wait can still finish.
					case CHECK_FIRMWARE_FAILURE:
                        removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.CHECK_FIRMWARE_SUCCESS);
                        break;
                        
                    case SET_DEVICE_TIME_SUCCESS:
                    	Log.d(TAG,"SET_DEVICE_TIME_SUCCESS");
                    	break;
					
					// power_delivery is in seconds and shown as HH:mm:ss, e.g. 3725 gives
					// 01:02:05. A last_power_on of "NULL" or blank shows the default text.
					// power_countdown seconds appear as HH:mm in the turn-off hint. Without
					// power_delivery the last power times are left untouched.
					case GET_PROFILE_SUCCESS:
                        try {
                                // 設定UI
                                removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_PROFILE_SUCCESS);
                                String json = (String) msg.obj;
                                Log.d (TAG, "GET_PROFILE_SUCCESS json:" + json);
                                JSONObject jObject = new JSONObject((String) json);
                                if(jObject.has("power_delivery")) {
                                    long powerTime = Long.parseLong(jObject.getString("power_delivery"));
                                    String powerTimeHourMinSec = convertTime(powerTime);
                                    mPowerDeliveryTime.setText(powerTimeHourMinSec);
                                    if (jObject.getString("last_power_on").equals("NULL") || jObject.getString("last_power_on").trim().equals("")) {
                                    	mLastPowerOnTime.setText(getString(R.string.device_setting_last_power_on_time_default));
                                    } else {
                                    	mLastPowerOnTime.setText(jObject.getString("last_power_on"));
                                    }
                                    mLastPowerOffTime.setText(jObject.getString("last_power_off"));
                                } else {
                                    mPowerDeliveryTime.setText("Get power info failed.");
                                }
                                if(jObject.has("power_countdown")) {
                                    mTimerValue.setText(String
                                            .format(getText(R.string.device_setting_turn_off_hint)
                                                    .toString(), covertTimerTime((Long
                                                    .valueOf(jObject.getString("power_countdown"))))));
                                }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
					// Counted whether or not a save was started, and clears mDidSave.
					case SET_PROFILE_FAILURE:
                        removeCallbackAndCheck(mSaveCallbackList, Define.CallbackState.SET_PROFILE_FAILURE);
                        mDidSave = false;
						break;
					// Ignored unless a save is in progress, so a success reply outside a save does
					// not end anything.
					case SET_PROFILE_SUCCESS:
                        if (mDidSave) {
                        	removeCallbackAndCheck(mSaveCallbackList, Define.CallbackState.SET_PROFILE_SUCCESS);
                            mDidSave = false;
                        }
						break;
					// Turns off the switch of the row tapped last, as recorded in mRequestType.
					case EDIT_SCHEDULE_SUCCESS:
						if(mRequestType == RequestType.AUTO_ON)
							mAutoOnSwitcher.setState(false);
						else
							mAutoOffSwitcher.setState(false);
						Log.e(TAG, "disable auto on / off  SUCCESS. ("+msg.obj);
					    break;
					case EDIT_SCHEDULE_FAILURE:
						Log.e(TAG, "disable auto on / off  FAILURE. ("+msg.obj);
					    break;
					// Success and failure both remove the entry added by the timer result, so a
					// failed timer does not stall the save.
					case SWITCH_TIMER_SUCCESS:
                        removeCallbackAndCheck(mSaveCallbackList, Define.CallbackState.SWITCH_TIMER_SUCCESS);
						break;
					case SWITCH_TIMER_FAILURE:
                        removeCallbackAndCheck(mSaveCallbackList, Define.CallbackState.SWITCH_TIMER_SUCCESS);
					    break;
					// Both slots are reset to off and blank, then each found schedule turns its
					// switch on and shows its time. A slot's mode becomes edit when a schedule
					// exists and add otherwise.
					case GET_SCHEDULE_SUCCESS:
						removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_SCHEDULE_SUCCESS);
						// 記錄原始值
						Log.e(TAG,"GET_SCHEDULE_SUCCESS result = " + (String)msg.obj);
						String jsonStr = (String)msg.obj;
						mAutoOnSchedule = getDeviceSchedule(jsonStr, FDeviceSettingAutoSwitchActivity.ScheduleName.DEVICE_AUTO_TURN_ON.toString());
						mAutoOffSchedule = getDeviceSchedule(jsonStr, FDeviceSettingAutoSwitchActivity.ScheduleName.DEVICE_AUTO_TURN_OFF.toString());
					    mAutoOnSwitcher.setState(false);
					    timeAutoOn.setText("");
					    mAutoOffSwitcher.setState(false);
					    timeAutoOff.setText("");
					    
						if(mAutoOnSchedule!=null){
							if(mAutoOnSchedule instanceof GetScheduleListResponseBean && 
									((GetScheduleListResponseBean)mAutoOnSchedule).getEnable().equalsIgnoreCase("true")){
								mAutoOnSwitcher.setState(true);
								timeAutoOn.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOnSchedule).getTime()));
							}else if(mAutoOnSchedule instanceof GetEzScheduleResponseBean){
								mAutoOnSwitcher.setState(true);
								timeAutoOn.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOnSchedule).getTime()));
							}
							mOnScheduleType = "EXTRA_VAL_SAVE_EDIT";
						}else{
							mOnScheduleType = "EXTRA_VAL_SAVE_ADD";
						}
						
						if(mAutoOffSchedule != null){
							if(mAutoOffSchedule instanceof GetScheduleListResponseBean && 
									((GetScheduleListResponseBean)mAutoOffSchedule).getEnable().equalsIgnoreCase("true")){
								mAutoOffSwitcher.setState(true);
								timeAutoOff.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOffSchedule).getTime()));
							}else if(mAutoOffSchedule instanceof GetEzScheduleResponseBean){
								mAutoOffSwitcher.setState(true);
								timeAutoOff.setText(hoursTo12hours(((GetEzScheduleResponseBean)mAutoOffSchedule).getTime()));
							}
							mOffScheduleType = "EXTRA_VAL_SAVE_EDIT";
						}else{
							mOffScheduleType = "EXTRA_VAL_SAVE_ADD";
						}
						break;
						
					case GET_SCHEDULE_FAILURE:
						removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_SCHEDULE_SUCCESS);
						Log.d(TAG, "GET_SCHEDULE_FAILURE");
						
						break;
			    	// Here msg.obj is the time zone identifier; a null one leaves the label and
			    	// offset unset.
			    	case GET_DEVICE_TIME_SUCCESS:
					        removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_DEVICE_TIME_SUCCESS);
					        String jsonStr_ = (String)msg.obj;
					        Log.d("timezone","get timezone success "+jsonStr_);
					        if(jsonStr_ !=null){
					        	mDevice.setTimeZoneIdentifier(jsonStr_);
					        	
					        	init_TimeZoneSetting();
					        }
					        break;
					case GET_DEVICE_TIME_FAILURE:
							
							removeCallbackAndCheck(mInitCallbackList, Define.CallbackState.GET_DEVICE_TIME_SUCCESS);
					        Log.d("timezone","get timezone faile "+mDevice.getGid());
					        break;
					default:
						break;

				}
			} else {
				Log.e(TAG, "invalid msg");
			}
		}

	};
    
	/**
	 * OK returns to FHomeActivity with CLEAR_TOP, which closes the activities above it when it is
	 * already in the task.
	 */
	private final DialogInterface.OnClickListener mGoHomeListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {	
				Intent intent = new Intent(FLgtDeviceSettingActivity.this, FHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		}
	};
	
	/**
	 * Order matters: doUpdateTime writes the zone into mDevice and doSetProfile writes the name
	 * and timer before editDevice and setMultiCmd send mDevice. setMultiCmd runs off the UI thread
	 * with the prepared TimeBean, and the profile and timer replies then end the save through
	 * removeCallbackAndCheck.
	 */
	private final DialogInterface.OnClickListener mSaveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
	            mDidSave = true;
	            
	            final TimeBean bean = doUpdateTime();
	            doSetProfile();
	            doUpdateSchedule();
	            			
				OkhttpServiceManager.getInstance().editDevice(FLgtDeviceSettingActivity.this, mDevice);
				
				new Thread(){
					public void run(){
						TLVCommand.getInstance().setMultiCmd(mDevice.getGid(),mDevice,mTimerStr,bean);
					}
				}.start();
			}
		}
	};
	
    private final DialogInterface.OnClickListener mGoLoginListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {    
                switchToLoginPage();
                
            }
        }
    };
    
    /**
     * OK unbinds; cancel leaves the switch as it was.
     */
    private final DialogInterface.OnClickListener mCheckRemoteAccessListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) { 
				Log.i(TAG, "click OK button, unbind ");
                doUnbind();
            }
        }
    };
    
    private final DialogInterface.OnClickListener mResetWifiListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) { 
                Intent intent = new Intent(FLgtDeviceSettingActivity.this, ActivityChangeWifi.class);
                intent.putExtra("deviceName", mDevice.getName());
                intent.putExtra("deviceID", mDevice.getGid());
                startActivity(intent);
            }
        }
    };
    
    /**
     * The dialog stays up until a RESET_DEFAULT reply dismisses it.
     */
    private final DialogInterface.OnClickListener mResetDefaultListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) { 
                showProgressDialog();
				TLVCommand.getInstance().systemReset( mDevice.getGid());
            }
        }
    };
    
    /**
     * Requests the version found by the firmware check; the UPGRADE_FIRMWARE reply dismisses the
     * dialog.
     */
    private final DialogInterface.OnClickListener mConfirmUpgradeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) { 
                showProgressDialog();
                TLVCommand.getInstance().upgradeFirmware(mDevice.getGid(), mNewVersion);
                
				Log.i(TAG, "click OK button, confirm upgrade: mConfirmUpgradeListener");
            }
        }
    };
    
    /**
     * Tapping the switch while it is on only turns it off here; doUpdateSchedule sends the delete
     * on save. Any other tap opens the editor with the current mode, and with the stored schedule
     * only when its mScheduleUpdate flag is set.
     */
    private View.OnClickListener mAutoOnListener = new View.OnClickListener() {
        public void onClick(View view) {
            mRequestType = RequestType.AUTO_ON;
            // 開關為ON且點選switcher時將其關閉, 其餘情況跳去編輯頁面
            if(mAutoOnSwitcher.getState() && view == mAutoOnSwitcher) {
				mAutoOnSwitcher.setState(false);
				timeAutoOn.setText("");
			} else {
			    Intent intent = new Intent(FLgtDeviceSettingActivity.this, FDeviceSettingAutoSwitchActivity.class);
			    intent.putExtra("DEVICE", mDevice);
			    intent.putExtra("EXTRA_KEY_PAGE_TARGET", "EXTRA_VAL_PAGE_AUTO_TURN_ON");
			    intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
			    intent.putExtra("EXTRA_KEY_SCHEDULE_STATE", mOnScheduleType);
			    if(mScheduleUpdate[mRequestType]){
					intent.putExtra("EXTRA_KEY_INIT_DATA", mAutoOnSchedule);
			    }
			    startActivityForResult(intent, RequestType.AUTO_ON);
            }
        }
    };
    
    /**
     * Mirrors mAutoOnListener for the auto off slot.
     */
    private View.OnClickListener mAutoOffListener = new View.OnClickListener() {
        public void onClick(View view) {
			mRequestType = RequestType.AUTO_OFF;
			// 開關為ON且點選switcher時將其關閉, 其餘情況跳去編輯頁面
			if (mAutoOffSwitcher.getState() && view == mAutoOffSwitcher) {
				mAutoOffSwitcher.setState(false);
				timeAutoOff.setText("");
			} else {
			    Intent intent = new Intent(FLgtDeviceSettingActivity.this, FDeviceSettingAutoSwitchActivity.class);
			    intent.putExtra("DEVICE", mDevice);
			    intent.putExtra("EXTRA_KEY_PAGE_TARGET", "EXTRA_VAL_PAGE_AUTO_TURN_OFF");
			    intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
			    intent.putExtra("EXTRA_KEY_SCHEDULE_STATE", mOffScheduleType);
			    if(mScheduleUpdate[mRequestType]){
					intent.putExtra("EXTRA_KEY_INIT_DATA", mAutoOffSchedule);
			    }
			    startActivityForResult(intent, RequestType.AUTO_OFF);
			}
        }
    };
	
	/**
	 * Converts seconds to HH:mm:ss, zero-padding each part below 10. Hours above 99 simply take
	 * more digits, e.g. 360000 gives 100:00:00.
	 */
	private String  convertTime(long time) {
	    int hour =(int) (time/3600);
	    int minute = (int) (time%3600/60);
	    int second = (int) (time%3600%60);
	    
	    String hourStr = (hour<10?"0":"")+hour;
	    String minuteStr =( minute<10?"0":"")+minute;
	    String secondStr =( second<10?"0":"")+second;
	    String result =hourStr+":"+minuteStr+":"+secondStr;
	    return result;
	}
	
    /**
     * Converts seconds to HH:mm and drops the leftover seconds, e.g. 5430 gives 01:30.
     */
    private String covertTimerTime(long time) {
        int hour = (int) (time / 3600);
        int minute = (int) (time % 3600 / 60);

        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
	
	/**
	 * Strips the sign from timezone_offset and splits on the colon, e.g. "+05:30" gives "+", 5 and
	 * 30. An offset with neither sign, or with no colon, leaves the previous sign, or hour and
	 * minute, in place.
	 */
	private void splitTimeZone(){
		String temp = "";
		Log.d(TAG, "timezone_offset = " + timezone_offset);
		if(timezone_offset.contains("+")) {
			timezoneSignSymbol = "+";
			temp = timezone_offset.replace("+", "");
		} else if(timezone_offset.contains("-")) {
			timezoneSignSymbol = "-";
			temp = timezone_offset.replace("-", "");
		}
		if(temp.contains(":")) {
			this.timezoneHour = Integer.valueOf(temp.split(":")[0]);
			this.timezoneMin = Integer.valueOf(temp.split(":")[1]);
		}
    }
	
	/**
	 * For example, 5 h 30 min gives 19800.
	 */
	private Long covertTimeToSec(int timezoneHour, int timezoneMin) {
		Long sec = Long.valueOf(timezoneHour*60*60 + timezoneMin*60);
    	return sec;
    }
	
	/**
	 * Shifts a numeric time string against the zone. A "+" zone subtracts the offset and any other
	 * sign adds it, e.g. "100000" with a +19800 offset returns 80200.
	 */
	private Long timezoneWithDeviceOffset(String orginTime, Long offset) {
		if(timezoneSignSymbol.equalsIgnoreCase("+")) {
    		Log.d(TAG, "+ covertTimeToSec, return time = " + 
    				(Long.valueOf(orginTime) - offset));
    		return Long.valueOf(orginTime) - offset;
    	} else {
    		Log.d(TAG, "+ covertTimeToSec, return time = " + 
    				(Long.valueOf(orginTime) + offset));
    		return Long.valueOf(orginTime) + offset;
    	}
	}

	/**
	 * Parses HH:mm and formats it as hh:mm with the locale's AM/PM marker, e.g. "13:05" becomes
	 * "01:05 PM" in English. A parse failure is only printed.
	 */
	private String hoursTo12hours(String time) {
		Date date = null;
		SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
		SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a", Locale.getDefault()); 
		try {
			date = sdf24.parse(time);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		return sdf12.format(date);
	}
}
