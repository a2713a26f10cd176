/*
 * Holds the ApplicationContext in a static field so that static helpers such as MailUtil can fetch
 * beans. Spring sets it when it builds this component. A getBean call before that throws
 * NullPointerException, and a context created later replaces the one held.
 */
package com.vellelia.yigo2.distro.portal.util;

import com.vellelia.yigo2.distro.portal.config.FormRightConfig;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives static code the Spring beans. The context is held once Spring has built this bean.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringContextUtil.applicationContext = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    /**
     * 站点客户端编号 yigo.right.client-id
     */
    public static String getformRightClientID() {
        // The client id is read from the FormRightConfig bean on each call.
        return getBean(FormRightConfig.class).getClientId();
    }
}
