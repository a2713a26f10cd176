/*
 * Checks that the JS-SDK signature endpoint of app "demo" still signs correctly when the access
 * token and the JSAPI ticket are kept in Redis. An in-memory Redis server is started inside the
 * @DynamicPropertySource method, before the Spring context is built, so that its bound port can be
 * handed to the program as vellelia.wechat.mp.redis-server-port. The same static server is stopped
 * after all tests. The test recomputes the signature from the ticket the config storage returns,
 * then reads every Redis value to find both the ticket and the token.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.fppt.jedismock.RedisServer;
import com.vellelia.erp.SrmPortalApplication;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.util.MpAppHelper;

import me.chanjar.weixin.mp.api.WxMpConfigStorage;
import me.chanjar.weixin.mp.enums.TicketType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import redis.clients.jedis.Jedis;

/**
 * The JS-SDK signature with the token and ticket kept in Redis (an in-memory Redis served on a free
 * port), against the WeChat API stand-in.
 */
@SpringBootTest(classes = SrmPortalApplication.class, properties = {
		"spring.datasource.url=jdbc:h2:mem:${random.uuid};MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1",
		"vellelia.wechat.mp.use-redis=true",
		"vellelia.wechat.mp.redis-server-host=localhost" })
@AutoConfigureMockMvc
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class WxMpRedisTest {

	// Static because the @DynamicPropertySource and @AfterAll methods that set and stop it are
	// static; the test reads it to open its own client on the same port.
	private static RedisServer redis;

	@Autowired
	private MockMvc mvc;

	@DynamicPropertySource
	static void redisPort(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 lets the server take any free port. It must be running here, ahead of context
		// startup, so that the port below exists when the property is resolved.
		redis = RedisServer.newRedisServer(0).start();
		// The method reference defers reading the port until the context asks for the property.
		registry.add("vellelia.wechat.mp.redis-server-port", redis::getBindPort);
	}

	@BeforeAll
	static void standIn() throws Exception {
		WxApiStandInOnce.start();
	}

	@AfterAll
	static void stopRedis() throws IOException {
		redis.stop();
	}

	@Test
	void jsapiSignatureWithRedisStorage() throws Exception {
		String url = "http://example.com/page?a=1";
		JSONObject s = JSON.parseObject(mvc.perform(get("/wechat/mp/jsapi/posturl/demo").param("url", url)).andReturn()
				.getResponse().getContentAsString(StandardCharsets.UTF_8));
		WxMpConfigStorage config = MpAppHelper.getWxMpConfig("demo");
		String ticket = config.getTicket(TicketType.JSAPI);
		assertEquals(WxMpStandInTest.jsapiSignature(ticket, s, url), s.getString("signature"));
		// the token and the ticket are those the Redis server holds
		try (Jedis jedis = new Jedis("localhost", redis.getBindPort())) {
			// Every key is read and its value compared, so the check passes whatever key names the
			// storage chooses, as long as some value equals the ticket.
			assertTrue(jedis.keys("*").stream().map(jedis::get).anyMatch(ticket::equals));
			assertTrue(jedis.keys("*").stream().map(jedis::get).anyMatch(config.getAccessToken()::equals));
		}
	}
}
