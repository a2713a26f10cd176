/*
 * Serves the left-side menu for the current user: the client ID cookie and the session user are
 * passed to EntryService, and the returned list is wrapped in a success ServiceResult.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.service.EntryService;
import com.vellelia.yigo2.distro.portal.struc.LeftEntryVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import java.util.List;

import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 左侧菜单配置控制器
 *
 */
@RestController
@RequestMapping(SrmRequestMappingUrl.URL_ENTRY)
public class EntryController {

    /**
     * Set once through the constructor and is the only state the controller holds.
     */
    private final EntryService entryService;

    public EntryController(EntryService entryService) {
        this.entryService = entryService;
    }

    /**
     * 获取左侧菜单项
     *
     * @param clientID  客户端ID，可不传，默认为空字符串
     * @param loginUser 当前用户信息
     * @return 左侧菜单列表
     */
    @RequestMapping("/list")
    public ServiceResult<List<LeftEntryVo>> findCurrentEntry(
            @CookieValue(value = "clientID", defaultValue = "") String clientID,
            SessionLoginUser loginUser) throws Throwable {
        // When the clientID cookie is missing, the service receives an empty string rather than
        // null, because of the cookie default above.
        List<LeftEntryVo> leftEntryList = entryService.getLeftEntryList(clientID, loginUser);
        return ServiceResult.success(leftEntryList);
    }

}
