/*
 * Fills controller parameters of type CurrentUserFormViewList with the form and entry keys that
 * the logged-in operator may view. It needs a request attribute "sessionInfo" holding an
 * ISessionInfo and takes the operator id from it. On the first call in an HTTP session, it reads
 * the operator's own form keys from SYS_OPERATORFORMRIGHTS and the entry keys of the operator's
 * roles, which RoleService supplies, from SYS_RoleEntryRights, then caches the combined list under
 * formListRight. Later calls reuse that list, so rights changed afterwards are not seen until the
 * attribute is removed or the session ends. Query errors are logged and produce partial or empty
 * sets, which are cached like any other result.
 */
package com.vellelia.yigo2.distro.portal.config.web;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.service.RoleService;
import com.vellelia.yigo2.distro.portal.struc.resolver.CurrentUserFormViewList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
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
 * 获取右边页面权限解析器
 */
@Configuration
public class CurrentUserFormViewResolver implements HandlerMethodArgumentResolver {

    private static final Logger logger = LoggerFactory.getLogger(CurrentUserFormViewResolver.class);
    /**
     * Session attribute key for the cached list; removing this attribute makes the next request
     * query the database again.
     */
    public static final String FORM_LIST_RIGHT = "formListRight";

    @Autowired
    private RoleService roleService;

    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        // Compares classes with ==, so only the exact type matches and subclasses are not resolved
        // here.
        Class<?> parameterType = methodParameter.getParameterType();
        if (CurrentUserFormViewList.class == parameterType) {
            return true;
        }
        return false;
    }

    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) throws Exception {
        // Fails at once if the request is not a servlet request. getSession() creates a session if
        // none exists.
        HttpServletRequest request = Objects.requireNonNull(nativeWebRequest.getNativeRequest(HttpServletRequest.class));
        HttpSession session = request.getSession();
        // Must be set earlier in the request; without it every parameter of this type fails with a
        // RuntimeException.
        ISessionInfo sessionInfo = (ISessionInfo) request.getAttribute("sessionInfo");
        if (sessionInfo == null) {
            throw new RuntimeException("当前用户未登录");
        }
        //登陆userId
        Long loginUserId = sessionInfo.getOperatorID();

        CurrentUserFormViewList formViewList = new CurrentUserFormViewList();

        @SuppressWarnings("unchecked")
        List<String> result = (List<String>)session.getAttribute(FORM_LIST_RIGHT);

        //查询角色、用户表单权限
        if (result == null) {
            // The list is stored only after findAllFormListByUserId returns; if RoleService
            // throws, nothing is cached and the next request tries again.
            result = new ArrayList<>();
            findAllFormListByUserId(loginUserId, result);
            session.setAttribute(FORM_LIST_RIGHT, result);
        }

        // The same list object stays in the session, so a handler that changes it changes the
        // cached rights.
        formViewList.setFormViewList(result);

        return formViewList;
    }

    private void findAllFormListByUserId(Long loginUserId, List<String> result) {

        //1.根据userId找到所有该用户所能查看的表单
        Set<String> userFormKeys = getFormKeyByUserId(loginUserId);

        //2.找到用户的所有角色
        List<Long> roleIds =roleService.getRoleIdsByUserId(loginUserId);

        //3.获取所有角色的entryKey
        Set<String> entryKeys = getEntryKeysByRoleIds(roleIds);

        // The operator's own keys come first, then role keys. Each set holds no duplicates, but a
        // key found in both sets appears twice, and order within a set is not fixed.
        result.addAll(userFormKeys);
        result.addAll(entryKeys);
    }

    private Set<String> getEntryKeysByRoleIds(List<Long> roleIds){
        return SessionUtils.processWithContext(null,ctx->{
            // An empty role list joins to "", which is blank, so the query is skipped and an empty
            // set is returned; a null list throws here.
            String roleIdsStr = StringUtils.join(roleIds.toArray(), ",");
            Set<String> entryKeys = new HashSet<>();
            if(StringUtils.isNotBlank(roleIdsStr)){
                // 每个角色一个占位符
                String placeholders = StringUtils.repeat("?", ",", roleIds.size());
                String sql ="select ENTRYKEY from SYS_RoleEntryRights where ROLEID in (" + placeholders + ")";
                try {
                    DataTable dt = ctx.getDBManager().execPrepareQuery(sql, roleIds.toArray());
                    // Moves the cursor back to before the first row so that the while loop visits
                    // every row.
                    dt.beforeFirst();
                    while (dt.next()){
                        String entrykey = dt.getString("ENTRYKEY");
                        entryKeys.add(entrykey);
                    }
                    // After an error the catch falls through to the return below, which gives back
                    // the keys read so far.
                    return entryKeys;
                }catch (Throwable throwable){
                    logger.error("获取当前用户下所有角色的entryKey时出错",throwable);
                }
            }
            return entryKeys;
        });
    }

    /**
     * 根据userId找到该用户能查看的表单
     * @param loginUserId   loginUserId
     * @return              Set<String>
     */
    private Set<String> getFormKeyByUserId(Long loginUserId){
        return  SessionUtils.processWithContext(null,ctx->{
            Set<String> formKeys =new HashSet<>();
            // A stored FORMKEY may carry a path prefix, which the loop removes.
            String sql = "select FORMKEY from SYS_OPERATORFORMRIGHTS where OPERATORID = ?";
            try {
                DataTable dt = ctx.getDBManager().execPrepareQuery(sql, new Object[]{loginUserId});
                dt.beforeFirst();
                while (dt.next()){
                    String formkeyStr = dt.getString("FORMKEY");
                    // Keeps the text after the last "/", e.g. "a/b/Form1" gives "Form1". A null key
                    // throws. The catch below ends the loop, and only the keys read so far are returned.
                    String formKey = formkeyStr.substring(formkeyStr.lastIndexOf("/")+1);
                    formKeys.add(formKey);
                }
                return formKeys;
            }catch (Throwable throwable){
                logger.error("获取当前角色所能查看的表单时失败",throwable);
            }
            return formKeys;
        });
    }

}
