/*
 * Resets a forgotten password in two steps. validateMsg checks the picture captcha under scene
 * 1003. It then requires the posted phone or email to equal the one in the session under
 * VALIDATE_PHONEOREMAIL, and checks the mail or SMS code. forgetPassword then stores the encrypted
 * new password for the phone or email taken from the session. Both return "success" and the
 * operator's name, and each failing check returns "success" false with an "error" text.
 */
package com.vellelia.yigo2.distro.portal.util.web;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.prod.components.communication.sms.util.SMSUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.captcha.captcha.util.CaptchaUtil;
import com.vellelia.yigo2.distro.portal.util.MailUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PasswordUtil {

	public static final int SCENE = 1003;

	// 校验验证码
	public static Map<String, Object> validateMsg(HttpServletRequest request,DefaultContext context,JSONObject json)
			throws Throwable {
		// 参数初始化
		String phoneOrEmail = json.getString("phoneOrEmail");
		String msgKey = json.getString("validateKey");
		Map<String, Object> result = new HashMap<String, Object>();
		//1. 判断图片验证码不正确
		if(!CaptchaUtil.Check(request, SCENE+"", json.getString("vCode")))
		{
			result.put("success", false);
			result.put("error","图片验证码不正确");
			return result;
		}
		//2. 校验手机号
		if(!phoneOrEmail.equals(request.getSession().getAttribute("VALIDATE_PHONEOREMAIL")))
		{
			result.put("success", false);
			result.put("error","请勿修改手机号");
			return result;
		}
		//3. 检验手机号或者邮箱验证码是否正确
		if (MailUtil.isMail(phoneOrEmail)) {
			Long oid = MailUtil.checkCaptcha(context, phoneOrEmail, msgKey, SCENE);
			if (oid == null || oid == 0L) {
				result.put("success", false);
				result.put("error", "请使用收到验证码手机号或者邮箱");
				return result;
			}
		} else {
			String msgID = SMSUtil.checkCaptcha(context, phoneOrEmail, msgKey, SCENE, 5L);
			if (msgID == null) {
				result.put("success", false);
				result.put("error", "验证码错误");
				return result;
			}
		}
		result.put("success", true);
		// Looked up only after every check passes; it is null when no operator has this mobile or
		// email.
		result.put("UserName", getUserName(context, phoneOrEmail));
		return result;
	}

	// 忘记密码重置密码
	public static Map<String, Object> forgetPassword(HttpServletRequest request,DefaultContext context,JSONObject json)
			throws Throwable {
		Map<String, Object> result = new HashMap<String, Object>();
		// 更新用户密码
		String phoneOrEmail = (String) request.getSession().getAttribute("VALIDATE_PHONEOREMAIL");
		String updPassword = json.getString("updPassword");
		updatePassword(context, phoneOrEmail, updPassword);
		// 返回
		result.put("success", true);
		result.put("UserName", getUserName(context, phoneOrEmail));
		return result;
	}

	private static void updatePassword(DefaultContext context,String phoneOrEmail,String updPassword) throws Throwable
	{
		// Updates every operator whose Mobile or Email equals the value.
		String updateYigoSql = "update SYS_Operator set password=? where Mobile=? or Email=?";
		// 更新yigo系统的登录密码
		context.getDBManager().execPrepareUpdate(updateYigoSql,
				new Object[] { RegisterUtil.encrypPassword(context, updPassword), phoneOrEmail,phoneOrEmail });// 执行
		context.getDBManager().commit();
	}
	
	private static String getUserName(DefaultContext context,String phoneOrEmail) throws Throwable
	{
		// 查询用户姓名
		String sql = "select name from SYS_Operator where Mobile=? or Email=?";
		// Gives the first row's name when several operators match, and null when none does.
		DataTable dt = context.getDBManager().execPrepareQuery(sql, new Object[] { phoneOrEmail,phoneOrEmail });
		if (dt.size() == 0) {	return null;} 
		else {	dt.first();	return dt.getString("name"); }
	}

}
