/*
 * An Activity where the user picks a time on three wheels (hour 1–12, minute 00–59, AM/PM) and the
 * weekdays to repeat on, for an automatic turn-on, turn-off or scene-activation schedule, and
 * returns the choice to the caller as a GetEzScheduleResponseBean. onCreate reads the page target,
 * page source, optional existing schedule and device from the Intent, then componentInit builds
 * the views with the wheels set to the current local time and today selected, buttonActionInit
 * wires the clicks, and refreshEzUI overwrites wheels and days from the existing schedule when one
 * was passed. The weekday buttons and the weekdayStatus array change together, only through
 * refreshSelectedWeekday. Tapping the back text, or pressing the hardware back key that is routed
 * to it, packs the selection into a RESULT_OK Intent and finishes, unless no day is selected.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.buzzi.ui.component.wheel.CycleWheelView;
import com.eltera.cloud.Device;
import com.eltera.cloud.SunForecastBean;
import com.eltera.cloud.TLVCommand;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FDeviceSettingAutoSwitchActivity extends Activity implements OnClickListener {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * dayOrder runs Monday=1 to Sunday=7 with ALL=8 and serves as the index into weekdayStatus;
     * because ordinal is always dayOrder - 1, Weekday.values()[i] maps a 0-based position to its
     * day.
     */
    private enum Weekday {
        MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7), ALL(8);

        private int dayOrder = -1;

        Weekday(int dayOrder) {
            this.dayOrder = dayOrder;
        }

    }

    /**
     * toString gives the lowercase value written into the result bean's type field.
     */
    public enum ScheduleType {
        DEVICE("device"), GROUP("group"), SCENE("scene");

        private String scheduleType = null;

        ScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        @Override
        public String toString() {
            return scheduleType;
        }
    }

    /**
     * toString gives the value written into the bean's name field; getScheduelName picks one from
     * the page target and source.
     */
    public enum ScheduleName {
        DEVICE_AUTO_TURN_ON("device_auto_on"),
        DEVICE_AUTO_TURN_OFF("device_auto_off"),
        GROUP_AUTO_TURN_ON("group_auto_on"),
        GROUP_AUTO_TURN_OFF("group_auto_off"),
        SCENE_AUTO_ACTIVATE("s_");

        private String scheduleName = null;

        ScheduleName(String schedulName) {
            this.scheduleName = schedulName;
        }

        @Override
        public String toString() {
            return scheduleName;
        }
    }

    /**
     * Parsed from EXTRA_KEY_PAGE_TARGET; decides the title, the on/off action and the schedule
     * name.
     */
    private enum PageTarget {
        TURN_ON, TURN_OFF, ACTIVATE, NOT_DEFINE
    }

    /**
     * Parsed from EXTRA_KEY_PAGE_SOURCE; decides the ScheduleType of the result and, with the
     * target, its name.
     */
    private enum PageSource {
        DEVICE, GROUP, SCENE, NOT_DEFINE
    }

    public static final String AUTO_TURN_ON_TASK = "1";
    public static final String AUTO_TURN_OFF_TASK = "2";

    /**
     * Written as the bean's action for TURN_ON and TURN_OFF pages; ACTIVATE pages set no action.
     */
    public static final String ON = "on";
    public static final String OFF = "off";

    private static final int VISIBLE_WHEEL_ITEMS = 7;

    /**
     * Intent keys read in onCreate; EXTRA_KEY_SAVE_DATA is the key under which the result bean is
     * returned.
     */
    public static final String EXTRA_KEY_PAGE_TARGET = "EXTRA_KEY_PAGE_TARGET";
    public static final String EXTRA_KEY_PAGE_SOURCE = "EXTRA_KEY_PAGE_SOURCE";
    public static final String EXTRA_KEY_INIT_DATA = "EXTRA_KEY_INIT_DATA";
    public static final String EXTRA_KEY_SAVE_ACTION = "EXTRA_KEY_SAVE_ACTION";
    public static final String EXTRA_KEY_SCHEDULE_STATE = "EXTRA_KEY_SCHEDULE_STATE";
    public static final String EXTRA_KEY_SAVE_DATA = "EXTRA_KEY_SAVE_DATA";
    public static final String EXTRA_KEY_DEVICE = "DEVICE";
    /**
     * Accepted values for the page target and page source extras, compared ignoring case.
     */
    public static final String EXTRA_VAL_PAGE_AUTO_TURN_ON = "EXTRA_VAL_PAGE_AUTO_TURN_ON";
    public static final String EXTRA_VAL_PAGE_AUTO_TURN_OFF = "EXTRA_VAL_PAGE_AUTO_TURN_OFF";
    public static final String EXTRA_VAL_PAGE_AUTO_ACTIVATE = "EXTRA_VAL_PAGE_AUTO_ACTIVATE";
    public static final String EXTRA_VAL_PAGE_DEVICE = "EXTRA_VAL_PAGE_DEVICE";
    public static final String EXTRA_VAL_PAGE_GROUP = "EXTRA_VAL_PAGE_GROUP";
    public static final String EXTRA_VAL_PAGE_SCENCE = "EXTRA_VAL_PAGE_SCENCE";
    public static final String EXTRA_VAL_SAVE_EDIT = "EXTRA_VAL_SAVE_EDIT";
    public static final String EXTRA_VAL_SAVE_ADD = "EXTRA_VAL_SAVE_ADD";

    private TextView backTxt;
    private TextView mTitleTxt;
    private Button btnWeekAll;
    private Button btnWeek1;
    private Button btnWeek2;
    private Button btnWeek3;
    private Button btnWeek4;
    private Button btnWeek5;
    private Button btnWeek6;
    private Button btnWeek7;
    private TextView tvSunriseTime;
    private TextView tvSunsetTime;

    private CycleWheelView leftWheelView;
    private CycleWheelView centerWheelView;
    private CycleWheelView rightWheelView;

    private Weekday mToday;
    private PageTarget pageTarget;
    private PageSource pageSource;
    /**
     * Existing schedule passed by the caller; null when adding a new one. Its id is copied into
     * the result.
     */
    private GetEzScheduleResponseBean eZScheduleInitBean;

    private GetScheduleListResponseBean scheduleInitBean;
    private GetEzScheduleResponseBean editEzScheduleBean;
    private ProgressDialog mProgressDialog;

    private TLVCommand mTLVCommand;
    private Device mDevice;

    /**
     * Indexed by Weekday.dayOrder: 1–7 hold Monday to Sunday, 8 holds ALL, and index 0 is never
     * written by this class.
     */
    private boolean[] weekdayStatus = new boolean[9]; // index 0 reserved
    /**
     * Set to GMT in onCreate and used only to find today's weekday, so mToday follows the GMT
     * date.
     */
    private Calendar calendar;
    /**
     * Labels shown by each wheel; a wheel's selection is an index into its own list.
     */
    private List<String> leftWheelItemValue = new ArrayList<String>();
    private List<String> centerWheelItemValue = new ArrayList<String>();
    private List<String> rightWheelItemValue = new ArrayList<String>();

    /**
     * Overwritten by initTime with the current local time before the wheels are built, so these
     * defaults do not reach the screen.
     */
    private int mHR = 11;
    private int mMin = 0;
    private int mAMPM = Calendar.AM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.device_setting_auto_switch_layout);

        // A target string matching none of the three values leaves pageTarget null; only a missing
        // extra gives NOT_DEFINE.
        if (getIntent().hasExtra(EXTRA_KEY_PAGE_TARGET)) {
            String pageTgt = getIntent().getStringExtra(EXTRA_KEY_PAGE_TARGET);

            if (pageTgt.equalsIgnoreCase(EXTRA_VAL_PAGE_AUTO_TURN_ON)) {
                pageTarget = PageTarget.TURN_ON;
            } else if (pageTgt.equalsIgnoreCase(EXTRA_VAL_PAGE_AUTO_TURN_OFF)) {
                pageTarget = PageTarget.TURN_OFF;
            } else if (pageTgt.equalsIgnoreCase(EXTRA_VAL_PAGE_AUTO_ACTIVATE)) {
                pageTarget = PageTarget.ACTIVATE;
            }

        } else {
            pageTarget = PageTarget.NOT_DEFINE;
        }

        // get page source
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

        // get the schedule initial data
        if (getIntent().hasExtra(EXTRA_KEY_INIT_DATA)) {
            // Present only when an existing schedule is being edited.
            eZScheduleInitBean = (GetEzScheduleResponseBean) getIntent().getParcelableExtra(EXTRA_KEY_INIT_DATA);
        }

        // get singleton
        mTLVCommand = TLVCommand.getInstance();

        // get the current device from previous page
        mDevice = (Device) getIntent().getParcelableExtra(EXTRA_KEY_DEVICE);

        // Locale and zone are pinned here, so today's weekday is taken from the GMT date, not the
        // device zone.
        calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        // componentInit must run first: it assigns the buttons and wheels that refreshEzUI writes
        // to, and its presets (current time, today) are what refreshEzUI replaces when there is an
        // existing schedule.
        componentInit();
        buttonActionInit();
        refreshEzUI(eZScheduleInitBean);
    }

    /**
     * Expects the time as 24-hour "HH:mm". For "18:05", hour 18 becomes 6 with PM (index 1), the
     * hour wheel goes to index 5 (label "6") and the minute wheel to index 5 ("05"); "12:30" keeps
     * 12, selects PM and hour index 11.
     */
    private void refreshEzUI(GetEzScheduleResponseBean deviceSchedule) {
        if (deviceSchedule != null) {
            Log.d(TAG, "deviceSchedule.getTime() = " + deviceSchedule.getTime());
            int hour = Integer.valueOf(deviceSchedule.getTime().split(":")[0]);
            int minute = Integer.valueOf(deviceSchedule.getTime().split(":")[1]);

            if (hour >= 12) {
                hour = hour != 12 ? hour - 12 : hour;
                rightWheelView.setSelection(1);
            } else {
                rightWheelView.setSelection(0);
            }

            leftWheelView.setSelection(hour - 1);
            centerWheelView.setSelection(minute);

            // Character i of the weekday string ('1' = repeat) is applied to Weekday.values()[i],
            // so position 0 is Monday and 6 is Sunday, the same order getEzSelectedWeekday writes.
            // Each '0' also clears its day, which removes the today preselection from
            // componentInit; "1000001" selects Monday and Sunday.
            String weekDay = deviceSchedule.getWeekday();
            Log.d(TAG, "weekDay : " + weekDay);

            int weekDayCounter = 0;

            for (int i = 0; i < weekDay.length(); i++) {
                boolean isRepeat = false;
                if (weekDay.substring(i, i + 1).equalsIgnoreCase("1")) {
                    isRepeat = true;
                    ++weekDayCounter;
                }
                refreshSelectedWeekday(Weekday.values()[i], isRepeat);
            }

            Log.d(TAG, "Initial WeekDayCounter : " + weekDayCounter);
            // Seven '1' characters also light the ALL button and flag.
            if (weekDayCounter == 7) {
                refreshSelectedWeekday(Weekday.ALL, true);
            }

        }
    }

    /**
     * Counts only indices 1–7, skipping reserved index 0 and ALL at 8. It is called before
     * refreshSelectedWeekday applies the change, so 6 means one day is missing and 7 means all are
     * set, and both count as the edge where ALL must change.
     */
    private boolean isAllPressed() {
        int count = 0;

        // ignore the first and last item
        for (int i = 1; i < weekdayStatus.length - 1; i++) {
            if (weekdayStatus[i]) {
                count++;
            }
        }

        Log.d(TAG, "count: " + count);
        if (count == 6 || count == 7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates one day, or all days for ALL, in both the button background and weekdayStatus. The
     * first block settles the ALL button from the count before the change: with Monday–Saturday
     * set (6), pressing Sunday lights ALL and sets its flag; with all seven set, releasing
     * Wednesday turns ALL off and clears its flag before Wednesday itself is cleared.
     */
    private void refreshSelectedWeekday(final Weekday currentWeekday, boolean isPressed) {

        if (isAllPressed() && isPressed && !currentWeekday.equals(Weekday.ALL)) {
            btnWeekAll.setBackgroundResource(R.drawable.btn_week_all_p);
            weekdayStatus[Weekday.ALL.dayOrder] = isPressed;
        } else if (isAllPressed()) {
            btnWeekAll.setBackgroundResource(R.drawable.btn_week_all_n);
            weekdayStatus[Weekday.ALL.dayOrder] = isPressed;
        }

        switch (currentWeekday) {
        // Pressing or releasing ALL repaints all eight buttons and sets all eight flags to the
        // same value.
        case ALL:
            if (isPressed) {
                btnWeekAll.setBackgroundResource(R.drawable.btn_week_all_p);
                btnWeek1.setBackgroundResource(R.drawable.btn_week_mon_p);
                btnWeek2.setBackgroundResource(R.drawable.btn_week_tue_p);
                btnWeek3.setBackgroundResource(R.drawable.btn_week_wed_p);
                btnWeek4.setBackgroundResource(R.drawable.btn_week_thu_p);
                btnWeek5.setBackgroundResource(R.drawable.btn_week_fri_p);
                btnWeek6.setBackgroundResource(R.drawable.btn_week_sat_p);
                btnWeek7.setBackgroundResource(R.drawable.btn_week_sun_p);
            } else {
                Log.d(TAG, "ALL off");
                btnWeekAll.setBackgroundResource(R.drawable.btn_week_all_n);
                btnWeek1.setBackgroundResource(R.drawable.btn_week_mon_n);
                btnWeek2.setBackgroundResource(R.drawable.btn_week_tue_n);
                btnWeek3.setBackgroundResource(R.drawable.btn_week_wed_n);
                btnWeek4.setBackgroundResource(R.drawable.btn_week_thu_n);
                btnWeek5.setBackgroundResource(R.drawable.btn_week_fri_n);
                btnWeek6.setBackgroundResource(R.drawable.btn_week_sat_n);
                btnWeek7.setBackgroundResource(R.drawable.btn_week_sun_n);
            }

            weekdayStatus[Weekday.ALL.dayOrder] = isPressed;
            weekdayStatus[Weekday.MONDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.TUESDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.WEDNESDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.THURSDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.FRIDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.SATURDAY.dayOrder] = isPressed;
            weekdayStatus[Weekday.SUNDAY.dayOrder] = isPressed;
            break;
        case MONDAY:
            if (isPressed) {
                btnWeek1.setBackgroundResource(R.drawable.btn_week_mon_p);
            } else {
                btnWeek1.setBackgroundResource(R.drawable.btn_week_mon_n);
            }
            weekdayStatus[Weekday.MONDAY.dayOrder] = isPressed;
            break;
        case TUESDAY:

            if (isPressed) {
                Log.d(TAG, "TUESDAY");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnWeek2.setBackgroundResource(R.drawable.btn_week_tue_p);
                    }
                });
            } else {
                btnWeek2.setBackgroundResource(R.drawable.btn_week_tue_n);
            }
            weekdayStatus[Weekday.TUESDAY.dayOrder] = isPressed;
            break;
        case WEDNESDAY:
            if (isPressed) {
                btnWeek3.setBackgroundResource(R.drawable.btn_week_wed_p);
            } else {
                btnWeek3.setBackgroundResource(R.drawable.btn_week_wed_n);
            }
            weekdayStatus[Weekday.WEDNESDAY.dayOrder] = isPressed;

            break;
        case THURSDAY:
            if (isPressed) {
                btnWeek4.setBackgroundResource(R.drawable.btn_week_thu_p);
            } else {
                btnWeek4.setBackgroundResource(R.drawable.btn_week_thu_n);
            }
            weekdayStatus[Weekday.THURSDAY.dayOrder] = isPressed;
            break;
        case FRIDAY:
            if (isPressed) {
                btnWeek5.setBackgroundResource(R.drawable.btn_week_fri_p);
            } else {
                btnWeek5.setBackgroundResource(R.drawable.btn_week_fri_n);
            }
            weekdayStatus[Weekday.FRIDAY.dayOrder] = isPressed;
            break;
        case SATURDAY:
            if (isPressed) {
                btnWeek6.setBackgroundResource(R.drawable.btn_week_sat_p);
            } else {
                btnWeek6.setBackgroundResource(R.drawable.btn_week_sat_n);
            }
            weekdayStatus[Weekday.SATURDAY.dayOrder] = isPressed;
            break;
        case SUNDAY:
            if (isPressed) {
                btnWeek7.setBackgroundResource(R.drawable.btn_week_sun_p);
            } else {
                btnWeek7.setBackgroundResource(R.drawable.btn_week_sun_n);
            }
            weekdayStatus[Weekday.SUNDAY.dayOrder] = isPressed;
            break;
        }
    }

    private void componentInit() {
        tvSunriseTime = (TextView) findViewById(R.id.tvSunriseTime);
        tvSunsetTime = (TextView) findViewById(R.id.tvSunsetTime);

        // Today's sunrise and sunset come from the TLVCommand singleton's forecast at
        // getDateIndex; without a forecast entry both labels are made INVISIBLE, which keeps their
        // space in the layout.
        if (mTLVCommand.getSunForecastBean() != null
                && mTLVCommand.getSunForecastBean().getSunTimeBean()[mTLVCommand.getSunForecastBean().getDateIndex()] != null) {

            SunForecastBean sunForecastBean = mTLVCommand.getSunForecastBean();
            SunForecastBean.SunTimeBean[] sunTimeBean = sunForecastBean.getSunTimeBean();

            tvSunriseTime.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunrise());
            tvSunsetTime.setText(sunTimeBean[sunForecastBean.getDateIndex()].getSunset());

        } else {
            Log.d(TAG, "mTLVCommand.getSunForecastBean() = null");
            tvSunriseTime.setVisibility(View.INVISIBLE);
            tvSunsetTime.setVisibility(View.INVISIBLE);
        }

        // The day buttons must be assigned before refreshSelectedWeekday is called further down,
        // because it repaints them.
        btnWeek7 = (Button) findViewById(R.id.btn_week_7);
        btnWeek6 = (Button) findViewById(R.id.btn_week_6);
        btnWeek5 = (Button) findViewById(R.id.btn_week_5);
        btnWeek4 = (Button) findViewById(R.id.btn_week_4);
        btnWeek3 = (Button) findViewById(R.id.btn_week_3);
        btnWeek2 = (Button) findViewById(R.id.btn_week_2);
        btnWeek1 = (Button) findViewById(R.id.btn_week_1);
        btnWeekAll = (Button) findViewById(R.id.btn_week_all);
        mTitleTxt = (TextView) findViewById(R.id.titleTxt);

        // NOT_DEFINE matches no case and keeps the layout's own title.
        switch (pageTarget) {
        case TURN_ON:
            mTitleTxt.setText(R.string.device_setting_auto_turn_on);
            break;
        case TURN_OFF:
            mTitleTxt.setText(R.string.device_setting_auto_turn_off);
            break;
        case ACTIVATE:
            mTitleTxt.setText(R.string.scene_activation_time);
            break;
        }

        // getCurrentWeekday returns 1–7, Monday first, and minus 1 gives the ordinal: a Wednesday
        // gives 3, index 2, WEDNESDAY. Preselecting today gives a new schedule at least one day.
        mToday = Weekday.values()[getCurrentWeekday(calendar) - 1];
        refreshSelectedWeekday(mToday, true);

        // Fills mHR, mMin and mAMPM, which the wheel setup below uses as initial selections.
        initTime();

        // ini the first wheel view
        leftWheelView = (CycleWheelView) findViewById(R.id.leftWheelView);
        // Labels "1" to "12" without padding, so index = hour - 1: 3 o'clock is index 2 and 12 is
        // index 11.
        initListData(leftWheelItemValue, 1, 12);
        initWheelStyle(leftWheelView, leftWheelItemValue, 5, mHR - 1);

        // ini the second wheel view
        centerWheelView = (CycleWheelView) findViewById(R.id.centerWheelView);
        // Labels "00" to "59", so the selected index equals the minute.
        initListData(centerWheelItemValue, 0, 59);
        initWheelStyle(centerWheelView, centerWheelItemValue, 5, mMin);

        // ini the right wheel view
        rightWheelView = (CycleWheelView) findViewById(R.id.rightWheelView);
        // AM at index 0 and PM at index 1 match Calendar.AM (0) and Calendar.PM (1), so mAMPM can
        // be used directly as the selection.
        rightWheelItemValue.add("AM");
        rightWheelItemValue.add("PM");
        initWheelStyle(rightWheelView, rightWheelItemValue, 5, mAMPM);
        rightWheelView.setLabelColor(getResources().getColor(R.color.auto_wheel_view_bg));
        rightWheelView.setItmeColor(true);

    }

    /**
     * Calendar.HOUR gives 0–11, where 0 is twelve o'clock; it is mapped to 12 so it lands on the
     * last hour label. At 00:40 this gives AM, hour 12, hour-wheel index 11.
     */
    private void initTime() {
        Calendar cal = Calendar.getInstance();
        mAMPM = cal.get(Calendar.AM_PM);
        mHR = cal.get(Calendar.HOUR);
        mMin = cal.get(Calendar.MINUTE);

        if (mHR == 0) {
            mHR = 12;
        }

        Log.d(TAG, "hr :" + mHR + " min :" + mMin + " " + mAMPM);
    }

    /**
     * Adds every number from minNum to maxNum inclusive. Values below 10 get a leading zero only
     * when maxNum is above 12, so minutes read "05" while hours read "5".
     */
    private void initListData(List<String> list, int minNum, int maxNum) {
        Log.d(TAG, "initListData : minNum " + minNum + " maxNum: " + maxNum);

        for (int i = minNum; i <= maxNum; i++) {
            String num = String.valueOf(i);
            if (maxNum > 12 && i < 10) {
                list.add("0" + num);
            } else {
                list.add(num);
            }
        }

        Log.d(TAG, "list size :" + list.size());
    }

    /**
     * All three wheels are set up with 5 visible rows; a CycleWheelViewException from setWheelSize
     * is only printed and the rest of the styling still runs.
     */
    private void initWheelStyle(CycleWheelView cycleWheelView, List<String> dataList, int wheelSize, int initNum) {
        Log.d(TAG, "initWheelStyle");
        cycleWheelView.setLabels(dataList);
        try {
            cycleWheelView.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        cycleWheelView.setCycleEnable(true);
        cycleWheelView.setSelection(initNum);
        cycleWheelView.setAlphaGradual(0.6f);
        cycleWheelView.setSolid(getResources().getColor(R.color.auto_turn_enter_time_bg), getResources().getColor(R.color.auto_turn_enter_time_select));
        cycleWheelView.setLabelColor(Color.WHITE);
        cycleWheelView.setLabelSelectColor(Color.WHITE);
    }

    private String getSunFormat(String time) {

        Log.d(TAG, "original time = " + time);
        String s = "";

        if (time.contains("PM")) {
            String s1 = time.replace(" PM", "");
            Log.d(TAG, "before time = " + s1);
            String hour = String.valueOf(Integer.parseInt(s1.substring(0, 2)) + 12);
            Log.d(TAG, "hour = " + hour);
            s = hour + s1.substring(2, 5);
            Log.d(TAG, "after time = " + s);
        } else {
            s = time.replace(" AM", "");
        }

        return s;
    }

    private void buttonActionInit() {
        // The activity itself handles the eight weekday buttons in onClick.
        OnClickListener weekActiveListener = this;
        findViewById(R.id.btn_week_1).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_2).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_3).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_4).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_5).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_6).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_7).setOnClickListener(weekActiveListener);
        findViewById(R.id.btn_week_all).setOnClickListener(weekActiveListener);

        backTxt = (TextView) findViewById(R.id.backTxt);
        // The back text doubles as save-and-return: it validates the days, builds the result and
        // finishes.
        backTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHaveRepeatDay = false;

                // Scans indices 0–7, the reserved slot and Monday–Sunday, leaving out ALL at index
                // 8. ALL is only set together with all seven days, so checking the days is enough.
                for (int i = 0; i < weekdayStatus.length - 1; i++) {
                    if (weekdayStatus[i]) {
                        isHaveRepeatDay = true;
                        break;
                    }
                }

                // With no day selected a toast is shown and the page stays open.
                if (!isHaveRepeatDay) {
                    showToast(getResources().getString(R.string.device_setting_failed_repeat_day));
                } else {
                    // The dialog is dismissed in switchToPreviousPage just before finishing.
                    showProgressDialog();
                    Intent intent = null;

                    // The source decides the schedule type; NOT_DEFINE matches no case, so intent
                    // stays null and nothing is returned.
                    switch (pageSource) {
                    case DEVICE:
                        intent = getCurrentSettingBundle(ScheduleType.DEVICE);
                        break;
                    case GROUP:
                        intent = getCurrentSettingBundle(ScheduleType.GROUP);
                        break;
                    case SCENE:
                        intent = getCurrentSettingBundle(ScheduleType.SCENE);
                        break;
                    }

                    if (intent != null) {
                        switchToPreviousPage(Activity.RESULT_OK, intent);
                    }
                }
            }
        });

        // The next button is hidden because saving happens through the back text.
        findViewById(R.id.nextTxt).setVisibility(View.GONE);

    }

    /**
     * Copies the existing schedule's id so the caller can tell an edit from an add; for a new
     * schedule the id stays null. This path always passes a null revision.
     */
    private Intent getCurrentSettingBundle(ScheduleType sheduleType) {
        String id = null;

        if (eZScheduleInitBean != null) {
            id = eZScheduleInitBean.getId() != null ? eZScheduleInitBean.getId() : null;
        }

        return getCurrentSettingBundle(id, null, sheduleType);
    }

    /**
     * Builds a new bean with id (when known), name, type, action, 24-hour time and weekday string.
     * ACTIVATE pages set no action, and the time is also put under the separate "TIME" extra.
     */
    private Intent getCurrentSettingBundle(String scheduleId, String revision, ScheduleType sheduleType) {
        Intent intent = new Intent();
        GetEzScheduleResponseBean ezBean = new GetEzScheduleResponseBean();

        if (scheduleId != null) {
            ezBean.setId(scheduleId);
        }
        ezBean.setName(getScheduelName(pageTarget, pageSource));
        ezBean.setType(sheduleType.toString());

        if (pageTarget == PageTarget.TURN_ON) {
            ezBean.setAction(ON);
        } else if (pageTarget == PageTarget.TURN_OFF) {
            ezBean.setAction(OFF);
        }
        int hour = getHour();
        // Parses the minute label; because labels run "00" to "59", this equals the selected
        // index.
        int min = Integer.valueOf(centerWheelItemValue.get(centerWheelView.getSelection()));
        // Zero-padded 24-hour form: 7 PM and minute 5 give "19:05", 12 AM and minute 0 give
        // "00:00".
        String ezTime = String.format("%02d:%02d", hour, min);
        ezBean.setTime(ezTime);

        ezBean.setWeekday(getEzSelectedWeekday());

        intent.putExtra(EXTRA_KEY_SAVE_DATA, ezBean);
        intent.putExtra("TIME", ezTime);
        return intent;
    }

    /**
     * Writes seven characters, Monday to Sunday from indices 1–7, '1' for selected and '0'
     * otherwise, skipping index 0 and ALL. Monday, Wednesday and Sunday give "1010001", the format
     * refreshEzUI reads back.
     */
    private String getEzSelectedWeekday() {
        String weekDay = "";

        for (int i = 1; i < weekdayStatus.length - 1; i++) {
            if (weekdayStatus[i]) {
                weekDay += "1";
            } else {
                weekDay += "0";
            }
        }

        return weekDay;
    }

    /**
     * Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7. Subtracting 1 gives Monday=1 to Saturday=6
     * with Sunday=0, and 0 is remapped to 7 to match Weekday.dayOrder.
     */
    private int getCurrentWeekday(Calendar calendar) {
        int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (firstWeekday == 0) {
            firstWeekday = Weekday.SUNDAY.dayOrder;
        }

        return firstWeekday;
    }

    /**
     * Converts the 12-hour wheels to a 24-hour value, where index 11 is the label "12". In AM,
     * index 11 gives 0 and others give index + 1 (index 4 gives 5). In PM, index 11 gives 12 and
     * others give index + 13 (index 6, label "7", gives 19).
     */
    private int getHour() {
        int hour = 0;
        if (rightWheelView.getSelection() == 0) {

            if (leftWheelView.getSelection() == leftWheelItemValue.size() - 1) {
                hour = 00;
            } else {
                hour = leftWheelView.getSelection() + 1;
            }

        } else {

            if (leftWheelView.getSelection() == leftWheelItemValue.size() - 1) {
                hour = leftWheelView.getSelection() + 1;
            } else {
                hour = leftWheelView.getSelection() + 1 + 12;
            }
        }

        return hour;
    }

    /**
     * Pairs not listed, such as TURN_ON from a scene or ACTIVATE from a device, leave the name as
     * an empty string.
     */
    private String getScheduelName(PageTarget target, PageSource src) {
        String scheduelName = "";

        switch (target) {
        case TURN_ON:

            switch (src) {
            case DEVICE:
                scheduelName = ScheduleName.DEVICE_AUTO_TURN_ON.toString();
                break;
            case GROUP:
                scheduelName = ScheduleName.GROUP_AUTO_TURN_ON.toString();
                break;
            }

            break;

        case TURN_OFF:

            switch (src) {
            case DEVICE:
                scheduelName = ScheduleName.DEVICE_AUTO_TURN_OFF.toString();
                break;
            case GROUP:
                scheduelName = ScheduleName.GROUP_AUTO_TURN_OFF.toString();
                break;
            }

            break;

        case ACTIVATE:

            switch (src) {
            case SCENE:
                scheduelName = ScheduleName.SCENE_AUTO_ACTIVATE.toString();
                break;
            }

            break;

        }

        return scheduelName;

    }

    private void getScheduleList(String deviceId) {
        mTLVCommand.getSchedule(deviceId, "all");
    }

    private GetScheduleListResponseBean getDeviceSchedule(String jsonStr) {

        if (jsonStr == null || jsonStr.isEmpty())
            return null;

        Gson gson = new Gson();
        GetScheduleListResponseBean[] responseBean = gson.fromJson(jsonStr, GetScheduleListResponseBean[].class);

        for (GetScheduleListResponseBean bean : responseBean) {
            if (bean.getName().equalsIgnoreCase(getScheduelName(pageTarget, pageSource))) {
                return bean;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {

        // Each day button toggles its own flag and image.
        switch (v.getId()) {
        case R.id.btn_week_all:

            // When ALL is off, pressing it selects every day. When it is on, every day is cleared
            // and then today is reselected, so the page never ends up with no day from this
            // button.
            if (!weekdayStatus[Weekday.ALL.dayOrder]) {
                refreshSelectedWeekday(Weekday.ALL, weekdayStatus[Weekday.ALL.dayOrder] ? false : true);
            } else {
                refreshSelectedWeekday(Weekday.ALL, false);
                refreshSelectedWeekday(mToday, true);
            }

            break;

        case R.id.btn_week_7:
            refreshSelectedWeekday(Weekday.SUNDAY, weekdayStatus[Weekday.SUNDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_1:
            refreshSelectedWeekday(Weekday.MONDAY, weekdayStatus[Weekday.MONDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_2:
            refreshSelectedWeekday(Weekday.TUESDAY, weekdayStatus[Weekday.TUESDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_3:
            refreshSelectedWeekday(Weekday.WEDNESDAY, weekdayStatus[Weekday.WEDNESDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_4:
            refreshSelectedWeekday(Weekday.THURSDAY, weekdayStatus[Weekday.THURSDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_5:
            refreshSelectedWeekday(Weekday.FRIDAY, weekdayStatus[Weekday.FRIDAY.dayOrder] ? false : true);
            break;

        case R.id.btn_week_6:
            refreshSelectedWeekday(Weekday.SATURDAY, weekdayStatus[Weekday.SATURDAY.dayOrder] ? false : true);
            break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * setResult must come before finish for the caller to receive the code and data.
     */
    private void switchToPreviousPage(int resCode, Intent dataIntent) {
        setResult(resCode, dataIntent);
        dismissProgressDialog();
        finish();
    }

    /**
     * Creates the dialog once and reuses it on later saves.
     */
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
     * Back-key presses run the same save path as tapping the back text. Every event returns false
     * without calling super.dispatchKeyEvent, so the default key handling, including finishing on
     * back, never runs; the page closes only through the save path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (backTxt != null) {
                    backTxt.performClick();
                }

                return false;
            }
            break;
        case KeyEvent.ACTION_UP:
            break;
        }
        return false;
    }
}
