/*
 * Spring configuration that adds the WeChat MP solution to the Yigo startup configuration and
 * supplies fallback beans for attachment storage and for handling callback messages. The fallback
 * beans are created only when no other bean of the same type exists, so an application overrides
 * one by declaring its own.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.intf.WxFileStorage;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.impl.DefaultMpAppCallbackMessageHandler;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.impl.DefaultWxMpFileStorage;
import com.vellelia.yigo2.distro.bootsupport.wechat.mp.intf.MpAppCallbackMessageHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The whole configuration is active only when vellelia.wechat.mp.enable is "true" (in any case). If the
 * property is missing, none of these beans exist.
 */
@Configuration
@ConditionalOnProperty(name = "vellelia.wechat.mp.enable", havingValue = "true")
public class WxMpServiceContextBean {


    /**
     * Spring Boot skips this bean only when vellelia.wechat.mp.useDefaultSolution is set to
     * "false"; a missing property still registers it.
     */
    @Bean
    @ConditionalOnProperty(prefix = "vellelia.wechat.mp", value = "useDefaultSolution", matchIfMissing = true)
    public YigoRawConfiger appendAccessLogSolution() {
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                // The solution's metadata is read through the Spring-resource resolver factory,
                // with the classpath folder passed as its parameters.
                context.addSolution("sln-wechat-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/wechat-mp-solution"));
            }
        };
    }

    /**
     * Any WxFileStorage bean defined elsewhere replaces this default.
     */
    @ConditionalOnMissingBean
    @Bean
    public WxFileStorage getWxFileStorage() {
        // Stores WeChat MP attachments in the WechatMpAttachment table instead of the shared
        // table.
        return new DefaultWxMpFileStorage();
    }


    /**
     * Any MpAppCallbackMessageHandler bean defined elsewhere replaces this default echo handler.
     */
    @ConditionalOnMissingBean
    @Bean
    public MpAppCallbackMessageHandler getCpCallBackMessageHandler() {
        // Builds a synchronous router rule whose reply quotes the received text back to the
        // sender.
        return new DefaultMpAppCallbackMessageHandler();
    }

}
