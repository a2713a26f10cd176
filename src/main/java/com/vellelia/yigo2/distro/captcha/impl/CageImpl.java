/*
 * Draws a captcha image with the Cage library from a random token, stores that token with an
 * absolute expiry time as a CaptchaBean in the HTTP session under the scene key, and returns the
 * image bytes. Any earlier captcha for the same scene is replaced.
 */
package com.vellelia.yigo2.distro.captcha.impl;

import com.vellelia.yigo2.distro.captcha.CaptchaConfiguration;
import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;
import com.github.cage.Cage;
import com.github.cage.IGenerator;
import com.github.cage.image.Painter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CageImpl {
	
	public byte[] createStart(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		IGenerator<String> captcha = new IGenerator<String>() {
			@Override
			public String next() {
				// Each character is picked on its own from the configured charset with
				// SecureRandom. An empty charset makes nextInt(0) throw IllegalArgumentException,
				// and a length of 0 gives an empty token.
				Random random = new SecureRandom();
				StringBuffer sb = new StringBuffer();
				int len = CaptchaConfiguration.getCaptchaLength();
				for (int i = 0; i < len; i++) {
					sb.append(CaptchaConfiguration.getCaptchaCharset().charAt(random.nextInt(CaptchaConfiguration.getCaptchaCharset().length())));
				}
				return sb.toString();
			}
		};

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Cage cage = new Cage(new Painter(CaptchaConfiguration.getImgWidth(),CaptchaConfiguration.getImgHeight(),null,null,null,null),null,null,null,null,captcha,null); 
		String token = cage.getTokenGenerator().next();
		cage.draw(token,out);
		
		// The expiry is absolute, so a timeoutMs of 50000 at time T gives T+50000.
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
}
