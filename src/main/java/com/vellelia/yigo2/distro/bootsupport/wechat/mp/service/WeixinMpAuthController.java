/*
 * Answers web-page OAuth sign-in for a named WeChat app. MpAppHelper resolves the user from the
 * request, and a found user is stored in the session under MpUserInfo.WX_MP_USER. Otherwise a
 * WeChat authorization URL is built. The dev endpoint answers with a JSON view or a browser
 * redirect, while the POST endpoint always returns an MpOauthResultVo and leaves the client to
 * decide whether to follow the URL.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.service;

import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.MpOauthResultVo;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.MpUserInfo;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.util.MpAppHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * 微信oauth2验证，示例Controller，具体的实现代码！
 * 
 *
 */
@RestController
public class WeixinMpAuthController {

	/**
	 * 测试SSO验证
	 * <p>
	 * Example: http://ip:port/bws/mpoauthdev/someapp
	 * 
	 * @param appName 注册的应用名
	 * @param request
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(path = "/mpoauthdev/{appName}", produces = "application/json;charset=utf-8")
	public ModelAndView testGetMpUserInfo(
			// 微信应用名
			@PathVariable("appName") String appName, HttpServletRequest request) throws IOException {
		// 返回授权用户信息
		MpUserInfo user = MpAppHelper.webPageOAuth2SSOCheck(request, appName);
		// A non-null user means the check succeeded; null falls through to building the
		// authorization URL.
		if (null != user) {
			// 用户保存
			request.getSession().setAttribute(MpUserInfo.WX_MP_USER, user);
			// MappingJackson2JsonView serialises the added user object as the JSON body.
			ModelAndView result = new ModelAndView(new MappingJackson2JsonView());
			result.addObject(user);
			return result;
		}
		// 用户未登录--回调
		String redictUrl = MpAppHelper.buildWxOauthRequestUrl(request, appName);
		// The redirect: prefix makes Spring send a browser redirect to the WeChat URL instead of
		// resolving a view name.
		return new ModelAndView("redirect:" + redictUrl);
	}

	/**
	 * SSO验证
	 * 
	 * @param appName
	 * @param request
	 * @return
	 * @throws IOException
	 */
	@PostMapping(path = "/wechat/mpoauth/action/{appName}", produces = "application/json;charset=utf-8")
	public MpOauthResultVo getMpUserInfo(
			// 微信应用名
			@PathVariable("appName") String appName, HttpServletRequest request) throws IOException {
		// 返回授权用户信息
		MpUserInfo user = MpAppHelper.webPageOAuth2SSOCheck(request, appName);
		if (null != user) {
			// 用户保存
			request.getSession().setAttribute(MpUserInfo.WX_MP_USER, user);
			return new MpOauthResultVo(true, user, null);
		}
		// 用户未登录--回调
		String referUrl = request.getParameter("referUrl");
		// referUrl comes from the request parameters and is null when absent; it is passed to the
		// helper together with the app name.
		String redictUrl = MpAppHelper.buildWxOauthRequestUrl(request, appName, referUrl);
		// Failure result: flag false, no user, and the URL the client must visit to authorize.
		return new MpOauthResultVo(false, null, redictUrl);
	}

}
