/*
 * Status and acc of a monitor as read from its Redis status hash; either may be null.
 */
package com.zw.platform.domain.basicinfo;

import lombok.Data;

/**
 * 监控对象在线状态和acc
 */
@Data
public class MonitorAccStatus {

    /**
     * 1 在线 0 离线
     */
    private Integer status;

    private Integer acc;
}
