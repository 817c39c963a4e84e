/*
 * Reads users and organizations from LDAP through LdapTemplate. The current user is found by
 * matching the Spring Security authentication name against the uid of inetOrgPerson entries. The
 * parent of that user's DN becomes the search base for organizational units, and each unit's own
 * parent DN becomes its pid. Uuids come from the entryUUID attribute, which is requested by name.
 */
package com.zw.platform.basic.service.impl;

import com.zw.platform.basic.dto.UserDTO;
import com.zw.platform.basic.service.UserService;
import com.zw.platform.domain.core.OrganizationLdap;

import java.util.List;

import javax.naming.Name;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    private static final String ENTRY_UUID = "entryUUID";

    @Autowired
    private LdapTemplate ldapTemplate;

    @Override
    public List<OrganizationLdap> getCurrentUseOrgList() {
        Name userDn = getCurrentUser().getDn();
        // Dropping the last component of the Name removes the user's own RDN; for example
        // uid=a,ou=b gives ou=b, so the search covers the user's organization and the units below
        // it.
        Name parentDn = userDn.getPrefix(userDn.size() - 1);
        // LdapQueryBuilder searches the whole subtree by default, so nested units are returned
        // too.
        return ldapTemplate.search(LdapQueryBuilder.query().base(parentDn).attributes("ou", "description", ENTRY_UUID)
            .where("objectclass").is("organizationalUnit"), (ContextMapper<OrganizationLdap>) result -> {
                DirContextAdapter ctx = (DirContextAdapter) result;
                Name dn = ctx.getDn();
                OrganizationLdap org = new OrganizationLdap();
                org.setUuid(ctx.getStringAttribute(ENTRY_UUID));
                org.setOu(ctx.getStringAttribute("ou"));
                org.setName(ctx.getStringAttribute("description"));
                org.setEntryDN(dn.toString());
                // pid is the entry's DN without its own RDN; an entry whose DN has one component
                // gets an empty string.
                org.setPid(dn.getPrefix(dn.size() - 1).toString());
                return org;
            });
    }

    @Override
    public String getCurrentUserUuid() {
        // Reads entryUUID from the entry fetched by getCurrentUser, which requests only that
        // attribute.
        return getCurrentUser().getStringAttribute(ENTRY_UUID);
    }

    @Override
    public List<UserDTO> findAllUser() {
        // Maps each person's labeledURI to the photograph field; a person without it gets null.
        return ldapTemplate.search(LdapQueryBuilder.query().attributes("labeledURI").where("objectclass").is("inetOrgPerson"),
            (ContextMapper<UserDTO>) ctx -> {
                UserDTO user = new UserDTO();
                user.setPhotograph(((DirContextAdapter) ctx).getStringAttribute("labeledURI"));
                return user;
            });
    }

    private DirContextAdapter getCurrentUser() {
        // Needs an authenticated SecurityContext; the tree test sets one before calling.
        String userName = SecurityContextHolder.getContext().getAuthentication().getName();
        // searchForObject expects exactly one match and throws when no user, or more than one
        // user, has the uid.
        return ldapTemplate.searchForObject(LdapQueryBuilder.query().attributes(ENTRY_UUID)
            .where("objectclass").is("inetOrgPerson").and("uid").is(userName), ctx -> (DirContextAdapter) ctx);
    }
}
