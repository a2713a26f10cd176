/*
 * Checks the left menu that /portal/entry/list builds from the user's roles: the seeded supplier
 * gets nine entries with their links and message flags, a sub-account without roles gets the bare
 * root, and one with role 31 gets the notice branch. A controller added through @Import also
 * receives the current user, its form list and its operation rights as plain method parameters;
 * this shows the portal fills them for any controller in the application context.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo2.distro.portal.struc.resolver.CurrentUserFormViewList;
import com.vellelia.yigo2.distro.portal.struc.resolver.CurrentUserOptList;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/** /portal/entry/list (the left menu), and the current-user parameters a controller of the host app declares */
@Import(RightsMenuTest.HostAppController.class)
class RightsMenuTest extends RightsTestSupport {

	/** as a controller of the host app declares them */
	@RestController
	static class HostAppController {
		/**
		 * None of the three parameters is annotated; the test expects them filled from the
		 * logged-in session, with id 2002 for the seeded supplier.
		 */
		@PostMapping("/portal/host/current")
		public Map<String, Object> current(SessionLoginUser user, CurrentUserFormViewList forms, CurrentUserOptList opts) {
			Map<String, Object> current = new HashMap<>();
			current.put("id", user.getId());
			current.put("forms", forms.getFormViewList());
			current.put("opts", opts.getOptRights());
			return current;
		}
	}

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void leftMenuHoldsTheRolesEntries() throws Exception {
		loginAsSupplier();
		// byPath flattens the tree in depth-first order into a LinkedHashMap, so the key lists
		// compared below also check the order of the entries.
		Map<String, JSONObject> menu = byPath(postForJson("/portal/entry/list", "{}").getJSONArray("data"));
		assertEquals(9, menu.size());
		JSONObject vendorInfo = menu.get("portal/BaseInfo/SRM_VendorInfo");
		assertEquals("/site/home.html", vendorInfo.getString("directUrl"));
		assertTrue(vendorInfo.getBooleanValue("showMsg"));
		// A folder carries showMsg true here as well as its item, while the Notice folder carries
		// false.
		assertTrue(menu.get("portal/BaseInfo").getBooleanValue("showMsg"));
		assertFalse(menu.get("portal/Notice").getBooleanValue("showMsg"));
		// transmitParas is handed on as the raw string stored for the entry.
		assertEquals("NoticeType:{'01'}", menu.get("portal/Notice/SRM_NoticeList").getString("transmitParas"));

		createSubAccount("clerk03", "13900000023", 31L);
		createSubAccount("clerk06", "13900000026");
		// an account without roles gets the bare root
		loginInNewSession("clerk06");
		// An account without any role still gets the root node "portal", and nothing under it.
		assertEquals(Arrays.asList("portal"), Arrays.asList(byPath(postForJson("/portal/entry/list", "{}").getJSONArray("data")).keySet().toArray()));
		loginInNewSession("clerk03");
		// Role 31 gives only the notice branch, together with its parent folders up to the root.
		assertEquals(Arrays.asList("portal", "portal/Notice", "portal/Notice/SRM_NoticeList"),
				Arrays.asList(byPath(postForJson("/portal/entry/list", "{}").getJSONArray("data")).keySet().toArray()));
	}

	@Test
	void hostControllerGetsTheCurrentUser() throws Exception {
		// a form right stored without a path
		jdbc.update("insert into SYS_OPERATORFORMRIGHTS (OperatorID, FormKey) values (2002, 'SRM_VendorBank')");
		loginAsSupplier();
		JSONObject current = postForJson("/portal/host/current", "{}");
		assertEquals(2002L, current.getLongValue("id"), current.toString());
		List<String> forms = current.getJSONArray("forms").toJavaList(String.class);
		// The bare key SRM_VendorBank appears as stored, next to the path-form key of the menu
		// item SRM_VendorInfo.
		assertTrue(forms.containsAll(Arrays.asList("SRM_NoticeList", "SRM_VendorBank", "portal/BaseInfo/SRM_VendorInfo")), forms.toString());
		Set<String> opts = new HashSet<>();
		current.getJSONArray("opts").forEach(opt -> opts.add(((JSONObject) opt).getString("formKey") + ":" + ((JSONObject) opt).getString("optKey")));
		// Pairs are joined as formKey:optKey into a set, so a pair listed twice counts once; the
		// supplier holds 12 distinct pairs.
		assertEquals(12, opts.size(), opts.toString());
		assertTrue(opts.containsAll(Arrays.asList("SRM_VendorInfo:SiteOpt_Edit", "SRM_NoticeList:SiteOpt_View")));
	}
}
