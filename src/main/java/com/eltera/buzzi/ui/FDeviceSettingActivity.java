/*
 * Shows and edits one device's settings: name, icon, time zone, countdown timer, and
 * auto-on/auto-off schedules, plus links to other device screens. On open, it shows a progress
 * dialog and sends a multi-command request through the TLVCommand singleton. Replies arrive as
 * Messages on MsgHandler, whose what value is a CallbackState ordinal. Each reply removes its
 * entry from an init queue, and the dialog is dismissed once that queue is empty. A set of change
 * flags, compared against a cloned snapshot of the device, decides whether Save is shown. Saving
 * sends the time, profile and schedule commands, then waits on a second queue, whose last
 * remaining entry decides whether to report success and finish or report failure and reset.
 */
package com.eltera.buzzi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.QCTest;
import com.eltera.buzzi.R;
import com.eltera.buzzi.addir.AddIR;
import com.eltera.buzzi.addir.AddIRDBHelper;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.TimeBean;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Define.CallbackState;
import com.eltera.cloud.Device;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.TLVCommand.DeviceInfo;
import com.eltera.cloud.TLVCommand.SCHEDULE_TYPE;
import com.eltera.utils.DateTimeUtils;
import com.eltera.utils.DeviceIconType;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;
import com.eltera.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FDeviceSettingActivity extends GAActivity {
	public final String TAG = getClass().getSimpleName();
	
	private Context mContext = null;
	
	private FontizeTextView mTimerValue, mFirmwareTextView;
	private TextView mPowerDeliveryTime, mLastPowerOnTime, mLastPowerOffTime;
	private ImageView mChangeIconView;
	private TextView mEditDeviceName;
	private TextView timezone_label;
	private TextView timeAutoOn, timeAutoOff;
	
	private Device mDevice;
	/**
	 * Snapshot of the device as received, used as the baseline for every "was this changed"
	 * comparison; its time zone fields are overwritten with the resolved initial values in
	 * init_TimeZoneSetting.
	 */
	private Device mCloneDevice;

	/**
	 * Countdown chosen on the timer screen, kept as a decimal string of seconds; null until that
	 * screen returns one, and Long.valueOf parses it wherever it is used.
	 */
	private String mTimerStr;
	/**
	 * Stays null until the first time zone resolution; init_TimeZoneSetting does its work only
	 * while this is null, so a later device-time reply does not overwrite a user's choice.
	 */
	private String timezone_identifier = null;
	private String timezone_offset;
	
	/**
	 * Filled by splitTimeZone from timezone_offset; for "-08:00" the sign is "-", the hour 8 and
	 * the minute 0.
	 */
	private String timezoneSignSymbol;
	private int timezoneHour;
	private int timezoneMin;

	/**
	 * Per-setting change flags; checkSettingModify ORs them, so Save shows while any one is true.
	 */
	private boolean autoTurnOn;
	private boolean autoTurnOff;
	private boolean changeIcon;
	private boolean modifySsid;
	private boolean changeTimezone;
	private boolean updateTimer;
	
	/**
	 * Makes sure the init queue dismisses the progress dialog only the first time it drains.
	 */
	private boolean initIsDismissDialog = false;
	/**
	 * Set only when the user confirms Save; SET_PROFILE_SUCCESS replies count toward the save
	 * queue only while this is true, so a profile reply that comes before any save is ignored.
	 */
	private boolean mDidSave;
			
	/**
	 * Full schedule list from the device, and its "device"-type entries split by action "on" and
	 * "off"; the split lists are what the schedule screens edit and what Save writes back.
	 */
	private ArrayList<GetEzScheduleResponseBean> mAllEzScheduleBeans = new ArrayList<GetEzScheduleResponseBean>();
	private ArrayList<GetEzScheduleResponseBean> mOnEzScheduleBeans = new ArrayList<GetEzScheduleResponseBean>();
	private ArrayList<GetEzScheduleResponseBean> mOffEzScheduleBeans = new ArrayList<GetEzScheduleResponseBean>();
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Pending reply states: the init queue empties as the load replies arrive, and the save queue
	 * holds both profile outcomes plus, when a timer was set, the timer state.
	 */
	private ArrayList<Define.CallbackState> mInitCallbackList;
	private ArrayList<Define.CallbackState> mSaveCallbackList;	

	private TextView nextTxt;
	private TextView backTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_layout);
		
		mContext = FDeviceSettingActivity.this;

		// Both queues must exist before any request is sent, because the handler removes entries
		// from them as soon as replies come in.
		initInitCallBackList();
		initSaveCallbackList();
		
		// Shown before the requests go out; removeCallbackAndCheck dismisses it once every init
		// reply has been removed.
		showProgressDialog();
			
		mDevice = getIntent().getParcelableExtra("device");		
		try {
		    // Clone the incoming device so later edits to mDevice can be compared against the
		    // unchanged copy.
		    mCloneDevice = (Device) mDevice.clone();		    
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }		

		// Route TLVCommand replies to this screen's handler before requesting anything, so none of
		// the replies to the next call are missed.
		TLVCommand.getInstance().setCallback(mMsgHandler);
		
		// One request whose replies are expected to cover the four states placed in the init
		// queue: firmware, schedules, device time and profile.
		TLVCommand.getInstance().getMultiCmd(mDevice.getGid());
		Log.d("timezone", "send timezone cmd");
		
		timezone_label = (TextView)findViewById(R.id.device_setting_timezone_label);
		timezone_label.setText("");
						          
        mPowerDeliveryTime = (TextView)findViewById(R.id.tvPowerDeliveryTime);
        mLastPowerOnTime = (TextView) findViewById(R.id.tvLastPowerOnTime);
        mLastPowerOffTime = (TextView) findViewById(R.id.tvLastPowerOffTime);
        mTimerValue = (FontizeTextView)findViewById(R.id.timerValue);        
        // The device-info panel and its request exist only in QC mode; mDeviceInfoText is assigned
        // only here, and the handler touches it only under the same flag.
        if (TLVCommand.QC_MODE) {
            LinearLayout mDeviceInfoLayout = (LinearLayout) findViewById(R.id.deviceInfoLayout);
            mDeviceInfoText = (TextView) findViewById(R.id.deviceInfo);
            mDeviceInfoLayout.setVisibility(View.VISIBLE);
            TLVCommand.getInstance().getDeviceInfo(mDevice.getGid());	
		}
        
        mFirmwareTextView = (FontizeTextView) findViewById(R.id.tvFirmwareVersion);
                        
		backTxt = (TextView) this.findViewById(R.id.backTxt);
		nextTxt = (TextView) this.findViewById(R.id.nextTxt); 		
		
		backTxt.setOnClickListener(mCancelBtnListener);
		nextTxt.setOnClickListener(mSaveBtnListener);
		nextTxt.setText(getResources().getString(R.string.btn_save));
		// Nothing has changed yet, so Back is labelled Back and Save is hidden until a change flag
		// turns true.
		showSaveBtn(false);

		((TextView) findViewById(R.id.titleTxt)).setText(R.string.device_setting_edit);
		
		// ================== start setting
		
		mEditDeviceName = (TextView)findViewById(R.id.etDeviceName);		
		mEditDeviceName.setText(mDevice.getName());
		mEditDeviceName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameEditDialog().show();
			}
		});
		

		mEditDeviceName.addTextChangedListener(new TextWatcher() {
	        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            		// Escape the edited text before comparing it with the clone's name, so the
            		// flag matches what Save will actually send.
            		modifySsid = !UIUtils.escapeString(s.toString()).equals(mCloneDevice.getName());            		
                    showSaveBtn(checkSettingModify());                    
            }
	    });
		
		mChangeIconView = (ImageView)findViewById(R.id.ivChangeIcon);
		mChangeIconView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendEvent(ScreenName.getName(TAG), "ChangeIcon");
				Intent intent = new Intent(FDeviceSettingActivity.this, FDeviceSettingsSelectIconActivity.class);
				intent.putExtra("device", mDevice);
				startActivityForResult(intent, RequestType.SET_ICON);
			}
		});
		// Look up the drawable by the name DeviceIconType returns for this icon; getIdentifier
		// gives 0 when no drawable has that name.
		int resId = getResources().getIdentifier(DeviceIconType.getPicIcon(mDevice.getIcon()), "drawable", getPackageName());				
		mChangeIconView.setImageResource(resId);
		
		findViewById(R.id.rlTimeZone).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendEvent(ScreenName.getName(TAG), "Timezone");
				Bundle bundle = new Bundle();
		        // Pass the currently resolved identifier so the time zone screen can start from
		        // it; it is still null if the device time has not arrived.
		        bundle.putString("identifier", timezone_identifier);
				Intent intent = new Intent(FDeviceSettingActivity.this, FDeviceSettingTimeZoneActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, RequestType.TIME_ZONE);
			}
		});
		
		RelativeLayout mRemoteLayout = (RelativeLayout)findViewById(R.id.rlRemoteAccess);
		mRemoteLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendEvent(ScreenName.getName(TAG), "RemotePwdSetting");
				Intent intent = new Intent(FDeviceSettingActivity.this, FDeviceSettingInputPINActivity.class);
				intent.putExtra("device", mDevice);
				intent.putExtra("mode", 2);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.rlTimer).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendEvent(ScreenName.getName(TAG), "Timer");
				Intent intent = new Intent(FDeviceSettingActivity.this, FDeviceSettingTimerActivity.class);
				
				// Refresh the profile timer only when a countdown was picked here and the profile
				// already carries a "more" bean; otherwise the device goes to the timer screen
				// unchanged.
				if(mTimerStr!=null && !mTimerStr.equalsIgnoreCase("") 
						&& mDevice!=null && mDevice.getProfile()!=null && mDevice.getProfile().getMore()!=null) {
					
					DeviceProfileMoreBean more = new DeviceProfileMoreBean();
					// The absolute end time is now in epoch seconds plus the countdown: with a
					// countdown of "5400" the timer ends 5400 seconds (1 h 30 min) from this
					// click.
					more.setDeviceTimer(System.currentTimeMillis() / 1000 + Long.valueOf(mTimerStr));
					more.setOriginTimer(Long.valueOf(mTimerStr));
					
					mDevice.getProfile().setMore(more);
				}
				intent.putExtra("DEVICE", mDevice);				
				intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
				
				startActivityForResult(intent, RequestType.SET_TIMER);
			}
		});

		timeAutoOn = (TextView)findViewById(R.id.timeAutoOn);
		timeAutoOff = (TextView)findViewById(R.id.timeAutoOff);
		findViewById(R.id.rlAutoOn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The on-schedules alone are handed to the list screen; its result comes back
				// under request code AUTO_ON and replaces this list.
				Intent intent = FScheduleListActivity.getScheduleListIntent(
						FDeviceSettingActivity.this,
						"EXTRA_VAL_PAGE_AUTO_TURN_ON",
						mOnEzScheduleBeans);
				startActivityForResult(intent, RequestType.AUTO_ON);
			}
		});
		findViewById(R.id.rlAutoOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = FScheduleListActivity.getScheduleListIntent(
						FDeviceSettingActivity.this,
						"EXTRA_VAL_PAGE_AUTO_TURN_OFF",
						mOffEzScheduleBeans);
				startActivityForResult(intent, RequestType.AUTO_OFF);
			}
		});		
		
		findViewById(R.id.rlAddIrRemote).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAddIrRc counts the remotes already stored for this device in the local IR
				// database and allows a new one only below five.
				if (isAddIrRc(mDevice.getGid())) {
					sendEvent(ScreenName.getName(TAG), "AddIRRC");
					Intent intent = new Intent(FDeviceSettingActivity.this, AddIR.class);
					intent.putExtra("mode", TAG);
					intent.putExtra("key_device_id", mDevice.getGid());
					if (mDevice.getProfile() != null) {
						// When a min app version is present and the IR revision is "09",
						// "device_ver_tw" is sent; otherwise, as when the profile is null,
						// "device_ver_us" is sent.
						if (mDevice.getProfile().getMinAppVer() != null && mDevice.getProfile().getIRRevision().equals("09"))
							intent.putExtra("key_device_ver", "device_ver_tw");
						else
							intent.putExtra("key_device_ver", "device_ver_us");
					} else
						intent.putExtra("key_device_ver", "device_ver_us");
					startActivity(intent);
				} else {
					Toast.makeText(FDeviceSettingActivity.this, getResources().getString(R.string.toast_remind_ir_max), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.tvResetWifi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The change-Wi-Fi screen opens only after the user confirms this dialog;
				// mResetWifiListener handles the buttons.
				UIUtils.showAlertDialog(mContext, R.string.device_change_wifi_des, 
						R.string.btn_ok, R.string.btn_cancel,
						mResetWifiListener);		
				
			}

		});
		
		if (TLVCommand.QC_MODE) {
			findViewById(R.id.tvQcMode).setVisibility(View.VISIBLE);
			findViewById(R.id.tvQcMode).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendEvent(ScreenName.getName(TAG), "QCMode");
					Intent intent = new Intent(FDeviceSettingActivity.this, QCTest.class);
					intent.putExtra("deviceId",	mDevice.getGid());
					startActivity(intent);
				}
			});		
		}		
	}

	/**
	 * Leaving without saving: if the "is_set_time" flag is set for this device, the phone's time
	 * and zone are pushed to the device before going back.
	 */
	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", 
					Context.MODE_PRIVATE);
		
			// The preference key is "is_set_time" followed by the device gid, so each device keeps
			// its own flag; a missing key reads as false.
			if( settings.getBoolean("is_set_time" + mDevice.getGid(), false) ) {
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				// The array is read by position: 0 identifier, 1 offset, 2 city code, 3 daylight
				// saving, matching the TimeBean fields set below.
				final String[] result = DateTimeUtils.getPhoneTimezone(mContext);
		        Log.d(TAG, "identify:" + result[0] + "offset:" + result[1]);
		        TimeBean bean = new TimeBean();
		        bean.setTimestamp(timestamp);
		        bean.setTimezone(result[1]);
		        bean.setIdentifierCode(result[0]);
		        bean.setCityCode(result[2]);
		        bean.setDaylightSaving(result[3]);      
				
				TLVCommand.getInstance().setDeviceTimeManual(mDevice.getGid(), bean);
				// Clear the flag once the time has been sent, so it is pushed only once per flag.
				settings.edit().putBoolean("is_set_time" + mDevice.getGid(), false).apply();
			}	
			
			onBackPressed();
		}
	};
	
	/**
	 * Validates the name before the confirmation dialog: an empty escaped name and an invalid name
	 * each get their own alert, and only a valid one reaches mSaveListener.
	 */
	private View.OnClickListener mSaveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The escaped text is written back into the view, which also runs the TextWatcher and
			// recomputes modifySsid.
			String escapeString = UIUtils.escapeString(mEditDeviceName.getText().toString());
			mEditDeviceName.setText(escapeString);
	        if(escapeString != null && !escapeString.equalsIgnoreCase("")){
	        	if (UIUtils.isDeviceNameValid(escapeString)) {
	        		UIUtils.showAlertDialog(mContext,
		        			getString(R.string.device_setting_save_confirm_dialog_msg), 
		                    R.string.btn_ok,  R.string.btn_cancel,
		                    mSaveListener);
		        } else {
		        	UIUtils.showAlertDialog(mContext, R.string.device_setting_device_name_not_valid);
		        }	            
	        } else {
	        	UIUtils.showAlertDialog(mContext, R.string.device_setting_device_name_empty);
	        }			
		}
	};
	
	/**
	 * Only the positive button opens the Wi-Fi change screen, passing the device name and gid; the
	 * other buttons just close the dialog.
	 */
	private DialogInterface.OnClickListener mResetWifiListener =new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	sendEvent(ScreenName.getName(TAG), "ChangeWifiSetting");
                	Intent intent = new Intent(FDeviceSettingActivity.this, ActivityChangeWifi.class);
            		intent.putExtra("deviceName", mDevice.getName());
            		intent.putExtra("deviceID", mDevice.getGid());
            		startActivity(intent);
                	break;
                case DialogInterface.BUTTON_NEGATIVE:            		              
                    break;
                default:
                	break;
            }
        }
    };
	
	@Override
	public void onResume() {
		super.onResume();
		// Register again on resume so replies from TLVCommand keep arriving here after another
		// screen has been shown.
		TLVCommand.getInstance().setCallback(mMsgHandler);			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clear the singleton's callback so no replies are delivered to a destroyed screen.
		TLVCommand.getInstance().setCallback(null);
	}

	/**
	 * Joins a schedule list's times in 12-hour form. A separator is added before every entry
	 * after the first. An empty list shows the
	 * no-schedule text.
	 */
	private String getScheduleTime(ArrayList<GetEzScheduleResponseBean> responseBeens) {
		int count = 0;
		String scheduleTime = "";

		if (responseBeens.size() == 0)
			scheduleTime = getString(R.string.device_setting_no_schedul);
		else {
			for(GetEzScheduleResponseBean bean : responseBeens){
				// With entries whose times format as A and B, the loop builds "A, B": the first
				// pass adds no separator and each later pass adds one first.
				if (count != 0)
					scheduleTime += ", ";
				++count;
				scheduleTime += DateTimeUtils.hoursTo12hours(bean.getTime());
			}
		}
		return scheduleTime;
	}

	/**
	 * @param status - on / off
	 */
	private ArrayList<GetEzScheduleResponseBean> getTargetSchedule(ArrayList<GetEzScheduleResponseBean> beans, String status) {
		ArrayList<GetEzScheduleResponseBean> responsList = new ArrayList<GetEzScheduleResponseBean>();
		for(GetEzScheduleResponseBean bean : beans){
			// Keeps entries whose type is "device" and whose action equals status exactly, e.g.
			// "on" or "off"; entries of other types are never shown or re-sent.
			if(bean.getType().equals("device") && bean.getAction().equals(status))
				responsList.add(bean);
		}
		return responsList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, "mmm >>> onActivityResult, requestCode = " + requestCode
				+ ", resultCode = " + resultCode + ", data = " + data + ", mOriginalDevice = " + mDevice);

		// Child screens may have set their own callback, so this screen's handler is registered
		// again before any further replies.
		TLVCommand.getInstance().setCallback(mMsgHandler);			

		if(data != null){
			Log.d(TAG, "data intent.toString = "+ data.toString());
			// Screens that return a device replace mDevice entirely, so edits made inside them are
			// carried into the save.
			if(data.getParcelableExtra("device")!=null)
				mDevice = data.getParcelableExtra("device");
			switch (requestCode) {
				case RequestType.AUTO_ON:
					// The returned list replaces the on-schedules; the label and change flag are
					// refreshed from it.
					mOnEzScheduleBeans = data.getExtras().getParcelableArrayList("EXTRA_KEY_SAVE_DATA");
					timeAutoOn.setText(getScheduleTime(mOnEzScheduleBeans));
					autoTurnOn = isAutoOnModify();
					break;

				case RequestType.AUTO_OFF:
					mOffEzScheduleBeans = data.getExtras().getParcelableArrayList("EXTRA_KEY_SAVE_DATA");
					timeAutoOff.setText(getScheduleTime(mOffEzScheduleBeans));
					autoTurnOff = isAutoOffModify();
					break;

	            case RequestType.SET_ICON:
	                // The icon counts as changed only while it differs from the clone's, so
	                // picking the original icon again clears the flag.
	                changeIcon = !mDevice.getIcon().equals(mCloneDevice.getIcon());
	                int resId = getResources().getIdentifier(DeviceIconType.getPicIcon(mDevice.getIcon()), "drawable", getPackageName());
	                mChangeIconView.setImageResource(resId);
	                mChangeIconView.invalidate();
	                break;
	            case RequestType.SET_TIMER:
	            	mTimerStr = data.getStringExtra("EXTRA_KEY_TIMER");
	            	Log.d(TAG, "mTimerStr = " + mTimerStr);
	            	if(mTimerStr!=null) {
	            		// The countdown is shown as hours and minutes, for example "5400" becomes
	            		// "01:30".
	            		mTimerValue.setText(String.format(getText(R.string.device_setting_turn_off_hint).toString(),  covertTimerTime(Long.valueOf(mTimerStr))));
	            		// Adding the timer state makes the save queue also wait for the timer
	            		// reply; the contains check keeps a second visit from adding it twice.
	            		if (!mSaveCallbackList.contains(CallbackState.SWITCH_TIMER_SUCCESS))
	            			mSaveCallbackList.add(CallbackState.SWITCH_TIMER_SUCCESS);
	            	}
	            		            	
	            	// With no timer on the clone, any non-zero countdown is a change; otherwise it
	            	// is compared in whole seconds with the clone's end time, so a clone end time
	            	// of 1000 and now at 400 with "600" would count as unchanged.
	            	if (mCloneDevice.getProfile().getMore() == null) 
                        updateTimer = !(Long.valueOf(mTimerStr) == 0);
	            	else 	            	
	            	    updateTimer = !(( (System.currentTimeMillis() / 1000) + Long.valueOf(mTimerStr) ) == mCloneDevice.getProfile().getMore().getDeviceTimer());	            	    
	            	
	                break;	            	
	            case RequestType.TIME_ZONE:
	            	Log.d("timezone", "timezone " + data.getExtras().getString("ideKey"));
	            	Bundle bundle = getIntent().getExtras();
	            	// Only an OK result that carries an identifier updates the zone; a cancel
	            	// leaves the current values and flag alone.
	            	if(data.getExtras().getString("ideKey") != null && resultCode == RESULT_OK) {
		            	timezone_identifier = data.getExtras().getString("ideKey");
		            	
		            	Resources mRes = getResources();
		            	String strings[] = mRes.getStringArray(R.array.time_zone_offset); //  "+" "-"
		            	String strings_time_zone_city_code[] = mRes.getStringArray(R.array.time_zone_city_code);
		            	String strings_label[] = mRes.getStringArray(R.array.time_device_label);
		            	String time_zone_city_code = null;
		            	String label = null;
		            	// The three resource arrays are parallel: the index of the matching city
		            	// code also picks the offset and the label.
		            	for (int i = 0; i< strings_time_zone_city_code.length ; i++) {
	        				if( strings_time_zone_city_code[i] != null && strings_time_zone_city_code[i].equals(timezone_identifier) ) {
	        					time_zone_city_code = strings_time_zone_city_code[i];
	        					timezone_offset = strings[i];
	        					label = strings_label[i];
	        					break;
	        				}	        					
			            }
	        			
	        			// An identifier not found in the array falls back to fixed default zone
	        			// values on both the device and the screen fields.
	        			if(time_zone_city_code == null) {
	        				mDevice.setTimeZone("+00:00");
		            	  	mDevice.setTimeZoneIdentifier("GNW");	
		            	  	timezone_identifier = "GNW";
		            	  	timezone_offset = "+00:00";
		            	  	label = "Greenwich";
	        			}
	        			
	        			Log.d("timezone", "will setting timezone:" + timezone_offset + " id key:" + timezone_identifier);
			            timezone_label.setText(label);
			            // Re-derive the sign, hour and minute from the new offset.
			            splitTimeZone();
			            // Compares both offset and identifier with the clone; the
			            // non-short-circuit | evaluates both sides, and either difference sets the
			            // flag.
			            changeTimezone = !timezone_offset.equals(mCloneDevice.getTimeZone()) | 
			            		!timezone_identifier.equals(mCloneDevice.getTimeZoneIdentifier());
		            }
	            	
		            break;
		            
			}
           
            // Every non-null result recomputes whether Save should be shown, whichever request it
            // answered.
            showSaveBtn(checkSettingModify());                    
		}
	}

	/**
	 * Called once a save succeeds: closes the dialog and ends this screen.
	 */
	private void switchToMainScreen() {
        dismissProgressDialog();

        finish();
    }

	private void showProgressDialog() {
		// The dialog is created once and reused, and show is skipped while it is already up, so
		// repeated calls do not stack dialogs.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(FDeviceSettingActivity.this);
		}
		Log.e(TAG, "mProgressDialog.isShowing() ? " + mProgressDialog.isShowing());
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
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
	 * Request codes for startActivityForResult, telling onActivityResult which screen returned.
	 */
	class RequestType {	
		public static final int AUTO_ON = 0;
		public static final int AUTO_OFF = 1;
		public static final int SET_ICON = 2;
		public static final int SET_TIMER= 3;
		public static final int TIME_ZONE = 4;
	}	
	
    /**
     * Copies the edited values into mDevice before it is sent; the progress dialog opened here is
     * closed by the save queue.
     */
    private void doSetProfile(){
		
		showProgressDialog();
		String editDeviceName = UIUtils.escapeString(mEditDeviceName.getText().toString());
		mDevice.setName(editDeviceName);
		// Countdown and end time are stored only when the device has a profile and a countdown was
		// picked on the timer screen.
		if(mDevice.getProfile()!=null && mTimerStr!=null) {
			mDevice.getProfile().setPowerCountDown(mTimerStr);
			
            DeviceProfileMoreBean more = mDevice.getProfile().getMore();
            // Reuse the existing "more" bean when present so its other fields are kept; otherwise
            // start a new one.
            more = (more == null) ? new DeviceProfileMoreBean() : more;
	            
            if (mTimerStr != null) {
                more.setDeviceTimer(System.currentTimeMillis() / 1000 + Long.valueOf(mTimerStr));
                more.setOriginTimer(Long.valueOf(mTimerStr));
	            mDevice.getProfile().setMore(more);
            }
		}
		
		Log.e(TAG, "doSetProfile..... icon = " + mDevice.getIcon());
	}

	/**
	 * Removes from the device every schedule of type "device" in the loaded list, by name, before
	 * updateAllSchedule re-sends the edited ones.
	 */
	private void deleteAllSchedule() {
		for (GetEzScheduleResponseBean responseBean : mAllEzScheduleBeans) {
			if (responseBean.getType().equals("device"))
				TLVCommand.getInstance().delEzSchedule(mDevice.getGid(), responseBean.getName());
		}
	}

	/**
	 * Sends each on-schedule with true and each off-schedule with false, keeping its name, time
	 * and weekdays.
	 */
	private void updateAllSchedule() {
		for (GetEzScheduleResponseBean bean : mOnEzScheduleBeans) {
			TLVCommand.getInstance().setEzSchedule(
					mDevice.getGid(),
					bean.getName(),
					SCHEDULE_TYPE.DEVICE,
					true,
					bean.getTime(),
					bean.getWeekday());
		}
		for (GetEzScheduleResponseBean bean : mOffEzScheduleBeans) {
			TLVCommand.getInstance().setEzSchedule(
					mDevice.getGid(),
					bean.getName(),
					SCHEDULE_TYPE.DEVICE,
					false,
					bean.getTime(),
					bean.getWeekday());
		}
	}

    /**
     * Builds the time payload for a save and writes the resolved zone fields onto mDevice as a
     * side effect, so the profile sent afterwards carries them.
     */
    private TimeBean doUpdateTime(){
    	String mTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
  
    	Resources mRes = getResources();
    	String strings[] = mRes.getStringArray(R.array.time_zone_offset); //  "+" "-"
    	String strings_time_zone_city_code[] = mRes.getStringArray(R.array.time_zone_city_code);
    	
    	String time_zone_city_code = null;
    	String [] city_codes;
    	String [] day_savings;
    	int i = 0;
    	
		// City-code and daylight-saving arrays are indexed by the same position as the time zone
		// arrays, so all four must stay aligned in resources.
		city_codes = mRes.getStringArray(R.array.all_list_city_code);
		day_savings = mRes.getStringArray(R.array.all_list_daylight_saving);
    	
    	for (i=0; i < strings_time_zone_city_code.length ; i++) {
			if( strings_time_zone_city_code[i] != null && strings_time_zone_city_code[i].equals(timezone_identifier) ) {
				time_zone_city_code = strings_time_zone_city_code[i];
				mDevice.setTimeZone(strings[i]);
            	mDevice.setTimeZoneIdentifier(strings_time_zone_city_code[i]);
            	mDevice.setCityCode(city_codes[i]);
            	mDevice.setDaylightSaving(day_savings[i]);
				break;
			}	        					
		}
    	
		// No matching identifier: fixed default zone, city code and daylight-saving values are
		// used instead.
		if(time_zone_city_code == null) {
			mDevice.setTimeZone("+00:00");
        	mDevice.setTimeZoneIdentifier("GNW");	
        	mDevice.setCityCode("26");
        	mDevice.setDaylightSaving("true");
			
		}  

    	Log.d(TAG, "doSetTimeZone..... mTimestamp = " + mTimestamp + " TimeZone:" + mDevice.getTimeZone() + " IdentifierKey:" + mDevice.getTimeZoneIdentifier());

        // Timestamp is the current epoch time in seconds; the other fields come from the device as
        // set above.
        TimeBean bean = new TimeBean();
        
        bean.setTimestamp(mTimestamp);
        bean.setTimezone(mDevice.getTimeZone());
        bean.setIdentifierCode(mDevice.getTimeZoneIdentifier());
        bean.setCityCode(mDevice.getCityCode());
        bean.setDaylightSaving(mDevice.getDaylightSaving());
        
        return bean;
    }

	/**
	 * Resolves the zone shown on first load and records it on the clone as the baseline; runs only
	 * while timezone_identifier is still null.
	 */
	private void init_TimeZoneSetting(){
		if(timezone_identifier == null) {
			timezone_identifier = mDevice.getTimeZoneIdentifier();
			timezone_offset = mDevice.getTimeZone();
			Log.d(TAG,"timezone= "+timezone_identifier + " " + timezone_offset);
			Resources mRes = getResources();
	        String strings_time_zone_city_code[] = mRes.getStringArray(R.array.time_zone_city_code);
			String strings[] = mRes.getStringArray(R.array.time_zone_offset); //  "+" "-"
			String strings_label[] = mRes.getStringArray(R.array.time_device_label);
			String time_zone_city_code = null;
			String label = null;
			
			SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", 
					Context.MODE_PRIVATE);
            
			// With the per-device "is_set_time" flag set, the phone's zone replaces the device's
			// reported one, both on mDevice and as the identifier to look up.
			if( settings.getBoolean("is_set_time" + mDevice.getGid(), false) ) {
				String[] result = DateTimeUtils.getPhoneTimezone(mContext);
                Log.d(TAG, "idetifer:" + result[0] + "offset:" + result[1]);
                mDevice.setTimeZoneIdentifier(result[0]);
                mDevice.setTimeZone(result[1]);
                timezone_identifier = result[0];
			
        		int i = 0;
        		for (i = 0; i< strings_time_zone_city_code.length ; i++) {
        			if( strings_time_zone_city_code[i] != null && strings_time_zone_city_code[i].equals(timezone_identifier) ) {
        				time_zone_city_code = strings_time_zone_city_code[i];
        				timezone_offset = strings[i];
        				label = strings_label[i];
        				break;
        			}	        					
	            }
                
			} else { //from real device timezone code 
				// Without the flag, the identifier the device reported is looked up as is.
				int i = 0;

        			for ( i = 0; i< strings_time_zone_city_code.length ; i++) {
						if( strings_time_zone_city_code[i] != null && strings_time_zone_city_code[i].equals(timezone_identifier) ) {
							time_zone_city_code = strings_time_zone_city_code[i];
							timezone_offset = strings[i];
							label = strings_label[i];
							break;
						}	        					
	        		}
			}
            
        		// An identifier absent from the resource array falls back to fixed default values,
        		// on mDevice and in the fields used below.
        		if(time_zone_city_code == null) {
        			mDevice.setTimeZone("+00:00");
	            	mDevice.setTimeZoneIdentifier("GNW");	
	            	timezone_offset = "+00:00";
	            	timezone_identifier = "GNW";	            	
	            	label = "Greenwich";
        		}  
        		
         		Log.d(TAG,"timezone - init get timezone:" + timezone_offset + " id key:" + timezone_identifier);
         		// Storing the resolved values on the clone means changeTimezone later compares
         		// against what the screen first showed, not the raw device data.
         		mCloneDevice.setTimeZone(timezone_offset);
         		mCloneDevice.setTimeZoneIdentifier(timezone_identifier);
        		 		
        		splitTimeZone();
        		
        		timezone_label.setText(label);
        		
		}
	}
	
	/**
	 * The four load replies the progress dialog waits for; failure replies remove the matching
	 * success entry as well, so each request is counted once either way.
	 */
	private void initInitCallBackList(){
		mInitCallbackList = new InitCallbackQueue();				
		mInitCallbackList.add(CallbackState.CHECK_FIRMWARE_SUCCESS);
		mInitCallbackList.add(CallbackState.GET_SCHEDULE_SUCCESS);
		mInitCallbackList.add(CallbackState.GET_DEVICE_TIME_SUCCESS);
		mInitCallbackList.add(CallbackState.GET_PROFILE_SUCCESS);	
	}
	
	/**
	 * Both profile outcomes start in the queue; whichever reply arrives is removed, and the one
	 * left behind tells removeCallbackAndCheck how the save ended.
	 */
	private void initSaveCallbackList(){
		mSaveCallbackList = new SaveCallbackQueue();		
		
		mSaveCallbackList.add(CallbackState.SET_PROFILE_SUCCESS);
		mSaveCallbackList.add(CallbackState.SET_PROFILE_FAILURE);
	}	
	
	/**
	 * Empty subclasses used only as type tags, letting removeCallbackAndCheck tell the two queues
	 * apart with instanceof.
	 */
	private class InitCallbackQueue extends ArrayList<CallbackState> {		
	}
	
	private class SaveCallbackQueue extends ArrayList<CallbackState> {		
	}
	
	/**
	 * Removes one pending state, then reacts to what is left: an empty init queue closes the
	 * dialog, a save queue down to one entry ends the save, and any other size keeps waiting.
	 */
	private void removeCallbackAndCheck(ArrayList<CallbackState> callbacklist, CallbackState callbackState){		
		
    	Log.d(TAG, callbacklist + " remove callbackState:" +  callbackState);
    	callbacklist.remove(callbackState);
    	// Removing a state that is not in the list changes nothing, so a duplicate reply does not
    	// shrink the queue further.
    	if(callbacklist.size() == 0) {
    		if(callbacklist instanceof InitCallbackQueue)
    			if(initIsDismissDialog == false) {
    				dismissProgressDialog();
    				initIsDismissDialog = true;
    			}
    		
    	} else if(callbacklist.size() == 1) {
    		// The save queue reaches size 1 only once any timer entry has been removed, so the
    		// outcome waits for the timer reply too.
    		if(callbacklist instanceof SaveCallbackQueue) {

    			// The failure entry still being present means the success reply removed its own
    			// entry: report success and leave the screen.
    			if(callbacklist.get(0) == CallbackState.SET_PROFILE_FAILURE) {
    				Log.d(TAG,"Saving profile successfully, dismissing dialog.");
    				dismissProgressDialog();
                    showToast(getResources().getString(R.string.device_setting_save_profile_success));
    				switchToMainScreen();
    				
    			} else if(callbacklist.get(0) == CallbackState.SET_PROFILE_SUCCESS) {
    				Log.d(TAG,"Saving profile filured, dismissing dialog.");
    				dismissProgressDialog();
    				Toast.makeText(mContext, mContext.getResources().getString(R.string.device_setting_failed_to_save_setting),  Toast.LENGTH_SHORT).show();
    				
    				// After a failed save, a fresh queue with both outcomes is built so the user
    				// can try again; a timer entry added earlier is not part of it.
    				initSaveCallbackList(); 
    			}
    			
    		} 
    		
    	} else {
    		Log.d(TAG, "Still waiting for callback:" + callbacklist);
    	}
    	
	}
    
	/**
	 * Static with a weak reference so the handler, held by the singleton as its callback, does not
	 * keep a finished activity alive; a collected activity makes every message a no-op.
	 */
	private static class MsgHandler extends Handler {
        
        private final WeakReference<FDeviceSettingActivity> mActivity; 
        
        public MsgHandler(FDeviceSettingActivity activity) {
            mActivity = new WeakReference<FDeviceSettingActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
                        
            final FDeviceSettingActivity activity = mActivity.get();
            if (activity == null)
                return;
            // msg.what is used as an index into CallbackState.values(), so anything outside that
            // range is logged and dropped.
            if (msg.what < 0 || msg.what >= CallbackState.values().length) {
            	Log.e(activity.TAG, "invalid msg");
                return;
            }
            
            CallbackState state = CallbackState.values()[msg.what];
            switch (state){
                case CHECK_FIRMWARE_SUCCESS:
                	Log.e(activity.TAG, "CHECK_FIRMWARE_SUCCESS");
                	try {
	                	// The queue entry is removed before parsing, so a malformed JSON body
	                	// still lets loading finish.
	                	activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.CHECK_FIRMWARE_SUCCESS);                  	
	                	
	                	String json = (String)msg.obj;
	                	JSONObject jObject = new JSONObject(json);
	                	if(jObject!=null)	{
	                		activity.mFirmwareTextView.setText(jObject.getString("version"));
	                		activity.sendDevVersionToGA(activity.mDevice.getMac(), jObject.getString("version"));
	                	}
	                	
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    break;  
                case CHECK_FIRMWARE_FAILURE:
                	Log.e(activity.TAG, "CHECK_FIRMWARE_FAILURE");
                    // Failure removes the success entry, so the init queue can still empty.
                    activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.CHECK_FIRMWARE_SUCCESS);
                    break;               
                case UPGRADE_FIRMWARE_SUCCESS:
                	Log.e(activity.TAG, "UPGRADE_FIRMWARE_SUCCESS");
                	activity.dismissProgressDialog();
                	// On upgrade success, the firmware progress screen is opened and this screen
                	// finishes.
                	Intent firmwareIntent = new Intent(activity, FUpgradeFirmware.class);
                    activity.startActivity(firmwareIntent);
                    Log.i(activity.TAG, "show upgrading progress view: FUpgradeFirmware");
                    activity.finish();
                    break;
                case UPGRADE_FIRMWARE_FAILURE:
                	Log.e(activity.TAG, "UPGRADE_FIRMWARE_FAILURE");
                    activity.dismissProgressDialog();
                    UIUtils.showAlertDialog(activity, R.string.update_firmware_fail);
                    break;
                case SET_PROFILE_SUCCESS:
                	Log.e(activity.TAG, "SET_PROFILE_SUCCESS");
                	// Profile replies count for the save queue only after the user confirmed Save;
                	// the flag is cleared so a second reply is not counted.
                	if (activity.mDidSave) {
						activity.removeCallbackAndCheck(activity.mSaveCallbackList, CallbackState.SET_PROFILE_SUCCESS);
						activity.mDidSave = false;
					}
                    break;
                case SET_PROFILE_FAILURE:
                	Log.e(activity.TAG, "SET_PROFILE_FAILURE");
                	activity.removeCallbackAndCheck(activity.mSaveCallbackList, CallbackState.SET_PROFILE_FAILURE);
                	activity.mDidSave = false;
                    break;
                case RESET_DEFAULT_SUCCESS:
                	Log.e(activity.TAG, "RESET_DEFAULT_SUCCESS");
                	// Unregistered at once so no further replies reach this screen while the
                	// delayed steps run.
                	TLVCommand.getInstance().setCallback(null);
                    	
                	// After 20000 ms (20 seconds), the dialog closes, the go-home alert appears,
                	// and the device is dropped from the global device map and from the
                	// single-device cache.
                	postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							activity.dismissProgressDialog();
				            UIUtils.showAlertDialog(activity.mContext, R.string.device_reset_to_default_success, activity.mGoHomeListener);
				            TLVCommand.getInstance().getGlobalDevices().remove(activity.mDevice.getGid());
				            TLVCommand.getInstance().clearSingleCache(activity.mDevice.getGid());
						}
					}, 20000);
                	                	
                    break;                    
                case RESET_DEFAULT_FAILURE:
                	Log.e(activity.TAG, "RESET_DEFAULT_FAILURE");
                    activity.dismissProgressDialog();
                    UIUtils.showAlertDialog(activity.mContext, R.string.device_reset_to_default_fail);
                    break;
                case GET_SCHEDULE_SUCCESS:
                	Log.e(activity.TAG, "GET_SCHEDULE_SUCCESS result = " + (String)msg.obj);
					activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_SCHEDULE_SUCCESS);
					// Schedules are read from the device stored in TLVCommand's global map under
					// this gid, not from msg.obj, which is only logged.
					GetEzScheduleResponseBean[] responseBeans = ((Device) TLVCommand.getInstance().getGlobalDevices().get(activity.mDevice.getGid())).getEzScheduleResponseBean();
					activity.mAllEzScheduleBeans = new ArrayList<GetEzScheduleResponseBean>(Arrays.asList(responseBeans));
					activity.mOnEzScheduleBeans = activity.getTargetSchedule(
							activity.mAllEzScheduleBeans, "on");
					activity.mOffEzScheduleBeans = activity.getTargetSchedule(
							activity.mAllEzScheduleBeans, "off");
					activity.timeAutoOn.setText(activity.getScheduleTime(activity.mOnEzScheduleBeans));
					activity.timeAutoOff.setText(activity.getScheduleTime(activity.mOffEzScheduleBeans));
                    break;
                case GET_SCHEDULE_FAILURE:
                	 activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_SCHEDULE_SUCCESS);
                	 Log.d(activity.TAG, "GET_SCHEDULE_FAILURE");
                     break; 
                case SWITCH_TIMER_SUCCESS:
                	Log.e(activity.TAG, "SWITCH_TIMER_SUCCESS");
                	activity.removeCallbackAndCheck(activity.mSaveCallbackList, CallbackState.SWITCH_TIMER_SUCCESS);
                	break;
                case SWITCH_TIMER_FAILURE:
                	Log.e(activity.TAG, "SWITCH_TIMER_FAILURE");
                	// A timer failure removes the same entry as success, so the save still reaches
                	// its profile outcome.
                	activity.removeCallbackAndCheck(activity.mSaveCallbackList, CallbackState.SWITCH_TIMER_SUCCESS);
                	break;
                case GET_DEV_INFO_SUCCESS:                	
                    Log.e(activity.TAG, "GET_DEV_INFO_SUCCESS");                    
                    if (TLVCommand.QC_MODE) {
                        // In QC mode msg.obj carries a DeviceInfo; an empty MAC from the device
                        // falls back to the one this screen already has.
                        TLVCommand.DeviceInfo info = (DeviceInfo) msg.obj;
                        activity.mDeviceInfoText.setText(
                                String.format(
                                    "Gid = %s \nMac = %s \nCustomer = %s \nVender = %s \nLan IP = %s \nWan IP = %s \nModel = %s \nSerial = %s \nVersion = %s \ncountry_code = %s \neeprom_status = %s \nCA_status = %s \nCA_info = %s",
                                    activity.mDevice.getGid(), UIUtils.isStringEmpty(info.mac) ? activity.mDevice.getMac() : info.mac, 
                                    info.customer, info.vendor, info.lan_ip, info.wan_ip, info.model, info.serial,
                                    info.version, info.country_code, info.eeprom_status, info.ca_status, info.ca_info
                                    ));
                    }
                    break;
                    
                case GET_DEV_INFO_FAILURE:
                    Log.e(activity.TAG, "GET_DEV_INFO_FAILURE");
                    if (TLVCommand.QC_MODE) {
                        activity.mDeviceInfoText.setText("Get device info failed.");
                    }
                    break;         
                    
                case GET_DEVICE_TIME_SUCCESS:
                	Log.e(activity.TAG, "GET_DEVICE_TIME_SUCCESS");
                    activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_DEVICE_TIME_SUCCESS);
                    String jsonStr_ = (String)msg.obj;
                    Log.d("timezone", "get timezone success " + jsonStr_);
                    if(jsonStr_ != null) {
                    	// msg.obj here is the zone identifier string; it is stored on the device
                    	// before init_TimeZoneSetting resolves it.
                    	activity.mDevice.setTimeZoneIdentifier(jsonStr_);
                    	activity.init_TimeZoneSetting();			                		
                	}		                					                	
                    // Besides the dismissal inside removeCallbackAndCheck, this closes the dialog
                    // directly whenever the init queue is empty after this reply.
                    if (activity.mInitCallbackList.isEmpty())
                    	activity.dismissProgressDialog();
                    break;
                case GET_DEVICE_TIME_FAILURE:
                	Log.e(activity.TAG, "GET_DEVICE_TIME_FAILURE");
                	activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_DEVICE_TIME_SUCCESS);
                	Log.d("timezone", "get timezone fail " + activity.mDevice.getGid());
                	if (activity.mInitCallbackList.isEmpty())
                		activity.dismissProgressDialog();
                	break;
                    
                case GET_PROFILE_SUCCESS:
            		Log.e(activity.TAG, "GET_PROFILE_SUCCESS");

            		try {
						activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_PROFILE_SUCCESS);
	
						String json = (String)msg.obj;
						Log.d(activity.TAG, "GET_PROFILE_SUCCESS json:" + json);
						JSONObject jObject = new JSONObject(json);
						// power_delivery is a count of seconds; convertTime formats it, for
						// example 3661 becomes "1h, 1min, 1sec".
						if (jObject.has("power_delivery")) {
							long powerTime = Long.parseLong(jObject.getString("power_delivery"));
							String powerTimeHourMinSec = activity.convertTime(powerTime);
							activity.mPowerDeliveryTime.setText(powerTimeHourMinSec);
						
							SharedPreferences settings = activity.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
							// With the "is_set_time" flag set, last power on and off times are
							// taken as GMT and shown in the phone's offset; otherwise the strings
							// are shown as received.
							if(settings.getBoolean("is_set_time" + activity.mDevice.getGid(), false)){
								String [] result = DateTimeUtils.getPhoneTimezone(activity);
								Log.d(activity.TAG, "not set time zone yet offset:" + result[1]);
								SimpleDateFormat sdfInGMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								SimpleDateFormat sdfInPhoneTimeZone = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								try {
									sdfInGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
									// The zone name is "GMT" followed by the phone's offset, so
									// "+08:00" makes "GMT+08:00", and 10:00:00 GMT is shown as
									// 18:00:00.
									sdfInPhoneTimeZone.setTimeZone(TimeZone.getTimeZone("GMT" + result[1]));
									// A literal "NULL" or a blank last_power_on shows the default
									// text instead of being parsed.
									if(!jObject.getString("last_power_on").equals("NULL") && !jObject.getString("last_power_on").trim().equals("")) {
										Date powerOnDate = sdfInGMT.parse(jObject.getString("last_power_on"));
										activity.mLastPowerOnTime.setText(sdfInPhoneTimeZone.format(powerOnDate));
										Log.d(activity.TAG, "powerOnTime result:" + sdfInPhoneTimeZone.format(powerOnDate));
									} else {
										activity.mLastPowerOnTime.setText(activity.getString(R.string.device_setting_last_power_on_time_default));
									}									
									
									// last_power_off is parsed without the "NULL" check; a
									// ParseException is caught and leaves the view as it was.
									Date powerOffDate = sdfInGMT.parse(jObject.getString("last_power_off"));									
									activity.mLastPowerOffTime.setText(sdfInPhoneTimeZone.format(powerOffDate));
									Log.d(activity.TAG, "powerOffTime result:" + sdfInPhoneTimeZone.format(powerOffDate));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
							} else {
								if(!jObject.getString("last_power_on").equals("NULL") && !jObject.getString("last_power_on").trim().equals(""))
									activity.mLastPowerOnTime.setText(jObject.getString("last_power_on"));
								else
									activity.mLastPowerOnTime.setText(activity.getString(R.string.device_setting_last_power_on_time_default));
								
								activity.mLastPowerOffTime.setText(jObject.getString("last_power_off"));
							}
							
						}
						else
							activity.mPowerDeliveryTime.setText("Get power info failed.");
						
						// power_countdown is seconds and is shown as HH:mm through
						// covertTimerTime.
						if (jObject.has("power_countdown"))
							activity.mTimerValue.setText(String.format(activity.getText(R.string.device_setting_turn_off_hint).toString(),
									activity.covertTimerTime(Long.valueOf(jObject.getString("power_countdown")))));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

            		break;
                	
                case GET_PROFILE_FAILURE:
                	Log.e(activity.TAG, "GET_PROFILE_FAILURE");
                	activity.removeCallbackAndCheck(activity.mInitCallbackList, CallbackState.GET_PROFILE_SUCCESS);
                	activity.mPowerDeliveryTime.setText("Get power info failed.");
                	break;
                case SET_DEVICE_TIME_SUCCESS:
               		 Log.d(activity.TAG, "SET_DEVICE_TIME_SUCCESS");
                     break;
                
                case SET_DEVICE_TIME_FAILURE:
                	Log.e(activity.TAG, "SET_DEVICE_TIME_FAILURE");
                	break;
                    
                default:
                    break;
            }
        }
    }
	
	
	/**
	 * Reports the device MAC, the app's versionName and the firmware version as one JSON string in
	 * an analytics event; a JSON or package lookup error is only printed.
	 */
	private void sendDevVersionToGA(String deviceMac, String fwVersion) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("buzzi_mac", deviceMac);
			jsonObject.put("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			jsonObject.put("fw_version", fwVersion);
			Log.d(TAG, "GET_VERSION GA json: " + jsonObject.toString());
			sendEvent(ScreenName.getName(TAG), "GetVersion", jsonObject.toString());

		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Created when the activity is constructed, so every setCallback call in this class registers
	 * the same handler.
	 */
	private final MsgHandler mMsgHandler = new MsgHandler(this);      

    private final DialogInterface.OnClickListener mGoHomeListener =new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    
                	Intent intent = new Intent(FDeviceSettingActivity.this, FHomeActivity.class);
					// CLEAR_TOP brings back an existing home screen and finishes the activities
					// above it, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
                	
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * On confirmation, applies all edits and sends them; the reply handling in
     * removeCallbackAndCheck finishes the flow.
     */
    private final DialogInterface.OnClickListener mSaveListener =new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	sendEvent(ScreenName.getName(TAG), "SaveSettings", "device");

					// Set before any command goes out so the SET_PROFILE_SUCCESS reply is counted
					// toward the save queue.
					mDidSave = true;

                	// doUpdateTime runs first because it writes the resolved zone onto mDevice,
                	// and doSetProfile and the commands below send that same device object.
                	TimeBean bean = doUpdateTime();       

                	doSetProfile();

					// Delete then re-add: every loaded device schedule is removed, then the edited
					// on and off lists are sent again.
					deleteAllSchedule();
					updateAllSchedule();

                    // The time is sent with the profile when the zone changed or this device's
                    // "is_set_time" flag is set; otherwise the command that leaves the time out is
                    // used.
                    if( changeTimezone ) {
                    	TLVCommand.getInstance().setMultiCmd(mDevice.getGid(), mDevice, mTimerStr, bean);
	                } else {
	                	SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", 
	    						Context.MODE_PRIVATE);
	                	if( settings.getBoolean("is_set_time" + mDevice.getGid(), false) ) {
                            TLVCommand.getInstance().setMultiCmd(mDevice.getGid(), mDevice, mTimerStr, bean);
	                	} else {
	                		TLVCommand.getInstance().setMultiCmd_without_setTime(mDevice.getGid(), mDevice, mTimerStr, bean);
	                	}
                        
	                }
                    
                    // The edited device is also sent to the cloud service.
                    OkhttpServiceManager.getInstance().editDevice(FDeviceSettingActivity.this, mDevice);
                    SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", 
    						Context.MODE_PRIVATE);
                    // The flag is cleared after saving, so the phone's zone is not pushed again on
                    // the next cancel or load.
                    settings.edit().putBoolean("is_set_time" + mDevice.getGid(), false).apply();		

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

	/**
	 * Device-info text view, assigned only in QC mode.
	 */
	private TextView mDeviceInfoText;

	/**
	 * Splits seconds into days, hours, minutes and seconds, skipping leading zero units: 3600
	 * gives "1h, 0min, 0sec", 90061 gives "1d, 1h, 1min, 1sec", and 0 gives "0sec".
	 */
	private String convertTime(long time) {
		String result = "";
		boolean hasValue = false;
		int[] timeValue = new int[4];
		int[] timeDivideUnit = { 24 * 3600, 3600, 60, 1 };
		String[] units = { "d", "h", "min", "sec"};
		for (int i = 0; i < timeDivideUnit.length; ++i) {
			timeValue[i] = (int) (time / timeDivideUnit[i]);
			time = time % timeDivideUnit[i];
			// Once a non-zero unit has appeared, every smaller unit is printed even when zero, and
			// a separator follows each unit except seconds.
			if (timeValue[i] != 0 || hasValue) {
				hasValue = true;
				result += timeValue[i] + units[i];
			} else
				continue;
			if (i != (timeValue.length - 1))
				result += ", ";
		}
		if (result.equals(""))
			result = "0sec";
		return result;
	}
	
	/**
	 * Seconds to "HH:mm", dropping leftover seconds: 5400 gives "01:30" and 59 gives "00:00".
	 */
	private String covertTimerTime(long time) {
		long hour = (int) (time / 3600);
		long minute = (int) (time % 3600 / 60);
		String result = String.format("%02d", hour) + ":" + String.format("%02d", minute);
		return result;
	}	
	
	/**
	 * Parses an offset such as "+05:30" into sign "+", hour 5 and minute 30; a "+" is checked
	 * before "-", and an offset with no colon leaves hour and minute as they were.
	 */
	private void splitTimeZone() {
		String temp = "";
		Log.d(TAG,"timezone_offset = " + timezone_offset);
		// replace removes every occurrence of the sign, not just a leading one.
		if(timezone_offset.contains("+")) {
			timezoneSignSymbol = "+";
			temp = timezone_offset.replace("+", "");
			
		} else if(timezone_offset.contains("-")) {    			
			timezoneSignSymbol = "-";
			temp = timezone_offset.replace("-", "");
		}
		if(temp.contains(":")) {
			timezoneHour = Integer.valueOf(temp.split(":")[0]);
			timezoneMin = Integer.valueOf(temp.split(":")[1]);
		}			
	}

	/**
	 * Returns true only when the local IR database holds fewer than five rows for this device id;
	 * a null cursor returns false.
	 */
	private boolean isAddIrRc(String deviceID) {

		boolean got_permission = false;

		AddIRDBHelper IR_DB = new AddIRDBHelper(FDeviceSettingActivity.this);
		SQLiteDatabase db = IR_DB.getReadableDatabase();

		String[] columns = new String[]{"_id"};
		String select_str = String.format("%s=?", "_DeviceId");
		String[] Orders = new String[] { deviceID };

		// Only the row count matters, so just the _id column is selected, filtered by the
		// _DeviceId column.
		Cursor cur = db.query("IR_MAIN", columns, select_str, Orders, null, null, null);
		if(cur != null) {
			int count = cur.getCount();
			Log.d(TAG, "count=" + String.valueOf(count));
			cur.close();
			if (count < 5) {
				Log.d(TAG, "One BUZZI with less than 5 IR, got add new IR remote permission.");
				got_permission = true;
			} else {
				Log.d(TAG, "One BUZZI with 5 IR, refused to add new IR remote.");
				got_permission = false;
			}
		} else {
			Log.i(TAG,"query failure");
		}
		IR_DB.close();
		return got_permission;
	}

	/**
	 * Returns true whenever called, so any list returned from the auto-on screen turns on Save.
	 */
	private boolean isAutoOnModify() {
		Log.d(TAG, "isAutoOnModify()");
		return true;
	}

	private boolean isAutoOffModify() {
		Log.d(TAG, "isAutoOffModify()");
		return true;
	}

	/**
	 * True when any of the six change flags is set; each flag is recomputed only by the handler
	 * for its own setting.
	 */
	private boolean checkSettingModify() {
		Log.d(TAG, "changeIcon: " + changeIcon + ", modifySsid: " + modifySsid
				+ ", changeTimezone: " + changeTimezone + ", updateTimer: " + updateTimer
				+ ", autoTurnOn: " + autoTurnOn + ", autoTurnOff: " + autoTurnOff);
		return changeIcon || modifySsid || changeTimezone || updateTimer
				|| autoTurnOn || autoTurnOff;
	}

	/**
	 * INVISIBLE rather than GONE keeps the Save slot's space in the title bar while it is hidden.
	 */
	private void showSaveBtn(boolean hasModified) {
		backTxt.setText(hasModified ? getResources().getString(R.string.btn_cancel) : getResources().getString(R.string.btn_back));
		nextTxt.setVisibility(hasModified ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Builds a rename dialog whose OK button validates before closing; the name is copied into
	 * mEditDeviceName only when it is non-empty and valid.
	 */
	private Dialog nameEditDialog() {

		final EditText editText = new EditText(this);
		editText.setText(mEditDeviceName.getText());
		editText.setSingleLine(true);
		InputFilter[] filterArray = new InputFilter[1];
		// Input is capped at 20 characters by the length filter.
		filterArray[0] = new InputFilter.LengthFilter(20);
		editText.setFilters(filterArray);
		editText.setMaxLines(1);
		// The soft keyboard is requested in a post so it runs after the focus change has been
		// handled.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editText.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		editText.requestFocus();

		// The positive button starts with no listener; onShow replaces its click handler so a bad
		// name shows an alert without closing the dialog.
		final AlertDialog editDialog = new AlertDialog.Builder(this).setView(editText)
				.setTitle(R.string.rename)
				.setPositiveButton(getResources().getString(R.string.btn_ok), null)
				.setNegativeButton(getResources().getString(R.string.btn_cancel), null).create();

		editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button btnSave = editDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String edit = editText.getText().toString();
						// Empty input and invalid input each show their own alert and leave the
						// dialog open.
						if (edit.length() != 0 && !edit.isEmpty()) {
							if (UIUtils.isDeviceNameValid(edit)) {
								mEditDeviceName.setText(edit);
								editDialog.dismiss();
							} else
								UIUtils.showAlertDialog(FDeviceSettingActivity.this, R.string.device_setting_device_name_not_valid);
						} else
							UIUtils.showAlertDialog(FDeviceSettingActivity.this, R.string.device_setting_device_name_empty);
					}
				});
			}
		});
		return editDialog;
	}
}
