/* Stand-in for the device maker's SDK class com.bee.Peer: one device seen on the LAN or linked to the app
   (see com.cloudAgent.CloudAgent). */
package com.bee;

public class Peer {

    public String id;
    public String name;
    public String ip;
    public String deviceType;
    public int cid;

    public Peer(String id, String name, String ip, String deviceType, int cid) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.deviceType = deviceType;
        this.cid = cid;
    }

    @Override
    public String toString() {
        return String.format("Peer[id = %s, name = %s, ip = %s, type = %s, cid = %d]", id, name, ip, deviceType, cid);
    }
}
