/*
 * Drives the WeChat official-account endpoints of the app "demo" through MockMvc, with tokens held
 * in memory. It covers callback URL validation, echoing of a text message, the OAuth code exchange
 * and its fallback redirect URL, the development OAuth redirect, the JS-SDK signature, saving and
 * listing media files, and rebuilding the menu. The static helpers signature, redirectUri and
 * jsapiSignature recompute or extract what the server should have produced, and WxMpRedisTest
 * reuses jsapiSignature. The attachment folder gets a random name per context, so the media list
 * starts empty.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.erp.SrmPortalApplication;
import com.vellelia.stubs.wxapi.WxApiStandIn;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc.MpUserInfo;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.util.MpAppHelper;

import me.chanjar.weixin.mp.bean.menu.WxMpMenu;
import me.chanjar.weixin.mp.enums.TicketType;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The WeChat jobs of the sample app "demo" (application.properties) against the WeChat API stand-in,
 * tokens kept in memory.
 */
@SpringBootTest(classes = SrmPortalApplication.class, properties = {
		"spring.datasource.url=jdbc:h2:mem:${random.uuid};MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1",
		"vellelia.wechat.mp.attachment-folder=${java.io.tmpdir}/wechat-test-${random.uuid}" })
@AutoConfigureMockMvc
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class WxMpStandInTest {

	@Autowired
	private MockMvc mvc;

	@BeforeAll
	static void standIn() throws Exception {
		WxApiStandInOnce.start();
	}

	// Returns the raw response so tests can check status, headers and bytes; json below parses its
	// body as UTF-8.
	private MockHttpServletResponse perform(RequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	private JSONObject json(RequestBuilder request) throws Exception {
		return JSON.parseObject(perform(request).getContentAsString(StandardCharsets.UTF_8));
	}

	/** the signature of the callback URL: SHA-1 over the sorted token, timestamp and nonce */
	static String signature(String token, String timestamp, String nonce) {
		// Sorting makes the result independent of argument order: for "demotoken", "1700000000"
		// and "n1" the sorted order is "1700000000", "demotoken", "n1", so the SHA-1 is taken over
		// "1700000000demotokenn1".
		String[] parts = { token, timestamp, nonce };
		Arrays.sort(parts);
		return DigestUtils.sha1Hex(String.join("", parts));
	}

	@Test
	void callbackUrlValidation() throws Exception {
		// "demotoken" must match the callback token configured for "demo"; the refused case below
		// signs with "other" instead.
		String sig = signature("demotoken", "1700000000", "n1");
		MockHttpServletResponse ok = perform(get("/mpcallback/demo").param("signature", sig)
				.param("timestamp", "1700000000").param("nonce", "n1").param("echostr", "e42"));
		assertEquals(200, ok.getStatus());
		// A good signature is answered with the echostr value verbatim and status 200.
		assertEquals("e42", ok.getContentAsString());
		// another token's signature, and no echostr: refused
		assertFalse(json(get("/mpcallback/demo").param("signature", signature("other", "1700000000", "n1"))
				.param("timestamp", "1700000000").param("nonce", "n1").param("echostr", "e42")).getBooleanValue("success"));
		// Same valid signature but no echostr: the answer is a JSON body with success false, not
		// the echo.
		assertFalse(json(get("/mpcallback/demo").param("signature", sig).param("timestamp", "1700000000")
				.param("nonce", "n1")).getBooleanValue("success"));
	}

	@Test
	void callbackTextMessageIsEchoed() throws Exception {
		// Inbound text message: FromUserName is the user's openid, ToUserName the account; the
		// reply below must swap them.
		String in = "<xml><ToUserName><![CDATA[gh_demo]]></ToUserName><FromUserName><![CDATA[openid-u1]]></FromUserName>"
				+ "<CreateTime>1700000000</CreateTime><MsgType><![CDATA[text]]></MsgType><Content><![CDATA[你好]]></Content>"
				+ "<MsgId>1</MsgId></xml>";
		MockHttpServletResponse r = perform(post("/mpcallback/demo").param("signature", signature("demotoken", "1700000000", "n1"))
				.param("timestamp", "1700000000").param("nonce", "n1").contentType(MediaType.TEXT_XML).content(in));
		WxMpXmlMessage out = WxMpXmlMessage.fromXml(r.getContentAsString(StandardCharsets.UTF_8));
		assertEquals("openid-u1", out.getToUser());
		assertEquals("gh_demo", out.getFromUser());
		// The reply wraps the received content in a fixed text.
		assertEquals("已接收消息:你好,感谢反馈", out.getContent());
	}

	@Test
	void oauthCodeExchangeAndRedirectUrl() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The session is shared with the request so the test can read the MpUserInfo the
		// controller stores in it.
		JSONObject r = json(post("/wechat/mpoauth/action/demo").param("code", "c1").session(session));
		assertTrue(r.getBooleanValue("oauthed"));
		// The openid and nickname expected follow the code sent: code c1 yields openid-c1 and
		// nickname-c1.
		assertEquals("openid-c1", r.getJSONObject("mpUser").getString("openId"));
		assertEquals("nickname-c1", r.getJSONObject("mpUser").getString("nickName"));
		assertEquals("openid-c1", ((MpUserInfo) session.getAttribute(MpUserInfo.WX_MP_USER)).getOpenId());

		// no code, or a code the API refuses: the OAuth URL back to referUrl, with the other parameters and no code
		for (String code : new String[] { null, "" }) {
			MockHttpServletRequestBuilder request = post("/wechat/mpoauth/action/demo").param("x", "1").param("referUrl", "/site/home.html");
			JSONObject redirect = json(code == null ? request : request.param("code", code));
			assertFalse(redirect.getBooleanValue("oauthed"));
			// The redirect_uri is rebuilt from localhost:8080 plus the referUrl path, with the
			// remaining request parameters x and referUrl as its query and no code.
			assertEquals("http://localhost:8080/site/home.html?x=1&referUrl=%2Fsite%2Fhome.html",
					redirectUri(redirect.getString("wechatOauthUrl")));
		}
	}

	// Checks the URL starts with the authorize endpoint and the expected appid, then pulls
	// redirect_uri from the query; getQueryParams leaves values encoded, hence the explicit URL
	// decode.
	static String redirectUri(String oauthUrl) throws Exception {
		assertTrue(oauthUrl.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx2dbfa1d0bb3cc44b&"), oauthUrl);
		String uri = UriComponentsBuilder.fromUriString(oauthUrl).build().getQueryParams().getFirst("redirect_uri");
		return URLDecoder.decode(uri, "UTF-8");
	}

	@Test
	void oauthDev() throws Exception {
		// the servlet path a server gives under the DispatcherServlet at "/" (MockMvc leaves it empty)
		MockHttpServletResponse redirect = perform(get("/mpoauthdev/demo").servletPath("/mpoauthdev/demo").param("a", "b"));
		assertEquals(302, redirect.getStatus());
		assertEquals("http://localhost:8080/mpoauthdev/demo?a=b", redirectUri(redirect.getRedirectedUrl()));
		MockHttpSession session = new MockHttpSession();
		// With a code the JSON carries mpUserInfo and the same user is stored in the session.
		JSONObject user = json(get("/mpoauthdev/demo").param("code", "c2").session(session)).getJSONObject("mpUserInfo");
		assertEquals("openid-c2", user.getString("openId"));
		assertEquals("openid-c2", ((MpUserInfo) session.getAttribute(MpUserInfo.WX_MP_USER)).getOpenId());
	}

	@Test
	void jsapiSignatureChecksOut() throws Exception {
		String url = "http://example.com/page?a=1&b=2";
		// The posturl variant signs the url given as a parameter.
		JSONObject s = json(get("/wechat/mp/jsapi/posturl/demo").param("url", url));
		String ticket = MpAppHelper.getWxMpConfig("demo").getTicket(TicketType.JSAPI);
		assertEquals(jsapiSignature(ticket, s, url), s.getString("signature"));
		// the page that asks (its Referer) stands as url
		String page = "http://localhost:8080/site/home.html?id=7";
		// Without a url parameter the Referer header is the URL that is signed and echoed back.
		JSONObject own = json(get("/wechat/mp/jsapi/demo").header("Referer", page));
		assertEquals(jsapiSignature(ticket, own, page), own.getString("signature"));
	}

	// Also asserts the appId, that the echoed url equals the one signed, and that a ticket exists;
	// the string is signed with its keys in alphabetical order, with the server's nonceStr and
	// timestamp.
	static String jsapiSignature(String ticket, JSONObject s, String url) {
		assertEquals("wx2dbfa1d0bb3cc44b", s.getString("appId"));
		assertEquals(url, s.getString("url"));
		assertFalse(ticket == null || ticket.isEmpty());
		return DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + s.getString("nonceStr") + "&timestamp="
				+ s.getLong("timestamp") + "&url=" + url);
	}

	@Test
	void mediaSaveThenListDescribeAndReturnTheFile() throws Exception {
		// Relies on the per-context attachment folder: before any save the list has totalCount 0.
		JSONObject empty = json(get("/wechat/mp/getWxReportList")).getJSONObject("data");
		assertEquals(0, empty.getIntValue("totalCount"));
		assertTrue(empty.getJSONArray("data").isEmpty());

		// The plain endpoint answers JSON with the saved path in data; the /file variant below
		// answers the path as the whole body.
		String path1 = json(get("/wechat/mp/media/save/demo").param("mediaId", "m1").param("area", "FormA").param("oid", "7"))
				.getString("data");
		String path2 = perform(get("/wechat/mp/media/save/demo/file").param("mediaId", "m2").param("area", "FormB")
				.param("oid", "8")).getContentAsString();

		JSONObject all = json(get("/wechat/mp/getWxReportList")).getJSONObject("data");
		assertEquals(2, all.getIntValue("totalCount"));
		JSONArray files = all.getJSONArray("data");
		// The list is newest first: path2, saved second, comes before path1.
		assertEquals(Arrays.asList(path2, path1), Arrays.asList(files.getJSONObject(0).getString("path"), files.getJSONObject(1).getString("path")));
		JSONObject formAPage = json(get("/wechat/mp/getWxReportList").param("formKey", "FormA")).getJSONObject("data");
		assertEquals(1, formAPage.getIntValue("totalCount"));
		JSONArray formA = formAPage.getJSONArray("data");
		assertEquals(1, formA.size());
		assertEquals(7, formA.getJSONObject(0).getLongValue("oid"));
		// Page 2 with size 1 holds the second entry, path1.
		JSONArray page2 = json(get("/wechat/mp/getWxReportList").param("pageNo", "2").param("pageSize", "1")).getJSONObject("data").getJSONArray("data");
		assertEquals(path1, page2.getJSONObject(0).getString("path"));
		assertTrue(json(get("/wechat/mp/getWxReportList").param("fileName", "no-such")).getJSONObject("data").getJSONArray("data").isEmpty());

		JSONObject file = json(get("/wechat/mp/loadFile").param("formKey", "FormA").param("filePath", path1)).getJSONObject("data");
		assertEquals(WxApiStandIn.mediaBytes("m1").length, file.getIntValue("byteSize"));
		// fileName is the last path segment after the final slash.
		assertEquals(path1.substring(path1.lastIndexOf('/') + 1), file.getString("fileName"));
		// fileUrl must itself be fetchable and return the same bytes the media id m1 produced.
		assertArrayEquals(WxApiStandIn.mediaBytes("m1"), perform(get(file.getString("fileUrl"))).getContentAsByteArray());
		assertArrayEquals(WxApiStandIn.mediaBytes("m2"), perform(get("/wechat/mp/getFileStream").param("formKey", "FormB")
				.param("filePath", path2)).getContentAsByteArray());
		// a file is given only under the form key it was saved for
		assertFalse(json(get("/wechat/mp/loadFile").param("formKey", "FormB").param("filePath", path1)).getBooleanValue("success"));
	}

	@Test
	void buildWxMenuReplacesTheMenu() throws Exception {
		// Two calls in a row: the second must replace the first menu entirely, not merge into it.
		MpAppHelper.buildWxMenu("demo", "{\"menu\":{\"button\":[{\"type\":\"click\",\"name\":\"A\",\"key\":\"K1\"},"
				+ "{\"type\":\"click\",\"name\":\"C\",\"key\":\"K3\"}]}}");
		MpAppHelper.buildWxMenu("demo", "{\"menu\":{\"button\":[{\"type\":\"view\",\"name\":\"B\",\"url\":\"http://example.com/\"}]}}");
		WxMpMenu menu = MpAppHelper.getWxMpService("demo").getMenuService().menuGet();
		// Only the single view button B of the second call remains.
		assertEquals(1, menu.getMenu().getButtons().size());
		assertEquals("B", menu.getMenu().getButtons().get(0).getName());
		assertEquals("http://example.com/", menu.getMenu().getButtons().get(0).getUrl());
	}
}
