package com.vellelia.yigo2.distro.bootsupport.wechat.mp.util;

public class WxApplicationConfig {
	/**
	 * 调试模式微信虚拟 UID 使用的 URL 参数名
	 */
	public static final String DEBUG_WEIXIN_UID_PARAM_KEY = "debug-weixin-uid";

	/**
	 * 调试模式微信虚拟 DeviceId 使用的 URL 参数名
	 */
	public static final String DEBUG_WEIXIN_DEVICE_ID = "debug-weixin-deviceId";


	/**
	 * 调试模式虚拟测试用户的昵称
	 */
	public static final String DEBUG_WEIXIN_NICK_NAME = "虚拟调试帐号";
}
