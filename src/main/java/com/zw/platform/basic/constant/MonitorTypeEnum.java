/*
 * Monitor type codes paired with English names; getByType finds a constant by its code.
 */
package com.zw.platform.basic.constant;

/**
 * 监控对象类型
 */
public enum MonitorTypeEnum {

    VEHICLE("0", "vehicle"),
    PEOPLE("1", "people"),
    THING("2", "thing");

    /**
     * The code stored in a monitor's monitorType field, for example "1" for PEOPLE.
     */
    private final String type;

    private final String enName;

    MonitorTypeEnum(String type, String enName) {
        this.type = type;
        this.enName = enName;
    }

    public String getEnName() {
        return enName;
    }

    /**
     * Scans the three constants in order; an unknown code or null gives null, since
     * "0".equals(null) is false.
     */
    public static MonitorTypeEnum getByType(String type) {
        for (MonitorTypeEnum monitorType : values()) {
            if (monitorType.type.equals(type)) {
                return monitorType;
            }
        }
        return null;
    }
}
