/* Stand-in for the device maker's SDK interface com.cloudAgent.callback.CloudAgentCallback: what the SDK tells
   the app unasked (link lost, device pushes, cloud notices, sign-in link state, LAN changes). */
package com.cloudAgent.callback;

import com.cloudAgent.CloudAgentCommand;

public interface CloudAgentCallback {
    void onDisconnected(String peerId, int cid, int connectionCode);

    void onReceivedCommand(String deviceId, int cid, CloudAgentCommand command);

    void onServiceManagerCallback(String command, String info, String deviceId);

    void onLogCallback(String className, int level, String message);

    void onMqttStatusChanged(boolean isConnected);

    void onSsdpNeighborChanged();
}
