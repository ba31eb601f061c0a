/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no registry reached here serves.
 * A plain stand-in: it logs what it is given and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";

	public void set(String key, String value) {
		Log.d(TAG, "set " + key + "=" + value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Log.d(TAG, "send " + params);
	}
}
