/*
 * Registers a new portal operator together with a vendor registration bill, and offers the checks
 * meant to run before that. register builds an Operator document under the client whose code is
 * CLIENTID, stores the password RSA-encrypted, attaches the roles found for the configured initial
 * role code, and saves it. It then creates an SRM_VendorRegister bill for the new operator and
 * writes that bill's OID back onto the operator row. registerValidate and isExistUserName check
 * the captcha and look for duplicate contacts and user names. register reads the static
 * formRightConfig, so Spring must have constructed this component first.
 */
package com.vellelia.yigo2.distro.portal.util.web;

import com.vellelia.distro.prod.components.communication.sms.util.SMSUtil;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.rsa.RSAMidUtil;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.util.MailUtil;
import com.vellelia.yigo2.distro.portal.util.SubAccountDBUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RegisterUtil {
	
	/**
	 * Static so the static methods can reach it; it is assigned only in the constructor.
	 */
	private static FormRightConfig formRightConfig;
	
	/**
	 * Used both as the BK_Client code to look up and as the operator Code prefix.
	 */
	public static final String CLIENTID = "000";
	
	public static final String SCENE = "1001";
	
	public RegisterUtil(FormRightConfig formRightConfig) {
		RegisterUtil.formRightConfig = formRightConfig;
	}
	
	public static Map<String, Object> register(DefaultContext context, String phoneOrEmail, String userName, String password, String verificationType) throws Throwable {
		Map<String, Object> map = new HashMap<>();
		MetaDataObject mo = context.getVE().getMetaFactory().getDataObject("Operator");
		Document userDoc = DocumentUtil.newDocument(mo);
		userDoc.setNew();
		DataTable headDt = userDoc.get("SYS_Operator");
		DataTable roleDt = userDoc.get("SYS_OperatorRole");
		// For user name "alice" the Code becomes "000_alice", while UseCode stays "alice".
		headDt.setString("Code", new StringBuilder(CLIENTID).append("_").append(userName).toString());
		headDt.setString("UseCode", userName);
		String clientSql = "select oid from BK_Client where code=?";
		DataTable clientDt = context.getDBManager().execPrepareQuery(clientSql, CLIENTID);
		// Only the first matching client row is used for the ClientID.
		clientDt.first();
		Long clientID = clientDt.getLong("oid");
		headDt.setLong("ClientID", clientID);
		// Any verificationType other than "phone" stores the value as Email.
		if("phone".equals(verificationType)) {
			headDt.setString("Mobile", phoneOrEmail);
		} else {
			headDt.setString("Email", phoneOrEmail);
		}
		headDt.setString("Name", userName);
		headDt.setInt("NodeType", 1);
		headDt.setInt("Enable", 1);
		headDt.setString("Password", encrypPassword(context, password));
		String sql = "select oid from SYS_Role where UseCode=?";
		String roleCode = formRightConfig.getInitPreSupplierCode();
		DataTable dt = context.getDBManager().execPrepareQuery(sql, roleCode);
		// One role row is appended per SYS_Role matching the configured code; if none match, the
		// operator is saved without roles.
		dt.beforeFirst();
		while(dt.next()) {
			roleDt.append();
			roleDt.setLong("Role", dt.getLong("oid"));
		}
		// The operator must be saved first because its OID becomes the bill's LoginID, Creator and
		// Modifier.
		Long operatorID = SubAccountDBUtil.saveObject(context, userDoc, mo.getKey());
		map.put("operatorID", operatorID);
		Long vendorBillOID = CreateVendorBill(context, userDoc, operatorID);
		String updateSql = "update sys_operator set VendorBillOID = ? where oid = ?";
		// The operator and the bill are saved separately, so this update links them afterwards.
		context.getDBManager().execPrepareUpdate(updateSql, vendorBillOID, operatorID);
		map.put("vendorBillOID", vendorBillOID);
		return map;
	}
	/**
	 * Copies the operator's ClientID into the context environment, then saves a new register bill
	 * with Status 0, dated today and owned by the operator, and returns the bill's OID.
	 */
	public static Long CreateVendorBill(DefaultContext context,Document userDoc,Long operatorID) throws Throwable {
		Long clientID = userDoc.get("SYS_Operator").getLong("ClientID");
		context.getEnv().put("ClientID", clientID);
		MetaDataObject vendorBillMo = context.getVE().getMetaFactory().getDataObject("SRM_VendorRegister");
		Document vbDoc = DocumentUtil.newDocument(vendorBillMo);
		vbDoc.setNew();
		DataTable vbHeadDt = vbDoc.get("ESRM_VendorRegisterHead");
		vbHeadDt.setLong("LoginID",operatorID);
		vbHeadDt.setLong("BillDate",getUTCDatePickerNow());
		vbHeadDt.setLong("Creator",operatorID);
		vbHeadDt.setLong("Modifier",operatorID);
		vbHeadDt.setLong("ClientID",clientID);
		vbHeadDt.setInt("Status",0);
		return SubAccountDBUtil.saveObject(context, vbDoc, vendorBillMo.getKey(), true);
	}
	
	/**
	 * Returns today's date in the JVM default zone as the digits yyyyMMdd read as a Long, so later
	 * dates compare as larger numbers.
	 */
	public static Long getUTCDatePickerNow(){
		LocalDate now = LocalDate.now();
		DateTimeFormatter  formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
		String format = formatter.format(now);
		return Long.valueOf(format);
	}
	
	/**
	 * Uses the PublicKey system parameter; decryptByPrivate reverses it with PrivateKey.
	 */
	public static String encrypPassword(DefaultContext context, String password) throws Throwable {
		String publicKey = SysPara.getInstance().get("PublicKey");
		return RSAMidUtil.encryptByPublic(publicKey, password);
	}
	
	public static String decryptByPrivate(DefaultContext context, String password) throws Throwable {
		String privateKey = SysPara.getInstance().get("PrivateKey");
		return RSAMidUtil.decryptByPrivate(privateKey, password);
	}

	/**
	 * Stops at the first failing check, puts success=false and an error message into result, and
	 * returns false. On success it returns true and leaves result untouched.
	 */
	public static boolean registerValidate(
			DefaultContext context,
			Map<String, Object> result,
			String phoneOrEmail, 
			String userName,
			String validateKey,  
			String verificationType) throws Throwable {
		if("phone".equals(verificationType)) {
			String msgID = SMSUtil.checkCaptcha(context, phoneOrEmail, validateKey, 1001L, 5L);
			// A null message ID means the SMS captcha was not accepted.
			if(msgID == null) {
				result.put("success", false);
				result.put("error", "验证码不正确");
				return false;
			}
		} else {
			Long oid = MailUtil.checkCaptcha(context, phoneOrEmail, validateKey, 1001L);
			// The mail check reports failure as a null or zero OID.
			if(oid == null || oid == 0) {
				result.put("success", false);
				result.put("error", "验证码不正确");
				return false;
			}
		}
		// Picks the column by the same phone/email rule register uses when storing the contact.
		String whereColumn = "phone".equals(verificationType)?"Mobile":"Email";
		String validateSql = new StringBuilder("select count(*) count from SYS_Operator where ").append(whereColumn).append("=?").toString();
		DataTable validateDt = context.getDBManager().execPrepareQuery(validateSql, phoneOrEmail);
		int count = 0;
		// count(*) yields one row, so the loop leaves count at that row's value.
		while(validateDt.next()) {
			count = validateDt.getInt("count");
		}
		if(count != 0) {
			result.put("success", false);
			result.put("error", "当前手机号码或邮箱已存在");
			return false;
		}
		// count is reused here; the second query overwrites it with the user-name total.
		validateSql = "select count(*) count from SYS_Operator where UseCode=?";
		validateDt = context.getDBManager().execPrepareQuery(validateSql, userName);
		while(validateDt.next()) {
			count = validateDt.getInt("count");
		}
		if(count != 0) {
			result.put("success", false);
			result.put("error", "当前用户名已存在");
			return false;
		}
		return true;
	}
	/**
	 * Runs the same user-name check on its own and returns success=true when the name is free.
	 */
	public static Map<String, Object> isExistUserName(DefaultContext context, String userName) throws Throwable {
		Map<String, Object> result = new HashMap<>();
		String validateSql = "select count(*) count from SYS_Operator where UseCode=?";
		DataTable validateDt = context.getDBManager().execPrepareQuery(validateSql, userName);
		int count = 0;
		while(validateDt.next()) {
			count = validateDt.getInt("count");
		}
		if(count != 0) {
			result.put("success", false);
			result.put("error", "当前用户名已存在");
			return result;
		}
		result.put("success", true);
		return result;	
	}
}
