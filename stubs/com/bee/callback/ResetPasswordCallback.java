/* Stand-in for the device maker's SDK interface com.bee.callback.ResetPasswordCallback. */
package com.bee.callback;

public interface ResetPasswordCallback {
    void onSuccess(String userName, String email);

    void onFailure(String userName, String email, int errorCode, String message);
}
