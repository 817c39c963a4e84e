/*
 * Builds a flat list of tree nodes for organizations, groups and monitors from a request.
 */
package com.zw.platform.service.tree;

import com.zw.platform.dto.req.OrgTreeReq;
import com.zw.platform.dto.tree.TreeNodeEntity;

import java.util.List;

/**
 * 新构架树
 */
public interface NewTreeService {

    List<TreeNodeEntity> getNewStructureTree(OrgTreeReq req);
}
