/*
 * Checks the rights endpoints for a role's menu entries and operations, and the service methods a
 * host application calls directly. Tree nodes are built with node and opt in the shape
 * /portal/rights/save accepts. Answers are flattened with byPath and shown as "{key=selected}"
 * strings with opts, so whole trees and option lists compare as ordered key lists. Role 21 and
 * role 23 can be filled with every right through save/all, while roles 22 and 31 are refused.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo2.distro.portal.service.EntryService;
import com.vellelia.yigo2.distro.portal.service.OptRightService;
import com.vellelia.yigo2.distro.portal.service.RoleService;
import com.vellelia.yigo2.distro.portal.service.SiteRightsService;
import com.vellelia.yigo2.distro.portal.struc.OptRight;
import com.vellelia.yigo2.distro.portal.struc.RoleVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** /portal/rights: a role's menu and operation rights, and the service calls the host makes */
class RightsSiteTest extends RightsTestSupport {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private RoleService roleService;
	@Autowired
	private SiteRightsService siteRightsService;
	@Autowired
	private OptRightService optRightService;
	@Autowired
	private EntryService entryService;

	/**
	 * formKey is the part of the path after its last slash, "portal" for the root; item nodes
	 * carry their operations as optList and folders their nodes as children. The item argument is
	 * unboxed in the ternary, so callers pass true or false, never null.
	 */
	private static JSONObject node(String path, Boolean item, boolean selected, Object... children) {
		return new JSONObject().fluentPut("path", path).fluentPut("formKey", path.substring(path.lastIndexOf('/') + 1))
				.fluentPut("item", item).fluentPut("selected", selected).fluentPut(item ? "optList" : "children", Arrays.asList(children));
	}

	private static JSONObject opt(String key, boolean selected) {
		return new JSONObject().fluentPut("key", key).fluentPut("selected", selected);
	}

	private JSONArray data(String url) throws Exception {
		return postForJson(url, "{}").getJSONArray("data");
	}

	@Test
	void rightsSavedForAPrivateRole() throws Exception {
		loginAsSupplier();
		postForJson("/portal/role/add", new JSONObject().fluentPut("code", "Buyer").fluentPut("name", "采购员"));
		long role = roleService.queryRoleIdByUseCode("Buyer");
		// SRM_VendorInfo is selected with Edit on and Save off; SRM_VendorBank is not selected,
		// although its New operation is marked on.
		JSONObject tree = node("portal", false, false, node("portal/BaseInfo", false, false,
				node("portal/BaseInfo/SRM_VendorInfo", true, true, opt("SiteOpt_Edit", true), opt("SiteOpt_Save", false)),
				node("portal/BaseInfo/SRM_VendorBank", true, false, opt("SiteOpt_New", true))));
		// The same tree is saved twice, and both saves answer success.
		for (int i = 0; i < 2; i++) {
			assertTrue(postForJson("/portal/rights/save", new JSONObject().fluentPut("roleId", role)
					.fluentPut("siteEntryItemList", Arrays.asList(tree))).getBooleanValue("success"));
		}
		// saved again, each entry is held once
		assertEquals(2, jdbc.queryForObject("select count(*) from SYS_RoleEntryRights where RoleID = ? and EntryKey like 'portal/BaseInfo%'", Integer.class, role));

		// Both endpoints answer the same tree for the role, checked path by path.
		for (String url : Arrays.asList("/portal/rights/role/entry/list/", "/portal/rights/role/entry/Items/")) {
			Map<String, JSONObject> rights = byPath(data(url + role));
			// portal/Account is in yigo.right.entry-ignore
			assertEquals(Arrays.asList("portal", "portal/BaseInfo", "portal/BaseInfo/SRM_VendorInfo", "portal/BaseInfo/SRM_VendorBank",
					"portal/Notice", "portal/Notice/SRM_NoticeList"), Arrays.asList(rights.keySet().toArray()));
			assertTrue(rights.get("portal/BaseInfo/SRM_VendorInfo").getBooleanValue("selected"));
			assertFalse(rights.get("portal/BaseInfo/SRM_VendorBank").getBooleanValue("selected"));
			// An item's optList lists its operations in a fixed order with the saved selection:
			// Edit true and Save false.
			assertEquals("{SiteOpt_Edit=true, SiteOpt_Save=false}", opts(rights.get("portal/BaseInfo/SRM_VendorInfo").getJSONArray("optList")));
		}
		// roleAndForm answers the option list of one form directly, without the tree around it.
		assertEquals("{SiteOpt_Edit=true, SiteOpt_Save=false}", opts(data("/portal/rights/roleAndForm/" + role + "/SRM_VendorInfo")));
		// the operations of an item not selected are not saved
		assertEquals("{SiteOpt_New=false, SiteOpt_Save=false, SiteOpt_Delete=false}", opts(data("/portal/rights/roleAndForm/" + role + "/SRM_VendorBank")));
	}

	@Test
	void rightsOfTheLoggedInUser() throws Exception {
		loginAsSupplier();
		// /portal/rights/entry answers the logged-in supplier's own tree, in which the root is
		// selected.
		Map<String, JSONObject> entry = byPath(data("/portal/rights/entry"));
		assertTrue(entry.get("portal").getBooleanValue("selected"));
		// The supplier holds all three operations on SRM_RoleRights.
		assertEquals("{SiteOpt_New=true, SiteOpt_Save=true, SiteOpt_Delete=true}", opts(entry.get("portal/Account/SRM_RoleRights").getJSONArray("optList")));
		assertEquals("{SiteOpt_View=true}", opts(data("/portal/rights/formKey/SRM_NoticeList")));

		createSubAccount("clerk02", "13900000022", 31L);
		createSubAccount("clerk05", "13900000025", 22L);
		// clerk05 holds role 22 and asks for that role's tree; the folder BaseInfo keeps only
		// SRM_VendorInfo.
		loginInNewSession("clerk05");
		// of a folder, only the items the user holds itself
		assertEquals(Arrays.asList("portal", "portal/BaseInfo", "portal/BaseInfo/SRM_VendorInfo", "portal/Notice", "portal/Notice/SRM_NoticeList"),
				Arrays.asList(byPath(data("/portal/rights/role/entry/list/22")).keySet().toArray()));
		loginInNewSession("clerk02");
		// Role 31 holds no operation on SRM_VendorInfo, so the option list is empty.
		assertEquals("{}", opts(data("/portal/rights/formKey/SRM_VendorInfo")));
		assertEquals("{SiteOpt_View=true}", opts(data("/portal/rights/formKey/SRM_NoticeList")));
		// no private role of its own: may not save rights
		assertEquals(300109, postForJson("/portal/rights/save", new JSONObject().fluentPut("roleId", 31)
				.fluentPut("siteEntryItemList", Collections.emptyList())).getIntValue("code"));
	}

	@Test
	void saveAllForTheInitialSupplierRolesOnly() throws Exception {
		loginAsSupplier();
		// Removes the operation rights and the menu entry for SRM_VendorBank from roles 21 and 23,
		// so save/all must put both back.
		jdbc.update("delete from SYS_RoleOptRights where RoleID in (21, 23) and FormKey = 'SRM_VendorBank'");
		jdbc.update("delete from SYS_RoleEntryRights where RoleID in (21, 23) and EntryKey = 'portal/BaseInfo/SRM_VendorBank'");
		for (long role : new long[] { 21, 23 }) {
			assertTrue(postForJson("/portal/rights/save/all/" + role, "{}").getBooleanValue("success"));
			// After save/all, each of the two roles holds the SRM_VendorBank entry again.
			assertTrue(entryService.getEntryByRoleIds(Arrays.asList(role)).contains("portal/BaseInfo/SRM_VendorBank"));
		}
		// Role 21 also gets back all three operations on SRM_VendorBank.
		assertEquals("{SiteOpt_New=true, SiteOpt_Save=true, SiteOpt_Delete=true}", opts(data("/portal/rights/roleAndForm/21/SRM_VendorBank")));
		for (long role : new long[] { 22, 31 }) {
			// save/all answers code 300115 for roles 22 and 31, and saves nothing for them.
			assertEquals(300115, postForJson("/portal/rights/save/all/" + role, "{}").getIntValue("code"));
		}
	}

	@Test
	void hostCallsWithoutEndpoint() throws Throwable {
		RoleVo buyer = new RoleVo();
		buyer.setCode("Buyer2");
		buyer.setName("采购员");
		// saveRole adds the "000_" prefix to the code, as findRoleById shows, while
		// queryRoleIdByUseCode finds the role by the bare code.
		long buyerId = roleService.saveRole(buyer);
		assertEquals(buyerId, roleService.queryRoleIdByUseCode("Buyer2"));
		assertEquals("000_Buyer2", ((RoleVo) roleService.findRoleById(buyerId).getData()).getCode());
		// A role saved through saveRole is not found as an initial supplier role, and an unknown
		// code also answers -1.
		assertEquals(-1L, roleService.queryInitSupplierRoleByCode("Buyer2"));
		assertEquals(-1L, roleService.queryRoleIdByUseCode("Nobody"));

		RoleVo pre = new RoleVo();
		pre.setCode("PreSupplier2");
		pre.setName("预供应商");
		// saveInitSupplierRole makes the role findable through queryInitSupplierRoleByCode;
		// initPreSupplierRole then grants it the five entries and three operations checked below.
		long preId = roleService.saveInitSupplierRole(pre);
		assertEquals(preId, roleService.queryInitSupplierRoleByCode("PreSupplier2"));
		assertTrue(siteRightsService.initPreSupplierRole(preId));
		assertEquals(new HashSet<>(Arrays.asList("portal", "portal/BaseInfo", "portal/BaseInfo/SRM_VendorInfo", "portal/Notice", "portal/Notice/SRM_NoticeList")),
				entryService.getEntryByRoleIds(Arrays.asList(preId)));
		// OptRight values are compared inside a HashSet, so equal form and operation keys must
		// make equal objects.
		assertEquals(new HashSet<>(Arrays.asList(new OptRight("SRM_VendorInfo", "SiteOpt_Edit"), new OptRight("SRM_VendorInfo", "SiteOpt_Save"),
				new OptRight("SRM_NoticeList", "SiteOpt_View"))), optRightService.getOptByRoleId(preId));

		// A user built by hand carrying only the id 2002 is enough for the rights check.
		SessionLoginUser supplier = new SessionLoginUser();
		supplier.setId(2002L);
		assertTrue(optRightService.checkRightsByformAndRole("SRM_VendorInfo", "SiteOpt_Edit", supplier));
		assertFalse(optRightService.checkRightsByformAndRole("SRM_VendorInfo", "Close", supplier));
		// a right on form "VendorInfo" is none on "SRM_VendorInfo"
		jdbc.update("insert into SYS_RoleOptRights (RoleID, FormKey, OptKey) values (31, 'VendorInfo', 'SiteOpt_Edit')");
		// processWithContext runs both checks inside one context and answers their list; with role
		// 31's operation set, the right on form VendorInfo does not count for SRM_VendorInfo,
		// because form keys must match exactly.
		assertEquals(Arrays.asList(true, false), SessionUtils.processWithContext(null, ctx -> Arrays.asList(
				optRightService.checkRightsByformAndRole(ctx, "SRM_NoticeList", "SiteOpt_View", optRightService.getOptByRoleId(31L)),
				optRightService.checkRightsByformAndRole(ctx, "SRM_VendorInfo", "SiteOpt_Edit", optRightService.getOptByRoleId(31L)))));
	}
}
