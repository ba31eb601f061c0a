/* Stand-in for the device maker's SDK class com.bee.utility.TLV. Its format here: a run of entries, each a
   one-byte tag, a two-byte big-endian length and that many value bytes (CloudAgentCommand.parser reads it). */
package com.bee.utility;

public class TLV {

    public static boolean isTlvFormat(byte[] data) {
        if (data == null || data.length == 0) return false;
        int i = 0;
        while (i < data.length) {
            if (i + 3 > data.length) return false;
            i += 3 + (((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF));
        }
        return i == data.length;
    }
}
