/*
 * MyBatis mapper for the groups assigned to a user within given organizations.
 */
package com.zw.platform.basic.repository;

import com.zw.platform.basic.dto.GroupDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The dynamic SQL joins group-user links on group id and keeps rows whose org_id is in orgIds. It
 * adds a LIKE '%value%' name filter only when searchValue is neither null nor empty, and sorts by
 * name.
 */
@Mapper
public interface GroupDao {

    /**
     * 这些组织下分配给该用户、名称包含searchValue的分组
     */
    @Select("<script>SELECT g.id, g.name, g.org_id FROM zw_m_group g JOIN zw_m_group_user gu ON gu.group_id = g.id"
        + " WHERE gu.user_id = #{userId} AND g.org_id IN"
        + " <foreach collection='orgIds' item='orgId' open='(' separator=',' close=')'>#{orgId}</foreach>"
        + " <if test='searchValue != null and searchValue != \"\"'>AND g.name LIKE CONCAT('%', #{searchValue}, '%')</if>"
        + " ORDER BY g.name</script>")
    List<GroupDTO> getUserGroupList(@Param("orgIds") List<String> orgIds, @Param("userId") String userId,
        @Param("searchValue") String searchValue);
}
