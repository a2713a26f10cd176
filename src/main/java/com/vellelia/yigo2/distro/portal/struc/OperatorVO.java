/*
 * A transfer object for a sub-account: its own key, its parent's key, codes, contact details, role
 * keys and password. The validation annotations on the fields take effect only when a bean
 * validator checks an instance. On such a check, useCode, name, mobile and pwd must be non-null,
 * useCode must be letters and digits only, and email must be a valid address if it is present. The
 * accessors read and write the fields directly and do no checking of their own.
 */
package com.vellelia.yigo2.distro.portal.struc;

import java.util.List;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * 子账号管理-账号传输对象
 *
 */
public class OperatorVO {

    /**
     * 数据库主键id
     */
    private Long oid;

    /**
     * 子账号父主键id  TMasterAccount.OID
     */
    private Long parentId;

    /**
     * 用户编码
     */
    @NotNull(message = "供应商子账号code 不能为空")
    @Pattern(regexp = "^[A-Za-z0-9]+$", message = "账号只能包含数字和英文，不能包含其他特殊字符")
    private String useCode;

    /**
     * 姓名
     */
    @NotNull(message = "姓名不能为空")
    private String name;

    /**
     * 手机号
     */
    @NotNull(message = "手机号不能为空")
    private String mobile;

    /**
     * 邮箱
     */
    @Email(message = "邮箱校验失败")
    private String email;

    /**
     * 角色主键
     */
    private List<Long> roleIds;

    /**
     * 密码
     */
    @NotNull(message = "密码不能为空")
    private String pwd;

    /**
     * 主账号编码
     */
    private String masterAccount;

    /**
     * 供应商code
     */
    private String supplierCode;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<Long> getRoleIds() {
        return roleIds;
    }

    /**
     * The list reference is stored as given. Later changes made by the caller show through this
     * object.
     */
    public void setRoleIds(List<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMasterAccount() {
        return masterAccount;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "OperatorVO{" +
                "oid=" + oid +
                ", parentId=" + parentId +
                ", useCode='" + useCode + '\'' +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", roleIds=" + roleIds +
                ", pwd='" + pwd + '\'' +
                ", masterAccount='" + masterAccount + '\'' +
                ", supplierCode='" + supplierCode + '\'' +
                '}';
    }
}
