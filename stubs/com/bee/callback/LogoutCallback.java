/* Stand-in for the device maker's SDK interface com.bee.callback.LogoutCallback. */
package com.bee.callback;

public interface LogoutCallback {
    void onCompleted();
}
