/*
 * Holds the app's shared constants: storage and extra keys, device network and connection-state
 * codes, timing and count limits, sample account values, and three enums for UI events, operation
 * results and activity kinds. Nothing here runs logic except the result enum's toString, which
 * returns a stored message. The codes form groups whose values are built to combine: IP modes OR
 * together single-bit flags, and connection states keep remote status in the low hex digit and
 * local status in the high one, so one int can carry both.
 */
package com.eltera.cloud;

/**
 * Holds only static constants and nested enums, with no instance state.
 */
public class Define {


    /**
     * Static final primitives and strings set from constant expressions are compile-time constants
     * that javac copies into each class using them, so after changing a value every user must be
     * recompiled, not just this class.
     */
    public static final int CACHE_SIZE = 500000;
	public static final int FROM_DEVICE_SETTING = 0;
	public static final String DEVICE_VER_TW = "device_ver_tw";
	public static final String DEVICE_VER_US = "device_ver_us";
	public static final String SECURITY_OPEN = "open";
    public static final String KEY_ALREADY_SAW_USER_GUIDE = "user_guide_is_seen";
	public static final String KEY_GOTO_HOME = "isHome";
	/**
	 * Keys are matched by their text, so two keys with the same string would read and write the
	 * same slot; each key string in this class is distinct.
	 */
	public static final String KEY_DEVICE_VER = "key_device_ver";
	public static final String KEY_DEVICE_ID = "key_device_id";
	public static final String KEY_ADD_BUZZI_DONE = "addBuzziDone";
    public static final String KEY_CURRENT_PAGE = "key_current_page";
    public static final String KEY_INDEX = "index";
    public static final String KEY_MODE = "mode";
    public static final String KEY_SCHEDULE_ON = "on";
    public static final String KEY_SCHEDULE_OFF = "off";
    public static final String KEY_SET_TIME = "is_set_time";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_PARENT = "parent";
    public static final String KEY_GROUP_COLOR = "KEY_GROUP_COLOR";
    public static final String KEY_IR_TYPE = "ir_type";
	public static final String PRODUCT_API_SECRET = "YOUR_PRODUCT_API_SECRET";
	public static final String PRODUCT_API_KEY = "YOUR_PRODUCT_API_KEY";
	public static final String DEV_API_KEY = "YOUR_DEV_API_KEY";
	public static final String DEV_API_SECRET = "YOUR_DEV_API_SECRET";
    public static final String KEY_EMAIL = "key_email";
	/**
	 * Values 1 to 7 act as a bitmask with 1, 2 and 4 as the single flags, and each combined name
	 * is their OR: EnableIPV4LinkIPV6 = 1 | 2 = 3, EnableIPV4LinkUniqueIPV6 = 1 | 2 | 4 = 7.
	 */
	public static final int EnableIPV4 = 1;
	public static final int EnableLinkIPV6 = 2;
	public static final int EnableIPV4LinkIPV6 = 3;
	public static final int EnableUniqueIPV6 = 4;
	public static final int EnableIPV4UniqueIPV6 = 5;
	public static final int EnableLinkUniqueIPV6 = 6;
	public static final int EnableIPV4LinkUniqueIPV6 = 7;
	/**
	 * Zero means no flag bits are set; it equals no_connection below, so an int alone does not
	 * show which group it came from.
	 */
	public static final int Disable = 0;
	public static final int no_connection = 0;
	/**
	 * Remote states use the low hex digit (0x01 to 0x03) and local states the high one (0x10 to
	 * 0x30), so a local and a remote state can be ORed into one int without overlap.
	 */
	public static final int remote_connecting = 0x01;
	public static final int remote_connected = 0x02;
	public static final int remote_disconnecting = 0x03;
	public static final int local_connecting = 0x10;
	public static final int local_connected = 0x20;
	public static final int local_disconnecting = 0x30;
	/**
	 * 0x20 | 0x02 = 0x22. Within each digit the states are counted, not single bits:
	 * remote_disconnecting 0x03 contains the bit of remote_connected 0x02, so a check such as
	 * (state & remote_connected) != 0 also matches disconnecting, while (state & 0x0F) ==
	 * remote_connected does not.
	 */
	public static final int local_remote_connected = local_connected | remote_connected;
    /**
     * Plain sequential codes 0, 1 and 2, not bits, so they cannot be ORed together like the groups
     * above.
     */
    public static final int CONNECTED_TYPE_LOCAL = 0;
    public static final int CONNECTED_TYPE_P2P = 1;
    public static final int CONNECTED_TYPE_MQTT = 2;
	
	public static final String TERM_OF_SERVICE = "http://www.vendor.example/terms-of-service/";
	public static final String PRIVACY_POLICY = "http://www.vendor.example/privacy-policy/";

	public static final String MENU_BUY_BUZZI_URL = "http://www.vendor.example/buzzi/";
	public static final String MENU_ABOUT_BUZZI_URL = "http://www.vendor.example/about-us/";
	public static final String MENU_USER_MANUAL_URL = "http://www.vendor.example/downloads/";
	public static final String MENU_FAQ = "http://www.vendor.example/buzzi/#faq";
	/**
	 * Refers to the same constant, so changing PRIVACY_POLICY changes this value too.
	 */
	public static final String MENU_LEGAL_AND_PRIVACY_POLICY_URL = PRIVACY_POLICY;
    public static final String MENU_CONTACT_US = "http://www.vendor.example/contact-us/";
	
	/**
	 * 401 is the HTTP Unauthorized status code.
	 */
	public static final int CODE_TOKEN_EXPIRED = 401;
	
	/**
	 * Counts: a PIN is four characters, and at most three schedules are allowed.
	 */
	public static final int PIN_CODE_LENGTH = 4;
	public static final int LIMIT_SCHEDULE_NUMBER = 3;
	/**
	 * 20 * 1000 = 20000 ms, which is 20 seconds.
	 */
	public static final int TIMEOUT_REFRESH_ICON = 20 * 1000;	// ms
	
	public static final String SAMPLE_ELTERA_ID = "sample_user";
	public static final String SAMPLE_ELTERA_UID = "YOUR_SAMPLE_UID";
	public static final String SAMPLE_ELTERA_PASSWD = "YOUR_SAMPLE_PASSWORD";
	public static final String SAMPLE_DEVICE_ID = "600000755";
	public static final String SAMPLE_DEVICE_PINCODE = "";
	/**
	 * Plain enum with no fields, so toString and name() both return the identifier.
	 */
	public enum UIState {
		SHOW_WAITING_DIALOG, DISMISS_WAITING_DIALOG,
        NO_NETWORKCONNECTIVITY, CONNECTION_TIME_OUT
	}
	/**
	 * Results come in SUCCESS and FAILURE pairs for each operation; the Wi-Fi environment scan
	 * adds a PROCESSING state, and ON_DISCONNECT has no pair. Each constant passes its own
	 * identifier as its message, so toString matches name(); code that compares the toString text
	 * depends on these strings staying in step with the identifiers.
	 */
	public enum CallbackState {
		LOGIN_SUCCESS("LOGIN_SUCCESS"),
		LOGIN_FAILURE("LOGIN_FAILURE"),
		NO_NETWORK("NO_NETWORK"),
		
		CONNECT_SUCCESS("CONNECT_SUCCESS"),
		CONNECT_FAILURE("CONNECT_FAILURE"),
		CONNECT_OTHER("CONNECT_OTHER"),
		
		SEND_DATA_SUCCESS("SEND_DATA_SUCCESS"),
		SEND_DATA_FAILURE("SEND_DATA_FAILURE"),
		
		DISCONNECT_SUCCESS("DISCONNECT_SUCCESS"),
		DIECONNECT_FAILURE("DIECONNECT_FAILURE"),
		
		POWER_ON_SUCCESS("POWER_ON_SUCCESS"),
		POWER_ON_FAILURE("POWER_ON_FAILURE"),
		
		POWER_OFF_SUCCESS("POWER_OFF_SUCCESS"),
		POWER_OFF_FAILURE("POWER_OFF_FAILURE"),
		
		PAIRING_SUCCESS("PAIRING_SUCCESS"),
		PAIRING_FAILURE("PAIRING_FAILURE"),
		
		AUTH_SUCCESS("AUTH_SUCCESS"),				//Device give permission
		AUTH_FAILURE("AUTH_FAILURE"),				//Device not given permission
		
		SWITCH_SUCCESS("SWITCH_SUCCESS"),
		SWITCH_FAILURE("SWITCH_FAILURE"),
		
		SWITCH_TIMER_SUCCESS("SWITCH_TIMER_SUCCESS"),
		SWITCH_TIMER_FAILURE("SWITCH_TIMER_FAILURE"),
		
		REGISTER_SUCCESS("REGISTER_SUCCESS"),
		REGISTER_FAILURE("REGISTER_FAILURE"),
		
		RESET_PASSWD_SUCCESS("RESET_PASSWD_SUCCESS"),
		RESET_PASSWD_FAILURE("RESET_PASSWD_FAILURE"),
		
		SCAN_WIFI_SUCCESS("SCAN_WIFI_SUCCESS"), 		//Wifi Environment Scan done
		SCAN_WIFI_PROCESSING("SCAN_WIFI_PROCESSING"), 	//Wifi Environment Scan processing
		SCAN_WIFI_FAILURE("SCAN_WIFI_FAILURE"), 		//Wifi Environment Scan failure
		
		SCAN_LIST_SUCCESS("SCAN_LIST_SUCCESS"), 		//Wifi Scan List done
		SCAN_LIST_FAILURE("SCAN_LIST_FAILURE"), 		//Wifi Scan List failure
		
		CONNECT_WIFI_SUCCESS("CONNECT_WIFI_SUCCESS"), 	//Wifi Connect
		CONNECT_WIFI_FAILURE("CONNECT_WIFI_FAILURE"), 	//Wifi Connect Failure
		
		RESET_WIFI_SUCCESS("RESET_WIFI_SUCCESS"),
		RESET_WIFI_FAILURE("RESET_WIFI_FAILURE"),
		
		GET_DEVICE_PIN_CODE_SUCCESS("GET_DEVICE_PIN_CODE_SUCCESS"),
		GET_DEVICE_PIN_CODE_FAILURE("GET_DEVICE_PIN_CODE_FAILURE"),
		
		SET_DEVICE_PIN_CODE_SUCCESS("SET_DEVICE_PIN_CODE_SUCCESS"),
		SET_DEVICE_PIN_CODE_FAILURE("SET_DEVICE_PIN_CODE_FAILURE"),
		
		GET_DEVICE_LIST_SUCCESS("GET_DEVICE_LIST_SUCCESS"),
		GET_DEVICE_LIST_FAILURE("GET_DEVICE_LIST_FAILURE"),
		
		GET_GROUP_NAME_SUCCESS("GET_GROUP_NAME_SUCCESS"),
		GET_GROUP_NAME_FAILURE("GET_GROUP_NAME_FAILURE"),
		
		SET_GROUP_NAME_SUCCESS("SET_GROUP_NAME_SUCCESS"),
		SET_GROUP_NAME_FAILURE("SET_GROUP_NAME_FAILURE"),

		GROUP_CMD_SUCCESS("GROUP_CMD_SUCCESS"),
		GROUP_CMD_FAILURE("GROUP_CMD_FAILURE"),
		
		ADD_SCENE_TASK_SUCCESS("ADD_SCENE_TASK_SUCCESS"),
		ADD_SCENE_TASK_FAILURE("ADD_SCENE_TASK_FAILURE"),
		
		DEL_SCENE_TASK_SUCCESS("DEL_SCENE_TASK_SUCCESS"),
		DEL_SCENE_TASK_FAILURE("DEL_SCENE_TASK_FAILURE"),
		
		SET_SCENE_TASK_SUCCESS("SET_SCENE_TASK_SUCCESS"),
		SET_SCENE_TASK_FAILURE("SET_SCENE_TASK_FAILURE"),
		
		GET_SCENE_LIST_SUCCESS("GET_SCENE_LIST_SUCCESS"),
		GET_SCENE_LIST_FAILURE("GET_SCENE_LIST_FAILURE"),
		
		GET_SCENE_DETAIL_SUCCESS("GET_SCENE_DETAIL_SUCCESS"),
		GET_SCENE_DETAIL_FAILURE("GET_SCENE_DETAIL_FAILURE"),
		
		EXEC_SCENE_SUCCESS("EXEC_SCENE_SUCCESS"),
		EXEC_SCENE_FAILURE("EXEC_SCENE_FAILURE"),
		
		GET_PROFILE_SUCCESS("GET_PROFILE_SUCCESS"),
		GET_PROFILE_FAILURE("GET_PROFILE_FAILURE"),

		GET_STATUS_SUCCESS("GET_STATUS_SUCCESS"),
		GET_STATUS_FAILURE("GET_STATUS_FAILURE"),
		
		GET_TASK_LIST_SUCCESS("GET_TASK_LIST_SUCCESS"),
		GET_TASK_LIST_FAILURE("GET_TASK_LIST_FAILURE"),
		
		GET_TASK_SUCCESS("GET_TASK_SUCCESS"),
		GET_TASK_FAILURE("GET_TASK_FAILURE"),
		
		ADD_SCHEDULE_SUCCESS("ADD_SCHEDULE_SUCCESS"),
		ADD_SCHEDULE_FAILURE("ADD_SCHEDULE_FAILURE"),

		EDIT_SCHEDULE_SUCCESS("EDIT_SCHEDULE_SUCCESS"),
		EDIT_SCHEDULE_FAILURE("EDIT_SCHEDULE_FAILURE"),

		DELETE_SCHEDULE_SUCCESS("DELETE_SCHEDULE_SUCCESS"),
		DELETE_SCHEDULE_FAILURE("DELETE_SCHEDULE_FAILURE"),

		GET_SCHEDULE_SUCCESS("GET_SCHEDULE_SUCCESS"),
		GET_SCHEDULE_FAILURE("GET_SCHEDULE_FAILURE"),

		GET_SCHEDULE_LIST_SUCCESS("GET_SCHEDULE_LIST_SUCCESS"),
		GET_SCHEDULE_LIST_FAILURE("GET_SCHEDULE_LIST_FAILURE"),
		
		CHECK_FIRMWARE_SUCCESS("CHECK_FIRMWARE_SUCCESS"),
		CHECK_FIRMWARE_FAILURE("CHECK_FIRMWARE_FAILURE"),
		
		UPGRADE_FIRMWARE_SUCCESS("UPGRADE_FIRMWARE_SUCCESS"),
		UPGRADE_FIRMWARE_FAILURE("UPGRADE_FIRMWARE_FAILURE"),
		
		NEW_FIRMWARE_SUCCESS("NEW_FIRMWARE_SUCCESS"),
		NEW_FIRMWARE_FAILURE("NEW_FIRMWARE_FAILURE"),
		
		DEL_USER_SUCCESS("DEL_USER_SUCCESS"),
		DEL_USER_FAILURE("DEL_USER_FAILURE"),
		
		UNBIND_SUCCESS("UNBIND_SUCCESS"),
		UNBIND_FAILURE("UNBIND_FAILURE"),
		
		LIST_USER_DETAIL_SUCCESS("LIST_USER_DETAIL_SUCCESS"),
		LIST_USER_DETAIL_FAILURE("LIST_USER_DETAIL_FAILURE"),
		
		SET_PROFILE_SUCCESS("SET_PROFILE_SUCCESS"),
		SET_PROFILE_FAILURE("SET_PROFILE_FAILURE"),
		
		RESET_DEFAULT_SUCCESS("RESET_DEFAULT_SUCCESS"),
		RESET_DEFAULT_FAILURE("RESET_DEFAULT_FAILURE"),
		
		REMOVE_DEVICE_SUCCESS("REMOVE_DEVICE_SUCCESS"),
		REMOVE_DEVICE_FAILURE("REMOVE_DEVICE_FAILURE"),
		
		GET_DEV_INFO_SUCCESS("GET_DEV_INFO_SUCCESS"),
		GET_DEV_INFO_FAILURE("GET_DEV_INFO_FAILURE"),
		
		ENABLE_PROXY_BIND_SUCCESS("ENABLE_PROXY_BIND_SUCCESS"),
		ENABLE_PROXY_BIND_FAILURE("ENABLE_PROXY_BIND_FAILURE"),
		
		PROXY_BIND_SUCCESS("PROXY_BIND_SUCCESS"),
		PROXY_BIND_FAILURE("PROXY_BIND_FAILURE"),
		
		GET_NEIGHBOR_SUCCESS("GET_NEIGHBOR_SUCCESS"),
		GET_NEIGHBOR_FAILURE("GET_NEIGHBOR_FAILURE"),
		
		TEST_CMD_SUCCESS("TEST_CMD_SUCCESS"),
		TEST_CMD_FAILURE("TEST_CMD_FAILURE"),
		
		TEST_REPORT_SUCCESS("TEST_REPORT_SUCCESS"),
		TEST_REPORT_FAILURE("TEST_REPORT_FAILURE"),
		
		GET_DEVICE_TIME_SUCCESS("GET_DEVICE_TIME_SUCCESS"),
		GET_DEVICE_TIME_FAILURE("GET_DEVICE_TIME_FAILURE"),
		
		SET_DEVICE_TIME_SUCCESS("SET_DEVICE_TIME_SUCCESS"),
		SET_DEVICE_TIME_FAILURE("SET_DEVICE_TIME_FAILURE"),
		
		IR_LEARNING_SUCCESS("IR_LEARNING_SUCCESS"),
		IR_LEARNING_FAILURE("IR_LEARNING_FAILURE"),
		
		IR_REMOTE_SUCCESS("IR_REMOTE_SUCCESS"),
		IR_REMOTE_FAILURE("IR_REMOTE_FAILURE"),

		CHECK_IDENTIFIER_SUCCESS("CHECK_IDENTIFIER_SUCCESS"),
		CHECK_IDENTIFIER_FAILURE("CHECK_IDENTIFIER_FAILURE"),
		
		/**
		 * The semicolon after the last constant is required because fields and a constructor
		 * follow.
		 */
		ON_DISCONNECT("ON_DISCONNECT");
		
		/**
		 * Written only by the constructor below, once for each constant.
		 */
		private String message;
		
		/**
		 * Enum constructors are implicitly private and run once per constant when the enum class
		 * is initialized.
		 */
		CallbackState(String message) {
			this.message = message;
		}
		/**
		 * Only toString is changed: name() still gives the identifier and valueOf looks constants
		 * up by identifier, not by message.
		 */
		@Override
		public String toString() {
			
			return this.message;
		}
		
	}
	/**
	 * Ordinals follow declaration order, SELECT_DEVICE 0 and DEVICE_SETTING 1, so reordering the
	 * constants changes any stored ordinal().
	 */
	public enum ActivityType {
		SELECT_DEVICE, DEVICE_SETTING
	}

}
