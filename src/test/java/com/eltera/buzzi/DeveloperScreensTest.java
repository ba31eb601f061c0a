/*
 * Drives two developer screens under Robolectric against the cloud and devices that TestCloud
 * starts before each test. The APITest test fills the harness fields found by their labels, then
 * chains login, device discovery, connect and a power switch, waiting on each async reply before
 * the next click. The QC test links device 30001 locally first, opens QCTest for it, runs three
 * items and checks the report text and the back button.
 */
package com.eltera.buzzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.cloud.TLVCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The developer harness APITest and the factory QC screen, on the stand-in cloud and devices. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

	private TLVCommand mTLV;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own TLVCommand from TestCloud.start, used below to read the device
		// list and to link a device directly.
		mTLV = TestCloud.start(RuntimeEnvironment.getApplication());
	}

	/** The view after the first TextView (label or button) showing text, in the order APITest adds them. */
	private static View after(View v, String text, boolean[] found) {
		// Once the label is matched, the next view visited depth-first is returned; for APITest's
		// label-then-field rows that is the field, though a ViewGroup visited next would be
		// returned itself.
		if (found[0]) return v;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			found[0] = true;
			// A match that is itself a Button is the target; a plain label returns null so the
			// walk goes on to its neighbour.
			return v instanceof Button ? v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = after(((ViewGroup) v).getChildAt(i), text, found);
				if (r != null) return r;
			}
		}
		return null;
	}

	private static View find(APITest a, String text) {
		// A fresh flag per lookup, so each search starts unmatched.
		return after(a.getWindow().getDecorView(), text, new boolean[1]);
	}

	@Test
	public void harnessLogsInAndSwitchesThePlugOn() throws Exception {
		ActivityController<APITest> c = Robolectric.buildActivity(APITest.class).setup();
		APITest a = c.get();
		((EditText) find(a, "User:")).setText("demo");
		((EditText) find(a, "Password:")).setText("demo1234");
		((EditText) find(a, "Device:")).setText("30001");
		find(a, "Login").performClick();
		// Replies come back asynchronously, so the test polls until the result label reads OK!.
		TestCloud.await(() -> "OK!".equals(APITest.mResultLogin.getText().toString()));
		// the sign-in's LAN discovery takes the plug into the device list, which the replies are filed under
		TestCloud.await(() -> mTLV.getGlobalDevices().containsKey("30001"));
		find(a, "connect").performClick();
		TestCloud.await(() -> "OK!".equals(APITest.mResultConnect.getText().toString()));
		find(a, "Switch On").performClick();
		// Switch On is not awaited; the Get Status reply showing power on is what proves the
		// switch took effect.
		find(a, "Get Status").performClick();
		TestCloud.await(() -> APITest.mResultGetStatus.getText().toString().contains("\"power\":\"on\""));
		c.pause().stop().destroy();
	}

	@Test
	public void qcItemsRunOnTheDeviceAndTheReportShows() throws Exception {
		final boolean[] linked = new boolean[1];
		// The device is linked before QCTest opens, so the screen starts on a connected device.
		mTLV.connectLocal("30001", new com.bee.callback.ConnectCallback() {
			@Override public void onSuccess(String peerId, int cid) { linked[0] = true; }
			@Override public void onFailure(String peerId, int code) { }
		});
		TestCloud.await(() -> linked[0]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCTest.class).putExtra("deviceId", "30001");
		ActivityController<QCTest> c = Robolectric.buildActivity(QCTest.class, intent).setup();
		QCTest qc = c.get();
		EditText result = qc.findViewById(R.id.result);
		qc.findViewById(R.id.item3).performClick();
		qc.findViewById(R.id.item4).performClick();
		qc.findViewById(R.id.item6).performClick();
		TestCloud.await(() -> result.length() > 0);
		// The wait ends at the first non-empty text, which must then be exactly this report naming
		// items 3 and 4.
		assertEquals("item 3: OK, item 4: OK", result.getText().toString());
		assertNotNull(((ImageView) qc.findViewById(R.id.btn_left)).getDrawable());
		qc.findViewById(R.id.btn_left).performClick();
		// The left button must show an image and finish the screen.
		assertTrue(qc.isFinishing());
		c.pause().stop().destroy();
	}
}
