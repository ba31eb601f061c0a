/*
 * Runs the group jobs of the home screen's group tab under Robolectric against the cloud from
 * TestCloud, whose device records in CloudState are seeded before sign-in and inspected after each
 * save. signIn logs in, opens home and waits until both devices are ready. follow then starts each
 * screen the current one asked for, and back returns a finished child's result to its parent, so a
 * test moves through screens in the order the system would. Every controller is kept in a map by
 * its activity so follow and back can drive the right lifecycle, and tearDown winds each one down.
 * Dialogs and toasts are read from Robolectric's shadows after the main looper has idled.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The group jobs: list, add, edit, delete and switch groups, from the home screen's group tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * The two devices signIn waits for; the tests expect the second one's name to be "Hall Light".
	 */
	private static final String PLUG = "30001", LIGHT = "30003";
	/**
	 * Keyed by activity so follow and back can find the controller of the screen they are handed.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	private TLVCommand tlv;
	/**
	 * Set by signIn; groupTab starts from it.
	 */
	private FHomeActivity home;

	@Before
	public void setUp() throws Exception {
		tlv = TestCloud.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers.values()) {
			c.pause().stop().destroy();
		}
	}

	/** Puts a device of the stand-in LAN into a group, as another phone would have. */
	private static void inGroup(String gid, String group) {
		SimDevice d = CloudState.device(gid);
		// Replaces "more" outright, so the device keeps only these icon and colour keys there.
		d.profile.addProperty("group", group);
		JsonObject more = new JsonObject();
		more.addProperty("icon", "power_source_1");
		more.addProperty("group_color", "#3366CC");
		d.profile.add("more", more);
	}

	private static JsonObject groupSchedule(String action) {
		// Shaped like the schedules saved for groups: name "group_auto_" plus the action and type
		// "group"; the id, the time and the weekday digits, first five of seven set, are fixed.
		JsonObject schedule = new JsonObject();
		schedule.addProperty("id", "7");
		schedule.addProperty("name", "group_auto_" + action);
		schedule.addProperty("type", "group");
		schedule.addProperty("action", action);
		schedule.addProperty("time", "07:30");
		schedule.addProperty("weekday", "1111100");
		return schedule;
	}

	/** Signs in, opens home and waits until both devices of the home network are connected and paired. */
	private void signIn() throws Exception {
		// Kept so the wait below needs a new login response, compared by identity, and not one
		// left from an earlier sign-in.
		final Object before = tlv.getLoginResponse();
		tlv.login("demo", "demo1234", RuntimeEnvironment.getApplication());
		await(() -> tlv.getLoginResponse() != null && tlv.getLoginResponse() != before);
		home = start(FHomeActivity.class, new Intent());
		// An open home screen is not enough: the group jobs need both devices listed, paired,
		// named and connected.
		await(() -> ready(PLUG) && ready(LIGHT));
	}

	private boolean ready(String gid) {
		Device d = tlv.getGlobalDevices().get(gid);
		// A group of "" passes; only a null group fails here, so ungrouped devices still count as
		// ready.
		if (d == null || !d.isPaired() || d.getGroup() == null || d.getName() == null || d.getName().isEmpty()) return false;
		// The device must also be among the connected peers, matched by gid.
		for (Device p : tlv.getConnectedPeerList()) {
			if (p.getGid().equals(gid)) return true;
		}
		return false;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.put(c.get(), c);
		// Idles so work posted during setup has run before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Starts the screen that from asked for, as the system does: from pauses and stops first. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// peek leaves the intent in place, so the checks can run before getNextStartedActivity
		// takes it below.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The caller is paused and stopped before the new screen is set up, the order Android uses
		// when one activity covers another.
		controllers.get(from).pause().stop();
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	/** The finished child's result goes back to the screen that started it, which comes to the front again. */
	private void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		ActivityController<?> c = controllers.get(parent);
		// restart brings the parent back to started; the result is delivered before resume, as
		// Android calls onActivityResult before onResume.
		c.restart();
		// A child that set no result just finishes; the parent still comes to the front.
		if (shadowOf(child).getResultIntent() != null) {
			shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FGroupListActivity groupTab() {
		home.findViewById(R.id.tab_btn_group).performClick();
		return follow(home, FGroupListActivity.class);
	}

	private static View row(FGroupListActivity list, int position) {
		ListView rows = list.findViewById(R.id.group_listview);
		// getChildAt counts laid-out rows, so position 0 is the first row on screen.
		return rows.getChildAt(position);
	}

	/** The row's on/off text, after a frame in which the list redraws. */
	private static String status(FGroupListActivity list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return ((TextView) row(list, 0).findViewById(R.id.iconStatusText)).getText().toString();
	}

	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// button is one of the DialogInterface button constants, such as BUTTON_POSITIVE.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogText() {
		// Idling first lets a dialog posted by the last click be shown before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the "choose devices" cell under the members and waits for the chooser's list. */
	private ListView chooser(FGroupSettingsActivity settings) throws Exception {
		LinearLayout members = settings.findViewById(R.id.device_list_linear_layout);
		// The last child of the members list is the choose-devices cell, after one row per member.
		members.getChildAt(members.getChildCount() - 1).performClick();
		// The tap may not start the chooser at once, so wait for its intent before following it.
		await(() -> shadowOf(settings).peekNextStartedActivity() != null);
		ListView devices = follow(settings, FChooseDevicesActivity.class).findViewById(R.id.listview);
		// The chooser fills its list later; its adapter is null until then.
		await(() -> devices.getAdapter() != null);
		return devices;
	}

	@Test
	public void listShowsGroupsAndTheDeviceTabGoesHome() throws Exception {
		inGroup(PLUG, "Porch");
		inGroup(LIGHT, "Porch");
		CloudState.device(PLUG).ezSchedules.add(groupSchedule("on"));
		CloudState.device(LIGHT).ezSchedules.add(groupSchedule("on"));
		signIn();
		FGroupListActivity list = groupTab();
		// A group exists, so the "no group" text is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.no_group_text).getVisibility());
		// Both devices share "Porch", so they make one row.
		assertEquals(1, ((ListView) list.findViewById(R.id.group_listview)).getCount());
		assertEquals("Porch", ((TextView) row(list, 0).findViewById(R.id.group_name)).getText().toString());
		// The "on" schedules seeded above show the row's schedule-on icon.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.group_icon_schedule_on).getVisibility());
		list.findViewById(R.id.tab_btn_device).performClick();
		// The device tab finishes the group list, leaving home underneath.
		assertTrue(list.isFinishing());
	}

	@Test
	public void addGroupFromTheList() throws Exception {
		signIn();
		FGroupListActivity list = groupTab();
		// Neither device is in a group yet, so the list is empty and says so.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_group_text).getVisibility());
		list.findViewById(R.id.btn_add).performClick();
		FGroupSettingsActivity settings = follow(list, FGroupSettingsActivity.class);
		((EditText) settings.findViewById(R.id.group_name_field)).setText("Evening");

		ListView devices = chooser(settings);
		shadowOf(devices).performItemClick(0);
		// Rows 0 and 1 make both devices members.
		shadowOf(devices).performItemClick(1);
		Activity chooser = (Activity) devices.getContext();
		chooser.findViewById(R.id.backTxt).performClick();
		// Back delivers the chosen members to the settings screen.
		back(chooser, settings);

		settings.findViewById(R.id.color_item).performClick();
		FGroupColorPickerActivity picker = follow(settings, FGroupColorPickerActivity.class);
		View wheel = picker.findViewById(R.id.colorPicker);
		// The rim at 3 o'clock: hue 0, full saturation.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f, wheel.getHeight() / 2f, 0));
		picker.findViewById(R.id.backTxt).performClick();
		// The colour at the rim's 3 o'clock point comes back as "#FF0000", checked on each device
		// below.
		back(picker, settings);

		settings.findViewById(R.id.auto_turn_on_item).performClick();
		FDeviceSettingAutoSwitchActivity auto = follow(settings, FDeviceSettingAutoSwitchActivity.class);
		// Every day is chosen, which is saved as weekday "1111111".
		auto.findViewById(R.id.btn_week_all).performClick();
		auto.findViewById(R.id.backTxt).performClick();
		back(auto, settings);

		settings.findViewById(R.id.nextTxt).performClick();
		// Saving goes through the cloud, so wait for the settings screen to finish.
		await(settings::isFinishing);
		assertEquals(settings.getString(R.string.add_group_successfully), ShadowToast.getTextOfLatestToast());
		// Each member gets the name, colour and auto-on schedule chosen above.
		for (String gid : new String[] {PLUG, LIGHT}) {
			SimDevice d = CloudState.device(gid);
			assertEquals("Evening", d.profile.get("group").getAsString());
			assertEquals("#FF0000", d.profile.getAsJsonObject("more").get("group_color").getAsString());
			assertEquals("group_auto_on", d.ezSchedules.get(0).get("name").getAsString());
			assertEquals("1111111", d.ezSchedules.get(0).get("weekday").getAsString());
		}
		// Back on the list, the new group is the first row.
		back(settings, list);
		assertEquals("Evening", ((TextView) row(list, 0).findViewById(R.id.group_name)).getText().toString());
	}

	@Test
	public void nameRulesAndGroupedDevicesHidden() throws Exception {
		inGroup(PLUG, "Porch");
		signIn();
		FGroupListActivity list = groupTab();
		list.findViewById(R.id.btn_add).performClick();
		FGroupSettingsActivity settings = follow(list, FGroupSettingsActivity.class);
		EditText name = settings.findViewById(R.id.group_name_field);
		View save = settings.findViewById(R.id.nextTxt);
		save.performClick();
		// With no members chosen, saving is refused for that even though the name is empty too.
		assertEquals(settings.getString(R.string.empty_device_list), dialogText());

		ListView devices = chooser(settings);
		// PLUG already belongs to Porch, so the chooser lists only LIGHT.
		assertEquals(1, devices.getCount());
		assertEquals(LIGHT, ((Device) devices.getAdapter().getItem(0)).getGid());
		shadowOf(devices).performItemClick(0);
		Activity chooser = (Activity) devices.getContext();
		chooser.findViewById(R.id.backTxt).performClick();
		back(chooser, settings);

		// Each pair is a name and the resource name of the message it must raise: a blank name is
		// empty, one character and 21 characters are invalid, and "porch" clashes with "Porch"
		// despite the case.
		String[][] refused = {{" ", "empty_group_name"}, {"A", "group_name_not_valid"},
				{"Twenty one characters", "group_name_not_valid"}, {"porch", "group_name_already_exist"}};
		for (String[] rule : refused) {
			name.setText(rule[0]);
			save.performClick();
			// Resolves the message id from its resource name, so the table can hold names instead
			// of ids.
			int message = settings.getResources().getIdentifier(rule[1], "string", settings.getPackageName());
			// The name doubles as the assertion message, so a failure shows which rule broke.
			assertEquals(rule[0], settings.getString(message), dialogText());
		}
		// Every attempt was refused, so nothing was saved and LIGHT's group stays "".
		assertEquals("", CloudState.device(LIGHT).profile.get("group").getAsString());
	}

	@Test
	public void chooserStopsAtThreeMembers() throws Exception {
		signIn();
		// Two members of the group that are in the cache but not connected now.
		ArrayList<String> members = new ArrayList<>();
		// These gids go into the device cache only, each with a name, and are passed as the
		// group's current members.
		for (String gid : new String[] {"30008", "30009"}) {
			Device offline = new Device();
			offline.setGid(gid);
			offline.setName("Offline " + gid);
			tlv.getGlobalDevices().put(gid, offline);
			members.add(gid);
		}
		// The extras open the chooser as the group settings screen would, with the two members and
		// an empty cancel list.
		Intent intent = new Intent().putExtra("from", "FGroupSettingsActivity").putExtra("type", "type_group")
				.putStringArrayListExtra("key_device_list_of_group", members)
				.putStringArrayListExtra("key_cancel_list_of_group", new ArrayList<String>());
		FChooseDevicesActivity chooser = start(FChooseDevicesActivity.class, intent);
		ListView devices = chooser.findViewById(R.id.listview);
		await(() -> devices.getAdapter() != null);
		shadowOf(devices).performItemClick(0);
		// The first tap makes three members; the second is refused with the limit toast.
		shadowOf(devices).performItemClick(1);
		assertEquals(chooser.getString(R.string.choose_devices_reach_max_limit), ShadowToast.getTextOfLatestToast());
		chooser.findViewById(R.id.backTxt).performClick();
		ArrayList<Device> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("key_device_list_of_group");
		// The result holds the two cached members and the one device chosen: three.
		assertEquals(3, chosen.size());
	}

	@Test
	public void editRemovesAMemberThenDeleteClearsTheGroup() throws Exception {
		inGroup(PLUG, "Porch");
		inGroup(LIGHT, "Porch");
		CloudState.device(PLUG).ezSchedules.add(groupSchedule("off"));
		signIn();
		FGroupListActivity list = groupTab();
		row(list, 0).findViewById(R.id.bg).performClick();
		FGroupSettingsActivity settings = follow(list, FGroupSettingsActivity.class);
		LinearLayout members = settings.findViewById(R.id.device_list_linear_layout);
		// Row order is not relied on: pick whichever of the first two rows shows "Hall Light".
		int light = ((TextView) members.getChildAt(0).findViewById(R.id.device_name)).getText().toString()
				.equals("Hall Light") ? 0 : 1;
		members.getChildAt(light).performClick();
		// Confirms removing that member.
		press(DialogInterface.BUTTON_POSITIVE);
		settings.findViewById(R.id.nextTxt).performClick();
		// Confirms the save.
		press(DialogInterface.BUTTON_POSITIVE);
		await(settings::isFinishing);
		// Only the removed member loses the group; PLUG stays in Porch.
		assertEquals("", CloudState.device(LIGHT).profile.get("group").getAsString());
		assertEquals("Porch", CloudState.device(PLUG).profile.get("group").getAsString());

		back(settings, list);
		// The group now has PLUG alone and is still the first row.
		row(list, 0).findViewById(R.id.bg).performClick();
		FGroupSettingsActivity delete = follow(list, FGroupSettingsActivity.class);
		delete.findViewById(R.id.btn_delete_group).performClick();
		// Confirms the delete; the success dialog is awaited because it need not appear at once.
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> delete.getString(R.string.del_group_success).equals(dialogText()));
		// Dismissing the success dialog finishes the screen.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(delete.isFinishing());
		SimDevice plug = CloudState.device(PLUG);
		// Deleting clears the last member's group and colour and removes its schedule.
		assertEquals("", plug.profile.get("group").getAsString());
		assertEquals("", plug.profile.getAsJsonObject("more").get("group_color").getAsString());
		assertTrue(plug.ezSchedules.isEmpty());
	}

	@Test
	public void switchGroupOnAndOff() throws Exception {
		inGroup(PLUG, "Porch");
		inGroup(LIGHT, "Porch");
		signIn();
		FGroupListActivity list = groupTab();
		// One tap on the row's power icon switches every member.
		row(list, 0).findViewById(R.id.power_icon).performClick();
		// status idles a frame before reading, so the wait sees the list redrawn.
		await(() -> list.getString(R.string.scene_switch_on).equals(status(list)));
		assertTrue(tlv.getGlobalDevices().get(PLUG).isSwitchOn() && tlv.getGlobalDevices().get(LIGHT).isSwitchOn());
		// The change reaches the cloud's records too, not just the app's device list.
		assertEquals("on", CloudState.device(LIGHT).power);
		row(list, 0).findViewById(R.id.power_icon).performClick();
		await(() -> list.getString(R.string.scene_switch_off).equals(status(list)));
		// A second tap turns both off again.
		assertTrue(!tlv.getGlobalDevices().get(PLUG).isSwitchOn() && !tlv.getGlobalDevices().get(LIGHT).isSwitchOn());
		assertEquals("off", CloudState.device(PLUG).power);
	}

	@Test
	public void namedColourChooserReturnsTheChosenColour() {
		// The chooser opens with "blue" as the current colour.
		FChooseGroupColorActivity colours = start(FChooseGroupColorActivity.class,
				new Intent().putExtra(FChooseGroupColorActivity.KEY_COLOR, "blue"));
		ListView rows = colours.findViewById(R.id.listview);
		assertEquals(5, rows.getCount());
		// Row 4, the last of five, returns "pink".
		shadowOf(rows).performItemClick(4);
		colours.findViewById(R.id.backTxt).performClick();
		assertEquals("pink", shadowOf(colours).getResultIntent().getStringExtra(FChooseGroupColorActivity.KEY_COLOR));
	}
}
