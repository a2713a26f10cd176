/*
 * Sets up a WeChat Official Account message router rule so that each message it matches gets an
 * immediate text reply that echoes the received content back to the sender.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.impl;

import com.vellelia.yigo2.distro.bootsupport.wechat.mp.intf.MpAppCallbackMessageHandler;

import java.util.Map;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.common.session.WxSessionManager;
import me.chanjar.weixin.mp.api.WxMpMessageHandler;
import me.chanjar.weixin.mp.api.WxMpMessageRouterRule;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

public class DefaultMpAppCallbackMessageHandler implements MpAppCallbackMessageHandler {

    @Override
    public void defineHandler(WxMpMessageRouterRule rule) {
        // Handling runs synchronously, so the router can return the built reply as the callback
        // response.
        rule.async(false)
                .handler(new WxMpMessageHandler() {
                    @Override
                    public WxMpXmlOutMessage handle(WxMpXmlMessage wxMessage, Map<String, Object> context, WxMpService wxMpService, WxSessionManager sessionManager) throws WxErrorException {
                        return WxMpXmlOutMessage.TEXT().content("已接收消息:" + wxMessage.getContent() + ",感谢反馈")
                                .fromUser(wxMessage.getToUser()).toUser(wxMessage.getFromUser())
                                .build();
                    }
                });

    }

}
