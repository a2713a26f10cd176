/*
 * Holds the captcha settings injected from application properties, each with a default used when
 * its key is absent: character set, code length, distortion filter names, timeout, image size,
 * background colour, font size and font colour. CaptchaConfiguration reads these getters once
 * after injection and republishes the values as static fields.
 */
package com.vellelia.yigo2.distro.captcha;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 从application.properties中读取captha配置项。
 *
 */
@Component
public class CaptchaConfig {
	/**
	 * 验证码字符
	 */
	@Value("${vellelia.captcha.charset:ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789}")
	private String captchaCharset;
	/**
	 * 验证码长度
	 */
	@Value("${vellelia.captcha.lenght:4}")
	private int captchaLengt;
	
	/**
	 * 验证码扰乱过滤器。值有：CAGE,CRFF,DRFF,WRFF,DIRFF,PRIMITIVE
	 */
	@Value("${vellelia.captcha.filter-factories:CRFF,CAGE,DRFF,WRFF}")
	private String filterFactories;
	
	/**
	 * 验证码超时时间,单位：ms
	 */
	@Value("${vellelia.captcha.timeout-ms:300000}")
	private long timeoutMS;
	
	// 验证码图片配置项-----------
	/**
	 * 验证码高度
	 */
	@Value("${vellelia.captcha.img.height:50}")
	private int imgHeight;
	/**
	 * 验证码宽度
	 */
	@Value("${vellelia.captcha.img.width:120}")
	private int imgWidth;
	/**
	 * 验证码背景色
	 */
	@Value("${vellelia.captcha.bgcolor:BEIGE}")
	private String bgColor;
	/**
	 * 验证码文字大小
	 */
	@Value("${vellelia.captcha.font.size:30}")
	private int fontSize;
	/**
	 * 验证码文字颜色
	 */
	@Value("${vellelia.captcha.font.color:BLACK}")
	private String fontColor;
	
	public String getCaptchaCharset() {
		return captchaCharset;
	}
	/**
	 * Setters change only this bean; CaptchaConfiguration copies the values in its postConstruct,
	 * so calls made after that never reach its static getters.
	 */
	public void setCaptchaCharset(String captchaCharset) {
		this.captchaCharset = captchaCharset;
	}
	/**
	 * The property key is spelled "vellelia.captcha.lenght", so configuration files must use that
	 * spelling.
	 */
	public int getCaptchaLengt() {
		return captchaLengt;
	}
	public void setCaptchaLengt(int captchaLengt) {
		this.captchaLengt = captchaLengt;
	}
	/**
	 * Returned as one raw string such as "CRFF,CAGE,DRFF,WRFF"; CaptchaConfiguration splits it on
	 * commas or semicolons.
	 */
	public String getFilterFactories() {
		return filterFactories;
	}
	public void setFilterFactories(String filterFactories) {
		this.filterFactories = filterFactories;
	}
	public int getImgHeight() {
		return imgHeight;
	}
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
	public int getImgWidth() {
		return imgWidth;
	}
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
	/**
	 * Colour settings are names, not hex values; CaptchaConfiguration resolves them through
	 * ColorManager.getColorByName.
	 */
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	/**
	 * The default of 300000 ms is five minutes.
	 */
	public long getTimeoutMS() {
		return timeoutMS;
	}
	public void setTimeoutMS(long timeoutMS) {
		this.timeoutMS = timeoutMS;
	}
}
