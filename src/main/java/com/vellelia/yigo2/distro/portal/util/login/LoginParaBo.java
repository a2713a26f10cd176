/*
 * Carries the inputs of one portal login attempt from LoginUtil.doSiteLogin to a PortalLogin
 * implementation. The account login reads the context, business account and verification key. The
 * phone/email login reads those too, plus the request and imgCode for the picture captcha.
 * validateType is the value the factory used to choose the implementation; neither implementation
 * reads it.
 */
package com.vellelia.yigo2.distro.portal.util.login;

import com.vellelia.yigo.mid.base.DefaultContext;

import javax.servlet.http.HttpServletRequest;

/**
 * @Description: // 账号、手机号和邮箱登录参数
 */
public class LoginParaBo {
    // 凭证上下文
    private DefaultContext context;
    // HttpServletRequest
    private HttpServletRequest request;
    // 用户名或手机号或邮箱
    private String businessAccount;
    // 密码或手机验证码或邮箱验证码
    private String verificationKey;
    // 校验方式：0-用户名密码 1-手机号邮箱与验证码
    private int validateType;
    // 验证码图片的值 
    private String imgCode;
    /**
     * Leaves every reference null and validateType at 0, which equals
     * PortalLoginFactory.VALIDATETPTE_ACCOUNT.
     */
    public LoginParaBo() {}
    /**
     * The constructor that doSiteLogin uses; values are stored as given, with no checks.
     */
    public LoginParaBo(DefaultContext context, HttpServletRequest request, String businessAccount, String verificationKey,
            int validateType, String imgCode) {
        super();
        this.context = context;
        this.request = request;
        this.businessAccount = businessAccount;
        this.verificationKey = verificationKey;
        this.validateType = validateType;
        this.imgCode = imgCode;
    }
    public DefaultContext getContext() {
        return context;
    }
    public void setContext(DefaultContext context) {
        this.context = context;
    }
    public HttpServletRequest getRequest() {
        return request;
    }
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
    public String getBusinessAccount() {
        return businessAccount;
    }
    public void setBusinessAccount(String businessAccount) {
        this.businessAccount = businessAccount;
    }
    public String getVerificationKey() {
        return verificationKey;
    }
    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }
    public int getValidateType() {
        return validateType;
    }
    public void setValidateType(int validateType) {
        this.validateType = validateType;
    }
    public String getImgCode() {
        return imgCode;
    }
    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }
}
