package com.vellelia.yigo.mid.para;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: hands the Spring settings and beans to the stand-in's static
 * helpers (SysPara, SMSConfig, SMSUtil, AttachmentUtil).
 */
@Component
public class HostSpringContext implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static Environment getEnvironment() {
		return context.getEnvironment();
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}
}
