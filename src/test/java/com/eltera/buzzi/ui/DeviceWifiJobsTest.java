/*
 * Walks two Wi-Fi jobs end to end under Robolectric against the cloud started by TestCloud: moving
 * a signed-in device to another network through ActivityChangeWifi, and finding a new device by
 * the access point it broadcasts. The phone's own network is set with TestPhone.joinWifi, and what
 * the scanner sees is set through the shadow WifiManager's scan results. Each step waits with
 * await until a screen, a device state or a finishing activity appears. screen reads the wizard's
 * current step as the fragment in content_frame, and every controller is kept so tearDown can
 * pause, stop and destroy it.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.TestPhone;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.addbuzzi.AddBuzziChooseWifi;
import com.eltera.buzzi.addbuzzi.AddBuzziInputPassword;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.WifiUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Changing a device's Wi-Fi and finding a device by its access point. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiJobsTest {
	private Context context;
	/**
	 * Command object returned by TestCloud.start; used to sign in and to read the device list.
	 */
	private TLVCommand tlv;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : controllers) c.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private static Fragment screen(android.support.v4.app.FragmentActivity activity) {
		// The wizard swaps fragments in content_frame, so this returns whichever step is showing.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void changeDeviceWifi() throws Exception {
		TestPhone.joinWifi("HomeNet");
		tlv.login("demo", "demo1234", context);
		// The device must be both listed and connected before its Wi-Fi can be changed.
		await(() -> tlv.getGlobalDevices().get("30001") != null && tlv.getGlobalDevices().get("30001").isConnected());
		Intent intent = new Intent(context, ActivityChangeWifi.class).putExtra("deviceName", "Desk Lamp").putExtra("deviceID", "30001");
		final ActivityChangeWifi activity = start(ActivityChangeWifi.class, intent);
		await(() -> screen(activity) instanceof AddBuzziChooseWifi);
		ListView list = (ListView) screen(activity).getView().findViewById(R.id.available_wifi_list);
		// Chooses the third row, with position and id both 2; the later wait on "Upstairs" shows
		// which network that row is.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		await(() -> screen(activity) instanceof AddBuzziInputPassword);
		((EditText) screen(activity).getView().findViewById(R.id.input_word)).setText("stairs\"1357");
		// Next sends the chosen network together with the password typed just above, which
		// contains a double quote.
		activity.findViewById(R.id.nextTxt).performClick();
		// The device has moved once the cloud reports its network as "Upstairs".
		await(() -> "Upstairs".equals(CloudState.device("30001").network));
		// The phone follows the device onto the new network; only then does the screen finish.
		TestPhone.joinWifi("Upstairs");
		await(activity::isFinishing);
		// After finishing, the change-Wifi screen starts home.
		assertEquals(FHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void scan() {
		// Reads the scan list as the app does, then idles so anything posted to the main looper is
		// handled.
		WifiUtility.getAndroidBUZZIWifiList(context);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findDeviceByItsAccessPoint() throws Exception {
		final String ap = "BUZZI-3C4D02";
		final ShadowWifiManager wifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		// The phone's scan arrives during the search's 5 s waits, which are instant here: scan now, so the
		// search reads this scan and not a list left by an earlier test. The first search finds no device.
		wifi.setScanResults(new ArrayList<ScanResult>());
		scan();
		TestPhone.joinWifi("HomeNet");
		// The connect-failed screen's try-again button starts the device search; its intent is
		// built into a select screen here by hand so the screen can be paused and resumed later.
		FConnectFailedActivity failed = start(FConnectFailedActivity.class, new Intent(context, FConnectFailedActivity.class));
		failed.findViewById(R.id.try_again_btn).performClick();
		ActivityController<FSelectDeviceActivity> select = Robolectric.buildActivity(FSelectDeviceActivity.class,
				shadowOf(failed).getNextStartedActivity()).setup();
		controllers.add(select);
		final AdapterView<?> coverFlow = (AdapterView<?>) select.get().findViewById(R.id.fancyCoverFlow);
		final android.view.View next = select.get().findViewById(R.id.next_step_btn);
		// With an empty scan the search finds no device, so the next button stays unclickable.
		await(() -> !next.isClickable());
		// Back on the screen after two devices' access points came in range: choose the second.
		wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("BUZZI-3C4D09", "00:1d:0a:3c:4d:09", "[ESS]", -60, 2437),
				ShadowScanResult.newInstance(ap, "00:1d:0a:3c:4d:02", "[ESS]", -50, 2437),
				ShadowScanResult.newInstance("HomeNet", "00:1d:0a:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		scan();
		// Pausing and resuming the select screen, as when coming back to it, is followed by
		// waiting for the list to fill from the new scan.
		select.pause().resume();
		await(() -> coverFlow.getAdapter() != null);
		// Only the two device access points are listed; HomeNet from the same scan is not.
		assertEquals(2, coverFlow.getCount());
		// Position 1 is the second device in scan order, whose SSID the next screen receives.
		coverFlow.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The next button turns clickable once a device is selected.
		assertTrue(next.isClickable());
		next.performClick();
		Intent connect = shadowOf(select.get()).getNextStartedActivity();
		assertEquals(ap, connect.getStringExtra(FSelectDeviceActivity.KEY_SSID));
		final FConnectNewDeviceActivity connecting = start(FConnectNewDeviceActivity.class, connect);
		await(() -> wifi.getLastEnabledNetwork() != null);
		// WifiConfiguration keeps SSIDs in double quotes, so this checks that the network the
		// connect screen enabled is the chosen access point.
		assertEquals("\"" + ap + "\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
		TestPhone.joinWifi(ap);
		// Joining the access point lets the connect screen finish and hand over to AddBuzzi.
		await(connecting::isFinishing);
		final AddBuzzi add = start(AddBuzzi.class, shadowOf(connecting).getNextStartedActivity());
		await(() -> screen(add) instanceof AddBuzziChooseWifi);
		ListView list = (ListView) screen(add).getView().findViewById(R.id.available_wifi_list);
		// The home network the phone was on before heads the list, which has four rows.
		assertEquals("HomeNet", ((WLANPoint) list.getAdapter().getItem(0)).mSSID);
		assertEquals(4, list.getCount());
	}
}
