/* Stand-in for the device maker's SDK interface com.cloudAgent.callback.UserParingCallback. */
package com.cloudAgent.callback;

public interface UserParingCallback {
    void onSuccess(String userId, String deviceId, String devicePinCode, String userKey);

    void onFailure(String userId, String deviceId, String devicePinCode, String returnCode, int errorCode);
}
