/*
 * Runs the left-menu request with yigo.right.is-dev=true and expects a sub-account holding only
 * role 31 to get all nine entries, as many as the supplier itself gets in RightsMenuTest.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/** /portal/entry/list in dev mode: every entry, whatever the user's roles hold */
@TestPropertySource(properties = "yigo.right.is-dev=true")
class RightsMenuDevModeTest extends RightsTestSupport {

	@Test
	void leftMenuHoldsEveryEntry() throws Exception {
		loginAsSupplier();
		createSubAccount("clerk04", "13900000024", 31L);
		loginInNewSession("clerk04");
		assertEquals(9, byPath(postForJson("/portal/entry/list", "{}").getJSONArray("data")).size());
	}
}
