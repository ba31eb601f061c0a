/*
 * Follows one custom remote from start to finish: "other device" in AddIR, keys dragged onto
 * FIRLearning1Activity's two boards, each key learned from the device in FIRLearning2Activity,
 * saving, then use from the home screen and a rename. The two helpers wait on counts that other
 * threads move: learn on the number of key wrappers that hold a code, and tap on the number of
 * codes the device in CloudState received. keyAt finds a key by the left margin its column gets on
 * a four-column board. The last assertions read the saved remote back from the database, checking
 * its new name and that all four learned codes survived the edit.
 */
package com.eltera.buzzi.addir;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.irhandler.IREvent;
import com.eltera.buzzi.ui.FIRControlActivity;
import com.eltera.cloud.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Learning a custom remote key by key from the device, and using and editing it. */
@RunWith(RobolectricTestRunner.class)
public class IRLearningJobsTest extends IRScreens {

	private static View keyAt(BoardResult board, int j) {
		for (int i = 0; i < board.getChildCount(); i++) {
			View v = board.getChildAt(i);
			// Column j sits j quarters of the board's width from its left edge: on a 400-pixel
			// board, column 1 is at margin 100. If no child matches, null comes back and the
			// caller throws.
			if (((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin == j * (board.getWidth() / 4)) return v;
		}
		return null;
	}

	/** Long-presses the key in column j of the board's first row (its lower half if asked) while the device learns it. */
	private static void learn(Activity screen, BoardResult board, int j, boolean lowerHalf) throws Exception {
		draw(board);
		View key = keyAt(board, j);
		// y = 1 lands in the key's top half and height - 1 in its bottom half, so the two halves
		// of a split key like channel can each learn a code.
		float y = lowerHalf ? key.getHeight() - 1 : 1;
		// performLongClick carries no position, so a down/up pair at y comes first to set which
		// half the press is on.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
		// Counted before the long press, so the wait ends on exactly one newly learned code.
		int learned = codes(board.controllWappers);
		key.performLongClick();
		paint(board); // the next frame: the key blinks while the device waits for the remote
		await(() -> codes(board.controllWappers) == learned + 1);
		// Runs the screen update posted on the main looper before tvLearning2 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.ir_learning_screen2_learning_success),
				((TextView) screen.findViewById(R.id.tvLearning2)).getText().toString());
	}

	/** Taps the key in column j of the board's first row. */
	private static void tap(BoardResult board, int j) throws Exception {
		draw(board);
		// One more code than the device has received so far; the tap must send exactly one.
		int n = CloudState.device(GID).keyCodes.size() + 1;
		keyAt(board, j).performClick();
		await(() -> CloudState.device(GID).keyCodes.size() == n);
	}

	private static int codes(List<ControllWapper> wrappers) {
		int n = 0;
		// A wrapper without a key code is a slot that has not been learned yet.
		for (ControllWapper w : wrappers) if (w.getKeyCode() != null) n++;
		return n;
	}

	@Test
	public void learnCustomRemote() throws Exception {
		signIn();
		// "other device" in the add remote wizard
		AddIR addIR = addIR("device_ver_us");
		await(() -> addIR.findViewById(R.id.other_device_btn) != null);
		addIR.findViewById(R.id.other_device_btn).performClick();
		// Confirming finishes AddIR, and the activity it started next is the layout screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(addIR.isFinishing());
		FIRLearning1Activity learning1 = start(FIRLearning1Activity.class, next(addIR, FIRLearning1Activity.class));
		Board board = (Board) learning1.findViewById(R.id.board);
		draw(board);
		drag(learning1.findViewById(R.id.btnPower), cell(board, 0, 0));
		drag(learning1.findViewById(R.id.btnChannel), cell(board, 0, 1));
		learning1.findViewById(R.id.btn2ndPage).performClick();
		Board board2 = (Board) learning1.findViewById(R.id.board2);
		draw(board2);
		learning1.findViewById(R.id.btn_ir_learning_right).performClick();
		learning1.findViewById(R.id.btn_ir_learning_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drag(learning1.findViewById(R.id.btnNum0), cell(board2, 0, 0));
		((TextView) learning1.findViewById(R.id.ir_device_name)).setText("Fan remote");
		learning1.findViewById(R.id.tvLearning).performClick();

		// learn each key from the device: the "0" on page 2, then power and both halves of channel on page 1
		FIRLearning2Activity learning2 = start(FIRLearning2Activity.class, shadowOf(learning1).getNextStartedActivity());
		learning2.findViewById(R.id.btnCancel).performClick();
		BoardResult result2 = (BoardResult) learning2.findViewById(R.id.boardResult2);
		// The "0" on page 2 is learned first, then power and both channel halves on page 1: four
		// codes in all.
		learn(learning2, result2, 0, false);
		learning2.findViewById(R.id.btn1ndPage).performClick();
		BoardResult result = (BoardResult) learning2.findViewById(R.id.boardResult);
		learn(learning2, result, 0, false);
		learn(learning2, result, 1, false);
		learn(learning2, result, 1, true);
		learning2.findViewById(R.id.backTxt).performClick();
		assertTrue(learning2.isFinishing());

		learning1.findViewById(R.id.nextTxt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving finishes on another thread, so the success dialog has to be awaited.
		await(() -> context.getString(R.string.dialog_message_successfully).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(learning1.isFinishing());
		close(learning1);

		// the learned remote on the home screen opens as "my remote"; each key sends its learned code
		Intent control = tapOnHomeRow("Fan remote", R.id.ivArrow);
		FIRMyRemote my = start(FIRMyRemote.class, next(start(FIRControlActivity.class, control), FIRMyRemote.class));
		SlidingDrawer drawer = (SlidingDrawer) my.findViewById(R.id.SlidingDrawer);
		await(() -> drawer.getVisibility() == View.VISIBLE); // page 2 has a key
		assertEquals(R.drawable.key_number0_selector, Constant.controllWappers2.get(0).getDrawableId());
		tap((BoardResult) my.findViewById(R.id.boardResult__), 0);
		drawer.open();
		tap((BoardResult) my.findViewById(R.id.boardResult2__), 0);
		// The two taps send power's code and then page 2's "0", in that order.
		assertEquals("[{\"key_code\":\"00FF01FE\",\"type\":\"3\"}, {\"key_code\":\"00FF0DF2\",\"type\":\"3\"}]",
				plug.keyCodes.toString());

		// edit it: a new name, its keys kept
		my.findViewById(R.id.btn_right).performClick();
		FIRLearning1Activity edit = start(FIRLearning1Activity.class, next(my, FIRLearning1Activity.class));
		draw(edit.findViewById(R.id.board));
		draw(edit.findViewById(R.id.board2));
		((TextView) edit.findViewById(R.id.ir_device_name)).setText("Fan");
		edit.findViewById(R.id.nextTxt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(edit::isFinishing);
		assertEquals(context.getString(R.string.ir_learning_edit_success), ShadowToast.getTextOfLatestToast());
		Device remote = new AddIRDBHelper(context).getAvailableIRRCList(GID, "Desk Lamp").get(0);
		assertEquals("Fan", remote.getName());
		// After the edit, all four learned codes are still stored: power's under "1" and the 0
		// key's under "13", as the taps above sent them, with the two channel halves under "2" and
		// "3".
		HashMap<String, String> codes = new HashMap<>();
		codes.put("1", "00FF01FE");
		codes.put("3", "00FF03FC");
		codes.put("2", "00FF02FD");
		codes.put("13", "00FF0DF2");
		assertEquals(codes, new IREvent(context, remote.getRCMainId()).getKeyMap());
	}
}
