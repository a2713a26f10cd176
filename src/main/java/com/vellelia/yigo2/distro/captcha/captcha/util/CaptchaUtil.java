package com.vellelia.yigo2.distro.captcha.captcha.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 图片验证码实用类
 *
 */
public class CaptchaUtil {
	/**
	 * 创建图片验证码.
	 *
	 * @param request   请求
	 * @param scene     场景,以便于区分不同的验证码使用场景
	 * @param timeoutMs 验证码超时时间,单位：ms
	 * @return 验证码图片数据
	 * @throws Throwable
	 */
	public static byte[] CreateSimple(HttpServletRequest request, String scene, long timeoutMs) throws Throwable {
		// The generated code is stored in the session under scene, so Check must use the same
		// scene value.
		return SimpleCaptcha.createCaptchaImg(request, scene, timeoutMs);
	}
	
	/**
	 * 验证：用户输入的验证码是否正确.
	 * 
	 * 验证成功会删除对应的该验证码session,避免重复验证
	 *
	 * @param request 请求
	 * @param scene   场景,以便于区分不同的验证码使用场景
	 * @param code    用户输入的验证码
	 * @return true验证码正确
	 */
	public static boolean Check(HttpServletRequest request, String scene, String code) throws Throwable {
		// Comparison ignores case. A successful check removes the entry, so each code passes only
		// once.
		return SimpleCaptcha.check(request, scene, code);
	}
}
