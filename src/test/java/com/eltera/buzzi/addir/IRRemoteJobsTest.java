package com.eltera.buzzi.addir;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.irhandler.IREvent;
import com.eltera.buzzi.ui.FDeviceSettingActivity;
import com.eltera.buzzi.ui.FIRControlActivity;
import com.eltera.buzzi.ui.FIRRcInfoActivity;
import com.eltera.cloud.Device;
import com.eltera.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The IR remote jobs: add a remote from the code database, use it, rename or delete it, learn one. */
@RunWith(RobolectricTestRunner.class)
public class IRRemoteJobsTest extends IRScreens {

	/** Opens "add IR remote" in the device's settings, as the home screen's row does. */
	private AddIR openAddIR(Device device) {
		FDeviceSettingActivity settings = start(FDeviceSettingActivity.class,
				new Intent(context, FDeviceSettingActivity.class).putExtra("device", device));
		settings.findViewById(R.id.rlAddIrRemote).performClick();
		return start(AddIR.class, next(settings, AddIR.class));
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
