/*
 * Immutable holder of a key string; Lombok generates the constructor, getter, equals and hashCode.
 */
package com.zw.platform.basic.core;

import lombok.Data;

/**
 * Redis键
 */
@Data
public class RedisKey {

    private final String key;
}
