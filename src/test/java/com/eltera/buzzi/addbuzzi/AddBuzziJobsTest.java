/*
 * Drives AddBuzzi's Wi-Fi setup wizard under Robolectric and judges each step by the fragment in
 * R.id.content_frame. Every test resets the cloud and the shared TLVCommand in setUp, sets the
 * phone's Wi-Fi through TestPhone, then starts the activity through a controller that tearDown
 * pauses, stops and destroys. Between taps, await runs the main looper until the next screen
 * appears, because the device's answers arrive on other threads. Results are checked both on
 * screen and in CloudState: the network device 30002 was told to join, and whether it is bound to
 * the demo account.
 */
package com.eltera.buzzi.addbuzzi;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.TestPhone;
import com.eltera.buzzi.ui.FHomeActivity;
import com.eltera.buzzi.ui.component.wheel.WheelView;
import com.eltera.cloud.TLVCommand;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.WifiUtility;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Setting up a new device's Wi-Fi from AddBuzzi, against the stand-in device and the phone's shadowed Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AddBuzziJobsTest {
	/**
	 * The SSID of the device's own network; joining it before start makes AddBuzzi open on the
	 * direct-connect screen, and addDeviceOnItsAccessPoint expects it to become the device's name.
	 */
	static final String AP = "BUZZI-3C4D02";
	private Context context;
	private TLVCommand tlv;
	/**
	 * Set by start and used by tearDown and by tests that pause and resume; tearDown skips it
	 * while null.
	 */
	private ActivityController<AddBuzzi> controller;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Gets the instance TLVCommand.getInstance gives the app, with its device list emptied, so
		// each test starts with no devices known.
		tlv = TestCloud.start(context);
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	private void signIn() throws Exception {
		tlv.login("demo", "demo1234", context);
		// The check passes only once the login reply has been stored in preferences with the
		// account's uid, so it must be awaited.
		await(() -> CloudState.account("demo").uid.equals(PrefUtility.getUid(context)));
	}

	private AddBuzzi start(Intent intent) {
		// setup() runs create, start and resume; the controller is kept for tearDown and for the
		// pause and resume some tests need.
		controller = Robolectric.buildActivity(AddBuzzi.class, intent).setup();
		return controller.get();
	}

	/**
	 * Null before the wizard adds its first fragment; awaitScreen's isInstance counts that as not
	 * there yet.
	 */
	private Fragment screen() {
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void awaitScreen(final Class<?> type) throws Exception {
		await(() -> type.isInstance(screen()));
	}

	private void click(int id) {
		screen().getView().findViewById(id).performClick();
	}

	/** Chooses a row of the network list, as a tap does. */
	static void choose(Fragment chooser, int position) {
		ListView list = (ListView) chooser.getView().findViewById(R.id.available_wifi_list);
		// performItemClick needs a row view, so the adapter builds one fresh (null convertView);
		// the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void enterPassword(String password) {
		((EditText) screen().getView().findViewById(R.id.input_word)).setText(password);
		// Next sits on the activity's title bar, not in the fragment, so it is found through the
		// activity.
		controller.get().findViewById(R.id.nextTxt).performClick();
	}

	private void connectOnAccessPoint() throws Exception {
		TestPhone.joinWifi(AP);
		start(null);
		// The phone is on the device's network, so the wizard skips the guide and starts at the
		// direct-connect screen.
		awaitScreen(AddBuzziConnectBuzziDirect.class);
		click(R.id.btn_connect_buzzi_next);
		awaitScreen(AddBuzziChooseWifi.class);
	}

	@Test
	public void addDeviceOnItsAccessPoint() throws Exception {
		signIn();
		connectOnAccessPoint();
		choose(screen(), 0);
		awaitScreen(AddBuzziInputPassword.class);
		enterPassword("home246");
		// "home246" has 7 characters, so the form refuses it with an alert; "home2468" has 8 and
		// passes.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("8 characters"));
		enterPassword("home2468");
		awaitScreen(AddBuzziConnectWifi.class);
		// The device has the credentials once CloudState records HomeNet as its network.
		await(() -> "HomeNet".equals(CloudState.device("30002").network));
		// the phone reports the home network before its devices are heard there, so the wait screen
		// is up when the new device's status arrives
		TestPhone.reportWifi("HomeNet");
		awaitScreen(AddBuzziConnectWifiSuccess.class);
		// The devices on HomeNet are heard only now; the pause and resume that follows lets the
		// screen move on to the Alexa page.
		CloudState.setPhoneNetwork("HomeNet");
		controller.pause().resume();
		awaitScreen(AddBuzziConnectWifiSuccessToAlexa.class);
		click(R.id.btn_finish_setting);
		Intent home = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(FHomeActivity.class.getName(), home.getComponent().getClassName());
		// Finishing leaves the device bound to demo's uid and named after its access point's SSID.
		assertTrue(CloudState.device("30002").boundTo(CloudState.account("demo").uid));
		assertEquals(AP, tlv.getGlobalDevices().get("30002").getName());
	}

	@Test
	public void addNetworkByName() throws Exception {
		connectOnAccessPoint();
		ListView list = (ListView) screen().getView().findViewById(R.id.available_wifi_list);
		// The last row is the "add more" entry, which opens AddBuzziAddWifi for typing a network
		// name.
		choose(screen(), list.getCount() - 1);
		awaitScreen(AddBuzziAddWifi.class);
		((EditText) screen().getView().findViewById(R.id.edit_wifi_name)).setText("Upstairs");
		click(R.id.btn_list_bottom);
		((WheelView) screen().getView().findViewById(R.id.wheelview_choose_security)).setCurrentItem(8);
		click(R.id.btn_list_bottom);
		assertEquals("WPA/WPA2 Mixed", ((TextView) screen().getView().findViewById(R.id.txt_show_wifi_security)).getText().toString());
		controller.get().findViewById(R.id.nextTxt).performClick();
		awaitScreen(AddBuzziInputPassword.class);
		// A password holding a double quote must still get the device onto Upstairs.
		enterPassword("stairs\"1357");
		awaitScreen(AddBuzziConnectWifi.class);
		await(() -> "Upstairs".equals(CloudState.device("30002").network));
	}

	@Test
	public void guidesThenWifiSettingsToTheAccessPoint() throws Exception {
		// Without joining the device's network first, AddBuzzi opens on the two-page user guide.
		AddBuzzi activity = start(null);
		awaitScreen(AddBuzziUserGuide.class);
		ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.vpTourGuide);
		assertTrue(screen().getView().findViewById(R.id.indicator) instanceof CirclePageIndicator);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(2, pages.getCount());
		// Page 0's link starts AddBuzziResetDefaultActivity, whose OK closes it; page 1's link
		// asks the system Wi-Fi settings for a result.
		pages.getItem(0).getView().findViewById(R.id.tvClicker).performClick();
		Intent reset = shadowOf(activity).getNextStartedActivity();
		AddBuzziResetDefaultActivity resetGuide = Robolectric.buildActivity(AddBuzziResetDefaultActivity.class, reset).setup().get();
		resetGuide.findViewById(R.id.btnOK).performClick();
		assertTrue(resetGuide.isFinishing());
		pages.getItem(1).getView().findViewById(R.id.tvClicker).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		TestPhone.joinWifi(AP);
		// Delivering the settings result after joining AP acts as the user coming back from
		// choosing the device's network there.
		shadowOf(activity).receiveResult(settings, 0, null);
		// Next at once, before TLVCommand's own discovery reaches the device: AddBuzzi finds and adds it itself.
		activity.getSupportFragmentManager().executePendingTransactions();
		click(R.id.btn_connect_buzzi_next);
		awaitScreen(AddBuzziChooseWifi.class);
	}

	@Test
	public void noDeviceHeardOnTheAccessPointShowsTheFailedPage() throws Exception {
		// reportWifi leaves CloudState without the phone on AP, so no device answers and the
		// wizard ends on the failed page.
		TestPhone.reportWifi(AP);
		start(null);
		awaitScreen(AddBuzziConnectBuzziDirect.class);
		click(R.id.btn_connect_buzzi_next);
		awaitScreen(AddBuzziFailedConnect.class);
	}

	@Test
	public void deviceLostOffItsAccessPointIsRejoinedWithoutHoldingTheScreen() throws Exception {
		connectOnAccessPoint();
		click(R.id.refresh_wifi_list_btn);
		// The phone leaves the device's network while the refresh's rescan is under way.
		TestPhone.joinWifi("HomeNet");
		// the link's loss reaches the app before the rescan's answer is handled
		while (tlv.getGlobalDevices().get("30002").isConnected()) Thread.sleep(10);
		Thread.sleep(50);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Reset here so the measure covers only the steps taken while AddBuzzi rejoins AP.
		TestCloud.longestStepMillis = 0;
		// Android stores a configured SSID in double quotes, so the rejoin is done once a
		// configuration named "\"BUZZI-3C4D02\"" exists.
		await(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"" + AP + "\"")));
		// No single looper step may take 4 s or more, so the rejoin must not hold the main thread
		// that long.
		assertTrue(TestCloud.longestStepMillis < 4000);
		// Waits for AddBuzzi's CallBackHandler threads to end, so that none is still running when
		// the next test resets the cloud.
		for (Thread rejoin : Thread.getAllStackTraces().keySet())
			if (rejoin.getClass().getName().startsWith(AddBuzzi.class.getName() + "$CallBackHandler")) rejoin.join();
	}

	/** The intent FConnectNewDeviceActivity builds for a device it reached and whose networks it read. */
	static Intent foundDevice(String gid, String... networks) {
		ArrayList<WLANPoint> list = new ArrayList<>();
		for (String network : networks) {
			// Each entry is "SSID/signal security": "HomeNet/86 WPA2PSK/AES" splits at its first
			// slash only, so the slash inside the security survives; the first space then gives
			// signal 86 and security WPA2PSK/AES. An entry with no space after its slash throws.
			String[] part = network.split("/", 2);
			WLANPoint point = new WLANPoint();
			point.mSSID = part[0];
			point.mSignal = part[1].substring(0, part[1].indexOf(' '));
			point.mSecurity = part[1].substring(part[1].indexOf(' ') + 1);
			list.add(point);
		}
		// Starting AddBuzzi with these extras skips discovery: the tests that use it open straight
		// on the network list.
		return new Intent(RuntimeEnvironment.getApplication(), AddBuzzi.class)
				.putParcelableArrayListExtra("key_wifi_list", list).putExtra("key_device_id", gid);
	}

	@Test
	public void failedConnectionSearchesAgain() throws Exception {
		// Two device networks and one home network; the retry at the end expects two entries.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(AP, "00:1d:0a:3c:4d:02", "[ESS]", -50, 2437),
				ShadowScanResult.newInstance("HomeNet", "00:1d:0a:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("BUZZI-3C4D09", "00:1d:0a:3c:4d:09", "[ESS]", -60, 2462)));
		// The phone's scan arrives during the search's 5 s waits, which are instant here: scan now, so the
		// search reads this scan and not a list left by an earlier test.
		WifiUtility.getAndroidBUZZIWifiList(context);
		TestPhone.joinWifi(AP);
		start(foundDevice("30002", "HomeNet/86 WPA2PSK/AES"));
		awaitScreen(AddBuzziChooseWifi.class);
		choose(screen(), 0);
		awaitScreen(AddBuzziInputPassword.class);
		// The form accepts the wrong password; the device then joins no network.
		enterPassword("not-the-password");
		awaitScreen(AddBuzziConnectWifi.class);
		TestPhone.joinWifi("HomeNet");
		awaitScreen(AddBuzziConnectWifiSuccess.class);
		// Moving the looper's clock 5 minutes on lets the success page's wait run out, since the
		// device is never heard on HomeNet.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
		awaitScreen(AddBuzziFailedConnect.class);
		assertEquals("", CloudState.device("30002").network);
		click(R.id.try_again_btn);
		// The search thread reads the shared scan list that the main looper's scan broadcast refills: let it finish first.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// The prefix also matches AddBuzziSearchingBuzzi's inner and anonymous classes, so the
		// search's own threads are joined.
		for (Thread search : Thread.getAllStackTraces().keySet())
			if (search.getClass().getName().startsWith(AddBuzziSearchingBuzzi.class.getName())) search.join();
		awaitScreen(AddBuzziShowBuzziList.class);
		assertEquals(2, ((android.widget.AdapterView<?>) screen().getView().findViewById(R.id.fancyCoverFlow)).getCount());
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void passwordRulesBySecurityType() throws Exception {
		TestPhone.joinWifi(AP);
		// Sorted strongest first, row 0 is HomeNet (86, WPA2) and row 1 is OldRouter (70, WEP).
		start(foundDevice("30002", "OldRouter/70 WEP", "HomeNet/86 WPA2PSK/AES"));
		awaitScreen(AddBuzziChooseWifi.class);
		choose(screen(), 0);
		awaitScreen(AddBuzziInputPassword.class);
		// WPA2 needs 8 characters, and "seven77" has 7.
		enterPassword("seven77");
		assertTrue(alert().contains("at least 8 characters"));
		controller.get().findViewById(R.id.backTxt).performClick();
		awaitScreen(AddBuzziChooseWifi.class);
		choose(screen(), 1);
		awaitScreen(AddBuzziInputPassword.class);
		// For WEP, 6 characters fail the length check, 10 pass it but fail the format check, and 5
		// are accepted.
		enterPassword("abcdef");
		assertTrue(alert().contains("key length"));
		enterPassword("abcdefghij");
		assertTrue(alert().contains("check the format"));
		enterPassword("abcde");
		awaitScreen(AddBuzziConnectWifi.class);
	}

	@Test
	public void networksStrongestFirstAddMoreLastOpenConnectsAtOnce() throws Exception {
		TestPhone.joinWifi(AP);
		// Signals 31, 86 and 47 must come back as 86, 47, 31, with the add-more row last.
		start(foundDevice("30002", "Upstairs/31 WPA2PSK/AES", "HomeNet/86 WPA2PSK/AES", "CafeGuest/47 open"));
		awaitScreen(AddBuzziChooseWifi.class);
		ListView list = (ListView) screen().getView().findViewById(R.id.available_wifi_list);
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) rows[i] = ((WLANPoint) list.getAdapter().getItem(i)).mSSID;
		assertEquals(Arrays.asList("HomeNet", "CafeGuest", "Upstairs", context.getString(R.string.add_more)), Arrays.asList(rows));
		// Row 1 is the open CafeGuest, so the password screen is skipped and the wizard goes
		// straight to connecting.
		choose(screen(), 1);
		awaitScreen(AddBuzziConnectWifi.class);
	}
}
