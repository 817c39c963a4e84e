/*
 * Builds a flat node list of organizations, groups and monitors for the current user, linked
 * through parentId, with the depth set by the request level. checkSetReq fills in and clamps the
 * request first, and it mutates the caller's object. Organizations are then loaded and optionally
 * filtered by name, and groups are queried per organization. At level 2, the members of those
 * groups pass through monitorService filters, are ordered by a shared Redis sort list and are read
 * from Redis hashes. Nodes come out in the order organizations, groups, monitors.
 */
package com.zw.platform.service.tree.impl;

import com.google.common.collect.Lists;
import com.zw.platform.basic.constant.MonitorTypeEnum;
import com.zw.platform.basic.constant.RedisKeyEnum;
import com.zw.platform.basic.core.RedisHelper;
import com.zw.platform.basic.core.RedisKey;
import com.zw.platform.basic.dto.BindDTO;
import com.zw.platform.basic.dto.GroupDTO;
import com.zw.platform.basic.dto.MonitorBaseDTO;
import com.zw.platform.basic.repository.GroupDao;
import com.zw.platform.basic.service.GroupMonitorService;
import com.zw.platform.basic.service.MonitorService;
import com.zw.platform.basic.service.UserService;
import com.zw.platform.basic.util.OrganizationUtil;
import com.zw.platform.domain.basicinfo.MonitorAccStatus;
import com.zw.platform.domain.core.OrganizationLdap;
import com.zw.platform.domain.enmu.Jtt809Protocol;
import com.zw.platform.domain.enmu.ProtocolEnum;
import com.zw.platform.dto.req.OrgTreeReq;
import com.zw.platform.dto.tree.TreeNodeEntity;
import com.zw.platform.service.tree.NewTreeService;
import com.zw.platform.util.common.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NewTreeServiceImpl implements NewTreeService {

    @Autowired
    private UserService userService;
    @Autowired
    private GroupDao groupDao;
    @Autowired
    private GroupMonitorService groupMonitorService;
    @Autowired
    private MonitorService monitorService;

    /**
     * These hash fields are read for each monitor. Only id, name and monitorType are used to build
     * the nodes.
     */
    private static final List<String> MONITOR_TREE_NODE_FIELD =
            Lists.newArrayList("id", "name", "monitorType", "alias", "isVideo", "deviceNumber", "deviceType", "plateColor", "simCardNumber", "professionalNames");
    private static final String TREE_NODE_TYPE_ORG = "group";
    private static final String TREE_NODE_TYPE_ASSIGNMENT = "assignment";

    @Override
    public List<TreeNodeEntity> getNewStructureTree(OrgTreeReq req) {
        // This must run first: it fills in a null searchModel, so the `== 1` and `== 2`
        // comparisons below never unbox null.
        checkSetReq(req);
        List<OrganizationLdap> orgList = this.getOrgList(req);
        if (CollectionUtils.isEmpty(orgList)) {
            return new ArrayList<>();
        }

        List<TreeNodeEntity> treeNodes = new ArrayList<>(addOrgNode(orgList));

        // Level 0 returns organizations only, 1 adds groups, and 2 adds groups and monitors. The
        // group keyword is passed only when searchModel is 1; otherwise an empty string is passed.
        if (req.getLevel() == 1) {
            Map<String, List<TreeNodeEntity>> groupNodeMap = getGroupNode(orgList.stream().map(OrganizationLdap::getUuid).collect(Collectors.toList()), req.getSearchModel() == 1 ? req.getSearchValue() : "");
            treeNodes.addAll(groupNodeMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        } else if (req.getLevel() == 2) {
            Map<String, List<TreeNodeEntity>> groupNodeMap = getGroupNode(orgList.stream().map(OrganizationLdap::getUuid).collect(Collectors.toList()), req.getSearchModel() == 1 ? req.getSearchValue() : "");
            // Monitor nodes take their parentId from the group they were found under.
            List<TreeNodeEntity> monitorNodes = getMonitorNode(groupNodeMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()),req);
            treeNodes.addAll(groupNodeMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
            treeNodes.addAll(monitorNodes);
        }

        return treeNodes;
    }

    private List<OrganizationLdap> getOrgList(OrgTreeReq req) {
        // Entries whose ou is "organization" are excluded before any matching.
        List<OrganizationLdap> orgList = userService.getCurrentUseOrgList().stream().filter(obj -> !"organization".equals(obj.getOu())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(orgList)) return new ArrayList<>();

        if (req.getSearchModel() == 0 && StringUtils.isNotBlank(req.getSearchValue())) {
            // The name match is a case-sensitive substring test. OrganizationUtil decides the
            // final list from the matching uuids.
            orgList = OrganizationUtil.filterOrgListByUuid(orgList, orgList.stream().filter(data -> data.getName().contains(req.getSearchValue())).map(OrganizationLdap::getUuid).collect(Collectors.toList()));
        }

        return orgList;
    }

    private void checkSetReq(OrgTreeReq req) {
        Integer treeLevel = req.getLevel();
        // A null level, or one outside 0–2, becomes 2.
        if (Objects.isNull(treeLevel) || treeLevel > 2 || treeLevel < 0) {
            req.setLevel(2);
        }
        if (req.getSearchModel() == null) {
            req.setSearchModel(req.getLevel());
        } else if (StringUtils.isNotBlank(req.getSearchValue()) && Objects.isNull(req.getSearchModel())) {
            req.setSearchModel(req.getLevel());
        } else if (StringUtils.isNotBlank(req.getSearchValue()) && Objects.nonNull(req.getSearchModel()) && req.getSearchModel() > req.getLevel()){
            req.setSearchModel(req.getLevel());
        }
        if (CollectionUtils.isNotEmpty(req.getT808Protocols())){
            Set<String> all808Protocols = Arrays.stream(ProtocolEnum.values()).map(ProtocolEnum::getDeviceType).collect(Collectors.toSet());
            // Unknown protocol values are dropped. If none match, the set becomes empty and no
            // protocol filter is applied later.
            all808Protocols.retainAll(req.getT808Protocols());
            req.setT808Protocols(all808Protocols);
        }
        if (CollectionUtils.isNotEmpty(req.getT809Protocols())){
            Set<String> all809Protocols = Arrays.stream(Jtt809Protocol.values()).map(Jtt809Protocol::getId).collect(Collectors.toSet());
            all809Protocols.retainAll(req.getT809Protocols());
            req.setT809Protocols(all809Protocols);
        }
    }




    private List<TreeNodeEntity> getMonitorNode(List<TreeNodeEntity> groupNodes,OrgTreeReq req) {
        Map<String, Set<String>> groupMonitorSetMap = groupMonitorService.getGroupMonitorIdSet(groupNodes.stream().map(TreeNodeEntity::getId).collect(Collectors.toList()));
        Map<String, BindDTO> monitorInfoMap = listMonitorBind(getMonitorIdByReq(groupMonitorSetMap,req));

        List<TreeNodeEntity> monitorNodes = new ArrayList<>();
        // A single global order from Redis is used for every group.
        List<String> sortList = RedisHelper.getList(RedisKeyEnum.CONFIG_SORT_LIST.of());
        groupNodes.forEach(groupNode -> {
            // sortMonitor returns null when the group has no members or the sort list is empty,
            // and the group is then skipped. Ids missing from the sort list never appear as nodes.
            List<String> groupMonitorIds = sortMonitor(groupMonitorSetMap.get(groupNode.getId()), sortList);
            if (CollectionUtils.isEmpty(groupMonitorIds)) {
                return;
            }
            // Only ids that survived the request filters are present in monitorInfoMap. A monitor
            // in two groups yields two nodes with different parents.
            monitorNodes.addAll(groupMonitorIds.stream().filter(monitorInfoMap::containsKey).map(monitorId -> {
                BindDTO bindDTO = monitorInfoMap.get(monitorId);
                TreeNodeEntity monitorNode = new TreeNodeEntity();
                monitorNode.setId(monitorId);
                monitorNode.setTitle(bindDTO.getName());
                monitorNode.setParentId(groupNode.getId());
                monitorNode.setType(MonitorTypeEnum.getByType(bindDTO.getMonitorType()).getEnName());
                return monitorNode;
            }).collect(Collectors.toList()));
        });
        return monitorNodes;
    }

    /**
     * For the set {b, c} and the list [a, c, b], the result is [c, b]: the members in sort-list
     * order.
     */
    private List<String> sortMonitor(Set<String> monitorIdSet,List<String> sortList){
        if (CollectionUtils.isEmpty(monitorIdSet) || CollectionUtils.isEmpty(sortList)) {
            return null;
        }
        List<String> filterSortIds = new ArrayList<>();
        for (String id: sortList) {
            if (monitorIdSet.contains(id)) {
                filterSortIds.add(id);
            }
        }
        return filterSortIds;
    }

    private Map<String, BindDTO> listMonitorBind(Set<String> monitorIds) {
        List<RedisKey> redisKeys = RedisKeyEnum.MONITOR_INFO.ofs(monitorIds);
        List<Map<String, String>> monitorList = RedisHelper.batchGetHashMap(redisKeys, MONITOR_TREE_NODE_FIELD);
        return monitorList.stream()
                .map(data -> MapUtil.mapToObj(data, BindDTO.class))
                .collect(Collectors.toMap(MonitorBaseDTO::getId, Function.identity(), (key1, key2) -> key1));
    }

    private Set<String> getMonitorIdByReq(Map<String, Set<String>> groupMonitorSetMap,OrgTreeReq req) {
        // This is the union of every group's members, with null sets skipped. Each applicable
        // filter is handed this same set, and this set is what is returned.
        Set<String> monitorIds = groupMonitorSetMap.values().stream().filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toSet());
        if (StringUtils.isNotBlank(req.getMonitorType())) {
            monitorService.filterByMonitorType(req.getMonitorType(), monitorIds);
        }
        // The name keyword applies only when monitors are the search layer.
        if (StringUtils.isNotBlank(req.getSearchValue()) && req.getSearchModel() == 2) {
            monitorService.filterByKeyword(req.getSearchValue(), "name", monitorIds);
        }
        if (CollectionUtils.isNotEmpty(req.getT808Protocols())) {
            monitorService.filterByDeviceType(req.getT808Protocols(), monitorIds);
        }
        if (CollectionUtils.isNotEmpty(req.getT809Protocols())) {
            monitorService.filterByDeviceType(req.getT809Protocols(), monitorIds);
        }
        if (Objects.nonNull(req.getStatus())) {
            // The online-status filter needs the ACC and status map, which is fetched first for
            // the current set.
            Map<String, MonitorAccStatus> accAndStatusMap = monitorService.getAccAndStatus(monitorIds, false);
            monitorService.filterByOnlineStatus(accAndStatusMap, monitorIds, req.getStatus());
        }
        if (CollectionUtils.isNotEmpty(req.getSensorId())) {
            monitorService.filterBySensorId(req.getSensorId(), monitorIds);
        }
        return monitorIds;
    }

    private List<TreeNodeEntity> addOrgNode(List<OrganizationLdap> orgList) {
        // This maps each entryDN to its uuid, and a node's parent is looked up by its pid. A
        // parent missing from the list, whether a root or filtered out, gives "".
        Map<String, String> entryDnMapping = orgList.stream().filter(obj -> !"organization".equals(obj.getOu())).collect(Collectors.toMap(OrganizationLdap::getEntryDN, OrganizationLdap::getUuid, (key1, key2) -> key1));
        return orgList.stream().map(orgInfo -> {
            TreeNodeEntity treeNodeInfo = new TreeNodeEntity();
            treeNodeInfo.setId(orgInfo.getUuid());
            treeNodeInfo.setTitle(orgInfo.getName());
            treeNodeInfo.setParentId(entryDnMapping.getOrDefault(orgInfo.getPid(), ""));
            treeNodeInfo.setType(TREE_NODE_TYPE_ORG);
            return treeNodeInfo;
        }).collect(Collectors.toList());
    }

    private Map<String, List<TreeNodeEntity>> getGroupNode(List<String> orgIds, String searchValue) {
        List<GroupDTO> groupList = groupDao.getUserGroupList(orgIds, userService.getCurrentUserUuid(), searchValue);
        if (CollectionUtils.isEmpty(groupList)) return new HashMap<>();

        // Groups are bucketed by organization, and each node's parentId is that organization id.
        Map<String, List<GroupDTO>> orgGroupMap = groupList.stream().collect(Collectors.groupingBy(GroupDTO::getOrgId));
        Map<String, List<TreeNodeEntity>> orgGroupNode = new HashMap<>();
        orgGroupMap.forEach(((orgId, groups) ->
                orgGroupNode.put(orgId,
                        groups.stream().map(group -> {
                            TreeNodeEntity treeGroupNode = new TreeNodeEntity();
                            treeGroupNode.setId(group.getId());
                            treeGroupNode.setTitle(group.getName());
                            treeGroupNode.setParentId(orgId);
                            treeGroupNode.setType(TREE_NODE_TYPE_ASSIGNMENT);
                            return treeGroupNode;
                        }).collect(Collectors.toList()))
        ));
        return orgGroupNode;
    }
}
