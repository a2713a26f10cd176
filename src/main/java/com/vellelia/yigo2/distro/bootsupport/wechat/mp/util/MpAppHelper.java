/*
 * Static helpers for WeChat official accounts, each resolving a WxMpService by app name through
 * WxMpConfiguration and then calling into the WxJava library. Web-page login first exchanges the
 * redirect's code parameter for a user, then falls back to a debug user, and otherwise returns
 * null. buildWxOauthRequestUrl produces the authorization URL that sends the browser back to a
 * path with its parameters kept but the old code dropped. The callback methods verify the
 * server-check signature and route incoming XML messages through a handler registered in
 * WxMpConfiguration. The remaining helpers cover JS-SDK signatures, media download and menu
 * rebuild.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.util;

import com.alibaba.fastjson.JSON;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.util.WxAppHelper;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.WxMpConfiguration;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.intf.MpAppCallbackMessageHandler;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.MpUserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import me.chanjar.weixin.common.bean.WxJsapiSignature;
import me.chanjar.weixin.common.bean.menu.WxMenu;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpConfigStorage;
import me.chanjar.weixin.mp.api.WxMpMaterialService;
import me.chanjar.weixin.mp.api.WxMpMenuService;
import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpMessageRouterRule;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;
import me.chanjar.weixin.mp.bean.result.WxMpOAuth2AccessToken;
import me.chanjar.weixin.mp.bean.result.WxMpUser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MpAppHelper extends WxAppHelper {
	/**
	 * Query parameter in which WeChat returns the authorization code after redirecting back; it is
	 * read on login and stripped when rebuilding the redirect URL.
	 */
	private static final String OAUTH_REDIRECT_CODE_PARAM_NAME = "code";
	private static final Logger log = LoggerFactory.getLogger(MpAppHelper.class);

	/**
	 * 获取配置
	 * @param appName
	 * @return
	 */
	public static WxMpConfigStorage getWxMpConfig(String appName) {
		// Returns the storage attached to the service, which holds per-app settings such as the
		// AES key used by the message callback.
		return getWxMpService(appName).getWxMpConfigStorage();
	}

	/**
	 * 获取服务
	 * @param appName
	 * @return
	 */
	public static WxMpService getWxMpService(String appName) {
		return WxMpConfiguration.getMpService(appName);
	}

	/**
	 * 通过 OAuth 2.0 SSO 获取用户信息
	 * @param appName
	 * @param code
	 * @return
	 */
	private static MpUserInfo queryOAuth2UserInfo(String appName, String code) {
		// Two calls in order: the one-time code is exchanged for an OAuth2 access token, and that
		// token then fetches the user's profile.
		try {
			WxMpService wxMpService = getWxMpService(appName);
			WxMpOAuth2AccessToken wxMpOAuth2AccessToken = wxMpService.oauth2getAccessToken(code);

			WxMpUser wxMpUser = wxMpService.oauth2getUserInfo(wxMpOAuth2AccessToken, null);
			String openId = wxMpUser.getOpenId();
			String nickName = wxMpUser.getNickname();

			return new MpUserInfo(openId, nickName);
		} catch (WxErrorException e) {
			// The checked WxErrorException is wrapped as unchecked, so webPageOAuth2SSOCheck's
			// catch-all logs it and moves on to the debug fallback.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 通过 OAuth 2.0 SSO 获取用户信息
	 * 如果获取失败，则返回 null
	 * @param req
	 * @param appName
	 * @return
	 * @throws IOException 
	 */
	public static MpUserInfo webPageOAuth2SSOCheck(HttpServletRequest req, String appName) throws IOException {
		MpUserInfo ui = null;

		// Null only when the parameter is absent; an empty code is still sent to the exchange and
		// will normally fail there.
		String ssoCode = req.getParameter(OAUTH_REDIRECT_CODE_PARAM_NAME);
		if (null != ssoCode) {
			log.info("尝试通过 OAuth 2.0 SSO 获取用户信息: code=[{}] ...", ssoCode);
			try {
				ui = queryOAuth2UserInfo(appName, ssoCode);
				log.info("通过 OAuth 2.0 SSO 获取用户信息成功: code=[{}], user=[{}] .", ssoCode, ui);
			} catch (Exception ex) {
				log.error("通过 OAuth2 SSO 获取用户信息失败: " + ex.getMessage(), ex);
			}
		}

		// Reached when there was no code or the exchange threw, so a real OAuth user always takes
		// precedence over the debug user.
		if (null == ui) {
			ui = tryDebugWeiXinUID(req);
			if (null != ui) {
				log.info("调试模式，创建虚拟测试用户信息 [{}] .", ui);
			}
		}

		// Neither OAuth nor the debug path yielded a user.
		if (null == ui) {
			// 没有获取到授权信息
			log.info("无法通过 OAuth 2.0 SSO 获取用户信息: code=[{}], 尝试执行 OAuth Redirection ...", ssoCode);

			// SSO Redirection 请求参数
			Map<String, String[]> params = req.getParameterMap();

			// 重新构建 URL:
			// 环绕 WxMp 的 Redirection Bug
			// 清除参数 code 的值，避免出现 2 个 code 参数，解决获取 (Wx)MpUser 中的 OpenId 问题
			UrlParams urlParams = UrlParams.create();
			for (Map.Entry<String, String[]> en : params.entrySet()) {
				String param = en.getKey();

				if (!OAUTH_REDIRECT_CODE_PARAM_NAME.equals(param)) {
					urlParams.add(param, en.getValue());
				}
			}

			// Null signals that the caller has no user and needs a fresh authorization round.
			return null;
		}

		log.info("通过 code '{}' 获得用户 '{}/{}'", ssoCode, ui.getOpenId(), ui.getNickName());
		return ui;
	}

	/**
	 * 构建 OAuth2 重定向 URL，目标为当前请求的 Servlet 路径
	 * @param req
	 * @param appName
	 * @return
	 */
	public static String buildWxOauthRequestUrl(HttpServletRequest req, String appName) {
		// The servlet path carries no query string, so the overload re-adds the request's
		// parameters itself.
		return buildWxOauthRequestUrl(req, appName, req.getServletPath());
	}

	/**
	 * 构建 OAuth2 重定向 URL
	 * @param req
	 * @param appName
	 * @param requestUrl 自定义目标 URL
	 * @return
	 */
	public static String buildWxOauthRequestUrl(HttpServletRequest req, String appName, String requestUrl) {
		log.info("进入 OAuth 2.0 SSO 检查: url=[{}], queryString=[{}] ...", requestUrl, req.getQueryString());

		// SSO Redirection 请求参数
		Map<String, String[]> params = req.getParameterMap();

		// 重新构建 URL:
		// 环绕 WxMp 的 Redirection Bug
		// 清除参数 code 的值，避免出现 2 个 code 参数，解决获取 (Wx)MpUser 中的 OpenId 问题
		UrlParams urlParams = UrlParams.create();
		// Example: a request with a=1&code=X&b=2 yields a=1&b=2, so the redirect target never
		// carries a stale code next to the new one WeChat appends.
		for (Map.Entry<String, String[]> en : params.entrySet()) {
			String param = en.getKey();

			if (!OAUTH_REDIRECT_CODE_PARAM_NAME.equals(param)) {
				urlParams.add(param, en.getValue());
			}
		}

		// 重新构建完整的 URI
		String url = WxUtils.buildBackendUrl(requestUrl, urlParams);

		log.info("准备 OAuth 2.0 SSO Redirection, url={} ...", url);

		// snsapi_userinfo requests profile consent, which oauth2getUserInfo needs in order to
		// return the nickname as well as the openid.
		String scope = "snsapi_userinfo";
		WxMpService wxMpService = MpAppHelper.getWxMpService(appName);
		url = wxMpService.oauth2buildAuthorizationUrl(url, scope, WxUtils.getMockState());

		log.info("执行 OAuth 2.0 SSO Redirection, url={} ...", url);

		return url;
	}
	
	/**
	 * Gives a debug user only when debug mode is on and WxUtils accepts the request. The request
	 * parameter wins over the session attribute, and a blank value from both yields null.
	 * getSession() creates a session if none exists.
	 */
	private static MpUserInfo tryDebugWeiXinUID(HttpServletRequest req) {
		MpUserInfo ui = null;

		if (WxMpConfiguration.isDebugModel() && WxUtils.isValidDebugModeRequest(req)) {
			String debugOpenid = req.getParameter(WxApplicationConfig.DEBUG_WEIXIN_UID_PARAM_KEY);
			if (StringUtils.isBlank(debugOpenid)) {
				debugOpenid = (String) req.getSession().getAttribute(WxApplicationConfig.DEBUG_WEIXIN_UID_PARAM_KEY);
			}

			if (StringUtils.isNotBlank(debugOpenid)) {
				ui = new MpUserInfo(debugOpenid, WxApplicationConfig.DEBUG_WEIXIN_NICK_NAME);
			}
		}

		return ui;
	}

	/**
	 * 应用回调校验
	 * @param appName
	 * @param signature
	 * @param timestamp
	 * @param nonce
	 * @param echostr
	 * @return
	 */
	public static String callbackAppValidate(String appName, String signature, String timestamp, String nonce, String echostr) {
		// Server-URL check: a blank echostr is rejected outright. A bad signature over timestamp
		// and nonce also throws. On success the echostr is returned unchanged, which is the reply
		// WeChat expects.
		if (StringUtils.isNotBlank(echostr)) {
			WxMpService wxMpService = getWxMpService(appName);
			if (!wxMpService.checkSignature(timestamp, nonce, signature)) {
				throw new RuntimeException("非法请求 - 消息签名不正确");
			}
			log.info("响应微信验证 URL的请求 - echostr=" + echostr);
			return echostr;
		}
		throw new RuntimeException("非法请求 - 没有 echostr");
	}

	/**
	 * 应用回调消息处理
	 * @param appName
	 * @param msg_signature
	 * @param timestamp
	 * @param nonce
	 * @param requestBody
	 * @return
	 */
	public static String callbackAppMessageHandle(String appName, String msg_signature, String timestamp, String nonce, String requestBody) {
		// With no registered handler the message body is not parsed at all and an empty reply is
		// returned.
		MpAppCallbackMessageHandler callbackHandler = WxMpConfiguration.getMpAppCallbackMessageHandler();
		if (callbackHandler == null) {
			return "";
		}
		WxMpService wxMpService = getWxMpService(appName);
		// A new router is built on every call, so the handler's rule definition runs once per
		// incoming message.
		WxMpMessageRouter wxMpMessageRouter = new WxMpMessageRouter(wxMpService);

		WxMpMessageRouterRule rule = wxMpMessageRouter.rule();
		callbackHandler.defineHandler(rule);
		// end() adds the configured rule to the router; without it route() would find no matching
		// rule.
		rule.end();
	
		WxMpXmlMessage inMessage;
		// Decrypts only when the app both has a non-blank AES key and is marked for AES encoding;
		// otherwise the body is parsed as plain XML.
		if (!StringUtils.isBlank(wxMpService.getWxMpConfigStorage().getAesKey())
				&& WxMpConfiguration.isAppUseAESEncoding(appName)) {
			inMessage = WxMpXmlMessage.fromEncryptedXml(requestBody, wxMpService.getWxMpConfigStorage(), timestamp, nonce, msg_signature);
		} else {
			inMessage = WxMpXmlMessage.fromXml(requestBody);
		}
		log.info("Income message: " + JSON.toJSONString(inMessage));
		WxMpXmlOutMessage outMessage = wxMpMessageRouter.route(inMessage);

		if (outMessage != null) {
			// Same condition as on input, so the reply uses the same encoding as the incoming
			// message.
			if (!StringUtils.isBlank(wxMpService.getWxMpConfigStorage().getAesKey())
					&& WxMpConfiguration.isAppUseAESEncoding(appName)) {
				return outMessage.toEncryptedXml(wxMpService.getWxMpConfigStorage());
			}
			return outMessage.toXml();
		}
		// An empty body is returned when no rule produced a reply.
		return "";
	}
	
	/**
	 * 创建 JS-SDK 签名
	 * @param appName
	 * @param url
	 * @return
	 * @throws WxErrorException 
	 */
	public static WxJsapiSignature createJsapiSignature(String appName, String url) throws WxErrorException {
		WxMpService wxMpService = getWxMpService(appName);
		return wxMpService.createJsapiSignature(url);
	}

	/**
	 * 下载微信媒体文件
	 * @param appName
	 * @param mediaId
	 * @return
	 * @throws WxErrorException 
	 */
	public static File downloadFilefromWx(String appName, String mediaId) throws WxErrorException {
		WxMpService wxMpService = getWxMpService(appName);
		WxMpMaterialService wxMpMaterialService = wxMpService.getMaterialService();
		// Downloads a temporary media item by its media id through the material service.
		return wxMpMaterialService.mediaDownload(mediaId);
	}

	/**
	 * 从微信服务器下载素材
	 * @param appName
	 * @param mediaId
	 * @return
	 */
	public static InputStream downloadImageOrVoicefromWx(String appName, String mediaId) throws WxErrorException {
		WxMpService wxMpService = getWxMpService(appName);
		WxMpMaterialService wxMpMaterialService = wxMpService.getMaterialService();
		return wxMpMaterialService.materialImageOrVoiceDownload(mediaId);
	}

	/**
	 * 创建菜单
	 * @param appName
	 * @param menuJSON
	 * @throws IOException 
	 */
	public static void buildWxMenu(String appName, String menuJSON) throws IOException {
		WxMpService wxMpService = getWxMpService(appName);
		// The JSON is parsed before any API call, so malformed menu JSON fails without touching
		// the existing menu.
		WxMenu menu = WxMenu.fromJson(menuJSON);
		log.info("准备为应用 '" + appName + "' 创建菜单: " + menu.toJson());
		WxMpMenuService menuSrv = wxMpService.getMenuService();

		try {
			// The current menu is deleted before the new one is created; an API error from either
			// step is rethrown as a RuntimeException.
			menuSrv.menuDelete();
			menuSrv.menuCreate(menu);
			log.info("应用 '" + appName + "' 创建菜单完成.");
		} catch (WxErrorException e) {
			throw new RuntimeException(e);
		}
	}
}
