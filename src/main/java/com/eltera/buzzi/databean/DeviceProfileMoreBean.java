/*
 * Carries a device's icon, group color, two group schedule integers and three long timers, and
 * round-trips them through a Parcel so it can ride inside a DeviceProfileBean. The values are
 * written as two strings, then two ints, then three longs, and the Parcel constructor reads them
 * back in that same order. clone is shallow, which still gives an independent copy because every
 * field is a primitive or an immutable String.
 */
package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceProfileMoreBean implements Parcelable, Cloneable {
    private String icon;
    private String group_color;
    private int group_schedule_on;
    private int group_schedule_off;
    
    private long deviceTimer;
    private long groupTimer;
    
    /**
     * Parcelled and cloned just like the other two timers, but not printed by toString.
     */
    private long originTimer;
    
	public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getGroup_color() {
        return group_color;
    }
    public void setGroup_color(String group_color) {
        this.group_color = group_color;
    }
    public int getGroup_schedule_on() {
        return group_schedule_on;
    }
    public void setGroup_schedule_on(int group_schedule_on) {
        this.group_schedule_on = group_schedule_on;
    }
    public int getGroup_schedule_off() {
        return group_schedule_off;
    }
    public void setGroup_schedule_off(int group_schedule_off) {
        this.group_schedule_off = group_schedule_off;
    }

    
    public long getDeviceTimer() {
        return deviceTimer;
    }
    public void setDeviceTimer(long deviceTimer) {
        this.deviceTimer = deviceTimer;
    }
    public long getGroupTimer() {
        return groupTimer;
    }
    public void setGroupTimer(long groupTimer) {
        this.groupTimer = groupTimer;
    }
    /**
     * Returns the same CREATOR instance that the Parcel framework uses.
     */
    public static Parcelable.Creator<DeviceProfileMoreBean> getCreator() {
        return CREATOR;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(group_color);
        dest.writeInt(group_schedule_on);
        dest.writeInt(group_schedule_off);
        
        dest.writeLong(deviceTimer);
        dest.writeLong(groupTimer);
        
        dest.writeLong(originTimer);
    }

    @Override
    public String toString() {
        // %d formats the int and long fields alike. originTimer is left out of the output.
        return String.format("icon:%s, group_color:%s, group_schedule_on:%d, group_schedule_off:%d, deviceTimer:%d, groupTimer:%d", 
                icon, group_color, group_schedule_on, group_schedule_off, deviceTimer, groupTimer);
    }

    public DeviceProfileMoreBean() {

    }

    /**
     * Mirrors writeToParcel. originTimer must stay the last read because it was the last value
     * written.
     */
    public DeviceProfileMoreBean(Parcel in) {
        icon = in.readString();
        group_color = in.readString();
        group_schedule_on = in.readInt();
        group_schedule_off = in.readInt();
        deviceTimer = in.readLong();
        groupTimer = in.readLong();
        originTimer = in.readLong();
    }

    public static final Parcelable.Creator<DeviceProfileMoreBean> CREATOR = new Parcelable.Creator<DeviceProfileMoreBean>() {
        @Override
        public DeviceProfileMoreBean createFromParcel(Parcel source) {
            return new DeviceProfileMoreBean(source);
        }

        @Override
        public DeviceProfileMoreBean[] newArray(int size) {
            return new DeviceProfileMoreBean[size];
        }

    };
    public long getOriginTimer() {
		return originTimer;
	}
	public void setOriginTimer(long originTimer) {
		this.originTimer = originTimer;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
	    // A shallow copy is enough here, since no mutable object is shared between copy and
	    // original. DeviceProfileBean.clone relies on this to duplicate its nested bean.
	    DeviceProfileMoreBean clone = (DeviceProfileMoreBean) super.clone();
	    return clone;
	}
}
