package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: its type (a fix, or {@link #TypeServerError} when there is no
 * location), a description of the type, its time and the address (province, city, district).
 */
public class BDLocation {

    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    final int locType;
    final String time;
    String province;
    String city;
    String district;

    BDLocation(int locType, String time) {
        this.locType = locType;
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locType == TypeServerError ? "no location is set on this device" : "location from the device setting";
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
