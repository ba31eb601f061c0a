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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
	static final String PLUG = "30001";
	private final List<ActivityController<?>> started = new ArrayList<>();
	private TLVCommand tlv;

	@Before
	public void setUp() throws Exception {
		tlv = TestCloud.start(RuntimeEnvironment.getApplication());
		tlv.login("demo", "demo1234", RuntimeEnvironment.getApplication());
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
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingActivity.class);
		intent.putExtra("device", tlv.getGlobalDevices().get(PLUG));
		final FDeviceSettingActivity a = open(FDeviceSettingActivity.class, intent);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void addSchedule(String gid, String action, String time, String weekday) {
		JsonObject e = new JsonObject();
		e.addProperty("name", "device_auto_" + action);
		e.addProperty("type", "device");
		e.addProperty("action", action);
		e.addProperty("time", time);
		e.addProperty("weekday", weekday);
		e.addProperty("id", "9" + CloudState.device(gid).ezSchedules.size());
		synchronized (CloudState.LOCK) {
			CloudState.device(gid).ezSchedules.add(e);
		}
	}

	@Test
	public void openShowsTheDevice() throws Exception {
		addSchedule(PLUG, "on", "07:30", "1111100");
		addSchedule(PLUG, "on", "19:05", "0000011");
		FDeviceSettingActivity a = openSettings();
		assertEquals("Desk Lamp", text(a, R.id.etDeviceName));
		assertEquals("1.0.8", text(a, R.id.tvFirmwareVersion));
		assertEquals("07:30 AM, 07:05 PM", text(a, R.id.timeAutoOn));
		assertEquals(a.getString(R.string.device_setting_no_schedul), text(a, R.id.timeAutoOff));
		assertEquals("Greenwich", text(a, R.id.device_setting_timezone_label));
		assertTrue(text(a, R.id.timerValue).contains("00:00"));
	}

	/** Starts the screen the click asked for, as the system would. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Hands the finished screen's result back to the one that asked for it. */
	static void back(Activity from, Activity to, int viewId) {
		from.findViewById(viewId).performClick();
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String alertMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void renameRefusesEmptyAndInvalidNames() throws Exception {
		FDeviceSettingActivity a = openSettings();
		a.findViewById(R.id.etDeviceName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) shadowOf(rename).getView();
		field.setText("");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.device_setting_device_name_empty), alertMessage());
		field.setText("Bad\\Name");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.device_setting_device_name_not_valid), alertMessage());
		assertTrue(rename.isShowing());
		field.setText("Office Plug");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Office Plug", text(a, R.id.etDeviceName));
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.nextTxt).getVisibility());
	}

	@Test
	public void editAndSaveReachTheDevice() throws Exception {
		FDeviceSettingActivity a = openSettings();
		((TextView) a.findViewById(R.id.etDeviceName)).setText("Office Plug");

		a.findViewById(R.id.ivChangeIcon).performClick();
		FDeviceSettingsSelectIconActivity icons = next(a, FDeviceSettingsSelectIconActivity.class);
		GridView grid = (GridView) icons.findViewById(R.id.gvLstIconSetting);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivIconImg);
			assertTrue("tile " + i, tile.getDrawable() != null);
		}
		grid.performItemClick(null, 6, 6);
		back(icons, a, R.id.backTxt);

		a.findViewById(R.id.rlTimeZone).performClick();
		FDeviceSettingTimeZoneActivity zones = next(a, FDeviceSettingTimeZoneActivity.class);
		ListView list = (ListView) zones.findViewById(R.id.listview_timezone);
		list.performItemClick(null, 5, 5);
		back(zones, a, R.id.backTxt);
		assertEquals("(GMT-05:00) Eastern Time", text(a, R.id.device_setting_timezone_label));

		a.findViewById(R.id.rlTimer).performClick();
		FDeviceSettingTimerActivity timer = next(a, FDeviceSettingTimerActivity.class);
		((CycleWheelView) timer.findViewById(R.id.leftWheelView)).setSelection(1);
		((CycleWheelView) timer.findViewById(R.id.rightWheelView)).setSelection(30);
		back(timer, a, R.id.backTxt);
		assertTrue(text(a, R.id.timerValue).contains("01:30"));

		a.findViewById(R.id.nextTxt).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		assertEquals(a.getString(R.string.device_setting_save_profile_success), ShadowToast.getTextOfLatestToast());
		SimDevice plug = CloudState.device(PLUG);
		assertEquals("Office Plug", plug.profile.get("name").getAsString());
		assertEquals("tv_1", plug.profile.getAsJsonObject("more").get("icon").getAsString());
		assertEquals("America/New_York", plug.identifierCode);
		assertTrue(plug.countdownEnds > System.currentTimeMillis() + 5300000);
		await(() -> plug.cloudInfo.toString().contains("Office Plug"));

		FDeviceSettingActivity again = openSettings();
		assertEquals("Office Plug", text(again, R.id.etDeviceName));
		assertEquals("(GMT-05:00) Eastern Time", text(again, R.id.device_setting_timezone_label));
	}
}
