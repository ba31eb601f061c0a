/* Stand-in for the device maker's SDK interface com.cloudAgent.callback.SendCommandCallback. */
package com.cloudAgent.callback;

import com.cloudAgent.CloudAgentCommand;

public interface SendCommandCallback {
    void onError(String peerId, CloudAgentCommand cmd, int errorCode);

    void onResponse(String peerId, CloudAgentCommand cmd);

    void onSendOut(String peerId, CloudAgentCommand cmd);
}
