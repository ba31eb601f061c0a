/* Stand-in for the device maker's SDK class com.cloudAgent.CloudAgentCommand: one command to a device or
   one answer/push from it (code and val filled by the answer). */
package com.cloudAgent;

import android.util.Log;

import com.bee.utility.TLV;

import java.nio.charset.StandardCharsets;

public class CloudAgentCommand {

    private static final String TAG = "CloudAgentCommand";

    private String mPid;
    private int mCmdType;
    private int mClasses;
    private String mCmd;
    private String mVal;
    private String mNonce;
    private int mCode;
    private int mSerial;

    public CloudAgentCommand setPid(String pid) {
        mPid = pid;
        return this;
    }

    public CloudAgentCommand setCmdType(int cmdType) {
        mCmdType = cmdType;
        return this;
    }

    public CloudAgentCommand setClasses(int classes) {
        mClasses = classes;
        return this;
    }

    public CloudAgentCommand setCmd(String cmd) {
        mCmd = cmd;
        return this;
    }

    public CloudAgentCommand setVal(String val) {
        mVal = val;
        return this;
    }

    public CloudAgentCommand setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    CloudAgentCommand setCode(int code) {
        mCode = code;
        return this;
    }

    CloudAgentCommand setSerial(int serial) {
        mSerial = serial;
        return this;
    }

    public String getPid() {
        return mPid;
    }

    public int getCmdType() {
        return mCmdType;
    }

    public int getClasses() {
        return mClasses;
    }

    public String getCmd() {
        return mCmd;
    }

    public String getVal() {
        return mVal;
    }

    public int getCode() {
        return mCode;
    }

    public int getSerial() {
        return mSerial;
    }

    public CloudAgentCommand showInfo() {
        Log.d(TAG, String.format("pid = %s, type = %d, class = %d, cmd = %s, val = %s, code = %d, serial = %d",
                mPid, mCmdType, mClasses, mCmd, mVal, mCode, mSerial));
        return this;
    }

    /** Reads a command from TLV bytes (tags: 1 type, 2 class, 3 cmd, 4 val, 5 pid, 6 nonce, 7 code); null if not TLV. */
    public static CloudAgentCommand parser(byte[] data) {
        if (!TLV.isTlvFormat(data)) return null;
        CloudAgentCommand command = new CloudAgentCommand();
        int i = 0;
        while (i < data.length) {
            int length = ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            String value = new String(data, i + 3, length, StandardCharsets.UTF_8);
            try {
                switch (data[i]) {
                    case 1: command.mCmdType = Integer.parseInt(value); break;
                    case 2: command.mClasses = Integer.parseInt(value); break;
                    case 3: command.mCmd = value; break;
                    case 4: command.mVal = value; break;
                    case 5: command.mPid = value; break;
                    case 6: command.mNonce = value; break;
                    case 7: command.mCode = Integer.parseInt(value); break;
                    default: break;
                }
            } catch (NumberFormatException e) {
                return null;
            }
            i += 3 + length;
        }
        return command;
    }
}
