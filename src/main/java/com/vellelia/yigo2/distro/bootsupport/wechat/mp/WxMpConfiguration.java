/*
 * Builds one WeChat official-account client per configured app at startup and publishes them
 * through static lookups keyed by app name. When WxMpConfig is enabled, initServices gives each
 * app a WxMpServiceImpl. Its config storage holds the app's appid, secret, token and AES key, and
 * is kept in Redis or in memory as configured. The service, a WxMpMessageRouter wrapping it and
 * the app's AES flag then go into three static maps. Global settings and the optional callback
 * handler bean are copied into static fields. The static getters return empty, null or false until
 * initServices has run, and stay that way when the feature is disabled.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import com.vellelia.yigo2.distro.bootsupport.wechat.mp.intf.MpAppCallbackMessageHandler;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.service.WeixinMpAuthController;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.service.WeixinMpCallbackController;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.service.WeixinMpToolController;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.WxMpAppConfigStructure;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.WxMpConfig;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import me.chanjar.weixin.mp.api.WxMpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpInRedisConfigStorage;
import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.JedisPool;

/**
 * WxMp的自动配置，读取配置参数进行初始化！
 * 
 * <li>1.每个app有多个cfg...
 * <ul>
 * WxMpService // with WxMpConfigStorage
 * </ul>
 * 
 * <li>2.全局性质的cfg...
 * <ul>
 * WxMpMessageHandlers
 * 
 *
 */
@Configuration
@ComponentScan()
@EnableConfigurationProperties({ WxMpConfig.class })
@Import({ WeixinMpCallbackController.class, WeixinMpAuthController.class, WeixinMpToolController.class })
public class WxMpConfiguration {

	@Autowired
	private WxMpConfig mpConfig;
	// Optional injection: stays null when no MpAppCallbackMessageHandler bean exists, and that
	// null is what getMpAppCallbackMessageHandler later returns.
	@Autowired(required = false)
	private MpAppCallbackMessageHandler callbackMessageHandler;

	/**
	 * appName -> {@link WxMpMessageRouter}
	 */
	private static Map<String, WxMpMessageRouter> routers = new HashMap<>();
	/**
	 * appName -> {@link WxMpService}
	 */
	private static Map<String, WxMpService> mpServices = new HashMap<>();
	/**
	 * appName -> boolean useEncoding
	 */
	private static Map<String, Boolean> mpServicesEncodingCfg = new HashMap<>();

	// False until initServices copies the configured value, and stays false when the feature is
	// disabled.
	private static boolean debugModel = false;

	private static String backendBaseUrl;

	private static String attachmentFolder;

	// Static copy of the injected handler so code without Spring injection can reach it; assigned
	// only at the end of initServices.
	private static MpAppCallbackMessageHandler staticCallbackMessageHandler;
 
	// Returns the map itself, not a copy, so callers see every later put and can change its
	// contents.
	public static Map<String, WxMpMessageRouter> getRouters() {
		return routers;
	}

	public static WxMpService getMpService(String appName) {
		return mpServices.get(appName);
	}

	// Boolean.TRUE.equals makes an app name absent from the map read as false instead of failing
	// on unboxing a null.
	public static boolean isAppUseAESEncoding(String appName) {
		return Boolean.TRUE.equals(mpServicesEncodingCfg.get(appName));
	}

	public static boolean isDebugModel() {
		return debugModel;
	}

	public static String getBackendBaseUrl() {
		return backendBaseUrl;
	}

	public static String getAttachmentFolder() {
		return attachmentFolder;
	}

	public static MpAppCallbackMessageHandler getMpAppCallbackMessageHandler() {
		return staticCallbackMessageHandler;
	}

	// Runs once after injection; the static maps are filled only here, so the static lookups work
	// only after this bean has been created.
	@PostConstruct
	public void initServices() {

		// A disabled config leaves every map empty and the static fields at their defaults,
		// including a null handler even when a bean was injected.
		if (!mpConfig.isEnable()) {
			return ;
		}

		// Entries are keyed by app name: two configs with the same name overwrite each other in
		// all three maps, and the later one wins.
		for (WxMpAppConfigStructure appConfig : mpConfig.getAppConfigs()) {
			if(mpConfig.isUseRedis()) {
				// Redis branch: each app gets its own JedisPool on the configured host and port,
				// and the storage keeps its cached tokens in Redis rather than in this JVM.
				JedisPool jedisPool = new JedisPool(mpConfig.getRedisServerHost(), mpConfig.getRedisServerPort());
				WxMpInRedisConfigStorage configStorage = new WxMpInRedisConfigStorage(jedisPool);
				configStorage.setAppId(appConfig.getAppid());
				configStorage.setSecret(appConfig.getAppsecret());
				configStorage.setToken(appConfig.getToken());
				configStorage.setAesKey(appConfig.getAesKey());
				WxMpServiceImpl service = new WxMpServiceImpl();
				service.setWxMpConfigStorage(configStorage);
				//	appName -> wxmpservice
				mpServices.put(appConfig.getAppName(), service);
				//	appName -> router
				routers.put(appConfig.getAppName(), this.newRouter(service));
				
				// Recorded per app so isAppUseAESEncoding can answer without reading the config
				// again.
				mpServicesEncodingCfg.put(appConfig.getAppName(), appConfig.isUseAseEncoding());
			}else {
				// In-memory branch: same fields as the Redis branch, but the storage lives only in
				// this process.
				WxMpInMemoryConfigStorage configStorage = new WxMpInMemoryConfigStorage();
				configStorage.setAppId(appConfig.getAppid());
				configStorage.setSecret(appConfig.getAppsecret());
				configStorage.setToken(appConfig.getToken());
				configStorage.setAesKey(appConfig.getAesKey());
				WxMpServiceImpl service = new WxMpServiceImpl();
				service.setWxMpConfigStorage(configStorage);
				//	appName -> wxmpservice
				mpServices.put(appConfig.getAppName(), service);
				//	appName -> router
				routers.put(appConfig.getAppName(), this.newRouter(service));
				
				mpServicesEncodingCfg.put(appConfig.getAppName(), appConfig.isUseAseEncoding());
			}
		}

		// Globals are copied after the loop, so an exception while building any app leaves them at
		// their defaults.
		debugModel = mpConfig.isDebugModel();
		backendBaseUrl = mpConfig.getBackendBaseUrl();
		attachmentFolder = mpConfig.getAttachmentFolder();
		staticCallbackMessageHandler = this.callbackMessageHandler;
	}

	// Creates a router bound to the given service; each app gets its own.
	private WxMpMessageRouter newRouter(WxMpService wxMpService) {
		return new WxMpMessageRouter(wxMpService);
	}
}
