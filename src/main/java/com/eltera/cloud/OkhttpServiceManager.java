/*
 * Singleton client for the cloud account API. Each public method builds a form-encoded POST, sends
 * it asynchronously through the one shared OkHttpClient, and reports the outcome to a listener
 * when the method takes one. Most calls first read the login token from TLVCommand's stored login
 * response and add it to the form, while the email and identifier calls send no token. Signed
 * calls also send an api_key, the current time in milliseconds, and an api_token hashed from that
 * same time. The reply's status.code string decides which listener method runs, and HTTP errors,
 * I/O failures, and replies org.json cannot parse or that lack a required field go to the failure
 * method. Listener methods run on OkHttp's worker thread, not the Android main thread.
 */
package com.eltera.cloud;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bee.callback.LoginCallback;
import com.eltera.utils.SecurityUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class OkhttpServiceManager {

    /**
     * Log tag, which getSimpleName gives as "OkhttpServiceManager" for this class.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Base URL picked once per instance from TLVCommand.PRODUCT_MODE. Every account endpoint path
     * below is appended to it, for example SERVER + GET_DEVICE_LIST.
     */
    private final String SERVER = TLVCommand.PRODUCT_MODE ? TLVCommand.PRODUCT_SERVER : TLVCommand.DEV_SERVER;

    /**
     * Separate base URL, picked by the same mode flag and used only by getSunForecast.
     */
    private final String WEATHER_SERVER = TLVCommand.PRODUCT_MODE ? TLVCommand.WEATHER_PRODUCT_SERVER : TLVCommand.WEATHER_DEVELOPER_SERVER;

    /**
     * Outcome of removeDeviceListFromCloud and addDevice. Each call of those methods ends in
     * exactly one of these two methods, including when there is no login token.
     */
    public interface OnResponseListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Result of getDeviceList. The failure string names the cause: an I/O error, a non-200 reply,
     * an unexpected status code or a parsing error.
     */
    public interface OnGetDeviceListListener {
        void OnGetDeviceListSuccess(ArrayList<Device> mDeviceList);

        void OnGetDeviceListFailure(String status);
    }

    /**
     * Result of requestEmailValidation. The two status codes noted below pick the first two
     * methods, and any other code picks onFailure.
     */
    public interface OnRequestEmailValidationListener {
        void onRequestEmailSuccess();//1238

        void onEmailAlreadyValidtion();//1239

        void onFailure();
    }

    /**
     * Result of checkIdentifier. When the status is 1200, the reply's value.email_vd field chooses
     * between the two verify methods.
     */
    public interface OnCheckIdentifierListener {
        void onVerifyEmailTrue();//email_vd = true

        void onVerifyEmailFalse();//email_vd = false

        void onCheckIdentifierFailure();
    }

    /**
     * Result of getSunForecast. On success it hands over the parsed bean with the request's city,
     * zip code and time zone attached.
     */
    public interface OnGetSunForecastListener {
        void onGetSunForecastSuccess(SunForecastBean sunForecastBean);

        void onGetSunForecastFailure();
    }

    /**
     * Only the Loader holder calls this, so one OkHttpClient and its connection pool serve every
     * request.
     */
    private OkhttpServiceManager(){
        client = new OkHttpClient();
    }

    /**
     * The JVM initializes this holder class the first time getInstance reads INSTANCE. Creation is
     * therefore lazy and happens only once, even with concurrent callers.
     */
    private static class Loader{
        static volatile OkhttpServiceManager INSTANCE = new OkhttpServiceManager();
    }

    public static OkhttpServiceManager getInstance(){
        return Loader.INSTANCE;
    }

    /**
     * Endpoint paths appended to SERVER, except GET_SUN_FORECAST, which is appended to
     * WEATHER_SERVER.
     */
    private final String GET_DEVICE_LIST = "/v1/user/get_device_list";
    private final String REMOVE_DEVICE_LIST = "/v1/user/rm_device";
    private final String REQUEST_EMAIL = "/v1/user/request_email_validation";
    private final String CHECK_IDENTIFIER = "/v1/user/check_identifier";
    private final String GET_SUN_FORECAST = "/v1/get_sunforecast";
    private final String ADD_DEVICE = "/v1/user/add_device";
    private final String EDIT_DEVICE = "/v1/user/edit_device";
    /**
     * Set in the constructor and reused by every request this singleton sends.
     */
    private final OkHttpClient client;

    /**
     * Fetches the account's devices and returns only those whose type field equals the literal
     * checked in the loop. It needs a stored login token: without one, no request is sent and the
     * listener is not called.
     */
    public void getDeviceList(Context context, final OnGetDeviceListListener listener) {

        Log.d(TAG, "getDeviceList");

        // One timestamp string is used both for the time field and as the api_token hash input, so
        // the two always agree within a request.
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());

        LoginCallback.LoginResponse response = TLVCommand.getInstance(context).getLoginResponse();
        if (response !=null && response.token != null) {
            // String concatenation binds tighter than the conditional operator, so each branch
            // hashes its own secret followed by time. For example, with time "1234" the SHA-1
            // input is the chosen secret followed by "1234".
            RequestBody formBody = new FormBody.Builder()
                    .add("token", response.token)
                    .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                    .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                    .add("time", time)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER + GET_DEVICE_LIST)
                    .post(formBody)
                    .build();
            // enqueue returns at once, and the callbacks below run later on an OkHttp worker
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "getDeviceList onFailure:" + e.toString());
                    listener.OnGetDeviceListFailure("getDeviceList onFailure:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only HTTP 200 is parsed. Any other code, such as 401 or 500, takes the else
                    // branch.
                    if (response.code() == 200) {
                        // string() reads and consumes the whole body, so the body can be read only
                        // this once.
                        String jsonData = response.body().string();
                        Log.d(TAG, "getDeviceList result:" + jsonData);
                        JSONObject jsobject = null;
                        try {
                            jsobject = new JSONObject(jsonData);
                            String code = jsobject.getJSONObject("status").getString("code");
                            switch (code) {
                                case "1232":
                                    // Status "1232" is the only code handled as success. An empty
                                    // device_list array still succeeds and passes an empty list.
                                    ArrayList<Device> mDeviceList = new ArrayList<>();
                                    JSONArray jDeviceArray = jsobject.getJSONArray("device_list");
                                    for (int i = 0; i < jDeviceArray.length(); i++) {
                                        // Entries of any other type are skipped. A missing gid,
                                        // time, mac, type or isOnline field throws JSONException
                                        // and fails the whole call, not just that entry.
                                        if (jDeviceArray.getJSONObject(i).getString("type").equals("BUZZI")) {
                                            Device device = new Device();
                                            device.setGid(jDeviceArray.getJSONObject(i).getString("gid"));
                                            device.setTime(jDeviceArray.getJSONObject(i).getString("time"));
                                            device.setMac(jDeviceArray.getJSONObject(i).getString("mac"));
                                            device.setType(jDeviceArray.getJSONObject(i).getString("type"));
                                            device.setOnline(jDeviceArray.getJSONObject(i).getBoolean("isOnline"));
                                            // Every device built here is flagged remote, since it
                                            // was built from the cloud reply.
                                            device.setRemote(true);
                                            mDeviceList.add(device);
                                        }
                                    }
                                    listener.OnGetDeviceListSuccess(mDeviceList);
                                    break;
                                default:
                                    listener.OnGetDeviceListFailure("getDeviceList failure:" + code);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.OnGetDeviceListFailure("getDeviceList failure:" + e.toString());
                        }
                    } else {
                        Log.d(TAG, "getDeviceList failure");
                        // On a non-200 reply the body is never read, so it is closed here to
                        // release the connection.
                        response.close();
                        listener.OnGetDeviceListFailure("getDeviceList failure");
                    }
                }
            });
        }
    }

    /**
     * Renames a device in the cloud by posting its gid together with a device_info JSON. It takes
     * no listener, so the outcome only reaches the log, and nothing is sent when there is no login
     * token.
     */
    public void editDevice(Context context, Device device) {
        // For a device named "Lamp", info holds name "Lamp" and profile {"device_name":"Lamp"}, so
        // the name is sent twice.
        JSONObject info = new JSONObject();
        try {
            JSONObject profile = new JSONObject();
            profile.put("device_name", device.getName());
            info.put("name", device.getName());
            info.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        LoginCallback.LoginResponse response = TLVCommand.getInstance(context).getLoginResponse();
        if (response !=null && response.token != null) {
            RequestBody formBody = new FormBody.Builder()
                    .add("token", response.token)
                    .add("device_id", device.getGid())
                    .add("device_info", info.toString())
                    .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                    .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                    .add("time", time)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER + EDIT_DEVICE)
                    .post(formBody)
                    .build();
            // Both callbacks only log. A 200 reply is logged as a result even when the status code
            // inside its body is not a success code.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "editDevice onFailure:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String jsonData = response.body().string();
                        Log.d(TAG, "editDevice result:" + jsonData);
                    } else {
                        Log.d(TAG, "editDevice failure");
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Unlinks a device from the account, sending the deviceMac argument in the device_id field.
     * Status 1234 is the only success code.
     */
    public void removeDeviceListFromCloud(Context context, String deviceMac, final OnResponseListener listener) {
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        LoginCallback.LoginResponse response = TLVCommand.getInstance(context).getLoginResponse();
        if (response !=null && response.token != null) {
            RequestBody formBody = new FormBody.Builder()
                    .add("token", response.token)
                    .add("device_id", deviceMac)
                    .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                    .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                    .add("time", time)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER + REMOVE_DEVICE_LIST)
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "removeDeviceListFromCloud onFailure:" + e.toString());
                    listener.onFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String jsonData = response.body().string();
                        Log.d(TAG, "removeDeviceListFromCloud result:" + jsonData);

                        try {
                            JSONObject jsobject = new JSONObject(jsonData);
                            String code = jsobject.getJSONObject("status").getString("code");
                            switch (code) {
                                case "1234":
                                    listener.onSuccess();
                                    break;
                                default:
                                    listener.onFailure();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure();
                        }
                    } else {
                        Log.d(TAG, "HttpURLConnection failure");
                        response.close();
                        listener.onFailure();
                    }
                }
            });
        } else {
            // Without a token, the failure method still runs, but synchronously on the caller's
            // thread rather than from OkHttp.
            Log.d(TAG, "no login token");
            listener.onFailure();
        }
    }

    /**
     * Asks the server to start email validation for the given address. Unlike the device calls, it
     * sends no login token, only the email and the signed api fields.
     */
    public void requestEmailValidation(String email, final OnRequestEmailValidationListener listener) {
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                .add("time", time)
                .build();
        Request request = new Request.Builder()
                .url(SERVER + REQUEST_EMAIL)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "requestEmailValidation onFailure:" + e.toString());
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String jsonData = response.body().string();
                    Log.d(TAG, "requestEmailValidation result:" + jsonData);

                    try {
                        JSONObject jsobject = new JSONObject(jsonData);
                        String code = jsobject.getJSONObject("status").getString("code");
                        switch (code) {
                            case "1238":
                                listener.onRequestEmailSuccess();
                                break;
                            case "1239":
                                listener.onEmailAlreadyValidtion();
                                break;
                            default:
                                listener.onFailure();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure();
                    }
                } else {
                    Log.d(TAG, "HttpURLConnection failure");
                    response.close();
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Checks an identifier without a login token. The get_id field is always sent as "true".
     */
    public void checkIdentifier(String  identifier, final OnCheckIdentifierListener listener) {
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        RequestBody formBody = new FormBody.Builder()
                .add("identifier", identifier)
                .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                .add("get_id", "true")
                .add("time", time)
                .build();
        Request request = new Request.Builder()
                .url(SERVER + CHECK_IDENTIFIER)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "checkIdentifier onFailure:" + e.toString());
                listener.onCheckIdentifierFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String jsonData = response.body().string();
                    Log.d(TAG, "checkIdentifier result:" + jsonData);

                    try {
                        JSONObject jsobject = new JSONObject(jsonData);
                        String code = jsobject.getJSONObject("status").getString("code");
                        switch (code) {
                            // Only status 1200 is read further. If value.email_vd is the string
                            // "true", onVerifyEmailTrue runs; any other value runs
                            // onVerifyEmailFalse. A missing value or email_vd field throws and
                            // ends in onCheckIdentifierFailure.
                            case "1200":
                                if (jsobject.getJSONObject("value").getString("email_vd").equals("true")) {
                                    listener.onVerifyEmailTrue();
                                } else {//false
                                    listener.onVerifyEmailFalse();
                                }
                                break;
                            default:
                                listener.onCheckIdentifierFailure();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onCheckIdentifierFailure();
                    }
                } else {
                    Log.d(TAG, "HttpURLConnection failure");
                    response.close();
                    listener.onCheckIdentifierFailure();
                }
            }
        });
    }

    /**
     * Fetches the sun forecast for a zip code from the weather server. Only token and zipcode are
     * posted, with no api_key, time or api_token. city and timeZone are not sent; they are only
     * copied onto the result.
     */
    public void getSunForecast(Context context, @NonNull String city, @NonNull String zipCode, @NonNull String timeZone, final OnGetSunForecastListener listener) {
        LoginCallback.LoginResponse response = TLVCommand.getInstance(context).getLoginResponse();
        if (response !=null && response.token != null) {
            Log.d(TAG, "login response: token present");
            Log.d(TAG, "getSunForecast");
            RequestBody formBody = new FormBody.Builder()
                    .add("token", response.token)
                    .add("zipcode", zipCode)
                    .build();
            Request request = new Request.Builder()
                    .url(WEATHER_SERVER + GET_SUN_FORECAST)
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "getSunForecast onFailure:" + e.toString());
                    listener.onGetSunForecastFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String jsonData = response.body().string();
                        Log.d(TAG, "getSunForecast result:" + jsonData);
                        JSONObject jsobject;
                        try {
                            jsobject = new JSONObject(jsonData);
                            String code = jsobject.getJSONObject("status").getString("code");
                            // Any status other than 1200 fails without parsing the rest of the
                            // reply.
                            if (!code.equals("1200")) {
                                listener.onGetSunForecastFailure();
                            } else {
                                Gson gson = new Gson();
                                // Gson maps the re-serialized reply onto SunForecastBean, and by
                                // default it ignores JSON keys that have no matching field.
                                SunForecastBean sunForecastBeans = gson.fromJson(jsobject.toString(), SunForecastBean.class);
                                // These values and a date index of 0 are set after parsing, so
                                // they replace anything Gson put into those fields.
                                sunForecastBeans.setCity(city);
                                sunForecastBeans.setZipCode(zipCode);
                                sunForecastBeans.setTimeZone(timeZone);
                                sunForecastBeans.setDateIndex(0);
                                listener.onGetSunForecastSuccess(sunForecastBeans);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onGetSunForecastFailure();
                        }
                    } else {
                        Log.d(TAG, "HttpURLConnection failure:" + response.code());
                        response.close();
                        listener.onGetSunForecastFailure();
                    }
                }
            });
        } else {
            // A missing token ends in failure at once, on the caller's thread, with no network
            // call.
            Log.d(TAG, "Login token is null");
            listener.onGetSunForecastFailure();
        }
    }

    /**
     * Links a device to the account, sending the deviceMac argument as device_id. The request
     * carries a fixed one-key device_info object, an empty pin, and level and pinCheck both "0".
     */
    public void addDevice(Context context, String deviceMac, final OnResponseListener listener) {
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        LoginCallback.LoginResponse response = TLVCommand.getInstance(context).getLoginResponse();
        if (response != null && response.token != null) {
            // device_info is a JSON object holding only the type literal put below.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "BUZZI");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            RequestBody formBody = new FormBody.Builder()
                    .add("token", response.token)
                    .add("device_id", deviceMac)
                    .add("pin", "")
                    .add("api_key", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_KEY" : "YOUR_DEV_API_KEY")
                    .add("api_token", SecurityUtils.hash("SHA-1", TLVCommand.PRODUCT_MODE ? "YOUR_PRODUCT_API_SECRET" + time : "YOUR_DEV_API_SECRET" + time))
                    .add("time", time)
                    .add("level", "0")
                    .add("pinCheck", "0")
                    .add("device_info", jsonObject.toString())
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER + ADD_DEVICE)
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "addDevice onFailure:" + e.toString());
                    listener.onFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String jsonData = response.body().string();
                        Log.d(TAG, "addDevice result:" + jsonData);
                        try {
                            JSONObject jsobject = new JSONObject(jsonData);
                            String code = jsobject.getJSONObject("status").getString("code");
                            // a response without a status message is treated as a failure
                            jsobject.getJSONObject("status").getString("message");
                            // Either 1231 or 1458 counts as success, and every other status code
                            // reports failure.
                            if (!code.equals("1231") && !code.equals("1458")) {
                                listener.onFailure();
                            } else {
                                listener.onSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "getDeviceList failure:" + e.toString());
                            listener.onFailure();
                        }
                    } else {
                        Log.d(TAG, "getDeviceList failure:" + response.code());
                        response.close();
                        listener.onFailure();
                    }
                }
            });
        } else {
            // Without a token, failure is reported directly on the caller's thread and no request
            // is made.
            listener.onFailure();
        }
    }
}
