/*
 * A Wi-Fi access point record (SSID, security, signal strength as text, password) that Android
 * components can pass to each other as a Parcelable. The CREATOR and writeToParcel pair carry all
 * four fields, the password included.
 */
package com.eltera.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class WLANPoint  implements Parcelable {
    public String mSSID;
    public String mSecurity;
    public String mSignal;
    private String mPassword;

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * getLevelSignal()
     * Return the signal RSSI & strength into five levels, range: 0~4.
     * int signal : Signal RRSI Value
     * return int :
     * 0    : < 20
     * 1    : 20~40
     * 2    : 40~60
     * 3    : 60~80
     * 4    : > 80
     */
    public int getLevelSignal() {
        // Integer.valueOf throws NumberFormatException if mSignal is null or not a whole number.
        // Each bound is exclusive: 81 gives 4, 80 gives 3, 61 gives 3, 60 gives 2, and 20 or any
        // negative value gives 0.
        int signal = Integer.valueOf(mSignal);
        if (signal > 80) {
            signal = 4;
        } else if (signal > 60) {
            signal = 3;
        } else if (signal > 40) {
            signal = 2;
        } else if (signal > 20) {
            signal = 1;
        } else {
            signal = 0;
        }
        return signal;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them; changing only one of the two
     * orders mixes the fields up.
     */
    WLANPoint(Parcel parcel)    {
        mSSID = parcel.readString();
        mSecurity = parcel.readString();
        mSignal = parcel.readString();
        mPassword = parcel.readString();
    }

    public WLANPoint() {
    }

    public static final Creator<WLANPoint> CREATOR = new Creator<WLANPoint>  (){

        @Override
        public WLANPoint createFromParcel(Parcel parcel) {
            return new WLANPoint(parcel);
        }

        @Override
        public WLANPoint[] newArray(int size) {
            return new WLANPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSSID);
        parcel.writeString(mSecurity);
        parcel.writeString(mSignal);
        parcel.writeString(mPassword);
    }
}
