/*
 * Monitor lookups and filters. Every filter changes the id set passed in, so callers chain filters
 * on one set and pass a copy if they still need the original.
 */
package com.zw.platform.basic.service;

import com.zw.platform.domain.basicinfo.MonitorAccStatus;

import java.util.Map;
import java.util.Set;

/**
 * 监控对象，过滤方法均在传入的id集合上直接删除不符合条件的id
 */
public interface MonitorService {

    /**
     * Keeps only the ids whose monitor type code equals monitorType.
     */
    void filterByMonitorType(String monitorType, Set<String> monitorIds);

    /**
     * 按监控对象信息的某个字段包含关键字过滤
     */
    void filterByKeyword(String keyword, String field, Set<String> monitorIds);

    /**
     * Keeps only the ids whose stored device type is one of deviceTypes.
     */
    void filterByDeviceType(Set<String> deviceTypes, Set<String> monitorIds);

    /**
     * 监控对象id -> 在线状态，needAcc为true时才读取acc
     */
    Map<String, MonitorAccStatus> getAccAndStatus(Set<String> monitorIds, boolean needAcc);

    /**
     * 没有状态记录的监控对象视为离线
     */
    void filterByOnlineStatus(Map<String, MonitorAccStatus> accAndStatusMap, Set<String> monitorIds, Integer status);

    /**
     * Keeps only the ids bound to at least one of the given sensors.
     */
    void filterBySensorId(Set<Integer> sensorIds, Set<String> monitorIds);
}
