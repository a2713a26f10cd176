/*
 * Names one role and the ids of the sub-accounts to receive it; subIds is null until set, and
 * duplicate ids are not removed here.
 */
package com.vellelia.yigo2.distro.portal.struc.params;

import java.util.List;

/**
 * 角色添加给子账号的参数
 */
public class AddRoleForSubParams {

    private Long roleId;

    private List<Long> subIds;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public List<Long> getSubIds() {
        return subIds;
    }

    public void setSubIds(List<Long> subIds) {
        this.subIds = subIds;
    }
}
