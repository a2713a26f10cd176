package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import java.util.Collections;

import com.vellelia.stubs.wxapi.WxApiStandIn;

/**
 * The WeChat API stand-in for the sample app "demo", started once for the test JVM on 443 as
 * application.properties sets it: the library keeps its connections to the API host across
 * contexts, so the stand-in must not stop and start again under them.
 */
final class WxApiStandInOnce {

	private static WxApiStandIn standIn;

	static synchronized void start() throws Exception {
		if (standIn == null) {
			WxApiStandIn s = new WxApiStandIn(Collections.singletonMap("wx2dbfa1d0bb3cc44b", "82b9c4d26ba73224f1731ed735b2090b"));
			s.start(443, "stubs/wxapi/keystore.p12", "changeit");
			standIn = s;
		}
	}
}
