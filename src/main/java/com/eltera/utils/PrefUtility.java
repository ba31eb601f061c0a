/*
 * Static helpers that persist settings in SharedPreferences. The new-device list, login data,
 * first-add flag, firmware-message flag and product-mode flag each use a named private file. Login
 * state, uid, user name, expiration and battery text use the default preferences, so a key written
 * to one store cannot be read from another. Every write uses apply(), which updates the in-memory
 * copy at once and writes to disk in the background, so a read in the same process right after a
 * write sees the new value. The class keeps no state of its own between calls.
 */
package com.eltera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefUtility {
	public static final String PREF_CATEGORY_NEW_DEVICE = "category_new_device";
	public static final String PREF_NEW_DEVICE_ID = "pref_new_device_id";

	// for account
	public static final String PREF_CATEGORY_ACCOUNT = "category_user_account";
	public static final String PREF_KEY_ACCOUNT = "key_user_account";

	public static final String PREF_KEY_USER_KEY = "key_user_key";
	public static final String PREF_KEY_NONCE = "key_user_nonce";

	// for login data
	private static final String PREF_CATEGORY_LOGIN = "login_data";
	private static final String PREF_KEY_LOGIN_ACCOUNT = "key_login_account";
	private static final String PREF_KEY_LOGIN_PWD = "key_login_pwd";

	// for first add Buzzi
	private static final String PREF_CATEGORY_FIRST_ADD_BUZZI = "first_add_buzzi";
	private static final String PREF_KEY_FIRST_ADD_BUZZI = "key_first_add_buzzi";

	// for show firmware upgrade message
	private static final String PREF_KEY_FIRMWARE_MESSAGE = "PREF_KEY_FIRMWARE_MESSAGE";

	// for storing saved uid
	private static final String PREF_KEY_UID = "PREF_KEY_UID";
	// for storing saved username
	private static final String PREF_KEY_USER_NAME = "PREF_KEY_USER_NAME";
	// for buzzi battery and expiration time
	private static final String PREF_KEY_EXPIRATION = "PREF_KEY_EXPIRATION";
	private static final String PREF_KEY_BATTERY = "PREF_KEY_BATTERY";

	/**
	 * Appends to a slash-joined list that begins with a slash: starting empty, adding A then B
	 * stores /A/B. Duplicates are not checked, and a null deviceId is appended as the text null.
	 */
	public static void setPrefNewDevice(Context context, String deviceId) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_NEW_DEVICE, Context.MODE_PRIVATE);
		StringBuffer buf = new StringBuffer();
		String id = getPrefNewDevice(context);
		if (id != null)
			buf.append(id);
		buf.append("/").append(deviceId);
		pref.edit().putString(PREF_NEW_DEVICE_ID, buf.toString()).apply();
	}

	/**
	 * Splitting /A/B gives an empty first element, then A and B, and matching ignores case, so a
	 * returns true. An empty deviceId matches that empty element, so it returns true once any
	 * non-empty id is stored.
	 */
	public static boolean isNewDevice(Context context, String deviceId) {
		String id = getPrefNewDevice(context);
		if (id != null && deviceId != null) {
			String[] id_arr = id.split("/");
			for (int i = 0; id_arr != null && i < id_arr.length; i++) {
				if (deviceId.equalsIgnoreCase(id_arr[i])) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Rebuilds the list without any case-insensitive match and without the empty elements from
	 * splitting, so removing a from /A/B/A leaves /B. Nothing happens when either the stored list
	 * or deviceId is null.
	 */
	public static void removeNewDevice(Context context, String deviceId) {
		String id = getPrefNewDevice(context);
		if (id != null && deviceId != null) {
			String[] id_arr = id.split("/");
			StringBuffer buf = new StringBuffer();
			for (int i = 0; id_arr != null && i < id_arr.length; i++) {
				if (id_arr[i] != null && !id_arr[i].equals("")
						&& !deviceId.equalsIgnoreCase(id_arr[i])) {
					buf.append("/").append(id_arr[i]);
				}
			}

			String TAG = PrefUtility.class.getSimpleName();
			Log.d(TAG, "removeNewDevice after id:" + buf.toString());

			SharedPreferences pref = context.getSharedPreferences(
					PREF_CATEGORY_NEW_DEVICE, Context.MODE_PRIVATE);
			// When no ids remain, the whole category_new_device file is cleared rather than
			// holding an empty string, so getPrefNewDevice returns null again and later appends
			// start afresh.
			if (buf.toString().equals(""))
				pref.edit().clear().apply();
			else
				pref.edit().putString(PREF_NEW_DEVICE_ID, buf.toString())
						.apply();
		}
	}

	/**
	 * Returns the raw slash-joined list, or null when nothing has been stored or the file was
	 * cleared.
	 */
	private static String getPrefNewDevice(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_NEW_DEVICE, Context.MODE_PRIVATE);
		return pref.getString(PREF_NEW_DEVICE_ID, null);
	}

	public static void setPrefLoginData(Context context, String account,
			String pwd) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_LOGIN, Context.MODE_PRIVATE);
		// Account and password each pass through Encryptor.encoding before storage, so
		// getPrefLoginData must apply the matching decoding.
		pref.edit().putString(PREF_KEY_LOGIN_ACCOUNT, Encryptor.encoding(account))
				.putString(PREF_KEY_LOGIN_PWD, Encryptor.encoding(pwd)).apply();
	}

	public static String[] getPrefLoginData(Context context) {
		String[] data = new String[2];
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_LOGIN, Context.MODE_PRIVATE);
		// Index 0 is the account and index 1 the password; a missing entry comes back from
		// getString as null and is handed to Encryptor.decoding as it is.
		data[0] = Encryptor.decoding(pref.getString(PREF_KEY_LOGIN_ACCOUNT, null));
		data[1] = Encryptor.decoding(pref.getString(PREF_KEY_LOGIN_PWD, null));
		return data;
	}

	/**
	 * Login state, uid, user name, expiration and battery text all live in the default
	 * preferences; their reads fall back to false or an empty string.
	 */
	public static void setLastLoginState(Context context, boolean value) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("LAST_LOGIN_STATE", value);
		editor.apply();
	}

	public static boolean getLastLoginState(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("LAST_LOGIN_STATE", false);
	}

	public static void setUid(Context context, String value) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KEY_UID, value);
		editor.apply();
	}

	public static String getUid(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(PREF_KEY_UID, "");
	}

	public static void setUserName(Context context, String value) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KEY_USER_NAME, value);
		editor.apply();
	}

	public static String getUserName(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(PREF_KEY_USER_NAME, "");
	}

	public static void setIsProductMode(Context context,
			Boolean isProductMode) {
		SharedPreferences pref = context.getSharedPreferences("PREF_DATA",
				Context.MODE_PRIVATE);
		// The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
		pref.edit().putBoolean("is_product_mode", isProductMode).apply();
	}

	public static boolean getIsProductMode(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PREF_DATA",
				Context.MODE_PRIVATE);
		return pref.getBoolean("is_product_mode", true); // default is true;
	}

	public static void setIsFirstAddBuzzi(Context context,
			Boolean isFirstAddBuzzi) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_FIRST_ADD_BUZZI, Context.MODE_PRIVATE);
		pref.edit().putBoolean(PREF_KEY_FIRST_ADD_BUZZI, isFirstAddBuzzi)
				.apply();
	}

	public static boolean getIsFirstAddBuzzi(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREF_CATEGORY_FIRST_ADD_BUZZI, Context.MODE_PRIVATE);
		// Defaults to true until setIsFirstAddBuzzi stores a value; that setter also unboxes its
		// Boolean, so null fails there.
		return pref.getBoolean(PREF_KEY_FIRST_ADD_BUZZI, true);
	}

	public static void setIsShowedUpgradeMessage(Context context,
			boolean isShowed) {
		// The same string names both the file and the key inside it; the getter defaults to false.
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_FIRMWARE_MESSAGE,
				Context.MODE_PRIVATE);
		pref.edit().putBoolean(PREF_KEY_FIRMWARE_MESSAGE, isShowed)
				.apply();
	}

	public static boolean getIsShowedUpgradeMessage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_FIRMWARE_MESSAGE,
				Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_KEY_FIRMWARE_MESSAGE, false);
	}

	public static void setExpirationTime(Context context, String value) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KEY_EXPIRATION, value);
		editor.apply();
	}

	public static String getExpirationTime(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(PREF_KEY_EXPIRATION, "");
	}

	public static void setBatteryInfo(Context context, String value) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KEY_BATTERY, value);
		editor.apply();
	}

	public static String getBatteryInfo(Context context) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(PREF_KEY_BATTERY, "");
	}

}
