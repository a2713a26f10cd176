/*
 * Imports CaptchaConfig and PicCaptchaController into the Spring context and, once the config bean
 * is injected, copies its values into static fields so that static code such as SimpleCaptcha can
 * read them without a bean reference. Colour names are converted to Color objects and the filter
 * list is split into an array at that point. Until postConstruct has run, the static getters
 * return null or zero.
 */
package com.vellelia.yigo2.distro.captcha;

import com.vellelia.yigo2.distro.captcha.captcha.util.ColorManager;
import com.vellelia.yigo2.distro.captcha.webservice.PicCaptchaController;

import java.awt.Color;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 验证码工具注入配置<br>
 * <br>
 * 提供：<br>
 * 图片验证码。
 */
@Configuration
@Import({CaptchaConfig.class, PicCaptchaController.class })
public class CaptchaConfiguration {
	private static String captchaCharset;
	private static int captchaLength;
	private static String filterFactories[];
	private static int imgHeight;
	private static int imgWidth;
	private static Color bgColor;

	private static int fontSize;
	private static Color fontColor;
	private static long timeoutMS;
	
	@Autowired
	private CaptchaConfig captchaConfig;

	@PostConstruct
	public void postConstruct() {
		captchaCharset = captchaConfig.getCaptchaCharset();
		captchaLength = captchaConfig.getCaptchaLengt();
		
		imgHeight = captchaConfig.getImgHeight();
		imgWidth = captchaConfig.getImgWidth();
		bgColor = ColorManager.getColorByName(captchaConfig.getBgColor());

		fontSize = captchaConfig.getFontSize();
		fontColor = ColorManager.getColorByName(captchaConfig.getFontColor());
		
		timeoutMS = captchaConfig.getTimeoutMS();
		// Splits on commas or semicolons without trimming, so "CRFF; CAGE" gives "CRFF" and "
		// CAGE"; SimpleCaptcha trims each name before matching.
		filterFactories = captchaConfig.getFilterFactories().split("(,|;)");
	}

	public static String getCaptchaCharset() {
		return captchaCharset;
	}
	public static int getCaptchaLength() {
		return captchaLength;
	}
	// Returns the static array itself, so changes to its elements are seen by every later caller.
	public static String[] getFilterFactories() {
		return filterFactories;
	}
	public static int getImgHeight() {
		return imgHeight;
	}
	public static int getImgWidth() {
		return imgWidth;
	}
	public static int getFontSize() {
		return fontSize;
	}
	public static Color getBgColor() {
		return bgColor;
	}
	public static Color getFontColor() {
		return fontColor;
	}
	public static long getTimeoutMS() {
		return timeoutMS;
	}
}
