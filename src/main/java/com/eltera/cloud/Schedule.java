/*
 * Mutable holder for one schedule's settings: a name, enable and auto-delete flags, a time zone,
 * start, stop, begin and until times, several repeat and interval counts, and two task ids. Fields
 * are private and change only through their setters, with no check on ranges or on consistency
 * between fields. Until set, numbers read as 0, flags as false, and the name, time zone and
 * weekday list as null.
 */
package com.eltera.cloud;

import java.util.ArrayList;

public class Schedule {
	private String mScheduleName;
	private boolean mEnable;
	private boolean mAutoDelete;
	private String mTimezone;
	/**
	 * These four times are longs stored exactly as given, and the class neither converts nor
	 * compares them.
	 */
	private long mStartTime;
	private long mStopTime;
	private int  mRepeatTime;
	private long mBeginTime;
	private long mUntilTime;
	private int mRepeatDay;
	/**
	 * List of weekday strings. The getter and setter pass the same list object, so later changes a
	 * caller makes to that list also change this schedule.
	 */
	private ArrayList<String> mRepeatWeekDay;
	private int mRepeatWeek;
	private int mRepeatMonth;
	private int mRepeatMonthDay;
	private int mIntervalPeriod;
	private int mIntervalRepeat;
	/**
	 * The start and stop task ids are stored as given and read 0 until set.
	 */
	private int mStartTaskId;
	private int mStopTaskId;
	

	
	public String getScheduleName() {
		return mScheduleName;
	}
	public void setScheduleName(String mScheduleName) {
		this.mScheduleName = mScheduleName;
	}
	public boolean isEnable() {
		return mEnable;
	}
	public void setEnable(boolean mEnable) {
		this.mEnable = mEnable;
	}
	public boolean isAutoDelete() {
		return mAutoDelete;
	}
	public void setAutoDelete(boolean mAutoDelete) {
		this.mAutoDelete = mAutoDelete;
	}
	public String getTimezone() {
		return mTimezone;
	}
	public void setTimezone(String mTimezone) {
		this.mTimezone = mTimezone;
	}
	public long getStartTime() {
		return mStartTime;
	}
	public void setStartTime(long mStartTime) {
		this.mStartTime = mStartTime;
	}
	public long getStopTime() {
		return mStopTime;
	}
	public void setStopTime(long mStopTime) {
		this.mStopTime = mStopTime;
	}
	public int getRepeatTime() {
		return mRepeatTime;
	}
	public void setRepeatTime(int mRepeatTime) {
		this.mRepeatTime = mRepeatTime;
	}
	public long getBeginTime() {
		return mBeginTime;
	}
	public void setBeginTime(long mBeginTime) {
		this.mBeginTime = mBeginTime;
	}
	public long getUntilTime() {
		return mUntilTime;
	}
	public void setUntilTime(long mUntilTime) {
		this.mUntilTime = mUntilTime;
	}
	public int getRepeatDay() {
		return mRepeatDay;
	}
	public void setRepeatDay(int mRepeatDay) {
		this.mRepeatDay = mRepeatDay;
	}
	public ArrayList<String> getRepeatWeekDay() {
		return mRepeatWeekDay;
	}
	public void setRepeatWeekDay(ArrayList<String> mRepeatWeekDay) {
		this.mRepeatWeekDay = mRepeatWeekDay;
	}
	public int getRepeatWeek() {
		return mRepeatWeek;
	}
	public void setRepeatWeek(int mRepeatWeek) {
		this.mRepeatWeek = mRepeatWeek;
	}
	public int getRepeatMonth() {
		return mRepeatMonth;
	}
	public void setRepeatMonth(int mRepeatMonth) {
		this.mRepeatMonth = mRepeatMonth;
	}
	public int getRepeatMonthDay() {
		return mRepeatMonthDay;
	}
	public void setRepeatMonthDay(int mRepeatMonthDay) {
		this.mRepeatMonthDay = mRepeatMonthDay;
	}
	public int getIntervalPeriod() {
		return mIntervalPeriod;
	}
	public void setIntervalPeriod(int mIntervalPeriod) {
		this.mIntervalPeriod = mIntervalPeriod;
	}
	public int getIntervalRepeat() {
		return mIntervalRepeat;
	}
	public void setIntervalRepeat(int mIntervalRepeat) {
		this.mIntervalRepeat = mIntervalRepeat;
	}
	public int getStartTaskId() {
		return mStartTaskId;
	}
	public void setStartTaskId(int mStartTaskId) {
		this.mStartTaskId = mStartTaskId;
	}
	public int getStopTaskId() {
		return mStopTaskId;
	}
	public void setStopTaskId(int mStopTaskId) {
		this.mStopTaskId = mStopTaskId;
	}
		
}
