/*
 * Pairs a role id with the top-level SiteEntryItem nodes; deeper levels hang off each node's
 * children, and both fields stay null until they are set.
 */
package com.vellelia.yigo2.distro.portal.struc;

import java.util.List;

/**
 * 角色的门户菜单及操作权限
 */
public class SiteEntryVo {

    private Long roleId;

    private List<SiteEntryItem> siteEntryItemList;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public List<SiteEntryItem> getSiteEntryItemList() {
        return siteEntryItemList;
    }

    public void setSiteEntryItemList(List<SiteEntryItem> siteEntryItemList) {
        this.siteEntryItemList = siteEntryItemList;
    }
}
