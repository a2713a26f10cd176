package com.vellelia.stubs.wxapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the WeChat API server (api.weixin.qq.com), which cannot be had here: a plain HTTPS
 * server on this machine answering the calls weixin-java-mp 3.4.0 makes for the WeChat jobs:
 * cgi-bin/token, cgi-bin/ticket/getticket, sns/oauth2/access_token, sns/userinfo, cgi-bin/media/get,
 * cgi-bin/menu/create, cgi-bin/menu/delete and cgi-bin/menu/get.
 * <p>
 * App ids and secrets are checked against the apps it is given; the access tokens it issues are
 * required on the other calls (they stay valid while it runs). A code exchanges for the user
 * {@link #openIdOf(String)}, a media id downloads the file {@link #mediaFileName(String)} with
 * the bytes {@link #mediaBytes(String)}, and the menu last created for an app is kept and read
 * back by cgi-bin/menu/get. Errors are answered as the API does: HTTP 200 with errcode/errmsg.
 */
public class WxApiStandIn {

	private static final Logger log = LoggerFactory.getLogger(WxApiStandIn.class);
	private static final int EXPIRES_IN = 7200;

	/** appid -> secret */
	private final Map<String, String> apps;
	/** access token -> appid */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	/** OAuth2 access token -> code it was exchanged for */
	private final Map<String, String> oauthTokens = new ConcurrentHashMap<>();
	/** appid -> the menu last created (JSON as given) */
	private final Map<String, String> menus = new ConcurrentHashMap<>();
	private HttpsServer server;

	public WxApiStandIn(Map<String, String> apps) {
		this.apps = new HashMap<>(apps);
	}

	/** the user (openid) a code stands for */
	public static String openIdOf(String code) {
		return "openid-" + code;
	}

	public static String nickNameOf(String code) {
		return "nickname-" + code;
	}

	/** the name of the file a media id downloads */
	public static String mediaFileName(String mediaId) {
		return "media-" + mediaId.replaceAll("[^A-Za-z0-9_-]", "_") + ".png";
	}

	/** the bytes of the file a media id downloads: an 8x8 PNG picture coloured from the id's SHA-256 */
	public static byte[] mediaBytes(String mediaId) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(mediaId.getBytes(StandardCharsets.UTF_8));
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) {
				int rgb = (d[(3 * i) % 32] & 255) << 16 | (d[(3 * i + 1) % 32] & 255) << 8 | (d[(3 * i + 2) % 32] & 255);
				image.setRGB(i % 8, i / 8, rgb);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** starts listening on 127.0.0.1:port with the key pair of the given PKCS12 key store */
	public void start(int port, String keyStoreFile, String keyStorePassword) throws Exception {
		char[] password = keyStorePassword.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", this::handle);
		server.start();
		log.info("WeChat API stand-in listening on https://127.0.0.1:{} for apps {}", getPort(), apps.keySet());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			log.info("WeChat API stand-in: {} {}", ex.getRequestMethod(), path);
			switch (path) {
				case "/cgi-bin/token":
					token(ex, q);
					break;
				case "/cgi-bin/ticket/getticket":
					ticket(ex, q);
					break;
				case "/sns/oauth2/access_token":
					oauth2AccessToken(ex, q);
					break;
				case "/sns/userinfo":
					userInfo(ex, q);
					break;
				case "/cgi-bin/media/get":
					mediaGet(ex, q);
					break;
				case "/cgi-bin/menu/create":
					menuCreate(ex, q);
					break;
				case "/cgi-bin/menu/delete":
					menuDelete(ex, q);
					break;
				case "/cgi-bin/menu/get":
					menuGet(ex, q);
					break;
				default:
					send(ex, 404, "text/plain", ("not served by the stand-in: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Only appid and secret are checked; grant_type, which the real cgi-bin/token requires as
	 * client_credential, is not read.
	 */
	private void token(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!appChecks(ex, q.get("appid"), q.get("secret"))) {
			return;
		}
		String token = newToken();
		accessTokens.put(token, q.get("appid"));
		JSONObject r = new JSONObject();
		r.put("access_token", token);
		r.put("expires_in", EXPIRES_IN);
		json(ex, r);
	}

	/**
	 * The type parameter the real getticket takes (jsapi or wx_card) is not read; any live access
	 * token gets a fresh random ticket.
	 */
	private void ticket(HttpExchange ex, Map<String, String> q) throws IOException {
		if (appOfToken(ex, q) == null) {
			return;
		}
		JSONObject r = ok();
		r.put("ticket", newToken());
		r.put("expires_in", EXPIRES_IN);
		json(ex, r);
	}

	/**
	 * Unlike WeChat, where a code works once and soon expires, any non-empty code is accepted any
	 * number of times. grant_type is not checked, and no refresh_token is returned.
	 */
	private void oauth2AccessToken(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!appChecks(ex, q.get("appid"), q.get("secret"))) {
			return;
		}
		String code = q.get("code");
		if (code == null || code.isEmpty()) {
			error(ex, 40029, "invalid code");
			return;
		}
		String token = newToken();
		oauthTokens.put(token, code);
		JSONObject r = new JSONObject();
		r.put("access_token", token);
		r.put("expires_in", EXPIRES_IN);
		r.put("openid", openIdOf(code));
		r.put("scope", "snsapi_userinfo");
		json(ex, r);
	}

	/**
	 * Answers only openid and nickname; the real sns/userinfo also returns fields such as sex,
	 * headimgurl and privilege, and honours a lang parameter that is ignored here.
	 */
	private void userInfo(HttpExchange ex, Map<String, String> q) throws IOException {
		String code = oauthTokens.get(String.valueOf(q.get("access_token")));
		if (code == null) {
			error(ex, 40001, "invalid credential, access_token is invalid");
			return;
		}
		if (!openIdOf(code).equals(q.get("openid"))) {
			error(ex, 40003, "invalid openid");
			return;
		}
		JSONObject r = new JSONObject();
		r.put("openid", openIdOf(code));
		r.put("nickname", nickNameOf(code));
		json(ex, r);
	}

	private void mediaGet(HttpExchange ex, Map<String, String> q) throws IOException {
		if (appOfToken(ex, q) == null) {
			return;
		}
		String mediaId = q.get("media_id");
		if (mediaId == null || mediaId.isEmpty()) {
			error(ex, 40007, "invalid media_id");
			return;
		}
		ex.getResponseHeaders().set("Content-disposition", "attachment; filename=\"" + mediaFileName(mediaId) + "\"");
		send(ex, 200, "image/png", mediaBytes(mediaId));
	}

	/**
	 * Only the presence of a button array is checked, not the real API's limits on how many
	 * buttons a menu may have.
	 */
	private void menuCreate(HttpExchange ex, Map<String, String> q) throws IOException {
		String appid = appOfToken(ex, q);
		if (appid == null) {
			return;
		}
		String body = IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8);
		JSONObject menu;
		try {
			menu = JSON.parseObject(body);
		} catch (RuntimeException e) {
			menu = null;
		}
		if (menu == null || menu.getJSONArray("button") == null) {
			error(ex, 40016, "invalid button size");
			return;
		}
		menus.put(appid, body);
		json(ex, ok());
	}

	private void menuDelete(HttpExchange ex, Map<String, String> q) throws IOException {
		String appid = appOfToken(ex, q);
		if (appid == null) {
			return;
		}
		menus.remove(appid);
		json(ex, ok());
	}

	private void menuGet(HttpExchange ex, Map<String, String> q) throws IOException {
		String appid = appOfToken(ex, q);
		if (appid == null) {
			return;
		}
		String menu = menus.get(appid);
		if (menu == null) {
			error(ex, 46003, "menu no exist");
			return;
		}
		JSONObject r = new JSONObject();
		r.put("menu", JSON.parseObject(menu));
		json(ex, r);
	}

	private boolean appChecks(HttpExchange ex, String appid, String secret) throws IOException {
		if (appid == null || !apps.containsKey(appid)) {
			error(ex, 40013, "invalid appid");
			return false;
		}
		if (!apps.get(appid).equals(secret)) {
			error(ex, 40125, "invalid appsecret");
			return false;
		}
		return true;
	}

	/** the app the call's access token was issued to, or null (and the error answered) */
	private String appOfToken(HttpExchange ex, Map<String, String> q) throws IOException {
		String appid = accessTokens.get(String.valueOf(q.get("access_token")));
		if (appid == null) {
			error(ex, 40001, "invalid credential, access_token is invalid or not latest");
		}
		return appid;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JSONObject ok() {
		JSONObject r = new JSONObject();
		r.put("errcode", 0);
		r.put("errmsg", "ok");
		return r;
	}

	private static void error(HttpExchange ex, int code, String msg) throws IOException {
		JSONObject r = new JSONObject();
		r.put("errcode", code);
		r.put("errmsg", msg);
		json(ex, r);
	}

	private static void json(HttpExchange ex, JSONObject r) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return q;
	}
}
