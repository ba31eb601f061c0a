package com.eltera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Static UI helpers: alert dialogs, toast, soft keyboard, name escaping and the input checks of
 * the account and settings screens. Dialogs and toasts may be asked for from any thread (OkHttp
 * and SDK callbacks call them); they are shown on the main thread.
 */
public class UIUtils {
	private static final String TAG = "UIUtils";

	/**
	 * User names: letters, digits, '.', '_' and '-'. No '@' (FForgotPasswordActivity tells a name
	 * from an e-mail address by it) and no white space (FSignInActivity filters it out).
	 */
	private static final Pattern USER_NAME_PATTERN = Pattern.compile("[A-Za-z0-9._-]+");
	private static final int USER_NAME_MIN_LENGTH = 4;
	private static final int USER_NAME_MAX_LENGTH = 20;

	/**
	 * Passwords: printable ASCII without spaces.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("[\\x21-\\x7E]+");
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 20;

	/**
	 * Characters a device, group or scene name may not hold: '"', '\' and control characters.
	 */
	private static final Pattern NAME_UNSAFE_PATTERN = Pattern.compile("[\"\\\\\\p{Cntrl}]");
	// The rename dialog of FDeviceSettingActivity limits the name to 20 characters.
	private static final int DEVICE_NAME_MAX_LENGTH = 20;

	public static void showAlertDialog(Context context, int messageId) {
		showAlertDialog(context, context.getString(messageId), null);
	}

	public static void showAlertDialog(Context context, String message) {
		showAlertDialog(context, message, null);
	}

	public static void showAlertDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
		showAlertDialog(context, context.getString(messageId), listener);
	}

	/**
	 * One OK button; it gives the listener (may be null) DialogInterface.BUTTON_POSITIVE.
	 */
	public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		showDialog(context, message, android.R.string.ok, 0, listener);
	}

	public static void showAlertDialog(Context context, int messageId, int positiveId, int negativeId,
			DialogInterface.OnClickListener listener) {
		showDialog(context, context.getString(messageId), positiveId, negativeId, listener);
	}

	/**
	 * Two buttons; the listener gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void showAlertDialog(Context context, String message, int positiveId, int negativeId,
			DialogInterface.OnClickListener listener) {
		showDialog(context, message, positiveId, negativeId, listener);
	}

	/**
	 * negativeId 0 means no negative button. Not cancelable, so the listener always hears how the
	 * dialog was left. Nothing is shown once the activity is finishing.
	 */
	private static void showDialog(final Context context, final String message, final int positiveId,
			final int negativeId, final DialogInterface.OnClickListener listener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					Log.d(TAG, "activity finishing, dialog not shown: " + message);
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(positiveId, listener);
				if (negativeId != 0) {
					builder.setNegativeButton(negativeId, listener);
				}
				builder.show();
			}
		});
	}

	public static void showToast(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Hides the soft keyboard of the view that has the focus in activity, if any.
	 */
	public static void closeSoftKeyBoard(Activity activity, Context context) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Escapes '\' and '"' for a JSON string: a"b\c becomes a\"b\\c. Null stays null.
	 */
	public static String escapeQuotesBackslash(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Makes a typed name safe to keep: drops '"', '\' and control characters, then trims white
	 * space at both ends. Applying it again changes nothing, so its result can be written back
	 * into the field. Null stays null.
	 */
	public static String escapeString(String name) {
		if (name == null) {
			return null;
		}
		return NAME_UNSAFE_PATTERN.matcher(name).replaceAll("").trim();
	}

	/**
	 * Joins the weekdays with "\",\"", so that the schedule commands, which wrap the result in
	 * ["..."], send one array element per day: [1, 3, 5] gives 1","3","5.
	 */
	public static String getWeekStr(ArrayList<String> weekdays) {
		return TextUtils.join("\",\"", weekdays);
	}

	public static boolean isStringEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isUserNameValid(String userName) {
		return userName != null && USER_NAME_PATTERN.matcher(userName).matches();
	}

	public static boolean isUserNameLengthValid(String userName) {
		return userName != null && userName.length() >= USER_NAME_MIN_LENGTH
				&& userName.length() <= USER_NAME_MAX_LENGTH;
	}

	public static boolean isPasswordValid(String password) {
		return password != null && PASSWORD_PATTERN.matcher(password).matches();
	}

	public static boolean isPasswordLengthValid(String password) {
		return password != null && password.length() >= PASSWORD_MIN_LENGTH
				&& password.length() <= PASSWORD_MAX_LENGTH;
	}

	/**
	 * 1 to 20 characters, not only white space, and none of '"', '\' or control characters.
	 */
	public static boolean isDeviceNameValid(String name) {
		return name != null && name.trim().length() > 0 && name.length() <= DEVICE_NAME_MAX_LENGTH
				&& !NAME_UNSAFE_PATTERN.matcher(name).find();
	}
}
