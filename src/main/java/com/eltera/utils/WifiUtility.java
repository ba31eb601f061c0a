/*
 * Wraps Android's WifiManager, ConnectivityManager and TelephonyManager in static helpers. They
 * join an access point, scan for networks whose SSID carries one of two name prefixes, report the
 * current SSID and the connection state, and prompt the user to open wireless settings. Joining
 * takes one of two paths. On Lollipop and later, unless a new configuration is asked for, saved
 * networks are enabled or disabled by SSID; otherwise createWifiInfo builds a configuration,
 * getNetworkId saves it above every other priority, and connectToAP enables it. Scan results and a
 * connected-SSID string live in static fields shared by all callers.
 */
package com.eltera.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiUtility extends BroadcastReceiver {
    /**
     * Matches any run of hex digits, even an empty one, so the length check in createWifiInfo is
     * what enforces the 10, 26 or 58 key sizes.
     */
    private static final String PATTERN_PASSWORD_WEP = "[0-9A-Fa-f]*";
    /**
     * Exactly 64 hex digits, the raw form of a WPA pre-shared key.
     */
    private static final String PATTERN_PASSWORD_WPA = "[0-9A-Fa-f]{64}";

	private static final String TAG = "WifiUtility";
	
	/**
	 * Substrings looked for by getWifiSecurityType; for example "WPA2-PSK" contains "PSK".
	 */
	public static final String WIFI_SECURITY_NONE = "NONE";
	public static final String WIFI_SECURITY_WEP = "WEP";
	public static final String WIFI_SECURITY_PSK = "PSK";
	
	/**
	 * Codes returned by getWifiSecurityType and matched as 0, 1 and 2 by the switch in
	 * createWifiInfo.
	 */
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	
	/**
	 * Cleared and refilled on each scan broadcast; getWifiScanResults returns this same list
	 * object, so callers holding it see later refills.
	 */
	private static List<ScanResult> sWifiScanResults = new ArrayList<>();
	/**
	 * Read and written only through the accessors at the end of the class.
	 */
	private static String sConnectedWifiSSID = "";
	/**
	 * Kept so the next scan call can unregister the old receiver before registering a new one,
	 * leaving at most one registered from here.
	 */
	private static BroadcastReceiver sScanReceiver = null;
	
	public static String mPreviousSSID = "";
	public static String mNowSSID = "";
	
	/**
	 * Empty; scan broadcasts are handled by the anonymous receiver built in the scan method.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

	}
	
	/**
	 * Only logs when Wi-Fi is off. security is read only on the configuration-building path, where
	 * it must not be null because getWifiSecurityType calls contains on it.
	 */
	public static void connectToAP(Context context, String ssid, String passkey, String security, boolean createWifiConfigure){
		Log.d("WifiUtility", "connectToAP ssid:" + ssid + " security:" + security); 
    	WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wm.isWifiEnabled()){
            // No new configuration on this path: a saved network whose SSID matches is enabled and
            // all others are disabled, then reconnect asks the system to join. If nothing matches,
            // every saved network ends up disabled and passkey is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !createWifiConfigure) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();

                if (networks != null) {
                    Iterator<WifiConfiguration> i = networks.iterator();
                    while (i.hasNext()) {
                        WifiConfiguration wifiConfig = i.next();
                        // Quotes are stripped on both sides, so a saved "Home" in quotes equals a
                        // plain Home argument.
                        if (wifiConfig.SSID != null && wifiConfig.SSID.replace("\"", "").equals(ssid.replace("\"", ""))) {
                            wifiManager.enableNetwork(wifiConfig.networkId, true);
                        } else {
                            wifiManager.disableNetwork(wifiConfig.networkId);
                        }
                    }
                }
                wifiManager.reconnect();
                Log.d("WifiUtility", "> LOLLIPOP connectToAP enable");
            } else {
		    	// Reached below Lollipop or when createWifiConfigure is true; enableNetwork with
		    	// true also disables all other saved networks.
		    	int mSecurity = getWifiSecurityType(security);		    	
                WifiConfiguration config = null;
		    	config = createWifiInfo(ssid, passkey, mSecurity, wm);                
                int netID = getNetworkId(ssid, wm, config);
		    	boolean ifenableNetwork = wm.enableNetwork(netID, true);
		    	Log.d("WifiUtility", "connectToAP enable" + ifenableNetwork); 
             
            }
	    }else{
		    Log.d("WifiUtility", "mobile device wifi is disable");
	    }
    }

    /**
     * Type 0 builds an open network, 1 WEP and 2 WPA-PSK; any other value returns a configuration
     * holding only the quoted SSID and cleared bit sets.
     */
    private static WifiConfiguration createWifiInfo(String SSID, String Password, int Type, WifiManager wifiManager) {
        WifiConfiguration wc = new WifiConfiguration();
        initConfig(wc, SSID);
        int passwordLength = (Password != null) ? Password.length() : 0;

        switch (Type) {
            case 0:
                wc.wepKeys[0] = "*";
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.wepTxKeyIndex = 0;
                break;

            //WEP
            case 1:
                // The hidden flag makes the device probe for the SSID by name. Priority 40 is
                // replaced by getNetworkId on the connectToAP path.
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.priority = 40;
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                // A null or empty password leaves wepKeys[0] unset; a non-hex password such as
                // abcde is stored in quotes as an ASCII key.
                if (Password != null && Password.length() != 0) {
                    int length = Password.length();
                    // Hex keys of 10, 26 or 58 digits go unquoted
                    if ((length == 10 || length == 26 || length == 58) &&
                        Password.matches(PATTERN_PASSWORD_WEP)) {
                        wc.wepKeys[0] = Password;
                    } else {
                        wc.wepKeys[0] = convertToQuotedString(Password);
                    }
                }
                wc.wepTxKeyIndex = 0;
                break;
            //WPA
            case 2:
                // The key is set only for lengths 8 to 63, or for a 64-digit hex key. For example,
                // "abc" (3) or a 64-character non-hex string leaves preSharedKey unset.
                if (Password != null && passwordLength > 7
                        && (passwordLength < 64 || Password.matches(PATTERN_PASSWORD_WPA))) {
                    if (Password.matches(PATTERN_PASSWORD_WPA)) {
                        // Goes unquoted as hex
                        wc.preSharedKey = Password;
                    } else {
                        // Goes quoted as ASCII
                        wc.preSharedKey = convertToQuotedString(Password);
                    }
                }
                // These settings are applied even when the password was rejected above, giving a
                // WPA-PSK configuration with no key.
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                break;
        }
        return wc;
    }

    /**
     * The id comes from the last saved entry whose SSID equals the argument exactly as passed, and
     * the priority from the highest seen. For example, saved priorities 3 and 7 give the new
     * configuration priority 8. If the system returns no list, 0 is returned and nothing is added.
     */
    private static int getNetworkId(String SSID, WifiManager wm, WifiConfiguration config) {
        List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();
        int netID = 0;
        int lastPriority = 0;
        if (existingConfigs == null) {
            return netID;
        }
        for (int i = 0; i < existingConfigs.size(); i++) {
            if (existingConfigs.get(i).SSID != null && existingConfigs.get(i).SSID.equals(SSID)) {
            	netID = existingConfigs.get(i).networkId;
            }
            
            if (existingConfigs.get(i).priority > lastPriority) {
            	lastPriority = existingConfigs.get(i).priority;
        	}
       	}
        config.networkId = netID;
        config.priority = lastPriority + 1;
        
        // Removing the saved entry under the quoted name before adding keeps that SSID saved only
        // once.
        removeExistConfig(SSID, wm);
        
        // When an id was found it is returned and addNetwork's result is not kept; otherwise the
        // id assigned by addNetwork is returned.
        if (netID != 0) {
            wm.addNetwork(config);
        } else {
            netID = wm.addNetwork(config);
        }
        wm.saveConfiguration();
        Log.d("WifiUtility", "netId ======================  " + netID);
        return netID;
    }
    
    /**
     * Enables every saved network without disabling the others and writes each back. When Wi-Fi is
     * off, only saveConfiguration runs.
     */
    public static void updateNetwork(Context context) {
    	Log.d("WifiUtility", "updateNetwork");
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
    	if (wifiManager.isWifiEnabled()) {
			for (int i = 0; i < configuredNetworks.size(); i++) {
				int netnewId = configuredNetworks.get(i).networkId;
				wifiManager.enableNetwork(netnewId,false);
				wifiManager.updateNetwork(configuredNetworks.get(i));
				Log.d("WifiUtility", "ssid is " + configuredNetworks.get(i).SSID + " priority is " + configuredNetworks.get(i).priority);
			}
		}
    	wifiManager.saveConfiguration();
    }
    
    /**
     * Removes at most one entry, the first one isExsits finds.
     */
    private static void removeExistConfig(String ssid, WifiManager wm) {
    	 WifiConfiguration findSsidNetworkinfo = isExsits(ssid, wm);
         if (findSsidNetworkinfo != null) {
         	Log.d("WifiUtility", "to remove exist config !!!!!!!!!!!!!!!!!! ");
         	wm.removeNetwork(findSsidNetworkinfo.networkId);
         }
    }
    
    /**
     * Clearing the five bit sets means only the bits set later in createWifiInfo take effect; the
     * SSID is stored in quotes, the form the framework uses for ASCII names.
     */
    private static void initConfig(WifiConfiguration wc, String SSID) {
    	wc.allowedAuthAlgorithms.clear();
	    wc.allowedGroupCiphers.clear();
	    wc.allowedKeyManagement.clear();
	    wc.allowedPairwiseCiphers.clear();
	    wc.allowedProtocols.clear();
	    
	    wc.SSID = convertToQuotedString(SSID);
    }
    
    /**
     * Returns the first saved configuration whose SSID equals SSIDNAME in quotes, or null. Entries
     * with a null SSID met before a match are removed from the system during the search.
     */
    private static WifiConfiguration isExsits(String SSIDNAME, WifiManager wm) {
    	List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID!=null) {
                    if (existingConfig.SSID.equals("\"" + SSIDNAME + "\"")) {
                        return existingConfig;
                    }
                } else {
                    wm.removeNetwork(existingConfig.networkId);
                }
            }
        }
        return null;
    }

    /**
     * Wrap a string with double quotes.
     */
    private static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Case-sensitive, with WEP checked first: "WEP" gives 1, "WPA-PSK" gives 2, "wpa-psk" gives 0.
     * A null type throws NullPointerException.
     */
    public static int getWifiSecurityType(String type){
    	 Log.d("WifiUtility", "The security type is " + type);
		 if(type.contains(WIFI_SECURITY_WEP)){
			 return SECURITY_WEP;
		 }else if(type.contains(WIFI_SECURITY_PSK)){
			 return SECURITY_PSK;
		 }else{
			 return SECURITY_NONE;
		 }
	}
	/**
	 * Turns Wi-Fi on if needed, replaces any earlier scan receiver and starts a scan, then returns
	 * at once; results arrive later in sWifiScanResults. Registering on the application context
	 * lets a later call unregister the receiver even when it passes a different context.
	 */
	public static void getAndroidBUZZIWifiList(Context context) {
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wifi.isWifiEnabled();
		if (!enabled) {
			wifi.setWifiEnabled(true);
		}
		final Context appContext = context.getApplicationContext();
		if (sScanReceiver != null) {
			appContext.unregisterReceiver(sScanReceiver);
		}
		sScanReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{	
				// Each broadcast replaces the whole list, keeping results whose SSID contains
				// either prefix anywhere, not only at its start.
				sWifiScanResults.clear();
				List<ScanResult> res = wifi.getScanResults(); 
				for(ScanResult r : res) {  
					
					if (r.SSID.contains("BUZZI-") || r.SSID.contains("BUZZILGT-")) {
						sWifiScanResults.add(r);
					}
				}				
			}};
		appContext.registerReceiver(sScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifi.startScan();
			
	}
	/**
	 * Empty until the first scan broadcast arrives.
	 */
	public static List<ScanResult> getWifiScanResults() {
		return sWifiScanResults;
	}
	
	/**
	 * Not being connected gives an empty SSID, so the result is false.
	 */
	public static boolean IsSsidBuzzi(Context context) {
		String nowSsid = getCurrentSsid(context);		
		if (nowSsid.contains("BUZZI-") || nowSsid.contains("BUZZILGT-")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string for a null context or when Wi-Fi is not connected; otherwise all
	 * double quotes are removed, so a quoted Home becomes Home.
	 */
	@NonNull
	public static String getCurrentSsid(Context context) {
		String ssid = "";
		if (context == null) {
			return ssid;
		}
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isConnected()) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null && connectionInfo.getSSID() != null && connectionInfo.getSSID().length() > 0) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid.replace("\"","");
	}
	
	/**
	 * Index 0 holds mobile and index 1 Wi-Fi; both are false for a null context. Mobile counts
	 * only when the device reports a phone type other than none.
	 */
	public static boolean[] hasOnlineConnectivity(Context context){

		boolean[] result = new boolean[2];

		boolean isMobileConn = false, isWifiConn = false;
		
		if(context == null)
			return result;
		
		ConnectivityManager connMgr = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		TelephonyManager telephonyManager = 
			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		int phoneType = telephonyManager.getPhoneType();
		if (phoneType != TelephonyManager.PHONE_TYPE_NONE && null != networkInfo) {
			isMobileConn = networkInfo.isConnected();
		}
		
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(null != networkInfo){
			isWifiConn = networkInfo.isConnected();
		}
	
		Log.d("WifiUtility", "Mobile connected: " + isMobileConn);
		Log.d("WifiUtility", "Wifi connected: " + isWifiConn);
		
		result[0] = isMobileConn;
		result[1] = isWifiConn;
		
		return result;
	}
	
	/**
	 * Showing a dialog needs a context with a window, such as an Activity; OK opens the system
	 * wireless settings through that same context.
	 */
	public static void showConnectionNADialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Network not available")
		    .setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("Go and check Wireless & networks settings?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				}).setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns the value last passed to setConnectedWifiSSID, or an empty string if it was never
	 * called.
	 */
	public static String getConnectedWifiSSID() {
		return sConnectedWifiSSID;
	}
	
	public static void setConnectedWifiSSID(String connectedWifiSSID) {
		WifiUtility.sConnectedWifiSSID = connectedWifiSSID;
	}
}
