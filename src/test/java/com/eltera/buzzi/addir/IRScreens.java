package com.eltera.buzzi.addir;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import com.eltera.buzzi.ui.FHomeActivity;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** What the IR remote tests share: the stand-in cloud, the plug 30001, and a user's moves on the IR screens. */
public abstract class IRScreens {
	static final String GID = "30001";
	private final List<ActivityController<?>> started = new ArrayList<>();
	Context context;
	TLVCommand tlv;
	SimDevice plug;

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

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Ends a screen that finished itself, as the system then does. */
	void close(Activity screen) {
		for (ActivityController<?> c : started)
			if (c.get() == screen) {
				c.pause().stop().destroy();
				started.remove(c);
				return;
			}
	}

	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Signs in: the plug is then reachable, with its profile. */
	void signIn() throws Exception {
		tlv.login("demo", "demo1234", context);
		await(() -> tlv.getGlobalDevices().get(GID) != null && tlv.getGlobalDevices().get(GID).getProfile() != null);
	}

	/** AddIR as the device settings screen starts it. */
	AddIR addIR(String version) {
		return start(AddIR.class, new Intent(context, AddIR.class).putExtra("mode", "FDeviceSettingActivity")
				.putExtra("key_device_id", GID).putExtra("key_device_ver", version));
	}

	/** The position of this item in the adapter of the list on screen, once it shows it. */
	static int itemOf(Activity screen, int listId, String name) throws Exception {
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
	static void pick(AddIR addIR, String name) throws Exception {
		int i = itemOf(addIR, R.id.fancyCoverFlow, name);
		shadowOf(Looper.getMainLooper()).idle();
		((Gallery) addIR.findViewById(R.id.fancyCoverFlow)).setSelection(i, false);
		addIR.findViewById(R.id.next_step_btn).performClick();
	}

	/** Taps the centre key of the code-set test and returns the code the device was sent. */
	String tryKey(AddIR addIR) throws Exception {
		await(() -> addIR.findViewById(R.id.img_background_center) != null);
		int n = plug.keyCodes.size() + 1;
		addIR.findViewById(R.id.img_background_center).performClick();
		await(() -> plug.keyCodes.size() == n);
		return plug.keyCodes.get(n - 1).get("key_code").getAsString();
	}

	/** The remotes the database holds for the plug, once there are this many. */
	List<Device> remotes(int count) throws Exception {
		AddIRDBHelper db = new AddIRDBHelper(context);
		await(() -> db.getAvailableIRRCList(GID, "Desk Lamp").size() == count);
		return db.getAvailableIRRCList(GID, "Desk Lamp");
	}

	/** The home screen's row with this name, laid out in its device list. */
	View homeRow(String name) throws Exception {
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

	Intent tapOnHomeRow(String name, int viewId) throws Exception {
		homeRow(name).findViewById(viewId).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lays out and draws a view as the screen would; the boards set themselves up and animate when drawn. */
	static void draw(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		paint(view);
	}

	static void paint(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The board's cell at row i, column j. */
	static View cell(Board board, int i, int j) {
		return ((ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(i)).getChildAt(j);
	}

	/** Long-presses a palette key and drops it on a board cell. */
	static void drag(View key, View cell) {
		key.performLongClick();
		cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(key).build());
		cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(key).build());
	}
}
