package com.vellelia.distro.prod.components.communication.sms;

import com.vellelia.yigo.mid.para.HostSpringContext;

/**
 * Stand-in for the host platform: settings of the SMS component (yigo.sms.*).
 */
public class SMSConfig {

	/** Digits of a verification code: yigo.sms.captchaLength, 6 when not set. */
	public static int getCaptchaLength() {
		return HostSpringContext.getEnvironment().getProperty("yigo.sms.captchaLength", Integer.class, 6);
	}
}
