/*
 * Role data. code and name carry @NotBlank, so bean validation rejects null, empty or
 * whitespace-only values with the given messages; oid, desc and supplierId have no constraint. oid
 * and supplierId are boxed Longs, so an unset value stays null, which is distinct from the 0 that
 * marks a public role.
 */
package com.vellelia.yigo2.distro.portal.struc;

import javax.validation.constraints.NotBlank;

/**
 * 角色传输对象
 *
 */
public class RoleVo {

    /**
     * 数据库主键id
     */
    private Long oid;

    /**
     * 角色编码
     */
    @NotBlank(message = "角色编码不能为空")
    private String code;

    /**
     * 角色名称
     */
    @NotBlank(message = "角色名称不能为空")
    private String name;

    /**
     * 角色描述
     */
    private String desc;

    /**
     * 私有角色所属供应商id，公有角色为0
     */
    private Long supplierId;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }
}
