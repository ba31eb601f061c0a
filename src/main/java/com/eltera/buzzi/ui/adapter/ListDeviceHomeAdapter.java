/*
 * Backs the home screen's device list by turning each Device from a map into a row showing its
 * power state, status icon and badges for schedules, group, timer and pairing, and by sending row
 * taps to setting, control or help screens. setSource copies the map and keeps its keys in an
 * array whose order fixes row positions, and getItem and getView read devices through that array.
 * A power tap shows a spinning drawable and sends an on or off command through the SwitchExecuter
 * singleton. switchSuccess, switchFailed or a SWITCH_SUCCESS from TLVCommand then redraws the list
 * on the UI thread. Those callbacks cast the context to Activity and tap handlers cast it to
 * GAActivity, so the adapter must be built with such an activity.
 */
package com.eltera.buzzi.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.ui.FDeviceSettingActivity;
import com.eltera.buzzi.ui.FDeviceSettingAutoSwitchActivity.ScheduleName;
import com.eltera.buzzi.ui.FDeviceSettingInputPINActivity;
import com.eltera.buzzi.ui.FIRControlActivity;
import com.eltera.buzzi.ui.FIRRcInfoActivity;
import com.eltera.buzzi.ui.FLgtDeviceSettingActivity;
import com.eltera.buzzi.ui.SelectHelpBehaviorActivity;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.Device.DeviceType;
import com.eltera.cloud.SwitchExecuter;
import com.eltera.cloud.SwitchExecuter.SwitchExecuterCallback;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.TLVCommand.TLVCommandCallback;
import com.eltera.utils.DeviceIconType;
import com.eltera.utils.GAActivity;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.ScreenName;
import com.eltera.utils.UIUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ListDeviceHomeAdapter extends BaseAdapter implements
SwitchExecuterCallback, TLVCommandCallback {

	private final String TAG = this.getClass().getSimpleName();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The adapter's own map: setSource replaces its entries, so later changes to the caller's map
	 * do not show until setSource is called again.
	 */
	private Map<String, Device> mDeviceList = new HashMap<String, Device>();
	/**
	 * Row order: position i shows the device stored under mKeys[i]; it stays null until setSource
	 * is first called.
	 */
	private String[] mKeys;
	private static final int STATUS_ON = R.drawable.ico_status_on;
	private static final int STATUS_OFF = R.drawable.ico_status_off;
	/**
	 * Becomes 1 once the app-too-old dialog has been shown, so the dialog appears at most once for
	 * this adapter instance.
	 */
	private int versionAlertflag = 0;
	/**
	 * Must be set through setAppVer before any row can meet the version-alert condition, because
	 * compareVersion calls replaceAll on it.
	 */
	private String AppVer;

	public ListDeviceHomeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// Registers with the TLVCommand singleton so that its callbacks reach handleCallback
		// below.
		TLVCommand.getInstance().setCallback(this);
	}
	
	public void setAppVer(String AppVersion){
		// A version of "2.3" is stored as "v2.3", and compareVersion strips the "v" again before
		// comparing.
		AppVer = "v" + AppVersion;
	}
	
	/**
	 * Set the device list source
	 * 
	 * @param list
	 */
	public void setSource(Map<String, Device> list) {
		mDeviceList.clear();
		try {
			mDeviceList.putAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mKeys = null;
		// Keys come from the argument map's key set in that map's iteration order, which becomes
		// the row order; for a HashMap that order is not sorted.
		mKeys = list.keySet().toArray(new String[list.size()]);
		super.notifyDataSetChanged();
	}

	public Map<String, Device> getList() {
		return this.mDeviceList;
	}

	@Override
	public int getCount() {
		// The count comes from the map while getItem indexes mKeys; setSource fills both from the
		// same map, so they agree.
		return mDeviceList != null ? mDeviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Device item = null;
		// A position past the end of mKeys yields null, and getView then returns the row without
		// binding anything to it.
		if (mDeviceList != null && position <= mKeys.length - 1) {
			item = mDeviceList.get(mKeys[position]);			
		}
		return item;
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so ids do not follow a device when setSource changes the
		// order.
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final View view;
		// A recycled row keeps its old listeners and visibility, which is why the branches below
		// set the visibility of the views they show or hide.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.home_device_item, null);
		} else {
			view = convertView;
		}

		final Device device = (Device) getItem(pos);
		if (null != device) {

			ImageView ivStatus = (ImageView) view
					.findViewById(R.id.ivStatus);

			LinearLayout llFuncion = (LinearLayout) view
					.findViewById(R.id.llFuncion);

			TextView tvNameDevice = (TextView) view
					.findViewById(R.id.tvNameDevice);

			final ImageView ivArror = (ImageView) view
					.findViewById(R.id.ivArrow);
			final ImageView ivPower = (ImageView) view
					.findViewById(R.id.ivPower);

			final ImageView ivBg = (ImageView) view.findViewById(R.id.ivbg);
			final ImageView ivAutoOff = (ImageView) view.findViewById(R.id.ivAutoOff);
			final ImageView ivAutoOn = (ImageView) view.findViewById(R.id.ivAutoOn);
			final ImageView ivTimer = (ImageView) view.findViewById(R.id.ivTimer);
			final ImageView ivGroup1 = (ImageView) view.findViewById(R.id.ivGroup1);
			final View groupColorView = view.findViewById(R.id.groupColorView);			
			
			final ImageView ivRemote = (ImageView) view.findViewById(R.id.ivRemote);
			
			final ImageView offlineTxt = (ImageView) view.findViewById(R.id.offlineTxt);

			// set onClick listener-->jump to device setting page...
			ivBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Conditions are tried in order. A remote control opens FIRRcInfoActivity, and
					// an unpaired device with isFirmwareLagerThan18 opens PIN entry in mode 1.
					// Otherwise a connected device whose customer starts with "BUZZILGT" opens
					// light settings, any other connected device opens device settings, and a
					// paired offline device opens help. An unpaired offline device without
					// isFirmwareLagerThan18 opens nothing.
					if (device.getType().equals(DeviceType.RC)) {
						((GAActivity) mContext).sendEvent(
								ScreenName.getName("FHomeActivity"), 
								"RCSettings");
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, FIRRcInfoActivity.class);
						mIntent.putExtra("device", device);
						mContext.startActivity(mIntent);
					}				
					else if(device.isFirmwareLagerThan18() && !device.isPaired()){
						Intent mIntent = new Intent(mContext, FDeviceSettingInputPINActivity.class);
						mIntent.putExtra("device", device);
						mIntent.putExtra("mode", 1);						
						mContext.startActivity(mIntent);
					}	
					else if (device.isConnected()
							&& device.getProfile() != null && device.getProfile().getCustomer() != null
							&& device.getProfile().getCustomer()
									.indexOf("BUZZILGT") == 0){
						((GAActivity) mContext).sendEvent(
								ScreenName.getName("FHomeActivity"), 
								"BUZZILightSettings");
						// Clears the new-device mark in preferences once the user opens this
						// device's settings.
						matchNewDevice(device.getGid());
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, FLgtDeviceSettingActivity.class);
						mIntent.putExtra("device", device);
						mContext.startActivity(mIntent);
					} else if (device.isConnected()) {
						((GAActivity) mContext).sendEvent(
								ScreenName.getName("FHomeActivity"), 
								"BUZZISettings");
						matchNewDevice(device.getGid());
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, FDeviceSettingActivity.class);
						mIntent.putExtra("device", device);
						mContext.startActivity(mIntent);
					} else if (device.isPaired() && device.isConnected() == false) {
						Log.d(TAG, "open SelectHelpBehaviorActivity");
						Intent mIntent = new Intent();
						mIntent.setClass(mContext,
								SelectHelpBehaviorActivity.class);
						mIntent.putExtra("device", device);
						mContext.startActivity(mIntent);
					}

				}
			});

			// The alert is shown at most once per adapter, and only for IR revision "09".
			// Versions are compared part by part as numbers, so "v1.10" is newer than "v1.9". Any
			// non-digit prefix, such as the "v" from setAppVer, is ignored.
			if ( versionAlertflag == 0 && device != null && device.getName() != null && device.getGid() != null 
			     && device.getProfile() != null && device.getProfile().getMinAppVer() != null && "09".equals(device.getProfile().getIRRevision()) 
				&& compareVersion(AppVer, device.getProfile().getMinAppVer())<0 ){				
				
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_version_too_old_title)
				.setMessage(R.string.app_version_too_old_hint)						
				.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
									
					}	
				}).show();
				// Set right after showing, so later rows and redraws skip the check.
				versionAlertflag = 1;
			}
						
			// status
			if(device.getType().equals(DeviceType.RC)){
				// Remote-control rows have no power button or badges; the arrow opens
				// FIRControlActivity, while the background tap opens FIRRcInfoActivity.
				ivBg.setBackgroundResource(R.drawable.list_bar_device_selector);
				
				llFuncion.setVisibility(View.GONE);
				
				//power button
				ivPower.setVisibility(View.GONE);	
				
				//arrow
				ivArror.setVisibility(View.VISIBLE);
				
				offlineTxt.setVisibility(View.GONE);
				
				ivStatus.setImageResource(R.drawable.ico_remote_control);
				tvNameDevice.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.home_item_font_large));
				tvNameDevice.setText(device.getName());
				
				//set ir control action.
				ivArror.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						((GAActivity) mContext).sendEvent(
								ScreenName.getName("FHomeActivity"), 
								"IRControl");
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, FIRControlActivity.class);
						mIntent.putExtra("device", device);
						mContext.startActivity(mIntent);
						
					}
				});
				
			}else{
				ivBg.setBackgroundResource(R.drawable.list_bar_device_selector   );
	
				ivPower.setVisibility(View.VISIBLE);			
				ivArror.setVisibility(View.GONE);
				
					
				if (device.isConnected() == false) {
					// "BUZZI".contains(customer) is true only when the customer string is part of
					// "BUZZI". For example, "BUZZILGT" fails and gets the lamp-holder icon, while
					// "BUZZI" or a missing profile or customer gets the plain preload icon.
					if( device.getProfile() != null && 
						device.getProfile().getCustomer() != null && 
						!"BUZZI".contains(device.getProfile().getCustomer())){
						
						
						ivStatus.setImageResource(R.drawable.ico_preload_device_lamp_holder);
					}
					else{
						
						ivStatus.setImageResource(R.drawable.ico_preload_device);
					}

					// After a timeout the row shows the offline text and a refresh button; tapping
					// refresh starts the spinner and calls startMultiCmdTimer on the device.
					if(device.isTimoutForMultiCmd()){					
						
						if(device.isConnecting()){
							device.setConnecting(false);
						}		
						
						offlineTxt.setVisibility(View.VISIBLE);
						ivPower.setImageResource(R.drawable.pic_ico_refresh_selector);
						ivPower.setBackgroundResource(R.drawable.btn_turn_on_n);
						ivPower.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0){
								// String.valueOf on a drawable gives its default toString, which
								// begins with the class name, so taps are ignored while the
								// spinner animation is showing.
								if(!String.valueOf(ivPower.getDrawable()).contains("AnimationDrawable")){									
									Log.d(TAG,"power click!");										
									((GAActivity) mContext).sendEvent(
											ScreenName.getName("FHomeActivity"), 
											"Power",
											"refresh");
									ivPower.setImageResource(R.drawable.loading_power_processing);
									((AnimationDrawable)ivPower.getDrawable()).start();		
									offlineTxt.setVisibility(View.GONE);
									device.startMultiCmdTimer();									
								}								
							}
						});	
						
						
					}else{
						// Not yet timed out: the row only shows the spinner, and a later redraw
						// finds the device either connected or timed out.
						offlineTxt.setVisibility(View.GONE);
						ivPower.setBackgroundResource(R.drawable.btn_turn_on_n);
						ivPower.setImageResource(R.drawable.loading_power_processing);

						((AnimationDrawable)ivPower.getDrawable()).start();
					}
						
				} else {
					offlineTxt.setVisibility(View.GONE);
					// Connected: the power button and status icon are drawn from the current
					// switch state.
					toogleIsPower(device, device.isSwitchOn(), ivPower, ivStatus);
	
					ivPower.setOnClickListener(new OnClickListener() {
						// Taken from the device each time the row is bound and flipped on each
						// accepted tap. For example, a device that is on gives isPower true, a tap
						// makes it false, and turn 2 is sent.
						private boolean isPower = device.isSwitchOn();
	
						@Override
						public void onClick(View arg0) {
	
							if(!String.valueOf(ivPower.getDrawable()).contains("AnimationDrawable")){
								Log.d(TAG, "power click!");
								ivPower.setImageResource(R.drawable.loading_power_processing);
								((AnimationDrawable)ivPower.getDrawable()).start();
								
								byte turn = 0;
								
								matchNewDevice(device.getGid());
								
								// Toggle Power
								isPower = !isPower;
								((GAActivity) mContext).sendEvent(
										ScreenName.getName("FHomeActivity"), 
										"Power",
										isPower ? "on" : "off");							
								// 1 switches on, 2 switches off
								if (isPower) {
									turn = 1;
								} else {
									turn = 2;
								}					
								// The callback is set on each tap, just before execute, so that
								// switchSuccess or switchFailed below can redraw the list.
								SwitchExecuter mSwitchExecuter = SwitchExecuter.getInstance();
								mSwitchExecuter.setCallback(ListDeviceHomeAdapter.this);
								mSwitchExecuter.execute(turn, device);
							}		
						}
					});
				}
				tvNameDevice.setText(device.getName());
	
				// Each flag is true when the device's schedule JSON holds an entry with that
				// schedule name, whatever its other fields say.
				boolean ivEnableAutoOn = getEzScheduleEnabled(
						device.getEzSchedule(),
						ScheduleName.DEVICE_AUTO_TURN_ON.toString(), device,
						"on");
	
				boolean ivEnableAutoOff = getEzScheduleEnabled(
						device.getEzSchedule(),
						ScheduleName.DEVICE_AUTO_TURN_OFF.toString(), device,
						"off");
				
				boolean hasGroup = UIUtils.isStringEmpty(device.getGroup()) ? false : true;
				
				boolean hasTimer = false;		
				
				
				if(device.getProfile() != null && device.getProfile().getPowerCountDown() != null){
					
					// A countdown of "0" means no timer, while any other string, such as "30",
					// shows the timer badge.
					hasTimer = device.getProfile().getPowerCountDown().equalsIgnoreCase("0")? false:true;
					
				}			
						
				// The badge strip appears when any badge applies, and the name font shrinks to the
				// small size to make room for it.
				if(device.isPaired() || hasGroup || ivEnableAutoOn || ivEnableAutoOff || hasTimer){
					llFuncion.setVisibility(View.VISIBLE);
					ivAutoOn.setVisibility(ivEnableAutoOn ? View.VISIBLE : View.GONE);
					ivAutoOff.setVisibility(ivEnableAutoOff ? View.VISIBLE : View.GONE);
					ivTimer.setVisibility(hasTimer ? View.VISIBLE : View.GONE);

					ivRemote.setVisibility(device.isPaired() ? View.VISIBLE: View.GONE);

					if(hasGroup){
						Log.d(TAG,"device.getGroupColor():"+device.getGroupColor());
						// A value containing "#", such as "#FF8800", fills the group view's
						// GradientDrawable background with that color. Any other value names a
						// drawable, so "Red" loads "ico_red".
						if(device.getGroupColor().contains("#")){
							//set group color background
							groupColorView.setVisibility(View.VISIBLE);
							ivGroup1.setVisibility(View.GONE);
							
							GradientDrawable colorViewBackground = (GradientDrawable) groupColorView.getBackground(); 
							colorViewBackground.setColor(Color.parseColor(device.getGroupColor()));
						}else{			
							groupColorView.setVisibility(View.GONE);
							ivGroup1.setVisibility(View.VISIBLE);
							ivGroup1.setImageResource( mContext.getResources().getIdentifier("ico_"+device.getGroupColor().toLowerCase(), "drawable", mContext.getPackageName()));							
						}						
					}else{
						groupColorView.setVisibility(View.GONE);
						ivGroup1.setVisibility(View.GONE);
					}
					tvNameDevice.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.home_item_font_small));
				}else{
					llFuncion.setVisibility(View.GONE);
					tvNameDevice.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.home_item_font_large));
				}		
				//newer firmware and not paired yet: hide the power button
					if(   device.isFirmwareLagerThan18() && !device.isPaired() ){
					// This runs after the branches above, so it overrides the power visibility
					// they set; INVISIBLE keeps the button's space in the layout.
					ivBg.setBackgroundResource(R.drawable.list_selected_device_none_p   );
					ivArror.setVisibility(View.GONE);
					ivPower.setVisibility(View.INVISIBLE);
				}
			}
		}
		return view;
	}

	/**
	 * Parses the JSON as an array of GetEzScheduleResponseBean with Gson and returns true at the
	 * first case-insensitive name match. A null or empty string returns false without parsing.
	 */
	private boolean getEzScheduleEnabled(String jsonStr, String name,
			Device sw, String action) {
		boolean result = false;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			Gson gson = new Gson();
			GetEzScheduleResponseBean[] responseBean = gson.fromJson(jsonStr,
					GetEzScheduleResponseBean[].class);
			for (GetEzScheduleResponseBean bean : responseBean) {
				if (bean.getName().equalsIgnoreCase(name)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Shows the power button and the status icon for the given power state.
	 * 
	 * @param isPower
	 *            (true/false)
	 */
	private void toogleIsPower(Device device, boolean isPower,
			ImageView imgPower, ImageView imgStatus) {
		// Only the non-light branch uses status; the light variant picks its own on and off icons.
		int status = isPower ? STATUS_ON : STATUS_OFF;
		
		
		// A customer starting with "BUZZILGT", such as "BUZZILGT01", takes the light variant.
		if(device != null 
		  && device.getProfile() != null 
		  && device.getProfile().getCustomer() != null 
		  && device.getProfile().getCustomer().indexOf("BUZZILGT") == 0 ){			
			toogleIsPower4LGT(device, isPower, imgPower, imgStatus, status);
		}else{
			if (isPower) {
				// When the device is on, the button gets the turn-off selector plus the icon that
				// DeviceIconType derives from the device's icon name, resolved as a drawable by
				// name at run time.
				imgPower.setBackgroundResource(R.drawable.btn_selector_turn_off);
				String mImageName = DeviceIconType.getOnBtnSelector(device.getIcon());
				int resId = mContext.getResources()
						.getIdentifier(mImageName, "drawable", mContext.getPackageName());
				imgPower.setImageResource(resId);
	
				imgStatus.setImageDrawable(mContext.getResources().getDrawable(
						status));
				imgStatus.setContentDescription("Power on : " + device.getName());
			} else {
				imgPower.setBackgroundResource(R.drawable.btn_selector_turn_on);				
				String mImageName = DeviceIconType.getOffBtnSelector(device.getIcon());
				int resId = mContext.getResources()
						.getIdentifier(mImageName, "drawable", mContext.getPackageName());
				imgPower.setImageResource(resId);
				imgStatus.setImageDrawable(mContext.getResources().getDrawable(
						status));
				imgStatus.setContentDescription("Power off : " + device.getName());
	
			}
		}
		
	}

	
	/**
	 * Sets the button exactly as toogleIsPower does, but shows the light's own on and off status
	 * icons; toogleIsPower discards the returned 0.
	 */
	private int toogleIsPower4LGT(Device device, boolean isPower,
			ImageView imgPower, ImageView imgStatus, int status){
	
			
			if(isPower) {
				imgPower.setBackgroundResource(R.drawable.btn_selector_turn_off);				
				String mImageName = DeviceIconType.getOnBtnSelector(device.getIcon());
				int resId = mContext.getResources()
						.getIdentifier(mImageName, "drawable", mContext.getPackageName());
				imgPower.setImageResource(resId);
	
				imgStatus.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ico_buzzi_light_on));
				imgStatus.setContentDescription("Power on : " + device.getName());
			} else {
				imgPower.setBackgroundResource(R.drawable.btn_selector_turn_on);			
				String mImageName = DeviceIconType.getOffBtnSelector(device.getIcon());
				int resId = mContext.getResources()
						.getIdentifier(mImageName, "drawable", mContext.getPackageName());
				imgPower.setImageResource(resId);
				
				imgStatus.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ico_buzzi_light_off));
				imgStatus.setContentDescription("Power off : " + device.getName());
	
			}
			return 0;
	
	}
	
	/**
	 * Removes the device's new-device mark from preferences, but only when the mark is present.
	 */
	private void matchNewDevice(String id) {
		if (PrefUtility.isNewDevice(mContext, id)) {
			Log.e(TAG, "New device (" + id + ") is touched, clear pref.");
			PrefUtility.removeNewDevice(mContext, id);
		}
	}

	/**
	 * Returns -1, 0 or 1 by comparing dot-separated parts as numbers, after removing every
	 * character other than digits and dots. For example, "v1.10" against "1.9" gives [1,10]
	 * against [1,9]: the first parts are equal and 10 > 9, so the result is 1. Missing parts count
	 * as 0, so "1.2" equals "1.2.0".
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] pb = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Empty parts count as 0; for example, "1..2" splits into "1", "" and "2".
			long x = (i < pa.length && !pa[i].isEmpty()) ? Long.parseLong(pa[i]) : 0;
			long y = (i < pb.length && !pb[i].isEmpty()) ? Long.parseLong(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public void switchSuccess(String gid) {
		// The gid is only logged here. The redraw rebinds every visible row from device state,
		// which replaces the spinner.
		Log.d(TAG, "switchSuccess:" + gid);
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListDeviceHomeAdapter.this.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void switchFailed(String gid) {
		// A redraw restores the power button from the device state.
		Log.d(TAG, "switchFailed !!!!!");
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted with runOnUiThread so that the list is redrawn on the UI thread,
				// whichever thread calls this method.
				ListDeviceHomeAdapter.this.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void handleCallback(int what, Object msg) {

		// Only SWITCH_SUCCESS is acted on; every other state, and msg, are ignored.
		if (what == Define.CallbackState.SWITCH_SUCCESS.ordinal()) {

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListDeviceHomeAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}
}
