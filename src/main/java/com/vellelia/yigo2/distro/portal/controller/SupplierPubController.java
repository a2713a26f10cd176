/*
 * Serves the public supplier portal endpoints under /portal/supplier/pub: notices, banners, field
 * checks, SMS captcha, registration and password reset. Handlers that need data run inside
 * SessionUtils.processWithContext. getNoticeInfo and getSlideshowList pass the request's client
 * ID, checkCaptcha and forgetPassword pass an empty string, and the notice list, detail and type
 * endpoints pass null. Sending captchas and registering are left wholly to CaptchaService, which
 * receives the raw request. Responses are ServiceResult objects, except for the captcha,
 * registration and password flows, which return plain maps or strings.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.prod.components.communication.sms.util.SMSUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.data.SRMSlideshow;
import com.vellelia.yigo2.distro.portal.service.CaptchaService;
import com.vellelia.yigo2.distro.portal.service.SupplierPubService;
import com.vellelia.yigo2.distro.portal.service.SupplierService;
import com.vellelia.yigo2.distro.portal.struc.SupplierParamCheckVo;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;
import com.vellelia.yigo2.distro.portal.util.web.PasswordUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 供应商-公开接口
 */
@RestController
@RequestMapping("/portal/supplier/pub")
public class SupplierPubController  {

    public final static String VALIDATE_PHONEOREMAIL = "VALIDATE_PHONEOREMAIL";

    /**
     * All services are field-injected. SupplierService is the same service the sub-account
     * controller uses for field checks.
     */
    @Autowired
    private SupplierPubService supplierPubService;

    @Autowired
    private SupplierService supplierService;

    @Autowired
    private CaptchaService captchaService;
    /**
     * 按公告类型获取公告信息
     * @return
     */
    @PostMapping("/getNoticeInfo")
    public ServiceResult<Object> getNoticeInfo(@RequestBody JSONObject json,HttpServletRequest request) {
        // The key is read before the context is entered. A body without NoticeType passes null to
        // the service, because fastjson's getString returns null for a missing key.
        String noticeType = json.getString("NoticeType");
        String clientID = LoginUtil.getClientID(request);
        return SessionUtils.processWithContext(clientID, context -> {
            Object noticeInfo = supplierPubService.getNoticeInfo(context, noticeType);
            // The notice info must be non-null, because toString is called on it.
            return ServiceResult.success(noticeInfo.toString());
        });
    }

    /**
     * 展示Banner图列表
     *
     * @return
     * @throws Throwable
     */
    @PostMapping("/getslideshowlist")
    public ServiceResult<List<Object>> getSlideshowList(@RequestBody JSONObject json,HttpServletRequest request) throws Throwable {
        String clientID = LoginUtil.getClientID(request);
        // An anonymous YigoRunnable does the same job as the lambdas elsewhere. It returns the
        // banner maps from SRMSlideshow, which are wrapped in a ServiceResult after the call.
        List<Object> list = SessionUtils.processWithContext(clientID, new SessionUtils.YigoRunnable<List<Object>>() {
            @Override
            public List<Object> run(DefaultContext context) throws Throwable {
                return SRMSlideshow.getSlideshow(context);
            }
        });
        return ServiceResult.success(list);
    }


    /**
     * 供应商参数校验
     *
     * @param paramCheckVo
     * @return
     */
    @PostMapping("/check")
    public ServiceResult<String> checkParams(@RequestBody SupplierParamCheckVo paramCheckVo) {
        // Performs the same field check as the sub-account endpoint, but without a session.
        return supplierService.checkParams(paramCheckVo.getField(), paramCheckVo.getFieldValue());
    }

    /**
     * 注册页验证码获取
     *
     * @param request
     * @param json
     * @return
     */
    @RequestMapping("/reggetverifi")
    public Map<String, Object> doRegGetVerifi(HttpServletRequest request, @RequestBody JSONObject json) throws Throwable {
        // The map CaptchaService builds is returned to the client as it is.
        return captchaService.regGetVerifi(request, json);
    }

    /**
     * 验证手机验证码
     *
     * @param request
     * @param json
     * @return
     */
    @RequestMapping("/checkCaptcha")
    public String checkCaptcha(HttpServletRequest request, @RequestBody JSONObject json) {
        // Expects the keys captcha, mobilePhoneKey and scene. A missing scene becomes 0, since
        // getIntValue defaults to 0.
        String captcha = json.getString("captcha");
        String mobile = json.getString("mobilePhoneKey");
        int scene = json.getIntValue("scene");
        // Runs with an empty client ID. "success" only when the check found the code.
        String msgID = SessionUtils.processWithContext("", context -> SMSUtil.checkCaptcha(context, mobile, captcha, scene, 5L));
        return msgID != null ? "success" : "fail";
    }

    /**
     * 供应商注册
     *
     * @param request
     * @param response
     * @param json
     * @return
     */
    @RequestMapping("/register")
    public Map<String, Object> doSiteLogin(HttpServletRequest request, HttpServletResponse response, @RequestBody JSONObject json) throws Throwable {
        // Despite the method name, this handler performs registration. The response goes to the
        // service as well, so the service can write to it.
        return captchaService.register(request, json, response);
    }

    /**
     * 供应商忘记密码
     *
     * @param request
     * @param json
     * @return
     */
    @RequestMapping("/forgetPassword")
    public Map<String, Object> forgetPassword(HttpServletRequest request, @RequestBody JSONObject json) throws Throwable {
        // Runs two steps under an empty client ID. validateMsg runs first, and only when it
        // reports success does forgetPassword run. For example, if validation returns
        // success=false, that map is returned as it is and the password is left unchanged.
        return SessionUtils.processWithContext("", context -> {
            Map<String, Object> result = new HashMap<>();
            result = PasswordUtil.validateMsg(request, context, json);
            // The validation map must hold a Boolean under "success". A missing entry would fail
            // when the null is unboxed.
            if ((Boolean) result.get("success")) {
                result = PasswordUtil.forgetPassword(request, context, json);
            }
            return result;
        });
    }
    /**
     * 供应商门户公告列表查询
     */
    @RequestMapping("/queryList")
    public Object queryList(@RequestBody JSONObject json) {
        // Runs with a null client ID. The whole body goes to the service as list criteria.
        return SessionUtils.processWithContext(null, yigoContext -> {
            Object noticeList = supplierPubService.getNoticeList(yigoContext, json);
            return ServiceResult.success(noticeList);
        });
    }

    /**
     * 供应商门户公告通知详情
     */
    @RequestMapping("/detail")
    public Object queryDetailData(@RequestBody JSONObject json) {
        // Also runs with a null client ID. The body goes through unchanged to identify the notice.
        return SessionUtils.processWithContext(null, yigoContext -> {
            Object noticeDetail = supplierPubService.getNoticeDetail(yigoContext, json);
            return ServiceResult.success(noticeDetail);
        });
    }

    /**
     * 供应商门户获取公告类型列表
     */
    @RequestMapping("/queryNoticeTypeInfo")
    public Object queryNoticeTypeInfo() {
        // Takes no input and returns the available notice types.
        return SessionUtils.processWithContext(null, yigoContext -> {
            Object noticeTypes = supplierPubService.getNoticeTypeInfo(yigoContext);
            return ServiceResult.success(noticeTypes);
        });
    }

}
