/*
 * Holds a named set of device ids together with a power flag, a color tag, on and off schedule
 * ids, and string flags that enable each schedule, and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and CREATOR rebuilds each instance through that constructor.
 */
package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Group implements Parcelable {
	/**
	 * The schedule enable flags are stored as these two strings rather than booleans, and both
	 * flags start as the false string.
	 */
	public final static String ENABLE_SCHEDULE_TRUE = "true";
	public final static String ENABLE_SCHEDULE_FALSE = "false";

	private String name;
	private boolean isPowerOn;
	/**
	 * This default applies only to the no-argument constructor, because the Parcel constructor
	 * overwrites it with the color that was written.
	 */
	private String color = Color.GREEN;
	private String scheduleOnId;
	private String scheduleOffId;
	private String enableScheduleOn = ENABLE_SCHEDULE_FALSE;
	private String enableScheduleOff = ENABLE_SCHEDULE_FALSE;
	/**
	 * The list starts empty so the Parcel constructor can fill it in place with readStringList.
	 */
	private ArrayList<String> deviceIdList = new ArrayList<String>();
	
	public static class Color {
		public final static String GREEN = "green";
		public final static String ORANGE = "orange";
		public final static String OLIVINE = "olivine";
		public final static String PINK = "pink";
		public final static String WHITE = "white";
		public final static String BLUE = "blue";
	}
	
	public Group() {}
	
	public Group(Parcel in) {
		this.name = in.readString();
		// The boolean travels as a single byte, and any nonzero value reads as true, matching the
		// 1 or 0 that writeToParcel writes.
		this.isPowerOn = in.readByte() != 0;
		this.color = in.readString();
		this.scheduleOnId = in.readString();
		this.scheduleOffId = in.readString();
		this.enableScheduleOn = in.readString();
		this.enableScheduleOff = in.readString();
		in.readStringList(this.deviceIdList);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setIsPowerOn(boolean isPowerOn) {
		this.isPowerOn = isPowerOn;
	}
	
	public boolean getIsPowerOn() {
		return isPowerOn;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public String getColor() {
		return color;
	}
	
	public void setScheduleOnId(String scheduleId) {
		this.scheduleOnId = scheduleId;
	}
	
	public String getScheduleOnId() {
		return scheduleOnId;
	}
	
	public void setScheduleOffId(String scheduleId) {
		this.scheduleOffId = scheduleId;
	}
	
	public String getScheduleOffId() {
		return scheduleOffId;
	}
	
	public void setDeviceIdList(ArrayList<String> deviceIdList) {
		// Keeps the caller's list itself, so later changes made through either reference are
		// shared.
		this.deviceIdList = deviceIdList;
	}
	
	public void setEnableScheduleOn(String enableScheduleOn) {
		this.enableScheduleOn = enableScheduleOn;
	}
	
	public String getEnableScheduleOn() {
		return enableScheduleOn;
	}
	
	public void setEnableScheduleOff(String enableScheduleOff) {
		this.enableScheduleOff = enableScheduleOff;
	}
	
	public String getEnableScheduleOff() {
		return enableScheduleOff;
	}
	
	/**
	 * Returns the live list, so edits made by a caller change this group's contents.
	 */
	public ArrayList<String> getDeviceIdList() {
		return deviceIdList;
	}

	@Override
	public int describeContents() {
		// Zero tells the framework that the parcel carries no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field, or values land in the
		// wrong fields when read back.
		dest.writeString(this.name);
		dest.writeByte((byte) (this.isPowerOn ? 1 : 0));
		dest.writeString(this.color);
		dest.writeString(this.scheduleOnId);
		dest.writeString(this.scheduleOffId);
		dest.writeString(this.enableScheduleOn);
		dest.writeString(this.enableScheduleOff);
		dest.writeStringList(this.deviceIdList);
	}

	public static final Parcelable.Creator<Group> CREATOR = new Creator<Group>() {
		
		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
		
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}
	};
}
