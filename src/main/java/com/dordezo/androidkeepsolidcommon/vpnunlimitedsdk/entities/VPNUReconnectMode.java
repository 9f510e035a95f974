/*
 * Enumerates when the VPN reconnects, tying each mode to an explicit int code; that code, not the
 * ordinal, is what crosses a parcel. writeToParcel writes the code and CREATOR reads it back
 * through fromInt, which must stay in step with the codes passed to the constructor. getStringName
 * supplies a fixed English label for each mode.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum VPNUReconnectMode implements Parcelable {
    /**
     * The codes differ from declaration order: OFF is declared first but carries 3, and ALWAYS is
     * declared last with 0.
     */
    OFF(3),
    WIFI_UNPROTECTED(2),
    WIFI(1),
    MOBILE(4),
    ALWAYS(0);

    public static final Creator<VPNUReconnectMode> CREATOR = new Creator<VPNUReconnectMode>() {
        @Override
        public VPNUReconnectMode createFromParcel(Parcel in) {
            return VPNUReconnectMode.fromInt(in.readInt());
        }

        @Override
        public VPNUReconnectMode[] newArray(int size) {
            return new VPNUReconnectMode[size];
        }
    };
    private int intVal;

    VPNUReconnectMode(int intVal) {
        this.intVal = intVal;
    }

    /**
     * Inverse of getIntVal. An unknown code such as 5 or -1 falls through the default label to
     * ALWAYS.
     */
    public static VPNUReconnectMode fromInt(int mode) {
        switch (mode) {
            default:
            case 0:
                return ALWAYS;
            case 1:
                return WIFI;
            case 2:
                return WIFI_UNPROTECTED;
            case 3:
                return OFF;
            case 4:
                return MOBILE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIntVal() {
        return intVal;
    }

    /**
     * Starts from an empty string, which is returned only if a constant lacks a case. All five
     * constants have one now, so a constant added without a case would get an empty label.
     */
    public String getStringName() {
        String str = "";
        switch (this) {
            case OFF:
                str = "Off";
                break;
            case WIFI_UNPROTECTED:
                str = "On unprotected WiFi";
                break;
            case WIFI:
                str = "On WiFi";
                break;
            case ALWAYS:
                str = "Always";
                break;
            case MOBILE:
                str = "Mobile";
        }
        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getIntVal());
    }
}
