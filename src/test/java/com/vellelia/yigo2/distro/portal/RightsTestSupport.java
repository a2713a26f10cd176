package com.vellelia.yigo2.distro.portal;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.mock.web.MockHttpSession;

/**
 * Roles, rights and menus: sub-accounts made by the seeded supplier, and the trees the portal answers.
 */
abstract class RightsTestSupport extends PortalTestSupport {

	/** creates a sub-account of the logged-in supplier (password PASSWORD) and answers its OID */
	protected long createSubAccount(String useCode, String mobile, Long... roleIds) throws Exception {
		postForJson("/portal/sub/supplier/create", new JSONObject().fluentPut("useCode", useCode).fluentPut("name", useCode)
				.fluentPut("mobile", mobile).fluentPut("pwd", PASSWORD).fluentPut("roleIds", Arrays.asList(roleIds)));
		for (Object sub : postForJson("/portal/sub/supplier/list", "{}").getJSONArray("data")) {
			if (useCode.equals(((JSONObject) sub).getString("useCode"))) {
				return ((JSONObject) sub).getLongValue("oid");
			}
		}
		throw new AssertionError("sub-account not created: " + useCode);
	}

	/** logs in as that account in a new browser session */
	protected void loginInNewSession(String account) throws Exception {
		session = new MockHttpSession();
		cookies = new Cookie[0];
		loginByAccount(account, PASSWORD);
	}

	/** the nodes of a menu or rights tree by path */
	protected static Map<String, JSONObject> byPath(JSONArray tree) {
		Map<String, JSONObject> nodes = new LinkedHashMap<>();
		for (Object node : tree) {
			if (node != null) {
				nodes.put(((JSONObject) node).getString("path"), (JSONObject) node);
				JSONArray children = ((JSONObject) node).getJSONArray("children");
				nodes.putAll(byPath(children == null ? new JSONArray() : children));
			}
		}
		return nodes;
	}

	/** an operation list as "{key=selected, ...}" */
	protected static String opts(List<Object> optList) {
		Map<String, Boolean> selected = new LinkedHashMap<>();
		for (Object opt : optList) {
			selected.put(((JSONObject) opt).getString("key"), ((JSONObject) opt).getBooleanValue("selected"));
		}
		return selected.toString();
	}
}
