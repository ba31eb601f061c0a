/* Stand-in for the device maker's SDK interface com.bee.callback.RemoveDeviceCallback. */
package com.bee.callback;

public interface RemoveDeviceCallback {
    void onSuccess(String id);

    void onFailure(String id, int errorCode, String returnCode);
}
