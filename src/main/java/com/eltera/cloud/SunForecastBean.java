package com.eltera.cloud;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Sun forecast of one place, read by Gson from the whole get_sunforecast reply and kept in the
 * Reservoir cache. The reply carries the days under the field name of this class:
 * {"status":{...},"sunTimeBean":[{"date":"2024-05-01","sunrise":"05:12 AM","sunset":"06:30 PM"},...]}.
 * city, zipCode and timeZone ("+08:00") are set by the caller; dateIndex picks today's entry of
 * sunTimeBean.
 */
public class SunForecastBean {
    private String city;
    private String zipCode;
    private String timeZone;
    private int dateIndex;
    private SunTimeBean[] sunTimeBean;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }

    public SunTimeBean[] getSunTimeBean() {
        return sunTimeBean;
    }

    public void setSunTimeBean(SunTimeBean[] sunTimeBean) {
        this.sunTimeBean = sunTimeBean;
    }

    /**
     * One day: date "yyyy-MM-dd", sunrise and sunset as shown, 12-hour "hh:mm a" (for example
     * "05:12 AM").
     */
    public static class SunTimeBean {
        private static final String TAG = "SunTimeBean";

        private String date;
        private String sunrise;
        private String sunset;

        public String getDate() {
            return date;
        }

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }

        /**
         * Sunrise as 24-hour "HH:mm", for example "05:12 AM" gives "05:12".
         */
        public String get24FormatSunrise() {
            return to24Format(sunrise);
        }

        /**
         * Sunset as 24-hour "HH:mm", for example "06:30 PM" gives "18:30".
         */
        public String get24FormatSunset() {
            return to24Format(sunset);
        }

        /**
         * Text that is not "hh:mm a" comes back unchanged.
         */
        private static String to24Format(String time) {
            try {
                return new SimpleDateFormat("HH:mm", Locale.US).format(
                        new SimpleDateFormat("hh:mm a", Locale.US).parse(time));
            } catch (ParseException e) {
                Log.d(TAG, "not a 12-hour time: " + time);
                return time;
            }
        }
    }
}
