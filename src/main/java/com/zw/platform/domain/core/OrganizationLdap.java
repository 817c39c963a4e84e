/*
 * Organization read from LDAP: uuid, ou, description as name, its own DN and its parent DN.
 */
package com.zw.platform.domain.core;

import lombok.Data;

/**
 * LDAP中的组织
 */
@Data
public class OrganizationLdap {

    private String uuid;

    private String ou;

    private String name;

    private String entryDN;

    /**
     * 上级组织的entryDN
     */
    private String pid;
}
