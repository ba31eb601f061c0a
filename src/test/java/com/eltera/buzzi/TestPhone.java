package com.eltera.buzzi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cloudAgent.CloudState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's Wi-Fi: Robolectric's shadows and the stand-in LAN kept on the same network. */
public class TestPhone {

	/** The phone joins this network (an access point's SSID or a device's own "BUZZI-xxxxxx"). */
	public static void joinWifi(String ssid) {
		reportWifi(ssid);
		CloudState.setPhoneNetwork(ssid);
	}

	/** The phone's Wi-Fi reports this network; the devices on it are not heard yet (see CloudState.setPhoneNetwork). */
	public static void reportWifi(String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}
