/*
 * Spring Boot binds the properties under the vellelia.wechat.mp prefix onto this bean through its
 * setters. It holds the per-app settings list, the debug, Redis and default-callback switches, the
 * backend base URL and the attachment folder. Unset booleans stay false and an unset port stays 0,
 * so every feature switch here is off unless configured. toString renders the whole bean as JSON
 * through fastjson.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "vellelia.wechat.mp")
public class WxMpConfig {
	/**
	 * One entry per configured app; stays null when no app configs are bound.
	 */
	private List<WxMpAppConfigStructure> appConfigs;
	/**
	 * Explicitly false, so debug behaviour must be switched on in configuration.
	 */
	private boolean debugModel = false;
	private boolean useDefaultCallBack;
	/**
	 * Off by default; the Redis host and port only carry values when set in configuration.
	 */
	private boolean useRedis = false;
	private String redisServerHost;
	private int redisServerPort;
	private String backendBaseUrl;
	private String attachmentFolder;
	private boolean enable;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isUseRedis() {
		return useRedis;
	}

	public void setUseRedis(boolean useRedis) {
		this.useRedis = useRedis;
	}

	public String getRedisServerHost() {
		return redisServerHost;
	}

	public void setRedisServerHost(String redisServerHost) {
		this.redisServerHost = redisServerHost;
	}

	public int getRedisServerPort() {
		return redisServerPort;
	}

	public void setRedisServerPort(int redisServerPort) {
		this.redisServerPort = redisServerPort;
	}

	public List<WxMpAppConfigStructure> getAppConfigs() {
		return appConfigs;
	}

	public void setAppConfigs(List<WxMpAppConfigStructure> appConfigs) {
		this.appConfigs = appConfigs;
	}

	public boolean isDebugModel() {
		return debugModel;
	}

	public void setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
	}

	public String getBackendBaseUrl() {
		return backendBaseUrl;
	}

	public void setBackendBaseUrl(String backendBaseUrl) {
		this.backendBaseUrl = backendBaseUrl;
	}

	public String getAttachmentFolder() {
		return attachmentFolder;
	}

	public void setAttachmentFolder(String attachmentFolder) {
		this.attachmentFolder = attachmentFolder;
	}

	public boolean isUseDefaultCallBack() {
		return useDefaultCallBack;
	}

	public void setUseDefaultCallBack(boolean useDefaultCallBack) {
		this.useDefaultCallBack = useDefaultCallBack;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
