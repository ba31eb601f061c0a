/*
 * Drives the account screens (sign-in, register, forgot password, email verification, sign-out and
 * a fresh start) with Robolectric, against TestCloud, which is started again for each test. The
 * screen stack is kept by hand in started. open builds a screen and records it. follow pauses and
 * stops a screen and opens the one it started. returnTo passes a finished screen's result down to
 * its caller, and back destroys the finished screen and brings the caller forward again. Every
 * wait polls with await, and EventBus subscriber failures are collected so a test can assert that
 * no handler threw.
 */
package com.eltera.buzzi.ui;

import static com.eltera.buzzi.TestCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anupcowkur.reservoir.Reservoir;
import com.bee.callback.RegistrationCallback;
import com.cloudAgent.CloudState;
import com.eltera.buzzi.R;
import com.eltera.buzzi.TestCloud;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.PrefUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The account jobs, driven through their screens against the stand-in sign-in service and REST server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Maps each open screen to its controller in opening order; follow and back look up
	 * controllers by screen, and tearDown ends those still open.
	 */
	private final Map<Activity, ActivityController<?>> started = new LinkedHashMap<>();
	/**
	 * Receives the throwables EventBus reports when a subscriber fails; the failed sign-in test
	 * asserts this list stays empty.
	 */
	private final List<Throwable> subscriberFailures = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestCloud.start(RuntimeEnvironment.getApplication());
		// Registering lets onSubscriberException receive the SubscriberExceptionEvent that
		// EventBus posts when another subscriber throws.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		// Screens closed through back were already removed from the map, so only the screens still
		// open are ended here.
		for (ActivityController<?> c : started.values()) {
			c.pause().stop().destroy();
		}
	}

	@Subscribe
	public void onSubscriberException(SubscriberExceptionEvent event) {
		subscriberFailures.add(event.throwable);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the screen through create, start and resume, so it is on screen when
		// returned.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.put(c.get(), c);
		return c.get();
	}

	/** Opens the activity the screen started last, which must be of that type; the screen goes to the back. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// The intent is consumed here, so a second follow from the same screen needs a new start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The caller is paused and stopped before the new screen opens, as it would be when it
		// goes to the back.
		started.get(from).pause().stop();
		return open(type, next);
	}

	/** The screen closed: its result goes to the screen under it, which comes to the front again. */
	private void returnTo(Activity caller, Activity done) {
		// The finished screen's own intent serves as the request, and its result code and data
		// reach the caller's onActivityResult.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		back(caller, done);
	}

	private void back(Activity caller, Activity done) {
		// back requires that the screen finished itself. Removing it returns its controller, which
		// is then destroyed so it leaves the map.
		assertTrue(done.isFinishing());
		started.remove(done).pause().stop().destroy();
		// A caller that finished itself stays as it is; any other caller is restarted and resumed.
		if (!caller.isFinishing()) started.get(caller).restart().resume();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest alert is showing with exactly this message; an earlier alert with the
	 * same message that is still showing also passes.
	 */
	private void awaitDialog(final String message) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
		});
	}

	/** Taps a button of the dialog on top; it closes before the next step. */
	private static void answerDialog(int button) {
		// Idling the main looper runs what the button click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the screen so calls can chain, as in signIn(open(...), ...).
	 */
	private FSignInActivity signIn(FSignInActivity screen, String id, String password) {
		type(screen, R.id.name_email_field, id);
		type(screen, R.id.password_field, password);
		click(screen, R.id.sign_in_btn);
		return screen;
	}

	private static void awaitStarted(final Activity from, final Class<?> type) throws Exception {
		await(() -> {
			// Unlike getNextStartedActivity, peek leaves the intent in place for a later follow.
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && type.getName().equals(next.getComponent().getClassName());
		});
	}

	private static String register(String name, String email, String password) throws Exception {
		// The one-slot array lets the callback hand back the user name on success or the message
		// on failure; the wait ends on either.
		final String[] done = new String[1];
		TLVCommand.getInstance().userRegistrationByEmail(name, password, email, new RegistrationCallback() {
			@Override
			public void onSuccess(String userName, String keyStore) {
				done[0] = userName;
			}

			@Override
			public void onFailure(String userName, int error, String message) {
				done[0] = message;
			}
		});
		await(() -> done[0] != null);
		return done[0];
	}

	/** Signs in as the sign-in screen does, and waits until the login's callback has run to its end. */
	private static void signInDirectly(String id, String password) throws Exception {
		TLVCommand.getInstance().login(id, password, RuntimeEnvironment.getApplication());
		// Refused (name taken); the stand-in answers in order on one thread, so this answer comes after the login's.
		register("demo", "demo@example.com", "demo1234");
	}

	@Test
	public void signInClosesAndHomeMenuShowsTheAccount() throws Exception {
		FHomeActivity home = open(FHomeActivity.class, null);
		FSignInActivity screen = follow(home, FSignInActivity.class);
		signIn(screen, "demo", "demo1234");
		// A successful sign-in finishes the screen without a result for home.
		await(screen::isFinishing);
		back(home, screen);
		assertEquals("demo", text(home, R.id.account_name));
		assertEquals("demo@example.com", text(home, R.id.account_email));
	}

	@Test
	public void failedSignInShowsTheErrorAndStays() throws Exception {
		// The error dialog appears both for a wrong password and for an unknown address.
		FSignInActivity screen = signIn(open(FSignInActivity.class, null), "demo@example.com", "wrong-pass");
		String error = screen.getString(R.string.sign_in_error_message);
		awaitDialog(error);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		signIn(screen, "nobody@example.com", "demo1234");
		awaitDialog(error);
		// No EventBus subscriber threw while the failures were handled.
		assertTrue(subscriberFailures.isEmpty());
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void registerThenVerifyAndSignIn() throws Exception {
		FSignInActivity signIn = open(FSignInActivity.class, null);
		click(signIn, R.id.create_account_txt);
		FRegisterActivity register = follow(signIn, FRegisterActivity.class);
		// Each row holds the user name, email, password, confirmation and expected dialog. All
		// rows but the last break one rule: a space in the name, the three-letter name "new", a
		// domain with no dot, a space in the password, the four-character password "sec1", and a
		// confirmation that differs. The last row is valid and expects no dialog.
		String[][] inputs = {
				{"new user", "new@example.com", "secret12", "secret12", register.getString(R.string.notValidUsername)},
				{"new", "new@example.com", "secret12", "secret12", register.getString(R.string.notValidUsernameLength)},
				{"newuser", "new@example", "secret12", "secret12", register.getString(R.string.notValidEmail)},
				{"newuser", "new@example.com", "sec ret1", "sec ret1", register.getString(R.string.notValidPw)},
				{"newuser", "new@example.com", "sec1", "sec1", register.getString(R.string.notValidPwLength)},
				{"newuser", "new@example.com", "secret12", "secret13", register.getString(R.string.confirmPwNotMatch)},
				{"newuser", "new@example.com", "secret12", "secret12", null}};
		for (String[] input : inputs) {
			type(register, R.id.user_name, input[0]);
			type(register, R.id.email, input[1]);
			type(register, R.id.password, input[2]);
			// The confirmation field takes focus before its text is set, as a user's tap would.
			register.findViewById(R.id.password_confirm).requestFocus();
			type(register, R.id.password_confirm, input[3]);
			click(register, R.id.btn_submit);
			if (input[4] != null) awaitDialog(input[4]);
		}
		// Only the final, valid submission starts the success screen.
		awaitStarted(register, FRegisterSuccessActivity.class);
		FRegisterSuccessActivity success = follow(register, FRegisterSuccessActivity.class);
		click(success, R.id.btn_submit);
		// The results pass down two screens, success to register and register to sign-in, and the
		// sign-in field then holds the registered address.
		returnTo(register, success);
		returnTo(signIn, register);
		assertEquals("new@example.com", text(signIn, R.id.name_email_field));

		signIn(signIn, "new@example.com", "secret12");
		String resend = signIn.getString(R.string.login_email_verified_resent_btn);
		// The dialog is found by the text of its positive button, because its message includes the
		// address.
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && resend.contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		});
		// The spaces on both sides check that the address stands as its own word in the message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" new@example.com "));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		awaitStarted(signIn, FVerifyEmailAddressSuccessActivity.class);
		FVerifyEmailAddressSuccessActivity sent = follow(signIn, FVerifyEmailAddressSuccessActivity.class);
		click(sent, R.id.btn_ok);
		returnTo(signIn, sent);
		// The second sign-in opens NoBuzziAddBuzziActivity, and the session's username is the
		// registered name, not the address typed.
		click(signIn, R.id.sign_in_btn);
		awaitStarted(signIn, NoBuzziAddBuzziActivity.class);
		assertEquals("newuser", TLVCommand.getInstance().getLoginResponse().username);
	}

	@Test
	public void forgotPasswordSendsTheMailForKnownAccountsOnly() throws Exception {
		FSignInActivity signIn = open(FSignInActivity.class, null);
		click(signIn, R.id.forgt_password_btn);
		FForgotPasswordActivity forgot = follow(signIn, FForgotPasswordActivity.class);
		// The inputs go in this order: a malformed address, a too-short one, an unknown one, then
		// a known one typed in mixed case.
		type(forgot, R.id.email_address, "bad@example");
		click(forgot, R.id.btn_submit);
		awaitDialog(forgot.getString(R.string.forgot_pwd_email_is_not_valid));
		type(forgot, R.id.email_address, "abc");
		click(forgot, R.id.btn_submit);
		awaitDialog(forgot.getString(R.string.forgot_pwd_email_length_valid_message));
		type(forgot, R.id.email_address, "nobody@example.com");
		click(forgot, R.id.btn_submit);
		// An unknown address gives a message in the screen's text view, not a dialog.
		await(() -> forgot.getString(R.string.emailNotExist).equals(text(forgot, R.id.forgot_pw_message)));
		type(forgot, R.id.email_address, "Demo@Example.com");
		click(forgot, R.id.btn_submit);
		awaitStarted(forgot, FRecoveryPasswordSuccessActivity.class);
		FRecoveryPasswordSuccessActivity sent = follow(forgot, FRecoveryPasswordSuccessActivity.class);
		// The success screen shows the address in lower case, although it was typed in mixed case.
		assertTrue(text(sent, R.id.txt_msg_1).contains("demo@example.com"));
	}

	@Test
	public void verifyEmailFromTheHomeMenu() throws Exception {
		// Registers and signs in without screens, so home opens with the new, unverified account.
		register("newuser", "new@example.com", "secret12");
		signInDirectly("newuser", "secret12");
		FHomeActivity home = open(FHomeActivity.class, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.account_verify_email_address).getVisibility());
		click(home, R.id.account_verify_email_address);
		FVerifyEmailAddressActivity verify = follow(home, FVerifyEmailAddressActivity.class);
		assertEquals("new@example.com", text(verify, R.id.txt_msg_2));
		click(verify, R.id.btn_ok);
		awaitStarted(verify, FVerifyEmailAddressSuccessActivity.class);
		FVerifyEmailAddressSuccessActivity sent = follow(verify, FVerifyEmailAddressSuccessActivity.class);
		click(sent, R.id.btn_ok);
		returnTo(verify, sent);
		// The verify screen closes without handing a result to home.
		back(home, verify);

		// Asking again for the same account gets the already-validated dialog.
		click(home, R.id.account_verify_email_address);
		verify = follow(home, FVerifyEmailAddressActivity.class);
		click(verify, R.id.btn_ok);
		awaitDialog(verify.getString(R.string.sign_in_resend_email_already_validated));
	}

	@Test
	public void signOutEndsTheSessionAndShowsSignIn() throws Exception {
		signInDirectly("demo", "demo1234");
		FHomeActivity home = open(FHomeActivity.class, null);
		// A cache entry is stored under the plug's id, and the test waits until it can be read
		// back.
		Reservoir.putAsync("30001", "cached", null);
		await(() -> cached("30001"));
		click(home, R.id.btn_sign_out);
		follow(home, FSignInActivity.class);
		// Sign-out clears the session, the last-login flag and the device map. The cache entry is
		// awaited, not checked at once.
		assertNull(TLVCommand.getInstance().getLoginResponse());
		assertTrue(!PrefUtility.getLastLoginState(home));
		assertTrue(TLVCommand.getInstance().getGlobalDevices().isEmpty());
		await(() -> !cached("30001"));
	}

	/**
	 * Reservoir.get throws when the key is missing, and any exception counts as not cached.
	 */
	private static boolean cached(String key) {
		try {
			Reservoir.get(key, String.class);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void aNewStartSignsInAgainFromTheStoredLogin() throws Exception {
		signInDirectly("Demo@Example.com", "demo1234");
		// A new start: the login is remembered in the preferences, but there is no session.
		CloudState.reset();
		// Reflection clears the private session field, so only the stored preferences are left to
		// sign in from.
		Field session = TLVCommand.class.getDeclaredField("mLoginResponse");
		session.setAccessible(true);
		session.set(TLVCommand.getInstance(), null);
		FHomeActivity home = open(FHomeActivity.class, null);
		await(() -> "demo".equals(text(home, R.id.account_name)));
		// Home signs in by itself and starts no sign-in screen, and the stored login keeps the
		// case it was typed in.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Demo@Example.com", PrefUtility.getPrefLoginData(home)[0]);
	}
}
