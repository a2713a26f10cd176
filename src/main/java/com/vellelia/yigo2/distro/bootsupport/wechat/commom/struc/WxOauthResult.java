/*
 * Both values are fixed by the constructor, which has no setters, so a result cannot change after
 * it is built.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc;

/**
 * 微信oauth验证结果：是否已验证，未验证时的oauth跳转地址
 *
 */
public class WxOauthResult {
	private boolean oauthed;
	private String wechatOauthUrl;

	public WxOauthResult(boolean oauthed, String wechatOauthUrl) {
		this.oauthed = oauthed;
		this.wechatOauthUrl = wechatOauthUrl;
	}

	public boolean isOauthed() {
		return oauthed;
	}

	public String getWechatOauthUrl() {
		return wechatOauthUrl;
	}
}
