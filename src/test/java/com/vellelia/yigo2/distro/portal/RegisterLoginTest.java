/*
 * Runs the supplier portal's registration, login, logout and password-reset flows through MockMvc,
 * the way a new user would. The codes a user would receive come from two places: SMS codes from
 * the newest row of yigo_sms_captcha, and mail codes from the last message in one GreenMail server
 * that all tests of the class share. The picture-captcha code is read from the session attribute
 * the captcha endpoint fills, so each picture must be drawn in the same session that later submits
 * it. Scenes 1001, 1002 and 1003 serve registration, phone login and password reset, and each flow
 * passes the same scene to code sending and to the picture captcha.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.Cookie;
import javax.sql.DataSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;
import com.zaxxer.hikari.HikariDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Registration, login, logout and password reset as a new user runs them: picture captcha, codes by
 * SMS (the stand-in's table) and by mail (GreenMail on spring.mail's port 3025).
 */
class RegisterLoginTest extends PortalTestSupport {

	/**
	 * Path prefix shared by the code-sending, captcha-check, registration and password-reset
	 * endpoints used below.
	 */
	private static final String PUB = "/portal/supplier/pub/";

	private static GreenMail mail;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private DataSource dataSource;

	/**
	 * Must run before any test sends a mail code, or the mail sent by reggetverifi has nowhere to
	 * arrive.
	 */
	@BeforeAll
	static void startMail() {
		mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
	}

	@AfterAll
	static void stopMail() {
		mail.stop();
	}

	/** draws the picture captcha of the scene and answers the code the program keeps for it */
	private String picture(int scene) throws Exception {
		// The endpoint keeps a CaptchaBean in the session under the scene number as attribute
		// name, so a later call with the same scene and session is checked against exactly this
		// code; timeoutMs gives the code one minute.
		mvc.perform(get("/captcha/pic/get").param("scene", String.valueOf(scene)).param("timeoutMs", "60000").session(session))
				.andExpect(status().isOk());
		// The cast and getCode assume the attribute was set by the request above; without it this
		// line throws a NullPointerException.
		return ((CaptchaBean) session.getAttribute(String.valueOf(scene))).getCode();
	}

	/**
	 * Answers the parsed JSON of the send request: success true once a code was sent, or an error
	 * message, for example when the phone or mail already belongs to an account.
	 */
	private JSONObject sendCode(String phoneOrEmail, int scene) throws Exception {
		return postForJson(PUB + "reggetverifi", new JSONObject().fluentPut("phoneOrEmail", phoneOrEmail).fluentPut("scene", scene));
	}

	private String smsCode(String phone, int scene) {
		// Sorting by OID descending and taking one row yields the most recent code for that phone
		// and scene, so earlier sends in the same scene do not interfere.
		return jdbc.queryForObject("select Captcha from yigo_sms_captcha where Mobile = ? and Scene = ? order by OID desc limit 1",
				String.class, phone, scene);
	}

	private String mailCode(String to) throws Exception {
		MimeMessage[] received = mail.getReceivedMessages();
		// Throws ArrayIndexOutOfBoundsException when no mail has arrived at all, and the assertion
		// below fails if the last mail went to another address.
		MimeMessage last = received[received.length - 1];
		assertEquals(to, last.getAllRecipients()[0].toString());
		// The code is the run of digits inside the first strong tag of the mail body; m.find()
		// must succeed before group(1) can be read.
		Matcher m = Pattern.compile("<strong>(\\d+)</strong>").matcher(last.getContent().toString());
		assertTrue(m.find());
		return m.group(1);
	}

	/**
	 * Every registration uses the password Pw123456; validateKey carries the SMS or mail code and
	 * vCode the picture code.
	 */
	private MockHttpServletResponse register(String phoneOrEmail, String vCode, String userName, String validateKey) throws Exception {
		MockHttpServletResponse response = postJson(PUB + "register", new JSONObject().fluentPut("phoneOrEmail", phoneOrEmail)
				.fluentPut("vCode", vCode).fluentPut("userName", userName).fluentPut("password", "Pw123456").fluentPut("validateKey", validateKey));
		// The shared cookies are replaced only when the answer set a clientID cookie, so a refused
		// registration keeps the cookies the test had before.
		if (response.getCookie("clientID") != null) {
			cookies = response.getCookies();
		}
		return response;
	}

	private static JSONObject body(MockHttpServletResponse response) throws Exception {
		// Decoded as UTF-8 so the Chinese error texts compare equal to the literals in the
		// assertions.
		return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
	}

	private int loginTimes(String account) throws Exception {
		// Answers the failed-login counter the portal keeps for the account, by user name or
		// phone.
		return postForJson("/portal/getlogintimes", new JSONObject().fluentPut("phoneOrEmail", account)).getIntValue("logintimes");
	}

	private String userName() throws Exception {
		// Answers the user name of the current session; after logout it is the empty string.
		return postForJson("/portal/getUserName", "{}").getString("username");
	}

	@Test
	void registerByPhoneLogsTheNewSupplierIn() throws Exception {
		String phone = "13900000011";
		// The code is sent for scene 1001 and read back for the same scene; a different scene
		// would not find this row.
		assertTrue(sendCode(phone, 1001).getBooleanValue("success"));
		String code = smsCode(phone, 1001);
		JSONObject check = new JSONObject().fluentPut("mobilePhoneKey", phone).fluentPut("captcha", code).fluentPut("scene", 1001);
		// checkCaptcha answers plain text, not JSON: "success" for the right code, and "fail" once
		// a 9 is appended to it.
		assertEquals("success", postJson(PUB + "checkCaptcha", check).getContentAsString());
		assertEquals("fail", postJson(PUB + "checkCaptcha", check.fluentPut("captcha", code + "9")).getContentAsString());

		// Drawn after the captcha check, in the same session the registrations below use.
		String vCode = picture(1001);
		// A wrong picture code is refused first; it does not consume the stored code, because the
		// next call with vCode succeeds.
		assertEquals("图形验证码验证失败！", body(register(phone, "WRONG", "phoneuser", code)).getString("error"));
		MockHttpServletResponse response = register(phone, vCode, "phoneuser", code);
		JSONObject registered = body(response);
		assertTrue(registered.getBooleanValue("success"), registered.toJSONString());
		long operatorID = registered.getLongValue("operatorID");
		// the pre-supplier role, and the vendor registration bill of the new operator
		assertEquals(22L, jdbc.queryForObject("select Role from SYS_OperatorRole where SOID = ?", Long.class, operatorID));
		// Follows the operator's VendorBillOID to the registration head and expects that head's
		// LoginID to be the new operator.
		assertEquals(operatorID, jdbc.queryForObject("select h.LoginID from ESRM_VendorRegisterHead h join SYS_Operator o on o.VendorBillOID = h.OID where o.OID = ?",
				Long.class, operatorID));
		// the login cookie reaches every page of the portal, and no connection is left open
		Cookie clientID = response.getCookie("clientID");
		assertNotNull(clientID);
		assertEquals("/", clientID.getPath());
		// Counts the Hikari pool's active connections after the request; any connection the
		// registration kept would make this nonzero.
		assertEquals(0, ((HikariDataSource) dataSource).getHikariPoolMXBean().getActiveConnections());
		assertEquals("phoneuser", userName());
		// the picture code has been used
		assertEquals("图形验证码验证失败！", body(register(phone, vCode, "phoneuser2", code)).getString("error"));

		// After logout the same session answers an empty user name.
		assertTrue(postForJson("/portal/logOut", "{}").getBooleanValue("success"));
		assertEquals("", userName());
	}

	@Test
	void registerByMailRefusesUsedPhoneMailAndUserName() throws Exception {
		// The seeded supplier's phone and mail are refused before any code is sent, so the mail
		// inbox gets nothing here.
		assertEquals("手机号已存在", sendCode("13800000001", 1001).getString("error"));
		assertEquals("邮箱已存在", sendCode("supplier01@example.com", 1001).getString("error"));

		String address = "mailuser@example.com";
		// Only this send reaches GreenMail, so mailCode below finds its message as the last one.
		assertTrue(sendCode(address, 1001).getBooleanValue("success"));
		String code = mailCode(address);
		// SUPPLIER is the seeded supplier's user name, so the name check refuses it; each call
		// draws a fresh picture code with picture(1001).
		assertEquals("当前用户名已存在", body(register(address, picture(1001), SUPPLIER, code)).getString("error"));
		// the refused registration leaves the code unused
		assertTrue(body(register(address, picture(1001), "mailuser", code)).getBooleanValue("success"));
		// The successful registration set the login cookie, so the session now names the mail
		// user.
		assertEquals("mailuser", userName());
	}

	@Test
	void accountLoginCountsFailuresAndLocksAtFive() throws Exception {
		// Counting starts at zero for the seeded supplier; one wrong password raises it to 1.
		assertEquals(0, loginTimes(SUPPLIER));
		assertEquals(1, loginByAccount(SUPPLIER, "wrong").getIntValue("logintimes"));
		assertEquals(1, loginTimes(SUPPLIER));
		// The counter read through the supplier's phone equals the one read through its account
		// name, since both name the same operator.
		assertEquals(1, loginTimes("13800000001"));
		assertTrue(loginByAccount(SUPPLIER, PASSWORD).getBooleanValue("success"));
		// A successful login resets the counter to 0, so the five failures below start counting
		// again from zero.
		assertEquals(0, loginTimes(SUPPLIER));
		for (int i = 0; i < 5; i++) {
			assertFalse(loginByAccount(SUPPLIER, "wrong").getBooleanValue("success"));
		}
		assertEquals(5, loginTimes(SUPPLIER));
		// With the counter at 5, even the right password is refused and the error mentions the
		// lock.
		JSONObject locked = loginByAccount(SUPPLIER, PASSWORD);
		assertFalse(locked.getBooleanValue("success"));
		assertTrue(locked.getString("error").contains("锁定"));

		// the phone login with SMS code and picture captcha still works, and unlocks the account
		String phone = "13800000001";
		assertTrue(sendCode(phone, 1002).getBooleanValue("success"));
		// Scene 1002 is the phone login: validateType 1 with the SMS code just sent.
		JSONObject form = new JSONObject().fluentPut("validateType", 1).fluentPut("phoneOrEmail", phone).fluentPut("smsCode", smsCode(phone, 1002));
		String imgCode = picture(1002);
		// fluentPut changes form in place, so each line below sends the form with whatever imgCode
		// was put last.
		assertEquals("图片验证码不正确", body(login(form.fluentPut("imgCode", "WRONG"))).getString("error"));
		assertTrue(body(login(form.fluentPut("imgCode", imgCode))).getBooleanValue("success"));
		assertEquals("示例供应商", userName());
		// form still holds the picture code that the successful login used, so it is refused now:
		// a picture code works only once.
		assertEquals("图片验证码不正确", body(login(form)).getString("error"));
		// The phone login also cleared the failed-login counter that had locked the account.
		assertEquals(0, loginTimes(SUPPLIER));

		// an account named like the supplier's phone number counts its own failures only
		postForJson("/portal/sub/supplier/create", new JSONObject().fluentPut("useCode", phone).fluentPut("name", "员工").fluentPut("mobile", "13900000031")
				.fluentPut("pwd", PASSWORD).fluentPut("roleIds", Arrays.asList(31L)));
		// The failed login counts on the sub-account only; the supplier's counter stays at 0.
		assertEquals(1, loginByAccount(phone, "wrong").getIntValue("logintimes"));
		assertEquals(0, loginTimes(SUPPLIER));
	}

	@Test
	void forgetPasswordByMailCode() throws Exception {
		String address = "admin@example.com";
		// Scene 1003 is the password reset; the code arrives by mail to the seeded admin address.
		assertTrue(sendCode(address, 1003).getBooleanValue("success"));
		String code = mailCode(address);
		JSONObject form = new JSONObject().fluentPut("phoneOrEmail", address).fluentPut("updPassword", "New12345");
		// form is changed in place; a wrong mail code (the code plus a 9) is refused, and the next
		// attempt draws a fresh picture code.
		assertFalse(postForJson(PUB + "forgetPassword", form.fluentPut("vCode", picture(1003)).fluentPut("validateKey", code + "9")).getBooleanValue("success"));
		JSONObject reset = postForJson(PUB + "forgetPassword", form.fluentPut("vCode", picture(1003)).fluentPut("validateKey", code));
		assertTrue(reset.getBooleanValue("success"), reset.toJSONString());
		// After the reset, the old password fails for the admin account and New12345 works.
		assertFalse(loginByAccount("admin", PASSWORD).getBooleanValue("success"));
		assertTrue(loginByAccount("admin", "New12345").getBooleanValue("success"));
	}
}
