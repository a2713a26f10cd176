/*
 * Receives calls from the WeChat server at /mpcallback/{appName}. GET is the URL validation
 * handshake and POST delivers messages. Both handlers log the incoming parameters and pass the
 * work to MpAppHelper, whose returned string becomes the response body, as plain text for GET and
 * as XML for POST.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.service;

import com.vellelia.yigo2.distro.bootsupport.wechat.mp.util.MpAppHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * As a RestController, each method's returned String is written directly as the response body and
 * is not treated as a view name.
 */
@RestController
public class WeixinMpCallbackController {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 微服务器认证回调调用
	 * <p>
	 * Example: http://ip:port/bws/mpcallback/someapp
	 * 
	 * @param appName
	 * @param signature
	 * @param timestamp
	 * @param nonce
	 * @param echostr
	 * @return
	 * @throws IOException
	 */
	@GetMapping(path = "/mpcallback/{appName}", produces = "text/plain;charset=utf-8")
	public String mpCallBackValidate(
			@PathVariable("appName") String appName
			, @RequestParam(name = "signature", required = false) String signature
			, @RequestParam(name = "timestamp", required = false) String timestamp
			, @RequestParam(name = "nonce", required = false) String nonce
			, @RequestParam(name = "echostr", required = false) String echostr) throws IOException {

		logger.info("\n接收到来自微信服务器的认证消息：signature = [{}], timestamp = [{}], nonce = [{}], echostr = [{}]",
				signature, timestamp, nonce, echostr);

		// timestamp, nonce and echostr must each be non-null and not blank. signature is not
		// checked here and goes to the helper as received, possibly null.
		if (StringUtils.isAnyBlank(timestamp, nonce, echostr)) {
			// The exception leaves the handler, so no echo string is returned to WeChat for this
			// request.
			throw new IllegalArgumentException("请求参数非法，请核实!");
		}

		// 调用核心公共功能
		return MpAppHelper.callbackAppValidate(appName, signature, timestamp, nonce, echostr);
	}

	/**
	 * 消息处理
	 * <p>
	 * Example: http://ip:port/bws/mpcallback/someapp
	 * 
	 * @param appName
	 * @param msg_signature
	 * @param timestamp
	 * @param nonce
	 * @param requestBody
	 * @return
	 * @throws IOException
	 */
	@PostMapping(path = "/mpcallback/{appName}", produces = "application/xml; charset=UTF-8")
	public String mpCallBackPost(
			@PathVariable("appName") String appName
			, @RequestParam(name = "msg_signature", required = false) String msg_signature
			, @RequestParam(name = "timestamp") String timestamp
			, @RequestParam(name = "nonce") String nonce
			, @RequestBody String requestBody
			, HttpServletRequest request
			, HttpServletResponse response
	) throws IOException {
		// Logs the Accept header of the request and then of the response; the response value is
		// whatever has been set on it so far.
		logger.info(request.getHeader("Accept"));
		logger.info(response.getHeader("Accept"));
		// msg_signature is optional, but timestamp and nonce are required, so Spring rejects a
		// POST lacking either before this method runs; the raw body is logged before it is
		// handled.
		logger.info("\n接收微信请求:[signature=[{}], timestamp=[{}], nonce=[{}], requestBody=[\n{}\n] ", msg_signature,
				timestamp, nonce, requestBody);
		// 调用核心公共功能
		return MpAppHelper.callbackAppMessageHandle(appName, msg_signature, timestamp, nonce, requestBody);
	}

}
