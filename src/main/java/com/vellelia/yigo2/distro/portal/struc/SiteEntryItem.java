/*
 * One node of a menu rights tree that nests through children. optList holds the form operations of
 * a node that is a menu item, and selected marks the node as chosen. children and optList stay
 * null until they are set, so a leaf may carry null rather than an empty list.
 */
package com.vellelia.yigo2.distro.portal.struc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 门户菜单权限树节点；children 为下级节点，optList 为菜单项表单的操作权限
 */
public class SiteEntryItem {

    private String key;

    private String label;

    // 菜单路径：菜单实体标识/各级菜单标识
    private String path;

    private String formKey;

    private boolean selected;

    /**
     * 是否菜单项（带表单）；未解析的节点为null。JSON 中名为 "item"。
     */
    private Boolean item;

    private List<SiteEntryItem> children;

    private List<OptVo> optList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Jackson detects is-prefixed getters only for primitive boolean, so without this annotation a
     * Boolean getter named isItem would not be serialised; with it, null is written as null.
     */
    @JsonProperty("item")
    public Boolean isItem() {
        return item;
    }

    public void setItem(Boolean item) {
        this.item = item;
    }

    public List<SiteEntryItem> getChildren() {
        return children;
    }

    public void setChildren(List<SiteEntryItem> children) {
        this.children = children;
    }

    public List<OptVo> getOptList() {
        return optList;
    }

    public void setOptList(List<OptVo> optList) {
        this.optList = optList;
    }
}
