/*
 * User directory lookups: the organizations visible to the logged-in user, that user's uuid, and
 * all users.
 */
package com.zw.platform.basic.service;

import com.zw.platform.basic.dto.UserDTO;
import com.zw.platform.domain.core.OrganizationLdap;

import java.util.List;

/**
 * 用户
 */
public interface UserService {

    /**
     * 当前用户所属组织及其下级组织
     */
    List<OrganizationLdap> getCurrentUseOrgList();

    String getCurrentUserUuid();

    List<UserDTO> findAllUser();
}
