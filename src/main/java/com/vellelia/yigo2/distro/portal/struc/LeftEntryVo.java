/*
 * A node in a tree of left-side navigation entries, held as a plain bean. Each node carries
 * display data (caption, path, form key, notice count) and can nest further entries of the same
 * type through its children list. A node can also carry a direct URL to open in a new window, with
 * JSON parameters to pass along. Every object field starts as null until it is set.
 */
package com.vellelia.yigo2.distro.portal.struc;

import java.util.List;

public class LeftEntryVo {

    private String key;

    //  例如：首页目录(SingleHomePage) 这个名字
    public String path;

    // 直接弹出新窗口的url
    private String directUrl;

    // 直接弹出新窗口时，url传递的参数信息（json的格式数据);
    // 该字段主要用于打开新窗口之前的参数值传递（例如转入（出）处理-》 采购纯进）
    private String transmitParas;

    // 页面中是否展示msg消息，例如：接口获取信息失败时，等待toast等提示相关的内容
    private Boolean showMsg;

    // 例如：首页目录(SingleHomePage)
    private String caption;

    /**
     * The accessors are getItem and setItem, so bean-based tools see this property as "item", not
     * "isItem".
     */
    private Boolean isItem;

    private String formKey;

    /**
     * The value is boxed, so an unset count stays null rather than zero.
     */
    private Integer noticeCount;

    /**
     * Each child is another entry of this type, which makes the tree recursive. The setter stores
     * the list reference it is given.
     */
    private List<LeftEntryVo> children;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public String getTransmitParas() {
        return transmitParas;
    }

    public void setTransmitParas(String transmitParas) {
        this.transmitParas = transmitParas;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public Boolean getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(Boolean showMsg) {
        this.showMsg = showMsg;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public Integer getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(Integer noticeCount) {
        this.noticeCount = noticeCount;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean getItem() {
        return isItem;
    }

    public void setItem(Boolean item) {
        isItem = item;
    }

    public List<LeftEntryVo> getChildren() {
        return children;
    }

    public void setChildren(List<LeftEntryVo> children) {
        this.children = children;
    }
}
