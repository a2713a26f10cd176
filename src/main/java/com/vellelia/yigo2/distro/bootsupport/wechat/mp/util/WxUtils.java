package com.vellelia.yigo2.distro.bootsupport.wechat.mp.util;

import com.vellelia.yigo2.distro.bootsupport.wechat.mp.WxMpConfiguration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class WxUtils {

	/**
	 * 构建后台完整 URL：配置的后台地址 + 路径 + 请求参数
	 * @param requestUrl 路径，如 request.getServletPath()
	 * @param urlParams
	 * @return
	 */
	public static String buildBackendUrl(String requestUrl, UrlParams urlParams) {
		String url = WxMpConfiguration.getBackendBaseUrl() + StringUtils.defaultString(requestUrl);
		String queryString = urlParams.toQueryString();
		if (StringUtils.isNotEmpty(queryString)) {
			url = url + "?" + queryString;
		}
		return url;
	}

	/**
	 * OAuth 2.0 重定向时使用的 state 参数值
	 * @return
	 */
	public static String getMockState() {
		return "STATE";
	}

	/**
	 * 是否允许使用调试模式的虚拟用户：只允许不是来自微信客户端的请求
	 * @param req
	 * @return
	 */
	public static boolean isValidDebugModeRequest(HttpServletRequest req) {
		return !StringUtils.containsIgnoreCase(req.getHeader("User-Agent"), "MicroMessenger");
	}
}
