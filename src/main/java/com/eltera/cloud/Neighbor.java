/*
 * Plain data holder for one neighbouring device: device and user ids, a type, a bind value, a name
 * and an integer signal value, with one getter and setter per field and no other logic.
 */
package com.eltera.cloud;

public class Neighbor {

    private String mDeviceId;
    private String mUserId;
    private String mType;
    private String mBind;
    /**
     * No range is enforced; the setter stores any int as given.
     */
    private int mSignal;
    private String mName;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getBind() {
        return mBind;
    }

    public void setBind(String bind) {
        this.mBind = bind;
    }

    public int getSignal() {
        return mSignal;
    }

    public void setSignal(int mSignal) {
        this.mSignal = mSignal;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
