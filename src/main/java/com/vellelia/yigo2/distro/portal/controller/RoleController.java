/*
 * Exposes role management under the role mapping. Each POST handler passes path values, body
 * values or the session login user to RoleService and returns its ServiceResult unchanged. Only
 * saveRole checks its body with @Valid; updateRole binds its RoleVo without validation.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.service.RoleService;
import com.vellelia.yigo2.distro.portal.struc.RoleVo;
import com.vellelia.yigo2.distro.portal.struc.params.AddRoleForSubParams;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色控制器
 *
 */
@RestController
@RequestMapping(SrmRequestMappingUrl.URL_ROLE)
public class RoleController {

    /**
     * Set through the constructor and is the controller's only dependency.
     */
    private final RoleService roleService;

    public RoleController(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * 角色添加给子系统
     *
     * @param params 参数，包含角色id和子系统id列表
     * @return 返回添加结果
     */
    @PostMapping("/addToSubs")
    public ServiceResult<Object> addRoleForSubList(SessionLoginUser loginUser, @RequestBody AddRoleForSubParams params) {
        // Only the role id and the subsystem id list from the body reach the service; the login
        // user is bound but not passed on.
        return roleService.addRoleForSubList(params.getRoleId(), params.getSubIds());
    }


    /**
     * 保存角色
     *
     * @param loginUser 当前登陆用户信息
     * @param roleVo    角色的vo
     * @return 返回添加结果
     */
    @PostMapping("/add")
    public ServiceResult<Object> saveRole(SessionLoginUser loginUser, @RequestBody @Valid RoleVo roleVo) {
        // Because of @Valid, Spring rejects a RoleVo that breaks its constraints before this
        // method runs.
        return roleService.saveRole(loginUser, roleVo);
    }

    /**
     * 获取公有角色
     *
     * @return 返回公有角色
     */
    @PostMapping("/list/public")
    public ServiceResult<Object> queryPubRole() {
        // Takes no user argument, so every caller gets the same public role result.
        return roleService.queryPubRole();
    }

    /**
     * 通过用户信息获取其私有角色
     *
     * @param loginUser 当前登陆用户信息
     * @return 返回其私有角色
     */
    @PostMapping("/list/private")
    public ServiceResult<Object> queryPrivateRole(SessionLoginUser loginUser) {
        // The session user decides whose private roles are returned.
        return roleService.queryPrivateRole(loginUser);
    }


    /**
     * 删除私有角色
     *
     * @param loginUser 当前登陆用户信息
     * @param roleId    角色的id
     * @return 返回删除结果
     */
    @PostMapping("/del/private/{roleId}")
    public ServiceResult<Object> delPrivateRole(SessionLoginUser loginUser, @PathVariable Long roleId) {
        // The session user is passed with the role id so the service can tie the deletion to that
        // user.
        return roleService.delPrivateRole(loginUser, roleId);
    }

    /**
     * 根据id查询一个角色
     *
     * @param id 角色id
     * @return 返回id对应的角色
     */
    @PostMapping("/{id}")
    public ServiceResult<Object> getRoleById(@PathVariable int id) throws Throwable {
        // The id is bound from the path as an int, and anything the service throws propagates as a
        // Throwable.
        return roleService.findRoleById(id);
    }

    /**
     * 根据RoleVo修改角色信息
     *
     * @param roleVo 角色vo
     * @return 修改结果
     */
    @PostMapping("/update")
    public ServiceResult<Object> updateRole(@RequestBody RoleVo roleVo) {
        // Without @Valid, the body's fields reach the service exactly as they were bound.
        return roleService.updateRole(roleVo);
    }

    /**
     * 根据用户信息获取全部角色
     *
     * @param loginUser 当前登陆用户信息
     * @return 对应角色的列表
     */
    @PostMapping("/all")
    public ServiceResult<Object> getRoleList(SessionLoginUser loginUser) {
        // All roles are resolved from the session user alone.
        return roleService.findAllRoles(loginUser);
    }
}
