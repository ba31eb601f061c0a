/*
 * Drives the scene screens with Robolectric clicks against the two devices PLUG and LIGHT, reached
 * through the TLVCommand that TestCloud.start returns. Each test then checks both what the screens
 * show and what each device holds in CloudState: its scenes with name and task, its ezSchedules
 * and its power. Scenes are seeded through TLVCommand calls before a screen opens. Each test
 * builds the next activity itself from the intent the previous one recorded, pauses the caller
 * while it runs and hands its result back with receiveResult. Device replies arrive
 * asynchronously, so every step that depends on one polls with TestCloud.await.
 */
package com.eltera.buzzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.databean.Scene;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scene jobs: list, add, edit, delete and run (GO), on the plug 30001 and the light 30003 of the stand-in LAN. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

	/**
	 * Group ids of the two devices every test works on, used as keys of getGlobalDevices and of
	 * CloudState.device.
	 */
	private static final String PLUG = "30001", LIGHT = "30003";
	private TLVCommand tlv;
	/**
	 * Controller of the most recently opened scene list, kept so that tearDown can close it; it
	 * stays null when a test never opens one.
	 */
	private ActivityController<FSceneActivity> list;

	@Before
	public void setUp() throws Exception {
		// With no callback Handler, results are seen only through the device map. The local update
		// timer is started before waiting for both devices to appear there with a non-empty name,
		// so every test begins with both known.
		tlv = TestCloud.start(RuntimeEnvironment.getApplication());
		tlv.setCallback(null);
		tlv.startLocalUpdateTimer();
		TestCloud.await(() -> named(PLUG) && named(LIGHT));
	}

	@After
	public void tearDown() {
		// Both timers are cancelled so that none keeps polling into the next test; only
		// addSceneWithMembersTasksAndActivationTime starts the remote one.
		tlv.cancelRemoteUpdateTimer();
		tlv.cancelLocalUpdateTimer();
		if (list != null) list.pause().stop().destroy();
	}

	/**
	 * Polled by setUp: a device not yet in the map, or one with a null or empty name, gives false
	 * rather than throwing.
	 */
	private boolean named(String gid) {
		Device d = tlv.getGlobalDevices().get(gid);
		return d != null && d.getName() != null && d.getName().length() > 0;
	}

	/** Puts a scene (task "1" on, "2" off) and its activation time on a device, and lets the app read them back. */
	private void seed(String gid, String name, String task) throws Exception {
		// Seeding reads its results from the device map, not from callback messages.
		tlv.setCallback(null);
		tlv.addSceneTask(gid, name, task);
		// The activation time is a schedule named "s_" plus the scene name, at 07:30 on mask
		// 1111100, which DateTimeUtilsTest shows is labelled Weekdays.
		tlv.setEzSchedule(gid, "s_" + name, TLVCommand.SCHEDULE_TYPE.SCENE, true, "07:30", "1111100");
		// These two reads make the app fetch the scene list and the schedules again, so getScene
		// and getEzSchedule on the device reflect the new entries.
		tlv.getSceneList(gid);
		tlv.getEzSchedule(gid);
		// String.valueOf turns a not-yet-loaded null into "null", so the polling never throws. The
		// scene name is matched with its quotes, so seeding "Scene 1" is not satisfied by an entry
		// such as "Scene 10".
		TestCloud.await(() -> String.valueOf(tlv.getGlobalDevices().get(gid).getScene()).contains("\"" + name + "\"")
				&& String.valueOf(tlv.getGlobalDevices().get(gid).getEzSchedule()).contains("s_" + name));
	}

	/** FSceneActivity as Android starts it from its manifest entry: nothing in the app starts it. */
	private FSceneActivity openList() {
		// setup() takes the activity through create, start and resume. The controller goes into
		// the list field so that later steps and tearDown can move its lifecycle on.
		list = Robolectric.buildActivity(FSceneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FSceneActivity.class)).setup();
		return list.get();
	}

	private static ListView rows(Activity a) {
		ListView lv = a.findViewById(R.id.listview);
		// populateItems makes the ListView build its row views; without it getChildAt would give
		// null and the index-based clicks could not run.
		shadowOf(lv).populateItems();
		return lv;
	}

	/** The next activity started for a result that is of the given class (others are skipped). */
	private static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) throws Exception {
		// A one-element array carries the match out of the lambda, which may capture only
		// effectively final locals. Each poll takes one recorded start off the queue, so starts of
		// other classes are dropped for good rather than kept for a later call.
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		TestCloud.await(() -> {
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent().getClassName().equals(cls.getName())) found[0] = r;
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens a listed scene for editing, waits for its details to load. */
	private ActivityController<FSceneSettingsActivity> edit(String name) throws Exception {
		// Every row whose scene has that name is clicked; the first start this triggers is then
		// read off the list activity.
		ListView lv = rows(openList());
		for (int i = 0; i < lv.getCount(); i++) {
			if (((Scene) lv.getAdapter().getItem(i)).getName().equals(name)) lv.performItemClick(lv.getChildAt(i), i, i);
		}
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// The list is paused and stopped, not destroyed, as Android does when another screen
		// covers it; tests later call list.restart().resume() on it.
		list.pause().stop();
		ActivityController<FSceneSettingsActivity> set = Robolectric.buildActivity(FSceneSettingsActivity.class, intent).setup();
		// Returns only once the latest dialog shown is no longer showing.
		TestCloud.await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		return set;
	}

	/**
	 * Holds the member rows plus one more row: the tests expect three children for two members and
	 * two children for one member.
	 */
	private static LinearLayout members(Activity a) {
		return a.findViewById(R.id.device_list_linear_layout);
	}

	/**
	 * Reads a member's task from the drawable its switch was made from: R.drawable.btn_open for
	 * task "1", R.drawable.btn_close for task "2".
	 */
	private static int switchOf(Activity a, int member) {
		ImageView v = members(a).getChildAt(member).findViewById(R.id.device_switch);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String message() {
		// Idling the main looper first lets a dialog posted by the last click be created before
		// the latest alert dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		// The second idle runs whatever the positive button's handler posted, so its effects are
		// visible when this returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String task(String gid, String name) {
		// Reads the device's own record, not the app's view of it. Returns the task of the first
		// scene with that name, or null when the device has none.
		for (JsonObject s : CloudState.device(gid).scenes) {
			if (s.get("name").getAsString().equals(name)) return s.get("task").getAsString();
		}
		return null;
	}

	private static int schedules(String gid, String name) {
		int n = 0;
		// Counts every schedule with exactly that name, so a duplicate made by a save shows as 2,
		// not 1.
		for (JsonObject e : CloudState.device(gid).ezSchedules) {
			if (e.get("name").getAsString().equals(name)) n++;
		}
		return n;
	}

	@Test
	public void listShowsEachSceneOnceCapsAddingAtSevenAndOpensGroups() throws Exception {
		FSceneActivity a = openList();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_scene_text).getVisibility());
		list.pause().stop().destroy();

		// The same name on two devices counts as one scene: the list groups it into a single row
		// whose device id list holds both gids.
		seed(PLUG, "Night", "1");
		seed(LIGHT, "Night", "2");
		ListView lv = rows(openList());
		assertEquals(1, lv.getCount());
		Scene night = (Scene) lv.getAdapter().getItem(0);
		assertEquals("Night", ((TextView) lv.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(2, night.getDeviceIdList().size());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.scene_info).getVisibility());
		list.pause().stop().destroy();

		// Six more scenes on the plug make seven in all, counting Night; at that count the add
		// button only shows the maximum-count toast.
		for (int i = 1; i < 7; i++) seed(PLUG, "Scene " + i, "1");
		a = openList();
		a.findViewById(R.id.btn_add).performClick();
		assertEquals(a.getString(R.string.maximum_scene_count), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tab_btn_group).performClick();
		// The group tab starts the group list and finishes the scene list.
		assertEquals(FGroupListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void addSceneWithMembersTasksAndActivationTime() throws Exception {
		// Both devices must report isPaired before the list opens; this test logs in and starts
		// the remote update timer ahead of that wait.
		tlv.login("demo", "demo1234", RuntimeEnvironment.getApplication());
		tlv.startRemoteUpdateTimer();
		TestCloud.await(() -> tlv.getGlobalDevices().get(PLUG).isPaired() && tlv.getGlobalDevices().get(LIGHT).isPaired());
		FSceneActivity a = openList();
		a.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		list.pause().stop();
		ActivityController<FSceneSettingsActivity> set = Robolectric.buildActivity(FSceneSettingsActivity.class, add).setup();
		FSceneSettingsActivity s = set.get();
		((EditText) s.findViewById(R.id.name)).setText("Movie Night");

		// With no members yet, the first row of the member list opens the device chooser.
		members(s).getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = started(s, FChooseDevicesActivity.class);
		// The settings screen is paused while the chooser runs and resumed after its result, as
		// Android would do. Results are passed by hand because each activity here is built on its
		// own.
		set.pause();
		ActivityController<FChooseDevicesActivity> chooser = Robolectric.buildActivity(FChooseDevicesActivity.class, pick.intent).setup();
		ListView lv = chooser.get().findViewById(R.id.listview);
		TestCloud.await(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		// Clicks every listed device, selecting all of them; backTxt then sets the chooser's
		// result.
		for (int i = 0; i < lv.getCount(); i++) lv.performItemClick(lv.getChildAt(i), i, i);
		chooser.get().findViewById(R.id.backTxt).performClick();
		shadowOf(s).receiveResult(pick.intent, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
		chooser.pause().stop().destroy();
		set.resume();
		// Three children means both chosen devices plus the extra row.
		TestCloud.await(() -> members(s).getChildCount() == 3 && !ShadowAlertDialog.getLatestDialog().isShowing());
		// Flips the switch of the first member only: the asserts below expect the chooser's first
		// device to end with task "1" and the other with task "2".
		members(s).getChildAt(0).findViewById(R.id.device_switch).performClick();

		s.findViewById(R.id.auto_active_switch).performClick();
		ShadowActivity.IntentForResult time = started(s, FDeviceSettingAutoSwitchActivity.class);
		set.pause();
		ActivityController<FDeviceSettingAutoSwitchActivity> clock = Robolectric.buildActivity(FDeviceSettingAutoSwitchActivity.class, time.intent).setup();
		// btn_week_all picks every day for the activation time before backTxt returns it.
		clock.get().findViewById(R.id.btn_week_all).performClick();
		clock.get().findViewById(R.id.backTxt).performClick();
		shadowOf(s).receiveResult(time.intent, shadowOf(clock.get()).getResultCode(), shadowOf(clock.get()).getResultIntent());
		clock.pause().stop().destroy();
		set.resume();

		s.findViewById(R.id.nextTxt).performClick();
		TestCloud.await(s::isFinishing);
		assertEquals(s.getString(R.string.add_scene_success), ShadowToast.getTextOfLatestToast());
		set.pause().stop().destroy();
		// lv still holds the chooser's adapter after the chooser is destroyed, so its first item
		// tells which gid came first; the other of PLUG and LIGHT is second.
		String first = ((Device) lv.getAdapter().getItem(0)).getGid(), second = first.equals(PLUG) ? LIGHT : PLUG;
		assertEquals("1", task(first, "Movie Night"));
		assertEquals("2", task(second, "Movie Night"));
		// Each member gets its own copy of the activation schedule under the scene's "s_" name.
		assertEquals(1, schedules(first, "s_Movie Night"));
		assertEquals(1, schedules(second, "s_Movie Night"));

		// Restarting the list stands for coming back to it; its rows are then read again to
		// include the new scene.
		list.restart().resume();
		ListView scenes = rows(a);
		assertEquals(1, scenes.getCount());
		assertEquals("Movie Night", ((Scene) scenes.getAdapter().getItem(0)).getName());
	}

	@Test
	public void editSendsChangedTaskDropsRemovedMemberThenDeletes() throws Exception {
		seed(PLUG, "Night", "1");
		seed(LIGHT, "Night", "2");
		// The plug's scene id is kept so the test can check later that a save updates the scene in
		// place instead of making a new one.
		String id = CloudState.device(PLUG).scenes.get(0).get("id").getAsString();
		ActivityController<FSceneSettingsActivity> set = edit("Night");
		FSceneSettingsActivity s = set.get();
		// Member rows may come in either order. The row named Desk Lamp is taken as PLUG, whose
		// seeded task "1" should show the open switch, so the other row is LIGHT with task "2".
		int plug = ((TextView) members(s).getChildAt(0).findViewById(R.id.device_name)).getText().toString().equals("Desk Lamp") ? 0 : 1;
		assertEquals(R.drawable.btn_open, switchOf(s, plug));
		assertEquals(R.drawable.btn_close, switchOf(s, 1 - plug));
		// The seeded 07:30 shows in the 12-hour form that DateTimeUtils.hoursTo12hours gives.
		assertEquals("07:30 AM", ((TextView) s.findViewById(R.id.timeSwitchOn)).getText().toString());

		// The plug goes from task "1" to task "2". The light's row is then deleted and the delete
		// confirmed, which leaves the plug's row and the extra row.
		members(s).getChildAt(plug).findViewById(R.id.device_switch).performClick();
		members(s).getChildAt(1 - plug).findViewById(R.id.delete).performClick();
		confirm();
		assertEquals(2, members(s).getChildCount());
		((EditText) s.findViewById(R.id.name)).setText("Evening");
		s.findViewById(R.id.nextTxt).performClick();
		// Saving a changed scene first asks for confirmation.
		assertEquals(s.getString(R.string.device_setting_save_confirm_dialog_msg), message());
		// Reset just before the positive click, so the measurement covers only the save.
		TestCloud.longestStepMillis = 0;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestCloud.await(s::isFinishing);
		// the device replies' waits do not hold the UI
		assertTrue(TestCloud.longestStepMillis < 1000);
		set.pause().stop().destroy();
		list.pause().stop().destroy();
		// the removed light drops the scene under its old name
		TestCloud.await(() -> CloudState.device(LIGHT).scenes.isEmpty());
		// After the save the plug holds the new name with task "2", still under the id read before
		// the edit.
		assertEquals("2", task(PLUG, "Evening"));
		assertEquals(id, CloudState.device(PLUG).scenes.get(0).get("id").getAsString());
		assertEquals(1, schedules(PLUG, "s_Evening"));
		// The light's schedule under the old name is gone along with its scene.
		assertEquals(0, schedules(LIGHT, "s_Night"));

		set = edit("Evening");
		FSceneSettingsActivity d = set.get();
		((EditText) d.findViewById(R.id.name)).setText("Late");
		// The name field is changed to "Late" before deleting; the asserts below show that the
		// delete still removes the stored name "Evening".
		d.findViewById(R.id.btn_delete_scene).performClick();
		assertEquals(d.getString(R.string.del_scene_dialog), message());
		confirm();
		// The success message comes in a second dialog; confirming it finishes the screen.
		TestCloud.await(() -> d.getString(R.string.del_scene_success).equals(message()));
		confirm();
		TestCloud.await(d::isFinishing);
		set.pause().stop().destroy();
		assertEquals(null, task(PLUG, "Evening"));
		assertEquals(0, schedules(PLUG, "s_Evening"));
		list.restart().resume();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.no_scene_text).getVisibility());
	}

	@Test
	public void editLoadsTheOtherMembersWhenOneHasLeft() throws Exception {
		seed(PLUG, "Night", "1");
		// Both devices run task "1", so whichever member stays must show the open switch.
		seed(LIGHT, "Night", "1");
		ListView lv = rows(openList());
		// The timer is stopped first so that polling does not put the removed device back into the
		// map.
		tlv.cancelLocalUpdateTimer();
		// Removes the scene's first member from the app's device map only; the scene on the device
		// itself is untouched.
		tlv.getGlobalDevices().remove(((Scene) lv.getAdapter().getItem(0)).getDeviceIdList().get(0));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ActivityController<FSceneSettingsActivity> set = Robolectric.buildActivity(FSceneSettingsActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		TestCloud.await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		// Two children: the one member still known plus the extra row.
		assertEquals(2, members(set.get()).getChildCount());
		assertEquals(R.drawable.btn_open, switchOf(set.get(), 0));
		set.pause().stop().destroy();
	}

	@Test
	public void goRunsTheSceneOnEachMember() throws Exception {
		seed(PLUG, "Night", "1");
		seed(LIGHT, "Night", "2");
		// The light is switched on first, so finding it off afterwards shows that its task "2" ran
		// rather than reflecting its earlier state.
		tlv.sendSwitchPowerOn(LIGHT);
		TestCloud.await(() -> CloudState.device(LIGHT).power.equals("on"));
		ListView lv = rows(openList());
		// power_icon is the row's GO control; afterwards the plug must be on and the light off.
		lv.getChildAt(0).findViewById(R.id.power_icon).performClick();
		TestCloud.await(() -> CloudState.device(PLUG).power.equals("on") && CloudState.device(LIGHT).power.equals("off"));
	}

	@Test
	public void saveChecksMembersAndNameRules() throws Exception {
		FSceneActivity a = openList();
		a.findViewById(R.id.btn_add).performClick();
		ActivityController<FSceneSettingsActivity> add = Robolectric.buildActivity(FSceneSettingsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// Saving a new scene with no members stops at the empty device list message.
		add.get().findViewById(R.id.nextTxt).performClick();
		assertEquals(a.getString(R.string.empty_device_list), message());
		add.pause().stop().destroy();
		list.pause().stop().destroy();

		seed(PLUG, "Night", "1");
		seed(PLUG, "Day", "2");
		ActivityController<FSceneSettingsActivity> set = edit("Night");
		FSceneSettingsActivity s = set.get();
		EditText name = s.findViewById(R.id.name);
		// Each case gives a name and the string resource its message must match. A blank counts as
		// empty, a single letter is not valid, and "day" clashes with the seeded "Day", so names
		// are compared without regard to case.
		String[][] cases = {{" ", "empty_scene_name"}, {"N", "scene_name_not_valid"}, {"day", "scene_name_already_exist"}};
		for (String[] c : cases) {
			name.setText(c[0]);
			s.findViewById(R.id.nextTxt).performClick();
			// getIdentifier looks the message up by resource name, which lets the cases be written
			// as strings.
			assertEquals(s.getString(s.getResources().getIdentifier(c[1], "string", s.getPackageName())), message());
		}
		set.pause().stop().destroy();
		// None of the refused saves changed the stored scene.
		assertEquals("1", task(PLUG, "Night"));
	}
}
