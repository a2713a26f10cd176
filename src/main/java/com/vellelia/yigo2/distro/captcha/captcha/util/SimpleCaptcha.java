/*
 * Generates captcha images and checks user input against them. createCaptchaImg chooses one of the
 * filter names configured in CaptchaConfiguration at random and hands the work to the matching
 * CageImpl, PatchcaImpl or PrimitiveImpl method, passing the scene, timeout and request. check
 * then reads a CaptchaBean from the session attribute named by the scene, so generator and checker
 * must use the same scene string.
 */
package com.vellelia.yigo2.distro.captcha.captcha.util;

import com.vellelia.yigo2.distro.captcha.CaptchaConfiguration;
import com.vellelia.yigo2.distro.captcha.impl.CageImpl;
import com.vellelia.yigo2.distro.captcha.impl.PatchcaImpl;
import com.vellelia.yigo2.distro.captcha.impl.PrimitiveImpl;
import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证码生成与校验
 * 
 */
public class SimpleCaptcha {
	private static Logger log = LoggerFactory.getLogger(SimpleCaptcha.class);
	
	/**
	 * 创建一验证码图片。从配置的滤镜中随机选取一种
	 * 
	 * 结果验证码赋值给session
	 * 
	 * @param request
	 * @param scene
	 * @param timeoutMs
	 * @return
	 * @throws Throwable
	 */
	static byte[] createCaptchaImg(HttpServletRequest request, String scene, long timeoutMs) throws Throwable {		
		byte[] res = null;
		Random random = new Random();
		String ffactorys[] = CaptchaConfiguration.getFilterFactories();
		// Each configured entry is equally likely; a repeated name, as in "CRFF,CRFF,CAGE",
		// doubles its chance.
		String ffactory = ffactorys[random.nextInt(ffactorys.length)];
		PatchcaImpl patchcaImpl = null;
		
		// Matching is case-sensitive after trimming, so "cage" or an unknown name hits no case and
		// the method returns null.
		switch (ffactory.trim()) {
		case  "CAGE":
			CageImpl cageImpl = new CageImpl();
			res = cageImpl.createStart(scene, timeoutMs, request);
			break;
		case  "CRFF":
			patchcaImpl = new PatchcaImpl();
			res = patchcaImpl.crffCreateStart(scene, timeoutMs, request);
			break;
		case  "DRFF":
			patchcaImpl = new PatchcaImpl();
			res = patchcaImpl.drffCreateStart(scene, timeoutMs, request);
			break;
		case  "WRFF":
			patchcaImpl = new PatchcaImpl();
			res = patchcaImpl.wrffCreateStart(scene, timeoutMs, request);
			break;
		case  "DIRFF":
			patchcaImpl = new PatchcaImpl();
			res = patchcaImpl.dirffCreateStart(scene, timeoutMs, request);
			break;
		case  "PRIMITIVE":
			PrimitiveImpl primitiveImpl = new PrimitiveImpl();
			res = primitiveImpl.createVerifyCode(scene, timeoutMs, request);
			break;
		}
		return res;
	}
	/**
	 * 验证：用户输入的验证码是否正确.
	 *
	 * @param request 请求
	 * @param scene   场景
	 * @param code    用户输入的验证码
	 * @return true: 输入正确
	 * @throws Throwable
	 */
	static boolean check(HttpServletRequest request, String scene, String code) throws Throwable {
		HttpSession session = request.getSession();
		String captchaTrue = "";
		if (session.getAttribute(scene) != null) {
			CaptchaBean capthca = (CaptchaBean)session.getAttribute(scene);
			captchaTrue = capthca.getCode().toUpperCase();
			// The code comparison ignores case and the expiry check is inclusive, so a code
			// entered at exactly its expiration time is still accepted.
			long expirationTime = capthca.getExpirationTime();
			// 这里不区分大小写
			if (captchaTrue.equals(code.toUpperCase()) && (System.currentTimeMillis() <= expirationTime)) {
				// 验证码验证成功后，则移除session
				session.removeAttribute(scene);
				log.info("Session sence[{}]={},entry code={} is check sucess!", scene, captchaTrue, code);
				return true;
			}
		}
		// A wrong or late entry leaves the attribute in place, and captchaTrue stays empty when no
		// captcha was stored for the scene.
		log.info("Session sence[{}]={},entry code={} is check failed!", scene, captchaTrue, code);
		return false;
	}
}
