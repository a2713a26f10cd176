package com.vellelia.stubs.wxapi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.Environment;

/**
 * Stand-in for the WeChat API server: starts {@link WxApiStandIn} inside the program when
 * {@code wxapi.stand-in.enabled=true}, for the apps of {@code vellelia.wechat.mp.app-configs[*]}
 * (appid, appsecret). The library reaches it only when the JVM is pointed at it:
 * {@code -Djdk.net.hosts.file=stubs/wxapi/hosts -Djavax.net.ssl.trustStore=stubs/wxapi/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12}.
 */
@Configuration
@ConditionalOnProperty(name = "wxapi.stand-in.enabled", havingValue = "true")
public class WxApiStandInConfiguration {

	@Bean(destroyMethod = "stop")
	public WxApiStandIn wxApiStandIn(Environment env) throws Exception {
		Bindable<List<Map<String, String>>> appConfigs = Bindable.of(ResolvableType.forClassWithGenerics(List.class,
				ResolvableType.forClassWithGenerics(Map.class, String.class, String.class)));
		Map<String, String> apps = new HashMap<>();
		for (Map<String, String> app : Binder.get(env).bind("vellelia.wechat.mp.app-configs", appConfigs)
				.orElse(Collections.<Map<String, String>>emptyList())) {
			apps.put(app.get("appid"), app.get("appsecret"));
		}
		WxApiStandIn standIn = new WxApiStandIn(apps);
		standIn.start(env.getProperty("wxapi.stand-in.port", Integer.class, 443),
				env.getProperty("wxapi.stand-in.key-store", "stubs/wxapi/keystore.p12"),
				env.getProperty("wxapi.stand-in.key-store-password", "changeit"));
		return standIn;
	}
}
