/*
 * Checks the IR code database and the IR remote screens against the shipped data, using the
 * helpers IRScreens shares. Where a screen needs the plug's profile, the test signs in first. Some
 * tests drive AddIR's cover flow and code-set test, then compare the code the plug received in
 * keyCodes with what DatabaseUtils.getIRData gives for the same key, set and version. The board
 * test drops palette keys on FIRLearning1Activity's board and counts the placed keys in
 * controllWappers after the drops.
 */
package com.eltera.buzzi.addir;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.irhandler.IRKey;
import com.eltera.buzzi.ui.FDeviceSettingActivity;
import com.eltera.buzzi.ui.FIRControlActivity;
import com.eltera.cloud.Device;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRBrand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules the IR remote jobs rest on: the code database's lists, the code-set test, the key boards. */
@RunWith(RobolectricTestRunner.class)
public class IRRemoteRulesTest extends IRScreens {
	/**
	 * The settings screen passes one of these version values to AddIR as key_device_ver, and the
	 * database calls choose their data by it.
	 */
	private static final String US = "device_ver_us";
	private static final String TW = "device_ver_tw";

	/** The items of the cover flow on screen, once they hold this one. */
	private static List<Object> coverFlow(Activity screen, String item) throws Exception {
		// items is cleared on every poll, so the list returned is the adapter's full contents at
		// the first poll that held the item, not an earlier partial list.
		List<Object> items = new ArrayList<>();
		await(() -> {
			items.clear();
			AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.fancyCoverFlow);
			// The null checks let polling go on while the cover flow or its adapter is not yet set
			// up; such a poll counts zero items.
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				items.add(list.getAdapter().getItem(i));
			return items.contains(item);
		});
		return items;
	}

	/**
	 * Names keep list order inside List.toString, as in "[HITACHI, SANYO]", so the assertions
	 * check order as well as content.
	 */
	private static String names(List<IRBrand> brands) {
		List<String> names = new ArrayList<>();
		for (IRBrand b : brands) names.add(b.getName());
		return names.toString();
	}

	@Test
	public void equipmentListsLeaveOutLearnedKindsAndADeviceWithoutProfileGetsTheUsDatabase() throws Exception {
		signIn();
		// The device is a clone with its profile cleared, and it goes to the settings screen as
		// its device extra.
		Device bare = (Device) tlv.getGlobalDevices().get(GID).clone();
		bare.setProfile(null);
		FDeviceSettingActivity settings = start(FDeviceSettingActivity.class,
				new Intent(context, FDeviceSettingActivity.class).putExtra("device", bare));
		settings.findViewById(R.id.rlAddIrRemote).performClick();
		// getNextStartedActivity takes the intent the click started, and that intent then starts
		// AddIR as the system would.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(US, intent.getStringExtra("key_device_ver"));
		// The lists differ by version: only TW has AC and STREAMING, and only US has MEDIA BOX.
		assertEquals("[TV, VCR, DVD, AUD, CD, TV BOX, MEDIA BOX, SAT/CBL, PROJ]", coverFlow(start(AddIR.class, intent), "TV").toString());
		assertEquals("[AC, TV, VCR, DVD, AUD, CD, TV BOX, STREAMING, SAT/CBL, PROJ]", coverFlow(addIR(TW), "AC").toString());
	}

	@Test
	public void majorBrandsAndAirConditionerStatesOnTheShippedData() {
		// The same kind id, "1", gives different major brands for US and TW, so the version
		// decides the data.
		assertEquals("[HITACHI, SANYO, HISENSE, KOLIN]", names(DatabaseUtils.getMajorBrandListWithDeviceId(context, "1", US)));
		assertEquals("[TECO, SAMPO, HERAN, TATUNG, SANYO, KOLIN]", names(DatabaseUtils.getMajorBrandListWithDeviceId(context, "1", TW)));
		assertEquals("[HITACHI, HAIER, TECO, SANYO, KOLIN]", names(DatabaseUtils.getMajorBrandListWithDeviceId(context, "0", TW)));
		// codes() reduces the code-set entries to their numbers, so their order can be compared as
		// text.
		assertEquals("[105, 106]", String.valueOf(codes(DatabaseUtils.getCodeNum(context, "0", "1974", TW))));
		// power on, then the mode and the fan speed each step to the next one the code set has
		HashMap<String, String> state = new HashMap<>();
		state.put(IRKey.STPOWER, "OFF");
		state.put(IRKey.STMODE, "HEAT");
		state.put(IRKey.STFAN, "FAN MID");
		// getIRData_AC changes the map in place, so each call starts from the state the previous
		// call left.
		DatabaseUtils.getIRData_AC(context, "1", "105", state);
		assertEquals("ON", state.get(IRKey.STPOWER));
		DatabaseUtils.getIRData_AC(context, "4", "105", state);
		assertEquals("AUTO", state.get(IRKey.STMODE));
		DatabaseUtils.getIRData_AC(context, "8", "105", state);
		assertEquals("FAN HI", state.get(IRKey.STFAN));
	}

	/**
	 * Extracts getCodeNum from each entry, in list order.
	 */
	private static List<String> codes(List<com.eltera.utils.IRCodeNum> list) {
		List<String> codes = new ArrayList<>();
		for (com.eltera.utils.IRCodeNum c : list) codes.add(c.getCodeNum());
		return codes;
	}

	@Test
	public void noStepsThroughTheBrandsCodeSets() throws Exception {
		signIn();
		AddIR addIR = addIR(US);
		// Picks the kind and then the brand, with the same steps pick() takes in IRScreens.
		for (String name : new String[] { "TV", "SANYO" }) {
			List<Object> items = coverFlow(addIR, name);
			// Runs queued main-thread work before the Gallery's selection is set.
			shadowOf(Looper.getMainLooper()).idle();
			((Gallery) addIR.findViewById(R.id.fancyCoverFlow)).setSelection(items.indexOf(name), false);
			addIR.findViewById(R.id.next_step_btn).performClick();
		}
		// The code-set test is on screen once its centre key exists.
		await(() -> addIR.findViewById(R.id.img_background_center) != null);
		// SANYO has the TV code sets 3 and 4: No on the mute step goes back to power with the next set
		assertEquals(DatabaseUtils.getIRData(context, "1", "3", "1", US), tryKey(addIR));
		addIR.findViewById(R.id.btn_yes).performClick();
		assertEquals(DatabaseUtils.getIRData(context, "6", "3", "1", US), tryKey(addIR));
		addIR.findViewById(R.id.btn_no).performClick();
		assertEquals(DatabaseUtils.getIRData(context, "1", "4", "1", US), tryKey(addIR));
		// No on the power key of the last set shows the not-match toast and keeps that set's power
		// key.
		addIR.findViewById(R.id.btn_no).performClick();
		assertEquals(context.getString(R.string.toast_ir_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals(DatabaseUtils.getIRData(context, "1", "4", "1", US), tryKey(addIR));
		// with no code set left, No on the mute step goes back to the power key of the same set
		addIR.findViewById(R.id.btn_yes).performClick();
		assertEquals(DatabaseUtils.getIRData(context, "6", "4", "1", US), tryKey(addIR));
		addIR.findViewById(R.id.btn_no).performClick();
		assertEquals(DatabaseUtils.getIRData(context, "1", "4", "1", US), tryKey(addIR));
	}

	@Test
	public void keysTakeFreeCellsOnTheBoard() {
		FIRLearning1Activity learning = start(FIRLearning1Activity.class,
				new Intent(context, FIRLearning1Activity.class).putExtra("key_device_id", GID));
		Board board = (Board) learning.findViewById(R.id.board);
		// Drawing lets the board build its cells before cell() reaches into them.
		draw(board);
		View power = learning.findViewById(R.id.btnPower);
		View channel = learning.findViewById(R.id.btnChannel);
		drag(power, cell(board, 0, 0));
		drag(learning.findViewById(R.id.btnMute), cell(board, 0, 0)); // taken
		drag(channel, cell(board, 5, 1)); // two rows tall: not on the last row
		// Of the three drops, only power's was kept.
		assertEquals(1, board.controllWappers.size());
		drag(channel, cell(board, 4, 1)); // channel up, and channel down in the same cells
		drag(power, cell(board, 5, 1)); // taken by the channel key
		// Power, channel up and channel down give three entries; the second power drop was
		// refused.
		assertEquals(3, board.controllWappers.size());
		assertEquals(View.VISIBLE, learning.findViewById(R.id.tvLearning).getVisibility());

		// a long press lifts the channel key off the board, with its channel-down half, and frees its cells
		View placed = null;
		// The loop keeps the last child tagged with a ControllWapper whose key id is CH_UP.
		for (int i = 0; i < board.getChildCount(); i++)
			if (board.getChildAt(i).getTag() instanceof ControllWapper
					&& ((ControllWapper) board.getChildAt(i).getTag()).getKeyId() == IRKey.CH_UP) placed = board.getChildAt(i);
		placed.performLongClick();
		// Both channel halves are gone, and only power is left.
		assertEquals(1, board.controllWappers.size());
		// Power now fits in the cell the channel key freed.
		drag(power, cell(board, 5, 1));
		assertEquals(2, board.controllWappers.size());
	}

	@Test
	public void streamingRemoteHasItsLayout() throws Exception {
		signIn();
		AddIRDBHelper db = new AddIRDBHelper(context);
		// Adds the remote row and its one POWER code directly in the database, without going
		// through AddIR.
		db.addIrMainTable(GID, "MAXE STREAMING", "STREAMING", "MAXE", "20", "0");
		Device remote = db.getAvailableIRRCList(GID, "Desk Lamp").get(0);
		db.addIrKey(remote.getRCMainId(), String.valueOf(IRKey.POWER), "A55A01FE", 0, 0, 0);
		FIRControlActivity control = start(FIRControlActivity.class, new Intent(context, FIRControlActivity.class).putExtra("device", remote));
		assertEquals("MAXE STREAMING", ((TextView) control.findViewById(R.id.titleTxt)).getText().toString());
		control.findViewById(R.id.btnPow).performClick();
		// Tapping btnPow sends the stored code, and the test waits for exactly one key code on the
		// plug.
		await(() -> plug.keyCodes.size() == 1);
		assertEquals("A55A01FE", plug.keyCodes.get(0).get("key_code").getAsString());
	}
}
