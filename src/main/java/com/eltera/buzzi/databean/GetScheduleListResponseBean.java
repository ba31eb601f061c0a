/*
 * Holds a single schedule entry, all as text except the week-day list. It covers the identity, the
 * enable and auto-delete flags and the time zone. It also covers the start, stop, begin and until
 * times, the daily, weekly, monthly and interval repeat rules, the start and stop tasks, and a
 * revision. It can be passed between Android components as a Parcel: writeToParcel and the Parcel
 * constructor handle the twenty values in the same fixed order. Apart from parcelling and
 * toString, the class only stores and returns what it is given, with no parsing or checking.
 */
package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetScheduleListResponseBean implements Parcelable {
    private String id;
    private String name;
    /**
     * Kept as text, so whatever value was set, including null, passes through parcelling and
     * toString unchanged.
     */
    private String enable;
    private String auto_delete;
    private String timezone;
    private String start_time;
    private String stop_time;
    private String repeat_times;
    private String begin_time;
    private String until_time;
    private String repeat_day;
    /**
     * Starts as an empty list rather than null. The Parcel constructor reads into this existing
     * list, and a fresh bean writes a zero-length list rather than a null one.
     */
    private ArrayList<String> repeat_week_day = new ArrayList<String>();
    private String repeat_week;
    private String repeat_month;
    private String repeat_month_day;
    
    /**
     * Like the other schedule fields, the interval values are plain strings and are never
     * converted to numbers here.
     */
    private String interval_period;
    private String interval_repeat;
    
    private String start_task;
    private String stop_task;
    private String revision;
    
    /**
     * Leaves every string null and the week-day list empty until setters fill them.
     */
    public GetScheduleListResponseBean() {
    }
    
    /**
     * Reads by position in exactly writeToParcel's order. One missing, extra or swapped read
     * shifts every value after it into the wrong field.
     */
    public GetScheduleListResponseBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.enable = in.readString();
        this.auto_delete = in.readString();
        this.timezone = in.readString();
        this.start_time = in.readString();
        this.stop_time = in.readString();
        this.repeat_times = in.readString();
        this.begin_time = in.readString();
        this.until_time = in.readString();
        this.repeat_day = in.readString();
        // readStringList fills the list already created by the field initializer instead of
        // returning a new one, which is why that initializer is needed.
        in.readStringList(this.repeat_week_day);
        this.repeat_week = in.readString();
        this.repeat_month = in.readString();
        this.repeat_month_day = in.readString();
        this.interval_period = in.readString();
        this.interval_repeat = in.readString();
        this.start_task = in.readString();
        this.stop_task = in.readString();
        this.revision = in.readString();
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

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getAuto_delete() {
        return auto_delete;
    }

    public void setAuto_delete(String auto_delete) {
        this.auto_delete = auto_delete;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public String getRepeat_times() {
        return repeat_times;
    }

    public void setRepeat_times(String repeat_times) {
        this.repeat_times = repeat_times;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getUntil_time() {
        return until_time;
    }

    public void setUntil_time(String until_time) {
        this.until_time = until_time;
    }

    public String getRepeat_day() {
        return repeat_day;
    }

    public void setRepeat_day(String repeat_day) {
        this.repeat_day = repeat_day;
    }

    /**
     * Returns the bean's own list, not a copy. A caller who adds or removes days changes this bean
     * and what it will parcel next.
     */
    public ArrayList<String> getRepeat_week_day() {
        return repeat_week_day;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show up in this bean.
     */
    public void setRepeat_week_day(ArrayList<String> repeat_week_day) {
        this.repeat_week_day = repeat_week_day;
    }

    public String getRepeat_week() {
        return repeat_week;
    }

    public void setRepeat_week(String repeat_week) {
        this.repeat_week = repeat_week;
    }

    public String getRepeat_month() {
        return repeat_month;
    }

    public void setRepeat_month(String repeat_month) {
        this.repeat_month = repeat_month;
    }

    public String getRepeat_month_day() {
        return repeat_month_day;
    }

    public void setRepeat_month_day(String repeat_month_day) {
        this.repeat_month_day = repeat_month_day;
    }

    public String getInterval_period() {
        return interval_period;
    }

    public void setInterval_period(String interval_period) {
        this.interval_period = interval_period;
    }

    public String getInterval_repeat() {
        return interval_repeat;
    }

    public void setInterval_repeat(String interval_repeat) {
        this.interval_repeat = interval_repeat;
    }
    
    public String getStart_task() {
        return start_task;
    }

    public void setStart_task(String start_task) {
        this.start_task = start_task;
    }

    public String getStop_task() {
        return stop_task;
    }

    public void setStop_task(String stop_task) {
        this.stop_task = stop_task;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.enable);
        dest.writeString(this.auto_delete);
        dest.writeString(this.timezone);
        dest.writeString(this.start_time);
        dest.writeString(this.stop_time);
        dest.writeString(this.repeat_times);
        dest.writeString(this.begin_time);
        dest.writeString(this.until_time);
        dest.writeString(this.repeat_day);
        dest.writeStringList(this.repeat_week_day);
        dest.writeString(this.repeat_week);
        dest.writeString(this.repeat_month);
        dest.writeString(this.repeat_month_day);
        dest.writeString(this.interval_period);
        dest.writeString(this.interval_repeat);
        dest.writeString(this.start_task);
        dest.writeString(this.stop_task);
        dest.writeString(this.revision);
    }

    @Override
    public String toString() {
        // The list prints through its own toString: for example, days "1" and "3" appear as
        // "repeat_week_day:[1, 3]". Null strings print as "null".
        return String.format("id:%s, name:%s, enable:%s, auto_delete:%s, timezone:%s, start_time:%s, stop_time:%s, repeat_times:%s, begin_time:%s, until_time:%s, repeat_day:%s, repeat_week_day:%s, repeat_week:%s, repeat_month:%s, repeat_month_day:%s, interval_period:%s, interval_repeat:%s, start_task:%s, stop_task:%s, revision:%s", 
                id, name, enable, auto_delete, timezone, start_time, stop_time, repeat_times, begin_time, until_time, repeat_day, repeat_week_day, repeat_week, repeat_month, repeat_month_day, interval_period, interval_repeat, start_task, stop_task, revision);
    }
    
    /**
     * The Parcel framework finds this public static field by name. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<GetScheduleListResponseBean> CREATOR = new Creator<GetScheduleListResponseBean>() {
        
        @Override
        public GetScheduleListResponseBean[] newArray(int size) {
            return new GetScheduleListResponseBean[size];
        }
        
        @Override
        public GetScheduleListResponseBean createFromParcel(Parcel source) {
            return new GetScheduleListResponseBean(source);
        }
    };
}
