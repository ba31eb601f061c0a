/*
 * Robolectric tests of the app tour's exits, the account settings links, the log file screen and
 * the verify-e-mail link. setUp starts TestCloud without signing in; only
 * anUnverifiedAccountSeesTheVerifyLink logs in, after first marking the account unverified.
 * Screens are built through start, and often from the intent the previous screen started, so
 * extras pass along, and every controller is kept in started for tearDown. Log files are created
 * in external storage so the log screen has real files to list and delete.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The tour's exits and the menu's screens: account settings, web view, log files, the verify-e-mail link. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	private Context context;
	private TLVCommand tlv;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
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

	/**
	 * Returns the class name of the next started activity and removes that intent, so each call
	 * sees the next one.
	 */
	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void lastPage(Activity tour) {
		ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
		// The pager jumps to its last page without animation, and idling the main looper runs the
		// work the page change posts before the exit button is tapped.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tourExitsToHomeOrAddDeviceAndFromSettingsBackWhereItCameFrom() {
		// Opened in FWelcomeActivity mode, the tour has four pages, and Get started opens the add
		// flow with isNeedIntentFHomeActivity set.
		Intent first = new Intent(context, FUserGuideActivity.class).putExtra("mode", "FWelcomeActivity");
		FUserGuideActivity tour = start(FUserGuideActivity.class, first);
		assertEquals(4, ((ViewPager) tour.findViewById(R.id.pager)).getAdapter().getCount());
		tour.findViewById(R.id.btn_get_started).performClick();
		Intent add = shadowOf(tour).getNextStartedActivity();
		assertEquals(AddBuzzi.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isNeedIntentFHomeActivity", false));

		// A fresh tour is built from the same intent to test the other exit: leaving from the last
		// page opens home.
		tour = start(FUserGuideActivity.class, first);
		lastPage(tour);
		tour.findViewById(R.id.btn_exit_app_tour).performClick();
		assertEquals(FHomeActivity.class.getName(), next(tour));

		FAccSettingActivity settings = start(FAccSettingActivity.class, new Intent(context, FAccSettingActivity.class));
		// Opened from the settings' user manual link, the same exit just finishes the tour,
		// returning to settings instead of starting home.
		settings.findViewById(R.id.menu_user_manual).performClick();
		tour = start(FUserGuideActivity.class, shadowOf(settings).getNextStartedActivity());
		lastPage(tour);
		tour.findViewById(R.id.btn_exit_app_tour).performClick();
		assertTrue(tour.isFinishing());
	}

	@Test
	public void settingsLinksOpenInTheWebView() {
		FAccSettingActivity settings = start(FAccSettingActivity.class, new Intent(context, FAccSettingActivity.class));
		settings.findViewById(R.id.menu_about_buzzi).performClick();
		// The web view activity is built from the intent settings started, so the address it loads
		// comes from that intent's extras.
		WebView web = (WebView) start(FWebViewActivity.class, shadowOf(settings).getNextStartedActivity()).findViewById(R.id.webview);
		assertEquals("http://www.vendor.example/about-us/", shadowOf(web).getLastLoadedUrl());
		// Signing out leads to the sign-in screen.
		settings.findViewById(R.id.btn_sign_out).performClick();
		assertEquals(FSignInActivity.class.getName(), next(settings));
	}

	@Test
	public void logScreenDeletesTheCheckedFilesAfterConfirming() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		// Three files are made, and only the two whose names start with BUZZI- are expected in the
		// list, so other.txt must be left out.
		File kept = new File(dir, "BUZZI-1.txt"), gone = new File(dir, "BUZZI-2.txt");
		assertTrue(kept.createNewFile() && gone.createNewFile() && new File(dir, "other.txt").createNewFile());
		LogInfoActivity logs = start(LogInfoActivity.class, new Intent(context, LogInfoActivity.class));
		ListView list = (ListView) logs.findViewById(R.id.lvLog);
		// ListView creates its row views only during layout, so the list is measured and laid out
		// before rows are read.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		assertEquals(2, list.getCount());
		// BUZZI-2.txt is the second row, and only its box is checked before delete.
		assertEquals("BUZZI-2.txt", ((TextView) list.getChildAt(1).findViewById(R.id.tv_filename)).getText().toString());
		list.getChildAt(1).findViewById(R.id.chb_select).performClick();
		logs.findViewById(R.id.btnDel).performClick();
		// Confirming the delete and idling the main looper removes only the checked file and
		// leaves one row in the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gone.exists());
		assertTrue(kept.exists());
		assertEquals(1, list.getCount());
	}

	@Test
	public void anUnverifiedAccountSeesTheVerifyLink() throws Exception {
		// The flag is cleared before login, so the login response already carries the unverified
		// state when home reads it.
		CloudState.account("demo").emailValidated = false;
		tlv.login("demo", "demo1234", context);
		await(() -> tlv.getLoginResponse() != null);
		FHomeActivity home = start(FHomeActivity.class, new Intent(context, FHomeActivity.class));
		View verify = home.findViewById(R.id.account_verify_email_address);
		assertEquals(View.VISIBLE, verify.getVisibility());
		verify.performClick();
		// The verify link opens the verify screen with the account's e-mail in key_email.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FVerifyEmailAddressActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("demo@example.com", intent.getStringExtra("key_email"));
	}
}
