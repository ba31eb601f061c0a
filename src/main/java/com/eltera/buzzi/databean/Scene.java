package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable scene: a name shared by the devices in deviceIdList. Like Group, the schedule enable
 * flag is kept as the string "true"/"false" and starts as "false".
 */
public class Scene implements Parcelable {
	private String name;
	private boolean isPowerOn;
	private boolean autoActivate;
	private String enableScheduleActive = "false";
	private ArrayList<String> deviceIdList = new ArrayList<String>();

	public Scene() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public Scene(Parcel in) {
		this.name = in.readString();
		// The two flags travel as one byte each: 1 for true, 0 for false.
		this.isPowerOn = in.readByte() != 0;
		this.autoActivate = in.readByte() != 0;
		this.enableScheduleActive = in.readString();
		// Fills the list made by the field initializer, which runs before this body.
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

	public void setAutoActivate(boolean autoActivate) {
		this.autoActivate = autoActivate;
	}

	public boolean getAutoActivate() {
		return autoActivate;
	}

	public void setEnableScheduleActive(String enableScheduleActive) {
		this.enableScheduleActive = enableScheduleActive;
	}

	public String getEnableScheduleActive() {
		return enableScheduleActive;
	}

	/**
	 * Returns the live list; callers add device ids to it directly.
	 */
	public ArrayList<String> getDeviceIdList() {
		return deviceIdList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeByte((byte) (this.isPowerOn ? 1 : 0));
		dest.writeByte((byte) (this.autoActivate ? 1 : 0));
		dest.writeString(this.enableScheduleActive);
		dest.writeStringList(this.deviceIdList);
	}

	public static final Parcelable.Creator<Scene> CREATOR = new Creator<Scene>() {
		
		@Override
		public Scene[] newArray(int size) {
			return new Scene[size];
		}
		
		@Override
		public Scene createFromParcel(Parcel source) {
			return new Scene(source);
		}
	};
}
