/*
 * Screen for creating, editing or deleting a device group: the user sets a name, a color, member
 * devices and group auto turn-on/turn-off schedules, and Save or Delete pushes these to every
 * member through the shared TLVCommand singleton. Child screens for color, schedule and device
 * choice return through onActivityResult. That method updates mGroup and the cached bundles before
 * onResume redraws the switches and the device list. Saving is asynchronous: saveGroup sends one
 * group-name request per member, and CallBackHandler chains each reply into a profile write,
 * schedule deletes and adds, and a schedule reload. Counters shared by saveGroup, the handler and
 * setScheduleCallback decide when every reply is in and the screen can close.
 */
package com.eltera.buzzi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.databean.Group;
import com.eltera.buzzi.databean.TimeBean;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.DateTimeUtils;
import com.eltera.utils.DeviceIconType;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;
import com.eltera.utils.UIUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FGroupSettingsActivity extends GAActivity {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each child
	 * screen gets its own so its result can be told apart.
	 */
	private static final int REQUEST_CODE_COLOR = 1;
	private static final int REQUEST_CODE_TIMER = 2;
	private static final int REQUEST_CODE_TURN_ON = 3;
	private static final int REQUEST_CODE_TURN_OFF = 4;
	private static final int REQUEST_CODE_DEVICE = 5;

	/**
	 * Switch images for the two auto-schedule toggles; switchStatusInit and the toggle listeners
	 * swap between them.
	 */
	private static final int RESOURCE_ID_SWITCH_ON = R.drawable.btn_open;
	private static final int RESOURCE_ID_SWITCH_OFF = R.drawable.btn_close;
	/**
	 * Intent extra keys read by getBundle: the Group parcel to edit, and whether the screen opens
	 * in add mode.
	 */
	public static final String KEY_GROUP_DATA = "key_group_data";
	public static final String KEY_ADD_GROUP = "key_add_group";
	/**
	 * Task codes sent with addSchedule and editSchedule to tell an auto turn-on schedule ("1")
	 * from an auto turn-off one ("2").
	 */
	private static final String AUTO_TURN_ON_TASK = "1";
	private static final String AUTO_TURN_OFF_TASK = "2";
	/**
	 * Equal to Activity.RESULT_OK, so onActivityResult only acts on results a child screen
	 * reported as successful; cancelled results (0) are ignored.
	 */
	private static final int DEFAULT_RESULT_STATUS = -1;

	private TextView mDeleteGroupBtn;
	private EditText mNameField;
	private ImageView mColorIcon;
	private TextView timeAutoOn;
	private TextView timeAutoOff;

	/**
	 * Working copy of the group. In add mode it stays this fresh Group; in edit mode getBundle
	 * replaces it with the parcel from the intent. Its device id list is edited in place by the
	 * device list and by chooser results.
	 */
	private Group mGroup = new Group();
	private boolean mIsDeleteGroup;
	/**
	 * Current state of the two schedule toggles; they drive the switch images and the group switch
	 * ids that saveDeviceData writes.
	 */
	private boolean isAutoTurnOn, isAutoTurnOff;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	private View colorView;
	/**
	 * Extras returned by the auto-switch screen during this session, null until the user saves a
	 * schedule there. When set, they take precedence over the device's stored schedule and are
	 * sent to every member on save.
	 */
	private Bundle mTurnOnBundle, mTurnOffBundle;

	/**
	 * Receives TLVCommand replies for this screen; registered in onCreate and again in onRestart.
	 */
	private CallBackHandler mCallBackHandler = new CallBackHandler(this);
	private boolean mIsAddGroup;
	/**
	 * Ids the user removed from the group in this session; saveGroup clears the group name of
	 * those still absent from the group at save time.
	 */
	private Set<String> mRemoveDevices = new HashSet<String>();

	/**
	 * totalScheduleCallback counts schedule requests still awaiting a reply,
	 * totalGetScheduleCallback counts schedule reloads still pending, and
	 * totalSetGroupNameCallback counts members whose save chain has not finished; together they
	 * decide when the screen closes.
	 */
	private int totalScheduleCallback = 0;
	private int totalGetScheduleCallback = 0;
	private int totalSetGroupNameCallback = 0;
	/**
	 * Timer value from the timer screen; saveGroupTimer skips null and "0".
	 */
	private String mTimerStr;
	private TLVCommand mTLVCommand;

	/**
	 * chooseDevicesIdList mirrors the group's members for the pairing check before delete.
	 * mCancelDevicesIdList holds members removed here, which the chooser may offer again.
	 * mGetEzScheduleDeviceIdList collects devices whose schedule request succeeded and must be
	 * reloaded.
	 */
	private ArrayList<String> chooseDevicesIdList = new ArrayList<String>();
	private ArrayList<String> mCancelDevicesIdList = new ArrayList<String>();
	private ArrayList<String> mGetEzScheduleDeviceIdList = new ArrayList<String>();

	/**
	 * Members whose group-name request was sent but whose profile write has not yet succeeded; the
	 * reload step only closes the screen once this reaches zero or below.
	 */
	private int countSetGroupName;
	/**
	 * Guards the delete success dialog, since one group-name success arrives per member.
	 */
	private boolean mDeleteSuccessShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.group_settings_layout);

		// The singleton is shared across screens, so its callback must point at this handler
		// before any request is sent.
		mTLVCommand = TLVCommand.getInstance();
		mTLVCommand.setCallback(mCallBackHandler);

		mContext = this;

		// Order matters: setItemOnClickListener assigns timeAutoOn and timeAutoOff, which
		// getBundle writes schedule times into. setExistGroupInfo then reads mIsAddGroup and
		// mGroup set by getBundle, overwriting the default name that findViews put in the field.
		setActionBar();
		findViews();
		setItemOnClickListener();
		getBundle();
		setExistGroupInfo();
	}

	/**
	 * Change layout of the action bar
	 * <p>
	 * 1, change backTxt(Top left text view) to "Cancel" <br>
	 * 2, change title <br>
	 * 3, change nextTxt(Top right text view) to "Save"
	 */
	private void setActionBar() {
		TextView backTxt = (TextView) findViewById(R.id.backTxt);
		backTxt.setOnClickListener(mCancelBtnListener);
		backTxt.setText(getResources().getString(R.string.btn_cancel));

		TextView title = (TextView) findViewById(R.id.titleTxt);
		title.setText(R.string.group_title);

		TextView nextTxt = (TextView) findViewById(R.id.nextTxt);
		nextTxt.setOnClickListener(mSaveBtnListener);
		nextTxt.setText(getResources().getString(R.string.btn_save));
	}

	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "[Back btn] finish");
			finish();
		}
	};

	private View.OnClickListener mSaveBtnListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {

			// The escaped name is written back into the field because the duplicate check,
			// saveGroup and saveDeviceData all read the field again rather than this local.
			String name = UIUtils.escapeString(mNameField.getText().toString());
			mNameField.setText(name);

			// Inclusive bounds on the escaped name length: "A" (1) is rejected, "Kitchen" (7)
			// passes, and 21 or more characters are rejected.
			int GROUP_NAME_MIN_LENGTH = 2;
			int GROUP_NAME_MAX_LENGTH = 20;

			// An empty group is refused first with an alert; because this is an else-if chain, no
			// later check or save runs.
			if (mGroup.getDeviceIdList().size() == 0) {
				UIUtils.showAlertDialog(FGroupSettingsActivity.this,
						R.string.empty_device_list);
			} else if ((name == null) || name.equalsIgnoreCase("")
					|| name.trim().equals("")) {
				UIUtils.showAlertDialog(FGroupSettingsActivity.this,
						R.string.empty_group_name);
				return;
			} else if (name.length() < GROUP_NAME_MIN_LENGTH
					|| name.length() > GROUP_NAME_MAX_LENGTH) {
				UIUtils.showAlertDialog(FGroupSettingsActivity.this,
						R.string.group_name_not_valid);
				return;
			} else if (((mGroup.getName() == null)
					|| !mNameField.getText().toString()
							.equalsIgnoreCase(mGroup.getName()))
					&& isDuplicateGroupName()) {
				UIUtils.showAlertDialog(FGroupSettingsActivity.this,
						R.string.group_name_already_exist);
				return;
			} else {
				Log.d(TAG, "[OK btn]");
				// New groups save at once; edits ask for confirmation first and save through
				// mConfirmDialogListener.
				if (mIsAddGroup) {
					mIsDeleteGroup = false;
					saveGroup();
				} else {
					UIUtils.showAlertDialog(FGroupSettingsActivity.this,
							getString(R.string.confirm_saving_settings),
							R.string.btn_ok, R.string.btn_cancel,
							mConfirmDialogListener);
				}
			}
		}
	};

	/**
	 * Returns true if a connected device already belongs to a group with the
	 * entered name
	 */
	@SuppressWarnings("deprecation")
	private boolean isDuplicateGroupName() {
		// Only peers in the connected list are checked, using their cached entries in the global
		// map, so a device that is not connected cannot cause a clash. Names compare ignoring
		// case, so "Kitchen" matches "kitchen".
		Map<String, Device> globalDevicesMap = mTLVCommand.getGlobalDevices();
		List<Device> connectPeerList = mTLVCommand.getConnectedPeerList();

		for (int i = 0; i < connectPeerList.size(); i++) {
			if (globalDevicesMap.get(connectPeerList.get(i).getGid()) != null) {
				String groupName = globalDevicesMap.get(
						connectPeerList.get(i).getGid()).getGroup();
				if (groupName != null && mNameField.getText() != null) {
					if (groupName.equalsIgnoreCase(mNameField.getText()
							.toString())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * find all views
	 */
	@SuppressWarnings("deprecation")
	private void findViews() {
		mNameField = (EditText) findViewById(R.id.group_name_field);
		// Default name for add mode, with the cursor moved to the end of the text;
		// setExistGroupInfo replaces it when editing.
		mNameField.setText(R.string.group_default_name);
		mNameField.setSelection(mNameField.getText().length());

		mColorIcon = (ImageView) findViewById(R.id.icon_color);
		colorView = findViewById(R.id.colorView);
	}

	private void setItemOnClickListener() {
		findViewById(R.id.color_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendEvent(ScreenName.getName(TAG), "ChooseColor");
						Intent intent = new Intent(getApplicationContext(),
								FGroupColorPickerActivity.class);
						// The current color goes to the picker, and its choice comes back under
						// the same key.
						intent.putExtra("KEY_GROUP_COLOR", mGroup.getColor());
						startActivityForResult(intent, REQUEST_CODE_COLOR);
					}
				});

		findViewById(R.id.auto_turn_on_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendEvent(ScreenName.getName(TAG),
								"SetupAutoTurnOnTime");
						startAutoSwitchPage(true);
					}
				});
		timeAutoOn = (TextView) findViewById(R.id.timeAutoOn);

		ImageView switchTurnOn = (ImageView) findViewById(R.id.auto_turn_on_switch);
		switchTurnOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(ScreenName.getName(TAG), "AutoTurnOnSwitch",
						isAutoTurnOn ? "off" : "on");
				// Turning a toggle off only clears the local flag and text; the schedules on the
				// devices are deleted at save time, when the enable flag reads "false". Turning it
				// on opens the schedule page, and the toggle shows on only after that page returns
				// a result.
				if (isAutoTurnOn) {
					mGroup.setEnableScheduleOn("false");
					((ImageView) v).setImageResource(RESOURCE_ID_SWITCH_OFF);
					isAutoTurnOn = false;
					timeAutoOn.setText("");
				} else {
					startAutoSwitchPage(true);
				}
			}
		});

		findViewById(R.id.auto_turn_off_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendEvent(ScreenName.getName(TAG),
								"SetupAutoTurnOffTime");
						startAutoSwitchPage(false);
					}
				});
		timeAutoOff = (TextView) findViewById(R.id.timeAutoOff);

		ImageView switchTurnOff = (ImageView) findViewById(R.id.auto_turn_off_switch);
		switchTurnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(ScreenName.getName(TAG), "AutoTurnOffSwitch",
						isAutoTurnOff ? "off" : "on");
				if (isAutoTurnOff) {
					mGroup.setEnableScheduleOff("false");
					((ImageView) v).setImageResource(RESOURCE_ID_SWITCH_OFF);
					isAutoTurnOff = false;
					timeAutoOff.setText("");
				} else {
					startAutoSwitchPage(false);
				}
			}
		});

		mDeleteGroupBtn = (TextView) findViewById(R.id.btn_delete_group);
		mDeleteGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting is refused while any chosen member is unpaired according to its cached
				// entry; ids missing from the global map do not block it.
				if (hasUnBindDevice()) {
					UIUtils.showAlertDialog(FGroupSettingsActivity.this,
							R.string.choose_device_hint);
				} else {
					UIUtils.showAlertDialog(FGroupSettingsActivity.this.mContext,
							R.string.del_group_dialog, R.string.btn_ok,
							R.string.btn_cancel, mDeleteGroupListener);
				}
			}
		});
	}

	private boolean hasUnBindDevice() {
		for(String id : chooseDevicesIdList){
			Device device = (Device)mTLVCommand.getGlobalDevices().get(id);
			if(device != null && !device.isPaired()){
				return true;
			}
		}
		return false;
	}

	private void startAutoSwitchPage(boolean isTurnOn) {
		Intent intent = new Intent(getApplicationContext(),
				FDeviceSettingAutoSwitchActivity.class);
		intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_GROUP");
		// In add mode the schedule page gets a blank Device. In edit mode it gets the first
		// member's cached entry, which is null when that id is absent from the global map; then
		// the screen shows a no-connection toast and goes back.
		Device device = new Device();
		if (!mIsAddGroup) {
			ArrayList<String> deviceIdList = mGroup.getDeviceIdList();
			if (deviceIdList.size() > 0) {
				Map<String, Device> globalDevicesMap = mTLVCommand
						.getGlobalDevices();
				device = globalDevicesMap.get(deviceIdList.get(0));
			}
		}
		intent.putExtra("DEVICE", device);

		if (device == null) {
			Log.i(TAG, "device is null");
			showToast(R.string.no_wifi_connection);
			onBackPressed();
		} else if (isTurnOn) {
			intent.putExtra("EXTRA_KEY_PAGE_TARGET",
					"EXTRA_VAL_PAGE_AUTO_TURN_ON");
			// A schedule already chosen in this session is shown again. Otherwise the initial data
			// comes from the first member's stored schedule JSON, and its time is also shown on
			// this screen.
			if (mTurnOnBundle != null) {
				GetEzScheduleResponseBean ezScheduleBean = mTurnOnBundle
						.getParcelable("EXTRA_KEY_SAVE_DATA");
				intent.putExtra("EXTRA_KEY_INIT_DATA", ezScheduleBean);
			} else {
				GetEzScheduleResponseBean ezScheduleBean = getDeviceEzSchedule(
						device.getEzSchedule(),
						FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON.toString());
				if (ezScheduleBean != null) {
					intent.putExtra("EXTRA_KEY_INIT_DATA", ezScheduleBean);
					timeAutoOn.setText(to12HoursFormat(ezScheduleBean.getTime()));
				}
			}
			startActivityForResult(intent, REQUEST_CODE_TURN_ON);
		} else {
			intent.putExtra("EXTRA_KEY_PAGE_TARGET",
					"EXTRA_VAL_PAGE_AUTO_TURN_OFF");
			if (mTurnOffBundle != null) {
				GetEzScheduleResponseBean ezScheduleBean = mTurnOffBundle
						.getParcelable("EXTRA_KEY_SAVE_DATA");
				intent.putExtra("EXTRA_KEY_INIT_DATA", ezScheduleBean);
			} else {

				Log.i(TAG,"device.getEzSchedule() = "+device.getEzSchedule());
				Log.i(TAG,"FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF.toString() = "+FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF.toString());
				GetEzScheduleResponseBean ezScheduleBean = getDeviceEzSchedule(
						device.getEzSchedule(),
						FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF.toString());
				if (ezScheduleBean != null) {
					intent.putExtra("EXTRA_KEY_INIT_DATA", ezScheduleBean);
					timeAutoOff.setText(to12HoursFormat(ezScheduleBean
							.getTime()));
				}
			}
			startActivityForResult(intent, REQUEST_CODE_TURN_OFF);
		}
	}

	private DialogInterface.OnClickListener mDeleteGroupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				sendEvent(ScreenName.getName(TAG),"DeleteGroup");
				Log.d(TAG, "[Delete btn] press ok");
				// The flag set here switches saveGroup and the handler into the delete flow.
				mIsDeleteGroup = true;
				saveGroup();
			}
		}
	};

	/**
	 * Called from onResume, which runs after onActivityResult, so an enable flag set to "true" by
	 * a returning schedule page shows as an on switch. Flags compare ignoring case, and any value
	 * other than "true" counts as off.
	 */
	private void switchStatusInit() {
		ImageView switchTurnOn = (ImageView) findViewById(R.id.auto_turn_on_switch);
		ImageView switchTurnOff = (ImageView) findViewById(R.id.auto_turn_off_switch);

		if (mGroup.getEnableScheduleOff().equalsIgnoreCase("true")) {
			switchTurnOff.setImageResource(RESOURCE_ID_SWITCH_ON);
			isAutoTurnOff = true;
		} else {
			switchTurnOff.setImageResource(RESOURCE_ID_SWITCH_OFF);
			isAutoTurnOff = false;
		}

		if (mGroup.getEnableScheduleOn().equalsIgnoreCase("true")) {
			switchTurnOn.setImageResource(RESOURCE_ID_SWITCH_ON);
			isAutoTurnOn = true;
		} else {
			switchTurnOn.setImageResource(RESOURCE_ID_SWITCH_OFF);
			isAutoTurnOn = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		switchStatusInit();
		showDeviceList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
		// Returning from a child screen re-points the shared singleton's callback at this handler.
		mTLVCommand.setCallback(mCallBackHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	private void getBundle() {
		// A missing extra means add mode, since the default is true.
		mIsAddGroup = getIntent().getBooleanExtra(KEY_ADD_GROUP, true);
		if (mIsAddGroup == false) {
			mGroup = getIntent().getParcelableExtra(KEY_GROUP_DATA);
			// The ids go into a separate list, so later edits to the group list do not change
			// chooseDevicesIdList.
			for (int i = 0; i < mGroup.getDeviceIdList().size(); i++) {
				chooseDevicesIdList.add(mGroup.getDeviceIdList().get(i));
			}

			// Schedules are read from the first member only; a blank Device is used if that member
			// is not in the global map.
			Device device = new Device();
			ArrayList<String> deviceIdList = mGroup.getDeviceIdList();
			if (deviceIdList.size() > 0) {
				Map<String, Device> globalDevicesMap = mTLVCommand
						.getGlobalDevices();
				Device firstDevice = globalDevicesMap.get(deviceIdList.get(0));
				if (firstDevice != null) {
					device = firstDevice;
				}
			}

			GetEzScheduleResponseBean ezScheduleAutoOnBean = getDeviceEzSchedule(
					device.getEzSchedule(),
					FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON.toString());
			GetEzScheduleResponseBean ezScheduleAutoOffBean = getDeviceEzSchedule(
					device.getEzSchedule(),
					FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF.toString());
			// Times are shown only for schedules the group marks enabled with "true"; an enabled
			// flag with no matching schedule leaves the text empty.
			if (mGroup.getEnableScheduleOn().equalsIgnoreCase("true")) {

				if (ezScheduleAutoOnBean != null) {
					timeAutoOn.setText(to12HoursFormat(ezScheduleAutoOnBean
							.getTime()));
				}

			}
			if (mGroup.getEnableScheduleOff().equalsIgnoreCase("true")) {

				if (ezScheduleAutoOffBean != null) {
					timeAutoOff.setText(to12HoursFormat(ezScheduleAutoOffBean
							.getTime()));
				}
			}
		}
	}

	private void setExistGroupInfo() {
		if (mIsAddGroup == false) {
			mNameField.setText(mGroup.getName());
			mNameField.setSelection(mNameField.getText().length());
			// A value containing '#' is treated as a color string for the round swatch. Any other
			// value names a dot drawable, so "Blue" looks up ico_dot_blue. getIdentifier returns 0
			// when no such drawable exists.
			if (mGroup.getColor().contains("#")) {
				colorView.setVisibility(View.VISIBLE);
				mColorIcon.setVisibility(View.GONE);
				GradientDrawable colorViewGradient = (GradientDrawable) colorView
						.getBackground();
				colorViewGradient.setColor(Color.parseColor(mGroup.getColor()));
			} else{
				colorView.setVisibility(View.GONE);
				mColorIcon.setVisibility(View.VISIBLE);
				mColorIcon.setImageResource(getResources().getIdentifier(
						"ico_dot_" + mGroup.getColor().toLowerCase(),
						"drawable", getPackageName()));
			}
			ArrayList<String> mOriginDeviceList = new ArrayList<String>();
			for (String deviceId : mGroup.getDeviceIdList()) {
				mOriginDeviceList.add(deviceId);
			}
			mDeleteGroupBtn.setEnabled(true);
		} else {
			// New groups start with the swatch set to #FF110E and Delete disabled, since nothing
			// exists yet to delete.
			colorView.setVisibility(View.VISIBLE);
			GradientDrawable colorViewGradient = (GradientDrawable) colorView
					.getBackground();
			colorViewGradient.setColor(Color.parseColor("#FF110E"));
			mGroup.setColor("#FF110E");
			mDeleteGroupBtn.setEnabled(false);
		}
	}

	/**
	 * Rebuilds the list from scratch on every call, so it can follow any change to the group's
	 * ids.
	 */
	private void showDeviceList() {
		LayoutInflater layoutInflater = LayoutInflater.from(FGroupSettingsActivity.this);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.device_list_linear_layout);
		listLayout.removeAllViews();

		ArrayList<String> deviceIdListOfGroup = mGroup.getDeviceIdList();
		Map<String, Device> globalDevicesMap = mTLVCommand.getGlobalDevices();
		for (int index = 0; index < deviceIdListOfGroup.size(); index++) {
			String deviceId = deviceIdListOfGroup.get(index);

			View listCell = layoutInflater.inflate(
					R.layout.cell_device_list_of_group, null);

			Device globalDevice = globalDevicesMap.get(deviceId);
			// Ids not in the global map get no row, but tags still hold the position in the full
			// group list, so clicks map back to the right id.
			if (globalDevice != null) {
				TextView tx = (TextView) listCell
						.findViewById(R.id.device_name);
				tx.setText(globalDevice.getName());

				// The first row uses the top background and later rows the middle one.
				if (index == 0) {
					listCell.findViewById(R.id.cell_device_list)
							.setBackgroundResource(
									R.drawable.btn_selector_list_top);
				} else {
					listCell.findViewById(R.id.cell_device_list)
							.setBackgroundResource(
									R.drawable.btn_selector_list_middle);
				}
				
				int resId = getResources().getIdentifier(DeviceIconType.getPicIcon(globalDevice.getIcon()),"drawable",getPackageName());
				((ImageView) listCell.findViewById(R.id.device_icon))
						.setImageResource(resId);

				listCell.setOnClickListener(mDeviceListListener);
				listCell.setTag(index);

				listLayout.addView(listCell);
			}
		}

		// Trailing cell that opens the device chooser. It has no tag, which is how
		// mDeviceListListener tells it apart from device rows. It gets the bottom background only
		// when rows exist above it.
		View bottomCell = layoutInflater.inflate(
				R.layout.cell_device_list_of_group, null);
		bottomCell.findViewById(R.id.choose_device).setVisibility(View.VISIBLE);
		bottomCell.findViewById(R.id.device_info).setVisibility(View.GONE);
		if (deviceIdListOfGroup.size() > 0) {
			bottomCell.findViewById(R.id.cell_device_list).setBackgroundResource(
					R.drawable.btn_selector_list_bottom);
		}
		bottomCell.setOnClickListener(mDeviceListListener);
		listLayout.addView(bottomCell);
	}

	private View.OnClickListener mDeviceListListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Log.d(TAG, "onClick:" + v.getTag());
			// The availability check runs in HasAvailableDevices, off the UI thread, and the
			// chooser opens only from its result.
			if (v.getTag() == null){
				new HasAvailableDevices().execute();
			}else {
				final Integer index = (Integer) v.getTag();
				ArrayList<String> deviceIdListOfGroup = mGroup
						.getDeviceIdList();
				String deviceId = deviceIdListOfGroup.get(index);
				Map<String, Device> globalDevicesMap = mTLVCommand
						.getGlobalDevices();
				Device device = globalDevicesMap.get(deviceId);
				// Only paired members can be removed; others get the pairing hint.
				if(device.isPaired()){
					UIUtils.showAlertDialog(FGroupSettingsActivity.this, R.string.dialog_message_delete_device, R.string.text_yes, R.string.text_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendEvent(ScreenName.getName(TAG),"DeleteDevice","group");
							if (which == DialogInterface.BUTTON_POSITIVE) {
								Integer index = (Integer) v.getTag();
								ArrayList<String> deviceIdListOfGroup = mGroup
										.getDeviceIdList();
								String deviceId = deviceIdListOfGroup.get(index);
								Log.d(TAG,
										"delete device from device list:"
												+ deviceId);
								// The id is recorded for saveGroup, which clears its group name if
								// it is still outside the group then.
								if (!mRemoveDevices.contains(deviceId)) {
									mRemoveDevices.add(deviceId);
								}
								// intValue() selects remove(int), removing by position; passing
								// the Integer would call remove(Object) and search for an equal
								// element instead. chooseDevicesIdList, below, is removed by id.
								deviceIdListOfGroup.remove(index.intValue());
								chooseDevicesIdList.remove(deviceId);
								// Kept in the cancel list so hasAvailableDevices offers it again
								// in the chooser.
								if (mCancelDevicesIdList.contains(deviceId) == false){
									mCancelDevicesIdList.add(deviceId);
								}
								showDeviceList();
							}
						}
					});
				}else{
					UIUtils.showAlertDialog(FGroupSettingsActivity.this, R.string.choose_device_hint);
				}
			}
		}

	};

	/**
	 * Runs hasAvailableDevices on a background thread. Back on the UI thread, it opens the chooser
	 * with the current members and removed ids, or shows a toast when nothing can be added.
	 */
	class HasAvailableDevices extends AsyncTask<Void, Void, Void> {

		boolean isHasAvailableDevices = false;

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "HasAvailableDevices doInBackground ++++++++++");
			isHasAvailableDevices = hasAvailableDevices();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "HasAvailableDevices onPostExecute ----------");
			if (isHasAvailableDevices){
				sendEvent(ScreenName.getName(TAG),"ChooseDevice","group");
				Intent intent = new Intent(getApplicationContext(),
						FChooseDevicesActivity.class);
				intent.putExtra("from", TAG);
				intent.putExtra("type", "type_group");
				intent.putStringArrayListExtra("key_device_list_of_group",
						mGroup.getDeviceIdList());
				intent.putStringArrayListExtra("key_cancel_list_of_group",
						mCancelDevicesIdList);
				startActivityForResult(intent, REQUEST_CODE_DEVICE);
			}
			else
				showToast(R.string.no_available_devices);
		}
	}

	/**
	 * A device counts as available when it is connected, cached with a non-empty name, and in no
	 * group.
	 */
	private boolean hasAvailableDevices() {
		ArrayList<Device> availableDeviceList = new ArrayList<Device>();
		List<Device> list = TLVCommand.getInstance().getConnectedPeerList();
		Map<String, Device> globalDevicesMap = TLVCommand.getInstance()
				.getGlobalDevices();

		// Collect named connected devices that are not in any group
		for (Device device : list) {
			Device globalCache = globalDevicesMap.get(device.getGid());
			if ((globalCache != null) && (globalCache.getName() != null)
					&& (globalCache.getName().length() > 0)
					&& (globalCache.getGroup() == null || globalCache.getGroup().equalsIgnoreCase(""))) {
				availableDeviceList.add(globalCache);
			}
		}

		// When members were removed in this session, their cached entries are added as available
		// too. Otherwise, available devices already in the group are removed, matching ids
		// ignoring case.
		if (mCancelDevicesIdList.size() != 0) {
			for (int i = 0; i < mCancelDevicesIdList.size(); i++) {
				Device globalCache = globalDevicesMap.get(mCancelDevicesIdList
						.get(i));
				if (globalCache != null) {
					availableDeviceList.add(globalCache);
				}
			}
		} else {
			for (int i = 0; i < mGroup.getDeviceIdList().size(); i++) {
				for (int j = 0; j < availableDeviceList.size(); j++) {
					if (mGroup
							.getDeviceIdList()
							.get(i)
							.equalsIgnoreCase(availableDeviceList.get(j).getGid())) {
						availableDeviceList.remove(availableDeviceList.get(j));
					}
				}
			}
		}
		if (availableDeviceList.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Process select result of device list <br>
	 * 1,mIsDeleteGroup == true is delete group flow <br>
	 * 2,else is add or edit group flow
	 */
	private void saveGroup() {
		// Shows the progress dialog, resets the per-save counters and walks the current members.
		// In the delete flow, each cached member with a group has its group fields cleared, its
		// profile written, its group name blanked and both group schedules deleted. No counters
		// rise there, so the handler closes the screen through the success dialog. In the save
		// flow, each member gets a group-name request with the escaped field text and raises both
		// counters.
		Log.d(TAG, "saveGroup");
		sendEvent(ScreenName.getName(TAG),"SaveSettings","group");
		showProgressDialog();
		countSetGroupName = 0;
		totalSetGroupNameCallback = 0;
		Map<String, Device> globalDevices = mTLVCommand.getGlobalDevices();

		ArrayList<String> deviceIdListOfGroup = mGroup.getDeviceIdList();
		for (String deviceId : deviceIdListOfGroup) {

			if (mIsDeleteGroup) {
				Device device = globalDevices.get(deviceId);
				if (device != null && device.getGroup() != null
						&& !device.getGroup().equalsIgnoreCase("")) {
					DeviceProfileMoreBean more = new DeviceProfileMoreBean();
					more.setGroup_color("");
					device.getProfile().setMore(more);
					device.setGroup("");
					device.setGroupColor("");
					device.setGroupSwitchOnId(0);
					device.setGroupSwitchOffId(0);
					
					Log.d(TAG, "[mTLVCommand.setGroupName]"
					+" [deviceIdListOfGroup for loop] - a, "
					+" deviceId = "+deviceId+", name = "+"");
					
					mTLVCommand.setProfile(deviceId, device);
					mTLVCommand.setGroupName(deviceId, "");
					mTLVCommand.delEzSchedule(
							deviceId,
							FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON
									.toString());
					mTLVCommand.delEzSchedule(
							deviceId,
							FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF
									.toString());

				}

			} else {
				countSetGroupName++;
				String name = UIUtils.escapeString(mNameField.getText()
						.toString());
				totalSetGroupNameCallback++;
				Log.d(TAG, "[mTLVCommand.setGroupName]"
							+" [deviceIdListOfGroup for loop] - b, "
							+" deviceId = "+deviceId+", name = "+name);
				mTLVCommand.setGroupName(deviceId, name);
			}

		}
		// An empty global map means no device data is present, so the dialog is dismissed and the
		// screen goes back with a no-connection toast.
		if(globalDevices.size() == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					showToast(R.string.no_wifi_connection);
					onBackPressed();
				}
			});
			
		} else {
			// Removed ids still outside the group get their group name blanked and their switch
			// ids set to 0; ids re-added through the chooser are skipped.
			for (String deviceId : mRemoveDevices) {
				if (!deviceIdListOfGroup.contains(deviceId)) {
					Log.d(TAG, "[mTLVCommand.setGroupName]"
							+" [mRemoveDevices for loop] "
							+" deviceId = "+deviceId+", name = "+"");
					mTLVCommand.setGroupName(deviceId, "");
					Device device = globalDevices.get(deviceId);
					device.setGroupSwitchOnId(0);
					device.setGroupSwitchOffId(0);
				}
			}
		}
	}

	/**
	 * Runs on a new thread once a member's group name is confirmed. It writes the profile only if
	 * the cached device still has a non-empty group, setting the name from the field, the group
	 * color, and switch ids of 1 or 0 from the toggles. The resulting SET_PROFILE reply continues
	 * the chain in the handler.
	 */
	private void saveDeviceData(final String deviceId) {
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "saveDeviceData");
				Map<String, Device> globalDevices = mTLVCommand
						.getGlobalDevices();
				Device device = globalDevices.get(deviceId);
				if (device != null && device.getGroup() != null
						&& !device.getGroup().equalsIgnoreCase("")) {
					device.setGroup(mNameField.getText().toString());
					device.setGroupColor(mGroup.getColor());
					if (isAutoTurnOff) {
						device.setGroupSwitchOffId(1);
					} else {
						device.setGroupSwitchOffId(0);
					}
					if (isAutoTurnOn) {
						device.setGroupSwitchOnId(1);
					} else {
						device.setGroupSwitchOnId(0);
					}
					Log.d(TAG, "setProfile deviceId = " + deviceId + ", name = " +device.getName());
					mTLVCommand.setProfile(deviceId, device);
				}
			}
		}.start();
	}

	/**
	 * Runs on a new thread. For each cached member it stores the timer, writes the profile and
	 * sends the power timer, with mTimerStr parsed as a long.
	 */
	private void saveGroupTimer() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<String> deviceIdListOfGroup = mGroup
						.getDeviceIdList();
				Map<String, Device> globalDevices = mTLVCommand
						.getGlobalDevices();
				if (mTimerStr != null && !mTimerStr.equalsIgnoreCase("0")) {
					for (String deviceId : deviceIdListOfGroup) {
						Device device = globalDevices.get(deviceId);
						if (device != null) {
							Log.d(TAG, "Set timer to device :: "
									+ device.getName() + " / timer :: "
									+ mTimerStr);
							mTLVCommand.setGlobalDevicesTimer(deviceId, Long
									.valueOf(mTimerStr));
							TLVCommand.getInstance().setProfile(deviceId,
									device);
							TLVCommand.getInstance().sendSwitchPowerTimer(
									device.getGid(), mTimerStr, false);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * The bundle's identity picks the direction: passing mTurnOnBundle means auto turn-on, and any
	 * other bundle means auto turn-off.
	 */
	private void updateSchedule(Bundle bundle, String deviceId,
			boolean isEnable, String action) {

		GetScheduleListResponseBean scheduleBean = bundle
				.getParcelable("EXTRA_KEY_SAVE_DATA");
		updateSchedule(scheduleBean, deviceId, isEnable, action,
				(bundle == mTurnOnBundle) ? true : false);
	}

	private void updateEzSchedule(Bundle bundle, String deviceId,
			boolean isEnable, String action) {

		GetEzScheduleResponseBean scheduleBean = bundle
				.getParcelable("EXTRA_KEY_SAVE_DATA");
		updateEzSchedule(scheduleBean, deviceId, isEnable, action,
				(bundle == mTurnOnBundle) ? true : false);
	}

	/**
	 * Maps "EXTRA_VAL_SAVE_ADD" to addSchedule, and "EXTRA_VAL_SAVE_EDIT" to editSchedule with the
	 * bean's id and revision, both compared ignoring case; any other action sends nothing. The
	 * time fields must be numeric strings, as Long.valueOf throws NumberFormatException otherwise.
	 */
	private void updateSchedule(GetScheduleListResponseBean scheduleBean,
			String deviceId, boolean isEnable, String action, boolean isAutoOn) {

		ArrayList<String> weekdays = scheduleBean.getRepeat_week_day();
		String weekStr = getWeekStr(weekdays);
		String name = scheduleBean.getName();
		long startTime = Long.valueOf(scheduleBean.getStart_time());
		long stopTime = Long.valueOf(scheduleBean.getStop_time());
		long beginTime = Long.valueOf(scheduleBean.getBegin_time());
		long untilTime = Long.valueOf(scheduleBean.getUntil_time());

		Map<String, Device> globalDevicesMap = mTLVCommand.getGlobalDevices();
		Device device = globalDevicesMap.get(deviceId);

		if (isAutoOn) {
			if (action.equalsIgnoreCase("EXTRA_VAL_SAVE_ADD")) {
				mTLVCommand.addSchedule(name, deviceId, startTime, stopTime,
						beginTime, untilTime, weekStr, AUTO_TURN_ON_TASK, "",
						isEnable, getTimezone(device));
			} else if (action.equalsIgnoreCase("EXTRA_VAL_SAVE_EDIT")) {
				mTLVCommand.editSchedule(scheduleBean.getId(), name, deviceId,
						startTime, stopTime, beginTime, untilTime, weekStr,
						AUTO_TURN_ON_TASK, "", scheduleBean.getRevision(),
						isEnable, getTimezone(device));
			}
		} else {
			if (action.equalsIgnoreCase("EXTRA_VAL_SAVE_ADD")) {
				mTLVCommand.addSchedule(name, deviceId, startTime, stopTime,
						beginTime, untilTime, weekStr, AUTO_TURN_OFF_TASK, "",
						isEnable, getTimezone(device));
			} else if (action.equalsIgnoreCase("EXTRA_VAL_SAVE_EDIT")) {
				mTLVCommand.editSchedule(scheduleBean.getId(), name, deviceId,
						startTime, stopTime, beginTime, untilTime, weekStr,
						AUTO_TURN_OFF_TASK, "", scheduleBean.getRevision(),
						isEnable, getTimezone(device));
			}
		}
	}

	/**
	 * Ignores action and isEnable: it always sends setEzSchedule of type GROUP with the bean's
	 * name, time and weekdays, and isAutoOn chooses turn-on or turn-off.
	 */
	private void updateEzSchedule(GetEzScheduleResponseBean scheduleBean,
			String deviceId, boolean isEnable, String action, boolean isAutoOn) {

		mTLVCommand.setEzSchedule(deviceId, scheduleBean.getName(),
				TLVCommand.SCHEDULE_TYPE.GROUP, isAutoOn, scheduleBean.getTime(),
				scheduleBean.getWeekday());

	}

	/**
	 * make weeks to string
	 * 
	 * @param weekdays
	 */
	private String getWeekStr(ArrayList<String> weekdays) {
		return UIUtils.getWeekStr(weekdays);
	}

	/**
	 * get time zone offset of the device, "+00:00" if not found
	 */
	private String getTimezone(Device dev) {
		// The two arrays are parallel: the index of the device's identifier in the city code array
		// picks the offset at the same index. No match, including a null identifier, gives
		// "+00:00".
		Resources res = getResources();
		String[] offsets = res.getStringArray(R.array.time_zone_offset);
		String[] identifys = res.getStringArray(R.array.time_zone_city_code);

		String matchedCity = null;
		String timezone = null;

		for (int i = 0; i < identifys.length; i++) {
			if (identifys[i] != null
					&& identifys[i].equals(dev.getTimeZoneIdentifier())) {
				matchedCity = identifys[i];
				timezone = offsets[i];
				break;
			}
		}

		if (matchedCity == null) {
			timezone = "+00:00";
		}

		return timezone;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == DEFAULT_RESULT_STATUS) {// -1
			switch (requestCode) {
			case REQUEST_CODE_COLOR:
				Log.d(TAG, "onActivityResult, REQUEST_CODE_COLOR");
				// A returned color is always drawn as the swatch, hiding the dot icon, and is
				// parsed with Color.parseColor.
				String color = data.getStringExtra("KEY_GROUP_COLOR");
				if (color != null) {
					Log.d(TAG, "REQUEST_CODE_COLOR:" + color);
					mGroup.setColor(color);
					mColorIcon.setVisibility(View.GONE);
					colorView.setVisibility(View.VISIBLE);
					GradientDrawable colorViewBackground = (GradientDrawable) colorView.getBackground();
					colorViewBackground.setColor(Color.parseColor(color));
				}
				break;

			case REQUEST_CODE_TIMER:
				mTimerStr = data.getStringExtra("EXTRA_KEY_TIMER");
				Log.d(TAG, "mTimerStr=" + mTimerStr);
				break;

			case REQUEST_CODE_TURN_ON:
				Log.d(TAG, "onActivityResult, REQUEST_CODE_TURN_ON");
				// The whole extras bundle is kept. Its "TIME" entry, an "HH:mm" string, is shown
				// here, and its "EXTRA_KEY_SAVE_DATA" bean is sent to each member after its
				// profile is written. Setting the enable flag to "true" makes onResume draw the
				// switch on.
				mTurnOnBundle = data.getExtras();
				for (String key : mTurnOnBundle.keySet()) {
					Log.d(TAG, "key=" + key + ", value="
							+ mTurnOnBundle.get(key));
				}
				timeAutoOn.setText(to12HoursFormat(mTurnOnBundle.get("TIME")
						.toString()));
				mGroup.setEnableScheduleOn("true");
				break;

			case REQUEST_CODE_TURN_OFF:
				Log.d(TAG, "onActivityResult, REQUEST_CODE_TURN_OFF");
				mTurnOffBundle = data.getExtras();
				for (String key : mTurnOffBundle.keySet()) {
					Log.d(TAG, "key=" + key + ", value="
							+ mTurnOffBundle.get(key));
				}
				timeAutoOff.setText(to12HoursFormat(mTurnOffBundle.get("TIME")
						.toString()));
				mGroup.setEnableScheduleOff("true");
				break;

			case REQUEST_CODE_DEVICE:
				Log.d(TAG, "onActivityResult, REQUEST_CODE_DEVICE");

				// The chooser's selection replaces the member list in place, so mGroup sees it;
				// duplicate ids are dropped and selected ids leave the cancel list.
				ArrayList<String> deviceIdListOfGroup = mGroup
						.getDeviceIdList();
				deviceIdListOfGroup.clear();
				chooseDevicesIdList.clear();
				ArrayList<Device> selectedDeviceList = data
						.getParcelableArrayListExtra("key_device_list_of_group");

				for (Device device : selectedDeviceList) {
					if (!deviceIdListOfGroup.contains(device.getGid())) {
						deviceIdListOfGroup.add(device.getGid());
					}
					if (!chooseDevicesIdList.contains(device.getGid())) {
						chooseDevicesIdList.add(device.getGid());
					}
					if (mCancelDevicesIdList.contains(device.getGid())) {
						mCancelDevicesIdList.remove(device.getGid());
					}
				}
				showDeviceList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Dispatches TLVCommand replies by matching msg.what against CallbackState ordinals; msg.obj
	 * carries the device id for replies about one device. The WeakReference lets the activity be
	 * collected while requests are outstanding, and replies are ignored once it is.
	 */
	private class CallBackHandler extends Handler {
		private final WeakReference<FGroupSettingsActivity> mActivity;

		public CallBackHandler(FGroupSettingsActivity activity) {
			mActivity = new WeakReference<FGroupSettingsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FGroupSettingsActivity activity = mActivity.get();
			if (activity != null) {
				// In the save flow a confirmed group name leads to saveDeviceData, whose profile
				// write comes back as SET_PROFILE_SUCCESS.
				if (msg.what == Define.CallbackState.SET_GROUP_NAME_SUCCESS.ordinal()) {
					String deviceId = (String) msg.obj;
					if (activity.mIsDeleteGroup) {
						// The success dialog is shown once and closes the screen only when the
						// user presses OK.
						if (!mDeleteSuccessShown) {
							mDeleteSuccessShown = true;
							UIUtils.showAlertDialog(mContext,
									R.string.del_group_success,
									mDeleteGroupSucessListener);
						}
					} else {
						activity.saveDeviceData(deviceId);
					}
				} else if (msg.what == Define.CallbackState.SET_GROUP_NAME_FAILURE
						.ordinal()) {
					// A group-name failure ends the screen with a toast, in either flow.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mIsAddGroup) {
								showToast(R.string.add_group_failed);
							} else {
								showToast(R.string.save_group_failed);
							}
							Log.d(TAG, "set group name fail");
							finishSettingsPage();
						}
					});

				} else if (msg.what == Define.CallbackState.SET_PROFILE_SUCCESS
						.ordinal()) {
					// Worked count: three members with both toggles on and no schedule chosen this
					// session raise no schedule requests. totalScheduleCallback stays 0, and each
					// profile success lowers totalSetGroupNameCallback from 3 toward 0, closing
					// the screen on the third.
					if (!mIsDeleteGroup) {
						countSetGroupName--;
						String deviceId = (String) msg.obj;
						Log.d(TAG, "SET_PROFILE_SUCCESS:" + deviceId);
						// A timer set on this screen is resent to all members on each profile
						// success.
						if (activity.mTimerStr != null) {
							activity.saveGroupTimer();
						}

						// Replace the auto turn on schedule, or only delete it when disabled
						if (activity.mTurnOnBundle != null && isAutoTurnOn) {
							// Each delete raises the pending count by one; the add that follows is
							// not counted here.
							totalScheduleCallback++;
							mTLVCommand
									.delEzSchedule(
											deviceId,
											FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON
													.toString());
							activity.updateEzSchedule(activity.mTurnOnBundle,
									deviceId, activity.isAutoTurnOn,
									"EXTRA_VAL_SAVE_ADD");
						} else if (mGroup.getEnableScheduleOn().equalsIgnoreCase("false")) {
							totalScheduleCallback++;
							mTLVCommand
									.delEzSchedule(
											deviceId,
											FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON
													.toString());
						}

						// Replace the auto turn off schedule, or only delete it when disabled
						if (activity.mTurnOffBundle != null && isAutoTurnOff) {
							totalScheduleCallback++;
							mTLVCommand
									.delEzSchedule(
											deviceId,
											FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF
													.toString());
							activity.updateEzSchedule(activity.mTurnOffBundle,
									deviceId, activity.isAutoTurnOff,
									"EXTRA_VAL_SAVE_ADD");
						} else if (mGroup.getEnableScheduleOff().equalsIgnoreCase("false")) {
							totalScheduleCallback++;
							mTLVCommand
									.delEzSchedule(
											deviceId,
											FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF
													.toString());
						}

						// Members that raised schedule requests finish through the schedule
						// replies and the reload instead of this branch.
						if (totalScheduleCallback == 0) {
							totalSetGroupNameCallback--;
							if (totalSetGroupNameCallback == 0) {
								if (activity.mIsAddGroup) {
									activity.showToast(R.string.add_group_successfully);
								} else {
									activity.showToast(R.string.save_group_successfully);
								}
								Log.d(TAG, "set group name success");
								activity.finishSettingsPage();
							}
						}
					}
				} else if (msg.what == Define.CallbackState.SET_PROFILE_FAILURE
						.ordinal()) {
					// A failed profile write in the save flow dismisses the dialog and shows a
					// toast but keeps the screen open, so the user can save again.
					if (!mIsDeleteGroup) {
						FGroupSettingsActivity.this.dismissProgressDialog();
						if (activity.mIsAddGroup) {
							activity.showToast(R.string.add_group_failed);
						} else {
							activity.showToast(R.string.save_group_failed);
						}
					}
				} else if (msg.what == Define.CallbackState.ADD_SCHEDULE_SUCCESS
						.ordinal()
						|| msg.what == Define.CallbackState.EDIT_SCHEDULE_SUCCESS
								.ordinal()
						|| msg.what == Define.CallbackState.DELETE_SCHEDULE_SUCCESS
								.ordinal()) {
					// Only successful replies queue the device for a schedule reload; failures
					// only count down.
					String deviceId = (String) msg.obj;
					mGetEzScheduleDeviceIdList.add(deviceId);
					setScheduleCallback();
					// If the preference flag for this device is set, the device receives the
					// phone's current time in seconds plus entries 0 to 3 from getPhoneTimezone,
					// used as identifier, offset, city code and daylight-saving values. The flag
					// is then cleared, so this happens once per flag.
					SharedPreferences settings = mContext.getSharedPreferences(
							"PREF_DATA", 0);
					if (settings.getBoolean(
							"is_set_time" + deviceId, false)) {
						String timestamp = String.valueOf(System
								.currentTimeMillis() / 1000);
						String[] result = DateTimeUtils
								.getPhoneTimezone(mContext);
						Log.d(TAG, "idetifer:"+result[0] +"offset:"+result[1]);
						TimeBean bean = new TimeBean();
						bean.setTimestamp(timestamp);
						bean.setTimezone(result[1]);
						bean.setIdentifierCode(result[0]);
						bean.setCityCode(result[2]);
						bean.setDaylightSaving(result[3]);
						mTLVCommand.setDeviceTimeManual(deviceId, bean);
						settings.edit()
								.putBoolean("is_set_time" + deviceId, false)
								.apply();

					}
				} else if (msg.what == Define.CallbackState.ADD_SCHEDULE_FAILURE
						.ordinal()
						|| msg.what == Define.CallbackState.EDIT_SCHEDULE_FAILURE
								.ordinal()
						|| msg.what == Define.CallbackState.DELETE_SCHEDULE_FAILURE
								.ordinal()) {
					setScheduleCallback();
				} else if ((msg.what == Define.CallbackState.GET_SCHEDULE_SUCCESS
						.ordinal())
						|| (msg.what == Define.CallbackState.GET_SCHEDULE_FAILURE
								.ordinal())) {
					Log.d(TAG, "totalGetScheduleCallback = "
							+ totalGetScheduleCallback + " countSetGroupName:"+countSetGroupName);
					// Success and failure both count down; the screen closes once every reload has
					// answered and no member is still waiting for its profile write.
					totalGetScheduleCallback--;
					if (totalGetScheduleCallback == 0 && countSetGroupName<=0) {
						if (activity.mIsAddGroup) {
							activity.showToast(R.string.add_group_successfully);
						} else {
							activity.showToast(R.string.save_group_successfully);
						}
						Log.d(TAG, "get schedule success");
						activity.finishSettingsPage();
					}
				}
			}
		}
	}

	/**
	 * Closes the screen after the delete success dialog is confirmed.
	 */
	private DialogInterface.OnClickListener mDeleteGroupSucessListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Log.d(TAG, "[Press ok] mDeleteGroupSucessListener");
				finishSettingsPage();
			}
		}
	};

	/**
	 * Confirmation for editing an existing group; resets the delete flag before saving.
	 */
	private DialogInterface.OnClickListener mConfirmDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mIsDeleteGroup = false;
				saveGroup();
			}
		}
	};

	/**
	 * Counts down pending schedule callbacks; when all are done, reloads the
	 * schedules of the affected devices
	 */
	private void setScheduleCallback() {
		Log.d(TAG, "setScheduleCallback, totalScheduleCallback = "
				+ totalScheduleCallback);
		// Worked example: two delete requests for device A both succeed, so the list holds A
		// twice. The count falls 2, 1, 0, totalGetScheduleCallback becomes 2, and getEzSchedule is
		// sent twice for A. The list is then cleared for the next round.
		totalScheduleCallback--;
		if (totalScheduleCallback == 0) {
			totalGetScheduleCallback = mGetEzScheduleDeviceIdList.size();
			Log.d(TAG, "set totalGetScheduleCallback = "
					+ totalGetScheduleCallback);
			for(int i = 0;i<mGetEzScheduleDeviceIdList.size();i++){
				mTLVCommand.getEzSchedule(mGetEzScheduleDeviceIdList.get(i));
			}
			mGetEzScheduleDeviceIdList.clear();
		}
	}

	/**
	 * Parses the JSON array with Gson and returns the first entry whose name matches, ignoring
	 * case; null or empty input, or no match, gives null.
	 */
	private GetScheduleListResponseBean getDeviceSchedule(String jsonStr,
			String scheduleName) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			Gson gson = new Gson();
			GetScheduleListResponseBean[] responseBean = gson.fromJson(jsonStr,
					GetScheduleListResponseBean[].class);
			for (GetScheduleListResponseBean bean : responseBean) {
				if (bean.getName().equalsIgnoreCase(scheduleName)) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as getDeviceSchedule over the simpler schedule bean; used to read a member's
	 * stored group auto turn-on and turn-off entries.
	 */
	private GetEzScheduleResponseBean getDeviceEzSchedule(String jsonStr,
			String scheduleName) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			Gson gson = new Gson();
			GetEzScheduleResponseBean[] responseBean = gson.fromJson(jsonStr,
					GetEzScheduleResponseBean[].class);
			for (GetEzScheduleResponseBean bean : responseBean) {
				if (bean.getName().equalsIgnoreCase(scheduleName)) {
					return bean;
				}
			}
		}
		return null;
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	private void showProgressDialog() {
		Log.d(TAG, "showProgressDialog");
		// The dialog is created once and reused across saves.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		Log.d(TAG, "dismissProgressDialog");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void finishSettingsPage() {
		Log.d(TAG, "finishSettingsPage");
		// Dismisses the progress dialog before finishing, so every screen close that goes through
		// here also closes it.
		dismissProgressDialog();
		finish();
	}

	/**
	 * Converts "HH:mm" to "hh:mm a" in the default locale; for example, "18:30" becomes "06:30 PM"
	 * in English.
	 */
	private String to12HoursFormat(String time) {
		SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm",Locale.getDefault());
		SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a",Locale.getDefault());
		Date date = null;
		try {
			date = sdf24.parse(time);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return sdf12.format(date);
	}

}
