/* Stand-in for the device maker's SDK interface com.cloudAgent.callback.AuthenticationCallback. */
package com.cloudAgent.callback;

public interface AuthenticationCallback {
    void onSuccess(String userId, String deviceId, String userKey, String userNonce);

    void onFailure(String userId, String deviceId, String userKey, int errorCode);
}
