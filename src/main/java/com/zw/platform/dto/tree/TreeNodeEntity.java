package com.zw.platform.dto.tree;

import lombok.Data;

/**
 * 树节点
 */
@Data
public class TreeNodeEntity {

    private String id;

    private String title;

    /**
     * Org uuid for groups and sub-organisations, group id for monitors, empty for the top
     * organisation.
     */
    private String parentId;

    /**
     * 节点类型：group 组织 assignment 分组 其他为监控对象类型
     */
    private String type;
}
