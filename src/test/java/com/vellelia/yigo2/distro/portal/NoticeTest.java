/*
 * Reads the notice and banner endpoints under /portal/supplier/pub/ as the seeded supplier,
 * logging in before each test. query wraps a page number, page size and conditions into the
 * BASIC_INFO and CONDITIONS_INFO body the queryList endpoint expects, and oids reduces result rows
 * to their oid values so whole result lists can be compared in order. The expected oids, titles
 * and type ids refer to the seeded data.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Notices and banners of /portal/supplier/pub/*, read by the logged-in seeded supplier. */
class NoticeTest extends PortalTestSupport {

	private static final String PUB = "/portal/supplier/pub/";

	/**
	 * Each test gets a fresh session from PortalTestSupport, so the login has to repeat before
	 * every test.
	 */
	@BeforeEach
	void login() throws Exception {
		loginAsSupplier();
	}

	/**
	 * CURRPAGE is 1-based; conditions are keyed by a type prefix and a column name, as in V_Title
	 * or L_NoticeType.
	 */
	private JSONObject query(int page, int size, JSONObject conditions) throws Exception {
		JSONObject basic = new JSONObject().fluentPut("FORMKEY", "SRM_NoticeBill").fluentPut("CURRPAGE", page).fluentPut("PAGESIZE", size);
		return postForJson(PUB + "queryList", new JSONObject().fluentPut("BASIC_INFO", basic).fluentPut("CONDITIONS_INFO", conditions)).getJSONObject("data");
	}

	private List<Long> oids(JSONArray rows) {
		return rows.stream().map(o -> ((JSONObject) o).getLong("oid")).collect(Collectors.toList());
	}

	@Test
	void noticesOfATypeAndAnUnknownType() throws Exception {
		// data holds a JSON array as a string, so it is parsed a second time.
		JSONArray notices = JSON.parseArray(postForJson(PUB + "getNoticeInfo", new JSONObject().fluentPut("NoticeType", "02")).getString("data"));
		assertEquals(Arrays.asList(4103L, 4104L), oids(notices));
		assertEquals("春节放假通知", notices.getJSONObject(0).getString("title"));

		JSONObject unknown = postForJson(PUB + "getNoticeInfo", new JSONObject().fluentPut("NoticeType", "99"));
		assertFalse(unknown.getBooleanValue("success"));
		// An unknown type code is refused with success false and code 300500.
		assertEquals(300500, unknown.getIntValue("code"));
	}

	@Test
	void queryListPagesAndFilters() throws Exception {
		JSONObject first = query(1, 2, new JSONObject());
		assertEquals(Arrays.asList(4101L, 4102L), oids(first.getJSONArray("formdata")));
		// Five notices at page size 2 give ceil(5 / 2) = 3 pages, so page 3 holds only the fifth
		// notice, 4105.
		assertEquals(5, first.getJSONObject("pagedata").getIntValue("totalNo"));
		assertEquals(3, first.getJSONObject("pagedata").getIntValue("totalPageNo"));
		assertEquals(Arrays.asList(4105L), oids(query(3, 2, new JSONObject()).getJSONArray("formdata")));

		// V_Title matches by substring: two titles contain the text.
		JSONObject like = query(1, 10, new JSONObject().fluentPut("V_Title", "通知"));
		assertEquals(Arrays.asList(4103L, 4104L), oids(like.getJSONArray("formdata")));
		assertEquals(1, like.getJSONObject("pagedata").getIntValue("totalPageNo"));
		// L_NoticeType takes a type id; D_PublishDate takes a start and end date pair, together
		// leaving only 4102.
		JSONObject typeAndDates = new JSONObject().fluentPut("L_NoticeType", "4001").fluentPut("D_PublishDate", Arrays.asList("2024-02-01", "2024-03-31"));
		assertEquals(Arrays.asList(4102L), oids(query(1, 10, typeAndDates).getJSONArray("formdata")));
		// a blank start leaves the dates out; a key that is no column name never reaches the SQL
		assertEquals(5, query(1, 10, new JSONObject().fluentPut("D_PublishDate", Arrays.asList("", "2024-03-31"))
				.fluentPut("V_Title or 1=1", "x")).getJSONObject("pagedata").getIntValue("totalNo"));
	}

	@Test
	void detailTypesAndBanners() throws Exception {
		JSONObject basic = new JSONObject().fluentPut("FORMKEY", "SRM_NoticeBill").fluentPut("OID", 4105);
		JSONObject detail = postForJson(PUB + "detail", new JSONObject().fluentPut("BASIC_INFO", basic)).getJSONObject("data");
		assertEquals("供应商准入管理办法", detail.getString("title"));
		assertEquals(4003L, detail.getLongValue("noticetype"));

		// An empty String body is sent as it is, not serialized to JSON.
		JSONObject types = postForJson(PUB + "queryNoticeTypeInfo", "").getJSONObject("data");
		// The answer maps each type code to its type id.
		assertEquals(JSON.parseObject("{\"01\":4001,\"02\":4002,\"03\":4003}"), types);

		JSONArray banners = postForJson(PUB + "getslideshowlist", new JSONObject()).getJSONArray("data");
		// Banners are compared as exact JSON text, so key name and order matter.
		assertEquals("[{\"PICTURE\":\"/site/images/banner1.jpg\"},{\"PICTURE\":\"/site/images/banner2.jpg\"}]", banners.toJSONString());
	}
}
