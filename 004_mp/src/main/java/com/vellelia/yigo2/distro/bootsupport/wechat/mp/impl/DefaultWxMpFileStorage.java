package com.vellelia.yigo2.distro.bootsupport.wechat.mp.impl;

import com.vellelia.yigo2.distro.bootsupport.wechat.commom.impl.DefaultWxFileStorage;

import org.springframework.stereotype.Component;

/**
 * Reuses the shared file storage and only changes which attachment table it uses.
 */
@Component
public class DefaultWxMpFileStorage extends DefaultWxFileStorage {

    @Override
    public String getAttachmentTable() {
        return "WechatMpAttachment";
    }

}
