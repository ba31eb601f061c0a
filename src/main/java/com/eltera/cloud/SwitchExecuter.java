/*
 * Sends power-on or power-off switch commands for a device through TLVCommand and relays each
 * result to one registered SwitchExecuterCallback. execute makes this object TLVCommand's callback
 * before sending, so the outcome arrives in handleCallback, which passes the data on as a MAC
 * string. One shared instance is created on the first getInstance call.
 */
package com.eltera.cloud;

import android.util.Log;

public class SwitchExecuter implements TLVCommand.TLVCommandCallback {
    private final String TAG = this.getClass().getSimpleName();

    private SwitchExecuterCallback callback;

    public final static byte POWER_ON = 0x01;
    public final static byte POWER_OFF = 0x02;

    private static SwitchExecuter mSwitchExecuter;

    public static SwitchExecuter getInstance() {
        if (mSwitchExecuter == null) {
            mSwitchExecuter = new SwitchExecuter();
        }
        return mSwitchExecuter;
    }

    public void setCallback(SwitchExecuterCallback callback) {
        this.callback = callback;
    }

    /**
     * A null device is ignored. A type other than POWER_ON or POWER_OFF only logs. The device's
     * gid identifies the target.
     */
    public void execute(byte type, Device device) {
        if (device == null)
            return;
        TLVCommand command = TLVCommand.getInstance();
        command.setCallback(this);

        switch (type) {
            case POWER_ON:
                Log.e(TAG, "power on.");
                command.sendSwitchPowerOn(device.getGid());
                break;
            case POWER_OFF:
                Log.e(TAG, "power off.");
                command.sendSwitchPowerOff(device.getGid());
                break;
            default:
                Log.e(TAG, "command not found, execute failed.");
                break;
        }

    }

    @Override
    public void handleCallback(int state, Object data) {
        if (state == Define.CallbackState.SWITCH_SUCCESS.ordinal()) {
            Log.e(TAG, "SWITCH_SUCCESS."+ callback);
            if (callback != null)
                callback.switchSuccess((String) data);
            TLVCommand tlvCommand = TLVCommand.getInstance();
            tlvCommand.setCallback(SwitchExecuter.this);
        } else if (state == Define.CallbackState.SWITCH_FAILURE.ordinal()) {
            Log.e(TAG, "SWITCH_FAILURE."+callback);
            if (callback != null)
                callback.switchFailed((String) data);
            TLVCommand tlvCommand = TLVCommand.getInstance();
            tlvCommand.setCallback(SwitchExecuter.this);
        }

    }

    public interface SwitchExecuterCallback {
        void switchSuccess(String mac);

        void switchFailed(String mac);
    }

}
