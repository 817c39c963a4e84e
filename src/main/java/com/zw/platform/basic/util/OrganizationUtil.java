/*
 * Returns a new list of the organizations whose uuid is in the given collection, in the input
 * list's order.
 */
package com.zw.platform.basic.util;

import com.zw.platform.domain.core.OrganizationLdap;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 组织工具
 */
public class OrganizationUtil {

    public static List<OrganizationLdap> filterOrgListByUuid(List<OrganizationLdap> orgList, Collection<String> uuids) {
        return orgList.stream().filter(org -> uuids.contains(org.getUuid())).collect(Collectors.toList());
    }
}
