/*
 * Holds settings that Spring Boot binds from properties under the yigo.right prefix. These cover
 * entity-to-table-name lists, entity item lists, ignored entities, a default user password, a site
 * client id, a default role count, a prefix for site operation permissions, an admin code, three
 * supplier codes (formal, pre and blacklisted), the pre-supplier menu entries and a development
 * flag. Each getter returns the held map or list itself, so a caller that changes it changes this
 * shared bean for every other reader.
 */
package com.vellelia.yigo2.distro.portal.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "yigo.right")
public class FormRightConfig {

    /**
     * A LinkedHashMap keeps keys in insertion order, and because the field starts as an empty map,
     * getEntryName returns an empty map rather than null when nothing is configured.
     */
    private Map<String,List<String>> entryName = new LinkedHashMap<String,List<String>>();//实体:表名列表
    /**
     * Starts empty like entryName, so it is never null unless a setter passes null.
     */
    private Map<String,List<String>> entryItems = new LinkedHashMap<String,List<String>>();
    private String defaultPass;//默认用户密码
    private String clientId;//站点客户端编号
    /**
     * Stays null when not configured; unboxing it to int in that case throws a
     * NullPointerException.
     */
    private Integer roleCount;//默认插入角色个数
    private String siteOptPrefix;//站点设置操作权限编号
    /**
     * Starts empty, whereas preSupplierEntry below has no initializer and stays null when unset.
     */
    private List<String> entryIgnore = new ArrayList<String>();//忽略的表实体
    private String adminCode;
    private String initSupplierCode; // 正式供应商编码
    private String initPreSupplierCode; // 预供应商编码
    private String initDisableSupplierCode; // 黑名单供应商编码
    private List<String> preSupplierEntry; // 预供应商菜单
    /**
     * A primitive, so it is false when unset; its setter is named setIsDev and its getter isDev.
     */
    private boolean isDev; // 是否开发环境
    public Map<String, List<String>> getEntryName() {
        return entryName;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public void setEntryName(Map<String, List<String>> entryName) {
        this.entryName = entryName;
    }

    public Map<String, List<String>> getEntryItems() {
        return entryItems;
    }

    public void setEntryItems(Map<String, List<String>> entryItems) {
        this.entryItems = entryItems;
    }

    public String getDefaultPass() {
        return defaultPass;
    }

    public void setDefaultPass(String defaultPass) {
        this.defaultPass = defaultPass;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Integer getRoleCount() {
        return roleCount;
    }

    public void setRoleCount(Integer roleCount) {
        this.roleCount = roleCount;
    }

    public String getSiteOptPrefix() {
        return siteOptPrefix;
    }

    public void setSiteOptPrefix(String siteOptPrefix) {
        this.siteOptPrefix = siteOptPrefix;
    }

    public List<String> getEntryIgnore() {
        return entryIgnore;
    }

    public void setEntryIgnore(List<String> entryIgnore) {
        this.entryIgnore = entryIgnore;
    }

    public boolean isDev() {
        return isDev;
    }

    public void setIsDev(boolean dev) {
        isDev = dev;
    }

    public String getInitSupplierCode() {
        return initSupplierCode;
    }

    public String getInitDisableSupplierCode() {
        return initDisableSupplierCode;
    }

    public void setInitDisableSupplierCode(String initDisableSupplierCode) {
        this.initDisableSupplierCode = initDisableSupplierCode;
    }

    public void setInitSupplierCode(String initSupplierCode) {
        this.initSupplierCode = initSupplierCode;
    }

    public String getInitPreSupplierCode() {
        return initPreSupplierCode;
    }

    public void setInitPreSupplierCode(String initPreSupplierCode) {
        this.initPreSupplierCode = initPreSupplierCode;
    }

    public List<String> getPreSupplierEntry() {
        return preSupplierEntry;
    }

    public void setPreSupplierEntry(List<String> preSupplierEntry) {
        this.preSupplierEntry = preSupplierEntry;
    }
}
