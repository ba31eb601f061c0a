/*
 * Wraps one CloudAgent instance as a process-wide singleton that signs the user in to the cloud,
 * tracks every known device in the shared mGlobalDevices map, opens LAN or remote links to them,
 * and sends device commands as JSON text tagged by a numeric type and class. Replies and
 * device-pushed messages all flow into handleCallbackMessage, which updates the map and reports
 * one CallbackState ordinal to the single registered TLVCommandCallback or Android Handler, while
 * EventBus events tell screens to redraw. Timers drive LAN SSDP rescans, cloud list polling,
 * hourly re-login and internet checks, and Reservoir keeps device records between runs. setContext
 * must run before login and most other calls, because preference reads and network checks use the
 * static context.
 */
package com.eltera.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirClearCallback;
import com.anupcowkur.reservoir.ReservoirDeleteCallback;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.bee.Peer;
import com.bee.callback.ConnectCallback;
import com.bee.callback.DisconnectCallback;
import com.bee.callback.LoginCallback;
import com.bee.callback.LoginCallback.LoginResponse;
import com.bee.callback.LogoutCallback;
import com.bee.callback.RegistrationCallback;
import com.bee.callback.RemoveDeviceCallback;
import com.bee.callback.ResetPasswordCallback;
import com.eltera.buzzi.BUZZI;
import com.eltera.buzzi.databean.DeviceProfileBean;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.TimeBean;
import com.eltera.buzzi.event.AddBuzziCompleteEvent;
import com.eltera.buzzi.event.GetSunForecastEvent;
import com.eltera.buzzi.event.LogInEvent;
import com.eltera.buzzi.event.MultiCommandEvent;
import com.eltera.buzzi.event.UpgradedFWResult;
import com.eltera.cloud.Define.CallbackState;
import com.eltera.cloud.SunForecastBean.SunTimeBean;
import com.eltera.eventbus.NewFirmwareEvent;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;
import com.cloudAgent.CloudAgent;
import com.cloudAgent.CloudAgentCommand;
import com.cloudAgent.callback.AuthenticationCallback;
import com.cloudAgent.callback.CloudAgentCallback;
import com.cloudAgent.callback.SendCommandCallback;
import com.cloudAgent.callback.UserParingCallback;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CloudAgentCallback lets the agent built in the constructor report disconnects,
 * pushed commands, MQTT status changes, SSDP neighbor changes, service-manager notices and its own
 * log lines straight back into this singleton.
 */
public class TLVCommand implements CloudAgentCallback {

    private static final String TAG = "TLVCommand";

    /**
     * Chosen by setCallback. False makes sendHandleMessage cast mCallbackHandler to
     * TLVCommandCallback and pass only the state and payload; true makes it post an
     * android.os.Message that also carries the code and arg1 values.
     */
    private boolean mUseAndroidHandler;
    /**
     * Single receiver for every CallbackState report; a later setCallback replaces it, and while
     * it is null reports are only logged.
     */
    private Object mCallbackHandler;
    private CloudAgent mCloudAgent;
    /**
     * Device table keyed by device id, filled from the cache at construction, from LAN discovery,
     * from cloud polls and from MQTT reconnects. The map object itself is the lock that the
     * synchronized blocks touching entries use.
     */
    private Map<String, Device> mGlobalDevices;
    /**
     * Device id to pending firmware version, written by checkFirmwareCallback when a reply names a
     * new_version and removed when a disconnect for that id succeeds.
     */
    private Map<String, String> mUpgradeDevice;
    /**
     * Authentication success stores a nonce per device id here; sendCommand and PING_PONG attach
     * it to every later command for that device, and logout clears the whole map.
     */
    private static Map<String, String> mDeviceUserNonces = new HashMap<String, String>();
    /**
     * Ids listed in the most recent proxy_bind request; a successful proxy_bind reply saves each
     * one through PrefUtility.setPrefNewDevice.
     */
    private List<String> mDIDDevices;
    /**
     * Latest device list returned by the cloud poll. It is null before the first successful poll
     * and after logout, so readers check for null before calling isInMQTTDevice.
     */
    private ArrayList<Device> mMQTTDevices;
    /**
     * Hourly re-login timer, created once by the first successful login and torn down by logout.
     */
    private Timer mReLoginTimer;
    private TimerTask mReLoginTimerTask;
    /**
     * Wall-clock milliseconds of the last reLogin call, starting at 0. checkconnection and a
     * failed login only trigger another re-login once more than three seconds have passed since
     * it.
     */
    private long relogintime;
    private Device mDevice;
    private long startSerial = 0L;

    private static final int RELOGIN_INTERVAL = 60 * 60000 ;//1 hour

    /**
     * Process-wide mode switches: PRODUCT_MODE picks the server in switchServer, QC_MODE lets a
     * local link fetch device data on any network, RL_MODE turns true after a successful cloud
     * poll and allows a re-login after a failed login, and LOCAL_CHECKING is true while the LAN
     * rescan timer runs.
     */
    public static boolean PRODUCT_MODE = true, QC_MODE = false, AP_MODE = false, RL_MODE = false, LOCAL_CHECKING = false, INTERNAL_TEST = false;
    /**
     * CHECK_SERVER is the address CheckInternettask opens to decide whether the internet is
     * reachable; switchServer chooses between the two cloud URLs.
     */
    public static String PRODUCT_SERVER = "https://api.cloud.example", DEV_SERVER = "https://dev.cloud.example" , WEATHER_PRODUCT_SERVER = "https://weather.cloud.example", WEATHER_DEVELOPER_SERVER = "https://weather-dev.cloud.example", CHECK_SERVER = "http://www.ntp.org/";
    /**
     * Counts LAN rescan ticks so the local timer can stop itself; reset whenever that timer starts
     * or is cancelled.
     */
    public static int localscantimes = 0;

    /**
     * Applies reply JSON to Device objects for profile, PIN, power and status updates; each call
     * to it in this class is made while holding the mGlobalDevices lock.
     */
    private DeviceInfoRefresher mDeviceRefresher;
    /**
     * Null means the timer is stopped. The local and remote start methods check for null so
     * repeated calls do not stack timers; startCheckInternet does not, so its caller in
     * getDeviceListFromCloud checks first.
     */
    private Timer localUpdateTimer, remoteUpdateTimer, checkInternetTimer;
    /**
     * Periods in milliseconds: 2000 between LAN rescans, 5000 between cloud list polls, and 60,000
     * between internet checks.
     */
    private static final int INTERVAL_LOCAL_SSDP = 2000, INTERNAL_REMOTE_LIST = 5000, INTERNET_CHECK = 60 * 1000;

    /**
     * The one instance, created on the first getInstance call and never replaced afterwards.
     */
    private static TLVCommand mTLVCommand;

    /**
     * Static context set by setContext, or by login when given one; preference reads, network
     * checks and isExpirated all read it, so it must be set before they run.
     */
    private static Context mContext;
    private static final int CONNECTED_TO_MQTT_SERVER = 6;

    /**
     * Reservoir key of the cached sun forecast, written by updateSunForecstCache and deleted by
     * clearSunForecastCache, which logout calls.
     */
    public static final String KEY_SUN_FORECAST_CACHE = "KEY_SUN_FORECAST_CACHE";
    /**
     * Reservoir key under which the list of bound device ids is stored; each id in that list is in
     * turn the key of that device's cached Device record.
     */
    private final String KEY_BINDING_LIST_CACHE = "KEY_BINDING_LIST_CACHE";
    /**
     * Set by a successful login and cleared by logout; proxyBind only adds the user id when this
     * holds a token.
     */
    private LoginResponse mLoginResponse;
    /**
     * Current sun forecast; getSunForecastByZip first sets a placeholder and later swaps in the
     * downloaded bean.
     */
    public SunForecastBean mSunForecastBean;

    /**
     * Non-Handler receiver: handleCallback gets the CallbackState ordinal and payload object, but
     * not the code or arg1 values that the Handler path carries.
     */
    public interface TLVCommandCallback {
        void handleCallback(int command, Object object);
    }

    /**
     * Re-reads the product mode from preferences on every call but only applies it to the server
     * when the instance is first built; an existing instance moves between servers only through
     * setIsProductMode. The package lookup just logs the app version, and only before first
     * creation.
     */
    public static TLVCommand getInstance(Context context) {
        PRODUCT_MODE = PrefUtility.getIsProductMode(context) ;
        if (mTLVCommand == null) {

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                Log.d(TAG,"App versionName="+pInfo.versionName + " build#" + pInfo.versionCode);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return getInstance();
    }

    /**
     * Builds the singleton on first use with a 30,000 ms request timeout, then points it at the
     * server and keys for the current mode.
     */
    public static TLVCommand getInstance() {
        if (mTLVCommand == null) {
            mTLVCommand = new TLVCommand();
            mTLVCommand.mCloudAgent.setRequestTimeout(30 * 1000);
            // Runs only after mTLVCommand is assigned, because switchServer and setService
            // dereference the static instance rather than this.
            mTLVCommand.switchServer();
            Log.d(TAG,"Bee Version = " + mTLVCommand.mCloudAgent.getRememberableVersion());
        }
        return mTLVCommand;
    }

    /**
     * setEzSchedule maps these to the strings device, group and scene; any value other than GROUP
     * or SCENE sends device.
     */
    public enum SCHEDULE_TYPE {
        DEVICE,
        GROUP,
        SCENE
    }

    /**
     * Returns how long ago reLogin last ran. Because relogintime starts at 0, the first call
     * returns the full epoch time, which easily passes the three-second checks, so the first
     * automatic re-login is never held back.
     */
    private long passedtime_ms() {
        String strexpirationtime = PrefUtility.getExpirationTime(mContext);
        long systime = System.currentTimeMillis();
        Long ddt =  systime - relogintime;
        return ddt;
    }

    /**
     * Returns true when the saved token expiration is missing or less than 30 minutes away,
     * including already past. Example: with 20 minutes left the difference is 1,200,000 ms, below
     * 1,800,000, so it reports expired; with 45 minutes left it does not.
     */
    public static boolean isExpirated() {
        boolean blexpirated = false;
        // Read from the static context, so setContext or login must have run first.
        String strexpirationtime = PrefUtility.getExpirationTime(mContext);

        if (strexpirationtime.isEmpty()) return true;
        long systemTime = System.currentTimeMillis();

        // The parse pattern must match the string saved by login, which swaps the T for a space
        // and drops the Z, so a value shaped like yyyy-MM-dd HH:mm:ss.SSS parses as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat sdf_taipei = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf_taipei.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        // The current time is formatted and parsed back through the same UTC format, so both sides
        // are cut to the same millisecond pattern before the subtraction.
        String nowTime = sdf.format(systemTime);
        sdf_taipei.format(systemTime);
        Date dtexpirationtime = sdf.parse(strexpirationtime, new ParsePosition(0));
        Date dt = sdf.parse(nowTime, new ParsePosition(0));
        Long ddt =  dtexpirationtime.getTime() - dt.getTime();

        // 30 × 60 × 1000 = 1,800,000 ms; a negative difference, meaning the expiration has already
        // passed, also falls below this.
        if (ddt < 30 * 60 * 1000) {
            blexpirated = true;
        }
        return blexpirated;
   }

    /**
     * Private so only getInstance builds it. The agent gets this object as its callback, and the
     * cached bound devices start loading asynchronously, so the device map may fill in shortly
     * after the constructor returns.
     */
    private TLVCommand() {
        mCloudAgent = new CloudAgent(TLVCommand.this);
        mGlobalDevices = new ArrayMap<String, Device>();
        mUpgradeDevice = new ArrayMap<String, String>();
        mDIDDevices = new ArrayList<String>();
        mDeviceRefresher = new DeviceInfoRefresher();
        getBindingListCache();
    }

    /**
     * Scans the current LAN peer list, already limited to BUZZI-type peers, for the id while
     * ignoring case; false when no peer matches or the list is empty.
     */
    public boolean isbuzziinlan(String deviceID) {
        boolean isLANDevices = false ;
        List<Device> localPeerList = mTLVCommand.getLocalPeerList();
        if (localPeerList != null) {
            for (Device peer : localPeerList ) {
                if (peer.getGid().equalsIgnoreCase(deviceID)) {
                    isLANDevices = true;
                    break;
                }
            }
        }
        return isLANDevices;
    }

    /**
     * Treats the device as linked when its status has either bit of 0x22 set or the agent counts
     * at least one connection. Example: status 0x20 gives 0x20 & 0x22 = 0x20, so true; status 0x01
     * gives 0, and then only the connection count decides.
     */
    public boolean checkconnection(String deviceID) {
        boolean blconn;
        blconn = false ;
        int conn_status =  mCloudAgent.getConnectionStatusAll(deviceID);
        if ((conn_status & 0x22) > 0) blconn = true;
        if (mCloudAgent.getConnectionNumber(deviceID) >= 1 ) blconn = true;
        return blconn;
    }

    /**
     * Reconnect pass over every known device. With MQTT down it only tries a re-login, at most
     * once per three seconds, and stops. Otherwise each device without a link is tried locally if
     * it is on the LAN, else remotely if the cloud reports it online, else marked offline; devices
     * that get an attempt are marked connecting, start their multi-command timer and trigger a
     * redraw event.
     */
    public void checkconnection() {
        List<String> deviceIdLists;

        if (!mCloudAgent.getMqttStatus()) {
            if (passedtime_ms() > (3 * 1000)) {
                reLogin();
            }
            return;
        }

        synchronized (mGlobalDevices) {
            // Loops over a copy of the keys, so entries replaced during the pass, for example by
            // the cloud list request in isDeviceOnline, do not disturb the iteration.
            deviceIdLists = new ArrayList<>(mGlobalDevices.keySet());
            if (deviceIdLists.isEmpty()) return;
            for (final String deviceId : deviceIdLists) {
                boolean tf = checkconnection(deviceId);
                boolean blconnect;
                if (!tf) {
                    final Device device = mGlobalDevices.get(deviceId);
                    blconnect = false;
                    // LAN devices are flagged local and not remote before the local connect, so
                    // the entry shows the link kind while the attempt is pending.
                    if (true == isbuzziinlan(deviceId)) {
                        mGlobalDevices.get(deviceId).setLocal(true);
                        mGlobalDevices.get(deviceId).setRemote(false);
                        TLVCommand.this.connectLocal(deviceId, new LocalConnectCallback());
                        blconnect = true;
                    } else {
                        mGlobalDevices.get(deviceId).setLocal(false);
                        mGlobalDevices.get(deviceId).setRemote(true);
                        // isDeviceOnline reads the entry's current online flag; the cloud request
                        // it starts updates the entry later on its own callback.
                        if (true == isDeviceOnline(deviceId) ) {
                            TLVCommand.this.connectRemote(deviceId, new RemoteConnectCallback());
                            blconnect = true;
                        } else {
                            mGlobalDevices.get(deviceId).setOnline(false);
                        }
                    }
                    if (true == blconnect) {
                        mGlobalDevices.get(deviceId).setConnecting(true);
                        mGlobalDevices.get(deviceId).startMultiCmdTimer();
                        EventBus.getDefault().post(new MultiCommandEvent(deviceId));
                    }
                }
            }
        }
    }

    /**
     * Selects the cloud URL and API key pair for PRODUCT_MODE. It writes through mTLVCommand, so
     * it only works once the singleton has been assigned.
     */
    private void switchServer() {
        if (PRODUCT_MODE) {
            Log.d(TAG, "=== This version is in product mode !!! ===");
            mTLVCommand.mCloudAgent.setCloudServerUrl(PRODUCT_SERVER);
            setService("YOUR_PRODUCT_API_KEY", "YOUR_PRODUCT_API_SECRET");
        }
        else {
            Log.d(TAG,"=== This version is in developer mode !!! ===");
            mTLVCommand.mCloudAgent.setCloudServerUrl(DEV_SERVER);
            setService("YOUR_DEV_API_KEY", "YOUR_DEV_API_SECRET");
        }
    }

    /**
     * Passes 0 to the agent's SSDP switch to stop LAN discovery; does nothing while no agent
     * exists.
     */
    public void stopSSDP() {
        if(mCloudAgent != null) mCloudAgent.ssdpEnable(0);
    }

    /**
     * Passes 3 to the agent's SSDP switch to start LAN discovery.
     */
    public void startSSDP() {
        if(mCloudAgent != null) mCloudAgent.ssdpEnable(3);
    }

    /**
     * Registers the report receiver on the singleton and chooses the delivery path by runtime
     * type: a TLVCommandCallback is called directly, a Handler receives Messages. An object of
     * neither type leaves the path flag as it was.
     */
    public void setCallback(Object callback) {

        mTLVCommand.mCallbackHandler = callback;
        if (callback instanceof TLVCommandCallback) {
            mUseAndroidHandler = false;
        } else if (callback instanceof Handler) {
            mUseAndroidHandler = true;
        }
    }

    /**
     * Stores the static context and registers this handset's ANDROID_ID and package name with the
     * agent.
     */
    public void setContext(Context context) {
        mContext = context;
        setMobileInfo(context);
    }

    /**
     * Unlike getInstance(Context), this also re-points an existing instance at the matching server
     * and keys.
     */
    public static void setIsProductMode (boolean isProduct) {
        PRODUCT_MODE = isProduct;
        if (mTLVCommand != null) mTLVCommand.switchServer();
    }

    /**
     * Type 1, class 3 carries user and binding commands. The PIN is escaped so quotes or
     * backslashes keep the JSON valid, and the reply is handled by the set_pin branch of
     * handleCallbackMessage.
     */
    public void setDevicePinCode(String deviceId, String pinCode) {
        sendCommand(1, 3, deviceId, "set_pin", String.format("{\"pin\":\"%s\"}", escapeJson(pinCode)));
    }

    /**
     * The PIN arrives in the get_pin reply branch, which stores it on the device entry and reports
     * it.
     */
    public void getDevicePinCode(String deviceId) {
        sendCommand(1, 3, deviceId, "get_pin", "");
    }

    public LoginResponse getLoginResponse() {
        return mLoginResponse;
    }


    /**
     * Exceptions from the agent are printed and swallowed so the caller continues.
     */
    private static void setService(String apiKey, String apiSecret) {
        try {
            mTLVCommand.mCloudAgent.setService(apiKey, apiSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the platform's ANDROID_ID for this handset and passes it to the agent together with
     * the package name.
     */
    public void setMobileInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "setMobileInfo(), androidId = " + androidId);
        mCloudAgent.setMobileInfo(androidId, context.getPackageName());
    }

    /**
     * Signs in with a login id and password. When a context is given it becomes the static context
     * and the credentials are saved, which is where reLogin reads them back later. Nothing is sent
     * if either value is null. Outcomes go to the report receiver and out as a LogInEvent.
     */
    public void login(String arg, String password, final Context context ) {

        Log.e(TAG, "login with " + arg );
        if (context != null)
        {
            mContext = context;
            PrefUtility.setPrefLoginData(context, arg, password);
        }

        if (arg != null && password != null) {
            mCloudAgent.login(arg.toLowerCase(Locale.US), password, new LoginCallback() {
                @Override
                public void onFailure(String loginId, int errorCode) {
                    Log.e(TAG, String.format("Login Failure: login id = %s, error code = %d (%s)",
                            loginId, errorCode, mCloudAgent.getDescription(errorCode)));
                    EventBus.getDefault().post(new LogInEvent(false, null));

                    // 401 means rejected credentials and ends in LOGIN_FAILURE. Any other error is
                    // reported as NO_NETWORK and, once a cloud poll has succeeded (RL_MODE),
                    // retried through reLogin subject to the three-second gap.
                    if (errorCode == 401) {
                        sendEmptyHandleMessage(CallbackState.LOGIN_FAILURE.ordinal());
                    } else  {
                        if (RL_MODE && passedtime_ms() > (3 * 1000)) reLogin();
                        sendEmptyHandleMessage(CallbackState.NO_NETWORK.ordinal());
                    }
                }

                @Override
                public void onSuccess(String loginID, LoginResponse loginResponse) {
                    long systemTime = System.currentTimeMillis();

                    Log.i(TAG, String.format("Login Success: login id = %s, uid = %s", loginResponse.mobile, loginResponse.uid));
                    // Kept for getLoginResponse and proxyBind until logout clears it.
                    mLoginResponse = loginResponse;

                    loginResponse.showInfo();

                    PrefUtility.setLastLoginState(mContext, true);
                    PrefUtility.setUid(mContext, loginResponse.uid);
                    PrefUtility.setUserName(mContext, loginResponse.username);
                    // The expiration is reshaped to the pattern isExpirated parses: for a value
                    // ending in T08:30:00.000Z the T becomes a space and the Z is dropped, leaving
                    // 08:30:00.000 after the date.
                    PrefUtility.setExpirationTime(mContext, loginResponse.expiration.replace("T", " ").replace("Z",""));

                    EventBus.getDefault().post(new LogInEvent(true, loginResponse));

                    // Analytics tagging is best effort: any failure, such as an application class
                    // other than BUZZI, is printed and the login still completes.
                    try {
                        BUZZI application = (BUZZI) mContext.getApplicationContext();

                        Tracker t = application.getDefaultTracker();
                        t.set("&uid", String.format("%s+%s", loginResponse.username, loginResponse.email));
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Login")
                                .setAction("User Sign In")
                                .build());
                        Log.d(TAG, "GA setUID = " + String.format("%s+%s", loginResponse.username, loginResponse.email));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    sendEmptyHandleMessage(CallbackState.LOGIN_SUCCESS.ordinal());

                    // The hourly re-login timer is started only once; later logins, including the
                    // ones the timer itself makes, reuse it.
                    if (mReLoginTimer == null) {
                        TLVCommand.this.startReLoginTimer();
                    }
                    // Right after login the LAN is scanned so devices on the same network start
                    // connecting locally.
                    TLVCommand.this.discoverSsdpFromLocalList();

                    // Tags crash reports with the signed-in user's id, email and name.
                    Crashlytics.setUserIdentifier(mLoginResponse.uid);
                    Crashlytics.setUserEmail(mLoginResponse.email);
                    Crashlytics.setUserName(mLoginResponse.username);
                }
            });
        }
    }

    /**
     * Signs out and drops all per-user state. Cloud polling stops first so a later poll does not
     * refill the device map; then the login, cloud list, forecast and timer are cleared, every
     * connected peer is disconnected, the map and nonces are emptied, and the agent logs out.
     */
    public void logout() {
        cancelRemoteUpdateTimer();
        mLoginResponse = null;
        mMQTTDevices = null;
        mSunForecastBean = null;
        cancelReLoginTimer();
        clearSunForecastCache();
        PrefUtility.setLastLoginState(mContext, false);

        // Disconnects complete asynchronously, so their success callbacks may find the map already
        // cleared below and then only update the upgrade table.
        List<Device> list = getConnectedPeerList();
        for (int i = 0; i < list.size(); i++) {
            disconnect(list.get(i).getGid());
        }
        synchronized (mGlobalDevices) {
            mGlobalDevices.clear();
        }
        mDeviceUserNonces.clear();
        mCloudAgent.logout(new LogoutCallback() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "logout onCompleted");
            }
        });
    }

    /**
     * Builds fresh Device objects from the agent's LAN peers, keeping only those whose type is
     * BUZZI in any letter case; the peer name fills the mac field and each copy starts unpaired
     * and local.
     */
    public List<Device> getLocalPeerList() {
        List<Device> devices = new ArrayList<Device>();

        List<Peer> peerList = mCloudAgent.getPeerListInCurrentLAN();

        for (Peer peer : peerList) {
            if (peer.deviceType.equalsIgnoreCase("BUZZI")) {
                Device dev = new Device();
                dev.setGid(peer.id);
                dev.setMac(peer.name);
                dev.setIp(peer.ip);
                dev.setPaired(false);
                dev.setType(peer.deviceType);
                dev.setLocal(true);
                devices.add(dev);
            }
        }
        return devices;
    }

    /**
     * Builds fresh Device objects for every peer the agent holds a link to; a peer whose cid is -1
     * is marked paired, the same test isUsedMqttConnection applies.
     */
    public List<Device> getConnectedPeerList() {
        List<Device> devices = new ArrayList<Device>();
        List<Peer> peerList = mCloudAgent.getConnectedPeerList();

        for (Peer peer : peerList) {
            Device dev = new Device();
            dev.setGid(peer.id);
            dev.setMac(peer.name);
            dev.setPaired(peer.cid == -1);
            dev.setIp(peer.ip);
            dev.setType(peer.deviceType);
            devices.add(dev);
        }
        return devices;
    }

    /**
     * Lets the agent choose the link kind; the result reaches the report receiver through
     * connectionCommonCB.
     */
    public void connect(String deviceId) {
        Log.e(TAG, "connecting to " + deviceId + "...");
        mCloudAgent.connect(deviceId, connectionCommonCB);
    }

    /**
     * The local and remote variants without a callback also report through connectionCommonCB; the
     * overloads taking a callback are the ones the reconnect logic uses.
     */
    public void connectLocal(String deviceId) {
        Log.e(TAG, "connecting to local device " + deviceId + "...");
        mCloudAgent.localConnect(deviceId, connectionCommonCB);
    }

    public void connectLocal(String deviceId, ConnectCallback connectCallback) {
        Log.e(TAG, "connecting to local device " + deviceId + "...");
        mCloudAgent.localConnect(deviceId, connectCallback);
    }

    public void connectRemote(String deviceId) {
        Log.e(TAG, "connecting to remote device " + deviceId + "...");
        mCloudAgent.remoteConnect(deviceId, connectionCommonCB);
    }

    public void connectRemote(String deviceId, ConnectCallback connectCallback) {
        Log.e(TAG, "connecting to remote device " + deviceId + "...");
        mCloudAgent.remoteConnect(deviceId, connectCallback);
    }

    public void disconnect(String peerId) {
        disconnect(peerId, false);
    }

    /**
     * Always posts a redraw event for the peer. isBeeDisconnect true, as passed by onDisconnected
     * after the agent has already dropped the link, skips the agent call; otherwise every link to
     * the peer is closed and, on success, the entry is marked idle and its pending firmware
     * upgrade is forgotten.
     */
    public void disconnect(final String peerId, boolean isBeeDisconnect) {
        Log.d(TAG, "*************** disconnect, peerId = " + peerId + " ***************");
        EventBus.getDefault().post(new MultiCommandEvent(peerId));
        if (!isBeeDisconnect) {
            mCloudAgent.disconnectAll(peerId, new DisconnectCallback() {
                @Override
                public void onFailure(String peerId, int cid, int errorCode) {
                    Log.e(TAG, String.format("recv <- Disconnect Failure: peerId = %s, cid = %d, error code = %d (%s)",
                            peerId, cid, errorCode, mCloudAgent.getDescription(errorCode)));
                    sendEmptyHandleMessage(CallbackState.DIECONNECT_FAILURE.ordinal());
                }

                @Override
                public void onSuccess(String peerId, int cid) {
                    Log.e(TAG, String.format("recv <- Disconnect Success: peerId = %s, cid = %d", peerId, cid));
                    sendEmptyHandleMessage(CallbackState.DISCONNECT_SUCCESS.ordinal());
                    synchronized (mGlobalDevices) {
                        Device device = mGlobalDevices.get(peerId);
                        if (device != null) {
                            device.setConnected(false);
                            device.setConnecting(false);
                            EventBus.getDefault().post(new MultiCommandEvent(peerId));
                        }
                        mUpgradeDevice.remove(peerId);
                    }
                }
            });
        }
    }

    /**
     * Drops only the remote link to a peer; both outcomes are logged and the device entry is left
     * untouched.
     */
    public void disconnectRemote(String peerId) {
        mCloudAgent.disconnectRemote(peerId, new DisconnectCallback() {
            @Override
            public void onSuccess(String pid, int cid) {
                Log.e(TAG, String.format("recv <- disconnectRemote Success: peerId = %s, cid = %d", pid, cid));
            }

            @Override
            public void onFailure(String pid, int cid, int eid) {
                Log.e(TAG, String.format("recv <- disconnectRemote Failure: peerId = %s, cid = %d, error code = %d (%s)", pid, cid,
                        eid, mCloudAgent.getDescription(eid)));
            }
        });
    }

    /**
     * Pairs the signed-in user, by the uid saved at login, with a device using its PIN. On success
     * the returned user key is stored on the device's entry, where authentication needs it next,
     * so the id must already be in the device map.
     */
    public void pairing(final String deviceId, String pinCode) {
        Log.e(TAG, "Start Pairing... pinCode = " + pinCode);
        String uid = PrefUtility.getUid(mContext);
        mCloudAgent.userParing(uid, deviceId, pinCode, new UserParingCallback() {

            @Override
            public void onSuccess(String userId, String deviceId, String devicePinCode, String userKey) {
                Log.e(TAG, String.format("recv <- Pairing Success: UID:%s, GID:%s, PinCode:%s, User Key: ", userId, deviceId, devicePinCode, userKey));
                synchronized (mGlobalDevices) {
                    mGlobalDevices.get(deviceId).setUserKey(userKey);
                }
                sendHandleMessage(CallbackState.PAIRING_SUCCESS.ordinal(), 0, 0, deviceId);
            }

            @Override
            public void onFailure(String userId, String deviceId, String devicePinCode, String returnCode, int errorCode) {
                Log.e(TAG, "recv <- Paring Failure: " + mCloudAgent.getDescription(errorCode));
                Log.d(TAG, "pairing() userId code = " + userId);
                Log.d(TAG, "pairing() error code = " + errorCode);
                Log.d(TAG, "pairing() returnCode code = " + returnCode);

                sendHandleMessage(CallbackState.PAIRING_FAILURE.ordinal(), errorCode, 0, mCloudAgent.getDescription(errorCode));
            }
        });
        Log.e(TAG, "mCloudAgent.getUid() = " + mCloudAgent.getUid());
    }

    /**
     * Second step after pairing; it needs the stored user key and returns early with a log line
     * when there is none. Success saves the returned nonce, which sendCommand then attaches to
     * every command for the device, and marks the entry paired.
     */
    public void authentication(final String deviceId) {
        Log.e(TAG, "Start Authentication...");
        if (mGlobalDevices.get(deviceId) == null || mGlobalDevices.get(deviceId).getUserKey() == null || mGlobalDevices.get(deviceId).getUserKey().length() == 0) {
            Log.e(TAG, "No user key available for device: " + deviceId + ", should fo pairing first.");
            return;
        }
        Log.d(TAG, "User key available for device: " + deviceId);
        String uid = mCloudAgent.getUid();
        mCloudAgent.authentication(uid, deviceId, mGlobalDevices.get(deviceId).getUserKey(), new AuthenticationCallback() {
            @Override
            public void onSuccess(String userId, String deviceId, String userKey, String userNonce) {
                Log.e(TAG, "recv <- Authentication Success");
                mDeviceUserNonces.put(deviceId, userNonce);
                synchronized (mGlobalDevices) {
                    mGlobalDevices.get(deviceId).setPaired(true);
                }
                sendEmptyHandleMessage(CallbackState.AUTH_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(String userId, String deviceId, String userKey, int errorCode) {
                Log.e(TAG, "recv <- Authentication Failure: " + mCloudAgent.getDescription(errorCode));
                sendHandleMessage(CallbackState.AUTH_FAILURE.ordinal(), errorCode, 0, mCloudAgent.getDescription(errorCode));
            }

        });
    }

    /**
     * Type 2, class 5 carries power commands; these two send the bare value on or off under the
     * power command, answered through POWER_ON_SUCCESS or POWER_ON_FAILURE.
     */
    public void sendSystemPowerOn(String deviceId) {
        sendCommand(2, 5, deviceId, "power", "on");
    }

    public void sendSystemPowerOff(String deviceId) {
        sendCommand(2, 5, deviceId, "power", "off");
    }

    /**
     * set_power sends a JSON body instead; its reply updates the cached power state and sets the
     * countdown to 0.
     */
    public void sendSwitchPowerOn(String deviceId) {
        sendCommand(2, 5, deviceId, "set_power", "{\"power\":\"on\"}");
    }

    public void sendSwitchPowerOff(String deviceId) {
        sendCommand(2, 5, deviceId, "set_power", "{\"power\":\"off\"}");
    }

    /**
     * Switches the outlet on or off with a countdown. The interval is stored on the local profile
     * before sending, which needs the device entry and its profile to exist; the reply branch then
     * takes the countdown from the device's answer.
     */
    public void sendSwitchPowerTimer(String deviceId, String interval, boolean powerStatus) {
        synchronized (mGlobalDevices) {
            mGlobalDevices.get(deviceId).getProfile().setPowerCountDown(interval);
        }
        String status = "off";
        if (powerStatus) {
            status = "on";
        }
        String command = String.format("{\"power\":\"%s\",  \"countdown\":\"%s\"}", status, escapeJson(interval));

        mTLVCommand.sendCommand(2, 5, deviceId, "set_power", command);
    }

    /**
     * Type 1, class 8 carries Wi-Fi setup; scan_wifi may first answer with code -1, reported as
     * SCAN_WIFI_PROCESSING, before the list arrives.
     */
    public void scanWifi(String deviceId) {
        sendCommand(1, 8, deviceId, "scan_wifi", "");
    }

    /**
     * Fetches the list from the last scan; the reply becomes a list of WLANPoint objects.
     */
    public void listWifi(String deviceId) {
        mTLVCommand.sendCommand(1, 8, deviceId, "scan_list", "");
    }

    public void resetWifi(String deviceId) {
        mTLVCommand.sendCommand(1, 8, deviceId, "wifi_reset", "");
    }

    /**
     * Type 49, class 0 carries task commands; list and single-task replies are passed on as raw
     * JSON text.
     */
    public void getTasks(String deviceId) {
        sendCommand(49, 0, deviceId, "get_task_list", "");
    }

    public void getTaskWithId(String deviceId, String taskId) {
        sendCommand(49, 0, deviceId, "get_task", "{\"task_id\":\"" + escapeJson(taskId) + "\"}");
    }

    /**
     * Adds a task whose cmd_set array is the tlv text inserted as is, so the caller must pass
     * valid comma-separated JSON elements; read_only is sent as the string true or false.
     */
    public void addNewTask(String deviceId, String taskName, boolean readOnly, String tlv) {
        sendCommand(49, 0, deviceId, "add_task",
                "{\"name\":\"" + escapeJson(taskName) + "\",\"read_only\":\"" + (readOnly ? "true" : "false") + "\",\"cmd_set\":[" + tlv + "]}");
    }

    /**
     * Type 47, class 0 carries schedules. Every field goes as a JSON string, the repeat fields not
     * set here as empty strings, and weekDay becomes the single element of repeat_week_day.
     */
    public void addSchedule(String schduleName, String deviceId, long startTime, long stopTime, long beginTime, long untilTime, String weekDay, String startTask, String stopTask, boolean isEnable, String timezone) {
        String enable = "false";
        if (isEnable) {
            enable = "true";
        }
        // until_time is startTime plus 315,360,000 seconds, which is 3650 days of 86,400 seconds.
        // A successful add makes the reply branch re-read every schedule with getSchedule(pid,
        // all).
        sendCommand(47, 0,
                deviceId, "add_schedule",
                "{\"name\":\"" + escapeJson(schduleName) +
                        "\",\"enable\":\"" + enable
                        + "\",\"auto_delete\":\"" + "\",\"timezone\":\"" + escapeJson(timezone)
                        + "\",\"start_time\":\"" + startTime + "\",\"stop_time\":\"" + stopTime
                        + "\",\"repeat_times\":\"" + "\",\"begin_time\":\"" + beginTime
                        + "\",\"until_time\":\"" + (startTime + 315360000) //10 years
                        + "\",\"repeat_day\":\"\",\"repeat_week_day\":[\"" + escapeJson(weekDay) + "\"],\"repeat_week\":\"\",\"repeat_month\":\"\",\"repeat_month_day\":\"\",\"interval_period\":\"\",\"interval_repeat\": \"\",\"start_task\": \"" + escapeJson(startTask) + "\",\"stop_task\":\"" + escapeJson(stopTask) + "\"}");
    }

    /**
     * Same body as addSchedule plus the schedule id and its revision; a successful edit also
     * triggers a full schedule re-read.
     */
    public void editSchedule(String id, String schduleName, String deviceId, long startTime, long stopTime, long beginTime, long untilTime, String weekDay, String startTask, String stopTask, String revison, boolean isEnable, String timezone) {
        String enable = "false";
        if (isEnable) {
            enable = "true";
        }
        sendCommand(47, 0,
                deviceId, "edit_schedule",
                "{\"id\":\"" + escapeJson(id) + "\",\"name\":\"" + escapeJson(schduleName) +
                        "\",\"enable\":\"" + enable +
                        "\",\"auto_delete\":\"\",\"timezone\":\"" + escapeJson(timezone) +
                        "\",\"start_time\":\"" + startTime + "\",\"stop_time\":\"" + stopTime +
                        "\",\"repeat_times\":\"" + "\",\"begin_time\":\"" + beginTime +
                        "\",\"until_time\":\"" + (startTime + 315360000) + //10 years
                        "\",\"repeat_day\":\"\",\"repeat_week_day\":[\"" + escapeJson(weekDay) +
                        "\"],\"repeat_week\":\"\",\"repeat_month\":\"\",\"repeat_month_day\":\"\",\"interval_period\":\"\",\"interval_repeat\": \"\",\"start_task\": \"" + escapeJson(startTask) + "\",\"stop_task\":\"" + escapeJson(stopTask) + "\", \"revision\":\"" + escapeJson(revison) + "\"}");
    }

    /**
     * The single id is sent as a one-element id array.
     */
    public void delSchedule(String deviceId, String scheduleId) {
        String command = String.format("{\"id\":[\"%s\"]}",escapeJson(scheduleId));
        sendCommand(47, 0, deviceId, "delete_schedule", command);
    }

    /**
     * Passing all as the id, as the add and edit reply branches do, asks for every schedule; the
     * reply text is stored on the device entry.
     */
    public void getSchedule(String deviceId, String scheduleId) {
        sendCommand(47, 0, deviceId, "get_schedule", "{\"id\":\"" + escapeJson(scheduleId) + "\"}");
    }

    public void getScheduleList(String deviceId) {
        sendCommand(47, 0, deviceId, "get_schedule_list", "");
    }

    /**
     * Type 1, class 1 carries system commands; the time reply stores the device's time zone on its
     * entry.
     */
    public void getDeviceTime(String deviceId) {
        sendCommand(1, 1, deviceId, "get_time", "");
    }

    /**
     * Sets the clock manually; every TimeBean field is escaped and sent as a string, so a null
     * field is written as the text null.
     */
    public void setDeviceTimeManual(String deviceId, TimeBean timeBean) {
        String command = String.format("{\"type\":\"manual\",\"timestamp\":\"%s\", \"timezone\":\"%s\", \"identifier_code\":\"%s\", \"daylight_saving\":\"%s\",\"city_code\":\"%s\"}",
                escapeJson(timeBean.getTimestamp()), escapeJson(timeBean.getTimezone()), escapeJson(timeBean.getIdentifierCode()), escapeJson(timeBean.getDaylightSaving()), escapeJson(timeBean.getCityCode()));
        sendCommand(1, 1, deviceId, "set_time", command);
    }

    /**
     * Type 53, class 0 carries scenes, groups and easy schedules; the success and failure reports
     * for scene edits carry the device id.
     */
    public void addSceneTask(String deviceId, String sceneName, String taskId) {
        sendCommand(53, 0,
                deviceId, "add_scene",
                "{\"scene\":\"" + escapeJson(sceneName) + "\",\"task\":\"" + escapeJson(taskId) + "\"}");
    }

    public void delSceneTask(String deviceId, String sceneName) {
        sendCommand(53, 0,
                deviceId, "del_scene",
                "{\"scene\":\"" + escapeJson(sceneName) + "\"}");
    }

    public void setSceneTask(String deviceId, String id, String sceneName, String taskId) {
        sendCommand(53, 0,
                deviceId, "set_scene_task",
                "{\"id\":\"" + escapeJson(id) + "\",\"scene\":\"" + escapeJson(sceneName) + "\",\"task\":\"" + escapeJson(taskId) + "\"}");
    }

    /**
     * The scene list reply is stored on the device entry and reported with the device id as arg1,
     * which requires a numeric id.
     */
    public void getSceneList(String deviceId) {
        sendCommand(53, 0, deviceId, "get_scene_list", "");
    }

    public void getSceneDetail(String deviceId) {
        sendCommand(53, 0, deviceId, "get_scene_detail", "");
    }

    public void execScene(String deviceId, String sceneName) {
        sendCommand(53, 0, deviceId, "exec_scene", "{\"scene\":\"" + escapeJson(sceneName) + "\"}");
    }

    public void setGroupName(String deviceId, String name) {
        sendCommand(53, 0, deviceId, "set_group_name", "{\"group\":\"" + escapeJson(name) + "\"}");
    }

    public void getGroupName(String deviceId) {
        sendCommand(53, 0, deviceId, "get_group_name", "");
    }

    public void groupCmd(String deviceId, String groupName, String taskId) {
        sendCommand(53, 0, deviceId, "group_cmd", "{\"group\":\"" + escapeJson(groupName) + "\",\"task_id\":\"" + escapeJson(taskId) + "\"}");
    }

    /**
     * Type 8, class 8 carries IR remote commands; both the code and its type are escaped strings.
     */
    public void sendkeyCode(String deviceId, String code, String type) {
        mTLVCommand.sendCommand(8, 8, deviceId, "key_code", "{\"key_code\":\"" + escapeJson(code) + "\",\"type\":" + "\"" + escapeJson(type) + "\"}");
    }

    /**
     * Starts learning an IR key; the type is always sent as the string 1 and the learned result
     * comes back in the key_learn reply.
     */
    public void sendLearningKeyCode(String deviceId, int keyId) {
        mTLVCommand.sendCommand(8, 8, deviceId, "key_learn", "{\"key\":\"" + keyId + "\",\"type\":" + "\"1\"}");
    }

    /**
     * Writes the device name, group and profile. With no profile it reports SET_PROFILE_FAILURE
     * without sending anything. A missing More part is created first so its timer getters can be
     * read; group schedule ids and the three timers are written as bare numbers, everything else
     * as escaped strings.
     */
    public void setProfile(String deviceId, Device device) {
        if (device.getProfile() == null) {
            sendHandleMessage(CallbackState.SET_PROFILE_FAILURE.ordinal(), 0, 0, deviceId);
        } else {
            if (device.getProfile().getMore() == null) {
                DeviceProfileMoreBean more = new DeviceProfileMoreBean();
                device.getProfile().setMore(more);
            }

            String json = "{\"name\":\"" + escapeJson(device.getName()) + "\", \"group\":\"" + escapeJson(device.getGroup()) + "\" ,\"description\":\""
                    + escapeJson(device.getProfile().getDescription()) + "\",\"model\":\""
                    + escapeJson(device.getProfile().getModel()) + "\",\"serial\":\"" + escapeJson(device.getProfile().getSerial()) + "\",\"customer\":\""
                    + escapeJson(device.getProfile().getCustomer()) + "\",\"vendor\":\"" + escapeJson(device.getProfile().getVendor()) + "\",\"more\":{\"icon\":\"" + escapeJson(device.getIcon())
                    + "\", \"group_color\":\"" + escapeJson(device.getGroupColor())
                    + "\", \"group_schedule_on\":" + device.getGroupSwitchOnId()
                    + ",\"group_schedule_off\":" + device.getGroupSwitchOffId()
                    + ",\"deviceTimer\":" + device.getProfile().getMore().getDeviceTimer()
                    + ", \"groupTimer\":" + device.getProfile().getMore().getGroupTimer()
                    + ", \"originTimer\":" + device.getProfile().getMore().getOriginTimer()
                    + "}}";
            mTLVCommand.sendCommand(1, 1, deviceId,
                    "set_profile", json);
        }
    }

    /**
     * Sends profile, clock and, when interval is non-null, a power-off countdown together as one
     * set_multi_cmd. Whichever tail is added closes the body: with a countdown it closes
     * set_power, set_multi_cmd and the root; without one it closes set_multi_cmd and the root. The
     * device's profile must be non-null.
     */
    public void setMultiCmd(String deviceId, Device device, String interval, TimeBean timeBean) {
        if (device.getProfile().getMore() == null) {
            DeviceProfileMoreBean more = new DeviceProfileMoreBean();
            device.getProfile().setMore(more);
        }

        String command = "{\"set_multi_cmd\":{\"set_profile\":{\"name\":\"" + escapeJson(device.getName())
                + "\",\"group\":\"" + escapeJson(device.getGroup()) + "\",\"description\":\""
                + escapeJson(device.getProfile().getDescription()) + "\",\"more\":{\"icon\":\"" + escapeJson(device.getIcon())
                + "\", \"group_color\":\"" + escapeJson(device.getGroupColor())
                + "\", \"group_schedule_on\":" + device.getGroupSwitchOnId()
                + ",\"group_schedule_off\":" + device.getGroupSwitchOffId()
                + ",\"deviceTimer\":" + device.getProfile().getMore().getDeviceTimer()
                + ", \"groupTimer\":" + device.getProfile().getMore().getGroupTimer()
                + ", \"originTimer\":" + device.getProfile().getMore().getOriginTimer()
                + "}},\"set_time\":{\"type\":\"manual\",\"timestamp\":\""
                + escapeJson(timeBean.getTimestamp()) + "\",\"timezone\":\"" + escapeJson(timeBean.getTimezone())
                + "\",\"identifier_code\":\"" + escapeJson(timeBean.getIdentifierCode())
                + "\",\"daylight_saving\":\"" + escapeJson(timeBean.getDaylightSaving())
                + "\",\"city_code\":\"" + escapeJson(timeBean.getCityCode()) + "\"}";

        if (interval != null) {
            command = command + ",\"set_power\":{\"power\":\"off\", \"delay\":\"0\", \"countdown\":\"" + escapeJson(interval) + "\"}}}";
        } else {
            command = command + "}}";
        }

        // The interval, possibly null, is also recorded on the cached entry when it has a profile,
        // as sendSwitchPowerTimer does.
        synchronized (mGlobalDevices) {
            if (mGlobalDevices != null
                    && mGlobalDevices.get(deviceId) != null
                    && mGlobalDevices.get(deviceId).getProfile() != null) {
                mGlobalDevices.get(deviceId).getProfile().setPowerCountDown(interval);
            }
        }
        mTLVCommand.sendCommand(1, 1, deviceId, "set_multi_cmd", command);
    }

    /**
     * Same as setMultiCmd without the set_time part; here set_profile is closed right after its
     * more object, so the same two tails finish the body.
     */
    public void setMultiCmd_without_setTime(String deviceId, Device device, String interval, TimeBean timeBean) {
        if (device.getProfile().getMore() == null) {
            DeviceProfileMoreBean more = new DeviceProfileMoreBean();
            device.getProfile().setMore(more);
        }

        String command = "{\"set_multi_cmd\":{\"set_profile\":{\"name\":\"" + escapeJson(device.getName())
                + "\",\"group\":\"" + escapeJson(device.getGroup()) + "\",\"description\":\""
                + escapeJson(device.getProfile().getDescription()) + "\",\"more\":{\"icon\":\"" + escapeJson(device.getIcon())
                + "\", \"group_color\":\"" + escapeJson(device.getGroupColor())
                + "\", \"group_schedule_on\":" + device.getGroupSwitchOnId()
                + ",\"group_schedule_off\":" + device.getGroupSwitchOffId()
                + ",\"deviceTimer\":" + device.getProfile().getMore().getDeviceTimer()
                + ", \"groupTimer\":" + device.getProfile().getMore().getGroupTimer()
                + ", \"originTimer\":" + device.getProfile().getMore().getOriginTimer()
                + "}}";

        if (interval != null) {
            command = command + ",\"set_power\":{\"power\":\"off\", \"delay\":\"0\", \"countdown\":\"" + escapeJson(interval) + "\"}}}";
        } else {
            command = command + "}}";
        }

        synchronized (mGlobalDevices) {
            if (mGlobalDevices != null
                    && mGlobalDevices.get(deviceId) != null
                    && mGlobalDevices.get(deviceId).getProfile() != null) {
                mGlobalDevices.get(deviceId).getProfile().setPowerCountDown(interval);
            }
        }
        mTLVCommand.sendCommand(1, 1, deviceId, "set_multi_cmd", command);
    }

    /**
     * Profile replies go through getProfileCallback, which refreshes the cached entry.
     */
    public void getProfile(String deviceId) {
        mTLVCommand.sendCommand(1, 1, deviceId, "get_profile", "");
    }

    /**
     * Asks for profile, clock, firmware check and easy schedules in one round trip; the
     * get_multi_cmd reply branch splits the answer and feeds each part to its own handler.
     */
    public void getMultiCmd(String deviceId) {
        mTLVCommand.sendCommand(1, 1, deviceId, "get_multi_cmd", "{\"get_multi_cmd\":[\"get_profile\",\"get_time\",\"check_firmware\",\"get_ezSchedule\"]}");
    }

    /**
     * Type 2, class 8. A 200 reply is what marks a device connected, which is why the connect
     * callbacks request it after every link.
     */
    public void getStatus(String deviceId) {
        mTLVCommand.sendCommand(2, 8, deviceId, "get_status", "");
    }

    /**
     * Restores bound devices saved by updateBindingListCache and updateCache. The id list loads
     * asynchronously, then each Device is read by id; connection flags are reset because cached
     * state is stale, and each entry starts as remote with its multi-command timer running. An id
     * whose record fails to load is logged and skipped.
     */
    private void getBindingListCache(){

        Type resultType = new TypeToken<List<String>>() {}.getType();
        Reservoir.getAsync(KEY_BINDING_LIST_CACHE, resultType, new ReservoirGetCallback<List<String>>() {
            @Override
            public void onSuccess(final List<String> deviceIdList) {
                Log.d(TAG, "getBindingListCache onSuccess");
                for (final String deviceId : deviceIdList) {
                    try {
                        Log.d(TAG,"getBindingListCache deviceId:"+deviceId);
                        Device device = Reservoir.get(deviceId,Device.class);
                        device.setConnected(false);
                        device.setConnecting(false);
                        device.setNewFirmware(false);
                        device.startMultiCmdTimer();
                        device.setRemote(true);
                        synchronized (mGlobalDevices) {
                            mGlobalDevices.put(deviceId,device);
                        }
                    } catch (Exception e) {
                        Log.d(TAG,"getBindingListCache Exception:" +e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "getBindingListCache onFailure:" + e.toString());
            }
        });
    }


    /**
     * Rescans the LAN every 2000 ms after a 200 ms delay and stops itself after 16 ticks: the
     * counter passes 15 on the sixteenth tick, at 200 + 15 × 2000 = 30,200 ms. Calling it again
     * while running only resets the counter, which extends the window.
     */
    public void startLocalUpdateTimer() {
        Log.d(TAG, "startLocalUpdateTimer");
        if(!LOCAL_CHECKING) LOCAL_CHECKING = true;
        localscantimes = 0 ;
        if (localUpdateTimer == null) {
            localUpdateTimer = new Timer();
            TimerTask localUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    if (mTLVCommand != null) {
                        discoverSsdpFromLocalList();
                    }
                    localscantimes++ ;
                    if (localscantimes > 15) {
                        localscantimes = 0;
                        // Cancelling from inside the task lets this run finish and prevents later
                        // ones.
                        cancelLocalUpdateTimer();
                    }
                }
            };
            localUpdateTimer.schedule(localUpdateTask, 200, INTERVAL_LOCAL_SSDP);
        }
    }

    /**
     * Stops the LAN rescan and clears LOCAL_CHECKING, which also decides whether a failed cloud
     * poll forces a re-login.
     */
    public void cancelLocalUpdateTimer() {
        if(LOCAL_CHECKING) LOCAL_CHECKING = false ;
        if (localUpdateTimer != null) {
            Log.d(TAG, "cancelLocalUpdateTimer");
            localscantimes = 0 ;
            localUpdateTimer.cancel();
            localUpdateTimer = null;
        }
    }

    /**
     * Polls the cloud device list every 5000 ms after a 2 s delay. While this timer exists, MQTT
     * reconnects and online notices take the full remote-connect path.
     */
    public void startRemoteUpdateTimer() {
        if (remoteUpdateTimer == null) {
            Log.d(TAG, "startRemoteUpdateTimer");
            remoteUpdateTimer = new Timer();
            TimerTask remoteUpdateTask = new TimerTask() {
                @Override
                public void run() {
                    TLVCommand.this.getDeviceListFromCloud();
                }
            };
            remoteUpdateTimer.schedule(remoteUpdateTask, 2 * 1000, INTERNAL_REMOTE_LIST);
        }
    }

    public void cancelRemoteUpdateTimer() {
        if (remoteUpdateTimer != null) {
            remoteUpdateTimer.cancel();
            remoteUpdateTimer = null;
        }
    }

    /**
     * Reconciles LAN peers with the device map. A known device with no 0x20 status bit and no
     * attempt under way is marked connecting and joined locally; one with both bits of 0x22 drops
     * its remote link. An unknown peer is looked up in the cache and joined locally with the
     * cached record or, when there is none, with the fresh LAN record.
     */
    private void discoverSsdpFromLocalList() {
        Log.d(TAG, "discoverSsdpFromLocalList()");

        List<Device> localPeerList = mTLVCommand.getLocalPeerList();

        // Debug dumps of the LAN, connected and global lists before reconciling.
        printLocalPeerList();
        printConnectedList();
        printGlobalList();

        for (final Device peer : localPeerList) {
            if (mGlobalDevices.containsKey(peer.getGid())) {
                Device device = mGlobalDevices.get(peer.getGid());
                device.setGid(peer.getGid());
                int conn_status = mCloudAgent.getConnectionStatusAll(peer.getGid());
                if (((conn_status & 0x20) != 0x20) && !device.isConnecting()) {
                    device.setNewFirmware(false);
                    device.setConnecting(true);
                    device.setLocal(true);
                    device.startMultiCmdTimer();
                    EventBus.getDefault().post(new MultiCommandEvent(peer.getGid()));
                    synchronized (mGlobalDevices) {
                        mGlobalDevices.put(peer.getGid(), device);
                    }
                    connectLocal(peer.getGid(), new LocalConnectCallback());
                }
                // When both bits of 0x22 are set, the remote link is dropped and the entry is no
                // longer flagged remote.
                if ((conn_status & 0x22) == 0x22) {
                    mCloudAgent.disconnectRemote(peer.getGid(), null);
                    device.setRemote(false);
                }
            } else { //device not in global list
                Log.d(TAG,peer.getGid() + " not in global list");

                // The cache lookup is asynchronous, so these entries appear after this method, and
                // after RemoveRedundantDevice, has returned.
                Reservoir.getAsync(peer.getGid(), Device.class, new ReservoirGetCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {
                        Log.d(TAG, "Local getCache onSuccess:" + peer.getGid());
                        // A cached device already connecting is left alone; otherwise it is reset,
                        // flagged local and unpaired, added and joined.
                        if (device != null && !device.isConnecting()) {
                            device.setGid(peer.getGid());
                            device.setNewFirmware(false);
                            device.setConnected(false);
                            device.startMultiCmdTimer();
                            device.setLocal(true);
                            Log.d(TAG, "device.setConnecting(true) -- discoverSsdpFromLocalList() -- 02");
                            device.setConnecting(true);
                            device.setPaired(false);
                            synchronized (mGlobalDevices) {
                                mGlobalDevices.put(peer.getGid(), device);
                            }
                            EventBus.getDefault().post(new MultiCommandEvent(peer.getGid()));
                            connectLocal(peer.getGid(), new LocalConnectCallback());
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // With no cached record, the LAN-built Device itself becomes the map
                        // entry.
                        Log.d(TAG, "Local getCache onFailure:" + peer.getGid());
                        peer.setConnecting(true);
                        peer.startMultiCmdTimer();
                        peer.setLocal(true);
                        synchronized (mGlobalDevices) {
                            mGlobalDevices.put(peer.getGid(), peer);
                        }
                        connectLocal(peer.getGid(), new LocalConnectCallback());
                    }
                });
            }
        }

        // Pruning runs after the synchronous part of the scan, so devices still loading from the
        // cache are not in the map yet.
        RemoveRedundantDevice();
    }

    /**
     * Removes map entries that are neither in the latest cloud list nor on the LAN, then posts one
     * redraw event naming the last removed id. It does nothing until a cloud poll has produced a
     * non-empty list, so an empty or missing list never wipes the map.
     */
    private void RemoveRedundantDevice() {
        Log.d(TAG, "RemoveRedundantDevice()");
        if (mMQTTDevices != null && mMQTTDevices.size() > 0) {
            boolean blchanged = false ;
            String lastdeviceId = "";
            List<String> deviceIdLists;
            deviceIdLists = new ArrayList<>(mGlobalDevices.keySet());
            for (final String deviceId : deviceIdLists) {
                if (!isInMQTTDevice(deviceId) && !isbuzziinlan(deviceId)) {
                    synchronized (mGlobalDevices) {
                        Log.d(TAG, "mGlobalDevices.remove -- " + deviceId) ;
                        mGlobalDevices.remove(deviceId);
                        lastdeviceId = deviceId;
                        blchanged = true;
                    }
                }
            }
            if (true == blchanged) {
                Log.d(TAG, "MultiCommandEvent -- " ) ;
                EventBus.getDefault().post(new MultiCommandEvent(lastdeviceId));
            }
        }
    }

    /**
     * Starts a cloud list request whose success replaces this id's entry with the cloud's Device,
     * then returns the online flag of whatever entry is in the map at that moment; the entry must
     * exist.
     */
    private boolean isDeviceOnline(final String deviceId) {
        boolean blonline ;
        OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
        okhttpServiceManager.getDeviceList(mContext, new OkhttpServiceManager.OnGetDeviceListListener() {    @Override
        public void OnGetDeviceListSuccess(ArrayList<Device> list) {
            for (final Device remoteDevice : list) {
                if (deviceId.equalsIgnoreCase(remoteDevice.getGid())) {
                    mGlobalDevices.put(remoteDevice.getGid(), remoteDevice);
                    break;
                }
            }
        }
            @Override
            public void OnGetDeviceListFailure(String errorMessage) {

            }
        });

        if (true == mGlobalDevices.get(deviceId).isOnline()) blonline = true;
        else blonline = false;

        return blonline;
    }

    /**
     * Polls the cloud device list when the handset is on mobile data or on Wi-Fi that is not a
     * BUZZI network. Success stops the internet check, sets RL_MODE, stores the list and, with
     * MQTT up, brings each device's entry and link in line with it. Failure starts the internet
     * check and clears connecting on remote links. After sending, entries flagged remote that the
     * previous list lacked become unpaired and not remote.
     */
    private void getDeviceListFromCloud() {
        Log.d(TAG, "getDeviceListFromCloud()");
        printGlobalList();
        if (isConnectToOtherSSID(mContext)) {
            OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
            okhttpServiceManager.getDeviceList(mContext, new OkhttpServiceManager.OnGetDeviceListListener() {
                @Override
                public void OnGetDeviceListSuccess(ArrayList<Device> list) {
                    if (checkInternetTimer != null) cancelCheckInternet();
                    // A successful poll shows the cloud is reachable, which enables re-login after
                    // later login failures.
                    RL_MODE = true;

                    printServerList(list);
                    //save mqtt device list
                    mMQTTDevices = list;

                    // Entries are only reconciled while MQTT is connected; the list itself is
                    // stored either way.
                    if (mCloudAgent.getMqttStatus()) {

                        for (final Device remoteDevice : list) {
                            final boolean bllocalbuzzi = isbuzziinlan(remoteDevice.getGid());
                            if (mGlobalDevices.containsKey(remoteDevice.getGid())) {
                                final Device device = mGlobalDevices.get(remoteDevice.getGid());
                                device.setRemote(true);
                                device.setPaired(true);
                                if (remoteDevice.isOnline()) {
                                    device.setOnline(true);
                                    Log.d(TAG, remoteDevice.getGid() + " is online");

                                    int conn_status = mCloudAgent.getConnectionStatusAll(remoteDevice.getGid());

                                    // Marks the entry connected when its multi-command wait has
                                    // timed out while the status still reports a bit of 0x22, so a
                                    // link the status reports but no reply confirmed still shows
                                    // as connected.
                                    if (true == device.isTimoutForMultiCmd() && !device.isConnected() && (conn_status & 0x22) > 0) {
                                        device.setConnected(true);
                                        device.setConnecting(false);
                                        EventBus.getDefault().post(new MultiCommandEvent(device.getGid()));
                                    }
                                    Log.d(TAG, device.getGid() + ", isConnected : " + device.isConnected() + ", isConnecting : " + device.isConnecting() + ", conn_status = 0x" + Integer.toHexString(conn_status));
                                    // On the LAN, a device holding both bits of 0x22 loses its
                                    // remote link; off the LAN, a device with neither bit 0x01 nor
                                    // bit 0x02 set gets a remote connect.
                                    if (true ==  bllocalbuzzi) {
                                        if ((conn_status & 0x22) == 0x22) {
                                            mCloudAgent.disconnectRemote(remoteDevice.getGid(), null);
                                            device.setRemote(false);
                                        }
                                    } else {
                                        if (((conn_status & 0x02) != 0x02) && ((conn_status & 0x01) != 0x01) ) {
                                            EventBus.getDefault().post(new MultiCommandEvent(device.getGid()));
                                            device.setConnecting(true);
                                            device.startMultiCmdTimer();
                                            TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback());
                                        }
                                    }
                                } else {
                                    Log.d(TAG, device.getGid() + " is offline");
                                    device.setOnline(false);
                                    device.setRemote(true);
                                    device.setPaired(true);
                                }
                            } else { //remote device not in global list, add it to global list
                                Log.d(TAG, "Remote BUZZI not in global list, add to global list");
                                Device device = new Device();
                                device.setGid(remoteDevice.getGid());
                                device.setMac(remoteDevice.getMac());
                                device.setType(remoteDevice.getType());
                                device.setOnline(remoteDevice.isOnline());
                                device.setRemote(true);
                                device.setPaired(true);
                                device.setConnecting(true);
                                device.startMultiCmdTimer();
                                synchronized (mGlobalDevices) {
                                    mGlobalDevices.put(remoteDevice.getGid(), device);
                                }
                                if (device.isOnline()) {
                                    TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback());
                                }
                            }
                        }
                    }
                }

                @Override
                public void OnGetDeviceListFailure(String errorMessage) {
                    Log.d(TAG, "OnGetDeviceListFailure errorMessage:" + errorMessage);
                    Device device;
                    // The timer is created only if absent, because startCheckInternet makes a new
                    // one on every call.
                    if (checkInternetTimer == null) startCheckInternet();
                    String mdeviceId = "";
                    boolean blchanged = false;
                    List<String> deviceIdLists = new ArrayList<>(mGlobalDevices.keySet());
                    for (final String deviceId : deviceIdLists) {
                        mdeviceId = deviceId;
                        device = mGlobalDevices.get(deviceId);
                        synchronized (mGlobalDevices) {
                            // A device connected over a remote link loses its connecting flag;
                            // while the LAN rescan runs a re-login is attempted, and RL_MODE is
                            // cleared so failed logins stop retrying.
                            if (device.isConnected() && device.isRemote()) {
                                if (LOCAL_CHECKING) reLogin();
                                RL_MODE = false;
                                device.setConnecting(false);
                                blchanged = true;
                            }
                        }
                    }
                    if (blchanged) EventBus.getDefault().post(new MultiCommandEvent(mdeviceId));
                }
            });

            // Runs right after the request is sent, so it compares against the list from the
            // previous successful poll, not the one now in flight.
            List<String> deviceIdLists = new ArrayList<>(mGlobalDevices.keySet());
            String mdeviceId = "";
            boolean blchanged = false;
            for (final String deviceId : deviceIdLists) {
                Device device = mGlobalDevices.get(deviceId);
                if (device != null && device.isRemote() && mMQTTDevices !=null && !isInMQTTDevice(deviceId)) {
                    mdeviceId = deviceId ;
                    synchronized (mGlobalDevices) {
                        Log.d(TAG, "Global deivce not in mqtt list");
                        blchanged = true;
                        device.setRemote(false);
                        device.setPaired(false);
                    }
                }
            }
            if (blchanged) EventBus.getDefault().post(new MultiCommandEvent(mdeviceId));
        }
    }

    /**
     * Logs the LAN peers under a header naming the network kind; index 0 of the connectivity
     * result selects the mobile-data header and index 1 the Wi-Fi one with its SSID.
     */
    private void printLocalPeerList() {
        List<Device> localPeerList = mTLVCommand.getLocalPeerList();
        boolean[] result = WifiUtility.hasOnlineConnectivity(mContext);
        if(result[0]) {
            Log.i(TAG, "Peer List in Current LAN (3G/4G):");
        } else {
            if(result[1]) {
                String ssid = WifiUtility.getCurrentSsid(mContext);
                Log.i(TAG, String.format("Peer List in Current LAN (ssid = %s ): ", ssid));
            } else {
                Log.i(TAG, "Peer List in Current LAN (No internet): ");
            }
        }

        Log.i(TAG, "============================================================");
        int count = 0;
        for (final Device peer : localPeerList) {
            // For a mac longer than six characters a label is built from BUZZI- and its last six:
            // a mac of AABBCC112233 gives BUZZI-112233.
            if (peer.getMac().length() > 6) {
                String tmpSSID = "BUZZI-" + peer.getMac().substring(peer.getMac().length()-6,peer.getMac().length() );
                Log.i(TAG, String.format("%d. id = %s, mac = %s, name = %s, ssid = %s , ip = %s , type = %s", ++count, peer.getGid(), peer.getMac(), peer.getName(), tmpSSID, peer.getIp(), peer.getType()));
            } else {
                Log.i(TAG, String.format("%d. id = %s, mac = %s, name = %s, ip = %s , type = %s", ++count, peer.getGid(), peer.getMac(), peer.getName(), peer.getIp(), peer.getType()));
            }
        }
        if (count == 0) {
            Log.i(TAG, "Empty");
        }
        Log.i(TAG, "============================================================");
    }

    private void printConnectedList() {
        Log.i(TAG, "Connected List : ");
        Log.i(TAG, "===============================================");
        for (Peer peer : mCloudAgent.getConnectedPeerList()) {
            Log.i(TAG, peer.toString());
        }
        Log.i(TAG, "===============================================");
    }

    /**
     * Logs the cloud list with each device's online flag, or Empty when it has no entries.
     */
    private void printServerList(List<Device> devices) {
        Log.i(TAG, "Buzzi in server List : ");
        Log.i(TAG, "===============================================");
        int count = 0;
        for (Device device : devices) {
            Log.i(TAG, String.format("%d. id = %s, mac = %s, isOnline = %s", ++count, device.getGid(), device.getMac(), device.isOnline()));
        }
        if (count == 0) {
            Log.i(TAG, "Empty");
        }
        Log.i(TAG, "===============================================");
    }

    /**
     * Walks the entries under the same map lock the other writers take.
     */
    private void printGlobalList() {
        Log.i(TAG, "Global List : ");
        Log.i(TAG, "===============================================");
        int count = 0;
        synchronized (mGlobalDevices) {
            for (Entry<String, Device> entry : mGlobalDevices.entrySet()) {
                Device device = entry.getValue();
                Log.i(TAG, String.format("%d. id = %s, mac = %s, name = %s", ++count, device.getGid(), device.getMac(), device.getName()));
            }
        }
        if (count == 0) {
            Log.i(TAG, "Empty");
        }
        Log.i(TAG, "===============================================");
    }

    /**
     * Number of peers the agent currently holds a link to.
     */
    public int getConnectListSize() {
        int listSize = mCloudAgent.getConnectedPeerList().size() ;
        return listSize;
    }

    /**
     * Returns the id of the first connected peer, or an empty string when there is none.
     */
    public String getConnectBuzziPeerId() {
        String id = "" ;
        for (Peer peer : mCloudAgent.getConnectedPeerList()) {
            id = peer.id;
            break;
        }
        return id;
    }


    /**
     * Exact, case-sensitive id match against a given list, unlike isbuzziinlan, which ignores
     * case.
     */
    private boolean isInLanDevice(List<Device> localList, String targetDeviceId) {
        for (Device peer : localList) {
            if (peer.getGid().equals(targetDeviceId))
                return true;
        }
        return false;
    }

    /**
     * Exact id match against the last cloud list; the callers here ensure mMQTTDevices is non-null
     * first.
     */
    private boolean isInMQTTDevice(String targetDeviceId) {
        for (Device peer : mMQTTDevices) {
            if (peer.getGid().equals(targetDeviceId))
                return true;
        }
        return false;
    }

    /**
     * A connected peer with cid -1 counts as the MQTT-routed link.
     */
    private boolean isUsedMqttConnection(String targetDeviceId) {
        for (Peer peer : mCloudAgent.getConnectedPeerList()) {
            if (peer.id.equals(targetDeviceId) && peer.cid == -1)
                return true;
        }
        return false;
    }

    /**
     * A connected peer with any other cid counts as a local link; onMqttStatusChanged uses this to
     * choose between local and remote reconnects.
     */
    private boolean isUsedLocalConnection(String targetDeviceId) {
        for (Peer peer : mCloudAgent.getConnectedPeerList()) {
            if (peer.id.equals(targetDeviceId) && peer.cid != -1)
                return true;
        }
        return false;
    }

    /**
     * Re-logs in every RELOGIN_INTERVAL (3,600,000 ms), first after one full interval rather than
     * at once; cancelReLoginTimer stops both timer and task.
     */
    private void startReLoginTimer() {
        mReLoginTimer = new Timer();
        mReLoginTimerTask = new TimerTask() {

            @Override
            public void run() {
                TLVCommand.this.reLogin();
            }
        };
        // Re-login every hour
        mReLoginTimer.schedule(mReLoginTimerTask, RELOGIN_INTERVAL, RELOGIN_INTERVAL);
    }

    private void cancelReLoginTimer() {
        if (mReLoginTimer != null) {
            mReLoginTimer.cancel();
            mReLoginTimer = null;
        }
        if (mReLoginTimerTask != null) {
            mReLoginTimerTask.cancel();
            mReLoginTimerTask = null;
        }
    }

    /**
     * Checks reachability every 60,000 ms, first after one full minute; each tick runs a
     * CheckInternettask, and the next successful cloud poll cancels the timer.
     */
    public void startCheckInternet() {
        Log.d(TAG, "startCheckInternet");
        checkInternetTimer = new Timer();
        TimerTask checkInternetTimerTask = new TimerTask() {
            @Override
            public void run() {
                new CheckInternettask().execute();
            }
        };
        checkInternetTimer.schedule(checkInternetTimerTask, INTERNET_CHECK, INTERNET_CHECK);
    }

    public void cancelCheckInternet() {
        Log.d(TAG, "cancelCheckInternet");
        if (checkInternetTimer != null) {
            checkInternetTimer.cancel();
            checkInternetTimer = null;
        }
    }

    /**
     * Returns 1 when a stream to CHECK_SERVER opens and 0 on any exception, such as no network or
     * a refused connection.
     */
    public class CheckInternettask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int InternetStatus = 0 ;
            try {
                URL url = new URL(CHECK_SERVER);
                URLConnection conn = url.openConnection();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                if (br != null) InternetStatus = 1 ;
                br.close();
            } catch (Exception e) {

            }
            return InternetStatus;
        }
        /**
         * Runs on the main thread after the background check; when the server was reached it calls
         * reLogin, otherwise it only logs.
         */
        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            if (s > 0 ) {
                Log.d(TAG, "Internet : online");
                reLogin();
            } else Log.d(TAG, "Internet : offline");
        }
    }

    /**
     * Re-signs in with the saved credentials. The timestamp is updated before any check, so even a
     * skipped attempt restarts the three-second gap. It does nothing without a context, on a BUZZI
     * Wi-Fi network, with no network at all, or when either saved value is missing.
     */
    public void reLogin() {
        relogintime = System.currentTimeMillis();
        if (mContext != null && isConnectToOtherSSID(mContext)) {
            String[] data = PrefUtility.getPrefLoginData(mContext);
            if (data != null && data[0] != null && data[1] != null) {
                TLVCommand.this.login(data[0], data[1], mContext);
            }
        }
    }

    /**
     * Returns the live map, not a copy; the lock is released on return, so callers that iterate or
     * modify it take the lock themselves.
     */
    public Map<String, Device> getGlobalDevices() {
        synchronized (mGlobalDevices) {
            return mGlobalDevices;
        }
    }

    /**
     * Never returns null: an empty list is created on first use and returned itself, so later
     * polls replace it rather than fill it.
     */
    public ArrayList<Device> getMQTTDevices() {
        if (mMQTTDevices == null) mMQTTDevices = new ArrayList<Device>();
        synchronized (mMQTTDevices) {
            return mMQTTDevices;
        }
    }

    public Map<String, String> getUpgradeDevice() {
        return mUpgradeDevice;
    }

    /**
     * True only for an entry that is present and connected; a known but unlinked device gives
     * false.
     */
    public boolean isInglobalDevices(String deviceId) {
        boolean binglobal = false;
        if (mGlobalDevices.containsKey(deviceId)) {
            binglobal = mGlobalDevices.get(deviceId).isConnected();
        }

        return binglobal;
    }

    /**
     * Records a countdown of timer seconds: the origin keeps the length, and both deadlines become
     * now in epoch seconds plus timer. Example: at 1,700,000,000 s with timer 600, both deadlines
     * are 1,700,000,600. The entry, its profile and its More part must exist.
     */
    public void setGlobalDevicesTimer(String deviceID, long timer) {
        synchronized (mGlobalDevices) {
            mGlobalDevices.get(deviceID).getProfile().getMore().setOriginTimer(timer);
            mGlobalDevices.get(deviceID).getProfile().getMore().setGroupTimer((System.currentTimeMillis() / 1000) + timer);
            mGlobalDevices.get(deviceID).getProfile().getMore().setDeviceTimer((System.currentTimeMillis() / 1000) + timer);
        }
    }

    /**
     * Tells the device which access point to join. SSID and password are escaped with
     * escapeQuotesBackslash, the security value goes in unchanged, and an open network omits the
     * password. The reply counts 202 as success.
     */
    public void connectWifi(String deviceId, WLANPoint point, String pw) {
        Log.e(TAG, "deviceId = " + deviceId +  "security = " + point.mSecurity);

        String jsonString;

        if (!point.mSecurity.equals("open")) {
            jsonString = String.format("{\"wifi_ap\":{\"ssid\":\"%s\",\"security\":\"%s\",\"password\":\"%s\"}}", UIUtils.escapeQuotesBackslash(point.mSSID), point.mSecurity, pw != null ? UIUtils.escapeQuotesBackslash(pw) : pw);
        } else {
            jsonString = String.format("{\"wifi_ap\":{\"ssid\":\"%s\",\"security\":\"%s\"}}", UIUtils.escapeQuotesBackslash(point.mSSID), point.mSecurity);
        }
        sendCommand(1, 8, deviceId,
                "connect_wifi", jsonString);
    }

    /**
     * Same as the three-argument form but adds the user id inside the access-point object.
     */
    public void connectWifi(String deviceId, WLANPoint point, String pw, String uid) {
        Log.e(TAG, "deviceId = " + deviceId +  "security = " + point.mSecurity + "uid = " + uid);

        String jsonString;

        if (!point.mSecurity.equals("open")) {
            jsonString = String.format("{\"wifi_ap\":{\"ssid\":\"%s\",\"security\":\"%s\",\"password\":\"%s\", \"uid\":\"%s\"}}", UIUtils.escapeQuotesBackslash(point.mSSID), point.mSecurity, pw != null ? UIUtils.escapeQuotesBackslash(pw) : pw, uid);
        } else {
            jsonString = String.format("{\"wifi_ap\":{\"ssid\":\"%s\",\"security\":\"%s\", \"uid\":\"%s\"}}", UIUtils.escapeQuotesBackslash(point.mSSID), point.mSecurity, uid);
        }
        sendCommand(1, 8, deviceId,
                "connect_wifi", jsonString);
    }

    /**
     * Reboots the device; the reply router has no branch for reboot.
     */
    public void systemReboot(String deviceId) {
        sendCommand(1, 1, deviceId,
                "reboot", "");
    }

    /**
     * A successful reset_default reply removes the device from the map.
     */
    public void systemReset(String deviceId) {
        sendCommand(1, 1, deviceId,
                "reset_default", "");
    }

    /**
     * del_user names the uid saved in preferences, while unbind below names the agent's uid.
     */
    public void delUser(String deviceId) {
        sendCommand(1, 3, deviceId,
                "del_user", String.format("{\"id\":\"%s\"}", PrefUtility.getUid(mContext)));
    }

    /**
     * A successful unbind marks the entry unpaired and disconnects it unless it is on the LAN.
     */
    public void unbind(String deviceId) {
        sendCommand(1, 3, deviceId,
                "unbind", String.format("{\"id\":\"%s\"}", mCloudAgent.getUid()));
    }

    /**
     * Removes a device from the cloud account by MAC; results go to the report receiver, failures
     * carrying the agent's text for the error code.
     */
    public void removeDeviceFromCloud(String deviceMac) {
        mCloudAgent.removeDeviceFromCloud(deviceMac, new RemoveDeviceCallback() {
            @Override
            public void onFailure(String id, int errorCode, String returnCode) {
                Log.e(TAG, String.format("Remove Device %s Failure: %s", id, returnCode));
                sendHandleMessage(CallbackState.REMOVE_DEVICE_FAILURE.ordinal(), 0, 0,
                        getErrorDescription(errorCode));
            }
            @Override
            public void onSuccess(String id) {
                Log.e(TAG, String.format("Remove Device %s Success ", id));
                sendHandleMessage(CallbackState.REMOVE_DEVICE_SUCCESS.ordinal(), 0, 0, id);
            }
        });
    }

    /**
     * The user list reply is passed on as raw JSON.
     */
    public void listUserDetail(String deviceId) {
        sendCommand(1, 3, deviceId,
                "list_user_detail", "");
    }

    /**
     * The check_firmware reply records the version and may queue an upgrade in mUpgradeDevice.
     */
    public void checkFirmware(String deviceId) {
        sendCommand(1, 1, deviceId,
                "check_firmware", "");
    }

    /**
     * A successful upgrade_firmware reply passes on its text; later progress arrives as
     * fw_upgrade_result, posted as UpgradedFWResult.
     */
    public void upgradeFirmware(String deviceId, String firmwareNo) {
        sendCommand(1, 1, deviceId, "upgrade_firmware", "{\"new_version\":\"" + escapeJson(firmwareNo) + "\"}");
    }

    public void getDeviceInfo(String deviceId) {
        sendCommand(1, 1, deviceId,
                "get_dev_info", "");
    }

    /**
     * Raises the request timeout to 180,000 ms to match the 180-second window sent to the device;
     * the next get_neighbor reply lowers it to 30,000 ms unless the neighbor list is empty.
     */
    public void enableProxyBind(String deviceId) {
        mCloudAgent.setRequestTimeout(180 * 1000);
        sendCommand(1, 3, deviceId, "enable_proxy_bind", "{\"timer\":\"180\"}");
    }

    /**
     * Builds a proxy_bind body listing the devices to bind. The user id is included only when the
     * target device is paired in the map and the login holds a token. Example with ids a and b:
     * the loop yields device:["a","b", then the last comma is cut and ] appended, giving
     * device:["a","b"] after the optional user part.
     */
    public void proxyBind(String deviceId, List<Device> initList) {
        // Cleared first so only this request's ids are saved when the reply succeeds.
        mDIDDevices.clear();
        String user = "";
        String devices = "";

        boolean isMasterHaveRemoteAccess = false;
        synchronized (mGlobalDevices) {
            if (mGlobalDevices.containsKey(deviceId) && mGlobalDevices.get(deviceId).isPaired()) {
                isMasterHaveRemoteAccess = true;
            }
        }
        if(mLoginResponse != null && mLoginResponse.token != null && isMasterHaveRemoteAccess) {
            user = "\"user\":\"" + mLoginResponse.uid + "\", ";
        }

        if (initList != null && initList.size() > 0) {
            devices += "\"device\":[";
            for (Device dev : initList) {
                mDIDDevices.add(dev.getGid());
                devices += ("\"" + dev.getGid() + "\"");
                devices += ",";
            }

            devices = devices.substring(0, devices.length() - 1);
            devices += "]";
        }

        Log.d(TAG, "proxy_bind: {" + user + devices + "}");
        sendCommand(1, 3, deviceId, "proxy_bind", "{" + user + devices + "}");
    }

    public void getNeighbor(String deviceId) {
        sendCommand(1, 3, deviceId,
                "get_neighbor", "");
    }
    public void getEzSchedule(String deviceId) {
        sendCommand(53, 0, deviceId, "get_ezSchedule", "");
    }

    /**
     * Sets an easy schedule by name; action is on or off, and time and weekday are escaped
     * strings. Replies reuse the ADD_SCHEDULE states.
     */
    public void setEzSchedule(String deviceId, String schduleName, SCHEDULE_TYPE type, boolean autoOn, String time, String weekDay) {
        String scheduleType;
        if (type == SCHEDULE_TYPE.GROUP) {//group
            scheduleType = "group";
        } else if (type == SCHEDULE_TYPE.SCENE) {//scene
            scheduleType = "scene";
        } else {//standard device
            scheduleType = "device";
        }

        sendCommand(53, 0,
                deviceId, "set_ezSchedule",
                "{\"name\":\"" + escapeJson(schduleName)
                        + "\",\"type\":\"" + scheduleType
                        + "\",\"action\":\"" + (autoOn?"on":"off")
                        + "\",\"time\":\"" + escapeJson(time)
                        + "\",\"weekday\":\"" + escapeJson(weekDay) + "\"}");
    }

    /**
     * Deletes an easy schedule by name; replies reuse the DELETE_SCHEDULE states.
     */
    public void delEzSchedule(String deviceId, String scheduleName) {
        sendCommand(53, 0, deviceId, "del_ezSchedule", "{\"name\":\"" + escapeJson(scheduleName) + "\"}");
    }

    /**
     * Central router for answers, errors and device-pushed commands. It switches on command type,
     * then class, then command name, updates the device map and reports a CallbackState. A null
     * command name is ignored, and any exception, such as a missing JSON key or a device absent
     * from the map, is printed and ends handling without a report.
     */
    public void handleCallbackMessage(String pid, int cid, CloudAgentCommand command) {

        Log.e(TAG, "handleCallbackMessage HANDLE(" + pid + ") <- " + command.getCmd() + ", val = " + command.getVal() + ", code = " + command.getCode());
        command.showInfo();
        if (command.getCmd() == null) return;
        try {
            switch (command.getCmdType()) {
                case 1:
                    switch (command.getClasses()) {
                        // Type 1, class 1: profile, firmware, reset, device info, test, clock and
                        // combined multi-command replies.
                        case 1:
                            if (command.getCmd().equalsIgnoreCase("get_profile")) {
                                getProfileCallback(pid, cid, command);
                            } else if (command.getCmd().equalsIgnoreCase("set_profile")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.SET_PROFILE_SUCCESS.ordinal(), 0, 0, pid);
                                    synchronized (mGlobalDevices) {
                                        // The locally held countdown is saved before the reply is
                                        // applied and written back after, so a profile refresh
                                        // never loses it.
                                        String time = mGlobalDevices.get(pid).getProfile().getPowerCountDown();
                                        mDeviceRefresher.setDeviceProfile(mGlobalDevices.get(pid), command.getVal());
                                        mGlobalDevices.get(pid).getProfile().setPowerCountDown(time);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.SET_PROFILE_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equalsIgnoreCase("check_firmware")) {
                                checkFirmwareCallback(pid, cid, command);

                            } else if (command.getCmd().equalsIgnoreCase("upgrade_firmware")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.UPGRADE_FIRMWARE_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    // This failure report carries the Integer 0 as its payload
                                    // rather than a message.
                                    sendHandleMessage(CallbackState.UPGRADE_FIRMWARE_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equalsIgnoreCase("fw_upgrade_result")) {
                                // fw_upgrade_result is pushed by the device; only a 200 result is
                                // posted, as UpgradedFWResult.
                                if (command.getCode() == 200) {
                                    EventBus.getDefault().post(new UpgradedFWResult(command.getVal()));
                                }
                            } else if (command.getCmd().equalsIgnoreCase("new_firmware")) {
                                // new_firmware is reported with the reply text on 200 and the
                                // Integer 0 otherwise.
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.NEW_FIRMWARE_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.NEW_FIRMWARE_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equalsIgnoreCase("reset_default")) {
                                // A reset device is removed from the map, so later discovery
                                // treats it as new.
                                if (command.getCode() == 200) {
                                    synchronized (mGlobalDevices) {
                                        mGlobalDevices.remove(pid);
                                    }
                                    sendHandleMessage(CallbackState.RESET_DEFAULT_SUCCESS.ordinal(), 0, 0, 0);
                                } else {
                                    sendHandleMessage(CallbackState.RESET_DEFAULT_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equalsIgnoreCase("get_dev_info")) {
                                // Each missing key becomes an empty string through jStringByKey,
                                // so every DeviceInfo field is non-null.
                                if (command.getCode() == 200) {
                                    DeviceInfo info = new DeviceInfo();
                                    Log.e(TAG, "TODO: parse to DeviceInfo class, val = " + command.getVal());

                                    JSONObject obj = new JSONObject(command.getVal());
                                    info.model = jStringByKey(obj, "model");
                                    info.customer = jStringByKey(obj, "customer");
                                    info.serial = jStringByKey(obj, "serial");
                                    info.vendor = jStringByKey(obj, "vendor");
                                    info.version = jStringByKey(obj, "version");
                                    info.mac = jStringByKey(obj, "mac");
                                    info.wan_ip = jStringByKey(obj, "wan_ip");
                                    info.lan_ip = jStringByKey(obj, "lan_ip");
                                    info.country_code = jStringByKey(obj, "country_code");
                                    info.eeprom_status = jStringByKey(obj, "eeprom_status");
                                    info.ca_status = jStringByKey(obj, "CA_status");
                                    info.ca_info = jStringByKey(obj, "CA_info");

                                    sendHandleMessage(CallbackState.GET_DEV_INFO_SUCCESS.ordinal(), 0, 0, info);

                                } else {
                                    sendHandleMessage(CallbackState.GET_DEV_INFO_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equals("test_cmd")) {
                                // A 200 reply whose result is OK reports success and any other
                                // result failure; codes 202 and 409 produce no report, and every
                                // other code reports failure.
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        String result = obj.getString("result");
                                        if (result.equalsIgnoreCase("OK")) {
                                            sendHandleMessage(CallbackState.TEST_CMD_SUCCESS.ordinal(), command.getCode(), 0, command.getVal());
                                        } else {
                                            sendHandleMessage(CallbackState.TEST_CMD_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                        }
                                    }
                                } else if (command.getCode() != 202 && command.getCode() != 409) {
                                    sendHandleMessage(CallbackState.TEST_CMD_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("test_report")) {
                                // test_report passes on the result field on 200 and the agent's
                                // error text otherwise.
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        String result = obj.getString("result");
                                        sendHandleMessage(CallbackState.TEST_REPORT_SUCCESS.ordinal(), command.getCode(), 0, result);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.TEST_REPORT_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("get_time")) {
                                getTimeCallback(pid, cid, command);
                            } else if (command.getCmd().equals("set_time")) {
                                // The clock-set outcome carries the code and the Integer 0 as
                                // payload.
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.SET_DEVICE_TIME_SUCCESS.ordinal(), command.getCode(), 0, 0);
                                } else {
                                    sendHandleMessage(CallbackState.SET_DEVICE_TIME_FAILURE.ordinal(), command.getCode(), 0, 0);
                                }
                            } else if (command.getCmd().equals("get_multi_cmd")) {

                                // On 200 the reply holds one key per sub-command. The same command
                                // object is reused: its value is overwritten with each part before
                                // that part's handler runs, in the order profile, firmware, easy
                                // schedule, clock, and one redraw event follows. A missing key
                                // throws and skips the remaining parts.
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        CloudAgentCommand cloudAgentCommandTemp = command;
                                        cloudAgentCommandTemp.setVal(obj.getString("get_profile"));
                                        getProfileCallback(pid, cid, cloudAgentCommandTemp);
                                        cloudAgentCommandTemp = command;
                                        cloudAgentCommandTemp.setVal(obj.getString("check_firmware"));
                                        checkFirmwareCallback(pid, cid, cloudAgentCommandTemp);
                                        cloudAgentCommandTemp = command;
                                        cloudAgentCommandTemp.setVal(obj.getString("get_ezSchedule"));
                                        getEzScheduleCallback(pid, cid, cloudAgentCommandTemp);
                                        cloudAgentCommandTemp = command;
                                        cloudAgentCommandTemp.setVal(obj.getString("get_time"));
                                        getTimeCallback(pid, cid, cloudAgentCommandTemp);

                                        EventBus.getDefault().post(new MultiCommandEvent(pid));
                                    }
                                } else {
                                    // On failure the device stops showing as connecting, and the
                                    // failed command goes to each sub-handler so each reports its
                                    // own failure state.
                                    Log.d(TAG, "mGlobalDevices get_multi_cmd 400");
                                    mGlobalDevices.get(pid).setConnecting(false);
                                    getProfileCallback(pid, cid, command);
                                    checkFirmwareCallback(pid, cid, command);
                                    getEzScheduleCallback(pid, cid, command);
                                    getTimeCallback(pid, cid, command);
                                }
                            } else if (command.getCmd().equals("set_multi_cmd")) {
                                // A successful combined set reports profile success and re-reads
                                // everything with getMultiCmd; when the reply has set_power,
                                // switch timer success is reported too. A failure reports both
                                // failure states.
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        if (obj.getString("set_profile") != null) {
                                            sendHandleMessage(CallbackState.SET_PROFILE_SUCCESS.ordinal(), 0, 0, pid);
                                            getMultiCmd(pid);
                                        }
                                        if (obj.getString("set_power") != null) {
                                            sendHandleMessage(CallbackState.SWITCH_TIMER_SUCCESS.ordinal(), command.getCode(), 0, pid);
                                        }
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.SET_PROFILE_FAILURE.ordinal(), 0, 0, pid);
                                    sendHandleMessage(CallbackState.SWITCH_TIMER_FAILURE.ordinal(), command.getCode(), 0, pid);
                                }
                            }

                            break;
                        // Type 1, class 3: PIN, user, binding and neighbor replies.
                        case 3:
                            if (command.getCmd().equals("get_pin")) {
                                if (command.getCode() == 200) {
                                    // The PIN from the reply is reported and also stored on the
                                    // device entry through the refresher.
                                    JSONObject obj = new JSONObject(command.getVal());
                                    String pin = obj.getString("pin");
                                    sendHandleMessage(CallbackState.GET_DEVICE_PIN_CODE_SUCCESS.ordinal(), 0, 0, pin);
                                    Log.e(TAG, String.format("Get PIN? pin = %s", pin));
                                    synchronized (mGlobalDevices) {
                                        mDeviceRefresher.setDevicePin(mGlobalDevices.get(pid), pin);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.GET_DEVICE_PIN_CODE_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("set_pin")) {
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    String pin = obj.getString("pin");
                                    sendHandleMessage(CallbackState.SET_DEVICE_PIN_CODE_SUCCESS.ordinal(), 0, 0, pin);
                                    Log.e(TAG, String.format("Set PIN? pin = %s", pin));
                                    synchronized (mGlobalDevices) {
                                        mDeviceRefresher.setDevicePin(mGlobalDevices.get(pid), pin);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.SET_DEVICE_PIN_CODE_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("del_user")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.DEL_USER_SUCCESS.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                } else {
                                    sendHandleMessage(CallbackState.DEL_USER_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("unbind")) {
                                // A successful unbind leaves the entry unpaired; a device on the
                                // LAN stays connected, any other is disconnected.
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.UNBIND_SUCCESS.ordinal(), command.getCode(), 0, command.getVal());

                                    synchronized (mGlobalDevices) {
                                        mGlobalDevices.get(pid).setPaired(false);
                                    }
                                    boolean isLANDevices = false ;
                                    List<Device> localPeerList = mTLVCommand.getLocalPeerList();
                                    if (localPeerList != null) {
                                        for (Device peer : localPeerList ) {
                                            if (peer.getGid().equalsIgnoreCase(pid)) {
                                                isLANDevices = true ;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isLANDevices) {
                                        Log.d(TAG, "Unbind WAN devices, and do disconnect");
                                        disconnect(pid);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.UNBIND_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("list_user_detail")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.LIST_USER_DETAIL_SUCCESS.ordinal(), command.getCode(), 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.LIST_USER_DETAIL_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("enable_proxy_bind")) {
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        String result = obj.getString("result");
                                        if (result.equalsIgnoreCase("success")) {
                                            sendHandleMessage(CallbackState.ENABLE_PROXY_BIND_SUCCESS.ordinal(), command.getCode(), 0, command.getVal());
                                        } else {
                                            sendHandleMessage(CallbackState.ENABLE_PROXY_BIND_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                        }
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.ENABLE_PROXY_BIND_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("proxy_bind")) {
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    if (obj != null) {
                                        String result = obj.getString("result");
                                        if (result.equalsIgnoreCase("success")) {
                                            // Each id remembered by proxyBind is saved as a new
                                            // device before success is reported.
                                            for (int i = 0; i < mDIDDevices.size(); i++) {
                                                PrefUtility.setPrefNewDevice(mContext, mDIDDevices.get(i));
                                            }
                                            sendHandleMessage(CallbackState.PROXY_BIND_SUCCESS.ordinal(), command.getCode(), 0, command.getVal());
                                        } else {
                                            sendHandleMessage(CallbackState.PROXY_BIND_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                        }
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.PROXY_BIND_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equalsIgnoreCase("get_neighbor")) {
                                // Every neighbor reply, success or not, sets the timeout back to
                                // 30,000 ms; an empty neighbor list raises it again to 180,000 ms.
                                mCloudAgent.setRequestTimeout(30 * 1000);
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    ArrayList<Neighbor> neighborSource = new ArrayList<Neighbor>();
                                    JSONArray array = obj.getJSONArray("neighbor");
                                    Log.e(TAG, "neighbor length = " + array.length());
                                    if (array.length() == 0 ) {
                                        mCloudAgent.setRequestTimeout(180 * 1000);
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject subJson = array.getJSONObject(i);

                                        Neighbor neighbor = new Neighbor();
                                        neighbor.setDeviceId(subJson.getString("id"));
                                        neighbor.setUserId(subJson.getString("uid"));
                                        neighbor.setName(subJson.getString("name"));
                                        neighbor.setType(subJson.getString("type"));
                                        neighbor.setBind(subJson.getString("state"));
                                        // signal arrives as a string and is parsed to int; a
                                        // non-numeric value throws and ends handling without a
                                        // report.
                                        neighbor.setSignal(Integer.parseInt(subJson.getString("signal")));
                                        neighborSource.add(neighbor);
                                    }

                                    sendHandleMessage(CallbackState.GET_NEIGHBOR_SUCCESS.ordinal(), command.getCode(),
                                            0, neighborSource);
                                } else {
                                    sendHandleMessage(CallbackState.GET_NEIGHBOR_FAILURE.ordinal(), command.getCode(),
                                            0, pid);
                                }
                            }
                            break;
                        // Type 1, class 8: Wi-Fi scan, list, join and reset replies.
                        case 8:
                            if (command.getCmd().equals("scan_wifi")) {
                                Log.d(TAG, "SCAN WIFI : code = " + command.getCode() + ", VAL = " + command.getVal());
                                ArrayList<WLANPoint> WifiSource = new ArrayList<WLANPoint>();
                                // Parse errors here are caught locally and reported as
                                // SCAN_WIFI_FAILURE; code -1 is reported as still processing.
                                if (command.getCode() == 200) {
                                    try {
                                        JSONObject json = new JSONObject(command.getVal());
                                        JSONArray array = json.getJSONArray("wifi_ap");
                                        Log.e(TAG, "length = " + array.length());

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject subJson = array.getJSONObject(i);
                                            WLANPoint point = new WLANPoint();
                                            System.out.println("GOT WIFI:" + subJson.getString("ssid"));
                                            point.mSSID = subJson.getString("ssid");
                                            point.mSecurity = subJson.getString("security");
                                            point.mSignal = subJson.getString("signal");
                                            WifiSource.add(point);

                                        }
                                        sendHandleMessage(CallbackState.SCAN_WIFI_SUCCESS.ordinal(), 0, 0, WifiSource);
                                    } catch (JSONException e) {
                                        Log.d(TAG, "JSONException" + e);
                                        sendEmptyHandleMessage(CallbackState.SCAN_WIFI_FAILURE.ordinal());
                                        e.printStackTrace();
                                    }
                                } else if (command.getCode() == -1) {
                                    sendEmptyHandleMessage(CallbackState.SCAN_WIFI_PROCESSING.ordinal());
                                } else {
                                    sendEmptyHandleMessage(CallbackState.SCAN_WIFI_FAILURE.ordinal());
                                }
                            } else if (command.getCmd().equals("scan_list")) {
                                // scan_list parses the same wifi_ap array, but a parse error here
                                // falls to the outer catch, so no failure report is sent.
                                Log.d(TAG, "GOT WIFI LIST : code = " + command.getCode() + ", VAL = " + command.getVal());
                                ArrayList<WLANPoint> WifiSource = new ArrayList<WLANPoint>();
                                if (command.getCode() == 200) {
                                    JSONObject json = new JSONObject(command.getVal());
                                    JSONArray array = json.getJSONArray("wifi_ap");
                                    Log.e(TAG, "length = " + array.length());

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject subJson = array.getJSONObject(i);
                                        WLANPoint point = new WLANPoint();
                                        System.out.println("GOT WIFI:" + subJson.getString("ssid"));
                                        point.mSSID = subJson.getString("ssid");
                                        point.mSecurity = subJson.getString("security");
                                        point.mSignal = subJson.getString("signal");
                                        WifiSource.add(point);

                                    }
                                    sendHandleMessage(CallbackState.SCAN_LIST_SUCCESS.ordinal(), 0, 0, WifiSource);
                                } else {
                                    sendEmptyHandleMessage(CallbackState.SCAN_LIST_FAILURE.ordinal());
                                }
                            } else if (command.getCmd().equals("connect_wifi")) {
                                Log.d(TAG, "code = " + command.getCode() + ", value = " + command.getVal());
                                // For connect_wifi, 202 counts as success, not 200.
                                if (command.getCode() == 202) {
                                    sendHandleMessage(CallbackState.CONNECT_WIFI_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.CONNECT_WIFI_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            } else if (command.getCmd().equals("wifi_reset")) {
                                Log.d(TAG, "code = " + command.getCode() + ", value = " + command.getVal() + ", pid = " + pid);
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.RESET_WIFI_SUCCESS.ordinal(), 0, 0, command.getVal());
                                    // After a Wi-Fi reset succeeds, every link to the device is
                                    // closed.
                                    disconnect(pid);
                                } else {
                                    sendHandleMessage(CallbackState.RESET_WIFI_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
                                }
                            }

                        default:
                            break;
                    }//Switch Class
                    break;
                // Type 2: class 5 power replies and class 8 status and pushed power reports.
                case 2:
                    switch (command.getClasses()) {
                        case 5:
                            if (command.getCmd().equalsIgnoreCase("power")) {
                                if (command.getCode() == 200) {
                                    sendEmptyHandleMessage(CallbackState.POWER_ON_SUCCESS.ordinal());
                                } else {
                                    sendHandleMessage(CallbackState.POWER_ON_FAILURE.ordinal(), command.getCode(), 0, String.format("%s", command.getCode()));
                                }
                            } else if (command.getCmd().equalsIgnoreCase("set_power")) {
                                // A reply without countdown text is a plain power change: the
                                // cached state is updated and its countdown set to 0. A reply with
                                // it updates only the countdown, and only when the key is present.
                                if (command.getVal().indexOf("countdown") == -1) {
                                    if (command.getCode() == 200) {
                                        synchronized (mGlobalDevices) {
                                            mDeviceRefresher.setDevicePowerStatus(mGlobalDevices.get(pid), command.getVal());
                                            mGlobalDevices.get(pid).getProfile().setPowerCountDown("0");
                                            EventBus.getDefault().post(new MultiCommandEvent(pid));
                                        }
                                        sendHandleMessage(CallbackState.SWITCH_SUCCESS.ordinal(), command.getCode(), 0, pid);
                                    } else {
                                        sendHandleMessage(CallbackState.SWITCH_FAILURE.ordinal(), command.getCode(), 0, pid);
                                    }
                                } else {
                                    if (command.getCode() == 200) {
                                        String json = command.getVal();
                                        JSONObject jObject = new JSONObject(json);
                                        if (jObject.has("countdown")) {
                                            synchronized (mGlobalDevices) {
                                                mGlobalDevices.get(pid).getProfile().setPowerCountDown(String.valueOf(jObject.getString("countdown")));
                                                EventBus.getDefault().post(new MultiCommandEvent(pid));
                                            }
                                        }
                                        sendHandleMessage(CallbackState.SWITCH_TIMER_SUCCESS.ordinal(), command.getCode(), 0, pid);
                                    } else {
                                        sendHandleMessage(CallbackState.SWITCH_TIMER_FAILURE.ordinal(), command.getCode(), 0, pid);
                                    }
                                }
                            }
                            break;
                        case 8:
                            // A 200 status reply completes a connection: the entry becomes
                            // connected, redraw and AddBuzziCompleteEvent events go out, and the
                            // status is applied. On failure the status is requested again while a
                            // bit of 0x22 is set and the multi-command wait has not timed out;
                            // otherwise the entry is marked idle.
                            if (command.getCmd().equalsIgnoreCase("get_status")) {
                                if (command.getCode() == 200) {
                                    mGlobalDevices.get(pid).setConnected(true);
                                    mGlobalDevices.get(pid).setConnecting(false);
                                    EventBus.getDefault().post(new MultiCommandEvent(pid));
                                    EventBus.getDefault().post(new AddBuzziCompleteEvent(pid));
                                    synchronized (mGlobalDevices) {
                                        mDeviceRefresher.setDeviceStatus(mGlobalDevices.get(pid), command.getVal());
                                    }
                                    sendHandleMessage(CallbackState.GET_STATUS_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    int conn_status = mCloudAgent.getConnectionStatusAll(pid);
                                    if ((conn_status & 0x22) > 0 && !mGlobalDevices.get(pid).isTimoutForMultiCmd()) getStatus(pid);
                                    else {
                                        mGlobalDevices.get(pid).setConnected(false);
                                        mGlobalDevices.get(pid).setConnecting(false);
                                        sendHandleMessage(CallbackState.GET_STATUS_FAILURE.ordinal(), 0, 0, 0);
                                    }
                                }
                            } else if (command.getCmd().equalsIgnoreCase("set_power")) {
                                // A set_power report in class 8 only changes state when it differs
                                // from the cached switch state, so an unchanged report posts
                                // nothing. It counts as on only when the value contains
                                // "power":"on" exactly, with no spaces.
                                boolean blchanged = false;
                                boolean isOn = false;
                                if (command.getCode() == 200) {
                                    if (command.getVal().contains("\"power\":\"on\""))
                                        isOn = true;
                                    if (mGlobalDevices.get(pid).isSwitchOn() != isOn)
                                        blchanged = true;
                                    if (blchanged) {
                                        synchronized (mGlobalDevices) {
                                            mDeviceRefresher.setDevicePowerStatus(mGlobalDevices.get(pid), command.getVal());
                                            mGlobalDevices.get(pid).getProfile().setPowerCountDown("0");
                                            EventBus.getDefault().post(new MultiCommandEvent(pid));
                                        }
                                        sendHandleMessage(CallbackState.SWITCH_SUCCESS.ordinal(), command.getCode(), 0, pid);
                                    }
                                } else {
                                    sendHandleMessage(CallbackState.SWITCH_FAILURE.ordinal(), command.getCode(), 0, pid);
                                }
                            }
                            break;
                        default:
                            break;
                    }//Switch Class
                    break;
                // Type 49, class 0: task replies passed on as raw JSON.
                case 49:
                    switch (command.getClasses()) {
                        case 0:
                            if (command.getCmd().equals("get_task_list")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.GET_TASK_LIST_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GET_TASK_LIST_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equals("get_task")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.GET_TASK_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GET_TASK_FAILURE.ordinal(), 0, 0, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }//Switch Class
                    break;
                // Type 47, class 0: schedule replies; add and edit success also re-read every
                // schedule.
                case 47:
                    switch (command.getClasses()) {
                        case 0:
                            if (command.getCmd().equals("add_schedule")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.ADD_SCHEDULE_SUCCESS.ordinal(), 0, 0, command.getVal());
                                    getSchedule(pid, "all");
                                } else {
                                    sendHandleMessage(CallbackState.ADD_SCHEDULE_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            } else if (command.getCmd().equals("edit_schedule")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.EDIT_SCHEDULE_SUCCESS.ordinal(), 0, 0, command.getVal());
                                    getSchedule(pid, "all");
                                } else {
                                    sendHandleMessage(CallbackState.EDIT_SCHEDULE_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            } else if (command.getCmd().equals("delete_schedule")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.DELETE_SCHEDULE_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.DELETE_SCHEDULE_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            } else if (command.getCmd().equals("get_schedule")) {
                                getScheduleCallback(pid, cid, command);
                            } else if (command.getCmd().equals("get_schedule_list")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.GET_SCHEDULE_LIST_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GET_SCHEDULE_LIST_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            }
                            break;
                        default:
                            break;
                    }//Switch Class
                    break;

                // Type 53, class 0: group, scene and easy schedule replies.
                case 53:
                    switch (command.getClasses()) {
                        case 0:
                            // A new group name is written to the entry only if the device is in
                            // the map; the report carries the device id.
                            if (command.getCmd().equals("set_group_name")) {
                                if (command.getCode() == 200) {
                                    JSONObject obj = new JSONObject(command.getVal());
                                    String group = obj.getString("group");
                                    Log.d("FGroupSettingsActivity", "[set_group_name success] peerId = " + pid + ", group = " + group);
                                    synchronized (mGlobalDevices) {
                                        if (mGlobalDevices.get(pid) != null) {
                                            mGlobalDevices.get(pid).setGroup(group);
                                        }
                                    }
                                    sendHandleMessage(CallbackState.SET_GROUP_NAME_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.SET_GROUP_NAME_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equals("get_group_name")) {
                                if (command.getCode() == 200) {

                                    JSONObject obj = new JSONObject(command.getVal());
                                    String group = obj.getString("group");
                                    sendHandleMessage(CallbackState.GET_GROUP_NAME_SUCCESS.ordinal(), 0, 0, group);
                                    Log.e(TAG, String.format("Get Group? group = %s", group));
                                } else {
                                    // A group name failure reads the result field from the reply;
                                    // a body without it throws and ends handling.
                                    JSONObject obj = new JSONObject(command.getVal());
                                    String result = obj.getString("result");
                                    sendHandleMessage(CallbackState.GET_GROUP_NAME_FAILURE.ordinal(), 0, 0, result);
                                }
                            } else if (command.getCmd().equals("group_cmd")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.GROUP_CMD_SUCCESS.ordinal(), 0, 0, command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GROUP_CMD_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            } else if (command.getCmd().equals("set_scene_task")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.SET_SCENE_TASK_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.SET_SCENE_TASK_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equals("get_scene_list")) {
                                if (command.getCode() == 200) {
                                    //save scene data to global list
                                    synchronized (mGlobalDevices) {
                                        if(mGlobalDevices.get(pid) != null) {
                                            mGlobalDevices.get(pid).setScene(command.getVal());
                                        }
                                    }
                                    // The device id goes as arg1 through Integer.valueOf, so a
                                    // non-numeric id throws and no report is sent.
                                    sendHandleMessage(CallbackState.GET_SCENE_LIST_SUCCESS.ordinal(), 0, Integer.valueOf(pid), command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GET_SCENE_LIST_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equals("get_scene_detail")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.GET_SCENE_DETAIL_SUCCESS.ordinal(), 0, Integer.valueOf(pid), command.getVal());
                                } else {
                                    sendHandleMessage(CallbackState.GET_SCENE_DETAIL_FAILURE.ordinal(), 0, 0, 0);
                                }
                            } else if (command.getCmd().equals("exec_scene")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.EXEC_SCENE_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.EXEC_SCENE_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equals("add_scene")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.ADD_SCENE_TASK_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.ADD_SCENE_TASK_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equals("del_scene")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.DEL_SCENE_TASK_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.DEL_SCENE_TASK_FAILURE.ordinal(), 0, 0, pid);
                                }
                            } else if (command.getCmd().equals("get_ezSchedule")) {
                                getEzScheduleCallback(pid, cid, command);
                            } else if (command.getCmd().equals("set_ezSchedule")) {
                                // Easy schedule set and delete reuse the regular schedule states;
                                // failures carry the reply text.
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.ADD_SCHEDULE_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.ADD_SCHEDULE_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            } else if (command.getCmd().equals("del_ezSchedule")) {
                                if (command.getCode() == 200) {
                                    sendHandleMessage(CallbackState.DELETE_SCHEDULE_SUCCESS.ordinal(), 0, 0, pid);
                                } else {
                                    sendHandleMessage(CallbackState.DELETE_SCHEDULE_FAILURE.ordinal(), 0, 0, command.getVal());
                                }
                            }
                            break;
                        default:
                            break;
                    }//Switch Class
                    break;
                // Type 8 has no class switch; IR learn and send replies pass the reply text on
                // success.
                case 8:
                    if (command.getCmd().equals("key_learn")) {
                        Log.d(TAG, "key_learn code = " + command.getCode() + ", value = " + command.getVal());
                        if (command.getCode() == 200) {
                            sendHandleMessage(CallbackState.IR_LEARNING_SUCCESS.ordinal(), 0, 0, command.getVal());
                        } else {
                            sendEmptyHandleMessage(CallbackState.IR_LEARNING_FAILURE.ordinal());
                        }
                    } else if (command.getCmd().equals("key_code")) {
                        Log.d(TAG, "key_code code = " + command.getCode() + ", value = " + command.getVal());
                        if (command.getCode() == 200) {
                            sendHandleMessage(CallbackState.IR_REMOTE_SUCCESS.ordinal(), 0, 0, command.getVal());
                        } else {
                            sendEmptyHandleMessage(CallbackState.IR_REMOTE_FAILURE.ordinal());
                        }
                    }
                    break;
                default:
                    break;
            }//Switch command.getCmdType
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Handle End");
    }

    /**
     * These three lookups all return the agent's text for a code; the separate names only mark
     * what kind of code is passed.
     */
    public String getStatusDescription(int statusCode) {
        return mCloudAgent.getDescription(statusCode);
    }

    public String getConnectionDescription(int connectionCode) {
        return mCloudAgent.getDescription(connectionCode);
    }

    public String getErrorDescription(int errorCode) {
        return mCloudAgent.getDescription(errorCode);
    }

    /**
     * Returns the key's string value, or an empty string when the key is absent.
     */
    private String jStringByKey(JSONObject obj, String key) throws JSONException {
        return (obj.has(key) ? obj.getString(key) : "");
    }

    /**
     * Escapes a value for use inside a JSON string: JSONObject.quote adds quotes and escapes, then
     * the outer quotes are cut off. Example: a"b comes back as a\"b. A null value returns null,
     * which concatenation and %s then write as the text null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Factory test command with the item number sent as a string; the test_cmd reply branch
     * decides the outcome.
     */
    public void testCommand(String deviceId, int itemNum) {
        String json = "{\"item\":\"" + String.valueOf(itemNum) + "\"}";
        sendCommand(1, 1, deviceId, "test_cmd", json);
    }

    public void testReport(String deviceId) {
        sendCommand(1, 1, deviceId, "test_report", "");
    }

    /**
     * Every device command goes through here. The value is attached only when non-empty, the
     * device's nonce only once authentication has stored one, and the answer or error comes back
     * through mSendCommandCallback into handleCallbackMessage.
     */
    private void sendCommand(int cmdType, int cmdClass, String peerId, String command, String value) {
        CloudAgentCommand cmd = new CloudAgentCommand(). //
                setPid(peerId). //
                setCmdType(cmdType). //
                setClasses(cmdClass). //
                setCmd(command);

        if (value != null && !value.equals("")) {
            cmd.setVal(value);
        }

        if (mDeviceUserNonces.get(peerId) != null) {
            cmd.setNonce(mDeviceUserNonces.get(peerId));
        }
        Log.e(TAG, String.format("SEND -> command : %d, %d, %s, %s", cmdType, cmdClass, command, value));
        cmd.showInfo();
        mCloudAgent.sendCommand(peerId, cmd, mSendCommandCallback);
    }

    /**
     * Report with zero code and arg1 and no payload.
     */
    private void sendEmptyHandleMessage(int tag) {
        sendHandleMessage(tag, 0, 0, null);
    }

    /**
     * tag must be a valid CallbackState ordinal, because it indexes values() for the log line. The
     * Handler path packs tag as what, code as arg1, arg1 as arg2 and the payload as obj; the
     * direct path passes only tag and payload.
     */
    private void sendHandleMessage(int tag, int code, int arg1, Object obj) {
        Log.e(TAG, ">>>>>>> send Handle Message >>>>> : " + CallbackState.values()[tag]);
        if (mCallbackHandler != null) {
            if (!mUseAndroidHandler) {
                Log.e(TAG, ">>>>>>> send Handle Message >>>>> : -> mUseAndroidHandler");
                ((TLVCommandCallback) mCallbackHandler).handleCallback(tag, obj);
            } else {
                ((Handler) mCallbackHandler).sendMessage(Message.obtain((Handler) mCallbackHandler, tag, code, arg1, obj));
            }
        }
    }

    /**
     * Builds, but does not send, a ping command carrying the device's nonce.
     */
    private CloudAgentCommand PING_PONG(String pid) {
        return new CloudAgentCommand() //
                .setCmdType(1). //
                setClasses(1). //
                setCmd("ping"). //
                setNonce(mDeviceUserNonces.get(pid)). //
                showInfo();
    }

    /**
     * Agent-side link loss: disconnect is called with isBeeDisconnect true so only its redraw
     * event fires, then the entry is marked idle and ON_DISCONNECT is reported with the peer id.
     */
    @Override
    public void onDisconnected(String peerId, int cid, int connectionCode) {
        Log.e(TAG, String.format("onDisconnected: peerId = %s, cid = %d, reason = %s (%d)",
                peerId, cid, getConnectionDescription(connectionCode), connectionCode));

        disconnect(peerId, true);
        synchronized (mGlobalDevices) {
            Device device = mGlobalDevices.get(peerId);
            if (device != null) {
                device.setConnected(false);
                device.setConnecting(false);
                EventBus.getDefault().post(new MultiCommandEvent(peerId));
            }
        }
        sendHandleMessage(CallbackState.ON_DISCONNECT.ordinal(), 0, 0, peerId);
    }

    /**
     * When the agent's device id contains unknown, the pid carried by the command is used instead,
     * so the reply reaches the matching map entry.
     */
    @Override
    public void onReceivedCommand(String deviceId, int cid, CloudAgentCommand command) {

        Log.e(TAG, "RECV <- onReceivedCommand : " + command.getCmd() + ", deviceId = " + deviceId + ", cid = " + cid + ", pid = " + command.getPid());
        handleCallbackMessage(deviceId.indexOf("unknown")>=0 ? command.getPid():deviceId, cid, command);
    }

    /**
     * Handles an online notice. info is JSON whose clientId names the device; a parse error leaves
     * the id empty, which matches no entry. A known device is flagged remote, paired and online;
     * on the LAN a device with both bits of 0x22 drops its remote link, elsewhere an idle device
     * gets a remote connect. Unknown ids are only logged.
     */
    private void Connect2Device(String info) {
        String deviceID = "";
        try {
            JSONObject obj = new JSONObject(info);
            deviceID = obj.getString("clientId");
            obj.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean bllocalbuzzi = isbuzziinlan(deviceID);

        if (mGlobalDevices.containsKey(deviceID)) {
            Device device = mGlobalDevices.get(deviceID);
            device.setRemote(true);
            device.setPaired(true);
            device.setOnline(true);
            if (true == bllocalbuzzi) {
                int conn_status = mCloudAgent.getConnectionStatusAll(device.getGid());
                if ((conn_status & 0x22) == 0x22) {
                    Log.d(TAG, "Connect2Device, disconnectRemote -- "+ device.getGid());
                    mCloudAgent.disconnectRemote(device.getGid(), null);
                    device.setRemote(false);
                }
            }
            else {
                Log.d(TAG, "Connect2Device, " + device.getGid() + ", isConnected : " + device.isConnected() + ", isConnecting : " + device.isConnecting());
                if (!device.isConnected() && !device.isConnecting()) {
                    device.setConnecting(true);
                    device.startMultiCmdTimer();
                    TLVCommand.this.connectRemote(device.getGid(), new RemoteConnectCallback());
                    EventBus.getDefault().post(new MultiCommandEvent(device.getGid()));
                }
            }

        }
        else {
            Log.d(TAG, "Connect2Device, Remote BUZZI not in global list, add to global list");
        }
    }

    /**
     * Cloud notices by the info text: online reconnects through Connect2Device, but only while
     * cloud polling runs; offline only redraws; del removes the cached record and the map entry;
     * add does nothing. Connect2Device parses its argument as JSON, so deviceId here carries the
     * notice body.
     */
    @Override
    public void onServiceManagerCallback(String command, String info, String deviceId) {
        Log.d(TAG, "onServiceManagerCallback command = " + command + ", value = " + info + ", deviceId = " + deviceId);
        if("online".equalsIgnoreCase(info)) {
            Log.d(TAG, "online") ;
            if (remoteUpdateTimer != null) {
                Connect2Device(deviceId);
            }
        }
        else if("offline".equalsIgnoreCase(info)) {
            Log.d(TAG, "offline") ;
            EventBus.getDefault().post(new MultiCommandEvent(deviceId));
        }
        else if("del".equalsIgnoreCase(info)) {
            clearSingleCache(deviceId);
            mGlobalDevices.remove(deviceId);
            EventBus.getDefault().post(new MultiCommandEvent(deviceId));
        }
        else if("add".equalsIgnoreCase(info)) {
        }
    }

    /**
     * On 200 the reply is applied through the refresher, then the entry's profile is replaced by a
     * fresh Gson parse of the same text; the device must be in the map.
     */
    private void getProfileCallback(String pid, int cid, CloudAgentCommand command) {
        if (command.getCode() == 200) {
            synchronized (mGlobalDevices) {
                mDeviceRefresher.setDeviceProfile(mGlobalDevices.get(pid), command.getVal());
                Gson mGson = new Gson();
                DeviceProfileBean deviceProfileBean = mGson.fromJson(command.getVal(), DeviceProfileBean.class);
                mGlobalDevices.get(pid).setProfile(deviceProfileBean);
                Log.d(TAG,"deviceProfileBean:" + deviceProfileBean.getPowerDelivery());
            }
            sendHandleMessage(CallbackState.GET_PROFILE_SUCCESS.ordinal(), 0, 0, command.getVal());
        } else {
            sendHandleMessage(CallbackState.GET_PROFILE_FAILURE.ordinal(), 0, 0, 0);
        }
    }

    /**
     * Stores the device's time zone id and offset on its entry. The gap to the handset clock, both
     * in epoch seconds, is computed only for the log; for example 1,700,000,100 against
     * 1,700,000,000 logs 100. The timestamp must be numeric text.
     */
    private void getTimeCallback(String pid, int cid, CloudAgentCommand command) throws JSONException {
        if (command.getCode() == 200) {
            Gson mGson = new Gson();
            TimeBean timeBean = mGson.fromJson(command.getVal(), TimeBean.class);
            Log.d(TAG,"get time tlv cb id:"+ pid);
            synchronized (mGlobalDevices) {
                Device device = mGlobalDevices.get(pid);
                device.setTimeZoneIdentifier(timeBean.getIdentifierCode());
                device.setTimeZone(timeBean.getTimezone());
            }
            long systemTime = System.currentTimeMillis() / 1000;
            long deviceTime = Long.parseLong(timeBean.getTimestamp());
            String systemTimeStr = String.valueOf(System.currentTimeMillis() / 1000);
            long diffTime = Math.abs(systemTime - deviceTime);
            Log.d(TAG, "systemTime:" + systemTime + " deviceTime:" + deviceTime + " diffTime:" + diffTime);

            sendHandleMessage(CallbackState.GET_DEVICE_TIME_SUCCESS.ordinal(), command.getCode(), 0, timeBean.getIdentifierCode());
        } else {
            sendHandleMessage(CallbackState.GET_DEVICE_TIME_FAILURE.ordinal(), command.getCode(), 0, getErrorDescription(command.getCode()));
        }
    }

    /**
     * Reports the firmware reply first, then records the version. When the reply names
     * new_version, the entry is flagged, and the version is queued in mUpgradeDevice with a
     * NewFirmwareEvent only if the device is paired, has no owner name, or its owner matches the
     * saved user name. Parse errors are printed and swallowed.
     */
    private void checkFirmwareCallback(String pid, int cid, CloudAgentCommand command) {
        if (command.getCode() == 200) {
            sendHandleMessage(CallbackState.CHECK_FIRMWARE_SUCCESS.ordinal(), 0, 0, command.getVal());
            synchronized (mGlobalDevices) {
                try {
                    if (mGlobalDevices.get(pid) != null) {
                        JSONObject obj = new JSONObject(command.getVal());
                        mGlobalDevices.get(pid).setFirmwareNum(obj.getString("version"));
                        if (obj.has("new_version")) {
                            mGlobalDevices.get(pid).setNewFirmware(true);
                            Device device = mGlobalDevices.get(pid);
                            if (device.isPaired() || UIUtils.isStringEmpty(device.getProfile().getOwnerName()) || device.getProfile().getOwnerName().equalsIgnoreCase(PrefUtility.getUserName(mContext))) {
                                mUpgradeDevice.put(pid, obj.getString("new_version"));
                                EventBus.getDefault().post(new NewFirmwareEvent());
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendHandleMessage(CallbackState.CHECK_FIRMWARE_FAILURE.ordinal(), 0, 0, 0);
        }
    }

    /**
     * Stores the schedule text on the entry when present and reports it with the device id as
     * arg1, which must be numeric.
     */
    private void getScheduleCallback(String pid, int cid, CloudAgentCommand command) {
        if (command.getCode() == 200) {
            synchronized (mGlobalDevices) {
                if (mGlobalDevices.get(pid) != null) {
                    mGlobalDevices.get(pid).setSchedule(command.getVal());
                }
                sendHandleMessage(CallbackState.GET_SCHEDULE_SUCCESS.ordinal(), 0, Integer.valueOf(pid), command.getVal());
            }
        } else {
            sendHandleMessage(CallbackState.GET_SCHEDULE_FAILURE.ordinal(), 0, Integer.valueOf(pid), command.getVal());
        }
    }

    /**
     * Parses the ezSchedule array from a 200 reply, then stores both the parsed beans and the raw
     * text on the entry and reports them with the device id as arg1, which must be numeric. Resent
     * entries go as device-type schedules; for example a weekday of abcdefgh goes out as abcdefg,
     * while the stored copy keeps the weekdays as received.
     */
    private void getEzScheduleCallback(String pid, int cid, CloudAgentCommand command) {
        if (command.getCode() == 200) {
            synchronized (mGlobalDevices)
            {
                try {
                    if (mGlobalDevices.get(pid) != null) {
                        JSONObject obj = new JSONObject(command.getVal());
                        Gson mGson = new Gson();
                        GetEzScheduleResponseBean[] responseBean = mGson.fromJson(obj.getString("ezSchedule"), GetEzScheduleResponseBean[].class);
                        for (GetEzScheduleResponseBean bean : responseBean) {
                            if (bean.getWeekday().length() == 8) {
                                // trim an eight-character weekday string to seven and resend the schedule
                                String sevenWeekday = bean.getWeekday().substring(0, 7);
                                Log.d(TAG, "Fix sevenWeekday:" + sevenWeekday);
                                TLVCommand.getInstance().setEzSchedule(pid, bean.getName(), SCHEDULE_TYPE.DEVICE, bean.getAction().equalsIgnoreCase("on"), bean.getTime(), sevenWeekday);
                            }
                        }

                        mGlobalDevices.get(pid).setEzScheduleResponseBean(responseBean);
                        mGlobalDevices.get(pid).setEzSchedule(obj.getString("ezSchedule"));
                        sendHandleMessage(CallbackState.GET_SCHEDULE_SUCCESS.ordinal(), 0, Integer.valueOf(pid), obj.getString("ezSchedule"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            sendHandleMessage(CallbackState.GET_SCHEDULE_FAILURE.ordinal(), 0, Integer.valueOf(pid), command.getVal());
        }
    }

    /**
     * True on mobile data (index 0), or on Wi-Fi (index 1) whose SSID is not a BUZZI one; false on
     * a BUZZI network or with no connectivity. Re-login, cloud polling and local data fetches use
     * it to skip cloud work while the handset is on a BUZZI Wi-Fi network.
     */
    private boolean isConnectToOtherSSID(Context context) {
        boolean blchanged = true;

        boolean[] result = WifiUtility.hasOnlineConnectivity(context);
        if (!result[0]) {
            if (result[1]) {
                if (WifiUtility.IsSsidBuzzi(context)) blchanged = false;
            }
            else blchanged = false;
        }
        return blchanged;

    }

    /**
     * Maps agent log levels onto Android log calls: 2 info, 4 warning, 8 error, anything else
     * debug.
     */
    @Override
    public void onLogCallback(String className, int level, String message) {
        if (level == 2)
            Log.i(className, message);
        else if (level == 4)
            Log.w(className, message);
        else if (level == 8)
            Log.e(className, message);
        else
            Log.d(className, message);
    }

    /**
     * When MQTT comes back, every device in the last cloud list is reconciled. An online known
     * device that is neither connected nor connecting is joined: remotely when it has no local
     * link, else locally only if the agent counts no connection. New cloud devices are added and
     * joined the same way when online; offline ones are only flagged.
     */
    @Override
    public void onMqttStatusChanged(boolean isConnected) {
        Log.d(TAG, "onMqttStatusChanged:" + isConnected);
        if (isConnected && mMQTTDevices != null) {
            for (final Device remoteDevice : mMQTTDevices) {
                boolean islocalconnected = isUsedLocalConnection(remoteDevice.getGid());
                Log.d(TAG, "mMQTTDevices:" + remoteDevice.getGid() + ", islocalconnected:" + islocalconnected);
                if (mGlobalDevices.containsKey(remoteDevice.getGid())) {
                    final Device device = mGlobalDevices.get(remoteDevice.getGid());
                    if (remoteDevice.isOnline()) {
                        device.setRemote(true);
                        device.setPaired(true);
                        EventBus.getDefault().post(new MultiCommandEvent(device.getGid()));
                        if (!device.isConnected() && !device.isConnecting()) {
                            device.setConnecting(true);
                            device.startMultiCmdTimer();
                            device.setOnline(remoteDevice.isOnline());
                            Log.d(TAG, "mqtt status true connect device:" + remoteDevice.getGid());
                            // While cloud polling runs, RemoteConnectCallback fetches device data
                            // after the link; otherwise RemoteConnectCallback1 only updates the
                            // connection flags.
                            if (!islocalconnected) {
                                if (remoteUpdateTimer != null) {
                                    Log.d(TAG, "mMQTTDevices-01:" + remoteDevice.getGid() + ", connectRemote");
                                    TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback());
                                } else
                                    TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback1());
                            } else {
                                Log.d(TAG, "mMQTTDevices-01:" + remoteDevice.getGid() + ", getConnectionNumber:" + mCloudAgent.getConnectionNumber(remoteDevice.getGid()));
                                if (mCloudAgent.getConnectionNumber(remoteDevice.getGid()) < 1) {
                                    Log.d(TAG, "mMQTTDevices-01:" + remoteDevice.getGid() + ", connectLocal");
                                    TLVCommand.this.connectLocal(remoteDevice.getGid(), new LocalConnectCallback());
                                }
                            }

                        }
                    } else {
                        if (!remoteDevice.isOnline()) {
                            Log.d(TAG, "remoteDevice offline");
                            device.setOnline(false);
                            device.setRemote(true);
                            device.setPaired(true);
                        }
                    }
                } else { //remote device not in global list, add it to global list
                    Log.d(TAG, "Remote BUZZI not in global list, add to global list");
                    Device device = new Device();
                    device.setGid(remoteDevice.getGid());
                    device.setMac(remoteDevice.getMac());
                    device.setType(remoteDevice.getType());
                    device.setOnline(remoteDevice.isOnline());
                    device.setRemote(true);
                    device.setPaired(true);
                    device.setConnecting(true);
                    device.startMultiCmdTimer();
                    synchronized (mGlobalDevices) {
                        mGlobalDevices.put(remoteDevice.getGid(), device);
                    }
                    if (device.isOnline()) {
                        Log.d(TAG, "mqtt status true connect device:" + remoteDevice.getGid());
                        if (!islocalconnected) {
                            if (remoteUpdateTimer != null) {
                                Log.d(TAG, "mMQTTDevices-02:" + remoteDevice.getGid() + ", connectRemote");
                                TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback());
                            } else
                                TLVCommand.this.connectRemote(remoteDevice.getGid(), new RemoteConnectCallback1());
                        } else {
                            Log.d(TAG, "mMQTTDevices-02:" + remoteDevice.getGid() + ", getConnectionNumber:" + mCloudAgent.getConnectionNumber(remoteDevice.getGid()));
                            if (mCloudAgent.getConnectionNumber(remoteDevice.getGid()) < 1) {
                                Log.d(TAG, "mMQTTDevices-02:" + remoteDevice.getGid()+ ", connectLocal");
                                TLVCommand.this.connectLocal(remoteDevice.getGid(), new LocalConnectCallback());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Wi-Fi on a non-BUZZI network starts a LAN rescan; no Wi-Fi stops it; a BUZZI network leaves
     * the timer as it is. The header log lines match those of printLocalPeerList.
     */
    @Override
    public void onSsdpNeighborChanged() {
        Log.d(TAG, "onSsdpNeighborChanged()");
        boolean [] result = WifiUtility.hasOnlineConnectivity(mContext);
        if(result[0]) {
            Log.i(TAG, "Peer List in Current LAN (3G/4G):");
        } else {
            if(result[1]) {
                String ssid = WifiUtility.getCurrentSsid(mContext);
                Log.i(TAG, String.format("Peer List in Current LAN (ssid = %s ): ", ssid));
            } else {
                Log.i(TAG, "Peer List in Current LAN (No internet): ");
            }
        }

        if(true == result[1]) {
            if(!WifiUtility.IsSsidBuzzi(mContext)) {
                startLocalUpdateTimer();
            }
        } else {
            cancelLocalUpdateTimer();
        }
    }

    /**
     * Saves the ids of the last cloud list under the binding key for getBindingListCache on the
     * next start; an empty or missing list writes nothing and leaves the earlier cache.
     */
    public void updateBindingListCache() {
        ArrayList<String> remoteIdList = new ArrayList<>();
        if( mMQTTDevices != null && mMQTTDevices.size() > 0 ) {
            for (final Device device : mMQTTDevices) {
                remoteIdList.add(device.getGid());
            }
            Reservoir.putAsync(KEY_BINDING_LIST_CACHE, remoteIdList, new ReservoirPutCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG,"updateBindListCache onSuccess");
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG,"updateBindListCache onFailure");
                }
            });
        }
    }

    /**
     * Writes each device in the given map to its own cache entry, iterating over a copy of the
     * keys.
     */
    public void updateAllCache(Map<String, Device> deviceList) {
        List<String> deviceIdLists;
        deviceIdLists = new ArrayList<>(deviceList.keySet());
        for (final String deviceId : deviceIdLists) {
            Log.d(TAG, "deviceId:" + deviceId);
            updateCache(deviceId,deviceList.get(deviceId));
        }
    }

    /**
     * Stores the record under its device id, the key getBindingListCache and the LAN scan read
     * back.
     */
    public void updateCache(final String deviceId, Device device) {
        Reservoir.putAsync(deviceId, device, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "update cache onSuccess = " + deviceId);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "update cache onFailure = " + deviceId);
            }
        });
    }

    /**
     * Clears the whole Reservoir store, including device records, the binding list and the sun
     * forecast; failures are only logged.
     */
    public void clearALLCache() {
        try {
            Reservoir.clearAsync(new ReservoirClearCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "clear all cache onSuccess = ");
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG, "clear all cache onFailure");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "doClearALLDropAPInfoCache exception = " + e.toString());
        }
    }

    /**
     * Deletes one device's cached record, as done when the cloud reports the device deleted.
     */
    public void clearSingleCache(final String deviceId) {
        Reservoir.deleteAsync(deviceId, new ReservoirDeleteCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delete cache onSuccess = " + deviceId);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "delete cache onFailure = " + deviceId);
            }
        });
    }

    /**
     * Stores the current forecast bean as it is at call time.
     */
    public void updateSunForecstCache() {
        Reservoir.putAsync(KEY_SUN_FORECAST_CACHE, mSunForecastBean, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG,"update SunForecastBean onSuccess");
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG,"update SunForecastBean onFailure");
            }
        });
    }

    /**
     * Removes the cached forecast; logout calls this.
     */
    public void clearSunForecastCache() {
        Reservoir.deleteAsync(KEY_SUN_FORECAST_CACHE, new ReservoirDeleteCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG,"delete SunForecast onSuccess");
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG,"delete SunForecast onFailure");
            }
        });
    }

    /**
     * Registers a new account by email; the fixed HA value goes to the agent and the outcome goes
     * to the given callback.
     */
    public void userRegistrationByEmail(String userName, String userPassword, String userEmail, RegistrationCallback registrationCallback) {
        Log.d(TAG, String.format("userRegistrationByEmail name = %s, email = %s", userName, userEmail));
        mCloudAgent.userRegistrationByEmail(userName, userPassword, userEmail, "HA", registrationCallback);
    }

    public void resetPassword(String username, String email, ResetPasswordCallback resetPasswordCallback) {
        mCloudAgent.resetPassword(username, email, resetPasswordCallback);
    }

    /**
     * Sets a placeholder forecast with city, zip, zone and three empty day slots at once, so
     * readers see the requested location before the download ends. Success replaces it and posts a
     * sticky GetSunForecastEvent, which subscribers registering later still receive; failure keeps
     * the placeholder.
     */
    public void getSunForecastByZip(String city, String zip, String timeZone) {
        mSunForecastBean = new SunForecastBean();
        mSunForecastBean.setCity(city);
        mSunForecastBean.setZipCode(zip);
        mSunForecastBean.setTimeZone(timeZone);
        SunTimeBean[] sunTimeBeans = new SunTimeBean[3];
        mSunForecastBean.setSunTimeBean(sunTimeBeans);
        OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();

        okhttpServiceManager.getSunForecast(mContext, city, zip, timeZone, new OkhttpServiceManager.OnGetSunForecastListener() {
            @Override
            public void onGetSunForecastSuccess(SunForecastBean sunForecastBean) {
                Log.d(TAG,"onGetSunForecastSuccess");
                mSunForecastBean = sunForecastBean;
                EventBus.getDefault().postSticky(new GetSunForecastEvent(sunForecastBean));
            }

            @Override
            public void onGetSunForecastFailure() {
                Log.d(TAG,"onGetSunForecastFailure");
            }
        });
    }

    public SunForecastBean getSunForecastBean() {
        return mSunForecastBean;
    }

    public void setSunForecastBean(SunForecastBean sunForecastBean) {
        mSunForecastBean = sunForecastBean;
    }

    /**
     * Returns the index of today's entry in the forecast, or -1. Today is formatted as yyyy-MM-dd
     * in the zone GMT plus the bean's offset text, so an offset of +8 gives GMT+8; Java falls back
     * to GMT for a zone id it cannot read. Each slot's date is compared in order.
     */
    public int getSunTimeBeanIndex(SunForecastBean sunForecastBean) {
        SunTimeBean[] sunTimeBeans = sunForecastBean.getSunTimeBean();
        long systemTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timezone = "GMT" + sunForecastBean.getTimeZone();
        Log.d(TAG, "timezone:" + timezone);
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        String nowTime = sdf.format(systemTime);
        Log.d(TAG,"nowTime: "  + nowTime);
        for (int i = 0; i < sunTimeBeans.length; i++) {
            if (nowTime.equals(sunTimeBeans[i].getDate())) return i;
        }
        return -1;
    }

    /**
     * Connect result handler that only sets the entry's connected and connecting flags and fetches
     * no data.
     */
    private class RemoteConnectCallback1 implements ConnectCallback {
        @Override
        public void onSuccess(String peerId, int cid) {
            Log.d(TAG, "RemoteConnectCallback1 onSuccess");
            mGlobalDevices.get(peerId).setConnecting(false);
            mGlobalDevices.get(peerId).setConnected(true);
        }

        @Override
        public void onFailure(String peerId, int errorCode) {
            Log.d(TAG, "RemoteConnectCallback1 onFailure error code:" + errorCode + " reason:" + getErrorDescription(errorCode));
            mGlobalDevices.get(peerId).setConnecting(false);
            mGlobalDevices.get(peerId).setConnected(false);
        }
    }

    /**
     * Connect result handler for reconnects: success, or code 2, fetches the combined data and
     * status, whose reply then marks the device connected; any other failure only clears
     * connecting.
     */
    private class RemoteConnectCallback implements ConnectCallback {
        @Override
        public void onSuccess(String peerId, int cid) {
            printConnectedList();
            Log.d(TAG, "Remote connect onSuccess");
            mTLVCommand.getMultiCmd(peerId);
            mTLVCommand.getStatus(peerId);
        }

        @Override
        public void onFailure(String peerId, int errorCode) {
            Log.d(TAG, "Remote connect onFailure error code:" + errorCode + " reason:" + getErrorDescription(errorCode));
            if (errorCode == 2) {
                mTLVCommand.getMultiCmd(peerId);
                mTLVCommand.getStatus(peerId);
            } else mGlobalDevices.get(peerId).setConnecting(false);
        }
    }

    /**
     * After a local link, data is fetched only in QC_MODE or off a BUZZI network, and when the
     * agent counts more than one connection the remote one is dropped. Failure code 2 is treated
     * like success; any other code clears connecting.
     */
    private class LocalConnectCallback implements ConnectCallback {
        @Override
        public void onSuccess(String peerId, int cid) {
            Log.d(TAG, "local connect onSuccess");
            if (QC_MODE || isConnectToOtherSSID(mContext)) {
                mTLVCommand.getMultiCmd(peerId);
                mTLVCommand.getStatus(peerId);
            }
            if (mCloudAgent.getConnectionNumber(peerId) > 1)
                mCloudAgent.disconnectRemote(peerId, null);
        }

        @Override
        public void onFailure(String peerId, int errorCode) {
            Log.d(TAG, "local connect onFailure error code:" + errorCode + " reason:" + getErrorDescription(errorCode));
            if (errorCode == 2) {
                if (QC_MODE || isConnectToOtherSSID(mContext)) {
                    mTLVCommand.getMultiCmd(peerId);
                    mTLVCommand.getStatus(peerId);
                }
            } else mGlobalDevices.get(peerId).setConnecting(false);
        }
    }

    /**
     * Result handler for the public connect methods: it only reports CONNECT states to the
     * receiver and leaves the device map alone.
     */
    ConnectCallback connectionCommonCB = new ConnectCallback() {

        @Override
        public void onSuccess(String peerId, int cid) {
            Log.e(TAG, String.format("recv <- Connect Success: peerId = %s, cid = %d", peerId, cid));
            sendHandleMessage(CallbackState.CONNECT_SUCCESS.ordinal(), 0, 0, peerId);
        }

        @Override
        public void onFailure(String peerId, int errorCode) {
            Log.e(TAG, String.format("recv <- Connect Failure: peerId = %s, connection code = %d (%s)",
                    peerId, errorCode, mCloudAgent.getDescription(errorCode)));

            // code 2: already connected, treated as success; code 1: connected by another client
            if (errorCode == 2) {
                sendHandleMessage(CallbackState.CONNECT_SUCCESS.ordinal(), 0, 0, peerId);
            } else if(errorCode == 1) {
                sendHandleMessage(CallbackState.CONNECT_OTHER.ordinal(), 0, 0, peerId);
            } else {
                sendHandleMessage(CallbackState.CONNECT_FAILURE.ordinal(), 0, 0, peerId);
            }
        }
    };

    /**
     * Shared by every sendCommand: errors and responses both go to handleCallbackMessage with cid
     * -1, so the reply branches decide by the command's code; onSendOut only logs.
     */
    private SendCommandCallback mSendCommandCallback = new SendCommandCallback() {
        @Override
        public void onError(String peerId, CloudAgentCommand cmd, int errorCode) {
            Log.e(TAG, "RECV <- onError(" + mCloudAgent.getDescription(errorCode) + ") : " + cmd.getCmd() + ", serial = " + cmd.getSerial() + ", deviceId = " + peerId);
            cmd.showInfo();
            handleCallbackMessage(peerId, -1, cmd);
        }

        @Override
        public void onResponse(String peerId, CloudAgentCommand cmd) {
            Log.e(TAG, "RECV <- onResponse : " + cmd.getCmd() + ", deviceId = " + peerId);
            cmd.showInfo();
            handleCallbackMessage(peerId, -1, cmd);
        }

        @Override
        public void onSendOut(String peerId, CloudAgentCommand cmd) {
            Log.e(TAG, "RECV <- onSendOut : " + cmd.getCmd() + ", deviceId = " + peerId);
            cmd.showInfo();
        }

    };

    /**
     * Device details parsed from a get_dev_info reply; every field starts empty, so none is null.
     */
    public class DeviceInfo {
        public String model = "";
        public String serial = "";
        public String customer = "";
        public String vendor = "";
        public String mac = "";
        public String version = "";
        public String wan_ip = "";
        public String lan_ip = "";
        public String country_code = "";
        public String eeprom_status = "";
        public String ca_status = "";
        public String ca_info = "";
    }

}
