/*
 * Implements the monitor filters against Redis. Info-field filters batch-read one field from each
 * monitor_info hash, status filters read monitor_status hashes, and sensor filtering intersects
 * with the sensor_monitor sets. Each filter removes ids from the caller's set in place, so the set
 * shrinks as filters are chained.
 */
package com.zw.platform.basic.service.impl;

import com.zw.platform.basic.constant.RedisKeyEnum;
import com.zw.platform.basic.core.RedisHelper;
import com.zw.platform.basic.service.MonitorService;
import com.zw.platform.domain.basicinfo.MonitorAccStatus;
import com.zw.platform.util.common.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.springframework.stereotype.Service;

@Service
public class MonitorServiceImpl implements MonitorService {

    @Override
    public void filterByMonitorType(String monitorType, Set<String> monitorIds) {
        // Exact match on the stored type code; for example "1" keeps only people.
        filterByInfoField("monitorType", monitorType::equals, monitorIds);
    }

    @Override
    public void filterByKeyword(String keyword, String field, Set<String> monitorIds) {
        // Substring match on any info field, such as name; ids lacking that field are dropped.
        filterByInfoField(field, value -> value.contains(keyword), monitorIds);
    }

    @Override
    public void filterByDeviceType(Set<String> deviceTypes, Set<String> monitorIds) {
        // Membership test on the stored deviceType; codes that no monitor holds match nothing.
        filterByInfoField("deviceType", deviceTypes::contains, monitorIds);
    }

    @Override
    public Map<String, MonitorAccStatus> getAccAndStatus(Set<String> monitorIds, boolean needAcc) {
        // The copy fixes an index order, so the i-th pipelined result belongs to the i-th id.
        List<String> ids = new ArrayList<>(monitorIds);
        // acc is read only when asked for, which keeps each HMGET shorter.
        List<String> fields = needAcc ? List.of("status", "acc") : List.of("status");
        List<Map<String, String>> statusList = RedisHelper.batchGetHashMap(RedisKeyEnum.MONITOR_STATUS.ofs(ids), fields);
        Map<String, MonitorAccStatus> accAndStatusMap = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            // An empty map means there is no status hash or none of the requested fields, so the
            // id is left out and later counts as offline.
            if (!statusList.get(i).isEmpty()) {
                // The conversion goes through JSON, so the string "1" becomes Integer 1.
                accAndStatusMap.put(ids.get(i), MapUtil.mapToObj(statusList.get(i), MonitorAccStatus.class));
            }
        }
        return accAndStatusMap;
    }

    @Override
    public void filterByOnlineStatus(Map<String, MonitorAccStatus> accAndStatusMap, Set<String> monitorIds, Integer status) {
        monitorIds.removeIf(id -> {
            MonitorAccStatus accStatus = accAndStatusMap.get(id);
            // A missing entry or status counts as 0. With status 1 requested, an id without a
            // status hash is removed; with null requested every id is removed, since equals(null)
            // is false.
            Integer onlineStatus = accStatus == null || accStatus.getStatus() == null ? 0 : accStatus.getStatus();
            return !onlineStatus.equals(status);
        });
    }

    @Override
    public void filterBySensorId(Set<Integer> sensorIds, Set<String> monitorIds) {
        Set<String> sensorMonitorIds = new HashSet<>();
        sensorIds.forEach(sensorId -> sensorMonitorIds.addAll(RedisHelper.getSet(RedisKeyEnum.SENSOR_MONITOR.of(sensorId))));
        // Intersects with the union of all the sensors' monitors; an empty sensorIds set empties
        // monitorIds.
        monitorIds.retainAll(sensorMonitorIds);
    }

    /**
     * 保留监控对象信息中该字段符合条件的id
     */
    private void filterByInfoField(String field, Predicate<String> rule, Set<String> monitorIds) {
        // Iterating a copy allows removal from monitorIds inside the loop and keeps indexes
        // aligned with the pipelined results.
        List<String> ids = new ArrayList<>(monitorIds);
        List<Map<String, String>> infoList = RedisHelper.batchGetHashMap(RedisKeyEnum.MONITOR_INFO.ofs(ids), Collections.singletonList(field));
        for (int i = 0; i < ids.size(); i++) {
            String value = infoList.get(i).get(field);
            // An id whose hash lacks the field is removed without testing the rule.
            if (Objects.isNull(value) || !rule.test(value)) {
                monitorIds.remove(ids.get(i));
            }
        }
    }
}
