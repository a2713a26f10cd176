/*
 * Mutable bean bound from one element of the app-configs list. Spring's relaxed binding maps keys
 * such as app-name, aes-key and use-ase-encoding onto these setters, as the test's properties
 * show. The test sets appid, token and aes-key this way and builds its own message crypto from the
 * same three values.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc;

/**
 * 单个微信公众号应用的配置，对应 vellelia.wechat.mp.app-configs[*]
 *
 */
public class WxMpAppConfigStructure {
	/**
	 * 注册的应用名
	 */
	private String appName;
	/**
	 * appid and appsecret identify the official account to the WeChat API.
	 */
	private String appid;
	private String appsecret;
	private String token;
	private String aesKey;
	/**
	 * 消息是否使用AES加密
	 */
	private boolean useAseEncoding;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppsecret() {
		return appsecret;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	public boolean isUseAseEncoding() {
		return useAseEncoding;
	}

	public void setUseAseEncoding(boolean useAseEncoding) {
		this.useAseEncoding = useAseEncoding;
	}
}
