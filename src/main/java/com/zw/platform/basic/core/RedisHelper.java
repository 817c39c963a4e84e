/*
 * Static Redis access through a StringRedisTemplate that Spring injects with an instance setter,
 * so the static calls work only once this component has been created. Lists, sets and deletion
 * each map to one command. batchGetHashMap pipelines one HMGET per key and returns the results in
 * key order.
 */
package com.zw.platform.basic.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis读写
 */
@Component
public class RedisHelper {

    private static StringRedisTemplate redisTemplate;

    @Autowired
    public void setRedisTemplate(StringRedisTemplate redisTemplate) {
        // Spring calls this setter on the bean, which fills the static field shared by all the
        // static methods.
        RedisHelper.redisTemplate = redisTemplate;
    }

    public static void addToListTop(RedisKey key, String value) {
        // LPUSH, so the newest value ends up at index 0.
        redisTemplate.opsForList().leftPush(key.getKey(), value);
    }

    public static List<String> getList(RedisKey key) {
        // The range 0 to -1 reads the whole list; a missing key gives an empty list.
        return redisTemplate.opsForList().range(key.getKey(), 0, -1);
    }

    public static Set<String> getSet(RedisKey key) {
        // A missing key gives an empty set.
        return redisTemplate.opsForSet().members(key.getKey());
    }

    /**
     * 批量读取hash的字段，结果与键一一对应，缺少的字段不放入
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> batchGetHashMap(List<RedisKey> keys, List<String> fields) {
        // Encodes the fields once and reuses them for every key.
        byte[][] rawFields = fields.stream().map(field -> field.getBytes(StandardCharsets.UTF_8)).toArray(byte[][]::new);
        // A pipelined callback must return null; the template collects each command's reply, read
        // as strings, in the order the commands were sent.
        List<Object> values = redisTemplate.executePipelined((RedisCallback<Object>) connection -> {
            keys.forEach(key -> connection.hashCommands().hMGet(key.getKey().getBytes(StandardCharsets.UTF_8), rawFields));
            return null;
        });
        List<Map<String, String>> result = new ArrayList<>();
        for (Object value : values) {
            List<String> fieldValues = (List<String>) value;
            Map<String, String> map = new HashMap<>();
            // HMGET replies line up with the requested fields and hold null for absent ones. For
            // example, fields [status, acc] on a hash holding only status=1 give {status=1}, and a
            // missing key gives an empty map.
            for (int i = 0; i < fields.size(); i++) {
                if (fieldValues.get(i) != null) {
                    map.put(fields.get(i), fieldValues.get(i));
                }
            }
            result.add(map);
        }
        return result;
    }

    public static void delete(RedisKey key) {
        redisTemplate.delete(key.getKey());
    }
}
