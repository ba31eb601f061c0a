package com.eltera.cloud;

import android.util.Log;

import com.eltera.buzzi.databean.DeviceProfileBean;
import com.eltera.buzzi.databean.DeviceStatusBean;
import com.google.gson.Gson;

/**
 * Turns JSON strings into profile and status beans with Gson and applies them to a Device. A null
 * device or null JSON is ignored.
 */
public class DeviceInfoRefresher {

    private final String TAG = getClass().getSimpleName();

    private Gson mGson = new Gson();

    public void setDevicePin(Device cloudDevice, String pin) {
        if (cloudDevice != null) {
            cloudDevice.setPin(pin);
        }
    }

    //{"identifier": "...","status": "off","power": "off","group": "white","brightness": "0","temperature": "0","pid": "...","schedule_on": {"id": "0","hour": "7","min": "0"},"schedule_off": {"id": "0","hour": "7","min": "30"}}
    public void setDeviceStatus(Device cloudDevice, String status) {
        if (cloudDevice != null && status != null) {
            DeviceStatusBean deviceStatusBean = mGson.fromJson(status, DeviceStatusBean.class);
            Log.d(TAG, "setDeviceStatus=" + deviceStatusBean.toString());
            cloudDevice.setStatus(deviceStatusBean);
        }
    }

    /**
     * Replaces the whole profile, which overwrites name, group and any "more" fields on the
     * device.
     */
    public void setDeviceProfile(Device cloudDevice, String profile) {
        if (cloudDevice != null && profile != null) {
            DeviceProfileBean deviceProfileBean = mGson.fromJson(profile, DeviceProfileBean.class);
            Log.d(TAG, "setDeviceProfile=" + deviceProfileBean.toString());
            cloudDevice.setProfile(deviceProfileBean);
        }
    }

    /**
     * Changes only the power value inside the existing status bean; a device that holds no status
     * yet takes this one. The switch state is set here directly because setStatus is not called.
     */
    public void setDevicePowerStatus(Device cloudDevice, String powerStatus) {
        if (cloudDevice != null && powerStatus != null) {
            DeviceStatusBean deviceStatusBean = mGson.fromJson(powerStatus, DeviceStatusBean.class);
            Log.d(TAG, "setDevicePowerStatus=" + deviceStatusBean.getPower());
            if (cloudDevice.getStatus() == null) cloudDevice.setStatus(deviceStatusBean);
            cloudDevice.getStatus().setPower(deviceStatusBean.getPower());
            cloudDevice.setSwitchOn(deviceStatusBean.getPower().equalsIgnoreCase("on"));
        }
    }


}
