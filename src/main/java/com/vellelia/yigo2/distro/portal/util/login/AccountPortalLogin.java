/*
 * Checks an account name and password against SYS_Operator and returns a result map; it is the
 * account variant of PortalLogin that LoginUtil.doSiteLogin gets from PortalLoginFactory. It finds
 * the operator by its client-prefixed code and rejects a missing or locked account. It then
 * decrypts the stored password and compares it with the verification key, adding one to the
 * failure counter on a mismatch and resetting it to zero on a match. A failure map holds "success"
 * false and an "error" text, while a success map holds the code, name and phone but no "success"
 * key.
 */
package com.vellelia.yigo2.distro.portal.util.login;

import com.vellelia.yigo.common.i18n.DefaultLocale;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo2.distro.portal.util.SpringContextUtil;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;
import com.vellelia.yigo2.distro.portal.util.web.RegisterUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户名密码登录
 */
public class AccountPortalLogin implements PortalLogin {
    

    @Override
    public Map<String, Object> login(LoginParaBo loginParaBo) throws Throwable {
        return check(loginParaBo);
    }

    /**
     * 帐号密码登录
     * @param loginParaBo
     * @return
     * @throws Throwable
     */
    private Map<String,Object> check(LoginParaBo loginParaBo) throws Throwable
    {
        Map<String, Object> result = new HashMap<String, Object>();
        DefaultContext context = loginParaBo.getContext();
        Env env = context.getEnv();
        // The left join keeps the operator when no translated row exists for lang, which leaves
        // userName null; the aliases are the names read back from dt further down.
        String sql = "select u.Mobile as phonenumber, u.oid as yigoUserID,u.Code as yigoCode, t.Name as userName,u.logintimes, u.password from SYS_Operator u "
                + "left join SYS_Operator_t t on u.OID=t.SrcLangOID and t.Lang=? where u.Code=?";
        // StringUtils.isBlank treats null, empty and whitespace-only locales alike, so each of
        // them falls back to the default locale.
        String lang = StringUtils.isBlank(env.getLocale()) ? DefaultLocale.getDefaultLocale().getLocale()
                : env.getLocale();
        // Operator codes are stored with the client ID as prefix; for example, client ID "C1" and
        // account "alice" query Code "C1_alice".
        DataTable dt = loginParaBo.getContext().getDBManager().execPrepareQuery(sql,new Object[] {lang,SpringContextUtil.getformRightClientID() + "_" + loginParaBo.getBusinessAccount()});
        // 账号不存在
        if( dt.size() == 0)
        {
            result.put("success", false);
            result.put("error","当前账号不存在");
            return result;
        }
        // Moves the cursor to the first row so the getInt and getString calls below have a row to
        // read.
        dt.first();
        // 验证用户累计输入密码是否超过限制5次
        if(dt.getInt("logintimes") >= 5)
        {
            // The lock is checked before the password, so a locked account is refused even with
            // the right password and its counter is left unchanged; logintimes 5 or more blocks
            // every attempt.
            result.put("success", false);
            result.put("error","登陆失败五次，账号锁定，请采用短信验证码登陆");
            return result;
        }
        // 验证密码是否正确
        String pwd = RegisterUtil.decryptByPrivate(loginParaBo.getContext(), dt.getString("password"));
        // A blank key is refused before equals is reached, and the comparison is exact and
        // case-sensitive.
        if(StringUtils.isBlank(loginParaBo.getVerificationKey()) || !pwd.equals(loginParaBo.getVerificationKey()) )
        {
            // The counter is raised from the value just read; for example, a stored 4 becomes 5,
            // so the next attempt hits the lock above. The new count is also returned so the
            // caller can show it.
            LoginUtil.updLoginTimes(loginParaBo.getContext(), dt.getString("yigocode"), dt.getInt("logintimes") + 1);
            result.put("success", false);
            result.put("error","密码不正确");
            result.put("logintimes",dt.getInt("logintimes") + 1);
            return result;
        }
        // 返回用户相关信息
        LoginUtil.updLoginTimes(loginParaBo.getContext(), dt.getString("yigocode"), 0);
        result.put(LoginUtil.YIGO_CODE_KEY, dt.getString("yigocode"));
        result.put(LoginUtil.USER_NAME_KEY, dt.getString("userName"));
        result.put(LoginUtil.USER_PHONE_KEY, dt.getString("phonenumber"));
        return result;
    }

}
