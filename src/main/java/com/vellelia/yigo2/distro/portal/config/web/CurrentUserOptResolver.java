/*
 * Builds a CurrentUserOptList argument for controller methods from the operation rights of the
 * logged-in operator. supportsParameter picks the parameter by its exact type. resolveArgument
 * reads the operator ID from the sessionInfo request attribute and calls getAllOptRights. That
 * method joins the rights granted to the operator directly with the rights granted through its
 * roles, using the two injected services.
 */
package com.vellelia.yigo2.distro.portal.config.web;

import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo2.distro.portal.service.OptRightService;
import com.vellelia.yigo2.distro.portal.service.RoleService;
import com.vellelia.yigo2.distro.portal.struc.OptRight;
import com.vellelia.yigo2.distro.portal.struc.resolver.CurrentUserOptList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * @description: 当前用户页面操作权限解析器
 **/
@Configuration
public class CurrentUserOptResolver implements HandlerMethodArgumentResolver {
    private static final Logger logger = LoggerFactory.getLogger(CurrentUserOptResolver.class);
    @Autowired
    private OptRightService optRightService;
    @Autowired
    private RoleService roleService;

    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        Class<?> parameterType = methodParameter.getParameterType();
        // The type check uses ==, so a subclass or supertype of CurrentUserOptList does not match
        // here.
        if (CurrentUserOptList.class == parameterType) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the form view resolver, operation rights are queried again on every request and are
     * not cached in the session.
     */
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer container, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
        // Fails at once if the request is not a servlet request.
        ISessionInfo sessionInfo = (ISessionInfo) Objects.requireNonNull(request).getAttribute("sessionInfo");
        // With no sessionInfo attribute, no operator is known; the RuntimeException stops argument
        // resolution, so the handler method is not run.
        if (sessionInfo == null) {
            throw new RuntimeException("当前用户未登录");
        }
        //当前登陆用户userId
        Long loginUserId = sessionInfo.getOperatorID();

        //根据userId和roleId获取所有操作权限
        Set<OptRight> allOptRights = getAllOptRights(loginUserId);

        CurrentUserOptList currentUserOptList = new CurrentUserOptList();
        // Copied from a HashSet, so the order of rights in the list is not defined.
        currentUserOptList.setOptRights(new ArrayList<>(allOptRights));

        return currentUserOptList;
    }


    /**
     * 获取当前用户的所有操作权限
     * @param loginUserId   当前登陆userId
     * @return              Set<OptRight>
     */
    private Set<OptRight> getAllOptRights(Long loginUserId) {
        //根据当前登陆用户userId获取信息
        Set<OptRight> optByUserId = optRightService.getOptByUserId(loginUserId);
        // The role IDs of the same operator are fetched first, because getOptByRoleIds needs them.
        List<Long> roleIdsByUserId = roleService.getRoleIdsByUserId(loginUserId);
        Set<OptRight> optByRoleIds =optRightService.getOptByRoleIds(roleIdsByUserId);

        //保存最终结果
        Set<OptRight> result = new HashSet<>();
        // The rights are merged into a HashSet, so a right granted both directly and through a
        // role is kept once, as far as OptRight's equals and hashCode treat the two as equal.
        result.addAll(optByUserId);
        result.addAll(optByRoleIds);

        return result;
    }

}
