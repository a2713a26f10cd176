/*
 * Bean for one operation of a form. Two constructors take key and caption, with or without the
 * enable expression. The no-arg constructor with setters lets an instance be filled field by
 * field.
 */
package com.vellelia.yigo2.distro.portal.struc;

/**
 * 表单操作（按钮）权限项
 *
 */
public class OptVo {
    private String key;
    private String caption;
    // 操作的可用表达式
    private String enable;
    /**
     * selected is false after every constructor and changes only through setSelected.
     */
    private boolean selected;

    public OptVo(){

    }

    public OptVo(String key,String caption){
        this.key=key;
        this.caption=caption;
    }

    public OptVo(String key,String caption,String enable){
        this.key=key;
        this.caption=caption;
        this.enable=enable;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
