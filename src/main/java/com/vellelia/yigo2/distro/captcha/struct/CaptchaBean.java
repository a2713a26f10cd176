/*
 * Immutable pair set by the constructor; expirationTime is an absolute epoch-millisecond deadline,
 * not a duration, because PrimitiveImpl adds the timeout to the current time.
 */
package com.vellelia.yigo2.distro.captcha.struct;

/**
 * 存入session的验证码：验证码及其过期时间(ms)
 *
 */
public class CaptchaBean {
	private String code;
	private long expirationTime;

	public CaptchaBean(String code, long expirationTime) {
		this.code = code;
		this.expirationTime = expirationTime;
	}
	public String getCode() {
		return code;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
}
