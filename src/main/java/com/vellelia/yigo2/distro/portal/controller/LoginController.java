/*
 * Handles portal login, the lookup done before login, logout and the display-name lookup, each
 * returning a JSON map. A client first posts a phone or email to getlogintimes and gets back the
 * login count and a key from LoginUtil.buildDESKey. The login request then carries form data
 * encrypted under a fixed prefix plus LoginUtil.getDESKey(request). That data is decrypted, parsed
 * and handed to LoginUtil.doSiteLogin, whose result map also drives the login cookie. Each handler
 * that opens a DefaultContext closes it in its finally block.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.common.i18n.DefaultLocale;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.util.DESUtil;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登陆相关的控制器
 *
 */
@RestController
@RequestMapping("")
public class LoginController {

    /**
     * 登录动作
     *
     * @param request
     * @param json            包括加密的表单数据（手机号或邮箱、登录验证码、验证码模式等）
     * @param response
     * @return
     * @throws Throwable
     */
    @RequestMapping(value = "/portal/login")
    public Map<String, Object> doSiteLogin(HttpServletRequest request, @RequestBody JSONObject json, HttpServletResponse response) throws Throwable {
        Map<String, Object> result = new HashMap<>();
        // 获取com.vellelia.yigo.mid.base.DefaultContext
        DefaultContext context = ContextBuilder.create();
        try {
            // 获取传入的加密的表单
            String jsonDataStr = json.getString("formData");
            // 将json中的数据进行解密
            jsonDataStr = DESUtil.decrypt(jsonDataStr, "portal_key" + LoginUtil.getDESKey(request));
            JSONObject data = JSON.parseObject(jsonDataStr);
            // 验证码模式
            int validateType = data.getInteger("validateType");
            // 用户编码、手机号或邮箱
            String userCodeOrmobileOrEmail = data.getString("phoneOrEmail");
            // 短信登录验证码
            String smsCode = data.getString("smsCode");
            // 图片验证码
            String imgCode = data.getString("imgCode");
            // 执行登陆操作
            result = LoginUtil.doSiteLogin(context, request, userCodeOrmobileOrEmail, smsCode, validateType, imgCode);
        } catch (Exception e) {
            // Decryption, parsing and login failures are all rethrown wrapped in a plain
            // Exception. The finally block still closes the context, and no cookie is set.
            throw new Exception(e);
        } finally {
            context.close();
        }
        // Runs only when login returned without throwing. It builds the cookie from the login
        // result and the application's context path, after the context is already closed.
        LoginUtil.setLoginCookie(request.getContextPath(), result, response);
        return result;
    }

    /**
     * 根据手机号或邮箱，返回已登陆次数和登录密钥
     *
     * @param request
     * @param json
     * @return
     * @throws Throwable
     */

    @RequestMapping(value = "/portal/getlogintimes")
    public Map<String, Object> getLoginTimes(HttpServletRequest request, @RequestBody JSONObject json) throws Throwable {
        Map<String, Object> result = new HashMap<>();
        DefaultContext context = ContextBuilder.create();
        try {
            String mobile = json.getString("phoneOrEmail");
            // Each call opens its own context just to read the count for the given phone or email.
            result.put("logintimes", LoginUtil.getLoginTimes(context, mobile));
            // Supplies the key the client later uses to encrypt the login form.
            result.put("loginkey", LoginUtil.buildDESKey(request));
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            context.close();
        }
        return result;
    }

    /**
     * 退出登录
     *
     * @param request
     * @param response
     * @return
     * @throws Throwable
     */
    @RequestMapping(value = "/portal/logOut")
    public Map<String, Object> doLogOut(HttpServletRequest request, HttpServletResponse response) throws Throwable {
        Map<String, Object> result = new HashMap<>();
        DefaultContext context = ContextBuilder.create();
        try {
            // Logout work done through the context is committed explicitly on the next line before
            // success is reported.
            LoginUtil.logOut(context, request, response);
            // 提交事务
            context.getDBManager().commit();
            result.put("success", true);
        } catch (Exception e) {
            // On any failure the map goes back without a success entry, so the caller gets an
            // empty object instead of an error. The finally block still closes the context.
            return result;
        } finally {
            context.close();
        }
        return result;
    }

    /**
     * 返回登陆人姓名
     *
     * @param request
     * @return
     * @throws Throwable
     */
    @RequestMapping(value = "/portal/getUserName")
    public Map<String, Object> getUserName(HttpServletRequest request) throws Throwable {
        // A request with no client ID still answers success true, with an empty user name.
        String clientID = LoginUtil.getClientID(request);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        if (clientID == null) {
            result.put("username", "");
            return result;
        }

        ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
        // A client ID without a live login session gets the same empty-name answer.
        if (sessionInfo == null) {
            result.put("username", "");
            return result;
        }
        // Read outside the callback so the query inside can bind it as SrcLangOID.
        long operatorID = sessionInfo.getOperatorID();
        return SessionUtils.processWithContext(clientID, new SessionUtils.YigoRunnable<Map<String, Object>>() {
            @Override
            public Map<String, Object> run(DefaultContext ctx) throws Throwable {
                // Uses the context's locale, or the default locale when that is blank, so the name
                // is taken from the row for the matching language.
                String lang = StringUtils.isBlank(ctx.getEnv().getLocale()) ? DefaultLocale.getDefaultLocale().getLocale() : ctx.getEnv().getLocale();
                String sql = "select name from sys_operator_t where SrcLangOID = ? and Lang=? ";
                DataTable dt = ctx.getDBManager().execPrepareQuery(sql, operatorID, lang);
                String userName = "";
                // Only the first matching row is read. If no row matches, the name stays empty.
                if (dt.first()) {
                    userName = dt.getString("name");
                }
                result.put("username", userName);
                return result;
            }
        });
    }
}
