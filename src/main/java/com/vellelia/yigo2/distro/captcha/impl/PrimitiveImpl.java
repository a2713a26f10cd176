/*
 * Builds an image captcha with java.awt alone. It picks random characters from the configured
 * charset, draws them centred on a plain background, and encodes the picture as JPEG. It then
 * stores the code with its deadline in the session under the scene name. The returned bytes are
 * the image; the code itself leaves only through that session attribute.
 */
package com.vellelia.yigo2.distro.captcha.impl;

import com.vellelia.yigo2.distro.captcha.CaptchaConfiguration;
import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PrimitiveImpl {
	private static final String DEFAULT_IMGTYPE="jpeg";
	
	//createVerifyCode不借助验证码包，直接用java.awt绘制验证码图片并写入session
	public byte[] createVerifyCode(String scene, long timeoutMs, HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		// Characters come from SecureRandom; an empty charset would make nextInt(0) throw
		// IllegalArgumentException.
		Random random = new SecureRandom();
		String charset = CaptchaConfiguration.getCaptchaCharset();
		StringBuffer sb = new StringBuffer();
		// A length of 0 or less gives an empty code.
		for (int i = 0; i < CaptchaConfiguration.getCaptchaLength(); i++) {
			sb.append(charset.charAt(random.nextInt(charset.length())));
		}
		String token = sb.toString();
		
		int width = CaptchaConfiguration.getImgWidth();
		int height = CaptchaConfiguration.getImgHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		//颜色名称为空时ColorManager返回null，此时用白底黑字
		Color bgColor = CaptchaConfiguration.getBgColor();
		Color fontColor = CaptchaConfiguration.getFontColor();
		g.setColor(bgColor != null ? bgColor : Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, CaptchaConfiguration.getFontSize()));
		g.setColor(fontColor != null ? fontColor : Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		// Centring example: width 120 and text width 60 give x = 30; height 40, font height 20 and
		// ascent 16 give the baseline y = (40-20)/2 + 16 = 26.
		g.drawString(token, (width - fm.stringWidth(token)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, DEFAULT_IMGTYPE, out);
		
		// The deadline is absolute epoch milliseconds: timeoutMs 60000 at time T gives T + 60000.
		long expirationTime = timeoutMs + System.currentTimeMillis();
		CaptchaBean codeBean = new CaptchaBean(token, expirationTime);
		// Storing under the scene replaces any earlier captcha for that scene in this session, so
		// only the newest image's code remains.
		session.setAttribute(scene, codeBean);
		
		return out.toByteArray();
	}
}
