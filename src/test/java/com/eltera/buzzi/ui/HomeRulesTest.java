/*
 * Robolectric tests of the rules the home screen follows: which screen a device row opens for each
 * device kind and state, which cached sun-time entry counts as today, and how partial device data
 * is handled. setUp starts TestCloud without signing in, so home opens signed out unless a test
 * logs in itself. Row routing is tested without the list: tap binds one Device to a new
 * ListDeviceHomeAdapter, clicks a view in its row and reports the screen home started. home()
 * keeps the single controller so tearDown can close it.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.anupcowkur.reservoir.Reservoir;
import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.databean.DeviceProfileBean;
import com.eltera.buzzi.ui.adapter.ListDeviceHomeAdapter;
import com.eltera.cloud.Device;
import com.eltera.cloud.SunForecastBean;
import com.eltera.cloud.SwitchExecuter;
import com.eltera.cloud.TLVCommand;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;

/** The rules the home jobs rest on: row routes by device kind and state, the sun-time day, partial device data. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	private Context context;
	private TLVCommand tlv;
	private ActivityController<FHomeActivity> controller;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	private FHomeActivity home() {
		// No intent is passed, so home starts without extras, just as it would from the launcher.
		controller = Robolectric.buildActivity(FHomeActivity.class).setup();
		return controller.get();
	}

	/**
	 * Every device built here has gid 30009. A null customer leaves the device with no profile at
	 * all, while an empty string gives it a profile with an empty customer, so the routes are
	 * tested with both.
	 */
	private static Device device(String firmware, boolean paired, boolean connected, String customer) {
		Device d = new Device();
		if (customer != null) {
			DeviceProfileBean profile = new DeviceProfileBean();
			profile.setCustomer(customer);
			d.setProfile(profile);
		}
		d.setGid("30009");
		d.setMac("001D0A3C4D09");
		d.setName("Plug");
		d.setType("BUZZI");
		d.setFirmwareNum(firmware);
		d.setPaired(paired);
		d.setConnected(connected);
		return d;
	}

	/** Taps the view of the device's row and returns what the home screen started, or null. */
	private static String tap(FHomeActivity home, Device device, int viewId) {
		// A new adapter on home is built for each tap, so the click starts its screen from home
		// and nothing is kept between taps.
		ListDeviceHomeAdapter adapter = new ListDeviceHomeAdapter(home);
		adapter.setAppVer("1.0");
		// A one-entry map makes the device the row at position 0; getView with no recycled view
		// and no parent inflates that row on its own.
		adapter.setSource(Collections.singletonMap("row", device));
		adapter.getView(0, null, null).findViewById(viewId).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next == null) return null;
		assertEquals(device.getGid(), ((Device) next.getParcelableExtra("device")).getGid());
		// The result joins the short class name and any mode extra, so the PIN screen started with
		// mode 1 reads ".ui.FDeviceSettingInputPINActivity1", and a screen started without a mode
		// has nothing appended.
		return next.getComponent().getShortClassName() + (next.hasExtra("mode") ? next.getIntExtra("mode", 0) : "");
	}

	@Test
	public void rowsRouteByDeviceKindAndState() {
		FHomeActivity home = home();
		// nobody signed in: the sign-in screen opens over home
		assertEquals(FSignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Device remote = device(null, false, false, null);
		// A remote's row opens its info screen from the row background and its control screen from
		// the arrow.
		remote.setType(Device.DeviceType.RC);
		assertEquals(".ui.FIRRcInfoActivity", tap(home, remote, R.id.ivbg));
		assertEquals(".ui.FIRControlActivity", tap(home, remote, R.id.ivArrow));
		// An unpaired but connected plug on firmware 1.0.8 asks for the PIN with mode 1, while an
		// unpaired, connected light with customer BUZZILGT01 on 1.01.7 opens its settings
		// directly.
		assertEquals(".ui.FDeviceSettingInputPINActivity1", tap(home, device("1.0.8", false, true, ""), R.id.ivbg));
		assertEquals(".ui.FLgtDeviceSettingActivity", tap(home, device("1.01.7", false, true, "BUZZILGT01"), R.id.ivbg));
		assertEquals(".ui.FDeviceSettingActivity", tap(home, device("1.0.8", true, true, ""), R.id.ivbg));
		// Paired but disconnected leads to help; with neither pairing nor a connection, the tap
		// starts nothing at all.
		assertEquals(".ui.SelectHelpBehaviorActivity", tap(home, device("1.0.8", true, false, null), R.id.ivbg));
		assertNull(tap(home, device("1.01.7", false, false, null), R.id.ivbg));
	}

	@Test
	public void withNoDeviceTheNoDeviceTextShows() {
		FHomeActivity home = home();
		// Nobody is signed in, so there are no devices: the list is hidden and the no-device text
		// shows.
		assertEquals(View.GONE, home.findViewById(R.id.lvLstDevice).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoDevice).getVisibility());
	}

	@Test
	public void cachedSunTimesShowTodaysEntry() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The dates are formatted in GMT+09:00 to match the forecast's timeZone, so one of the
		// three entries is today's in that zone whatever zone the test runs in.
		day.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
		long now = System.currentTimeMillis(), dayMs = 24 * 3600 * 1000L;
		String json = "{city:'Tokyo',zipCode:'100',timeZone:'+09:00',dateIndex:0,sunTimeBean:["
				+ "{date:'" + day.format(now - dayMs) + "',sunrise:'04:58 AM',sunset:'06:40 PM'},"
				+ "{date:'" + day.format(now) + "',sunrise:'04:59 AM',sunset:'06:41 PM'},"
				+ "{date:'" + day.format(now + dayMs) + "',sunrise:'05:00 AM',sunset:'06:42 PM'}]}";
		SunForecastBean cached = new Gson().fromJson(json, SunForecastBean.class);
		// putAsync writes off the main thread, and the sleep gives it time to finish before home
		// reads the cache.
		Reservoir.putAsync(TLVCommand.KEY_SUN_FORECAST_CACHE, cached, null);
		Thread.sleep(300);
		final FHomeActivity home = home();
		// Of the three entries only the middle one is dated today, so home must show 04:59 AM and
		// 06:41 PM, not yesterday's or tomorrow's times.
		await(() -> "04:59 AM".equals(((TextView) home.findViewById(R.id.tvSunrise)).getText().toString()));
		assertEquals("06:41 PM", ((TextView) home.findViewById(R.id.tvSunset)).getText().toString());
		// a forecast that has no entry for today
		cached.setSunTimeBean(new SunForecastBean.SunTimeBean[] {cached.getSunTimeBean()[0]});
		assertEquals(-1, tlv.getSunTimeBeanIndex(cached));
	}

	@Test
	public void aSwitchBeforeAnyStatusStillShowsTheNewState() throws Exception {
		tlv.login("demo", "demo1234", context);
		// Waiting for a status first means the device map is loaded; clearing the status
		// afterwards then recreates the state before any status has arrived.
		await(() -> tlv.getGlobalDevices().get("30001") != null && tlv.getGlobalDevices().get("30001").getStatus() != null);
		final Device plug = tlv.getGlobalDevices().get("30001");
		plug.setStatus(null); // as before its first get_status
		// The anonymous callback cannot assign a local variable, so the switched gid is written
		// into a one-element array.
		final String[] switched = {null};
		SwitchExecuter.getInstance().setCallback(new SwitchExecuter.SwitchExecuterCallback() {
			public void switchSuccess(String gid) {
				switched[0] = gid;
			}

			public void switchFailed(String gid) {
			}
		});
		SwitchExecuter.getInstance().execute(SwitchExecuter.POWER_ON, plug);
		await(() -> "30001".equals(switched[0]));
		assertTrue(plug.isSwitchOn());
	}

	@Test
	public void anUnownedDeviceWithNewFirmwareReadsItsWholeProfile() throws Exception {
		CloudState.device("30001").owner = null; // nobody's: its profile has no owner_uname
		tlv.login("demo", "demo1234", context);
		// A non-null time zone shows the full profile was read; the upgrade map must then hold
		// 1.0.9 for 30001 even though the profile has no owner.
		await(() -> tlv.getGlobalDevices().get("30001") != null && tlv.getGlobalDevices().get("30001").getTimeZone() != null);
		assertEquals("1.0.9", tlv.getUpgradeDevice().get("30001"));
	}
}
