package com.vellelia.distro.prod.components.communication.sms.util;

import com.vellelia.distro.prod.components.communication.sms.SMSConfig;
import com.vellelia.distro.prod.components.communication.sms.intf.SMSAdapter;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.para.HostSpringContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform: SMS verification codes, kept in the stand-in's table
 * yigo_sms_captcha on the caller's context and handed to the SMSAdapter bean. The code is also
 * logged, since the project's default adapter sends nothing. maxCount and appName are not used.
 */
public class SMSUtil {

	private static final Logger logger = LoggerFactory.getLogger(SMSUtil.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	/** timeout in minutes; answers the adapter's result map, or an empty one. */
	public static Map<String, Object> sendCaptcha(DefaultContext ctx, String mobile, long timeout, long scene,
			Map<String, Object> sendArgs, long maxCount, String appName) throws Throwable {
		StringBuilder captcha = new StringBuilder();
		for (int i = 0; i < SMSConfig.getCaptchaLength(); i++) {
			captcha.append(RANDOM.nextInt(10));
		}
		ctx.getDBManager().execPrepareUpdate(
				"insert into yigo_sms_captcha (OID, Mobile, Captcha, Scene, SendTime) values (?, ?, ?, ?, ?)",
				ctx.applyNewOID(), mobile, captcha.toString(), scene, DateManageUtils.getSecondTimestamp(new Date()));
		logger.info("SMS code {} for {} (scene {})", captcha, mobile, scene);
		Map<String, Object> sent = HostSpringContext.getBean(SMSAdapter.class)
				.sendCaptcha(ctx, mobile, captcha.toString(), timeout * 60 * 1000, sendArgs);
		return sent == null ? new HashMap<>() : new HashMap<>(sent);
	}

	/** The message id of that code, sent for that scene within timeout minutes; null if none. The code stays usable. */
	public static String checkCaptcha(DefaultContext ctx, String mobile, String captcha, long scene, long timeout) throws Throwable {
		DataTable dt = ctx.getDBManager().execPrepareQuery(
				"select OID from yigo_sms_captcha where Mobile = ? and Captcha = ? and Scene = ? and SendTime >= ? order by SendTime desc",
				mobile, captcha, scene, DateManageUtils.computeBeforeMinute(timeout));
		return dt.first() ? String.valueOf(dt.getLong("OID")) : null;
	}
}
