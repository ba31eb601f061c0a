/*
 * Drives the plug's settings screen and the screens it opens: icon, time zone, timer, schedules,
 * PIN and device info in QC mode. Each test first signs in and waits until the plug is known,
 * connected and has its profile. The screen then opens with that Device as its extra, and the test
 * waits for the progress dialog to close. Each test schedules onto the plug through CloudState and
 * reads back from it what the saves sent. started keeps the controllers: next opens the screen a
 * tap started, back hands a result down, and leave ends a screen in Android's order. tap and
 * clickDialog idle the main looper after each click.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltera.buzzi.ui.adapter.ScheduleRecyclerListAdapter;
import com.eltera.buzzi.ui.component.SimpleItemTouchHelperCallback;
import com.eltera.buzzi.ui.component.wheel.CycleWheelView;

import com.cloudAgent.CloudState;
import com.cloudAgent.SimDevice;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The plug's settings jobs, from the intent the home screen's device row builds, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingJobsTest {
	/**
	 * The plug's global id, used both as the key in getGlobalDevices and as the key for
	 * CloudState.device.
	 */
	static final String PLUG = "30001";
	private final List<ActivityController<?>> started = new ArrayList<>();
	private TLVCommand tlv;

	@Before
	public void setUp() throws Exception {
		tlv = TestCloud.start(RuntimeEnvironment.getApplication());
		tlv.login("demo", "demo1234", RuntimeEnvironment.getApplication());
		// All three must hold, or openSettings would see a device that is not connected or has no
		// profile yet.
		await(() -> tlv.getGlobalDevices().get(PLUG) != null && tlv.getGlobalDevices().get(PLUG).isConnected()
				&& tlv.getGlobalDevices().get(PLUG).getProfile() != null);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The settings screen as the device row opens it, once every reply of get_multi_cmd has arrived. */
	FDeviceSettingActivity openSettings() throws Exception {
		// Built as the home screen's device row builds it, with the Device object under "device".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingActivity.class);
		intent.putExtra("device", tlv.getGlobalDevices().get(PLUG));
		final FDeviceSettingActivity a = open(FDeviceSettingActivity.class, intent);
		// getLatestDialog must already hold the progress dialog the screen shows while replies
		// arrive; the wait ends when it closes.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void addSchedule(String gid, String action, String time, String weekday) {
		// Builds a schedule entry in the plug's list format. The name is "device_auto_" plus the
		// action, and the id is "9" plus the current count, so three adds give "90", "91" and
		// "92".
		JsonObject e = new JsonObject();
		e.addProperty("name", "device_auto_" + action);
		e.addProperty("type", "device");
		e.addProperty("action", action);
		e.addProperty("time", time);
		e.addProperty("weekday", weekday);
		e.addProperty("id", "9" + CloudState.device(gid).ezSchedules.size());
		// The entry is added under CloudState.LOCK, the lock the code elsewhere holds while it
		// changes the plug's state.
		synchronized (CloudState.LOCK) {
			CloudState.device(gid).ezSchedules.add(e);
		}
	}

	@Test
	public void openShowsTheDevice() throws Exception {
		// The weekday strings are seven flags starting with Monday: "1111100" shows as Weekdays,
		// and "1010100" as Mon Wed Fri.
		addSchedule(PLUG, "on", "07:30", "1111100");
		addSchedule(PLUG, "on", "19:05", "0000011");
		SimDevice plug = CloudState.device(PLUG);
		tlv.sendSwitchPowerOn(PLUG);
		await(() -> plug.power.equals("on"));
		synchronized (CloudState.LOCK) {
			// Moves the power-on time back 3725 s (1 h, 2 min, 5 s), so the on period lasts at
			// least that long.
			plug.lastPowerOn -= 3725;
		}
		tlv.sendSwitchPowerOff(PLUG);
		await(() -> plug.power.equals("off"));
		FDeviceSettingActivity a = openSettings();
		// Only the seconds depend on elapsed time, so they are taken from powerDelivered minus
		// 3720; for a total of 3725 this reads "1h, 2min, 5sec".
		assertEquals("1h, 2min, " + (plug.powerDelivered - 3720) + "sec", text(a, R.id.tvPowerDeliveryTime));
		// Only the date and time format is checked, because the actual times follow the clock.
		assertTrue(text(a, R.id.tvLastPowerOnTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(a, R.id.tvLastPowerOffTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Desk Lamp", text(a, R.id.etDeviceName));
		assertEquals("1.0.8", text(a, R.id.tvFirmwareVersion));
		// The two on-schedules are listed in 12-hour form, and 19:05 shows as 07:05 PM.
		assertEquals("07:30 AM, 07:05 PM", text(a, R.id.timeAutoOn));
		assertEquals(a.getString(R.string.device_setting_no_schedul), text(a, R.id.timeAutoOff));
		assertEquals("Greenwich", text(a, R.id.device_setting_timezone_label));
		assertTrue(text(a, R.id.timerValue).contains("00:00"));
	}

	/** Starts the screen the click asked for, as the system would. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the started intent, so each tap opens at most one screen through next.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Hands the finished screen's result back to the one that asked for it. */
	static void back(Activity from, Activity to, int viewId) {
		// Hands the result back but leaves the finished screen's controller in started; leave ends
		// it.
		tap(from, viewId);
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Ends a finished screen as Android does: it pauses, the screen below resumes, then it is destroyed. */
	void leave(Activity from, Activity to) {
		// from must have been opened with open, otherwise done stays null and the pause below
		// fails.
		ActivityController<?> done = null;
		for (ActivityController<?> c : started)
			if (c.get() == from) done = c;
		started.remove(done);
		done.pause();
		for (ActivityController<?> c : started)
			if (c.get() == to) c.pause().resume();
		done.stop().destroy();
	}

	/** A tap, then what it posted (butterknife's click listeners take further taps only after that). */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest alert's message, or null while another dialog (the progress one) is the latest. */
	static String alertMessage() {
		if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog))
			return null;
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void renameRefusesEmptyAndInvalidNames() throws Exception {
		FDeviceSettingActivity a = openSettings();
		// Tapping the name opens an alert whose view is the EditText for the new name.
		tap(a, R.id.etDeviceName);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) shadowOf(rename).getView();
		field.setText("");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.device_setting_device_name_empty), alertMessage());
		// The Java literal holds one backslash, which the screen refuses as not valid.
		field.setText("Bad\\Name");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.device_setting_device_name_not_valid), alertMessage());
		// After a refusal, the rename dialog stays open for another try.
		assertTrue(rename.isShowing());
		field.setText("Office Plug");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Office Plug", text(a, R.id.etDeviceName));
		// A name change shows nextTxt, the save action.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.nextTxt).getVisibility());
	}

	@Test
	public void editAndSaveReachTheDevice() throws Exception {
		FDeviceSettingActivity a = openSettings();
		((TextView) a.findViewById(R.id.etDeviceName)).setText("Office Plug");

		tap(a, R.id.ivChangeIcon);
		FDeviceSettingsSelectIconActivity icons = next(a, FDeviceSettingsSelectIconActivity.class);
		GridView grid = (GridView) icons.findViewById(R.id.gvLstIconSetting);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each tile is built from the adapter and must show a drawable.
			ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivIconImg);
			assertTrue("tile " + i, tile.getDrawable() != null);
		}
		// The tile at position 6 is what the save later sends as icon "tv_1".
		grid.performItemClick(null, 6, 6);
		back(icons, a, R.id.backTxt);

		tap(a, R.id.rlTimeZone);
		FDeviceSettingTimeZoneActivity zones = next(a, FDeviceSettingTimeZoneActivity.class);
		ListView list = (ListView) zones.findViewById(R.id.listview_timezone);
		// Zone 5 shows as "(GMT-05:00) Eastern Time", and the save sends it as "America/New_York".
		list.performItemClick(null, 5, 5);
		back(zones, a, R.id.backTxt);
		assertEquals("(GMT-05:00) Eastern Time", text(a, R.id.device_setting_timezone_label));

		// the timer is set twice; the save still waits for the one timer reply
		for (int hours = 0; hours <= 1; hours++) {
			tap(a, R.id.rlTimer);
			FDeviceSettingTimerActivity timer = next(a, FDeviceSettingTimerActivity.class);
			((CycleWheelView) timer.findViewById(R.id.leftWheelView)).setSelection(hours);
			((CycleWheelView) timer.findViewById(R.id.rightWheelView)).setSelection(30);
			back(timer, a, R.id.backTxt);
			// leave ends the timer screen, so the next round opens a new one.
			leave(timer, a);
		}
		assertTrue(text(a, R.id.timerValue).contains("01:30"));

		// Saving asks for confirmation; the positive answer sends the changes, and the screen
		// finishes once the replies arrive.
		tap(a, R.id.nextTxt);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		assertEquals(a.getString(R.string.device_setting_save_profile_success), ShadowToast.getTextOfLatestToast());
		SimDevice plug = CloudState.device(PLUG);
		assertEquals("Office Plug", plug.profile.get("name").getAsString());
		assertEquals("tv_1", plug.profile.getAsJsonObject("more").get("icon").getAsString());
		assertEquals("America/New_York", plug.identifierCode);
		// The 1 h 30 min countdown is 5,400,000 ms; the 5,300,000 bound leaves 100 s for the time
		// the save takes.
		assertTrue(plug.countdownEnds > System.currentTimeMillis() + 5300000);
		// The name reaches cloudInfo after the save, so it is awaited.
		await(() -> plug.cloudInfo.toString().contains("Office Plug"));

		// A fresh settings screen shows the saved name and time zone.
		FDeviceSettingActivity again = openSettings();
		assertEquals("Office Plug", text(again, R.id.etDeviceName));
		assertEquals("(GMT-05:00) Eastern Time", text(again, R.id.device_setting_timezone_label));
	}

	static RecyclerView rows(FScheduleListActivity list) {
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.scheduleRecyclerView);
		// RecyclerView creates view holders only when laid out, so it is measured and laid out at
		// 480x800 before findViewHolderForAdapterPosition.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv;
	}

	static String row(RecyclerView rv, int position) {
		// Returns the row's time and weekday text joined by a space, such as "07:30 AM Weekdays".
		View v = rv.findViewHolderForAdapterPosition(position).itemView;
		return ((TextView) v.findViewById(R.id.timeText)).getText() + " " + ((TextView) v.findViewById(R.id.weekText)).getText();
	}

	/** Sets the editor's wheels to hour (1-12), minute, AM/PM. */
	static void wheels(Activity editor, int hour, int minute, int pm) {
		((CycleWheelView) editor.findViewById(R.id.leftWheelView)).setSelection(hour - 1);
		((CycleWheelView) editor.findViewById(R.id.centerWheelView)).setSelection(minute);
		((CycleWheelView) editor.findViewById(R.id.rightWheelView)).setSelection(pm);
	}

	@Test
	public void schedulesAddEditDeleteAndSave() throws Exception {
		addSchedule(PLUG, "on", "07:30", "1111100");
		FDeviceSettingActivity a = openSettings();
		tap(a, R.id.rlAutoOn);
		FScheduleListActivity list = next(a, FScheduleListActivity.class);
		assertEquals("07:30 AM Weekdays", row(rows(list), 0));

		tap(list, R.id.nextTxt);
		Activity editor = next(list, FDeviceSettingAutoSwitchActivity.class);
		// Hour 9 sets the left wheel to 8, and the last argument picks PM.
		wheels(editor, 9, 15, 1);
		tap(editor, R.id.btn_week_all);
		back(editor, list, R.id.backTxt);
		// The new schedule is added after the existing one, at position 1.
		assertEquals("09:15 PM Every day", row(rows(list), 1));

		rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
		editor = next(list, FDeviceSettingAutoSwitchActivity.class);
		// The 07:30 row opens with the left wheel at 6, hour 7 minus one, the same mapping wheels
		// uses.
		assertEquals(6, ((CycleWheelView) editor.findViewById(R.id.leftWheelView)).getSelection());
		((CycleWheelView) editor.findViewById(R.id.centerWheelView)).setSelection(45);
		back(editor, list, R.id.backTxt);
		RecyclerView rv = rows(list);
		assertEquals("07:45 AM Weekdays", row(rv, 0));

		// Calling onSwiped directly removes row 1, as a swipe would.
		new SimpleItemTouchHelperCallback((ScheduleRecyclerListAdapter) rv.getAdapter())
				.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
		assertEquals(1, rv.getAdapter().getItemCount());
		back(list, a, R.id.backTxt);
		assertEquals("07:45 AM", text(a, R.id.timeAutoOn));

		tap(a, R.id.nextTxt);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		// The saved list replaces the plug's list: the one edited schedule remains.
		await(() -> CloudState.device(PLUG).ezSchedules.size() == 1);
		JsonObject saved = CloudState.device(PLUG).ezSchedules.get(0);
		assertEquals("device_auto_on 07:45 1111100", saved.get("name").getAsString() + " "
				+ saved.get("time").getAsString() + " " + saved.get("weekday").getAsString());
	}

	@Test
	public void aFourthScheduleIsRefused() throws Exception {
		// Three off-schedules fill the list.
		for (String time : new String[]{"06:00", "07:00", "08:00"}) addSchedule(PLUG, "off", time, "1010100");
		FDeviceSettingActivity a = openSettings();
		tap(a, R.id.rlAutoOff);
		FScheduleListActivity list = next(a, FScheduleListActivity.class);
		assertEquals("06:00 AM Mon Wed Fri ", row(rows(list), 0));
		tap(list, R.id.nextTxt);
		// The add tap starts no editor. The alert reports the maximum and names the list in lower
		// case.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertEquals(String.format(list.getString(R.string.schedule_dialog_max_alert),
				list.getString(R.string.device_setting_auto_turn_off).toLowerCase()), alertMessage());
	}

	static String pin(Activity a) {
		// Joins the four digit fields into the PIN shown.
		return text(a, R.id.tvInput1) + text(a, R.id.tvInput2) + text(a, R.id.tvInput3) + text(a, R.id.tvInput4);
	}

	@Test
	public void pinShowsAndSavesANewOne() throws Exception {
		FDeviceSettingActivity a = openSettings();
		tap(a, R.id.rlRemoteAccess);
		final FDeviceSettingInputPINActivity p = next(a, FDeviceSettingInputPINActivity.class);
		// The screen opens with the plug's PIN "1234".
		await(() -> pin(p).equals("1234"));
		tap(p, R.id.tvNumDel);
		tap(p, R.id.tvNumDel);
		// Two deletes leave "12", and the 9 makes "129". Three digits are refused with the length
		// toast.
		tap(p, R.id.tvNum9);
		tap(p, R.id.nextTxt);
		assertEquals(p.getString(R.string.device_setting_not_valid_pin_length), ShadowToast.getTextOfLatestToast());
		tap(p, R.id.tvNum0);
		tap(p, R.id.nextTxt);
		await(p::isFinishing);
		assertEquals(p.getString(R.string.device_setting_remote_password_save_success), ShadowToast.getTextOfLatestToast());
		// Adding 0 makes "1290", which is saved on the plug.
		assertEquals("1290", CloudState.device(PLUG).pin);
		// back on the settings screen, a save still gets its replies
		leave(p, a);
		((TextView) a.findViewById(R.id.etDeviceName)).setText("Office Plug");
		tap(a, R.id.nextTxt);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
	}

	@Test
	public void qcModeShowsTheDeviceInfo() throws Exception {
		// QC_MODE is a static flag, so it is reset in finally and later tests run without it.
		TLVCommand.QC_MODE = true;
		try {
			final FDeviceSettingActivity a = openSettings();
			await(() -> text(a, R.id.deviceInfo).contains("Mac = 001D0A3C4D01"));
			assertEquals(View.VISIBLE, a.findViewById(R.id.deviceInfoLayout).getVisibility());
			tap(a, R.id.tvQcMode);
			// The QC button starts a screen with the plug's id as deviceId.
			assertEquals(PLUG, shadowOf(a).getNextStartedActivity().getStringExtra("deviceId"));
		} finally {
			TLVCommand.QC_MODE = false;
		}
	}
}
