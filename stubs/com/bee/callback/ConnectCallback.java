/* Stand-in for the device maker's SDK interface com.bee.callback.ConnectCallback (error codes: see CloudAgent.getDescription). */
package com.bee.callback;

public interface ConnectCallback {
    void onSuccess(String peerId, int cid);

    void onFailure(String peerId, int errorCode);
}
