package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/** Sub-accounts of the seeded supplier (/portal/sub/supplier/*), and what a caller without login is answered. */
@TestPropertySource(properties = { "spring.datasource.hikari.maximum-pool-size=3", "spring.datasource.hikari.connection-timeout=2000" })
class SubAccountTest extends PortalTestSupport {

	// Path prefix of every sub-account endpoint; the account's OID, "del/" and "list/role/" are
	// appended to it.
	private static final String SUB = "/portal/sub/supplier/";

	// The mail address is built from the mobile number, so two accounts with different mobiles
	// never share a mail; every account gets the password Pwd12345.
	private JSONObject account(String useCode, String name, String mobile, Long... roles) {
		return new JSONObject().fluentPut("useCode", useCode).fluentPut("name", name).fluentPut("mobile", mobile)
				.fluentPut("email", mobile + "@example.com").fluentPut("pwd", "Pwd12345").fluentPut("roleIds", Arrays.asList(roles));
	}

	/** creates the account and answers its OID, as the list shows it */
	private long create(JSONObject account) throws Exception {
		assertTrue(postForJson(SUB + "create", account).getBooleanValue("success"));
		// The useCode filter matches parts of codes, as "pool" finding four accounts shows, so
		// exactly one hit holds only while no other account's code contains this one.
		JSONArray found = postForJson(SUB + "list", new JSONObject().fluentPut("useCode", account.getString("useCode"))).getJSONArray("data");
		assertEquals(1, found.size());
		return found.getJSONObject(0).getLongValue("oid");
	}

	private List<Long> roles(JSONObject result) {
		// Reads the role ids that the single-account answer lists under data.
		return result.getJSONObject("data").getJSONArray("roleIds").toJavaList(Long.class);
	}

	@Test
	void checkTellsFreeFromTakenFields() throws Exception {
		loginAsSupplier();
		JSONObject check = new JSONObject().fluentPut("field", "useCode").fluentPut("fieldValue", "staff00");
		// check is changed in place by fluentPut below, so each call keeps the fields set before:
		// a free code succeeds, while the supplier's own code and its phone are reported as taken.
		assertTrue(postForJson(SUB + "check", check).getBooleanValue("success"));
		assertEquals("当前供应商子账号已存在", postForJson(SUB + "check", check.fluentPut("fieldValue", SUPPLIER)).getString("detail"));
		assertEquals("当前手机号已存在", postForJson(SUB + "check", check.fluentPut("field", "mobile").fluentPut("fieldValue", "13800000001")).getString("detail"));
		assertTrue(postForJson(SUB + "check", check.fluentPut("field", "email").fluentPut("fieldValue", "free@example.com")).getBooleanValue("success"));
		// Only useCode, mobile and email have a rule; "name" is answered with a detail that no
		// rule is defined.
		assertEquals("当前参数规则校验未定义", postForJson(SUB + "check", check.fluentPut("field", "name")).getString("detail"));
	}

	@Test
	void createSavesTheAccountWithItsRolesAndRefusesAnInvalidCode() throws Exception {
		loginAsSupplier();
		long oid = create(account("staff01", "业务员甲", "13900000011", 31L));
		// The account is read back by OID, and its roles are exactly those given at creation.
		JSONObject found = postForJson(SUB + oid, "");
		assertEquals(Arrays.asList(31L), roles(found));
		// the password is never given back
		assertNull(found.getJSONObject("data").getString("pwd"));
		// the sub-account logs in with its own code and password
		assertTrue(loginByAccount("staff01", "Pwd12345").getBooleanValue("success"));

		loginAsSupplier();
		// A code with a space and an exclamation mark is refused with code 300501 and a message
		// about allowed characters; the list below shows nothing was saved.
		JSONObject refused = postForJson(SUB + "create", account("staff 02!", "业务员乙", "13900000012", 31L));
		assertEquals(300501, refused.getIntValue("code"));
		assertTrue(refused.getString("message").contains("账号只能包含数字和英文"));
		assertTrue(postForJson(SUB + "list", new JSONObject().fluentPut("name", "业务员乙")).getJSONArray("data").isEmpty());
	}

	@Test
	void listFiltersTheMastersOwnAccounts() throws Exception {
		loginAsSupplier();
		long a = create(account("listA", "张采购", "13911110001", 31L));
		long b = create(account("listB", "李财务", "13922220002"));
		// more creates than the pool holds connections: each create gives its connection back
		for (int i = 0; i < 4; i++) {
			create(account("pool" + i, "员工" + i, "1393333000" + i, 31L));
		}
		assertEquals(4, postForJson(SUB + "list", new JSONObject().fluentPut("useCode", "pool")).getJSONArray("data").size());
		assertEquals(2, postForJson(SUB + "list", new JSONObject().fluentPut("useCode", "list")).getJSONArray("data").size());
		// The mobile filter also matches part of the number: "2222" finds only listB's
		// 13922220002.
		assertEquals(b, postForJson(SUB + "list", new JSONObject().fluentPut("mobile", "2222")).getJSONArray("data").getJSONObject(0).getLongValue("oid"));
		assertEquals(a, postForJson(SUB + "list", new JSONObject().fluentPut("name", "采购")).getJSONArray("data").getJSONObject(0).getLongValue("oid"));

		assertNull(postForJson(SUB + "list", new JSONObject().fluentPut("useCode", "listA")).getJSONArray("data").getJSONObject(0).getString("pwd"));
		// list/role/31 lists the accounts holding role 31: listA was given it and listB was given
		// none.
		JSONArray staff = postForJson(SUB + "list/role/31", "").getJSONArray("data");
		assertTrue(staff.stream().anyMatch(o -> ((JSONObject) o).getLongValue("oid") == a));
		assertFalse(staff.stream().anyMatch(o -> ((JSONObject) o).getLongValue("oid") == b));
		// the master itself counts under its own role
		assertTrue(postForJson(SUB + "list/role/21", "").getJSONArray("data").stream().anyMatch(o -> ((JSONObject) o).getLongValue("oid") == 2002L));
	}

	@Test
	void updateAddsAndRemovesRolesOfOwnAccountsOnly() throws Exception {
		loginAsSupplier();
		long oid = create(account("staff03", "业务员丙", "13900000013", 31L));
		// The update replaces the roles, 31 by 21, and also changes the name, mobile and password
		// to New12345.
		JSONObject changed = account("staff03", "业务员丙改", "13900000023", 21L).fluentPut("oid", oid).fluentPut("pwd", "New12345");
		assertTrue(postForJson(SUB + "update", changed).getBooleanValue("success"));
		JSONObject found = postForJson(SUB + oid, "");
		assertEquals(Arrays.asList(21L), roles(found));
		assertEquals("业务员丙改", found.getJSONObject("data").getString("name"));
		// Sending two role ids keeps both, in the order given.
		assertTrue(postForJson(SUB + "update", changed.fluentPut("roleIds", Arrays.asList(21L, 31L))).getBooleanValue("success"));
		assertEquals(Arrays.asList(21L, 31L), roles(postForJson(SUB + oid, "")));

		// the admin is no account of this master, and an unknown OID is none at all
		assertEquals(300107, postForJson(SUB + "update", changed.fluentPut("oid", 2001L)).getIntValue("code"));
		// An OID of an account that does not exist answers code 300106, while the admin's OID 2001
		// answered 300107.
		assertEquals(300106, postForJson(SUB + "update", changed.fluentPut("oid", 987654L)).getIntValue("code"));
		// The password comes from the first update; the two refused updates changed nothing.
		assertTrue(loginByAccount("staff03", "New12345").getBooleanValue("success"));
	}

	@Test
	void delRemovesOnlyOwnAccounts() throws Exception {
		loginAsSupplier();
		long oid = create(account("staff04", "业务员丁", "13900000014", 31L));
		// After deletion, a lookup by the OID answers code 300111, and the code staff04 is free
		// again.
		assertTrue(postForJson(SUB + "del/" + oid, "").getBooleanValue("success"));
		assertEquals(300111, postForJson(SUB + oid, "").getIntValue("code"));
		assertTrue(postForJson(SUB + "check", new JSONObject().fluentPut("field", "useCode").fluentPut("fieldValue", "staff04")).getBooleanValue("success"));
		// The admin's OID 2001 is not this master's account, so deleting it answers code 300111
		// and the admin can still log in.
		assertEquals(300111, postForJson(SUB + "del/2001", "").getIntValue("code"));
		assertTrue(loginByAccount("admin", PASSWORD).getBooleanValue("success"));
	}

	@Test
	void currentInfoAndTheSessionFilter() throws Exception {
		// without login, or with a client id that names no session, a private endpoint is refused as a ServiceResult
		JSONObject refused = postForJson(SUB + "current-info", "");
		// Before any login the call answers success false with code 300500 and a message, not an
		// HTTP error.
		assertFalse(refused.getBooleanValue("success"));
		assertEquals(300500, refused.getIntValue("code"));
		assertEquals("当前用户未登录，或登录时间已过期", refused.getString("message"));
		// A clientID cookie that names no session is refused the same way.
		cookies = new Cookie[] { new Cookie("clientID", "no-such-client") };
		assertEquals(300500, postForJson(SUB + "list", new JSONObject()).getIntValue("code"));

		loginAsSupplier();
		// After login, current-info answers the supplier's operator id 2002.
		assertEquals(2002L, postForJson(SUB + "current-info", "").getJSONObject("data").getLongValue("id"));
	}
}
