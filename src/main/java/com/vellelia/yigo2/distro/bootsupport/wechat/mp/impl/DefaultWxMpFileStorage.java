/*
 * Reuses the shared WeChat file storage, storing attachment records in the WechatMpAttachment
 * table instead.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.impl;

import com.vellelia.yigo2.distro.bootsupport.wechat.commom.impl.DefaultWxFileStorage;

public class DefaultWxMpFileStorage extends DefaultWxFileStorage {

    @Override
    public String getAttachmentTable() {
        return "WechatMpAttachment";
    }

}
