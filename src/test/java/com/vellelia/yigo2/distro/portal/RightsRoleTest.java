/*
 * Works through the role endpoints as the seeded supplier: it adds private roles up to the
 * configured limit, lists private, public and all roles, and updates one role. It also gives a
 * role to a sub-account twice and deletes roles. Private role codes are stored with the "000_"
 * prefix, while roleService.queryRoleIdByUseCode takes the code without it.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo2.distro.portal.service.RoleService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** /portal/role: the seeded supplier's private roles, the public role, and roles given to sub-accounts */
class RightsRoleTest extends RightsTestSupport {

	@Autowired
	private RoleService roleService;

	/**
	 * Collects only the code of each role into a set, so the comparisons below ignore order and
	 * duplicates.
	 */
	private Set<String> codes(String url) throws Exception {
		Set<String> codes = new HashSet<>();
		postForJson(url, "{}").getJSONArray("data").forEach(role -> codes.add(((JSONObject) role).getString("code")));
		return codes;
	}

	@Test
	void rolesOfTheSupplier() throws Exception {
		loginAsSupplier();
		for (String code : Arrays.asList("R1", "R2", "R3")) {
			// Each add sends the bare code; the lists below show them as 000_R1 to 000_R3.
			assertTrue(postForJson("/portal/role/add", new JSONObject().fluentPut("code", code).fluentPut("name", code)).getBooleanValue("success"));
		}
		// yigo.right.role-count=3
		assertEquals(300108, postForJson("/portal/role/add", new JSONObject().fluentPut("code", "R4").fluentPut("name", "R4")).getIntValue("code"));
		// The private list holds only the three added roles; the public role 000_SupplierStaff is
		// listed apart, and /portal/role/all holds both.
		assertEquals(new HashSet<>(Arrays.asList("000_R1", "000_R2", "000_R3")), codes("/portal/role/list/private"));
		assertEquals(Collections.singleton("000_SupplierStaff"), codes("/portal/role/list/public"));
		assertEquals(new HashSet<>(Arrays.asList("000_SupplierStaff", "000_R1", "000_R2", "000_R3")), codes("/portal/role/all"));

		// Looked up by the bare code; the update below must then send the prefixed code 000_R1.
		long r1 = roleService.queryRoleIdByUseCode("R1");
		assertTrue(postForJson("/portal/role/update", new JSONObject().fluentPut("oid", r1).fluentPut("code", "000_R1")
				.fluentPut("name", "采购员").fluentPut("desc", "负责采购")).getBooleanValue("success"));
		JSONObject role = postForJson("/portal/role/" + r1, "{}").getJSONObject("data");
		// The role answers the changed name and description, with supplierId 2002, the seeded
		// supplier's operator.
		assertEquals(Arrays.asList("000_R1", "采购员", "负责采购", 2002L),
				Arrays.asList(role.getString("code"), role.getString("name"), role.getString("desc"), role.getLong("supplierId")));

		// the sub-account gains the role once, however often it is given
		long sub = createSubAccount("clerk01", "13900000021", 31L);
		// The same role is given to the same sub-account twice; both calls succeed.
		for (int i = 0; i < 2; i++) {
			assertTrue(postForJson("/portal/role/addToSubs", new JSONObject().fluentPut("roleId", r1).fluentPut("subIds", Arrays.asList(sub))).getBooleanValue("success"));
		}
		List<Long> subRoles = roleService.getRoleIdsByUserId(sub);
		// Collections.frequency counts each role in the sub-account's list: 31 from creation once,
		// and r1 once despite the two grants.
		assertEquals(Arrays.asList(1, 1), Arrays.asList(Collections.frequency(subRoles, 31L), Collections.frequency(subRoles, r1)));

		// Role 31 is not one of the supplier's private roles, so deleting it through the private
		// endpoint answers code 300114.
		assertEquals(300114, postForJson("/portal/role/del/private/31", "{}").getIntValue("code"));
		// Deleting R3 leaves two private roles, so the add of R4 that failed earlier now succeeds.
		assertTrue(postForJson("/portal/role/del/private/" + roleService.queryRoleIdByUseCode("R3"), "{}").getBooleanValue("success"));
		assertEquals(new HashSet<>(Arrays.asList("000_R1", "000_R2")), codes("/portal/role/list/private"));
		assertTrue(postForJson("/portal/role/add", new JSONObject().fluentPut("code", "R4").fluentPut("name", "R4")).getBooleanValue("success"));
	}
}
