/*
 * JT/T 808 protocol versions. getDeviceType gives the code stored in a monitor's deviceType field;
 * the tree test filters on this code, as with "11" for 2019.
 */
package com.zw.platform.domain.enmu;

/**
 * JT/T 808协议版本
 */
public enum ProtocolEnum {

    /**
     * 交通部JT/T808-2011
     */
    T808_2011("0"),
    /**
     * 交通部JT/T808-2013
     */
    T808_2013("1"),
    /**
     * 交通部JT/T808-2019
     */
    T808_2019("11");

    private final String deviceType;

    ProtocolEnum(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
