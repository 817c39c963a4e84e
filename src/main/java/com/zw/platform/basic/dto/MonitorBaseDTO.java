package com.zw.platform.basic.dto;

import lombok.Data;

/**
 * 监控对象基础信息
 */
@Data
public class MonitorBaseDTO {

    /**
     * The same id is used in the monitor_info:%s and monitor_status:%s keys.
     */
    private String id;

    private String name;

    /**
     * 监控对象类型：0 车 1 人 2 物
     */
    private String monitorType;
}
