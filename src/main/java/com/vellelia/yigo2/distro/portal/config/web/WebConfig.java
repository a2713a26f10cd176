/*
 * Registers the three custom argument resolvers with Spring MVC so that controller methods can
 * declare the parameter types those resolvers support. Spring MVC checks resolvers added here
 * after its built-in ones, and checks these three in the order they are added.
 */
package com.vellelia.yigo2.distro.portal.config.web;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {
    @Autowired
    private CurrentUserFormViewResolver formViewResolver;
    @Autowired
    private SessionLoginUserResolver sessionLoginUserResolver;
    @Autowired
    private CurrentUserOptResolver optResolver;

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // 将我们自定义的参数解析器添加到参数解析器集合中
        resolvers.add(formViewResolver);
        resolvers.add(sessionLoginUserResolver);
        resolvers.add(optResolver);
    }
}
