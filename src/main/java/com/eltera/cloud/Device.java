/*
 * Holds the app-side state of one cloud device: identity, naming, pairing and connection flags,
 * firmware version, time-zone settings and the profile and status beans received for it.
 * setProfile and setStatus copy selected values out of those beans into plain fields, so name,
 * group, icon, group colour, group schedule ids and switch state follow the latest bean given. The
 * object can pass through an Android Parcel, where the constructor must read values in exactly the
 * order writeToParcel writes them. It can also be cloned with its profile and status beans copied.
 * A 20-second multi-command window is tracked per device, with MultiCommandEvent posts on the
 * default EventBus when it opens and when its timer fires.
 */
package com.eltera.cloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.eltera.buzzi.databean.DeviceProfileBean;
import com.eltera.buzzi.databean.DeviceProfileMoreBean;
import com.eltera.buzzi.databean.DeviceStatusBean;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.event.MultiCommandEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class Device implements Parcelable, Cloneable {
    private final String TAG = Device.class.getSimpleName();

    /**
     * One of the DeviceType strings; starts as EVT until a setter or the parcel constructor
     * replaces it.
     */
    private String mType = DeviceType.EVT;
    private String mGid;
    private String mTime;
    private String mMac;
    private String mGroup;
    private String mScene;
    private String mSchedule;
    private String mEzSchedule;
    private String mName;
    /**
     * Default icon name, replaced by setProfile only when the profile carries extra data.
     */
    private String mIcon = "power_source_1";
    private boolean mPaired;
    private boolean mSwitchOn;
    private boolean mLocal;
    private String mUserKey;
    private String mPin;
    private String mGroupColor = "white";
    /**
     * Schedule ids copied from the profile's extra data; they are not written to the parcel, so a
     * device rebuilt from one has 0 for both.
     */
    private int mGroupScheduleOnId, mGroupScheduleOffId;

    private DeviceProfileBean mDeviceProfileBean;
    private DeviceStatusBean mDeviceStatusBean;
    /**
     * Object.clone copies fields shallowly, so a clone shares this array reference with the
     * original.
     */
    private GetEzScheduleResponseBean[] ezScheduleResponseBean;

    private String mRCMainId;
    private String mRCType;
    private String mRCIsLearning;

    private String mIp;

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String mGid) {
        this.mGid = mGid;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public String getRCMainId() {
        return mRCMainId;
    }

    public void setRCMainId(String id) {
        this.mRCMainId = id;
    }

    public String getRCType() {
        return this.mRCType;
    }

    public void setRCType(String type) {
        this.mRCType = type;
    }

    public String getRCIsLearning() {
        return this.mRCIsLearning;
    }

    public void setRCIsLearning(String isLearning) {
        this.mRCIsLearning = isLearning;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mMac) {
        this.mMac = mMac;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public boolean isPaired() {
        return mPaired;
    }

    public void setPaired(boolean mPaired) {
        this.mPaired = mPaired;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public String getScene() {
        return mScene;
    }

    public void setScene(String mScene) {
        this.mScene = mScene;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public boolean isSwitchOn() {
        return mSwitchOn;
    }

    public void setSwitchOn(boolean mSwitchOn) {
        this.mSwitchOn = mSwitchOn;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public String getUserKey() {
        return mUserKey;
    }

    public void setUserKey(String userKey) {
        this.mUserKey = userKey;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String mPin) {
        this.mPin = mPin;
    }

    public DeviceProfileBean getProfile() {
        return mDeviceProfileBean;
    }

    /**
     * Stores the bean and copies name and group from it; icon, group colour and the two schedule
     * ids are copied only when the profile has extra data, otherwise they keep their earlier
     * values. Passing null clears the bean but leaves every copied field as it was.
     */
    public void setProfile(DeviceProfileBean profile) {
        this.mDeviceProfileBean = profile;
        if (profile == null) {
            return;
        }
        mName = profile.getName();
        mGroup = profile.getGroup();

        DeviceProfileMoreBean more = profile.getMore();
        if (more != null) {
            mIcon = more.getIcon();
            mGroupColor = more.getGroup_color();
            mGroupScheduleOnId = more.getGroup_schedule_on();
            mGroupScheduleOffId = more.getGroup_schedule_off();
        }
    }

    public DeviceStatusBean getStatus() {
        return mDeviceStatusBean;
    }

    /**
     * Keeps mSwitchOn in step with the bean: power "ON" or "on" gives true, any other text gives
     * false. A null status clears the bean but leaves the switch state untouched.
     */
    public void setStatus(DeviceStatusBean status) {
        this.mDeviceStatusBean = status;
        if (status == null) {
            return;
        }
        mSwitchOn = status.getPower().equalsIgnoreCase("on");
    }

    /**
     * The update flag and firmwareNum travel in the parcel; newFirmwareNum does not.
     */
    private boolean mNewFirmware;
    private String newFirmwareNum;
    private String firmwareNum;

    public String getFirmwareNum() {
        return firmwareNum;
    }

    public void setFirmwareNum(String firmwareNum) {
        this.firmwareNum = firmwareNum;
    }

    // An unparseable firmware version counts as 1.8 or newer
    public boolean isFirmwareLagerThan18() {
        String firmwarePre = "";
        try {
            // A missing version counts as older, unlike an unparseable one.
            if (firmwareNum == null)
                return false;

            // The group captures the digit, dot and character that follow the first
            // digit-dot-digit run: for "1.01.8" it captures "1.8", which parses to 1.8 and returns
            // true, while "1.01.7" gives 1.7 and returns false.
            Pattern pat = Pattern.compile("\\d\\.\\d(\\d\\.\\w)");
            Matcher mat = pat.matcher(firmwareNum);
            if (mat.find()) {
                firmwarePre = mat.group(1);
            }
            if (Float.parseFloat(firmwarePre) >= 1.8f) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public Device() {
    }

    /**
     * Reads values in the same order writeToParcel writes them, so a change on one side must be
     * mirrored on the other. Field initializers run first, giving mType, mIcon and mGroupColor
     * their defaults before they are overwritten here. Values not read here (EZ schedule, group
     * schedule ids, time-zone fields, online, remote and connecting flags, new firmware number,
     * multi-command timing) stay at their defaults.
     */
    Device(Parcel in) {
        mType = in.readString();
        mGid = in.readString();
        mTime = in.readString();
        mMac = in.readString();
        mGroup = in.readString();
        mScene = in.readString();
        mSchedule = in.readString();
        mName = in.readString();
        mIcon = in.readString();
        // Each boolean travels as a single byte; any nonzero byte reads back as true.
        mPaired = in.readByte() != (byte) 0;
        mSwitchOn = in.readByte() != (byte) 0;
        mLocal = in.readByte() != (byte) 0;
        mUserKey = in.readString();
        mPin = in.readString();

        mGroupColor = in.readString();

        // Each bean is read with its own class's loader; a null written by writeParcelable reads
        // back as null.
        mDeviceProfileBean = in.readParcelable(DeviceProfileBean.class.getClassLoader());
        mDeviceStatusBean = in.readParcelable(DeviceStatusBean.class.getClassLoader());

        mRCMainId = in.readString();
        mRCType = in.readString();
        mRCIsLearning = in.readString();
        mIp = in.readString();

        firmwareNum = in.readString();
        mNewFirmware = in.readByte() != (byte) 0;
        connected = in.readByte() != (byte) 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mGid);
        dest.writeString(mTime);
        dest.writeString(mMac);
        dest.writeString(mGroup);
        dest.writeString(mScene);
        dest.writeString(mSchedule);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeByte((byte) (mPaired ? 1 : 0)); //if myBoolean == true, byte == 1
        dest.writeByte((byte) (mSwitchOn ? 1 : 0)); //if myBoolean == true, byte == 1
        dest.writeByte((byte) (mLocal ? 1 : 0)); //if myBoolean == true, byte == 1
        dest.writeString(mUserKey);
        dest.writeString(mPin);
        dest.writeString(mGroupColor);

        dest.writeParcelable(mDeviceProfileBean, flags);
        dest.writeParcelable(mDeviceStatusBean, flags);

        dest.writeString(mRCMainId);
        dest.writeString(mRCType);
        dest.writeString(mRCIsLearning);
        dest.writeString(mIp);

        dest.writeString(firmwareNum);
        dest.writeByte((byte) (mNewFirmware ? 1 : 0));
        dest.writeByte((byte) (connected ? 1 : 0));

        // Writing the device also resets the multi-command timeout flag on this instance; the flag
        // itself is not parceled.
        isTimout = false;
    }

    /**
     * Logs key fields at error level, then each bean's toString when that bean is present.
     */
    public void showInfo() {
        Log.e(TAG, String.format("mmm showInfo: mGid=%s, mMac=%s, mName=%s, mPaired=%b, mSwitchOn=%b, mLocal=%b, mIcon=%s",
                mGid, mMac, mName, mPaired, mSwitchOn, mLocal, mIcon));
        if (mDeviceProfileBean != null) {
            Log.e(TAG, "mDeviceProfileBean=" + mDeviceProfileBean.toString());
        }
        if (mDeviceStatusBean != null) {
            Log.e(TAG, "mDeviceStatusBean=" + mDeviceStatusBean.toString());
        }
    }

    /**
     * Android rebuilds devices from a parcel through this creator, which calls the package-private
     * parcel constructor.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Known values for mType.
     */
    public static class DeviceType {
        public static String EVT = "evt";
        public static String RC = "rc";
    }

    public String getGroupColor() {
        return mGroupColor;
    }

    public void setGroupColor(String groupColor) {
        this.mGroupColor = groupColor;
    }

    /**
     * Returns the group schedule on id that setProfile copies from the profile's extra data.
     */
    public int getGroupSwitchOnId() {
        return mGroupScheduleOnId;
    }

    public void setGroupSwitchOnId(int groupScheduleOnId) {
        this.mGroupScheduleOnId = groupScheduleOnId;
    }

    public int getGroupSwitchOffId() {
        return mGroupScheduleOffId;
    }

    public void setGroupSwitchOffId(int groupScheduleOffId) {
        this.mGroupScheduleOffId = groupScheduleOffId;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public void setSchedule(String schedule) {
        this.mSchedule = schedule;
    }

    public String getEzSchedule() {
        return mEzSchedule;
    }

    public void setEzSchedule(String ezSchedule) {
        this.mEzSchedule = ezSchedule;
    }

    public void setTimeZone(String timezone) {
        this.mTimeZone = timezone;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZoneIdentifier(String timezoneIdentifier) {
        this.mTimeZoneIdentifier = timezoneIdentifier;
    }

    public String getTimeZoneIdentifier() {
        return mTimeZoneIdentifier;
    }

    public String getDaylightSaving() {
        return daylightSaving;
    }

    public void setDaylightSaving(String daylightSaving) {
        this.daylightSaving = daylightSaving;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isNewFirmware() {
        return mNewFirmware;
    }

    public void setNewFirmware(boolean newFirmware) {
        this.mNewFirmware = newFirmware;
    }

    public String getNewFirmwareNum() {
        return newFirmwareNum;
    }

    public void setNewFirmwareNum(String newFirmwareNum) {
        this.newFirmwareNum = newFirmwareNum;
    }

    /**
     * Included in the parcel, unlike the remote and connecting flags below.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    private boolean remote;

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    private boolean connecting;

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    //Multi Command counter
    private long startTime;
    private boolean isTimout;

    /**
     * Opens a 20-second window: clears the timeout flag, records the start time and posts a
     * MultiCommandEvent for this device at once. A one-shot Timer fires after 20000 ms, sets the
     * flag, posts a second event and cancels itself, which ends that timer's background thread.
     * Calling again starts a new Timer without cancelling an earlier one.
     */
    public void startMultiCmdTimer() {
        Log.e(TAG, "startMultiCmdTimer()");
        isTimout = false;
        startTime = System.currentTimeMillis();
        Log.d(TAG, "startTime : " + startTime);

        final Timer multiCmdTimer = new Timer();
        final TimerTask multiCmdTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "multiCmdTask run() ");

                isTimout = true;
                EventBus.getDefault().post(new MultiCommandEvent(mGid));
                multiCmdTimer.cancel();
            }
        };

        EventBus.getDefault().post(new MultiCommandEvent(mGid));
        multiCmdTimer.schedule(multiCmdTask, 20000);
    }

    /**
     * Decides by elapsed time alone; the flag set by the timer is only logged. If no window was
     * ever started, the first call starts one at the current time and returns false. Example: with
     * a start at 1000 ms, a call at 21000 ms gives 20000, which meets the limit and returns true;
     * a call at 20999 ms returns false.
     */
    public boolean isTimoutForMultiCmd() {
        long nowTime = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = nowTime;
        }
        Log.d(TAG, this.getGid() + " isTimoutForMultiCmd, nowTime : " + nowTime + ", startTime : " + startTime);
        boolean bltimeout = false;
        if (startTime != 0 && ((nowTime - startTime) >= 20000)) {
            bltimeout = true;
        }
        Log.d(TAG, this.getGid() + " isTimoutForMultiCmd, isTimout : " + isTimout + ", bltimeout : " + bltimeout);
        return bltimeout;
    }

    private String mTimeZone;
    private String mTimeZoneIdentifier;
    private String daylightSaving;
    private String cityCode;

    private boolean isOnline;

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public GetEzScheduleResponseBean[] getEzScheduleResponseBean() {
        return ezScheduleResponseBean;
    }

    public void setEzScheduleResponseBean(GetEzScheduleResponseBean[] ezScheduleResponseBean) {
        this.ezScheduleResponseBean = ezScheduleResponseBean;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so strings and the EZ schedule array are
        // shared with the original; only the profile and status beans are cloned afresh.
        Device device = (Device) super.clone();
        DeviceProfileBean deviceProfileBean = null;
        DeviceStatusBean deviceStatusBean = null;
        if (this.getProfile() != null) {
            deviceProfileBean = (DeviceProfileBean) this.getProfile().clone();
        }
        if (this.getStatus() != null) {
            deviceStatusBean = (DeviceStatusBean) this.getStatus().clone();
        }
        // Going through the setters also recopies name, group, icon, group colour, schedule ids
        // and switch state from the cloned beans; when a bean is null, the values super.clone
        // copied stay.
        device.setProfile(deviceProfileBean);
        device.setStatus(deviceStatusBean);
        return device;
    }

}
