/*
 * Serves the save endpoints for the supplier's own data under /portal/supplier/pri. Each handler
 * reads the client ID from the request through LoginUtil. It then runs the matching
 * SupplierPriService save method inside SessionUtils.processWithContext with that client's
 * context. The save result's toString is wrapped in a success ServiceResult. The three handlers
 * differ only in which service method they call, and each passes the raw JSON body through
 * unchanged. Because @RequestMapping names no HTTP method, any method reaches these paths.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.service.SupplierPriService;
import com.vellelia.yigo2.distro.portal.util.web.LoginUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *  供应商-私有接口
 */
@RestController
@RequestMapping("/portal/supplier/pri")
public class SupplierPriController {

    /**
     * Field-injected; used by all three save handlers.
     */
    @Autowired
    private SupplierPriService supplierPriService;

    /**
     * 供应商基本信息维护保存接口
     * @param request
     * @param json
     * @return
     */
    @RequestMapping("/saveBasicInfo")
    public ServiceResult<Object> saveBasicInfo(HttpServletRequest request, @RequestBody JSONObject json) {
        // The client ID ties the save to the caller's session context.
        String clientID = LoginUtil.getClientID(request);
        return SessionUtils.processWithContext(clientID, context -> {
            Object saveResult = supplierPriService.saveBasicInfo(context, json);
            // The service must return a non-null value, because toString is called on it.
            return ServiceResult.success(saveResult.toString());
        });
    }

    /**
     * 供应商信息维护保存接口
     * @param request
     * @param json
     * @return
     */
    @RequestMapping("/saveSupplierInfo")
    public ServiceResult<Object> saveSupplierInfo(HttpServletRequest request, @RequestBody JSONObject json) {
        String clientID = LoginUtil.getClientID(request);
        return SessionUtils.processWithContext(clientID, context -> {
            Object saveResult = supplierPriService.saveSupplierInfo(context, json);
            return ServiceResult.success(saveResult.toString());
        });
    }

    /**
     * Follows the same pattern as the two handlers above, but calls saveDetailInfo.
     */
    @RequestMapping("/saveDetailInfo")
    public ServiceResult<Object> saveDetailInfo(HttpServletRequest request, @RequestBody JSONObject json) {
        String clientID = LoginUtil.getClientID(request);
        return SessionUtils.processWithContext(clientID, context -> {
            Object saveResult = supplierPriService.saveDetailInfo(context, json);
            return ServiceResult.success(saveResult.toString());
        });
    }
}
