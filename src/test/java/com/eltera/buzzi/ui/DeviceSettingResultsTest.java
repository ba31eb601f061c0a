/*
 * Drives three settings screens under Robolectric and checks the result code and extras each hands
 * back when its back text is tapped: the auto-switch schedule editor, the timer and the time-zone
 * screen. Each test builds its screen through open, which records the controller so tearDown can
 * wind it down afterwards. tap idles the main looper after every click, so toasts, results and
 * finishing are settled before the assertions run. The editor tests read the saved schedule
 * through saved and flatten it with describe into one string that can be compared.
 */
package com.eltera.buzzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.databean.DeviceProfileBean;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.ui.component.wheel.CycleWheelView;
import com.eltera.cloud.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** What the schedule editor, the timer and the time-zone screens hand back to the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingResultsTest {
	/**
	 * Controllers built by open, in creation order; tearDown pauses, stops and destroys each one
	 * so no activity outlives its test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The cloud helper is started against the application before every test; its return value
		// is not needed here.
		TestCloud.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume, so its views exist when the
		// test touches them.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks often post work to the main looper; idling runs it before the caller asserts on
		// toasts or results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The target extra picks the auto turn on or off page and the source extra picks group or
	 * device; together they decide the saved schedule's name, type and action, as the describe
	 * strings below show.
	 */
	private static Intent editor(String target, String source) {
		return new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingAutoSwitchActivity.class)
				.putExtra("EXTRA_KEY_PAGE_TARGET", target).putExtra("EXTRA_KEY_PAGE_SOURCE", source);
	}

	private static GetEzScheduleResponseBean saved(Activity a) {
		return shadowOf(a).getResultIntent().getParcelableExtra("EXTRA_KEY_SAVE_DATA");
	}

	/**
	 * Joins id, name, type, action, time and weekday with single spaces; a missing id prints as
	 * "null".
	 */
	private static String describe(GetEzScheduleResponseBean b) {
		return b.getId() + " " + b.getName() + " " + b.getType() + " " + b.getAction() + " " + b.getTime() + " " + b.getWeekday();
	}

	@Test
	public void editorNeedsADayAndSavesTwelveAmAsMidnight() {
		Activity a = open(FDeviceSettingAutoSwitchActivity.class, editor("EXTRA_VAL_PAGE_AUTO_TURN_OFF", "EXTRA_VAL_PAGE_GROUP"));
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"), Locale.ENGLISH);
		// Calendar numbers Sunday 1 to Saturday 7, and adding 5 modulo 7 maps Monday 2 to 0,
		// Saturday 7 to 5 and Sunday 1 to 6, matching the seven day buttons in order.
		int today = (gmt.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] days = {R.id.btn_week_1, R.id.btn_week_2, R.id.btn_week_3, R.id.btn_week_4, R.id.btn_week_5, R.id.btn_week_6, R.id.btn_week_7};
		// This single tap on today's button leaves no day chosen, so the save attempt just after
		// it is refused.
		tap(a, days[today]);
		tap(a, R.id.backTxt);
		assertFalse(a.isFinishing());
		// With no repeat day the editor stays open and shows the repeat-day toast instead of
		// returning a result.
		assertEquals(a.getString(R.string.device_setting_failed_repeat_day), ShadowToast.getTextOfLatestToast());

		((CycleWheelView) a.findViewById(R.id.leftWheelView)).setSelection(11);
		((CycleWheelView) a.findViewById(R.id.centerWheelView)).setSelection(5);
		((CycleWheelView) a.findViewById(R.id.rightWheelView)).setSelection(0);
		// The wheels above sit at positions 11, 5 and 0, which are saved as "00:05", so twelve in
		// the first half of the day is stored as hour 00; days 6 and 7 set the last two weekday
		// digits, "0000011".
		tap(a, R.id.btn_week_6);
		tap(a, R.id.btn_week_7);
		tap(a, R.id.backTxt);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Without init data the id stays null, and the group auto-off page gives name
		// group_auto_off, type group and action off.
		assertEquals("null group_auto_off group off 00:05 0000011", describe(saved(a)));
	}

	@Test
	public void editorLoadsAScheduleAndKeepsItsId() {
		GetEzScheduleResponseBean init = new GetEzScheduleResponseBean();
		// The id only comes from the init data, so the saved bean must carry "7" back unchanged.
		init.setId("7");
		init.setTime("12:40");
		init.setWeekday("1000000");
		Activity a = open(FDeviceSettingAutoSwitchActivity.class,
				editor("EXTRA_VAL_PAGE_AUTO_TURN_ON", "EXTRA_VAL_PAGE_DEVICE").putExtra("EXTRA_KEY_INIT_DATA", init));
		// Leaving at once returns the loaded time and weekday as they were, under the auto-on
		// device page's name, type and action.
		tap(a, R.id.backTxt);
		assertEquals("7 device_auto_on device on 12:40 1000000", describe(saved(a)));
		assertEquals("12:40", shadowOf(a).getResultIntent().getStringExtra("TIME"));
	}

	@Test
	public void timerOpensOnTheDeviceTimerAndReturnsSeconds() {
		Device device = new Device();
		device.setProfile(new DeviceProfileBean());
		device.getProfile().setMore(new DeviceProfileMoreBean());
		// 5400 seconds is 1 hour 30 minutes, the value the timer wheels start from.
		device.getProfile().getMore().setOriginTimer(5400);
		Activity a = open(FDeviceSettingTimerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingTimerActivity.class)
						.putExtra("DEVICE", device).putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE"));
		((CycleWheelView) a.findViewById(R.id.rightWheelView)).setSelection(
				((CycleWheelView) a.findViewById(R.id.rightWheelView)).getSelection() + 5);
		// Five steps up on the right wheel add 300 seconds, 60 per step, so 5400 becomes 5700.
		tap(a, R.id.backTxt);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The timer comes back as a decimal string of seconds.
		assertEquals("5700", shadowOf(a).getResultIntent().getStringExtra("EXTRA_KEY_TIMER"));
	}

	@Test
	public void anUnknownTimeZoneFallsBackToGreenwich() {
		Activity a = open(FDeviceSettingTimeZoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingTimeZoneActivity.class).putExtra("identifier", "Mars/Olympus"));
		// An identifier the screen does not know shows the Greenwich entry, trailing space
		// included.
		assertEquals("(GMT) Greenwich ", ((TextView) a.findViewById(R.id.text_timezone_name)).getText().toString());
		tap(a, R.id.backTxt);
		// The same fallback is what is returned, under the key "GNW".
		assertEquals("GNW", shadowOf(a).getResultIntent().getStringExtra("ideKey"));
	}
}
