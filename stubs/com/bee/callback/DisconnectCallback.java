/* Stand-in for the device maker's SDK interface com.bee.callback.DisconnectCallback. */
package com.bee.callback;

public interface DisconnectCallback {
    void onSuccess(String peerId, int cid);

    void onFailure(String peerId, int cid, int errorCode);
}
