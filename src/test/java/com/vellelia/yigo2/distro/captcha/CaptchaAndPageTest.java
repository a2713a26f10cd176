/*
 * Renders the picture captcha once under each filter name and checks the image and the code stored
 * in the session, then checks that portal pages are served by name and that a malformed name is
 * refused. The captcha test changes the shared CaptchaConfig bean and reapplies it through
 * CaptchaConfiguration.postConstruct, restoring the configured value in a finally block so later
 * tests in the same context see the original filter.
 */
package com.vellelia.yigo2.distro.captcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import com.vellelia.yigo2.distro.captcha.struct.CaptchaBean;
import com.vellelia.yigo2.distro.portal.PortalTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The picture captcha with each filter name, and portal pages by name.
 */
class CaptchaAndPageTest extends PortalTestSupport {

	@Autowired
	private CaptchaConfig captchaConfig;

	@Autowired
	private CaptchaConfiguration captchaConfiguration;

	@Test
	void everyFilterDrawsTheStoredCode() throws Exception {
		// Saved so the finally block can restore it; the config bean outlives this test within the
		// context.
		String configured = captchaConfig.getFilterFactories();
		try {
			for (String name : new String[] { "CAGE", "CRFF", "DRFF", "WRFF", "DIRFF", "PRIMITIVE" }) {
				captchaConfig.setFilterFactories(name);
				// Called again after each change, since the test relies on it to apply the new
				// filter name before the request.
				captchaConfiguration.postConstruct();
				long before = System.currentTimeMillis();
				MockHttpServletResponse response = mvc.perform(get("/captcha/pic/get").param("scene", "1001")
						.param("timeoutMs", "60000").session(session)).andReturn().getResponse();
				assertEquals(200, response.getStatus(), name);
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
				assertNotNull(image, name);
				assertEquals(120, image.getWidth(), name);
				assertEquals(50, image.getHeight(), name);
				// The captcha is stored in the session under the scene value, here "1001".
				CaptchaBean bean = (CaptchaBean) session.getAttribute("1001");
				assertTrue(bean.getCode().matches("[A-Z1-9]{4}"), name + ": " + bean.getCode());
				// Expiration must be at least the time before the request plus the 60000 ms
				// timeout.
				assertTrue(bean.getExpirationTime() >= before + 60000, name);
				// Removed so the next filter's iteration reads only its own bean.
				session.removeAttribute("1001");
			}
		} finally {
			captchaConfig.setFilterFactories(configured);
			captchaConfiguration.postConstruct();
		}
	}

	@Test
	void pageByName() throws Exception {
		MockHttpServletResponse home = mvc.perform(get("/site/home.html")).andReturn().getResponse();
		assertEquals(200, home.getStatus());
		assertTrue(home.getContentAsString().contains("<html"));
		// A page name with a double underscore must not be served as a page: no 200 and no HTML.
		MockHttpServletResponse refused = mvc.perform(get("/site/a__b.html")).andReturn().getResponse();
		assertNotEquals(200, refused.getStatus());
		assertFalse(refused.getContentAsString().contains("<html"));
	}
}
