package com.eltera.buzzi.addir;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.cloudAgent.SimDevice;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.irhandler.IREvent;
import com.eltera.buzzi.ui.FDeviceSettingActivity;
import com.eltera.buzzi.ui.FHomeActivity;
import com.eltera.buzzi.ui.FIRControlActivity;
import com.eltera.buzzi.ui.FIRRcInfoActivity;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The IR remote jobs: add a remote from the code database, use it, rename or delete it, learn one. */
@RunWith(RobolectricTestRunner.class)
public class IRRemoteJobsTest {
	private static final String GID = "30001";
	private final List<ActivityController<?>> started = new ArrayList<>();
	private Context context;
	private TLVCommand tlv;
	private SimDevice plug;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
		plug = CloudState.device(GID);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Ends a screen that finished itself, as the system then does. */
	private void close(Activity screen) {
		for (ActivityController<?> c : started)
			if (c.get() == screen) {
				c.pause().stop().destroy();
				started.remove(c);
				return;
			}
	}

	private Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void signIn() throws Exception {
		tlv.login("demo", "demo1234", context);
		await(() -> tlv.getGlobalDevices().get(GID) != null && tlv.getGlobalDevices().get(GID).getProfile() != null);
	}

	/** Opens "add IR remote" in the device's settings, as the home screen's row does. */
	private AddIR openAddIR(Device device) {
		FDeviceSettingActivity settings = start(FDeviceSettingActivity.class,
				new Intent(context, FDeviceSettingActivity.class).putExtra("device", device));
		settings.findViewById(R.id.rlAddIrRemote).performClick();
		return start(AddIR.class, next(settings, AddIR.class));
	}

	/** The position of this item in the adapter of the list on screen, once it shows it. */
	private static int itemOf(Activity screen, int listId, String name) throws Exception {
		int[] at = { -1 };
		await(() -> {
			AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (name.equals(list.getAdapter().getItem(i))) at[0] = i;
			return at[0] >= 0;
		});
		return at[0];
	}

	/** Picks the item with this text in the cover flow on screen and taps the next-step arrow. */
	private void pick(AddIR addIR, String name) throws Exception {
		int i = itemOf(addIR, R.id.fancyCoverFlow, name);
		shadowOf(Looper.getMainLooper()).idle();
		((Gallery) addIR.findViewById(R.id.fancyCoverFlow)).setSelection(i, false);
		addIR.findViewById(R.id.next_step_btn).performClick();
	}

	/** Taps the centre key of the code-set test and returns the code the device was sent. */
	private String tryKey(AddIR addIR) throws Exception {
		await(() -> addIR.findViewById(R.id.img_background_center) != null);
		int n = plug.keyCodes.size() + 1;
		addIR.findViewById(R.id.img_background_center).performClick();
		await(() -> plug.keyCodes.size() == n);
		return plug.keyCodes.get(n - 1).get("key_code").getAsString();
	}

	/** Tries the three keys of the code set, saying Yes to each, and presses OK on the success dialog. */
	private List<String> acceptAndSave(AddIR addIR) throws Exception {
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			sent.add(tryKey(addIR));
			addIR.findViewById(R.id.btn_yes).performClick();
		}
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.dialog_message_successfully), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(addIR.isFinishing());
		close(addIR);
		return sent;
	}

	/** The remotes the database holds for the plug, once there are this many. */
	private List<Device> remotes(int count) throws Exception {
		AddIRDBHelper db = new AddIRDBHelper(context);
		await(() -> db.getAvailableIRRCList(GID, "Desk Lamp").size() == count);
		return db.getAvailableIRRCList(GID, "Desk Lamp");
	}

	/** The home screen's row with this name, laid out in its device list. */
	private View homeRow(String name) throws Exception {
		FHomeActivity home = start(FHomeActivity.class, new Intent(context, FHomeActivity.class));
		ListView list = (ListView) home.findViewById(R.id.lvLstDevice);
		View[] row = new View[1];
		await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tvNameDevice);
				if (text != null && name.equals(text.getText().toString())) row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		return row[0];
	}

	private Intent tapOnHomeRow(String name, int viewId) throws Exception {
		homeRow(name).findViewById(viewId).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void addTvRemoteFromTheCodeDatabase() throws Exception {
		signIn();
		AddIR addIR = openAddIR(tlv.getGlobalDevices().get(GID));
		pick(addIR, "TV");
		pick(addIR, "SANYO");
		List<String> sent = acceptAndSave(addIR);
		// power, mute and input of the brand's first TV code set (3)
		assertEquals(DatabaseUtils.getIRData(context, "1", "3", "1", "device_ver_us"), sent.get(0));
		assertEquals(DatabaseUtils.getIRData(context, "6", "3", "1", "device_ver_us"), sent.get(1));
		assertEquals(DatabaseUtils.getIRData(context, "25", "3", "1", "device_ver_us"), sent.get(2));
		// every key of the code set is saved with the remote, and the remote shows on the home screen
		String mainId = remotes(1).get(0).getRCMainId();
		int keys = DatabaseUtils.getAvailableKeys(context, "3", "1", "device_ver_us").size();
		await(() -> new IREvent(context, mainId).getKeyMap().size() == keys);
		homeRow("SANYO TV");
	}

	/** The state a frame of the AC code database carries: power, mode, temperature, fan. */
	private static String acState(String frame) {
		int state = Integer.parseInt(frame.substring(4, 6), 16);
		return new String[] { "OFF", "ON" }[state >> 7] + " " + new String[] { "AUTO", "COOL", "DRY", "FAN", "HEAT" }[(state >> 4) & 7]
				+ " " + Integer.parseInt(frame.substring(6, 8), 16) + " " + new String[] { "FAN AUTO", "FAN LOW", "FAN MID", "FAN HI" }[(state >> 2) & 3];
	}

	@Test
	public void useAirConditionerRemoteAddedFromAllBrands() throws Exception {
		// a device of the IR revision whose code database holds air conditioners
		plug.profile.addProperty("min_app_ver", "0.0.1");
		plug.profile.addProperty("ir_revision", "09");
		signIn();
		AddIR addIR = openAddIR(tlv.getGlobalDevices().get(GID));
		pick(addIR, "AC");
		itemOf(addIR, R.id.fancyCoverFlow, "HITACHI");
		addIR.findViewById(R.id.detail_brand_btn).performClick();
		int teco = itemOf(addIR, R.id.listview, "TECO");
		((ListView) addIR.findViewById(R.id.listview)).performItemClick(null, teco, teco);
		addIR.findViewById(R.id.nextTxt).performClick();
		List<String> sent = acceptAndSave(addIR);
		assertEquals("ON COOL 25 FAN HI", acState(sent.get(0)));
		remotes(1);

		FIRControlActivity remote = start(FIRControlActivity.class, tapOnHomeRow("TECO AC", R.id.ivArrow));
		TextView power = (TextView) remote.findViewById(R.id.btnPow);
		TextView mode = (TextView) remote.findViewById(R.id.btnMode);
		TextView fan = (TextView) remote.findViewById(R.id.btnFan);
		// off; on again (cool, 25); 26; the next mode (back to 25); the next fan speed
		int[] keys = { R.id.btnPow, R.id.btnPow, R.id.btnTempUp, R.id.btnMode, R.id.btnFan };
		String[] expected = { "OFF COOL 25", "ON COOL 25", "ON COOL 26", "ON DRY 25", "ON DRY 25" };
		String lastFan = null;
		for (int k = 0; k < keys.length; k++) {
			int n = plug.keyCodes.size() + 1;
			remote.findViewById(keys[k]).performClick();
			await(() -> plug.keyCodes.size() == n);
			// the screen shows the state whose frame went out
			String frame = acState(plug.keyCodes.get(n - 1).get("key_code").getAsString());
			assertTrue(frame, frame.startsWith(expected[k]));
			assertEquals(frame, power.getText() + " " + mode.getText() + " " + frame.split(" ")[2] + " " + fan.getText());
			assertTrue(k < 4 || !fan.getText().toString().equals(lastFan));
			lastFan = fan.getText().toString();
		}
	}

	@Test
	public void renameThenDeleteRemote() throws Exception {
		new AddIRDBHelper(context).addIrMainTable(GID, "SANYO TV", "TV", "SANYO", "3", "0");
		signIn();
		FIRRcInfoActivity info = start(FIRRcInfoActivity.class, tapOnHomeRow("SANYO TV", R.id.ivbg));
		TextView name = (TextView) info.findViewById(R.id.edt_ir_name);
		name.setText("T");
		info.findViewById(R.id.nextTxt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.dialog_ir_learning_name_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		name.setText("Living room TV");
		info.findViewById(R.id.nextTxt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
		assertEquals("Living room TV", remotes(1).get(0).getName());
		close(info);

		info = start(FIRRcInfoActivity.class, tapOnHomeRow("Living room TV", R.id.ivbg));
		info.findViewById(R.id.btn_delete_rc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.dialog_delete_ir_successfully),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		remotes(0);
	}
}
