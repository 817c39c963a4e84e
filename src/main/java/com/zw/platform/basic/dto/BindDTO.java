package com.zw.platform.basic.dto;

/**
 * 监控对象绑定信息
 */
public class BindDTO extends MonitorBaseDTO {
}
