/*
 * Serves role-based rights for the portal: entry lists and per-form button rights. Most handlers
 * first resolve the current user's role ids through RoleService and pass them to
 * SiteRightsService. OptRightService supplies the operation rights of a role set, which
 * SiteRightsService turns into a button list for a form key. For the current user, that list is
 * reduced to selected buttons whose key starts with the configured site prefix. The role-and-form
 * variant returns the list unfiltered.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.service.EntryService;
import com.vellelia.yigo2.distro.portal.service.OptRightService;
import com.vellelia.yigo2.distro.portal.service.RoleService;
import com.vellelia.yigo2.distro.portal.service.SiteRightsService;
import com.vellelia.yigo2.distro.portal.struc.OptRight;
import com.vellelia.yigo2.distro.portal.struc.OptVo;
import com.vellelia.yigo2.distro.portal.struc.SiteEntryVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 权限控制器
 */
@RestController
@RequestMapping(SrmRequestMappingUrl.URL_RIGHTS)
public class SiteRightsController {

    /**
     * Provides the site button prefix used when filtering the current user's buttons.
     */
    private final FormRightConfig formRightConfig;
    private final SiteRightsService siteRightsService;
    private final RoleService roleService;
    private final OptRightService optRightService;
    private final EntryService entryService;

    public SiteRightsController(FormRightConfig formRightConfig, SiteRightsService siteRightsService, RoleService roleService, OptRightService optRightService, EntryService entryService) {
        this.formRightConfig = formRightConfig;
        this.siteRightsService = siteRightsService;
        this.roleService = roleService;
        this.optRightService = optRightService;
        this.entryService = entryService;
    }

    /**
     * 根据userId获取基础配置
     *
     * @param loginUser
     * @return
     */
    @PostMapping("/entry")
    public ServiceResult<Object> getSiteRights(SessionLoginUser loginUser) throws Throwable {
        // All of the session user's role ids are gathered, and the service builds the site rights
        // from them.
        Long id = loginUser.getId();
        List<Long> roleIds = roleService.getRoleIdsByUserId(id);
        // 获取基础的入口
        return ServiceResult.success(siteRightsService.getSiteRights(roleIds));
    }

    /**
     * 根据角色获取其对应的系统入口列表
     *
     * @param loginUser 当前登陆用户
     * @param roleId    角色id
     * @return 入口列表
     */
    @PostMapping(value = "/role/entry/list/{roleId}")
    public ServiceResult<Object> getRoleSiteList(SessionLoginUser loginUser, @PathVariable Long roleId) throws Throwable {
        // The requested role is wrapped in a one-element list and sent together with the caller's
        // own roles. For example, caller roles [1, 2] and path role 7 reach the service as ([1,
        // 2], [7]).
        List<Long> roleIds = new ArrayList<>();
        roleIds.add(roleId);
        List<Long> roleIdsByUserId = roleService.getRoleIdsByUserId(loginUser.getId());
        return siteRightsService.getRoleSiteList(roleIdsByUserId, roleIds);
    }

    /**
     * 根据角色信息获取其对应的入口
     *
     * @param loginUser 当前登陆用户
     * @param roleId    角色id
     * @return 入口列表
     */
    @PostMapping(value = "/role/entry/Items/{roleId}")
    public ServiceResult<Object> getSiteList(SessionLoginUser loginUser, @PathVariable Long roleId) throws Throwable {
        // Built the same way as the entry list above, but asks the service for entry items
        // instead.
        List<Long> roleIds = new ArrayList<>();
        roleIds.add(roleId);
        List<Long> roleIdsByUserId = roleService.getRoleIdsByUserId(loginUser.getId());
        return siteRightsService.getRoleSiteItems(roleIdsByUserId, roleIds);
    }

    /**
     * 根据登录人查询表单上所拥有的按钮权限
     *
     * @param loginUser 当前登陆用户
     * @param formKey   表单key
     * @return 按钮列表
     */
    @PostMapping(value = "/formKey/{formKey}")
    public ServiceResult<Object> getBillOptRights(SessionLoginUser loginUser, @PathVariable String formKey) throws Throwable {
        //目前不对左侧菜单进行过滤，只过滤了按钮权限
        Long id = loginUser.getId();
        List<Long> roleList = roleService.getRoleIdsByUserId(id);
        // Collected as a set of operation rights across every role the user holds.
        Set<OptRight> optByRoleId = optRightService.getOptByRoleIds(roleList);
        List<OptVo> billOptRights = siteRightsService.getBillOptRights(formKey, optByRoleId);

        // 只保留已选中且以站点按钮前缀开头的按钮
        for (int i = billOptRights.size() - 1; i >= 0; i--) {
            // Walking from the end keeps removal safe for the indexes still to visit. With [A, B,
            // C], removing B at index 1 leaves A at index 0 unchanged for the next step.
            OptVo optVo = billOptRights.get(i);
            // A button is dropped when it is unselected, or when its key lacks the site prefix
            // even though it is selected.
            if (!optVo.isSelected() || !optVo.getKey().startsWith(formRightConfig.getSiteOptPrefix())) {
                billOptRights.remove(i);
            }
        }

        return ServiceResult.success(billOptRights);
    }

    /**
     * 根据角色和表单信息获取按钮列表
     *
     * @param loginUser 当前登陆用户
     * @param roleId    角色id
     * @param formKey   表单key
     * @return 按钮列表
     */
    @PostMapping(value = "/roleAndForm/{roleId}/{formKey}")
    public ServiceResult<Object> getBillOptRights(SessionLoginUser loginUser, @PathVariable Long roleId, @PathVariable String formKey) throws Throwable {
        // Only the path role is used, not the caller's roles, and the resulting list is returned
        // without the selected or prefix filter.
        List<Long> roleList = new ArrayList<>();
        roleList.add(roleId);
        Set<OptRight> optByRoleId = optRightService.getOptByRoleIds(roleList);
        return ServiceResult.success(siteRightsService.getBillOptRights(formKey, optByRoleId));
    }

    /**
     * 修改对应角色的子系统单据权限
     *
     * @param loginUser 当前登陆用户
     * @param siteEntryVo 实体vo
     * @return 返回修改结果
     */
    @PostMapping(value = "/save")
    public ServiceResult<Object> saveBillOptRights(SessionLoginUser loginUser, @RequestBody SiteEntryVo siteEntryVo) throws Throwable {
        // The session user and the submitted entry VO are handed straight to the service, which
        // performs the save.
        return siteRightsService.saveBillOptRights(loginUser, siteEntryVo);
    }

    /**
     * 初始化供应商角色
     *
     * @param roleId 角色id
     * @return 返回初始化结果
     */
    @PostMapping(value = "/save/all/{roleId}")
    public ServiceResult<Object> saveBillOptRights(@PathVariable long roleId) throws Throwable {
        // Overloads saveBillOptRights, with Spring routing by URL. The role id is a primitive long
        // taken from the path.
        return siteRightsService.initSupplierRole(roleId);
    }
}
