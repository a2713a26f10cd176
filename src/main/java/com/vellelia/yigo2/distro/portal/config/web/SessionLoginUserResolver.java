/*
 * Builds a SessionLoginUser argument for controller methods that holds only the logged-in
 * operator's ID. The ID comes from the sessionInfo request attribute. It runs no database query
 * and has no session cache, so the value is read again on every request that needs it.
 */
package com.vellelia.yigo2.distro.portal.config.web;

import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 获取当前用户信息解析器
 */
@Configuration
public class SessionLoginUserResolver implements HandlerMethodArgumentResolver {

    private static final Logger logger = LoggerFactory.getLogger(SessionLoginUserResolver.class);

    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        Class<?> parameterType = methodParameter.getParameterType();
        // The type check uses ==, so only parameters declared exactly as SessionLoginUser are
        // resolved here.
        if (SessionLoginUser.class == parameterType) {
            return true;
        }
        return false;
    }

    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) throws Exception {
        // Not null-checked, unlike the other resolvers. A non-servlet request fails with a
        // NullPointerException below.
        HttpServletRequest request = nativeWebRequest.getNativeRequest(HttpServletRequest.class);
        // Reads sessionInfo from the request attributes, where SRMPortalSessionPerpareFilter puts
        // it. It must be set on the request before the handler runs, or this throws.
        ISessionInfo sessionInfo = (ISessionInfo) request.getAttribute("sessionInfo");
        // A missing attribute throws a RuntimeException, so the handler method is not run for that
        // request.
        if (sessionInfo == null) {
            throw new RuntimeException("当前用户未登录，或登录时间已过期");
        }
        Long loginUserId = sessionInfo.getOperatorID();

        SessionLoginUser loginUser = new SessionLoginUser();
        // Only the ID is set; any other fields of SessionLoginUser keep whatever value its
        // constructor leaves.
        loginUser.setId(loginUserId);

        return loginUser;
    }
}
