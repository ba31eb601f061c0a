/*
 * Names device icon types and maps a type string to a list position or to resource-style names.
 * getIconNameList builds a fresh 27-entry list in a fixed order on every call, and getIconIndex
 * and checkType both search it ignoring case. An unknown type falls back to the first entry,
 * power_source_1, as index DEFAULT_INDEX in getIconIndex and as the name returned by checkType.
 * The selector and icon helpers only wrap the name checkType returns.
 */
package com.eltera.utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceIconType {
	public static final String DEVICE_TYPE_POWER_SOURCE1 = "power_source_1";
	public static final String DEVICE_TYPE_POWER_SOURCE2 = "power_source_2";
	public static final String DEVICE_TYPE_POWER_SOURCE3 = "power_source_3";
	
	public static final String DEVICE_TYPE_LIGHT1 = "light_1";
	public static final String DEVICE_TYPE_LIGHT2 = "light_2";
	public static final String DEVICE_TYPE_LIGHT3 = "light_3";
	
	public static final String DEVICE_TYPE_TV1 = "tv_1";
	public static final String DEVICE_TYPE_TV2 = "tv_2";
	public static final String DEVICE_TYPE_TV3 = "tv_3";
	
	public static final String DEVICE_TYPE_TV = "";
	public static final String DEVICE_TYPE_CAM = "";
	public static final String DEVICE_TYPE_FAN = "";
	public static final String DEVICE_TYPE_RADIO1 = "radio_1";
	public static final String DEVICE_TYPE_RADIO2 = "radio_2";
	public static final String DEVICE_TYPE_RADIO3 = "radio_3";
	
	public static final String DEVICE_TYPE_FAN1 = "fan_1";
	public static final String DEVICE_TYPE_FAN2 = "fan_2";
	public static final String DEVICE_TYPE_FAN3 = "fan_3";
	
	public static final String DEVICE_TYPE_IP_CAM1 = "ip_camera_1";
	public static final String DEVICE_TYPE_IP_CAM2 = "ip_camera_2";
	public static final String DEVICE_TYPE_IP_CAM3 = "ip_camera_3";
	
	public static final String DEVICE_TYPE_ELECTRIC_KETTLE1 = "electric_kettle_1";
	public static final String DEVICE_TYPE_ELECTRIC_KETTLE2 = "electric_kettle_2";	
	public static final String DEVICE_TYPE_ELECTRIC_KETTLE3 = "electric_kettle_3";
	
	public static final String DEVICE_TYPE_COFFEE_MAKER1 = "coffee_maker_1";
	public static final String DEVICE_TYPE_COFFEE_MAKER2 = "coffee_maker_2";
	public static final String DEVICE_TYPE_COFFEE_MAKER3 = "coffee_maker_3";
	
	public static final String DEVICE_TYPE_TOASTER1 = "toaster_1";
	public static final String DEVICE_TYPE_TOASTER2 = "toaster_2";
	public static final String DEVICE_TYPE_TOASTER3 = "toaster_3";
	
	/**
	 * These names are absent from getIconNameList, so checkType maps them to power_source_1 and
	 * getIconIndex to 0.
	 */
	public static final String DEVICE_TYPE_POWER_SOURCE = "power_source";	
	public static final String DEVICE_TYPE_LIGHT = "light";	
	
	public static final String DEVICE_TYPE_AIR_CONDITIONER = "air_conditioner";	
	public static final String DEVICE_TYPE_HEATER = "heater";	
	public static final String DEVICE_TYPE_RADIO = "radio";	
	public static final String DEVICE_TYPE_CURLIN_IRON = "curling_iron";	
	
	
	public static final String DEVICE_TYPE_BUFFALO = "buffalo";	
	public static final String DEVICE_TYPE_BEAR = "bear";	
	public static final String DEVICE_TYPE_RABBIT = "rabbit";	
	
	/**
	 * Index of power_source_1, the fallback for unknown names.
	 */
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Its order defines the indices getIconIndex returns: power sources 0-2, lights 3-5, TVs 6-8,
	 * radios 9-11, IP cameras 12-14, fans 15-17, kettles 18-20, coffee makers 21-23, toasters
	 * 24-26. Inserting or reordering entries shifts every later index.
	 */
	public static List<String> getIconNameList(){
		List<String> mList = new ArrayList<String>();
		
		mList.add(DEVICE_TYPE_POWER_SOURCE1);
		mList.add(DEVICE_TYPE_POWER_SOURCE2);
		mList.add(DEVICE_TYPE_POWER_SOURCE3);
		mList.add(DEVICE_TYPE_LIGHT1);
		mList.add(DEVICE_TYPE_LIGHT2);
		mList.add(DEVICE_TYPE_LIGHT3);
		mList.add(DEVICE_TYPE_TV1);
		mList.add(DEVICE_TYPE_TV2);
		mList.add(DEVICE_TYPE_TV3);
		mList.add(DEVICE_TYPE_RADIO1);
		mList.add(DEVICE_TYPE_RADIO2);
		mList.add(DEVICE_TYPE_RADIO3);
		mList.add(DEVICE_TYPE_IP_CAM1);
		mList.add(DEVICE_TYPE_IP_CAM2);
		mList.add(DEVICE_TYPE_IP_CAM3);
		mList.add(DEVICE_TYPE_FAN1);
		mList.add(DEVICE_TYPE_FAN2);
		mList.add(DEVICE_TYPE_FAN3);
		mList.add(DEVICE_TYPE_ELECTRIC_KETTLE1);
		mList.add(DEVICE_TYPE_ELECTRIC_KETTLE2);
		mList.add(DEVICE_TYPE_ELECTRIC_KETTLE3);
		mList.add(DEVICE_TYPE_COFFEE_MAKER1);
		mList.add(DEVICE_TYPE_COFFEE_MAKER2);
		mList.add(DEVICE_TYPE_COFFEE_MAKER3);		
		mList.add(DEVICE_TYPE_TOASTER1);
		mList.add(DEVICE_TYPE_TOASTER2);
		mList.add(DEVICE_TYPE_TOASTER3);
				
		return mList;		
	}
	
	/**
	 * Linear case-insensitive search; an unknown name returns 0, the same as power_source_1, and a
	 * null name throws NullPointerException.
	 */
	public static int getIconIndex(String name){
		List<String> mList = getIconNameList();
		for(int i=0; i<mList.size(); i++){
			if(name.equalsIgnoreCase(mList.get(i)))
				return i;
		}
		return DEFAULT_INDEX;
	}
	
	
	/**
	 * Keeps the caller's spelling when matched: "LIGHT_2" gives "btn_selector_LIGHT_2_off", while
	 * "heater" or null gives "btn_selector_power_source_1_off".
	 */
	public static String getOffBtnSelector(String type){
		return "btn_selector_"+checkType(type)+"_off";
	}
	
	/**
	 * Same lookup without the _off suffix, e.g. "tv_1" gives "btn_selector_tv_1".
	 */
	public static String getOnBtnSelector(String type){
		return "btn_selector_"+checkType(type)+"";
	}

	/**
	 * Returns the checked type itself, e.g. "fan_3" stays "fan_3" and "bear" becomes
	 * "power_source_1".
	 */
	public static String getPicIcon(String type){
		return ""+checkType(type);
	}
	
	/**
	 * Returns the input unchanged when it matches a listed name ignoring case, otherwise
	 * power_source_1; null is tested inside the loop, so it falls through to the default.
	 */
	private static String checkType(String type){
		List<String> list = getIconNameList();
		for(String name:list){
			if(type != null && type.equalsIgnoreCase(name))
				return type;
		}
		type = DEVICE_TYPE_POWER_SOURCE1;
		return type;
	}
}
