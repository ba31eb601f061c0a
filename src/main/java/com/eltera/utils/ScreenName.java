/*
 * Maps activity simple class names to the screen names that GAActivity sends, in a fixed read-only
 * table. getName does an exact, case-sensitive lookup and returns null for any name not in the
 * table, and GAActivity then sends nothing. Renaming an activity class therefore drops it from
 * reporting until its key here is changed too.
 */
package com.eltera.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScreenName {
	/**
	 * Wrapped as unmodifiable, so any later put throws UnsupportedOperationException.
	 * ActivityChangeWifi and AddBuzziChooseWifi both map to WifiListPage.
	 */
	private static final Map<String, String> screenMap = Collections
			.unmodifiableMap(new HashMap<String, String>() {
				{
					put("FHomeActivity", "HomePage");
					put("ActivityChangeWifi", "WifiListPage");
					put("FGroupListActivity", "DevicesPage");
					put("FSceneActivity", "TimeShiftPage");
					put("FSceneSettingsActivity", "RulesSettingPage");
					put("FGroupSettingsActivity", "GroupSettingPage");
					put("FDeviceSettingActivity", "DeviceSettingPage");
					put("FRegisterActivity", "RegisterPage");
					put("AddBuzziChooseWifi", "WifiListPage");
					put("AddBuzziNewOrCopy", "AddBuzziNewOrCopyPage");
					put("AddBuzziInputPassword", "InputPasswordOfWifi");
					put("AddBuzziAddWifi", "AddWifiPage");
					put("AddBuzziFailedConnect", "ConnectBuzziFailPage");
					put("AddBuzziConnectWifiSuccess",
							"ConnectWifiSuccessPage");
					put("AddBuzziSearchingFailed", "SearchBuzziFailPage");
					put("AddBuzziShowBuzziList", "AddBuzziSelectDevicePage");
				}
			});

	public static String getName(String activityName) {
		return screenMap.get(activityName);
	}
}
