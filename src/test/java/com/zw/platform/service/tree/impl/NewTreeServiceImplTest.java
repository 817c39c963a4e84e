/*
 * Integration test of the tree service on fixed data. setUp logs in as admin, finds the fleet and
 * team organizations in LDAP, recreates three groups with only g1 and g2 assigned to the user, and
 * writes five monitors to Redis. m5 sits in the unassigned g3. m4 sits in g2 but is the only
 * monitor missing from the sort list, and it appears in no expected result. The tests then check
 * the levels, the three search modes and each monitor filter.
 */
package com.zw.platform.service.tree.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.zw.platform.basic.service.UserService;
import com.zw.platform.domain.core.OrganizationLdap;
import com.zw.platform.dto.req.OrgTreeReq;
import com.zw.platform.dto.tree.TreeNodeEntity;
import com.zw.platform.service.tree.NewTreeService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

@SpringBootTest
class NewTreeServiceImplTest {

    @Autowired
    private NewTreeService newTreeService;
    @Autowired
    private UserService userService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redisTemplate;

    private String fleet;
    private String team;

    @BeforeEach
    void setUp() {
        // UserServiceImpl matches the name admin against uid; the credentials are not used.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("admin", null));
        // Keyed by ou; toMap throws if two organizations share an ou.
        Map<String, String> orgUuids = userService.getCurrentUseOrgList().stream()
            .collect(Collectors.toMap(OrganizationLdap::getOu, OrganizationLdap::getUuid));
        fleet = orgUuids.get("fleet");
        team = orgUuids.get("team");
        // Both tables are emptied on each run, so groups from other tests do not leak in.
        jdbcTemplate.update("DELETE FROM zw_m_group");
        jdbcTemplate.update("DELETE FROM zw_m_group_user");
        // Columns in order are id, name and org_id; g1 and g3 belong to fleet, g2 to team.
        jdbcTemplate.update("INSERT INTO zw_m_group VALUES ('g1', '车队一组', ?), ('g2', '一队二组', ?), ('g3', '车队三组', ?)",
            fleet, team, fleet);
        // Columns are group_id, then user_id; g3 is left unassigned.
        jdbcTemplate.update("INSERT INTO zw_m_group_user VALUES ('g1', ?), ('g2', ?)",
            userService.getCurrentUserUuid(), userService.getCurrentUserUuid());
        // Arguments are id, name, monitor type code, device type code and group.
        monitor("m1", "京A0001", "0", "1", "g1");
        monitor("m2", "张三", "1", "11", "g1");
        monitor("m3", "货箱", "2", "1011", "g2");
        monitor("m4", "京A0004", "0", "1", "g2");
        monitor("m5", "京A0005", "0", "1", "g3");
        redisTemplate.delete("config_sort_list");
        // RPUSH keeps the given order, so the tree sorts m3, m2, m1, m5.
        redisTemplate.opsForList().rightPushAll("config_sort_list", "m3", "m2", "m1", "m5");
        // Only m1 gets a status, so m1 is online and the others count as offline.
        redisTemplate.opsForHash().put("monitor_status:m1", "status", "1");
        // Reset before adding, so the sensor set holds only m2.
        redisTemplate.delete("sensor_monitor:5");
        redisTemplate.opsForSet().add("sensor_monitor:5", "m2");
    }

    private void monitor(String id, String name, String monitorType, String deviceType, String group) {
        redisTemplate.opsForHash().putAll("monitor_info:" + id, Map.of("id", id, "name", name, "monitorType", monitorType, "deviceType", deviceType));
        // Clears a status left by an earlier test; setUp sets m1's status again afterwards.
        redisTemplate.delete("monitor_status:" + id);
        // SADD ignores a member already present, so rerunning setUp adds no duplicates.
        redisTemplate.opsForSet().add("group_monitor:" + group, id);
    }

    @Test
    void buildsTreeOfTheCurrentUsersOrganisationsGroupsAndSortedMonitors() {
        List<String> nodes = nodes(req(2, null, null));

        // Each entry reads type, title, parent id. The top organization has an empty parent id and
        // 一队's parent is fleet's uuid. Groups hang under their organization's uuid and monitors
        // under their group id.
        assertThat(nodes).containsExactlyInAnyOrder("group 车队 ", "group 一队 " + fleet, "assignment 车队一组 " + fleet,
            "assignment 一队二组 " + team, "vehicle 京A0001 g1", "people 张三 g1", "thing 货箱 g2");
        // 张三 (m2) comes before 京A0001 (m1) because m2 comes first in config_sort_list.
        assertThat(nodes.indexOf("people 张三 g1")).isLessThan(nodes.indexOf("vehicle 京A0001 g1"));
    }

    @Test
    void stopsAtTheRequestedLevel() {
        // Level 0 gives organizations only.
        assertThat(nodes(req(0, null, null))).containsExactlyInAnyOrder("group 车队 ", "group 一队 " + fleet);
        // Level 1 adds the two groups but no monitors.
        assertThat(nodes(req(1, null, null))).hasSize(4).noneMatch(node -> node.endsWith(" g1"));
        // Levels above 2 add nothing to the 7 nodes of level 2.
        assertThat(nodes(req(7, null, null))).hasSize(7);
    }

    @Test
    void searchesByOrganisationGroupOrMonitorName() {
        // Mode 0 matches organization names: only 一队 and its subtree remain, and 一队 is shown with
        // an empty parent.
        assertThat(nodes(req(2, 0, "一队"))).containsExactly("group 一队 ", "assignment 一队二组 " + team, "thing 货箱 g2");
        // Mode 1 matches group names: 车队一组 keeps both organizations and its monitors, while 一队二组
        // and 货箱 are dropped.
        assertThat(nodes(req(2, 1, "一组"))).containsExactlyInAnyOrder("group 车队 ", "group 一队 " + fleet,
            "assignment 车队一组 " + fleet, "people 张三 g1", "vehicle 京A0001 g1");
        // Mode 2 matches monitor names.
        assertThat(monitors(req(2, 2, "张"))).containsExactly("张三");
    }

    @Test
    void filtersMonitorsByTypeProtocolStatusAndSensor() {
        OrgTreeReq req = req(2, null, null);
        // Type "1" is PEOPLE.
        req.setMonitorType("1");
        assertThat(monitors(req)).containsExactly("张三");
        req = req(2, null, null);
        // Unknown protocol codes are ignored instead of failing the request.
        req.setT808Protocols(Set.of("11", "unknown"));
        assertThat(monitors(req)).containsExactly("张三");
        req = req(2, null, null);
        // Matches 货箱's deviceType, the JT/T 809-2019 id.
        req.setT809Protocols(Set.of("1011"));
        assertThat(monitors(req)).containsExactly("货箱");
        req = req(2, null, null);
        // Only m1 has status 1.
        req.setStatus(1);
        assertThat(monitors(req)).containsExactly("京A0001");
        // Monitors without a status hash count as offline.
        req.setStatus(0);
        assertThat(monitors(req)).containsExactlyInAnyOrder("张三", "货箱");
        req = req(2, null, null);
        // Sensor 5 is bound only to m2.
        req.setSensorId(Set.of(5));
        assertThat(monitors(req)).containsExactly("张三");
    }

    private static OrgTreeReq req(int level, Integer searchModel, String searchValue) {
        OrgTreeReq req = new OrgTreeReq();
        // A null search model with a null value means no search.
        req.setLevel(level);
        req.setSearchModel(searchModel);
        req.setSearchValue(searchValue);
        return req;
    }

    private List<String> nodes(OrgTreeReq req) {
        // Flattens each node to "type title parentId" so assertions compare strings; a null parent
        // would print as "null".
        return newTreeService.getNewStructureTree(req).stream()
            .map(node -> node.getType() + " " + node.getTitle() + " " + node.getParentId()).collect(Collectors.toList());
    }

    private List<String> monitors(OrgTreeReq req) {
        // Keeps monitor nodes by dropping organization types, which start with "group", and
        // "assignment".
        return newTreeService.getNewStructureTree(req).stream().filter(node -> !node.getType().startsWith("group")
            && !node.getType().equals("assignment")).map(TreeNodeEntity::getTitle).collect(Collectors.toList());
    }
}
