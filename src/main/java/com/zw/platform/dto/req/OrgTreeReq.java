/*
 * Request parameters for building the organization, group and monitor tree, with accessors
 * generated by Lombok. The level defaults to 2 and is limited to 0–2 by bean validation. The
 * search fields pick the tree layer that a keyword filters. The protocol, type, status and sensor
 * fields narrow the monitor leaves.
 */
package com.zw.platform.dto.req;

import java.util.Set;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.Data;

/**
 * 新构架树请求入参
 */
@Data
public class OrgTreeReq {

    /**
     * 树层级：0 组织 1 分组 2 监控对象
     */
    @Max(value = 2, message = "【level】不正确")
    @Min(value = 0, message = "【level】不正确")
    private Integer level = 2;

    /**
     * 查询方式：0 搜索组织 1 搜索分组 2 搜索监控对象
     */
    private Integer searchModel;

    /**
     * 查询值
     */
    private String searchValue;

    /**
     * t808协议
     */
    private Set<String> t808Protocols;

    /**
     * t809协议
     */
    private Set<String> t809Protocols;

    private boolean online;

    /**
     * 监控类型
     */
    private String monitorType;

    /**
     * 在线状态
     */
    private Integer status;

    /**
     * 传感器id
     */
    private Set<Integer> sensorId;
}
