/*
 * Lets the user pick a delayed power-off time as hours and minutes on two cyclic wheels, and
 * returns it in seconds to the page that opened this one. onCreate reads the device and
 * page-source extras, builds the wheels, wires the back button, then presets the wheels from the
 * device profile's stored timer. Going back packs the wheel selections into an extra and finishes
 * with RESULT_OK. TLVCommand results arrive on a weakly held handler that only dismisses the
 * progress dialog. Every exit path detaches that handler from TLVCommand, because the TLVCommand
 * instance is shared.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.buzzi.ui.component.wheel.CycleWheelView;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FDeviceSettingTimerActivity extends Activity implements View.OnClickListener {
    /** Tag name for debug mode. */
    public String TAG = FDeviceSettingTimerActivity.class.getSimpleName();
    /**
     * Extra names: EXTRA_KEY_TIMER carries the result string of seconds back to the caller, and
     * EXTRA_KEY_PAGE_SOURCE is matched against the three EXTRA_VAL_PAGE values, ignoring case.
     */
    public static final String EXTRA_KEY_TIMER = "EXTRA_KEY_TIMER";
    public static final String EXTRA_KEY_PAGE_SOURCE = "EXTRA_KEY_PAGE_SOURCE";
    public static final String EXTRA_VAL_PAGE_DEVICE = "EXTRA_VAL_PAGE_DEVICE";
    public static final String EXTRA_VAL_PAGE_GROUP = "EXTRA_VAL_PAGE_GROUP";
    public static final String EXTRA_VAL_PAGE_SCENCE = "EXTRA_VAL_PAGE_SCENCE";

    public static final String EXTRA_KEY_DEVICE = "DEVICE";
    private static final int VISIBLE_WHEEL_ITEMS = 7;

    /**
     * Decides which stored timer seeds the wheels and how the back button returns; only DEVICE and
     * GROUP have behaviour in refreshUI and the back handler.
     */
    private enum PageSource {
        DEVICE,
        GROUP,
        SCENE,
        NOT_DEFINE
    }

    private PageSource pageSource;

    private CycleWheelView leftWheelView;
    private CycleWheelView rightWheelView;
    private List<String> leftWheelItemValue = new ArrayList<String>();
    private List<String> centerWheelItemValue = new ArrayList<String>();

    private Device mDevice;
    private TLVCommand mTLVCommand;
    // progress dialog
    private ProgressDialog mProgressDialog;

    // message handler
    private final MsgHandler mCallbackHandler = new MsgHandler(this);

    /**
     * Static, with a WeakReference to the activity, so messages still queued after the activity is
     * destroyed do not keep it alive; such messages are dropped when get() returns null.
     */
    private static class MsgHandler extends Handler {
        private final WeakReference<FDeviceSettingTimerActivity> mActivity;

        public MsgHandler(FDeviceSettingTimerActivity activity) {
            mActivity = new WeakReference<FDeviceSettingTimerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FDeviceSettingTimerActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // msg.what is used as an ordinal into Define.CallbackState, so values outside that
            // range are ignored instead of throwing ArrayIndexOutOfBoundsException.
            if (msg.what >= 0 && msg.what < Define.CallbackState.values().length) {
                Define.CallbackState state = Define.CallbackState.values()[msg.what];
                // Every in-range callback state closes the dialog; success and failure are not
                // told apart here.
                activity.dismissProgressDialog();

            }
        }
    }

    /**
     * Actiivty life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_timer_layout);

        mTLVCommand = TLVCommand.getInstance();
        // Registers this page's handler on the shared TLVCommand instance; the switch methods
        // below set it back to null when leaving.
        mTLVCommand.setCallback(mCallbackHandler);

        mDevice = (Device) getIntent().getParcelableExtra(EXTRA_KEY_DEVICE);

        if (getIntent().hasExtra(EXTRA_KEY_PAGE_SOURCE)) {
            String pageSrc = getIntent().getStringExtra(EXTRA_KEY_PAGE_SOURCE);

            if (pageSrc.equalsIgnoreCase(EXTRA_VAL_PAGE_DEVICE)) {
                pageSource = PageSource.DEVICE;
            } else if (pageSrc.equalsIgnoreCase(EXTRA_VAL_PAGE_GROUP)) {
                pageSource = PageSource.GROUP;
            } else if (pageSrc.equalsIgnoreCase(EXTRA_VAL_PAGE_SCENCE)) {
                pageSource = PageSource.SCENE;
            }
        } else {
            pageSource = PageSource.NOT_DEFINE;
        }

        componentInit();
        buttonActionInit();

        // Presetting is skipped when there is no device or no extended profile, leaving both
        // wheels at index 0.
        if (mDevice != null) {
            if (mDevice.getProfile().getMore() != null) {
                refreshUI(mDevice.getProfile().getMore());
            }
        }
    }

    /**
     * Initialize activity component.
     */
    private void componentInit() {
        TextView titleText = (TextView)findViewById(R.id.titleTxt);
        titleText.setText(R.string.device_setting_timer);

        leftWheelView = (CycleWheelView) findViewById(R.id.leftWheelView);
        // Hour labels run "0 h" to "12 h" (13 entries) and minute labels "0 m" to "59 m" (60
        // entries), so a wheel index equals its numeric value.
        initListData(leftWheelItemValue, 0, 12, "H");
        initWheelStyle(leftWheelView, leftWheelItemValue, 5);
        rightWheelView = (CycleWheelView) findViewById(R.id.rightWheelView);
        initListData(centerWheelItemValue, 0, 59, "M");
        initWheelStyle(rightWheelView, centerWheelItemValue, 5);
    }

    private void initListData(List<String> list, int minNum, int maxNum, String mode) {
        for (int i = minNum; i <= maxNum; i++) {
            String num = String.valueOf(i);

            if (mode.equals("H")) {
                list.add(num + " h");
            } else {
                list.add(num + " m");
            }
        }
    }

    /**
     * Shows five items per wheel; if setWheelSize rejects the size, the trace is printed and the
     * remaining styling still runs.
     */
    private void initWheelStyle(CycleWheelView cycleWheelView, List<String> dataList, int wheelSize) {
        cycleWheelView.setLabels(dataList);
        try {
            cycleWheelView.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        cycleWheelView.setCycleEnable(true);
        cycleWheelView.setSelection(0);
        cycleWheelView.setAlphaGradual(0.6f);
        cycleWheelView.setSolid(getResources().getColor(R.color.auto_turn_enter_time_bg),
                getResources().getColor(R.color.auto_turn_enter_time_select));
        cycleWheelView.setLabelColor(Color.WHITE);
        cycleWheelView.setLabelSelectColor(Color.WHITE);
    }

    /**
     * refresh UI
     *
     * @param moreBean
     */
    private void refreshUI(DeviceProfileMoreBean moreBean) {
        if (moreBean != null) {
            // SCENE and NOT_DEFINE fall through the switch, so timer stays 0 and the wheels are
            // not moved.
            Long timer = 0L;

            switch (pageSource){
                case DEVICE:
                    timer = moreBean.getOriginTimer();
                    break;
                case GROUP:
                    timer = moreBean.getGroupTimer();
                    break;
            }

            // The timer is in seconds and is read as a GMT time of day. For example, 5400 gives
            // 1:30, so the hour wheel goes to index 1 and the minute wheel to index 30.
            if(timer != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTimeInMillis(timer*1000L);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                Log.d(TAG, "hr"+timer);
                leftWheelView.setSelection(hour);
                rightWheelView.setSelection(minute);
            }
        }
    }


    /**
     * component button on click action initialize.
     */
    private void buttonActionInit() {

        TextView backTextView = (TextView) this.findViewById(R.id.backTxt);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The extra is a decimal string of total seconds built from the current wheel
                // positions, not a number.
                data.putExtra(EXTRA_KEY_TIMER, getDelayPowerOffTimer());
                // DEVICE and GROUP both set RESULT_OK with the timer and finish; for other sources
                // the click does nothing.
                switch (pageSource) {
                    case DEVICE:
                        switchToPreviousPage(RESULT_OK, data);
                        break;
                    case GROUP:
                        switchToGroupSettingPage(data);
                        break;
                }

            }
        });
        TextView nextTextView = (TextView) this.findViewById(R.id.nextTxt);
        nextTextView.setVisibility(View.INVISIBLE);

    }
    @Override
    public void onClick(View view) {
    }

    /**
     * Works only because a label's index equals its value. For example, hour index 2 and minute
     * index 15 give 7200 + 900 = 8100, returned as "8100".
     */
    private String getDelayPowerOffTimer() {
        int hour = leftWheelView.getSelection();
        int minute = rightWheelView.getSelection();
        Log.d(TAG, "h"+hour+" "+ "m"+minute);
        hour = hour * 60 * 60;
        minute = minute * 60;
        int settingTime = hour + minute;
        return Integer.toString(settingTime);
    }

    /**
     * Shows the progress dialog and sends the relative seconds string for the device gid with the
     * flag false; the dialog stays up until MsgHandler gets a callback.
     */
    private void startTimer(){
        showProgressDialog();

        String settingTimeStr  = getDelayPowerOffTimer();
        Long settingTime = Long.valueOf(getDelayPowerOffTimer());
         settingTime = (System.currentTimeMillis() / 1000L) + Long.valueOf(getDelayPowerOffTimer());
        mTLVCommand.sendSwitchPowerTimer(mDevice.getGid(), settingTimeStr, false);
    }

    private void setProfile() {
        TLVCommand.getInstance().setProfile(mDevice.getGid(), mDevice);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Clears the TLVCommand callback after starting the home page, so later results are not
     * delivered to this handler.
     */
    private void switchToHomePage() {
        Intent newIntent = new Intent(this, FHomeActivity.class);
        startActivity(newIntent);
        mTLVCommand.setCallback(null);
    }

    /**
     * Switch to previous page.
     * @param resultCode
     */
    private void switchToPreviousPage(int resultCode, Intent data) {
        // The result must be set before finish() so the caller's onActivityResult receives the
        // timer extra.
        setResult(resultCode, data);
        finish();
        mTLVCommand.setCallback(null);

    }

    private void switchToGroupSettingPage(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
        mTLVCommand.setCallback(null);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
