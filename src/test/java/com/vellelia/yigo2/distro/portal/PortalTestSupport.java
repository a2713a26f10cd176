/*
 * Base class that starts the whole program against its own in-memory H2 database for each test
 * class and drives it through MockMvc as one browser would. It keeps a session and the cookies
 * from the last successful login, and postJson sends both with each JSON POST. login asks
 * /portal/getlogintimes for a key, encrypts the login form with DES under a key built from that
 * answer, and posts it to /portal/login. Subclasses call loginAsSupplier first and then use
 * postJson, postForJson, session and cookies in their own requests.
 */
package com.vellelia.yigo2.distro.portal;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.servlet.http.Cookie;

import com.alibaba.fastjson.JSON;
import com.vellelia.erp.SrmPortalApplication;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The whole program on a database of its own for each test class, driven as a page drives it:
 * one browser session, the login cookies it is given.
 */
@SpringBootTest(classes = SrmPortalApplication.class, properties = "spring.datasource.url=jdbc:h2:mem:${random.uuid};MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
public abstract class PortalTestSupport {

	/** the seeded supplier (portal-data.sql) */
	public static final String SUPPLIER = "supplier01";
	/**
	 * Password of the seeded supplier, sent by loginByAccount in the smsCode field.
	 */
	public static final String PASSWORD = "Abc12345";

	@Autowired
	protected MockMvc mvc;

	/**
	 * JUnit creates a test instance per method by default, so each test starts with a new session
	 * and no cookies.
	 */
	protected MockHttpSession session = new MockHttpSession();

	/**
	 * Empty until a login sets a clientID cookie; postJson adds cookies only when there are some.
	 */
	protected Cookie[] cookies = new Cookie[0];

	/** POSTs a JSON body with this browser's session and cookies, and answers the response */
	protected MockHttpServletResponse postJson(String url, Object body) throws Exception {
		// A String body is sent as it is; any other object is serialized with fastjson.
		MockHttpServletRequestBuilder request = post(url).session(session).contentType(MediaType.APPLICATION_JSON)
				.content(body instanceof String ? (String) body : JSON.toJSONString(body));
		return mvc.perform(cookies.length > 0 ? request.cookie(cookies) : request).andReturn().getResponse();
	}

	protected JSONObject postForJson(String url, Object body) throws Exception {
		return JSON.parseObject(postJson(url, body).getContentAsString(StandardCharsets.UTF_8));
	}

	/** the DES-encrypted login form of /portal/login (see DESUtil), with the key /portal/getlogintimes gives */
	protected MockHttpServletResponse login(JSONObject form) throws Exception {
		// The key is asked for the same phoneOrEmail the form carries, so it must come before
		// encryption.
		String loginKey = postForJson("/portal/getlogintimes", new JSONObject().fluentPut("phoneOrEmail", form.getString("phoneOrEmail"))).getString("loginkey");
		// The DES key is built from the fixed prefix followed by the key just received.
		DESKeySpec keySpec = new DESKeySpec(("portal_key" + loginKey).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		// The form JSON is encrypted as UTF-8 and sent Base64-encoded in formData.
		String formData = Base64.getEncoder().encodeToString(cipher.doFinal(form.toJSONString().getBytes(StandardCharsets.UTF_8)));
		MockHttpServletResponse response = postJson("/portal/login", new JSONObject().fluentPut("formData", formData));
		// Cookies are replaced only when the response sets clientID, so a refused login keeps
		// whatever cookies a prior login gave.
		if (response.getCookie("clientID") != null) {
			cookies = response.getCookies();
		}
		return response;
	}

	/** account and password login (validate type 0: the password travels as smsCode) */
	protected JSONObject loginByAccount(String account, String password) throws Exception {
		// validateType 0 selects account and password login, with the password carried in smsCode.
		MockHttpServletResponse response = login(new JSONObject().fluentPut("validateType", 0)
				.fluentPut("phoneOrEmail", account).fluentPut("smsCode", password));
		return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
	}

	protected void loginAsSupplier() throws Exception {
		loginByAccount(SUPPLIER, PASSWORD);
	}
}
