/*
 * Converts a map to a bean by writing it to JSON with fastjson and parsing it back, so keys must
 * match field names and string values are coerced to the field types.
 */
package com.zw.platform.util.common;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Map工具
 */
public class MapUtil {

    public static <T> T mapToObj(Map<String, ?> map, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }
}
