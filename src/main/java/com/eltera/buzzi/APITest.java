/*
 * Builds a single scrolling test screen that drives the TLVCommand singleton against one target
 * device and shows the outcome of each call. Most buttons read their inputs from the edit fields
 * through small getters and call one TLVCommand method. Results come back later as Messages to
 * callbackHandler, which matches msg.what against Define.CallbackState ordinals and writes "OK!",
 * "fail", "Fail!" or returned text into the matching result view. The target device id is shared
 * state: getTargetDeviceId copies the Device field into mDeviceId on each call, and peer discovery
 * can overwrite that field. A scanned Wi-Fi list fills a ListView, and tapping an entry sends a
 * Wi-Fi connect request with the typed password.
 */
package com.eltera.buzzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;

import java.util.List;

public class APITest extends Activity {
	/**
	 * Log tag set to the runtime class's simple name, so a subclass would log under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private Context mContext;
    private LinearLayout mLinearMain;

    private TLVCommand mTLVCommand;
    private TextView mTextTitle, mTextName, mTextPw, mTextUID, mTextDevice, mTextPin, mTextWifiPw, mTextScene, mTextSceneId,
    	mTextAddScene, mTextAddSceneId, mTextDelScene, mTextExecScene, mTextGroup, mTextGroupCmd, mTextGroupCmdId,
    	mTextStart, mTextStop, mTextBegin, mTextUntil, mTextWeekDay, mTextStartTask, mTextStopTask;
    private EditText mEditPin, mEditScene, mEditSceneId, mEditName, mEditPw, mEditUID, mEditDevice, mEditWifiPw, mEditAddScene, mEditAddSceneId, 
    	mEditDelScene, mEditExecScene, mEditGroup, mEditGroupCmd, mEditGroupCmdId, mEditStart, mEditStop, mEditBegin, mEditUntil, mEditWeekDay,
    	mEditStartTask, mEditStopTask;
    private LinearLayout mLayoutName, mLayoutPw, mLayoutUID, mLayoutDevice, mLayoutPin, mLayoutWifiPw, mLayoutScene, mLayoutSceneId, 
    	mLayoutAddScene, mLayoutAddSceneId, mLayoutDelScene, mLayoutExecScene, mLayoutGroup, mLayoutGroupCmd, mLayoutGroupCmdId,
    	mLayoutStart, mLayoutStop, mLayoutBegin, mLayoutUntil, mLayoutWeekDay, mLayoutStartTask, mLayoutStopTask;
    private Button mButtonLogin, mButtonSearch, mButtonConnect, mButtonParing, mButtonAuthentication, 
    	mButtonDisconnect, mButton3, mButton4, mButtonGetConnectedPeers, mButtonSetPin, mButtonScanWifi, mButtonScanList, mButtonGetPin, 
    	mButtonGetProfile, mButtonGetStatus, mButtonListTask, mButtonGetTask, mButtonSetScene, mButtonGetScene, mButtonExecScene, 
    	mButtonSetGroup, mButtonGetGroup, mButtonGroupCmd, mButtonAddSchedule, mButtonGetSchedule, mButtonListSchedule, mButtonAddScene,
    	mButtonDelScene;
    /**
     * Static, so they can be reached without an instance; each onCreate replaces them with views
     * of the newest activity, and callbackHandler writes into them.
     */
    public static TextView mResultLogin, mResultConnect, mResultDisconnect, mResultPairing, mResultAuth, mResultDiscover, 
    	mResultConnectWifi, mResultSwitch, mResultPower, mResultScanWifi, mResultSetPin, mResultGetPin, mResultSetScene, mResultExecScene, 
    	mResultSetGroup, mResultGetGroup, mResultGroupCmd, mResultGetProfile, mResultGetStatus, mResultListTask, mResultGetTask,
    	mResultAddSchedule, mResultGetSchedule, mResultListSchedule,
		mResultAddScene,mResultDelScene, mResultGetScene;
	private ListView mListViewWifi;
	private ListAdapter mListAdapter;
    
    /**
     * Fallback target id, returned by getTargetDeviceId whenever the Device field is missing or
     * empty; it is overwritten each time a non-empty field is read.
     */
    private String mDeviceId = "600000755";
    /**
     * Kept between clicks: doLogin only replaces these when the matching field is non-empty, so an
     * emptied field reuses the previous value, which is null before any value was read.
     */
    private String mUserLoginId;
    private String mUserLoginPassword;
    
    /**
     * Set to true and filled with msg.obj only by the pairing and authentication success branches
     * of callbackHandler; nothing in this class sets them back.
     */
    public boolean mCallbackSuccess = false;
    public Object mCallbackObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

        // The callback must be registered before any button can send a command, otherwise replies
        // would have no handler to reach; callbackHandler is a field initializer, so it already
        // exists here.
        mTLVCommand = TLVCommand.getInstance();
        mTLVCommand.setCallback(callbackHandler);
        mTLVCommand.setContext(mContext);

        // All widgets are stacked in this vertical layout, which sits inside a ScrollView because
        // the form is much taller than the screen.
        mLinearMain = new LinearLayout(mContext);
        mLinearMain.setOrientation(LinearLayout.VERTICAL);
        
        ScrollView scrollMain = new ScrollView(mContext);
        
        scrollMain.setVerticalScrollBarEnabled(true);
        scrollMain.setHorizontalScrollBarEnabled(false);
        scrollMain.addView(mLinearMain);
        
        setContentView(scrollMain);
        
        // These result views are created before the buttons because initButtonWithResult receives
        // them as arguments and places them next to the button.
        mResultLogin = new TextView(mContext);
        mResultConnect = new TextView(mContext);
        mResultDisconnect = new TextView(mContext);
        mResultPairing = new TextView(mContext);
        mResultAuth = new TextView(mContext);
        mResultDiscover = new TextView(mContext);
        mResultScanWifi = new TextView(mContext);
        mResultGetPin = new TextView(mContext);
        mResultSetPin = new TextView(mContext);
        mResultGetProfile = new TextView(mContext);
        mResultGetStatus = new TextView(mContext);
        mResultListTask = new TextView(mContext);
        mResultGetTask = new TextView(mContext);
        mResultAddSchedule = new TextView(mContext);
        mResultGetSchedule = new TextView(mContext);
        mResultListSchedule = new TextView(mContext);
        mResultSetScene = new TextView(mContext);
        mResultAddScene = new TextView(mContext);
        mResultDelScene = new TextView(mContext);
        mResultGetScene = new TextView(mContext);
        mResultExecScene = new TextView(mContext);
        mResultSetGroup = new TextView(mContext);
        mResultGetGroup = new TextView(mContext);
        mResultGroupCmd = new TextView(mContext);
        mResultConnectWifi = new TextView(mContext);
        
        mTextTitle = new TextView(mContext);
        mTextTitle.setText("API Test");
        mLinearMain.addView(mTextTitle);
        
        mListViewWifi = new ListView(this);
        // The Wi-Fi list gets a fixed 600x300 size inside the scrolling page; it is created here
        // but only added to the page below the Scan List button.
        LinearLayout.LayoutParams lparamsLabel = new LinearLayout.LayoutParams(600, 300);
        mListViewWifi.setLayoutParams(lparamsLabel);
        mListViewWifi.setBackgroundColor(Color.argb(30, 0, 0, 3));
        
        mEditName = UITools.initEditField(mLayoutName,mTextName,mEditName,
        		"User:","demo_user",mLinearMain,mContext);
        mEditPw = UITools.initEditField(mLayoutPw,mTextPw,mEditPw,
        		"Password:","YOUR_PASSWORD",mLinearMain,mContext);
        mEditUID = UITools.initEditField(mLayoutUID,mTextUID,mEditUID,
        		"UID:","700000133",mLinearMain,mContext);
        // mEditDevice is still null at this point, so getTargetDeviceId returns the stored default
        // id, which becomes the field's initial text.
        mEditDevice = UITools.initEditField(mLayoutDevice,mTextDevice,mEditDevice,
        		"Device:",getTargetDeviceId(),mLinearMain,mContext);
        mEditPin = UITools.initEditField(mLayoutPin,mTextPin,mEditPin,
        		"Device Pin Code:","1234",mLinearMain,mContext);        
        // Login reports through mResultLogin, which callbackHandler sets on LOGIN_SUCCESS or
        // LOGIN_FAILURE.
        mButtonLogin = UITools.initButtonWithResult("Login",mResultLogin,400,mLinearMain,mContext);
        mButtonLogin.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				doLogin();
			}        	
        });
        // Fills mResultDiscover from the local peer list and may overwrite the Device field.
        mButtonSearch = UITools.initButton("Search n Current LAN", 600, mLinearMain, mContext);
        mButtonSearch.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                doDiscoverLAN();
            }
		});
        
        // Shares mResultDiscover with the LAN search, so whichever button ran last decides what
        // the view shows.
        mButtonGetConnectedPeers = UITools.initButton("Get connected peers", 600, mLinearMain, mContext);
        mButtonGetConnectedPeers.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				getConnectedPeers();
			}
        });
        // initResultText returns the view it places in the layout, and that view replaces the one
        // created at the top of onCreate, so the discovery methods write into the visible one.
        mResultDiscover = UITools.initResultText(600, mLinearMain, mContext);
        
        
        mButtonConnect = UITools.initButtonWithResult("connect",mResultConnect,400,mLinearMain, mContext);
        mButtonConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) 
            {
            	// Placeholder text shown at once; callbackHandler later replaces it with "OK!" or
            	// "fail" on CONNECT_SUCCESS or CONNECT_FAILURE.
            	mResultConnect.setText("connecting...");
            	doConnect();                
            }            
        });
        
        // Pairing sends the PIN typed in the Device Pin Code field; see doPairing.
        mButtonParing = UITools.initButtonWithResult("Pairing",mResultPairing,400,mLinearMain, mContext);
        mButtonParing.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                doPairing();                
            }
		});
        
        
        mButtonAuthentication = UITools.initButtonWithResult("Authentication",mResultAuth,400,mLinearMain, mContext);
        mButtonAuthentication.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                doAuth();                
            }
		});
        
              
        mButtonDisconnect = UITools.initButtonWithResult("Disconnect",mResultDisconnect,400,mLinearMain, mContext);
        mButtonDisconnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Disconnects whatever id getTargetDeviceId returns at click time, not the id used
                // when connecting.
                doDisconnect(getTargetDeviceId());                
            }            
        });
        
    	LinearLayout linearPower = new LinearLayout(mContext);
    	// Horizontal, so the two switch buttons sit side by side.
    	linearPower.setOrientation(LinearLayout.HORIZONTAL);
        mLinearMain.addView(linearPower);
        // Shows the POWER_ON_SUCCESS and POWER_ON_FAILURE results from callbackHandler; this row
        // sits above the two switch buttons.
        mResultPower = new TextView(this);
        linearPower.addView(mResultPower);
    	    	        
    	LinearLayout linearSwitch = new LinearLayout(mContext);
        linearSwitch.setOrientation(LinearLayout.HORIZONTAL);
        mLinearMain.addView(linearSwitch);
        
        mButton3 = UITools.initButton("Switch On", 300, linearSwitch, mContext);
        mButton3.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                // The device id is read when the button is clicked, so edits to the Device field
                // take effect without a restart.
                mTLVCommand.sendSwitchPowerOn(getTargetDeviceId());
            }
		});
        mResultSwitch = new TextView(this);
        mButton4 = UITools.initButtonWithResult("Switch Off",mResultSwitch,300,linearSwitch, mContext);
        mButton4.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                mTLVCommand.sendSwitchPowerOff(getTargetDeviceId());
            }
		});
        
        // Scan Wifi only reports success in mResultScanWifi; the networks themselves are fetched
        // by Scan List.
        mButtonScanWifi = UITools.initButtonWithResult("Scan Wifi",mResultScanWifi,400,mLinearMain, mContext);
        mButtonScanWifi.setOnClickListener(new View.OnClickListener()
		{

            @Override
            public void onClick(View arg0)
            {
                mTLVCommand.scanWifi(getTargetDeviceId());                
            }
		});
        
        // Read only when a Wi-Fi list entry is tapped, so it must be filled in before tapping; an
        // empty field sends an empty string.
        mEditWifiPw = UITools.initEditField(mLayoutWifiPw,mTextWifiPw,mEditWifiPw,
        		"Wifi password","",mLinearMain,mContext);
        
        mButtonScanList = UITools.initButton("Scan List", 600, mLinearMain, mContext);
        mButtonScanList.setOnClickListener(new View.OnClickListener()
		{
            
            @Override
            public void onClick(View arg0)
            {
                // The result comes back as SCAN_LIST_SUCCESS carrying a List<WLANPoint>, which
                // callbackHandler passes to showWifiList.
                mTLVCommand.listWifi(getTargetDeviceId());                
            }
		});

        // Added here so the list appears directly under the Scan List button, with the Wi-Fi
        // connect result below it.
        mLinearMain.addView(mListViewWifi);
        mResultConnectWifi = UITools.initResultText(600, mLinearMain, mContext);
        
        mButtonSetPin = UITools.initButtonWithResult("Set pin ",mResultSetPin,400,mLinearMain, mContext);
        mButtonSetPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	// getPinCode returns "" when the field is empty, so an empty PIN is sent rather
            	// than the call being skipped.
            	mTLVCommand.setDevicePinCode(getTargetDeviceId(), getPinCode());
            }            
        });
        
        mButtonGetPin = UITools.initButtonWithResult("Get pin ",mResultGetPin,400,mLinearMain, mContext);
        mButtonGetPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	// On success the handler also stores the returned PIN on the device entry for the
            	// current target id.
            	mTLVCommand.getDevicePinCode(getTargetDeviceId());
            }            
        });
        
    	mButtonGetProfile  = UITools.initButton("Get Profile", 400, mLinearMain, mContext);
    	mButtonGetProfile.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mTLVCommand.getProfile(getTargetDeviceId());
			}
		});
    	
        mResultGetProfile = UITools.initResultText(600, mLinearMain, mContext);
        
        mButtonGetStatus  = UITools.initButton("Get Status", 400, mLinearMain, mContext);
        mButtonGetStatus.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mTLVCommand.getStatus(getTargetDeviceId());
			}
		});
        mResultGetStatus = UITools.initResultText(600, mLinearMain, mContext);
        
        mButtonListTask = UITools.initButton("List Task", 400, mLinearMain, mContext);
        mButtonListTask.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mTLVCommand.getTasks(getTargetDeviceId());
			}
		});
        mResultListTask = UITools.initResultText(600, mLinearMain, mContext);
        
        mButtonGetTask = UITools.initButton("Get Task", 400, mLinearMain, mContext);
        mButtonGetTask.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the literal "all" as the task id argument instead of a value taken from a
				// field.
				mTLVCommand.getTaskWithId(getTargetDeviceId(), "all");
			}
		});
        mResultGetTask = UITools.initResultText(600, mLinearMain, mContext);
        
        // Schedule inputs default to numeric text; the int getters below turn them into ints, with
        // 0 for an empty field.
        mEditStart = UITools.initEditField(mLayoutStart,mTextStart,mEditStart,
        		"Start time : ","30",mLinearMain,mContext);
        mEditStop = UITools.initEditField(mLayoutStop,mTextStop,mEditStop,
        		"Stop time : ","300",mLinearMain,mContext);
        mEditBegin = UITools.initEditField(mLayoutBegin,mTextBegin,mEditBegin,
        		"Begin time : ","30",mLinearMain,mContext);
        mEditUntil = UITools.initEditField(mLayoutUntil,mTextUntil,mEditUntil,
        		"Until time : ","300",mLinearMain,mContext);
        mEditWeekDay = UITools.initEditField(mLayoutWeekDay,mTextWeekDay,mEditWeekDay,
        		"Week day : ","5",mLinearMain,mContext);
        mEditStartTask = UITools.initEditField(mLayoutStartTask,mTextStartTask,mEditStartTask,
        		"Start task : ","1",mLinearMain,mContext);
        mEditStopTask = UITools.initEditField(mLayoutStopTask,mTextStopTask,mEditStopTask,
        		"Stop task : ","2",mLinearMain,mContext);
        
        mButtonAddSchedule = UITools.initButtonWithResult("Add Schedule ",mResultAddSchedule,400,mLinearMain, mContext);
        mButtonAddSchedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
				// Only parses the schedule fields; no command is sent
				try
				{
					// Each getter calls Integer.parseInt, so a non-numeric field such as "Mon" in
					// Week day throws NumberFormatException and shows "Fail!"; valid input leaves
					// the result view unchanged.
					Integer.toString(getScheduleWeekDay());
					Integer.toString(getScheduleStartTask());
					Integer.toString(getScheduleStopTask());
				}
				catch (NumberFormatException e)
				{
					mResultAddSchedule.setText("Fail!");
				}
            }            
        });
                
        mButtonGetSchedule = UITools.initButton("Get Schedule", 400, mLinearMain, mContext);
        mButtonGetSchedule.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Its reply is routed to mResultGetSchedule through GET_SCHEDULE_SUCCESS or
				// GET_SCHEDULE_FAILURE.
				mTLVCommand.getEzSchedule(getTargetDeviceId());
			}
		});
        mResultGetSchedule = UITools.initResultText(600, mLinearMain, mContext);
        
        mButtonListSchedule = UITools.initButton("List Schedule", 400, mLinearMain, mContext);
        mButtonListSchedule.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
        mResultListSchedule = UITools.initResultText(600, mLinearMain, mContext);
        
        
        
        mEditAddScene = UITools.initEditField(mLayoutAddScene,mTextAddScene,mEditAddScene,
        		"Scene : ","work",mLinearMain,mContext);
        mEditAddSceneId = UITools.initEditField(mLayoutAddSceneId,mTextAddSceneId,mEditAddSceneId,
        		"Task : ","1",mLinearMain,mContext);
        mButtonAddScene = UITools.initButtonWithResult("Add Scene ",mResultAddScene,400,mLinearMain, mContext);
        mButtonAddScene.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Scene name and task id come from the Add Scene fields, separate from the Set
				// Scene fields below even though the labels match.
				mTLVCommand.addSceneTask(getTargetDeviceId(), getAddScene(), getAddSceneId());
			}
		});
        
        mEditDelScene = UITools.initEditField(mLayoutDelScene,mTextDelScene,mEditDelScene,
        		"Scene : ","work",mLinearMain,mContext);        
        mButtonDelScene = UITools.initButtonWithResult("Del Scene ",mResultDelScene,400,mLinearMain, mContext);
        mButtonDelScene.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Deletes by the name in its own Scene field; an empty field sends "".
				mTLVCommand.delSceneTask(getTargetDeviceId(), getDelScene());
			}
		});
        
        mEditScene = UITools.initEditField(mLayoutScene,mTextScene,mEditScene,
        		"Scene : ","sleep",mLinearMain,mContext);
        mEditSceneId = UITools.initEditField(mLayoutSceneId,mTextSceneId,mEditSceneId,
        		"Task : ","1",mLinearMain,mContext);        
        mButtonSetScene = UITools.initButtonWithResult("Set Scene ",mResultSetScene,400,mLinearMain, mContext);
        mButtonSetScene.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the literal "1" as the second argument, ahead of the scene name and task
				// id read from the Set Scene fields.
				mTLVCommand.setSceneTask(getTargetDeviceId(), "1", getScene(), getSceneId());
			}
		});
        
        mButtonGetScene = UITools.initButton("Get Scene", 400, mLinearMain, mContext);
        mButtonGetScene.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				// The scene list reply is shown as text in mResultGetScene.
				mTLVCommand.getSceneList(getTargetDeviceId());
			}
		});
        mResultGetScene = UITools.initResultText(600, mLinearMain, mContext);
        
        mEditExecScene = UITools.initEditField(mLayoutExecScene,mTextExecScene,mEditExecScene,
        		"Exec Scene : ","sleep",mLinearMain,mContext);
        mButtonExecScene = UITools.initButtonWithResult("Exec Scene ",mResultExecScene,400,mLinearMain, mContext);
        mButtonExecScene.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	// Uses the Exec Scene field, whose default matches the Set Scene field's default
            	// of "sleep".
            	mTLVCommand.execScene(getTargetDeviceId(), getExecScene());
            }            
        });
        
        mEditGroup = UITools.initEditField(mLayoutGroup,mTextGroup,mEditGroup,
        		"Group : ","BUZZI",mLinearMain,mContext);
        mButtonSetGroup = UITools.initButtonWithResult("Set Group ",mResultSetGroup,400,mLinearMain, mContext);
        mButtonSetGroup.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Group name comes from the first Group field; the Group Cmd section below has its
				// own Group field.
				mTLVCommand.setGroupName(getTargetDeviceId(), getGroup());
			}
		});
        
        mButtonGetGroup = UITools.initButtonWithResult("Get Group ",mResultGetGroup,400,mLinearMain, mContext);
        mButtonGetGroup.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mTLVCommand.getGroupName(getTargetDeviceId());
			}
		});
        
        mEditGroupCmd = UITools.initEditField(mLayoutGroupCmd,mTextGroupCmd,mEditGroupCmd,
        		"Group : ","BUZZI",mLinearMain,mContext);
        mEditGroupCmdId = UITools.initEditField(mLayoutGroupCmdId,mTextGroupCmdId,mEditGroupCmdId,
        		"Task : ","1",mLinearMain,mContext);        
        mButtonGroupCmd = UITools.initButtonWithResult("Group Cmd ",mResultGroupCmd,400,mLinearMain, mContext);
        mButtonGroupCmd.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Sends the group name and task id from the Group Cmd fields together with the
				// current target id.
				mTLVCommand.groupCmd(getTargetDeviceId(), getGroupCmd(), getGroupCmdId());
			}
		});
        
    }
	
    /**
     * Returns the Device field's text when the field exists and is non-empty, caching it in
     * mDeviceId; otherwise returns the last cached id. For example, an empty field after
     * "600000755" was read still returns "600000755".
     */
    private String getTargetDeviceId()
    {
    	if (mEditDevice != null && mEditDevice.length() > 0)
    	{
    		Log.d(TAG,"getDeviceId()="+mEditDevice.getText().toString());
    		mDeviceId = mEditDevice.getText().toString();  
    	}
    	
    	return mDeviceId;
    }
    
    /**
     * Returns the field's text, or "" when the field is null or empty; the string getters below
     * follow the same pattern for their own fields.
     */
    private String getPinCode()
    {
    	String strResult = "";
    	if (mEditPin != null && mEditPin.length() > 0)
    	{
    		strResult = mEditPin.getText().toString();
    	}
    	
    	return strResult;
    }
    
    /**
     * Used only when a Wi-Fi list entry is tapped.
     */
    private String getWifiPw()
    {
    	String strResult = "";
    	if (mEditWifiPw != null && mEditWifiPw.length() > 0)
    	{
    		strResult = mEditWifiPw.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getScene()
    {
    	String strResult = "";
    	if (mEditScene != null && mEditScene.length() > 0)
    	{
    		strResult = mEditScene.getText().toString();
    	}
    	
    	return strResult;
    }
    
    /**
     * Returns the task id as text, unparsed, so any characters typed are passed on as they are.
     */
    private String getSceneId()
    {
    	String strResult = "";
    	if (mEditSceneId != null && mEditSceneId.length() > 0)
    	{
    		strResult = mEditSceneId.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getAddScene()
    {
    	String strResult = "";
    	if (mEditAddScene != null && mEditAddScene.length() > 0)
    	{
    		strResult = mEditAddScene.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getAddSceneId()
    {
    	String strResult = "";
    	if (mEditAddSceneId != null && mEditAddSceneId.length() > 0)
    	{
    		strResult = mEditAddSceneId.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String  getDelScene()
    {
    	String strResult = "";
    	if (mEditDelScene != null && mEditDelScene.length() > 0)
    	{
    		strResult = mEditDelScene.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getExecScene()
    {
    	String strResult = "";
    	if (mEditExecScene != null && mEditExecScene.length() > 0)
    	{
    		strResult = mEditExecScene.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getGroup()
    {
    	String strResult = "";
    	if (mEditGroup != null && mEditGroup.length() > 0)
    	{
    		strResult = mEditGroup.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getGroupCmd()
    {
    	String strResult = "";
    	if (mEditGroupCmd != null && mEditGroupCmd.length() > 0)
    	{
    		strResult = mEditGroupCmd.getText().toString();
    	}
    	
    	return strResult;
    }
    
    private String getGroupCmdId()
    {
    	String strResult = "";
    	if (mEditGroupCmdId != null && mEditGroupCmdId.length() > 0)
    	{
    		strResult = mEditGroupCmdId.getText().toString();
    	}
    	
    	return strResult;
    }
    
    /**
     * Returns 0 when the field is null or empty and otherwise parses the text, for example "30"
     * gives 30; non-numeric text throws NumberFormatException to the caller. The other schedule
     * getters work the same way.
     */
    private int getScheduleStart()
    {
    	int iResult = 0;
    	if (mEditStart != null && mEditStart.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditStart.getText().toString());
    	}
    	
    	return iResult;
    }
    
    private int getScheduleStop()
    {
    	int iResult = 0;
    	if (mEditStop != null && mEditStop.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditStop.getText().toString());
    	}
    	
    	return iResult;
    }
    
    private int getScheduleBegin()
    {
    	int iResult = 0;
    	if (mEditBegin != null && mEditBegin.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditBegin.getText().toString());
    	}
    	
    	return iResult;
    }
    
    private int getScheduleUntil()
    {
    	int iResult = 0;
    	if (mEditUntil != null && mEditUntil.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditUntil.getText().toString());
    	}
    	
    	return iResult;
    }
    
    /**
     * Called by the Add Schedule button, which catches the NumberFormatException this can throw.
     */
    private int getScheduleWeekDay()
    {
    	int iResult = 0;
    	if (mEditWeekDay != null && mEditWeekDay.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditWeekDay.getText().toString());
    	}
    	
    	return iResult;
    }
    
    private int getScheduleStartTask()
    {
    	int iResult = 0;
    	if (mEditStartTask != null && mEditStartTask.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditStartTask.getText().toString());
    	}
    	
    	return iResult;
    }
    
    private int getScheduleStopTask()
    {
    	int iResult = 0;
    	if (mEditStopTask != null && mEditStopTask.length() > 0)
    	{
    		iResult = Integer.parseInt(mEditStopTask.getText().toString());
    	}
    	
    	return iResult;
    }
	
	/**
	 * Reads name and password only when non-empty, then always calls login, passing null as the
	 * third argument; the result arrives as LOGIN_SUCCESS or LOGIN_FAILURE.
	 */
	public void doLogin()
	{
		if(mEditName.length() > 0)
		{
			mUserLoginId = mEditName.getText().toString();
		}
		
		if(mEditPw.length() > 0)
		{
			mUserLoginPassword = mEditPw.getText().toString();
		}
		
		mTLVCommand.login(mUserLoginId, mUserLoginPassword, null);
	}
	
	/**
	 * Lists the peers TLVCommand reports for the current LAN into mResultDiscover, one numbered
	 * line per peer with its gid and MAC, and copies each gid into the Device field in turn.
	 */
	public void doDiscoverLAN()
	{
		List<Device> peerList  = mTLVCommand.getLocalPeerList();
		int count = 0;
		
		String result = "";

		Log.i(TAG,"Peer List in Current LAN: ");
		Log.i(TAG,"===============================================");
		// Each pass overwrites the Device field, so the last peer in the list becomes the target;
		// with peers A then B the field ends as B and the text reads "[1] A, ...\n[2] B, ...\n".
		for (Device peer : peerList)
		{			
			Log.i(TAG,String.format("%d. id = %s, name = %s", ++count, peer.getGid(), peer.getMac()));
			result += String.format("[%d] %s, %s \n", count, peer.getGid(), peer.getMac());
			if (mEditDevice != null)
			{
				mEditDevice.setText(peer.getGid());
			}
		}
		
		// count stays 0 only when the loop never ran, so an empty list shows "(no result)" instead
		// of a blank view.
		if (count == 0)		
		{
			 Log.e(TAG,"Empty");
			 result = "(no result)";
		}
    	
    	mResultDiscover.setText(result);
		Log.i(TAG,"===============================================");
	}
	
	/**
	 * Same listing as doDiscoverLAN but over connected peers, showing gid and name, and only some
	 * gids are copied into the Device field.
	 */
	private void getConnectedPeers()
	{
		List<Device> peerList  = mTLVCommand.getConnectedPeerList();
		int count = 0;
		
		String result = "";

		Log.i(TAG,"Connected Peer List: ");
		Log.i(TAG,"===============================================");
		for (Device peer : peerList)
		{
            Log.i(TAG,String.format("%d. id = %s, name = %s", ++count, peer.getGid(), peer.getName()));
            result += String.format("[%d] %s, %s \n", count, peer.getGid(), peer.getName());
            if (mEditDevice != null)
            {
            	// Only gids starting with "6000" replace the Device field; others are listed but
            	// leave the target as it is, and the last matching peer wins.
            	if (peer.getGid().startsWith("6000"))
            		mEditDevice.setText(peer.getGid());
            }
		}
		
		if (count == 0)
		{
			 Log.e(TAG,"Empty");
			 result = "(no result)";
		}
    	
    	mResultDiscover.setText(result);
		Log.i(TAG,"===============================================");
	}
	
	/**
	 * Connects to the id read from the Device field at click time; the outcome is reported to
	 * mResultConnect by callbackHandler.
	 */
	public void doConnect()
	{
		String deviceID = getTargetDeviceId();
		
		mTLVCommand.connect(deviceID);
	}

	/**
	 * Reads the PIN field directly instead of through getPinCode, so an empty field sends its
	 * empty text.
	 */
	public void doPairing()
	{
		mTLVCommand.pairing(getTargetDeviceId(), mEditPin.getText().toString());
	}
	
	public void doAuth()
	{
		mTLVCommand.authentication(getTargetDeviceId());
	}
	
	/**
	 * The caller supplies the id, which allows disconnecting a peer other than the one in the
	 * Device field.
	 */
	public void doDisconnect(String peerId)
	{
		mTLVCommand.disconnect(peerId);
	}
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity, and its handleMessage updates views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Callbacks are told apart by comparing msg.what with enum ordinals, so the sender
			// must encode them with the same Define.CallbackState ordering; a code with no branch
			// is silently ignored.
			if(msg.what == Define.CallbackState.LOGIN_SUCCESS.ordinal())
			{
				Log.e(TAG,"onLoginSuccess");
				mResultLogin.setText("OK!");
			}
			else if(msg.what == Define.CallbackState.LOGIN_FAILURE.ordinal())
			{
				mResultLogin.setText("fail");
			}
			else if(msg.what == Define.CallbackState.CONNECT_SUCCESS.ordinal())
			{
                mResultConnect.setText("OK!");
			}
			else if(msg.what == Define.CallbackState.CONNECT_FAILURE.ordinal())
			{
                mResultConnect.setText("fail");
			}
			else if(msg.what == Define.CallbackState.DISCONNECT_SUCCESS.ordinal())
			{
                mResultDisconnect.setText("OK!");
			}
			else if(msg.what == Define.CallbackState.DIECONNECT_FAILURE.ordinal())
			{
                mResultDisconnect.setText("fail");
			}
			else if(msg.what == Define.CallbackState.PAIRING_SUCCESS.ordinal())
			{
                // Unlike the other branches, pairing success also records the outcome and payload
                // in the public mCallbackSuccess and mCallbackObject fields.
                mResultPairing.setText("OK!");
                mCallbackSuccess = true;
                mCallbackObject = msg.obj;
			}
			else if(msg.what == Define.CallbackState.PAIRING_FAILURE.ordinal())
			{
				mResultPairing.setText("Fail!");
			}
			else if(msg.what == Define.CallbackState.AUTH_SUCCESS.ordinal())
			{
				mResultAuth.setText("OK!");
				mCallbackSuccess = true;
                mCallbackObject = msg.obj;
			}
			else if(msg.what == Define.CallbackState.AUTH_FAILURE.ordinal())
			{
				// The failure reason is expected as a String in msg.obj; with null, String.format
				// prints "null" inside the parentheses.
				mResultAuth.setText(String.format("Fail (%s) ", (String) msg.obj));
			}
			else if (msg.what == Define.CallbackState.POWER_ON_SUCCESS.ordinal()) 
            {
			    // Power results go to mResultPower in the row above the switch buttons.
			    mResultPower.setText("OK!");
		    }
            else if(msg.what == Define.CallbackState.POWER_ON_FAILURE.ordinal())
            {
                mResultPower.setText(String.format("Fail (%s) ", (String) msg.obj));
            }
			else if(msg.what == Define.CallbackState.SCAN_WIFI_SUCCESS.ordinal())
			{
				mResultScanWifi.setText("OK!");
			}
			else if (msg.what == Define.CallbackState.SCAN_LIST_SUCCESS.ordinal()) 
			{
			    // The list is shown only when msg.obj is non-null and non-empty; an empty list
			    // leaves whatever adapter the Wi-Fi list already had.
			    if (msg.obj != null)
			    {
			    	Log.e(TAG, "GOT WIFI LIST! source size = " + ((List<WLANPoint>)msg.obj).size());
			    	if(((List<WLANPoint>)msg.obj).size() > 0)
			    	{
			    		showWifiList((List<WLANPoint>)msg.obj);
			    	}
			    } 
			    else 
			    {
			    	Log.e(TAG, "msg == null");
			    }

			}
            else if(msg.what == Define.CallbackState.CONNECT_WIFI_SUCCESS.ordinal())
            {
                // Shows the numeric status from msg.arg1 together with the text from msg.obj.
                mResultConnectWifi.setText(String.format("code = %d, result=%s", msg.arg1, (String) msg.obj));
            }
            else if(msg.what == Define.CallbackState.GET_DEVICE_PIN_CODE_SUCCESS.ordinal())
            {
                mResultGetPin.setText((String) msg.obj);
                // Stores the PIN on the global device entry keyed by the current target id, so the
                // Device field must still name the device that answered.
                mTLVCommand.getGlobalDevices().get(getTargetDeviceId()).setPin((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_DEVICE_PIN_CODE_FAILURE.ordinal())
            {
                mResultGetPin.setText((String) msg.obj);
            }
            else if(msg.what == Define.CallbackState.GET_GROUP_NAME_SUCCESS.ordinal())
            {
                // Success and failure both display msg.obj as a string here, so the text alone
                // tells the two apart.
                mResultGetGroup.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_GROUP_NAME_FAILURE.ordinal())
            {
                mResultGetGroup.setText((String) msg.obj);
            }
            else if(msg.what == Define.CallbackState.SET_GROUP_NAME_SUCCESS.ordinal())
            {
                mResultSetGroup.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.SET_GROUP_NAME_FAILURE.ordinal())
            {
                mResultSetGroup.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GROUP_CMD_SUCCESS.ordinal())
            {
                mResultGroupCmd.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.GROUP_CMD_FAILURE.ordinal())
            {
                mResultGroupCmd.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.SET_SCENE_TASK_SUCCESS.ordinal())
            {
                mResultSetScene.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.SET_SCENE_TASK_FAILURE.ordinal())
            {
                mResultSetScene.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.ADD_SCENE_TASK_SUCCESS.ordinal())
            {
                mResultAddScene.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.ADD_SCENE_TASK_FAILURE.ordinal())
            {
                mResultAddScene.setText("Fail!");
            }
			else if(msg.what == Define.CallbackState.DEL_SCENE_TASK_SUCCESS.ordinal())
            {
                mResultDelScene.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.DEL_SCENE_TASK_FAILURE.ordinal())
            {
                mResultDelScene.setText("Fail!");
            }
			else if(msg.what == Define.CallbackState.GET_SCENE_LIST_SUCCESS.ordinal())
            {
                mResultGetScene.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_SCENE_LIST_FAILURE.ordinal())
            {
                mResultGetScene.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_PROFILE_SUCCESS.ordinal())
            {
                mResultGetProfile.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_PROFILE_FAILURE.ordinal())
            {
                mResultGetProfile.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_STATUS_SUCCESS.ordinal())
            {
                mResultGetStatus.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_STATUS_FAILURE.ordinal())
            {
                mResultGetStatus.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_TASK_LIST_SUCCESS.ordinal())
            {
                mResultListTask.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_TASK_LIST_FAILURE.ordinal())
            {
                mResultListTask.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_TASK_SUCCESS.ordinal())
            {
                mResultGetTask.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_TASK_FAILURE.ordinal())
            {
                mResultGetTask.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.ADD_SCHEDULE_SUCCESS.ordinal())
            {
                mResultAddSchedule.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.ADD_SCHEDULE_FAILURE.ordinal())
            {
                mResultAddSchedule.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_SCHEDULE_SUCCESS.ordinal())
            {
                mResultGetSchedule.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_SCHEDULE_FAILURE.ordinal())
            {
                mResultGetSchedule.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.GET_SCHEDULE_LIST_SUCCESS.ordinal())
            {
                mResultListSchedule.setText((String) msg.obj);
            }
			else if(msg.what == Define.CallbackState.GET_SCHEDULE_LIST_FAILURE.ordinal())
            {
                mResultListSchedule.setText("Fail!");
            }
            else if(msg.what == Define.CallbackState.EXEC_SCENE_SUCCESS.ordinal())
            {
                mResultExecScene.setText("OK!");
            }
			else if(msg.what == Define.CallbackState.EXEC_SCENE_FAILURE.ordinal())
            {
                mResultExecScene.setText("Fail!");
            }
			
		}
	};
	
	/**
	 * Binds the scanned networks to the Wi-Fi list and wires touch and item-click handling;
	 * WifiSource is final so the click listener indexes the same list the adapter was given.
	 */
	private void showWifiList(final List<WLANPoint> WifiSource) 
	{
		mListAdapter = new ListAdapter(mContext, WifiSource);
		mListViewWifi.setAdapter(mListAdapter);
		mListViewWifi.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{				
				// Keep the outer ScrollView from taking the list's scroll gestures
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// receives item clicks.
				return false;
			}
		});

		
		mListViewWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
			{      
				// pos indexes WifiSource directly, matching the adapter's order; the device id and
				// Wi-Fi password are read at tap time, not when the list was shown.
				mTLVCommand.connectWifi(getTargetDeviceId(), WifiSource.get(pos), getWifiPw());
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
