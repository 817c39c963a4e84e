/*
 * Key templates for Redis. of fills a template's %s with String.format and wraps the result in a
 * RedisKey, and ofs does the same for each element of a collection.
 */
package com.zw.platform.basic.constant;

import com.zw.platform.basic.core.RedisKey;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Redis键的格式
 */
public enum RedisKeyEnum {

    /**
     * 某日(yyyy-MM-dd)用户上传的多媒体url，最新的在前
     */
    USER_MEDIA_UPLOAD_HISTORY("user_media_upload_history:%s"),
    /**
     * 监控对象的显示顺序
     */
    CONFIG_SORT_LIST("config_sort_list"),
    /**
     * 监控对象信息：监控对象id
     */
    MONITOR_INFO("monitor_info:%s"),
    /**
     * 分组的监控对象id：分组id
     */
    GROUP_MONITOR("group_monitor:%s"),
    /**
     * 监控对象的在线状态和acc：监控对象id
     */
    MONITOR_STATUS("monitor_status:%s"),
    /**
     * 绑定传感器的监控对象id：传感器id
     */
    SENSOR_MONITOR("sensor_monitor:%s");

    private final String pattern;

    RedisKeyEnum(String pattern) {
        this.pattern = pattern;
    }

    public RedisKey of(Object... args) {
        // String.format ignores extra arguments, so CONFIG_SORT_LIST.of() and of(x) both give
        // "config_sort_list", and GROUP_MONITOR.of("g1") gives "group_monitor:g1".
        return new RedisKey(String.format(pattern, args));
    }

    public List<RedisKey> ofs(Collection<?> members) {
        // Makes one key per member in the collection's iteration order; callers rely on that order
        // to match pipelined results back to ids.
        return members.stream().map(member -> of(member)).collect(Collectors.toList());
    }
}
