/* Stand-in for the device maker's SDK interface com.bee.callback.RegistrationCallback. */
package com.bee.callback;

public interface RegistrationCallback {
    void onSuccess(String userName, String keyStore);

    void onFailure(String userName, int error, String message);
}
