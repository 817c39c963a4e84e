/*
 * Builds a map from group id to monitor id set by reading each group's Redis set.
 */
package com.zw.platform.basic.service.impl;

import com.zw.platform.basic.constant.RedisKeyEnum;
import com.zw.platform.basic.core.RedisHelper;
import com.zw.platform.basic.service.GroupMonitorService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class GroupMonitorServiceImpl implements GroupMonitorService {

    @Override
    public Map<String, Set<String>> getGroupMonitorIdSet(Collection<String> groupIds) {
        Map<String, Set<String>> groupMonitorIdSet = new HashMap<>();
        // Sends one SMEMBERS per group, not pipelined. A group without a key maps to an empty set,
        // and a repeated group id overwrites its own entry.
        groupIds.forEach(groupId -> groupMonitorIdSet.put(groupId, RedisHelper.getSet(RedisKeyEnum.GROUP_MONITOR.of(groupId))));
        return groupMonitorIdSet;
    }
}
