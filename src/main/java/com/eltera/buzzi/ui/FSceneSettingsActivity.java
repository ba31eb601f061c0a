/*
 * Builds, edits or deletes a scene: a name, a set of devices each given an on or off task, and an
 * optional automatic activation time. Device commands go out through the TLVCommand singleton, and
 * their replies come back as messages to mCallbackHandler, which drives the rest of the flow. On
 * resume the screen reads the add or edit mode and snapshots the devices the scene had. It then
 * asks each device for its scene detail one at a time, so it can show each device's on or off
 * state. Saving sends a scene task to each device and removes the scene from devices taken out of
 * it. Counters shared between the sending code and the handler count the replies, and the page
 * closes only after every device's ez schedule has been fetched again.
 */
package com.eltera.buzzi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.databean.Scene;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSceneSettingsActivity extends GAActivity
{
    /**
     * Besides logging, this value names the screen for the analytics events and is passed as the
     * "from" extra to the device chooser, so renaming the class changes all three.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Boolean extra. When it is missing, getBundle treats the launch as adding a new scene.
     */
    public static final String KEY_ADD_SCENE = "key_add_scene";
    /**
     * Parcelable Scene extra, read only in edit mode.
     */
    public static final String KEY_SCENE_DATA= "key_scene_data";

	/**
	 * Request codes, matched again in onActivityResult to tell the auto-activate result from the
	 * device-chooser result.
	 */
	private static final int REQUEST_CODE_AUTO_ACTIVE 			= 3;
	private static final int REQUEST_CODE_DEVICE				= 5;
    private static final int RESOURCE_ID_SWITCH_ON = R.drawable.btn_open;
    private static final int RESOURCE_ID_SWITCH_OFF = R.drawable.btn_close;
    /**
     * Schedule action codes. sceneTask uses the same "1"/"2" literals as task ids, and the
     * scene-detail reply treats task "1" as on.
     */
    private static final String SWITCH_ON = "1";
    private static final String SWITCH_OFF = "2";
    
    private Context mContext 					= null;
    private EditText mEdit_name 				= null;
    /**
     * Starts as an empty scene for add mode. In edit mode getBundle replaces it with the intent's
     * Scene on every resume.
     */
    private Scene mScene 						= new Scene();
    /**
     * Result per device ID for the current save. Each device is set to DEFAULT_RESULT_STATUS when
     * its scene task is sent, and then to the message code when it succeeds.
     */
    private HashMap<String, Integer> mResultSetSceneName = new HashMap<String, Integer>();
    /**
     * Holds the chosen activation time. It is filled either by the auto-activate screen's result
     * or by displayAutoActivateImg when a device already has the scene's schedule. While it is
     * non-null, onResume skips reloading scene details and displayAutoActivateImg skips its scan.
     */
    private Bundle mAutoActiveBundle;
    private boolean mIsAddScene;
    private TLVCommand mTLVCommand;
    /**
     * Has two uses. While details load, it counts the devices still to query. After a save, it
     * counts the scene-list replies still expected. The ADD/EDIT schedule success branch also
     * reads it.
     */
    private int mDeviceCount;
    /**
     * Counts the scene-task and delete-task replies still expected. The page moves on when this
     * counter reaches zero.
     */
    private int mDeviceCountCallBack;
    /**
     * The device whose scene-detail request is outstanding. The detail reply carries only JSON, so
     * it is credited to this ID, and requests must go out one at a time.
     */
    private String mDeviceID;
    /**
     * Device IDs the scene had when the page opened. It is filled only while empty. sceneTask
     * removes the IDs that are still in the scene, so what remains is the removed devices.
     */
    private ArrayList<String> mOriginDeviceListID = new ArrayList<String>();
    /**
     * Device ID to the chosen on (true) or off state. A missing entry is treated as off
     * everywhere.
     */
    private HashMap<String, Boolean> mDeviceSwitchState = new HashMap<String, Boolean>();
    /**
     * The switch image for each device row, so scene-detail replies can update a row that is
     * already shown.
     */
    private HashMap<String, ImageView> mDeviceSwitchImg = new HashMap<String, ImageView>();
    /**
     * Device ID to the scene's id on that device, taken from the detail reply and passed to
     * setSceneTask for devices already in the scene.
     */
    private HashMap<String, String> mSceneID = new HashMap<String, String>();

    private ImageView switchAutoActive = null;
    private boolean mIsAutoActive;

    /**
     * Loaded from TLVCommand in displayAutoActivateImg. autoActivateScreen, addSchedule and
     * saveAlreadyExistSchedule read it without loading it themselves.
     */
    Map<String,Device> globalDevicesMap;

    private TextView mDeleteSceneBtn;

    /**
     * IDs picked in the device chooser. Picks are appended and never cleared, and an ID is removed
     * when its row is deleted. When the list is non-empty, it is used instead of the scene's list
     * by checkSceneDuplicateName and getScheduleToFinishPage.
     */
    private ArrayList<String> chooseDevicesIdList = new ArrayList<String>();
    /**
     * Number of getEzSchedule replies still outstanding before finishSettingsPage runs.
     */
    private int mSaveDeviceSize = 0;
    private ProgressDialog mProgressDialog;

    private TextView timeSwitchOn;

    private static final int DEFAULT_RESULT_STATUS = -1;
    /**
     * Set to ADD_SCENE or EDIT_SCENE by getBundle, and to DELETE_SCENE when a delete is confirmed.
     * The callback handler uses it to choose which toast or dialog ends each flow.
     */
    private ControlState mControlState = ControlState.NONE;
    enum ControlState
    {
        NONE,
        ADD_SCENE,
        EDIT_SCENE,
        DELETE_SCENE,
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_settings);
		
		// Kept for the dialogs, toasts and preferences used in listeners and in the handler.
		mContext						= this;

        setActionBar();
		// Views must be found before the listeners are attached, because setItemOnClickListener
		// uses the same layout.
		findViews();
		setItemOnClickListener();

        // The callback is attached only in onResume. Replies that arrive before then are not
        // handled here.
        mTLVCommand = TLVCommand.getInstance();
	}

    /** Set ActionBar message and button listener */
    private void setActionBar()
    {
        TextView tv01 = (TextView)findViewById(R.id.backTxt);
        tv01.setOnClickListener(mCancelBtnListener);
        tv01.setText(getResources().getString(R.string.btn_cancel));
        TextView tv02 = (TextView)findViewById(R.id.titleTxt);
        tv02.setText(R.string.sence_title);
        TextView tv03 = (TextView)findViewById(R.id.nextTxt);
        // Saving runs the checks in saveScene. Nothing is sent to devices until they pass.
        tv03.setOnClickListener(mSaveBtnListener);
        tv03.setText(getResources().getString(R.string.btn_save));
    }

    /** Find all views and initialize them */
	private void findViews()
	{
		mEdit_name = (EditText)findViewById(R.id.name);
        // Default name with the cursor placed at the end. In edit mode setExistSceneInfo replaces
        // it with the saved name.
        mEdit_name.setText(R.string.scene_default_name);
        mEdit_name.setSelection(mEdit_name.getText().length());
        timeSwitchOn = (TextView)findViewById(R.id.timeSwitchOn);
    }
	
	private void setItemOnClickListener() {
		// auto activate screen with time
        findViewById(R.id.auto_active_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// go to auto active screen
            	autoActivateScreen();
            }
        });

        switchAutoActive = (ImageView)findViewById(R.id.auto_active_switch);
        switchAutoActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on or off state lives in mScene as the string "true" or "false", compared
                // without regard to case. getEnableScheduleActive must not return null here.
                if(mScene.getEnableScheduleActive().equalsIgnoreCase("true"))
                {
                    sendEvent(ScreenName.getName(TAG), "ActivationTimeSwitch", "off");
                    // Turning the switch off clears the shown time and the mIsAutoActive flag but
                    // keeps mAutoActiveBundle. On save, sceneTask then deletes each device's ez
                    // schedule for this scene.
                    mScene.setEnableScheduleActive("false");
                    ((ImageView)v).setImageResource(R.drawable.btn_close);
                    mIsAutoActive = false;
                    timeSwitchOn.setText("");
                }
                else
                {
                    sendEvent(ScreenName.getName(TAG), "ActivationTimeSwitch", "on");
                    // Turning the switch on opens the time screen and shows the switch as on at
                    // once. onActivityResult sets the same state again when a time is returned.
                    autoActivateScreen();
                    mScene.setEnableScheduleActive("true");
                    ((ImageView)v).setImageResource(R.drawable.btn_open);
                    mIsAutoActive = true;
                }
            }
        });

        mDeleteSceneBtn = (TextView) findViewById(R.id.btn_delete_scene);
        // The button is enabled only in edit mode (see setExistSceneInfo). The dialog's positive
        // button leads to deleteSceneTask.
        mDeleteSceneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ScreenName.getName(TAG), "DeleteRules");
                UIUtils.showAlertDialog(mContext, R.string.del_scene_dialog, R.string.btn_ok, R.string.btn_cancel, mDeleteSceneListener);
            }
        });
	}

    /**
     * Opens the time-picking screen with an empty Device. If a time already exists, it is passed
     * as EXTRA_KEY_INIT_DATA: either the bundle's saved bean, or the ez schedule named with the
     * auto-activate prefix plus the current name, taken from the first scene device that has one.
     */
    private void autoActivateScreen()
    {
        sendEvent(ScreenName.getName(TAG), "SetupActivationTime");
        Intent intent = new Intent(getApplicationContext(), FDeviceSettingAutoSwitchActivity.class);
        intent.putExtra("EXTRA_KEY_PAGE_TARGET", "EXTRA_VAL_PAGE_AUTO_ACTIVATE");
        intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_SCENCE");
        intent.putExtra("DEVICE", new Device());

        ArrayList<String> deviceIdList = mScene.getDeviceIdList();
        for(int i=0;i<deviceIdList.size();i++)
        {
            Device device = globalDevicesMap.get(deviceIdList.get(i));
            // Devices missing from the global map, or with neither kind of schedule, cannot supply
            // initial data and are skipped.
            if(device == null || (device.getSchedule() == null && device.getEzSchedule() == null)) continue;

            GetEzScheduleResponseBean getEzScheduleListResponseBean = null;

            // A time already picked on this page takes priority over what the devices report, so
            // the screen reopens with the latest choice.
            if(mAutoActiveBundle != null && mAutoActiveBundle.get("EXTRA_KEY_SAVE_DATA") != null){
                getEzScheduleListResponseBean = ((GetEzScheduleResponseBean) mAutoActiveBundle.get("EXTRA_KEY_SAVE_DATA"));
            }else{
                // The lookup uses the name currently in the box. After the scene is renamed in the
                // box, the device's schedule under the saved name is not found.
                getEzScheduleListResponseBean = getDeviceEzSchedule(device.getEzSchedule(),FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString());
            }

            if(getEzScheduleListResponseBean != null){
                intent.putExtra("EXTRA_KEY_INIT_DATA", getEzScheduleListResponseBean);
                // Only the first device that yields a schedule is used.
                break;
            }
        }

        // The chosen time comes back in onActivityResult under REQUEST_CODE_AUTO_ACTIVE.
        startActivityForResult(intent, REQUEST_CODE_AUTO_ACTIVE);
    }

	@Override
    protected void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume");

        // Attached first, so that the detail requests sent below report back to this activity.
        mTLVCommand.setCallback(mCallbackHandler);

        getBundle();

        // The snapshot is taken only once, so returning from the chooser or the time screen does
        // not overwrite the original device list. In add mode it stays empty, and this call only
        // keeps the delete button disabled.
        if(mOriginDeviceListID.size() == 0){
            setExistSceneInfo();
        }

        showDeviceList();

        // Details are loaded only while no activation bundle exists. displayAutoActivateImg may
        // create one at the end of the first resume, which stops later resumes from reloading.
        if(mScene.getDeviceIdList().size() > 0 && mAutoActiveBundle == null)
        {
            showProgressDialog();
            Log.d(TAG, "onResume getSceneDetail");
            getSceneDetail();
        }

        mScene.getDeviceIdList();
		// Reset here, and set again in sceneTask before any scene task is sent.
		mDeviceCountCallBack = mScene.getDeviceIdList().size();

        // Runs last because it matches schedule names against the box text that setExistSceneInfo
        // has just set.
        displayAutoActivateImg();
    }

    /**
     * For each scene device, looks in its ez schedule JSON for the entry named with the
     * auto-activate prefix plus the current name. On a match it turns the switch on, shows the
     * time, and stores the parsed bean in a new mAutoActiveBundle. Only the inner loop breaks, so
     * a later matching device rebuilds the bundle from its own bean.
     */
    private void displayAutoActivateImg()
    {
        if(mAutoActiveBundle != null)
        {
            Log.d(TAG, "displayAutoActivateImg mAutoActiveBundle not null");
        }
        else
        {
            ArrayList<String> deviceIdList = mScene.getDeviceIdList();
            globalDevicesMap =  mTLVCommand.getGlobalDevices();
            Log.d(TAG, "deviceIdList.size() = "+ deviceIdList.size());
            Log.d(TAG, "globalDevicesMap.size() = "+ globalDevicesMap.size());
            for(int i=0;i<deviceIdList.size();i++)
            {
                Device device = globalDevicesMap.get(deviceIdList.get(i));
                if(device == null || (device.getSchedule() == null && device.getEzSchedule() == null)) continue;

                try
                {
                    JSONArray jsonArray = new JSONArray(device.getEzSchedule());

                    // Parsed with Gson before the scan, under the same name, so it is the bean
                    // stored when the raw JSON entry matches.
                    GetEzScheduleResponseBean ezBean = getDeviceEzSchedule(device.getEzSchedule(), FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString());
                    for(int j=0;j<jsonArray.length();j++)
                    {
                        // Each entry must have "name" and "time". A missing key throws, and the
                        // catch ends the scan for that device only.
                        String scheduleName = jsonArray.getJSONObject(j).getString("name");
                        String scheduleTime = jsonArray.getJSONObject(j).getString("time");

                        if(scheduleName.equalsIgnoreCase(FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString()))
                        {
                            switchAutoActive.setImageResource(R.drawable.btn_open);
                            // Shows a stored "HH:mm" time in 12-hour form: for example "18:30"
                            // becomes "06:30 PM".
                            timeSwitchOn.setText(to12HoursFormat(scheduleTime));
                            mScene.setEnableScheduleActive("true");
                            mIsAutoActive = true;

                            mAutoActiveBundle = new Bundle();
                            mAutoActiveBundle.putParcelable("EXTRA_KEY_SAVE_DATA" ,ezBean);
                            mAutoActiveBundle.putString("EXTRA_KEY_SAVE_ACTION", "EXTRA_VAL_SAVE_ADD");
                            mAutoActiveBundle.putString("Time", ezBean.getTime());
                            break;
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
	
	private void getBundle() {
		// A launch without this extra is treated as add mode.
		mIsAddScene = getIntent().getBooleanExtra(KEY_ADD_SCENE, true);
        if(!mIsAddScene)
        {
            // Edit mode depends on the caller passing the Scene under KEY_SCENE_DATA.
            mScene = (Scene)getIntent().getParcelableExtra(KEY_SCENE_DATA);
            mControlState = ControlState.EDIT_SCENE;
        }
        else
        {
            mControlState = ControlState.ADD_SCENE;
        }
	}

    private void setExistSceneInfo()
    {
        // Copies the scene's device IDs, so later changes to mScene's list do not change this
        // snapshot.
        mOriginDeviceListID.clear();
        if(!mIsAddScene)
        {
            for(int i=0;i<mScene.getDeviceIdList().size();i++)
            {
                Log.d(TAG, "mScene.getDeviceIdList("+i+") = " + mScene.getDeviceIdList().get(i));
                mOriginDeviceListID.add(mScene.getDeviceIdList().get(i));
            }
            mEdit_name.setText(mScene.getName());
            mEdit_name.setSelection(mEdit_name.getText().length());
            // Deleting makes sense only for a saved scene, so the button is enabled in edit mode
            // only.
            mDeleteSceneBtn.setEnabled(true);
        }
        else
        {
            mDeleteSceneBtn.setEnabled(false);
        }
    }
    
    /**
     * Rebuilds every row from scratch each time it is called. There is one row for each scene
     * device found in the global map, then a final "choose device" row with no tag.
     */
    private void showDeviceList()
    {
    	ImageView switchDevice;
    	Map<String,Device> globalDevicesMap;
        View listCell;

    	LayoutInflater layoutInflater = LayoutInflater.from(this);
    	LinearLayout listLayout = (LinearLayout)findViewById(R.id.device_list_linear_layout);
    	// Clearing first keeps the rows from being added twice on repeated resumes or after a
    	// delete.
    	listLayout.removeAllViews();
    	
    	ArrayList<String> deviceIdListOfScene = mScene.getDeviceIdList();

    	globalDevicesMap = mTLVCommand.getGlobalDevices();
        for(int i = 0;i<deviceIdListOfScene.size();i++)
        {
        	String deviceId = deviceIdListOfScene.get(i);
    		listCell = layoutInflater.inflate(R.layout.cell_device_list_of_scene, null);
    		
    		switchDevice = ((ImageView)listCell.findViewById(R.id.device_switch));

            ImageView deviceIcon = ((ImageView)listCell.findViewById(R.id.device_icon));
    		Device globalDevice = globalDevicesMap.get(deviceId);
            if(globalDevice == null){
            	// Devices missing from the global map get no row. Their index is still used up, so
            	// the tags of later rows keep matching positions in mScene's list.
            	continue;
            }
            // Looks up the icon's drawable by name at run time. The name comes from DeviceIconType
            // for the device's icon value.
            int resId = mContext.getResources().getIdentifier(DeviceIconType.getPicIcon(globalDevice.getIcon()), "drawable", mContext.getPackageName());
        	deviceIcon.setImageResource(resId);
            ((TextView)listCell.findViewById(R.id.device_name)).setText(globalDevice.getName());
            if(i == 0)
            	listCell.findViewById(R.id.cell_device_list).setBackgroundResource(R.drawable.btn_selector_list_top);
            else
            	listCell.findViewById(R.id.cell_device_list).setBackgroundResource(R.drawable.btn_selector_list_middle);

            // A missing state is shown as off, the same as the save code treats it.
            if(mDeviceSwitchState.get(deviceIdListOfScene.get(i)) != null
                    && mDeviceSwitchState.get(deviceIdListOfScene.get(i)).booleanValue())
            {
                switchDevice.setImageResource(RESOURCE_ID_SWITCH_ON);
            }
            else
            {
                switchDevice.setImageResource(RESOURCE_ID_SWITCH_OFF);
            }

            // Device rows carry a tag, and mDeviceListListener acts only on an untagged view. So
            // only the trailing row opens the chooser.
            listCell.setOnClickListener(mDeviceListListener);
            switchDevice.setOnClickListener(mDeviceSwitchListener);
            // Integer.valueOf requires a decimal device ID that fits in an int.
            // mDeviceSwitchListener turns this tag back into a map key with String.valueOf.
            switchDevice.setTag(Integer.valueOf(deviceIdListOfScene.get(i)));
            mDeviceSwitchImg.put(deviceIdListOfScene.get(i), switchDevice);
            listCell.findViewById(R.id.delete).setOnClickListener(mDeleteDeviceListener);
            // The row index is used by mDeleteDeviceListener to remove the device from mScene's
            // list.
            listCell.setTag(Integer.valueOf(i));
            listCell.findViewById(R.id.delete).setTag(Integer.valueOf(i));
            listLayout.addView(listCell);
        }

        listCell = layoutInflater.inflate(R.layout.cell_device_list_of_scene, null);
        // The trailing row reuses the device cell layout and shows only its choose-device part.
        listCell.findViewById(R.id.choose_device).setVisibility(View.VISIBLE);
        listCell.findViewById(R.id.device_info).setVisibility(View.GONE);

        // With no devices, the chooser row keeps the layout's own background, because it is the
        // only row.
        if(deviceIdListOfScene.size() > 0)
        	listCell.findViewById(R.id.cell_device_list).setBackgroundResource(R.drawable.btn_selector_list_bottom);
        listCell.setOnClickListener(mDeviceListListener);
        listLayout.addView(listCell);
    }

    /**
     * Runs on the AsyncTask's background thread. It returns true when any connected peer has a
     * global entry with a non-empty name and is not already in the scene. The list is built only
     * to test that it is non-empty.
     */
    private boolean hasAvailableDevices()
    {
        ArrayList<Device> availableDeviceList = new ArrayList<Device>();
        List<Device> list = TLVCommand.getInstance().getConnectedPeerList();
        // 1. Get global devices
        Map<String,Device> globalDevicesMap = TLVCommand.getInstance().getGlobalDevices();

        // 2. Keep connected peers that have a named global cache entry and are not yet in the scene
        ArrayList<String> sceneDeviceList = mScene.getDeviceIdList();
        for(Device device: list)
        {
            Device globalCache = globalDevicesMap.get(device.getGid());
            if((globalCache != null) && (globalCache.getName() != null) && (globalCache.getName().length()>0) && (!sceneDeviceList.contains(device.getGid())))
            {
                availableDeviceList.add(globalCache);
            }
        }

        return (availableDeviceList.size() > 0);
    }

    private void saveScene()
    {
        // Escapes the name and writes it back into the box, so every later read of the box sees
        // the escaped text.
        String name = UIUtils.escapeString(mEdit_name.getText().toString());
        mEdit_name.setText(name);

        // Both bounds are inclusive and are measured after escaping, so escape characters count
        // toward the limit. For example, "A" is rejected and "AB" is accepted.
        int SCENE_NAME_MIN_LENGTH = 2;
        int SCENE_NAME_MAX_LENGTH = 20;

        // The checks run in order: at least one device, a non-blank name, the length limits, and
        // then a duplicate check only when the name differs from the saved one.
        if(mScene.getDeviceIdList().size() == 0)
        {
            UIUtils.showAlertDialog(this, R.string.empty_device_list);
        }
        else if(name == null || name.equalsIgnoreCase("") || name.trim().equals(""))
        {
            UIUtils.showAlertDialog(this, R.string.empty_scene_name);
        }
        else if( (name.length() < SCENE_NAME_MIN_LENGTH) || (name.length() > SCENE_NAME_MAX_LENGTH))
        {
            UIUtils.showAlertDialog(this, R.string.scene_name_not_valid);
        }
        else if(!(mScene.getName() != null && mEdit_name.getText().toString().equalsIgnoreCase(mScene.getName())))
        {
            if(checkSceneDuplicateName())
            {
                UIUtils.showAlertDialog(this, R.string.scene_name_already_exist);
                return;
            }

            // Edit mode asks for confirmation and then calls sceneTask through
            // mEditSceneConfirmDialogListener. Add mode sends at once.
            if(mControlState == ControlState.EDIT_SCENE)
                UIUtils.showAlertDialog(this, getString(R.string.device_setting_save_confirm_dialog_msg), R.string.btn_ok, R.string.btn_cancel, mEditSceneConfirmDialogListener);
            else
            {
                showProgressDialog();
                Log.d(TAG, "device count="+mScene.getDeviceIdList().size());
                sceneTask();
            }
        }
        else
        {
            if(mControlState == ControlState.EDIT_SCENE)
                UIUtils.showAlertDialog(this, getString(R.string.device_setting_save_confirm_dialog_msg), R.string.btn_ok, R.string.btn_cancel, mEditSceneConfirmDialogListener);
            else
            {
                showProgressDialog();
                Log.d(TAG, "device count="+mScene.getDeviceIdList().size());
                sceneTask();
            }
        }
    }

    /**
     * Each device's scene JSON has the form {"scene":[names]}. The name in the box is compared
     * with each entry without regard to case, and the first match returns true.
     */
    private boolean checkSceneDuplicateName()
    {
        Map<String,Device> globalDevicesMap;
        globalDevicesMap = mTLVCommand.getGlobalDevices();

        ArrayList<String> deviceIdList;
        // Uses the devices picked in the chooser when there are any, otherwise the scene's list.
        if(chooseDevicesIdList.size() == 0){
            deviceIdList = mScene.getDeviceIdList();
        }else{
            deviceIdList = chooseDevicesIdList;
        }

        for(int i=0;i<deviceIdList.size();i++)
        {
            try
            {
                // A device missing from the global map, or with invalid scene JSON, throws inside
                // the try and is skipped.
                JSONObject jObject = new JSONObject(globalDevicesMap.get(deviceIdList.get(i)).getScene());
                if(jObject.has("scene"))
                {
                    JSONArray jsonArray = jObject.getJSONArray("scene");

                    for(int j=0;j<jsonArray.length();j++)
                    {
                        if(jsonArray.get(j).toString().equalsIgnoreCase(mEdit_name.getText().toString()))
                            return true;
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Starts a chain of detail requests with the scene's first device. The
     * GET_SCENE_DETAIL_SUCCESS branch sends the next request, so only one is outstanding at a
     * time.
     */
    private void getSceneDetail()
    {
        mDeviceCount = mScene.getDeviceIdList().size();
        // Cleared so that scene ids from an earlier load cannot reach setSceneTask.
        mSceneID.clear();
        // The request is sent off the UI thread. The reply arrives through mCallbackHandler.
        new Thread()
        {
            public void run()
            {
                if(mScene.getDeviceIdList().size() > 0)
                {
                    mDeviceID = mScene.getDeviceIdList().get(0);
                    Log.d(TAG, " ********* getSceneDetail(" + mScene.getDeviceIdList().get(0) + ")");
                    mTLVCommand.getSceneDetail(mScene.getDeviceIdList().get(0));
                }
            }
        }.start();
    }

    private View.OnClickListener mCancelBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Closes without sending anything to devices.
            finish();
        }
    };

    private View.OnClickListener mSaveBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            saveScene();
        }
    };

    private DialogInterface.OnClickListener mDeleteSceneListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE.
            if (which == -1)
            {
                mControlState = ControlState.DELETE_SCENE;
                deleteSceneTask();
            }
        }
    };

    private DialogInterface.OnClickListener mDeleteSceneSucessListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == -1)
            {
                // After the deleted-scene dialog is confirmed, the ez schedules are fetched again
                // and the page then closes.
                getScheduleToFinishPage();
            }
        }
    };

    /**
     * Without a time bundle, this edits a schedule that already exists. Otherwise it looks for the
     * device's schedule named with the prefix plus the box name. A match is edited with its id and
     * revision, and no match adds a new schedule. Both cases use the bundle's times and weekdays.
     */
    private void addSchedule(String deviceId)
    {
        Log.d(TAG, "************************** addSchedule ****************************");
        if(mAutoActiveBundle == null){
            saveAlreadyExistSchedule(deviceId);
        }else{
            GetScheduleListResponseBean scheduleBean = (GetScheduleListResponseBean) mAutoActiveBundle.getParcelable("EXTRA_KEY_SAVE_DATA");
            ArrayList<String> weekdays = scheduleBean.getRepeat_week_day();
            String resWeek = getWeekStr(weekdays);
            boolean isNewSchedule = true;

            // The bean holds these times as numeric strings, and they are passed on as longs.
            long startTime = Long.valueOf(scheduleBean.getStart_time());
            long stopTime = Long.valueOf(scheduleBean.getStop_time());
            long beginTime = Long.valueOf(scheduleBean.getBegin_time());
            long untilTime = Long.valueOf(scheduleBean.getUntil_time());

            Log.d(TAG, "name = " + scheduleBean.getName() + mEdit_name.getText().toString());
            Log.d(TAG, "deviceId = " + deviceId);
            Log.d(TAG, "startTime = " + startTime);
            Log.d(TAG, "stopTime = " + stopTime);
            Log.d(TAG, "beginTime = " + beginTime);
            Log.d(TAG, "untilTime = " + untilTime);
            Log.d(TAG, "resWeek = " + resWeek);

            // Reads the map field filled by displayAutoActivateImg, not a fresh copy from
            // TLVCommand.
            Device device = globalDevicesMap.get(deviceId);

            try
            {
                if(device != null && device.getSchedule() != null)
                {
                    JSONArray jsonArray = new JSONArray(device.getSchedule());
                    for(int j=0;j<jsonArray.length();j++)
                    {
                        if(jsonArray.getJSONObject(j).getString("name").equalsIgnoreCase(FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString()))
                        {
                            isNewSchedule = false;
                            String id = jsonArray.getJSONObject(j).getString("id");

                            // "1" when the device's switch is on, "2" otherwise. A missing state
                            // counts as off.
                            String action = (mDeviceSwitchState != null && mDeviceSwitchState.get(deviceId) != null && mDeviceSwitchState.get(deviceId))? SWITCH_ON : SWITCH_OFF;
                            String commit = "";
                            String revision = jsonArray.getJSONObject(j).getString("revision");

                            mTLVCommand.editSchedule(id, FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString(), deviceId, startTime, stopTime, beginTime, untilTime, resWeek, action, commit, revision, mIsAutoActive, getTimezone(device));

                            break;
                        }
                    }
                }

                if(isNewSchedule)
                {
                    String action = (mDeviceSwitchState != null && mDeviceSwitchState.get(deviceId) != null && mDeviceSwitchState.get(deviceId))? SWITCH_ON : SWITCH_OFF;
                    String commit = "";
                    mTLVCommand.addSchedule(FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString(), deviceId, startTime, stopTime, beginTime, untilTime, resWeek, action, commit,mIsAutoActive, getTimezone(device));
                }

                try
                {
                    // Blocks the calling thread for 1.5 s after sending, so this method should not
                    // run on the UI thread.
                    Thread.sleep(1500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the scene's activation time to one device, but only when a time bundle exists and the
     * switch is on. A device whose switch is off gets the schedule disabled rather than removed.
     */
    private void setEzSchedule(String deviceId){
        if(mAutoActiveBundle != null && mIsAutoActive)
        {
            GetEzScheduleResponseBean scheduleBean = (GetEzScheduleResponseBean) mAutoActiveBundle.getParcelable("EXTRA_KEY_SAVE_DATA");
            if (scheduleBean != null) {
                // Renames the stored bean to the current box name, so a renamed scene's schedule
                // follows the new name. This changes the bean kept in mAutoActiveBundle.
                scheduleBean.setName(FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString());

                boolean enable = (mDeviceSwitchState != null && mDeviceSwitchState.get(deviceId) != null && mDeviceSwitchState.get(deviceId)) ? true : false;

                TLVCommand.getInstance().setEzSchedule(deviceId, scheduleBean.getName(), TLVCommand.SCHEDULE_TYPE.SCENE, enable, scheduleBean.getTime(), scheduleBean.getWeekday());
            }
        }
    }
    private String getWeekStr(ArrayList<String> weekdays)
    {
        return UIUtils.getWeekStr(weekdays);
    }
    // if this schedule already exist, edit it.
    private void saveAlreadyExistSchedule(String deviceId)
    {
        Device device = globalDevicesMap.get(deviceId);

        try{
            if(device != null && device.getSchedule() != null)
            {
                Log.d(TAG, " checkThisSceneHaveSchedule >> device.getSchedule() = "+device.getSchedule());
                JSONArray jsonArray = new JSONArray(device.getSchedule());
                for(int j=0;j<jsonArray.length();j++)
                {
                    Log.d(TAG, "jsonArray.getJSONObject(i).getString(name) = "+jsonArray.getJSONObject(j).getString("name"));
                    Log.d(TAG, "mEdit_name.getText().toString() = "+FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString());
                    if(jsonArray.getJSONObject(j).getString("name").equalsIgnoreCase(FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mScene.getName()) )
                    {
                        String week ="";
                        // keep only the digits of the weekday list and join them with "\",\""
                        String weekNumber = jsonArray.getJSONObject(j).getString("repeat_week_day");
                        // The character class also keeps '(' and ')'. For a value of ["1","3"],
                        // this leaves "13", and the loop below then builds 1","3"," with a
                        // separator after each digit, including the last.
                        weekNumber = weekNumber.replaceAll("[^(0-9)]","");
                        Log.d(TAG, "weekNumber = "+weekNumber);
                        for(int i=0;i<weekNumber.length();i++)
                        {
                            week+=weekNumber.substring(i,i+1)+"\",\"";
                        }

                        if(mDeviceSwitchState != null && mDeviceSwitchState.get(deviceId)!= null) {
                            String action = (mDeviceSwitchState != null && mDeviceSwitchState.get(deviceId) != null && mDeviceSwitchState.get(deviceId)) ? SWITCH_ON : SWITCH_OFF;
                            String commit = "";
                            mTLVCommand.editSchedule(jsonArray.getJSONObject(j).getString("id"),FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString(), deviceId, Long.valueOf(jsonArray.getJSONObject(j).getString("start_time")), Long.valueOf(jsonArray.getJSONObject(j).getString("stop_time")), Long.valueOf(jsonArray.getJSONObject(j).getString("begin_time")), Long.valueOf(jsonArray.getJSONObject(j).getString("until_time")), week, action, commit, jsonArray.getJSONObject(j).getString("revision"), mIsAutoActive, getTimezone(device));
                            return;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The two resource arrays are read in parallel by index. The first city code equal to the
     * device's identifier selects the offset at the same index, so both arrays must stay aligned.
     * With no match, "+00:00" is returned. dev must not be null.
     */
    private String getTimezone(Device dev) {
        Resources mRes = this.getResources();
        String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
        String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);

        String str = null;
        String timezone = null;
        for(int i=0;i<identifys.length;i++){
            if(identifys[i] != null && identifys[i].equals(dev.getTimeZoneIdentifier()))
            {
                str = identifys[i];
                timezone = offsets[i];
                break;
            }
        }
        if(str == null) timezone = "+00:00";
        return timezone;
    }

    private DialogInterface.OnClickListener mDeleteSceneFailListener = new DialogInterface.OnClickListener()
    {
        // Dismissing the failed-delete dialog leaves the page open. The progress dialog has
        // already been dismissed by then.
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
    };

	private DialogInterface.OnClickListener mEditSceneConfirmDialogListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Only the positive button saves. Cancel keeps the page unchanged.
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				sendEvent(ScreenName.getName(TAG), "SaveSettings", "rules");
				showProgressDialog();
                Log.d(TAG, "device count="+mScene.getDeviceIdList().size());
                sceneTask();
			}
		}
	};

    /**
     * Runs on the UI thread. Each original device gets both deletes, under the saved name. Only
     * the DEL_SCENE_TASK replies count down mDeviceCountCallBack, which is set to the number of
     * original devices.
     */
    private void deleteSceneTask(){
        showProgressDialog();
        mDeviceCountCallBack = mOriginDeviceListID.size();
        // The devices hold the scene under its saved name, whatever the box now shows.
        for(String deviceId : mOriginDeviceListID){
            Log.d(TAG, "1----------- delSceneTask, device id = "+deviceId);
            mTLVCommand.delEzSchedule(deviceId, FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mScene.getName());
            mTLVCommand.delSceneTask(deviceId, mScene.getName());
        }
    }

    private void sceneTask()
    {
        // Devices removed from the scene answer delSceneTask, and then their scene list, so the
        // counts cover them too.
        int removedCount = 0;
        for(String deviceId : mOriginDeviceListID)
        {
            if(!mScene.getDeviceIdList().contains(deviceId))
                removedCount++;
        }
        // Example: original [A,B], now [B,C]. That gives removedCount 1, so both counters start at
        // 3. B is set, C is added, and A has its scene deleted.
        mDeviceCount = mScene.getDeviceIdList().size() + removedCount;
        mDeviceCountCallBack = mScene.getDeviceIdList().size() + removedCount;
        new Thread()
        {
            public void run()
            {
                Log.d(TAG, "Scene name="+mEdit_name.getText());
                mResultSetSceneName.clear();
                for(String deviceId : mScene.getDeviceIdList())
                {
                    Log.d(TAG, "deviceId="+deviceId);
                    Log.d(TAG, "power="+mScene.getIsPowerOn());
                    mResultSetSceneName.put(deviceId, DEFAULT_RESULT_STATUS);

                    // With activation off, each device's ez schedule for this scene is deleted
                    // under the box name.
                    if(!mIsAutoActive)
                    {
                        Log.d(TAG, "----------- delSchedule, device id = "+deviceId);
                        mTLVCommand.delEzSchedule(deviceId, FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mEdit_name.getText().toString());
                    }

                    {
                        String taskId;

                        // Task id "1" turns the device on when the scene runs, "2" turns it off. A
                        // device with no state gets "2".
                        if(mDeviceSwitchState.get(deviceId) != null && mDeviceSwitchState.get(deviceId))
                        {
                            taskId = "1";
                        }
                        else
                        {
                            taskId = "2";
                        }

                        boolean isOriginExistDevice = false;
                        for(int i=0;i<mOriginDeviceListID.size();i++)
                        {
                            Log.d(TAG, "Origin devices = " + mOriginDeviceListID.get(i) + ", deviceId = "+ deviceId);
                            // Matching ignores case. Removing the match from the snapshot is what
                            // leaves only the removed devices for the loop further down.
                            if(mOriginDeviceListID.get(i).equalsIgnoreCase(deviceId))
                            {
                                Log.d(TAG, "Origin Exist!!");
                                isOriginExistDevice = true;
                                mOriginDeviceListID.remove(i);
                                break;
                            }
                        }

                        String name = UIUtils.escapeString(mEdit_name.getText().toString());
                        if(isOriginExistDevice)
                        {
                            Log.d(TAG, " ++++++++++ setSceneTask, device id = "+ deviceId  + ", id = "+mSceneID.get(deviceId));
                            // Devices already in the scene are updated by the scene id loaded in
                            // getSceneDetail. Devices that are new to the scene get a fresh add.
                            mTLVCommand.setSceneTask(deviceId, mSceneID.get(deviceId), name, taskId);
                        }
                        else
                        {
                            Log.d(TAG, " ++++++++++ addSceneTask");
                            mTLVCommand.addSceneTask(deviceId, name, taskId);
                        }
                    }
                }

                // devices removed from the scene: drop their schedule and scene task, which they
                // hold under the scene's saved name, not a new one typed in the box
                for(int i=0;i<mOriginDeviceListID.size();i++)
                {
                    Log.d(TAG, "----------- delSceneTask, device id = "+mOriginDeviceListID.get(i) + ", scene name = " + mScene.getName());
                    mTLVCommand.delEzSchedule(mOriginDeviceListID.get(i), FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() + mScene.getName());
                    mTLVCommand.delSceneTask(mOriginDeviceListID.get(i) , mScene.getName());
                }
            }
        }.start();
    }

    /**
     * Tagged views are device rows. The tag is the row's index in mScene's list.
     */
    private View.OnClickListener mDeleteDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	if(v.getTag() == null)
        		return;
        	sendEvent(ScreenName.getName(TAG), "DeleteDevice", "rules");
			UIUtils.showAlertDialog(
            FSceneSettingsActivity.this, R.string.dialog_message_delete_device,
			R.string.text_yes, R.string.text_no,
            new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						    Integer index = (Integer) v.getTag();
						    ArrayList<String> deviceIdListOfScene = mScene.getDeviceIdList();
                            // The ID is dropped from the chooser list and the scene list, but
                            // stays in mOriginDeviceListID. On save, sceneTask therefore deletes
                            // the scene from that device.
                            chooseDevicesIdList.remove(deviceIdListOfScene.get(index.intValue()));
                            Log.d(TAG, "delete device from device list:"+deviceIdListOfScene.get(index.intValue()));
						    deviceIdListOfScene.remove(index.intValue());
                            // Rebuilding gives the remaining rows new index tags, so the indices
                            // stay correct for the next delete.
                            showDeviceList();
                    }
                }
            });
        }
    };

	private View.OnClickListener mDeviceListListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
        	if(v.getTag() == null)
        	{
                // The device check runs in the background, and the chooser opens from
                // onPostExecute.
                new HasAvailableDevices().execute();
            }
        }
    };
    
    /** Checks for available devices off the UI thread, then opens the device chooser. */
    class HasAvailableDevices extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs the two in that
         * order.
         */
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

            if (isHasAvailableDevices)
            {
                sendEvent(ScreenName.getName(TAG), "ChooseDevice", "rules");
                Intent intent = new Intent(getApplicationContext(), FChooseDevicesActivity.class);
                intent.putExtra("from", TAG);
                intent.putExtra("type", "type_scene");
                // Passes the current scene IDs to the chooser. The returned selection replaces the
                // list entirely in onActivityResult.
                intent.putStringArrayListExtra("key_device_list_of_group", mScene.getDeviceIdList());
                startActivityForResult(intent, REQUEST_CODE_DEVICE);
            }
            else
            {
				showToast(getString(R.string.no_available_devices));
            }
        }
    }
    
	private View.OnClickListener mDeviceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// Only switch images carry a tag. The tag is the device ID as an Integer, and
        	// String.valueOf turns it back into the map key.
        	if(view.getTag() == null)
        		return;

            Log.d(TAG,"Tag = "+String.valueOf(view.getTag()));
            // Only the local state and image change here. Devices learn the choice when the scene
            // is saved.
            if(mDeviceSwitchState.get(String.valueOf(view.getTag())) != null && mDeviceSwitchState.get(String.valueOf(view.getTag())))
            {
                sendEvent(ScreenName.getName(TAG), "DeviceSwitch", "off");
                mDeviceSwitchState.put(String.valueOf(view.getTag()), false);
                ((ImageView)view).setImageResource(R.drawable.btn_close);
            }
            else
            {
                sendEvent(ScreenName.getName(TAG), "DeviceSwitch", "on");
                mDeviceSwitchState.put(String.valueOf(view.getTag()), true);
                ((ImageView)view).setImageResource(R.drawable.btn_open);
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
    private final Handler mCallbackHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (msg.what == Define.CallbackState.ADD_SCENE_TASK_SUCCESS.ordinal() || msg.what == Define.CallbackState.SET_SCENE_TASK_SUCCESS.ordinal()) 
            {
                Log.d(TAG, "ADD_SCENE_TASK_SUCCESS or SET_SCENE_TASK_SUCCESS");
                // For scene-task replies, msg.obj is the ID of the device that answered.
                String deviceId = (String) msg.obj;
                Log.d(TAG, "deviceId = "+deviceId);
                // Only devices sent a scene task by the current save have an entry, so stray
                // replies do not add keys.
                if(mResultSetSceneName.containsKey(deviceId)){
                	mResultSetSceneName.put(deviceId, msg.what);
                }

                // This waits 1.5 s before asking the device for its updated scene list. The wait is
                // posted, not slept, so the UI is not held; the rest of this reply follows it.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Its GET_SCENE_LIST reply counts mDeviceCount down, which is the second
                        // way the page can finish.
                        mTLVCommand.getSceneList(deviceId);

                        // Sent after the scene task succeeds, so the schedule uses the scene's
                        // current name and this device's on or off choice.
                        setEzSchedule(deviceId);

                        // push the phone time to the device once if it was flagged
                        {
                            SharedPreferences settings =  mContext.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
                            Log.d(TAG,"deviceId:"+deviceId);
                            Log.d(TAG,"settings" + settings.getBoolean("is_set_time" + deviceId, false));
                            // The flag is stored per device in PREF_DATA. It is cleared after one
                            // push, so the time is sent once. The timestamp is in seconds. The
                            // timezone array holds identifier, offset, city code and daylight
                            // saving at indices 0 to 3.
                            if (settings.getBoolean("is_set_time" + deviceId, false))
                            {
                                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                                String[] result = DateTimeUtils.getPhoneTimezone(mContext);
                                Log.d(TAG,"idetifer:"+result[0]+"offset:"+result[1]);

                                TimeBean bean = new TimeBean();
                                bean.setTimestamp(timestamp);
                                bean.setTimezone(result[1]);
                                bean.setIdentifierCode(result[0]);
                                bean.setCityCode(result[2]);
                                bean.setDaylightSaving(result[3]);
                                mTLVCommand.setDeviceTimeManual(deviceId,bean);

                                settings.edit().putBoolean("is_set_time" + deviceId, false).apply();
                            }
                        }

                        // mDeviceCountCallBack starts at the number of devices sent a scene task or
                        // removed from the scene. Successes and failures both count down, and the page
                        // closes only after the last device answers.
                        if(--mDeviceCountCallBack == 0)
                        {
                            if(mControlState == ControlState.ADD_SCENE)
                                showToast(getString(R.string.add_scene_success));
                            else
                                showToast(getString(R.string.set_scene_success));
                            getScheduleToFinishPage();
                        }
                    }
                }, 1500);
            } 
            else if (msg.what == Define.CallbackState.ADD_SCENE_TASK_FAILURE.ordinal() || msg.what == Define.CallbackState.SET_SCENE_TASK_FAILURE.ordinal()) 
            {
            	Log.d(TAG, "ADD_SCENE_TASK_FAILURE or SET_SCENE_TASK_FAILURE");
                // Count down the device number
                if(--mDeviceCountCallBack == 0)
                {
                    if(mControlState == ControlState.ADD_SCENE)
                        showToast(getString(R.string.add_scene_failed));
                    else
                        showToast(getString(R.string.set_scene_failed));
                    getScheduleToFinishPage();
                }
            } 
            else if (msg.what == Define.CallbackState.DEL_SCENE_TASK_SUCCESS.ordinal())
            {
            	Log.d(TAG, "DEL_SCENE_TASK_SUCCESS");
                // A successful delete asks for that device's scene list after 1.5 s. It counts
                // down only then, like a scene-task success.
                String deviceId = (String)msg.obj;

                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTLVCommand.getSceneList(deviceId);

                        if(--mDeviceCountCallBack == 0)
                        {
                            // After a delete, the last reply shows a dialog whose OK fetches
                            // schedules and closes the page. After an edit that removed devices,
                            // the page moves on directly. In add mode nothing happens here.
                            if(mControlState == ControlState.DELETE_SCENE)
                            {
                                UIUtils.showAlertDialog(mContext, R.string.del_scene_success, mDeleteSceneSucessListener);
                            }
                            else if(mControlState == ControlState.EDIT_SCENE){
                            	showToast(getString(R.string.set_scene_success));
                            	getScheduleToFinishPage();
                            }
                        }
                    }
                }, 1500);
            }
            else if (msg.what == Define.CallbackState.DEL_SCENE_TASK_FAILURE.ordinal())
            {
            	Log.d(TAG, "DEL_SCENE_TASK_FAILURE");
                if(--mDeviceCountCallBack == 0)
                {
                    // The progress dialog is dismissed here, because in delete mode the page stays
                    // open on a failure.
                    dismissProgressDialog();

                    if(mControlState == ControlState.DELETE_SCENE)
                    {
                        UIUtils.showAlertDialog(mContext, R.string.del_scene_failed, mDeleteSceneFailListener);
                    }
                    else if(mControlState == ControlState.EDIT_SCENE)
                    {
                    	showToast(getString(R.string.set_scene_failed));
                    	getScheduleToFinishPage();
                    }
                }
            }
            else if (msg.what == Define.CallbackState.GET_SCHEDULE_SUCCESS.ordinal())
            {
                Log.d(TAG, "GET_SCHEDULE_SUCCESS");
                // Success and failure both count down mSaveDeviceSize, so the page closes after
                // the last getEzSchedule reply either way.
                if(--mSaveDeviceSize == 0)
                {
                    finishSettingsPage();
                }
            }
            else if (msg.what == Define.CallbackState.GET_SCHEDULE_FAILURE.ordinal())
            {
            	Log.d(TAG, "GET_SCHEDULE_FAILURE");
                if(--mSaveDeviceSize == 0)
                {
                    finishSettingsPage();
                }
            } else if (msg.what == Define.CallbackState.ADD_SCHEDULE_SUCCESS.ordinal() || msg.what == Define.CallbackState.EDIT_SCHEDULE_SUCCESS.ordinal())
            {
                Log.d(TAG, "ADD_SCHEDULE_SUCCESS or EDIT_SCHEDULE_SUCCESS");
                Log.d(TAG,"last device = "+mDeviceCount);
                // Moves on only once the scene-list count has already reached zero.
                if(mDeviceCount == 0)
                    getScheduleToFinishPage();
            }else if (msg.what == Define.CallbackState.ADD_SCHEDULE_FAILURE.ordinal() || msg.what == Define.CallbackState.EDIT_SCHEDULE_FAILURE.ordinal())
            {
                Log.d(TAG, "ADD_SCHEDULE_FAILURE or EDIT_SCHEDULE_FAILURE");
                // A schedule failure skips the counters and goes straight to fetching schedules
                // and closing the page.
                getScheduleToFinishPage();
            } else if (msg.what == Define.CallbackState.GET_SCENE_DETAIL_SUCCESS.ordinal())
            {
                Log.d(TAG, "GET_SCENE_DETAIL_SUCCESS");
                // The reply has the form {"scene":[{name,id,task}]}. The entry with the scene's
                // saved name, ignoring case, gives the scene id and the on or off task for
                // mDeviceID.
                String jsonStr = (String) msg.obj;
                Log.d(TAG, "jsonStr = "+ jsonStr);

                try
                {
                    JSONObject jObject = new JSONObject(jsonStr);

                    if(jObject.has("scene"))
                    {
                        JSONArray jsonArray = jObject.getJSONArray("scene");

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            if(jsonArray.getJSONObject(i).getString("name").equalsIgnoreCase(mScene.getName()))
                            {
                                mSceneID.put(mDeviceID, jsonArray.getJSONObject(i).getString("id"));
                                // Task "1" means on, and any other value means off. The row's
                                // switch is updated at once if it is already shown.
                                if(jsonArray.getJSONObject(i).getString("task").equalsIgnoreCase("1"))
                                {
                                    Log.d(TAG, "switch on");
                                    mDeviceSwitchState.put(mDeviceID, true);
                                    if(mDeviceSwitchImg.get(mDeviceID) != null)
                                        mDeviceSwitchImg.get(mDeviceID).setImageResource(R.drawable.btn_open);
                                }
                                else
                                {
                                    Log.d(TAG, "switch off");
                                    mDeviceSwitchState.put(mDeviceID, false);
                                    if(mDeviceSwitchImg.get(mDeviceID) != null)
                                        mDeviceSwitchImg.get(mDeviceID).setImageResource(R.drawable.btn_close);
                                }
                                break;
                            }
                        }
                    }

                    // request the detail of the next device
                    mDeviceCount--;
                    if(mDeviceCount == 0)
                        dismissProgressDialog();
                    else
                    {
                        new Thread()
                        {
                            public void run()
                            {
                                if(mScene.getDeviceIdList().size() > 0)
                                {
                                	// Gives the position of the next device. For example, with 3
                                	// devices: after the first reply the count is 2 and the index
                                	// is 1, after the second the count is 1 and the index is 2,
                                	// and the third reply brings the count to 0 and ends the
                                	// chain.
                                	int index = mScene.getDeviceIdList().size()-mDeviceCount;
                                	// The list may have shrunk while loading, for example after a
                                	// device was deleted. In that case the chain stops and the
                                	// dialog is dismissed.
                                	if(mScene.getDeviceIdList().size() > index){
	                                    mDeviceID = mScene.getDeviceIdList().get(index);
	                                    Log.d(TAG, " ********* getSceneDetail(" + mDeviceID + ")");
	                                    mTLVCommand.getSceneDetail(mDeviceID);
                                	}else{
                                		Log.d(TAG, "index out of bound");
                                		dismissProgressDialog();
                                	}
                                }
                            }
                        }.start();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // A reply that cannot be parsed ends the chain. Devices not yet queried keep
                    // their switches off.
                    showToast(getString(R.string.set_scene_failed));
                    dismissProgressDialog();
                }
            }
            else if(msg.what == Define.CallbackState.GET_SCENE_DETAIL_FAILURE.ordinal())
            {
            	Log.d(TAG, "GET_SCENE_DETAIL_FAILURE");
                // A failed detail request ends the chain without querying the remaining devices.
                dismissProgressDialog();
            }else if(msg.what == Define.CallbackState.SET_SCENE_TASK_SUCCESS.ordinal())
            {
            	Log.d(TAG, "GET_SCENE_DETAIL_FAILURE");
                showToast(getString(R.string.set_scene_failed));
                dismissProgressDialog();
            } else if (msg.what == Define.CallbackState.GET_SCENE_LIST_SUCCESS.ordinal()){
            	// mDeviceCount was set in sceneTask to the scene's devices plus the removed ones,
            	// and one scene-list reply is expected for each successful scene task or delete. A
            	// failure also counts down but never closes the page.
            	mDeviceCount--;
            	Log.d(TAG, "GET_SCENE_LIST_SUCCESS");
            	Log.d(TAG, "msg.obj = " + msg.obj);
            	if(mDeviceCount == 0){
            		// Waits 1 s after the last scene-list reply, then fetches schedules and closes
            		// the page.
            		postDelayed(new Runnable() {
						@Override
						public void run() {
							getScheduleToFinishPage();
						}
					}, 1000);
            	}
            }else if (msg.what == Define.CallbackState.GET_SCENE_LIST_FAILURE.ordinal()){
            	mDeviceCount--;
            	Log.d(TAG, "GET_SCENE_LIST_FAILURE");
            }
        }
    };

    /**
     * Gson parses the JSON into an array of beans. The first bean whose name matches, ignoring
     * case, is returned. Null or empty input, or no match, returns null.
     */
    private GetScheduleListResponseBean getDeviceSchedule(String jsonStr, String scheduleName){
        GetScheduleListResponseBean[] responseBean;
        if(jsonStr != null && !jsonStr.isEmpty())
        {
            Gson gson = new Gson();
            responseBean = gson.fromJson(jsonStr, GetScheduleListResponseBean[].class);
            for(GetScheduleListResponseBean bean : responseBean)
            {
                if(bean.getName().equalsIgnoreCase(scheduleName))
                {
                    return bean;
                }
            }
        }

        return null;
    }

    /**
     * Works the same way as getDeviceSchedule, but reads the ez schedule format that
     * autoActivateScreen and displayAutoActivateImg use.
     */
    private GetEzScheduleResponseBean getDeviceEzSchedule(String jsonStr, String scheduleName){
        GetEzScheduleResponseBean[] responseBean;
        if(jsonStr != null && !jsonStr.isEmpty())
        {
            Gson gson = new Gson();
            responseBean = gson.fromJson(jsonStr, GetEzScheduleResponseBean[].class);
            for(GetEzScheduleResponseBean bean : responseBean)
            {
                if(bean.getName().equalsIgnoreCase(scheduleName))
                {
                    return bean;
                }
            }
        }

        return null;
    }
    
    private void showProgressDialog()
    {
        // Created once and reused, so repeated calls show the same dialog.
        if(mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if(mProgressDialog != null)
        {
            // Safe to call before any dialog has been created.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks each device for its ez schedule and waits for the GET_SCHEDULE replies, counted by
     * mSaveDeviceSize, before the page closes. It uses the chooser's picks when there are any,
     * otherwise the scene's list, and with no devices it finishes at once.
     */
    private void getScheduleToFinishPage()
    {
        if(chooseDevicesIdList.size() == 0) {
            ArrayList<String> deviceIdList = mScene.getDeviceIdList();
            mSaveDeviceSize = deviceIdList.size();
        	if(mSaveDeviceSize ==0){
        		finishSettingsPage();
        	}else{
	            for(int i=0;i<deviceIdList.size();i++)
	            {
	                mTLVCommand.getEzSchedule(deviceIdList.get(i));
	            }
        	}
        }else{
            mSaveDeviceSize = chooseDevicesIdList.size();
            for(int i=0;i<chooseDevicesIdList.size();i++)
            {
                mTLVCommand.getEzSchedule(chooseDevicesIdList.get(i));
            }
        }
    }

    private void finishSettingsPage()
    {
        dismissProgressDialog();
        // Detached before finishing, so TLVCommand replies that arrive later are not handled by
        // this closing page.
        mTLVCommand.setCallback(null);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the page unchanged. Android delivers this result before
        // onResume runs again.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_AUTO_ACTIVE:
                    // Once this bundle is set, onResume no longer reloads scene details and
                    // displayAutoActivateImg no longer scans.
                    mAutoActiveBundle = data.getExtras();
                    mScene.setEnableScheduleActive("true");
                    if(switchAutoActive != null)
                        switchAutoActive.setImageResource(R.drawable.btn_open);
                    mIsAutoActive = true;

                    for (String key : mAutoActiveBundle.keySet()) {
                        Log.d(TAG, "key=" + key + ", value=" + mAutoActiveBundle.get(key));
                    }
                    // The auto-activate screen is expected to return the time under the key "TIME"
                    // in "HH:mm" form.
                    timeSwitchOn.setText(to12HoursFormat(mAutoActiveBundle.get("TIME").toString()));

                    break;
                case REQUEST_CODE_DEVICE:
                	ArrayList<String> deviceIdListOfScene = mScene.getDeviceIdList();
                	// The chooser's result replaces the scene's device list entirely. The same IDs
                	// are also appended to chooseDevicesIdList.
                	deviceIdListOfScene.clear();
                    ArrayList<Device> selectedDeviceList = data.getParcelableArrayListExtra("key_device_list_of_group");
                    for( Device device: selectedDeviceList )
                    {
                    	deviceIdListOfScene.add(device.getGid());
                        chooseDevicesIdList.add(device.getGid());
                    }

                	mScene.getDeviceIdList().size();
                	// Rebuilds the rows. Switch states for devices that remain are kept, because
                	// mDeviceSwitchState is not cleared.
                	showDeviceList();
                    break;
            }
        }
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses "HH:mm" and formats it as "hh:mm a" in the default locale. For example, "07:05"
     * becomes "07:05 AM" and "19:05" becomes "07:05 PM". The AM/PM text depends on the locale.
     */
    private String to12HoursFormat(String time) {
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
