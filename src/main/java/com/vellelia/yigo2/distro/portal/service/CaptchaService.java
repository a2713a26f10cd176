/*
 * Sends verification codes by phone or email and then registers a user who proves receipt of one.
 * regGetVerifi checks the address for the requested scene, sends the code, and records the address
 * in the HTTP session. register later requires the same address, a passing graphic captcha and
 * RegisterUtil's code validation before creating the account and logging the user in. Both entry
 * points build their own DefaultContext and close it in a finally block.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.prod.components.communication.sms.SMSConfig;
import com.vellelia.distro.prod.components.communication.sms.util.DateManageUtils;
import com.vellelia.distro.prod.components.communication.sms.util.SMSUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.captcha.captcha.util.CaptchaUtil;
import com.vellelia.yigo2.distro.portal.config.MailConfig;
import com.vellelia.yigo2.distro.portal.util.MailUtil;
import com.vellelia.yigo2.distro.portal.util.ResourceUtil;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;
import com.vellelia.yigo2.distro.portal.util.web.PasswordUtil;
import com.vellelia.yigo2.distro.portal.util.web.RegisterUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CaptchaService {
	

	/**
	 * Default SMS sign name and template code, used when the dictionary tables give no value for
	 * the requested code.
	 */
	@Value("${vellelia.sms.aliyun.signName}")
	private String signName;
	@Value("${vellelia.sms.aliyun.templateCode}")
	private String templateCode;
	
	public static final String PHONT_OR_EMAIL = "phoneOrEmail";
	
	/**
	 * Values passed to RegisterUtil to say which kind of address is being verified.
	 */
	public static final String VERIFICATION_TYPE_PHONE = "phone";
	public static final String VERIFICATION_TYPE_EMAIL = "email";


	/**
	 * Any address that MailUtil.isMail accepts takes the email path; everything else is treated as
	 * a phone number. Failed checks return the map holding "success" false and an "error" message.
	 */
	public Map<String, Object> regGetVerifi(HttpServletRequest request, JSONObject json)  throws Throwable,Exception {
		
		Map<String, Object> result = new HashMap<String, Object>();
		DefaultContext context = ContextBuilder.create();
		try {
			
			String phoneOrEmail = json.getString(PHONT_OR_EMAIL);
			int scene = json.getIntValue("scene");
			if(MailUtil.isMail(phoneOrEmail)){
				boolean checkMail = checkMail(context, result, phoneOrEmail, scene);
				if(!checkMail){
					return result;
				}
				boolean sendEmail = sendEmail(context, result, phoneOrEmail, scene);
				if(!sendEmail){
					return result;
				}
			}else{
				boolean checkMobilePhone = checkMobilePhone(context, result, phoneOrEmail, scene);
				if(!checkMobilePhone){
					return result;
				}
				Map<String, Object> sendArgs = new HashMap<String, Object>();	
				// Looks up the sign and template for the fixed code "1001", which falls back to
				// the configured properties.
				sendArgs = getSignNameAndTemplateCode(context, "1001", sendArgs);
				// The result map is replaced by the one SMSUtil returns, and "success" is then put
				// on it.
				result = SMSUtil.sendCaptcha(context, phoneOrEmail, 5L, scene, sendArgs, 5L, "测试");
			}
			// register compares the submitted address to this session value, so the code must be
			// requested in the same HTTP session.
			request.getSession().setAttribute("VALIDATE_PHONEOREMAIL", phoneOrEmail);
			result.put("success", true);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			// Because this runs in finally, the commit also happens on early returns and after
			// exceptions.
			context.commit();
			context.close();
		}

		return result;
	}


	/**
	 * Scene 1001 rejects an address that already belongs to a user; LoginUtil.SCENE and
	 * PasswordUtil.SCENE reject an address that has no user. Other scenes only need the
	 * 11-character length.
	 */
	private boolean checkMobilePhone(DefaultContext context, Map<String, Object> result, String mobilePhoneKey,
			int scene) throws Throwable {
		if (mobilePhoneKey.length() != 11) {
			result.put("success", false);
			result.put("error", "手机号码不正确");
			return false;
		}
		if (scene == 1001) {
			if (LoginUtil.isExistUser(context, mobilePhoneKey, "Mobile")) {
				result.put("success", false);
				result.put("error", "手机号已存在");
				return false;
			}
		}
		if (scene == LoginUtil.SCENE || scene == PasswordUtil.SCENE) {
			if (!LoginUtil.isExistUser(context, mobilePhoneKey, "Mobile")) {
				result.put("success", false);
				result.put("error", "用户不存在！");
				return false;
			}
		}
		return true;
	}
	/**
	 * Applies the same scene rules as checkMobilePhone, after checking the email format with
	 * MailUtil.checkMail.
	 */
	private boolean checkMail(DefaultContext context, Map<String, Object> result, String email, int scene)
			throws Throwable {
		if (!MailUtil.checkMail(email)) {
			result.put("success", false);
			result.put("error", "邮箱输入格式不正确");
			return false;
		}
		if (scene == 1001) {
			if (LoginUtil.isExistUser(context, email, "Email")) {
				result.put("success", false);
				result.put("error", "邮箱已存在");
				return false;
			}
		}
		if (scene == LoginUtil.SCENE || scene == PasswordUtil.SCENE) {
			if (!LoginUtil.isExistUser(context, email, "Email")) {
				result.put("success", false);
				result.put("error", "用户不存在！");
				return false;
			}
		}
		return true;
	}
	/**
	 * Both queries go through YIGO_SMS_SIGN_TEMPLATE_DICT by code. A missing row or a blank column
	 * falls back to the injected field, and the caller's map is filled and returned.
	 */
	private Map<String, Object> getSignNameAndTemplateCode(DefaultContext context, String code,
			Map<String, Object> sendArgs) throws Throwable {
		
		String signSql = "select signname from YIGO_SMS_SIGN_DICT where oid = (select signid from YIGO_SMS_SIGN_TEMPLATE_DICT where code =?)";
		DataTable signDt  = context.getDBManager().execPrepareQuery(signSql, new Object[] { code });
		String templateSql = "select templateCode from YIGO_SMS_TEMPLATE_DICT where oid = (select templateid from YIGO_SMS_SIGN_TEMPLATE_DICT where code =?)";
		DataTable templateDt  = context.getDBManager().execPrepareQuery(templateSql, new Object[] { code });
		String sign_Name = "";
		String template_Code = "";
		if(signDt.first()) {
			sign_Name = signDt.getString("signname");
		}
		if(templateDt.first()) {
			template_Code = templateDt.getString("templateCode");
		}
		sendArgs.put("templateCode", StringUtils.isBlank(template_Code) ? this.templateCode : template_Code);
		sendArgs.put("signName", StringUtils.isBlank(sign_Name) ? this.signName : sign_Name);
		return sendArgs;
	}
	public Map<String, Object> register(HttpServletRequest request, JSONObject json, HttpServletResponse resp)  throws Throwable,Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		DefaultContext context = ContextBuilder.create();
		try {
			
			String phoneOrEmailSession = (String) request.getSession().getAttribute("VALIDATE_PHONEOREMAIL");
			String phoneOrEmail = json.getString(PHONT_OR_EMAIL);
			// A missing session value never matches, so a client that never requested a code is
			// rejected here.
			if(!phoneOrEmail.equals(phoneOrEmailSession)){
				result.put("success", false);
				result.put("error", "请使用收到验证码手机号或者邮箱");
				return result;
			}
			//验证码
			if(!CaptchaUtil.Check(request,RegisterUtil.SCENE,json.getString("vCode"))){
				result.put("success", false);
				result.put("error", "图形验证码验证失败！");
				return result;
			}
			String verificationType = VERIFICATION_TYPE_PHONE;
			if(MailUtil.isMail(phoneOrEmail)){
				verificationType = VERIFICATION_TYPE_EMAIL;
			}
			String userName = json.getString("userName");
			String password = json.getString("password");
			String validateKey = json.getString("validateKey");
			// registerValidate writes its own error into result when it fails.
			if(!RegisterUtil.registerValidate(context, result, phoneOrEmail, userName, validateKey, verificationType)){
				return result;
			}
			result = RegisterUtil.register(context, phoneOrEmail, userName, password, verificationType);
			result.put("success", true);

			// The commit happens before login, so the new account stays written even if login or
			// cookie setting throws. Early returns above skip it, because the finally block only
			// closes.
			context.commit();
			Map<String, Object> loginResult = LoginUtil.doSiteLogin(context, request, userName, password, 0, "");
			LoginUtil.setLoginCookie(request.getContextPath(), loginResult, resp);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			context.close();
		}
		return result;
	}

	public boolean sendEmail(DefaultContext context, Map<String, Object> result, String phoneOrEmail, int scene)
			throws Throwable {
		

		MailConfig mailConfig = MailUtil.getMailConfig();
		IDBManager dbManager = context.getDBManager();
		// Rate limit: unused (useFlag 0) codes sent to this address within the last
		// getMaxPermitTimeout minutes are counted. With a limit of 5 in 10 minutes, a sixth
		// request inside that window is refused. Used codes do not count.
		long timestamp = DateManageUtils.computeBeforeMinute(mailConfig.getMaxPermitTimeout());
		DataTable dataTable = dbManager.execPrepareQuery(
				"select count(*) AS SUMCOUNT from SRM_Captcha where  useFlag = ? and phoneOrEmail=? and sendTimeStamp >=?",
				new Object[] { 0, phoneOrEmail, timestamp });
		
		if (dataTable.first()) {
			Long sumcount = dataTable.getLong("SUMCOUNT");
			if (sumcount >= mailConfig.getMaxPermitCount()) {
				result.put("success", false);
				result.put("error", "邮箱验证码发送，在" + mailConfig.getMaxPermitTimeout() + "分钟内不能超过"+ mailConfig.getMaxPermitCount()+"次，请稍后重试");
				return false;
			}

		}
		
		// The template marks its placeholders with the literal words emailTo, captchaValue and
		// scene, which replaceAll matches as regular expressions.
		String html = ResourceUtil.getResourceAsString(mailConfig.getHtmlPath(), "utf-8");
		// The address is HTML-escaped and quoted so that a $ or \ in it is not read as a group
		// reference.
		html = html.replaceAll("emailTo", Matcher.quoteReplacement(StringEscapeUtils.escapeHtml4(phoneOrEmail)));
		String captcha = MailUtil.getCaptcha(SMSConfig.getCaptchaLength());
		html = html.replaceAll("captchaValue", captcha);
		// A scene other than the three listed leaves the scene placeholder unreplaced.
		if (scene == 1001) {
			html = html.replaceAll("scene", "注册");
		} else if (scene == LoginUtil.SCENE) {
			html = html.replaceAll("scene", "登录");
		}else if (scene == PasswordUtil.SCENE) {
			html = html.replaceAll("scene", "忘记密码");
		}
		MailUtil.sendMail(phoneOrEmail, mailConfig.getSubject(), html);
		// The code is recorded only after sendMail returns, so a send that throws is not counted
		// toward the rate limit. The row stores the time in seconds with useFlag 0.
		dbManager.execPrepareUpdate(
				"INSERT INTO SRM_Captcha (OID,sendTimeStamp,useFlag,phoneOrEmail,captcha,scene) values(?,?,?,?,?,?)",
				new Object[] { context.applyNewOID(),
						DateManageUtils.getSecondTimestamp(new Date()), 0, phoneOrEmail, captcha, scene });
		return true;
	}

	
}
