/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager for the
 * active NetworkInfo. It returns false, and logs the reason, when the stored context is null or no
 * usable network exists.
 */
package com.eltera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkCondition {

	private Context mContext;

	public NetworkCondition(Context context) {
		mContext = context;
	}

	public boolean getNetworkState() {
		boolean isNetworkReachable = false;
		String TAG = "NetworkCondition";
		if (mContext != null) {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			{
				// All three must hold: a null NetworkInfo means no active network, and it must
				// also report connected and available.
				if (netInfo != null && netInfo.isConnected()
						&& netInfo.isAvailable()) {
					isNetworkReachable = true;
				} else {
					isNetworkReachable = false;
					Log.d(TAG, "getNetworkState no network");
				}
			}
		} else {
			Log.d(TAG, "getNetworkState mContext == null");
		}
		return isNetworkReachable;
	}

}
