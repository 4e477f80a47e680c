package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: whether a fix carries its address (province, city, district).
 */
public class LocationClientOption {

    /**
     * Only the address switch exists here; the SDK's other options, such as the scan span for
     * repeated fixes, are absent.
     */
    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
