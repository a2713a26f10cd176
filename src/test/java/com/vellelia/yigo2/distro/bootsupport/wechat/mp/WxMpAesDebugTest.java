/*
 * Tests the demo official account set up for AES messages with debug mode on, each context using a
 * fresh in-memory H2 database. One test encrypts a text message as WeChat would, posts it to the
 * callback, decrypts the reply, and then checks that a wrong msg_signature is refused. The other
 * gets a debug user for a request without a WeChat user agent and checks that a WeChat user agent
 * gets the OAuth URL instead. @DirtiesContext discards the context after the class, so these
 * settings do not carry into other tests.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.erp.SrmPortalApplication;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.MpUserInfo;

import me.chanjar.weixin.common.util.crypto.WxCryptUtil;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The sample app set to AES-encrypted messages, and the debug mode (no WeChat API call is made).
 */
@SpringBootTest(classes = SrmPortalApplication.class, properties = {
		"spring.datasource.url=jdbc:h2:mem:${random.uuid};MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1",
		"vellelia.wechat.mp.debug-model=true",
		"vellelia.wechat.mp.app-configs[0].app-name=demo",
		"vellelia.wechat.mp.app-configs[0].appid=" + WxMpAesDebugTest.APPID,
		"vellelia.wechat.mp.app-configs[0].appsecret=823ffdd3bffda2515bab65281ba61d64",
		"vellelia.wechat.mp.app-configs[0].token=" + WxMpAesDebugTest.TOKEN,
		"vellelia.wechat.mp.app-configs[0].aes-key=" + WxMpAesDebugTest.AES_KEY,
		"vellelia.wechat.mp.app-configs[0].use-ase-encoding=true" })
@AutoConfigureMockMvc
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class WxMpAesDebugTest {

	// These constants feed both the app's properties and the test's own WxCryptUtil, so both sides
	// encrypt with the same token, key and appid; changing one in only one place leaves the reply
	// undecryptable.
	static final String APPID = "wx2dbfa1d0bb3cc44b";
	static final String TOKEN = "demotoken";
	static final String AES_KEY = "gs1wC5H1Rq47Zm3BEMocgbo4eyt1IUSGQC1cs58XEjD";

	@Autowired
	private MockMvc mvc;

	// The body is decoded as UTF-8 so that the Chinese reply text compares correctly.
	private String body(RequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	private static String tag(String xml, String name) {
		// Captures a tag's text with or without a CDATA wrapper; the lazy .*? stops at the first
		// closing tag, and a missing tag fails the test with the whole XML as the message.
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		assertTrue(m.find(), xml);
		return m.group(1);
	}

	@Test
	void aesTextMessageAsWechatSendsIt() throws Exception {
		WxCryptUtil crypt = new WxCryptUtil(TOKEN, AES_KEY, APPID);
		// the encrypted message with its msg_signature, timestamp and nonce
		String in = crypt.encrypt("<xml><ToUserName><![CDATA[gh_demo]]></ToUserName><FromUserName><![CDATA[openid-u2]]></FromUserName>"
				+ "<CreateTime>1700000000</CreateTime><MsgType><![CDATA[text]]></MsgType><Content><![CDATA[加密]]></Content>"
				+ "<MsgId>2</MsgId></xml>");
		// The encrypted envelope carries its own TimeStamp and Nonce; the request reuses them so
		// that both signatures are computed over the same values.
		String ts = tag(in, "TimeStamp");
		String nonce = tag(in, "Nonce");
		// signature covers the request itself and msg_signature covers the encrypted body;
		// encrypt_type=aes marks the body as encrypted.
		String out = body(post("/mpcallback/demo").param("signature", WxMpStandInTest.signature(TOKEN, ts, nonce))
				.param("timestamp", ts).param("nonce", nonce).param("openid", "openid-u2").param("encrypt_type", "aes")
				.param("msg_signature", tag(in, "MsgSignature")).contentType(MediaType.TEXT_XML).content(in));
		// The reply comes back encrypted as well, so its Encrypt tag is decrypted before the
		// message is parsed.
		WxMpXmlMessage reply = WxMpXmlMessage.fromXml(crypt.decrypt(tag(out, "Encrypt")));
		assertEquals("openid-u2", reply.getToUser());
		// The reply wraps the received text in a fixed acknowledgement.
		assertEquals("已接收消息:加密,感谢反馈", reply.getContent());

		// a message whose msg_signature does not check out is refused
		String refused = body(post("/mpcallback/demo").param("signature", WxMpStandInTest.signature(TOKEN, ts, nonce))
				.param("timestamp", ts).param("nonce", nonce).param("msg_signature", WxMpStandInTest.signature(TOKEN, ts, "x"))
				.contentType(MediaType.TEXT_XML).content(in));
		// The refusal comes back as JSON with success false, not as XML.
		assertFalse(JSON.parseObject(refused).getBooleanValue("success"));
	}

	@Test
	void debugUser() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Sent with no User-Agent header; WxUtils.isValidDebugModeRequest returns true for a
		// missing header, because containsIgnoreCase with null is false.
		JSONObject r = JSON.parseObject(body(post("/wechat/mpoauth/action/demo").param("debug-weixin-uid", "dbg1").session(session)));
		assertTrue(r.getBooleanValue("oauthed"));
		assertEquals("dbg1", r.getJSONObject("mpUser").getString("openId"));
		assertEquals("虚拟调试帐号", r.getJSONObject("mpUser").getString("nickName"));
		// The session passed in keeps the MpUserInfo under WX_MP_USER, showing that the debug user
		// was stored and not only returned.
		assertEquals("dbg1", ((MpUserInfo) session.getAttribute(MpUserInfo.WX_MP_USER)).getOpenId());
		// The GET endpoint returns the user under mpUserInfo, a different key from the POST
		// response's mpUser.
		assertEquals("dbg2", JSON.parseObject(body(get("/mpoauthdev/demo").param("debug-weixin-uid", "dbg2")))
				.getJSONObject("mpUserInfo").getString("openId"));

		// a request from the WeChat client gets no debug user but the OAuth URL
		JSONObject fromWechat = JSON.parseObject(body(post("/wechat/mpoauth/action/demo").param("debug-weixin-uid", "dbg1")
				.header("User-Agent", "Mozilla/5.0 (Linux; Android 13) MicroMessenger/8.0.40")));
		// A MicroMessenger user agent rules out the debug uid, so the user is not authorized and
		// is given the OAuth URL to follow.
		assertFalse(fromWechat.getBooleanValue("oauthed"));
		assertNotNull(fromWechat.getString("wechatOauthUrl"));
	}
}
