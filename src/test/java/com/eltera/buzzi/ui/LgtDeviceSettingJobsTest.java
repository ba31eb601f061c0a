/*
 * Robolectric tests of the light's settings screen and the PIN screen, each built from an intent
 * carrying the signed-in account's Device for 30003 as the "device" extra. setUp logs in and waits
 * until that device is in the map, connected and profiled, because the screens read it from there.
 * Steps tap controls, move to sub-screens and come back through the helpers imported from
 * DeviceSettingJobsTest, and each test ends by checking the SimDevice that CloudState holds for
 * the light. Every activity built here is recorded in started so tearDown can close it.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.addSchedule;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.alertMessage;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.back;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.clickDialog;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.tap;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.text;
import static com.eltera.buzzi.ui.DeviceSettingJobsTest.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cloudAgent.CloudState;
import com.cloudAgent.SimDevice;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.ui.component.SwitcherView;
import com.eltera.buzzi.ui.component.wheel.CycleWheelView;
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

/** The light's settings jobs (customer BUZZILGT01), from the intent the home screen's device row builds. */
@RunWith(RobolectricTestRunner.class)
public class LgtDeviceSettingJobsTest {
	/**
	 * The light's gid, used both as the key in the app's device map and in CloudState.
	 */
	static final String LIGHT = "30003";
	private final List<ActivityController<?>> started = new ArrayList<>();
	private TLVCommand tlv;

	@Before
	public void setUp() throws Exception {
		tlv = TestCloud.start(RuntimeEnvironment.getApplication());
		tlv.login("demo", "demo1234", RuntimeEnvironment.getApplication());
		await(() -> tlv.getGlobalDevices().get(LIGHT) != null && tlv.getGlobalDevices().get(LIGHT).isConnected()
				&& tlv.getGlobalDevices().get(LIGHT).getProfile() != null);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	/**
	 * Opened activities are recorded so tearDown can pause, stop and destroy each one.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns; the class is checked before the
		// next screen is built from that same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	private FLgtDeviceSettingActivity openSettings(boolean paired) throws Exception {
		Device light = tlv.getGlobalDevices().get(LIGHT);
		// Pairing is set on the shared Device before it is put into the intent, because the screen
		// decides from it whether remote access starts on or off.
		light.setPaired(paired);
		FLgtDeviceSettingActivity a = open(FLgtDeviceSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FLgtDeviceSettingActivity.class).putExtra("device", light));
		// The test only goes on once the latest dialog has closed, so the screen is read after it
		// has loaded rather than while it is still loading.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static boolean on(Activity a, int id) {
		return ((SwitcherView) a.findViewById(id)).getState();
	}

	@Test
	public void openEditAndSave() throws Exception {
		// An auto-off schedule at 22:00 on all seven days is seeded first, so the screen opens
		// with auto-off on and showing 10:00 PM.
		addSchedule(LIGHT, "off", "22:00", "1111111");
		FLgtDeviceSettingActivity a = openSettings(true);
		assertEquals("Hall Light", text(a, R.id.etDeviceName));
		assertTrue(text(a, R.id.tvFirmwareVersion).endsWith("1.0.8"));
		assertTrue(on(a, R.id.swAutoOff));
		assertEquals("10:00 PM", text(a, R.id.timeAutoOff));

		((EditText) a.findViewById(R.id.etDeviceName)).setText("Porch Light");
		// the timer is set twice; the save still waits for the one timer reply
		for (int minutes = 10; minutes <= 20; minutes += 10) {
			tap(a, R.id.rlTimer);
			Activity timer = next(a, FDeviceSettingTimerActivity.class);
			((CycleWheelView) timer.findViewById(R.id.rightWheelView)).setSelection(minutes);
			back(timer, a, R.id.backTxt);
		}
		tap(a, R.id.rlAutoOn);
		Activity editor = next(a, FDeviceSettingAutoSwitchActivity.class);
		// The wheel values set here read back as 06:30 PM on the screen and are stored as 18:30.
		wheels(editor, 6, 30, 1);
		tap(editor, R.id.btn_week_all);
		back(editor, a, R.id.backTxt);
		assertTrue(on(a, R.id.swAutoOn));
		assertEquals("06:30 PM", text(a, R.id.timeAutoOn));
		// Turning auto-off off means the saved light should keep only the auto-on schedule.
		tap(a, R.id.swAutoOff);
		assertFalse(on(a, R.id.swAutoOff));

		tap(a, R.id.nextTxt);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		SimDevice light = CloudState.device(LIGHT);
		assertEquals("Porch Light", light.profile.get("name").getAsString());
		// 20 minutes is 1,200,000 ms, so an end time more than 1,100,000 ms ahead shows the second
		// timer pick was sent, not the first (600,000 ms).
		assertTrue(light.countdownEnds > System.currentTimeMillis() + 1100000);
		// The rename and the schedule arrive in separate replies, so both are awaited before the
		// schedule is read.
		await(() -> light.ezSchedules.size() == 1 && light.cloudInfo.toString().contains("Porch Light"));
		JsonObject on = light.ezSchedules.get(0);
		assertEquals("device_auto_on 18:30 1111111", on.get("name").getAsString() + " "
				+ on.get("time").getAsString() + " " + on.get("weekday").getAsString());
	}

	/** The light updates a schedule by setting it again under its name: it keeps one. */
	@Test
	public void savingAutoOffTwiceKeepsOneSchedule() throws Exception {
		addSchedule(LIGHT, "off", "22:00", "1111111");
		SimDevice light = CloudState.device(LIGHT);
		for (int save = 0; save < 2; save++) {
			// The id of the last schedule is noted before each save; the wait ends only when that
			// id changes, which shows the save rewrote the schedule before the next round begins.
			String before = light.ezSchedules.get(light.ezSchedules.size() - 1).get("id").getAsString();
			FLgtDeviceSettingActivity a = openSettings(true);
			tap(a, R.id.nextTxt);
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			await(() -> a.isFinishing() && !before.equals(light.ezSchedules.get(light.ezSchedules.size() - 1).get("id").getAsString()));
		}
		// After two saves the light still holds exactly one schedule, the auto-off one.
		assertEquals(1, light.ezSchedules.size());
		assertEquals("device_auto_off", light.ezSchedules.get(0).get("name").getAsString());
	}

	@Test
	public void remoteAccessOnThenOff() throws Exception {
		// The light is opened unpaired, so remote access starts off and the first tap turns it on.
		FLgtDeviceSettingActivity a = openSettings(false);
		tap(a, R.id.swRemoteAccess);
		await(() -> on(a, R.id.swRemoteAccess));
		// Success is confirmed both in the alert text and by a user key stored under demo's uid.
		assertEquals(a.getString(R.string.device_setting_enable_remote_access_success), alertMessage());
		String uid = CloudState.account("demo").uid;
		assertTrue(CloudState.device(LIGHT).userKeys.containsKey(uid));

		tap(a, R.id.swRemoteAccess);
		// Turning remote access off first asks for confirmation; after yes the screen finishes and
		// the light is no longer bound to demo.
		assertEquals(a.getString(R.string.dialog_disable_remote_access_confirm), alertMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		assertFalse(CloudState.device(LIGHT).boundTo(uid));
	}

	@Test
	public void firmwareUpdateWhenTheDeviceReportsOne() throws Exception {
		FLgtDeviceSettingActivity a = openSettings(true);
		// An alpha of 1 means the update icon is shown active, which the screen does when the
		// device reports newer firmware.
		assertEquals(1f, a.findViewById(R.id.ivUpdateFirmware).getAlpha(), 0f);
		tap(a, R.id.ivUpdateFirmware);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(a::isFinishing);
		assertEquals(FUpgradeFirmware.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetWifiAndResetToDefault() throws Exception {
		FLgtDeviceSettingActivity a = openSettings(true);
		tap(a, R.id.tvResetWifi);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the Wi-Fi reset starts a screen with the light's gid as deviceID.
		assertEquals(LIGHT, shadowOf(a).getNextStartedActivity().getStringExtra("deviceID"));

		tap(a, R.id.tvResetDefault);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Resetting to default ends in a success alert; dismissing it returns to home, and the
		// light's network in CloudState is empty.
		await(() -> a.getString(R.string.device_reset_to_default_success).equals(alertMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(FHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", CloudState.device(LIGHT).network);
	}

	@Test
	public void pinModeOnePairsTheSignedInAccount() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FDeviceSettingInputPINActivity.class)
				.putExtra("device", tlv.getGlobalDevices().get(LIGHT)).putExtra("mode", 1);
		FDeviceSettingInputPINActivity p = open(FDeviceSettingInputPINActivity.class, intent);
		// A PIN the device rejects must first give the incorrect-password toast.
		for (int key : new int[]{R.id.tvNum4, R.id.tvNum3, R.id.tvNum2, R.id.tvNum2}) tap(p, key);
		tap(p, R.id.nextTxt);
		await(() -> p.getString(R.string.device_setting_remote_incorrect_password).equals(ShadowToast.getTextOfLatestToast()));
		// The accepted PIN then gives the success alert, and dismissing it ends the screen with
		// RESULT_OK and a user key for demo on the light.
		for (int key : new int[]{R.id.tvNum4, R.id.tvNum3, R.id.tvNum2, R.id.tvNum1}) tap(p, key);
		tap(p, R.id.nextTxt);
		await(() -> p.getString(R.string.device_setting_enable_remote_access_success).equals(alertMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(CloudState.device(LIGHT).userKeys.containsKey(CloudState.account("demo").uid));
	}
}
