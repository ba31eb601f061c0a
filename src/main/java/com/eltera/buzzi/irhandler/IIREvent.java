/*
 * Defines how IR codes reach a device: by key id, by an AC button plus a state map, or as a raw
 * code, and how the key-id-to-code map is loaded and exposed.
 */
package com.eltera.buzzi.irhandler;

import java.util.HashMap;

public interface IIREvent {

    boolean sendCommand(String _deviceId, int _irEvent, String _type);
    HashMap<String, String> sendCommand(String _deviceId, int _irEvent, String _type, HashMap<String, String> tempKeyMap);
    boolean sendCommand(String _deviceId, String _keyCode, String _type);
    
    void init(String MainId);
    HashMap<String, String> getKeyMap();
}
