/*
 * Logs a user in by email or mobile number with a one-time code instead of a password. It first
 * checks the picture captcha, then finds the operator by email or mobile, depending on
 * MailUtil.isMail. It then checks the code with the mail or SMS captcha service. On success it
 * resets the operator's failure counter and returns the same code, name and phone keys as the
 * account login. Failures return "success" false with an "error" text.
 */
package com.vellelia.yigo2.distro.portal.util.login;

import com.vellelia.distro.prod.components.communication.sms.util.SMSUtil;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.captcha.captcha.util.CaptchaUtil;
import com.vellelia.yigo2.distro.portal.util.MailUtil;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号或者邮箱登录
 */
public class PhoneOrEmailPortalLogin implements PortalLogin {
    @Override
    public Map<String, Object> login(LoginParaBo loginParaBo) throws Throwable {
        return check(loginParaBo);
    }

    private Map<String,Object> check(LoginParaBo loginParaBo) throws Throwable
    {
        Map<String, Object> result = new HashMap<String, Object>();
        // The picture captcha is checked before any database access, under scene LoginUtil.SCENE
        // turned into the string "1002".
        if(!CaptchaUtil.Check(loginParaBo.getRequest(), LoginUtil.SCENE + "", loginParaBo.getImgCode()))
        {
            result.put("success", false);
            result.put("error","图片验证码不正确");
            return result;
        }
        // This one decision picks both the column to search and which captcha service checks the
        // code below.
        boolean isMail = MailUtil.isMail(loginParaBo.getBusinessAccount());
        String whereColumn = isMail ? "Email" : "Mobile";
        // whereColumn is one of two fixed literals, so only the account value is bound as a
        // parameter. Here userName comes from u.Name, not from a translated row.
        String sql =  "select u.Mobile as phonenumber, u.oid as yigoUserID,u.Code as yigoCode, u.Name as userName,u.logintimes, u.password from SYS_Operator u where u." + whereColumn + "=?";
        DataTable dt = loginParaBo.getContext().getDBManager().execPrepareQuery(sql,new Object[] {loginParaBo.getBusinessAccount()});
        // 当前用户不存在
        if( dt.size() == 0)
        {
            result.put("success", false);
            result.put("error","当前用户不存在");
            return result;
        }
        // 校验邮箱或短信验证码
        if(isMail)
        {
            // Both a null and a zero result from the mail check count as a wrong code.
            Long oid = MailUtil.checkCaptcha(loginParaBo.getContext(), loginParaBo.getBusinessAccount(), loginParaBo.getVerificationKey(), LoginUtil.SCENE);
            if(oid == null || oid == 0L)
            {
                result.put("success", false);
                result.put("error","验证码不正确");
                return result;
            }
        }
        else
        {
            // A null message ID from the SMS check counts as a wrong code.
            String msgID = SMSUtil.checkCaptcha(loginParaBo.getContext(), loginParaBo.getBusinessAccount(), loginParaBo.getVerificationKey(), LoginUtil.SCENE, 5L);
            if(msgID == null )
            {
                result.put("success", false);
                result.put("error","验证码不正确");
                return result;
            }
        }
        // If several operators share the email or mobile, the first row returned is used.
        dt.first();
        // Resetting the counter here unlocks an account that five failed password logins had
        // locked, which is what the lock message tells the user to do.
        LoginUtil.updLoginTimes(loginParaBo.getContext(), dt.getString("yigocode"), 0);
        result.put(LoginUtil.YIGO_CODE_KEY, dt.getString("yigocode"));
        result.put(LoginUtil.USER_NAME_KEY, dt.getString("userName"));
        result.put(LoginUtil.USER_PHONE_KEY, dt.getString("phonenumber"));
        return result;
    }
}
