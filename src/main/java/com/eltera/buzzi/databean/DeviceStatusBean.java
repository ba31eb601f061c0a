package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device status as read by Gson from the get_status reply, for example
 * {"identifier":"...","status":"off","power":"off","group":"white","brightness":"0",
 * "temperature":"0","pid":"..."}. The field names are the JSON names. Only power is read by the
 * app; keys with no field here (schedule_on, schedule_off) are skipped by Gson.
 */
public class DeviceStatusBean implements Parcelable, Cloneable {
    private String identifier;
    private String status;
    private String power;
    private String group;
    private String brightness;
    private String temperature;
    private String pid;

    public DeviceStatusBean() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public DeviceStatusBean(Parcel in) {
        identifier = in.readString();
        status = in.readString();
        power = in.readString();
        group = in.readString();
        brightness = in.readString();
        temperature = in.readString();
        pid = in.readString();
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(status);
        dest.writeString(power);
        dest.writeString(group);
        dest.writeString(brightness);
        dest.writeString(temperature);
        dest.writeString(pid);
    }

    @Override
    public String toString() {
        return String.format("identifier:%s, status:%s, power:%s, group:%s, brightness:%s, temperature:%s, pid:%s",
                identifier, status, power, group, brightness, temperature, pid);
    }

    public static final Parcelable.Creator<DeviceStatusBean> CREATOR = new Parcelable.Creator<DeviceStatusBean>() {
        @Override
        public DeviceStatusBean createFromParcel(Parcel source) {
            return new DeviceStatusBean(source);
        }

        @Override
        public DeviceStatusBean[] newArray(int size) {
            return new DeviceStatusBean[size];
        }
    };

    /**
     * Every field is an immutable String, so the shallow copy of super.clone is a full copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
