package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the ezSchedule array of get_ezSchedule, read by Gson under the JSON names. type is
 * device, group or scene; action is on or off; time is "HH:mm" (24 h); weekday holds seven '0'/'1'
 * characters, Monday first, so "1111100" is Monday to Friday.
 */
public class GetEzScheduleResponseBean implements Parcelable {
    private String id;
    private String name;
    private String type;
    private String action;
    private String time;
    private String weekday;

    public GetEzScheduleResponseBean() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public GetEzScheduleResponseBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.action = in.readString();
        this.time = in.readString();
        this.weekday = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.action);
        dest.writeString(this.time);
        dest.writeString(this.weekday);
    }

    public static final Parcelable.Creator<GetEzScheduleResponseBean> CREATOR = new Creator<GetEzScheduleResponseBean>() {

        @Override
        public GetEzScheduleResponseBean[] newArray(int size) {
            return new GetEzScheduleResponseBean[size];
        }

        @Override
        public GetEzScheduleResponseBean createFromParcel(Parcel source) {
            return new GetEzScheduleResponseBean(source);
        }
    };
}
