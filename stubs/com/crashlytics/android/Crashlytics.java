/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry reached here serves.
 * A plain stand-in: it logs the user it is given and reports nothing.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void setUserIdentifier(String identifier) {
		Log.d(TAG, "user id " + identifier);
	}

	public static void setUserEmail(String email) {
		Log.d(TAG, "user email " + email);
	}

	public static void setUserName(String name) {
		Log.d(TAG, "user name " + name);
	}
}
