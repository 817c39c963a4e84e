/*
 * Upload modules, each mapped to the sub-path where its files are stored and served from.
 */
package com.zw.platform.domain.enmu;

public enum UploadMediaModuleEnum {

    USER("user"),
    VEHICLE("vehicle"),
    PERSONALIZED_LOGIN("personalized/login"),
    APP_OCR("app/ocr"),
    ENERGY_REFUEL("energy/refuel"),
    ENERGY_CRITERION("energy/criterion");

    private final String path;

    UploadMediaModuleEnum(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static UploadMediaModuleEnum getModuleEnumByModule(String module) {
        try {
            // The lookup is by constant name, not by path: "energy_refuel" gives ENERGY_REFUEL. A
            // null, unknown or path-style value such as "energy/refuel" fails inside the try and
            // falls back to USER.
            return valueOf(module.toUpperCase());
        } catch (Exception e) {
            return USER;
        }
    }
}
