package com.vellelia.distro.prod.components.communication.sms.intf;

import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Map;

/**
 * Stand-in for the host platform: the SMS gateway that SMSUtil hands messages to (a Spring bean the
 * application provides).
 */
public interface SMSAdapter {

	Map<String, Object> sendCaptcha(DefaultContext ctx, String mobile, String capthca, long timeoutMs, Map<String, Object> sendArgs) throws Throwable;

	Map<String, Object> sendSMSMessage(DefaultContext ctx, String mobile, String message, Map<String, Object> sendArgs) throws Throwable;
}
