package com.vellelia.yigo2.distro.bootsupport.wechat.mp.intf;

import me.chanjar.weixin.mp.api.WxMpMessageRouterRule;

/**
 * 事件通知接口规范，将事件与消息处理逻辑(handler)定义绑定！
 * 
 *
 */
public interface MpAppCallbackMessageHandler {

	/**
	 * 定义微信公众号的消息路由处理规则，缺省的和事件的都要！
	 * 
	 * @param routerRule
	 */
	void defineHandler(WxMpMessageRouterRule routerRule);

}
