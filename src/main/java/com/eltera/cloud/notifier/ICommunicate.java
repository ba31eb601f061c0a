/*
 * Contract for a packet channel: open it, poll readiness, send or receive datagrams, close it.
 */
package com.eltera.cloud.notifier;

import java.net.DatagramPacket;
import java.net.SocketException;

public interface ICommunicate {
    void init();
    boolean checkConnectionStatus();
    void close();
    void sendPacket(byte[] serverData);
    DatagramPacket receivedPacket() throws SocketException;
}
