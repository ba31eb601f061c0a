/*
 * Robolectric tests that sign in as demo, drive the home activity and the screens it opens, and
 * check both the views and the account and device records in CloudState. setUp starts TestCloud,
 * logs in and waits for the login response, so home opens on a signed-in session. Each screen
 * built through start is recorded in started so tearDown can take it down. Cross-screen steps read
 * the intent the current screen started and build the next activity from that same intent, so its
 * extras carry over. Cloud replies arrive asynchronously, so every check that depends on one polls
 * with await instead of asserting at once.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.QCTest;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.addir.AddIRDBHelper;
import com.eltera.buzzi.zipcode.ZipCodeActivity;
import com.eltera.cloud.TLVCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home screen's jobs, signed in as demo against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private Context context;
	private TLVCommand tlv;
	/**
	 * Controllers of every activity built through start, in start order; tearDown pauses, stops
	 * and destroys each one, and a test that destroys one early removes it first so it is not
	 * taken down twice.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	/**
	 * Login is asynchronous; without the wait on getLoginResponse, home could be built before a
	 * session exists and would open the sign-in screen instead, as rowsRouteByDeviceKindAndState
	 * in HomeRulesTest shows.
	 */
	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
		tlv.login("demo", "demo1234", context);
		await(() -> tlv.getLoginResponse() != null);
	}

	@After
	public void tearDown() {
		// QC_MODE is static and twentyQuickLogoTapsTurnOnQcMode sets it, so it is cleared here or
		// it would carry into later tests in the same process.
		TLVCommand.QC_MODE = false;
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are attached
		// and its lifecycle callbacks have run before the test touches it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one;
		// the class check fails with a clear message before a wrong screen is built.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private FHomeActivity home() {
		return start(FHomeActivity.class, new Intent(context, FHomeActivity.class));
	}

	/**
	 * A ListView creates its row views only during layout, so the list is measured and laid out at
	 * 1080 by 1920 on every call, which also picks up adapter changes. Only rows that fit that
	 * height are searched, and null comes back when no row's name matches, which callers poll on
	 * with await.
	 */
	private static View row(Activity home, String name) {
		ListView list = (ListView) home.findViewById(R.id.lvLstDevice);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tvNameDevice)).getText().toString())) return row;
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void clickDialog(int button) throws Exception {
		// Dialogs open after cloud replies, so the latest one is awaited until it is showing;
		// idling the main looper after the click runs the work the button posts before the test
		// continues.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsDevicesAndRemotesAndPowerSwitchesThem() throws Exception {
		// Writing the remote into the local IR table before home starts puts it in the list next
		// to the cloud devices.
		new AddIRDBHelper(context).addIrMainTable("30001", "Living TV", "TV", "Acme", "1", "0");
		final FHomeActivity home = home();
		// Desk Lamp's power icon is only tapped once 30001 reports connected, so the tap goes to a
		// live device.
		await(() -> row(home, "Hall Light") != null && row(home, "Living TV") != null
				&& tlv.getGlobalDevices().get("30001").isConnected() && row(home, "Desk Lamp") != null);
		assertEquals(View.GONE, home.findViewById(R.id.tvNoDevice).getVisibility());
		row(home, "Desk Lamp").findViewById(R.id.ivPower).performClick();
		// Both the cloud record and the row's status description must change, which shows the
		// switch reached the device and the row redrew from the reply.
		await(() -> "on".equals(CloudState.device("30001").power)
				&& "Power on : Desk Lamp".equals(row(home, "Desk Lamp").findViewById(R.id.ivStatus).getContentDescription()));
	}

	@Test
	public void rowsOpenTheirSettingsAndHelpDeletesTheDevice() throws Exception {
		final FHomeActivity home = home();
		// The routes below depend on pairing and connection state, so both are awaited before any
		// row is tapped.
		await(() -> row(home, "Desk Lamp") != null && row(home, "Hall Light") != null
				&& tlv.getGlobalDevices().get("30001").isPaired() && tlv.getGlobalDevices().get("30003").isConnected());
		// A paired, connected plug opens the plain settings screen, while Hall Light opens the
		// light settings screen.
		row(home, "Desk Lamp").findViewById(R.id.ivbg).performClick();
		assertEquals(FDeviceSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		row(home, "Hall Light").findViewById(R.id.ivbg).performClick();
		assertEquals(FLgtDeviceSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the plug drops off the network: its row now opens help, whose delete removes it
		tlv.getGlobalDevices().get("30001").setConnected(false);
		row(home, "Desk Lamp").findViewById(R.id.ivbg).performClick();
		SelectHelpBehaviorActivity help = follow(home, SelectHelpBehaviorActivity.class);
		help.findViewById(R.id.changeWifiBtn).performClick();
		Intent reset = shadowOf(help).getNextStartedActivity();
		// The change Wi-Fi button reopens the add flow with EXTRA_RESET_WIFI set, so it configures
		// the existing device instead of adding a new one.
		assertEquals(AddBuzzi.class.getName(), reset.getComponent().getClassName());
		assertTrue(reset.getBooleanExtra("EXTRA_RESET_WIFI", false));
		help.findViewById(R.id.deleteBtn).performClick();
		// After the delete is confirmed the help screen finishes; the device is then unbound from
		// demo's uid in the cloud and gone from the local device map.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		await(help::isFinishing);
		assertFalse(CloudState.device("30001").boundTo(CloudState.account("demo").uid));
		assertNull(tlv.getGlobalDevices().get("30001"));
	}

	@Test
	public void aZipCodeBringsTheSunTimesWhichComeBackFromTheCache() throws Exception {
		FHomeActivity home = home();
		// Home was the first activity this test started, so its controller sits at index 0.
		ActivityController<?> covered = started.get(0);
		home.findViewById(R.id.rlCity).performClick();
		// Home is paused and stopped by hand, so the zip screen's result later arrives on a
		// covered activity, as it would on a device.
		covered.pause().stop();
		ZipCodeActivity zip = follow(home, ZipCodeActivity.class);
		((EditText) zip.findViewById(R.id.etZipCode)).setText("98101");
		ListView places = (ListView) zip.findViewById(R.id.lvZipResult);
		// The zip code entered above fills the result list; its first row is chosen before going
		// on.
		places.performItemClick(null, 0, 0);
		zip.findViewById(R.id.nextTxt).performClick();
		// The forecast answers before home is back in front.
		await(() -> tlv.getSunForecastBean().getSunTimeBean()[0] != null);
		// Restart, deliver the result for the intent home started for result, then resume: the
		// same order Android uses when a covered activity returns.
		covered.restart();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				shadowOf(zip).getResultCode(), shadowOf(zip).getResultIntent());
		covered.resume();
		assertEquals("Seattle", text(home, R.id.tvCity));
		final FHomeActivity first = home;
		await(() -> text(first, R.id.tvSunrise).endsWith("AM") && text(first, R.id.tvSunset).endsWith("PM"));
		String sunrise = text(home, R.id.tvSunrise);
		Thread.sleep(300); // the cache is written off the main thread

		// Destroying the first home and clearing the in-memory forecast forces the second home to
		// fill the sun times from the cache alone.
		started.remove(0).pause().stop().destroy();
		tlv.setSunForecastBean(null);
		final FHomeActivity again = home();
		await(() -> "Seattle".equals(text(again, R.id.tvCity)) && sunrise.equals(text(again, R.id.tvSunrise)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tvSunset).getVisibility());
	}

	@Test
	public void newFirmwareShowsTheBannerAndUpdateUpgradesTheDevices() throws Exception {
		// The upgrade delay is static, so the shorter 200 ms value is restored in finally even
		// when an assertion fails.
		long delay = CloudState.upgradeDelayMs;
		CloudState.upgradeDelayMs = 200;
		try {
			final FHomeActivity home = home();
			final View banner = home.findViewById(R.id.upgradeMessageText);
			// Two devices pending an upgrade is what the reminder count shown later must read.
			await(() -> banner.getVisibility() == View.VISIBLE && tlv.getUpgradeDevice().size() == 2);
			banner.performClick();
			// The negative answer leaves the upgrade for later, which keeps the reminder bar
			// showing the pending count.
			clickDialog(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(View.VISIBLE, home.findViewById(R.id.firmwareReminderLay).getVisibility());
			assertEquals("2", text(home, R.id.firmwareReminderNumberText));

			home.findViewById(R.id.firmwareReminderLay).performClick();
			// Confirming the reminder opens the upgrade screen; both devices must then report
			// 1.0.9 and a toast must have appeared before its text is read.
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertEquals(FUpgradeFirmware.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			await(() -> "1.0.9".equals(CloudState.device("30001").firmware) && "1.0.9".equals(CloudState.device("30003").firmware)
					&& ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("upgraded to firmware version 1.0.9"));
		} finally {
			CloudState.upgradeDelayMs = delay;
		}
	}

	@Test
	public void menuShowsTheAccountAndOpensItsLinks() throws Exception {
		FHomeActivity home = home();
		View menu = home.findViewById(R.id.account_name);
		// The menu starts hidden and only shows after the toggle is tapped.
		assertFalse(menu.isShown());
		home.findViewById(R.id.btn_menu_toogle).performClick();
		assertTrue(menu.isShown());
		assertEquals("demo", text(home, R.id.account_name));
		assertEquals("demo@example.com", text(home, R.id.account_email));
		assertTrue(text(home, R.id.version).contains("1.0"));
		assertEquals(home.getString(R.string.account_sign_out_label), text(home, R.id.sign_in_out_btn_text));
		// The demo account is verified by default, so the verify link is hidden here;
		// anUnverifiedAccountSeesTheVerifyLink in MenuScreensTest covers the other case.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.account_verify_email_address).getVisibility());
		home.findViewById(R.id.menu_faq).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example/buzzi/#faq", web.getDataString());
		home.findViewById(R.id.menu_add_buzzi).performClick();
		assertEquals(AddBuzzi.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twentyQuickLogoTapsTurnOnQcMode() throws Exception {
		final FHomeActivity home = home();
		View logo = home.findViewById(R.id.eltera_logo);
		// Nineteen taps, a 600 ms pause, then one more tap leaves QC mode off, so the pause breaks
		// the streak. Nineteen further quick taps then turn it on: the tap after the pause starts
		// a new streak, and 1 + 19 = 20.
		for (int i = 0; i < 19; i++) logo.performClick();
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
		logo.performClick();
		assertFalse(TLVCommand.QC_MODE);
		for (int i = 0; i < 19; i++) logo.performClick();
		assertTrue(TLVCommand.QC_MODE);

		await(() -> row(home, "Desk Lamp") != null && tlv.getGlobalDevices().get("30001").isPaired()
				&& tlv.getGlobalDevices().get("30001").isConnected());
		row(home, "Desk Lamp").findViewById(R.id.ivbg).performClick();
		FDeviceSettingActivity settings = follow(home, FDeviceSettingActivity.class);
		// With QC mode on, the plug's settings screen shows the QC entry, and tapping it opens
		// QCTest.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tvQcMode).getVisibility());
		settings.findViewById(R.id.tvQcMode).performClick();
		assertEquals(QCTest.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterTheFirstAddTheRemoteAccessHintShows() {
		Intent intent = new Intent(context, FHomeActivity.class);
		// These two extras are what home receives right after a first device is added, and they
		// make it show the remote access hint naming that device.
		intent.putExtra("first_add_buzzi", true);
		intent.putExtra("device name", "Desk Lamp");
		FHomeActivity home = start(FHomeActivity.class, intent);
		assertEquals("Desk Lamp", text(home, R.id.tv_remote_hint));
		assertTrue(home.findViewById(R.id.tv_remote_hint).isShown());
		home.findViewById(R.id.btn_ok_hint).performClick();
		assertFalse(home.findViewById(R.id.tv_remote_hint).isShown());
		assertNotNull(home.findViewById(R.id.img_remote_access_hint));
	}
}
