package com.eltera.buzzi.databean;

import com.google.gson.annotations.SerializedName;

/**
 * Device time as read by Gson from the get_time reply and sent back by set_time. timestamp is the
 * epoch in seconds as text, timezone an offset such as "+08:00".
 */
public class TimeBean {
    private String timestamp;
    private String timezone;
    @SerializedName("identifier_code")
    private String identifierCode;
    @SerializedName("daylight_saving")
    private String daylightSaving;
    @SerializedName("city_code")
    private String cityCode;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getIdentifierCode() {
        return identifierCode;
    }

    public void setIdentifierCode(String identifierCode) {
        this.identifierCode = identifierCode;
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
}
