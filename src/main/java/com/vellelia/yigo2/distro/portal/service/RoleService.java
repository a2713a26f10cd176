/*
 * Manages roles and their links to operators through two kinds of calls: some load and save
 * Operator or Role documents, and others run SQL directly against SYS_ROLE and SYS_OPERATORROLE.
 * Each public method runs its work inside SessionUtils.processWithContext and wraps the outcome in
 * a ServiceResult, or returns plain ids and lists. Roles are either public (SUPPLIERID 0) or
 * private to the supplier whose id is the login user id. Private roles are only created under a
 * per-supplier limit and only deleted after an ownership count. Role codes are stored with the
 * client id from FormRightConfig as a prefix, while usecode keeps the code without the prefix.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.struc.RoleVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;
import com.vellelia.yigo2.distro.portal.util.DocumentUtil;
import com.vellelia.yigo2.distro.portal.util.SubAccountDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleService {
    private final static Logger logger = LoggerFactory.getLogger(RoleService.class);
    /**
     * Shared select list; changeToRole and getRoleVos read these columns back by name, so a column
     * dropped here breaks both mappers.
     */
    private static final String ROLE_COLUMN = "oid, code, name, supplierid,description";

    /**
     * Supplies the client id used as the role code prefix and the maximum number of enabled roles
     * a supplier may own.
     */
    @Autowired
    private FormRightConfig formRightConfig;

    /**
     * Gives one role to each listed operator and saves only those operators who lack it, so a
     * repeated call leaves existing links unchanged.
     */
    public ServiceResult<Object> addRoleForSubList(Long roleId, List<Long> subIds) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    for (Long subId : subIds) {
                        // Each operator is loaded and saved in its own context derived from the
                        // session context.
                        DefaultContext newCtx = new DefaultContext(ctx);
                        LoadData operatorLd = new LoadData("Operator", subId);
                        Document operatorDoc = operatorLd.load(newCtx, null);
                        operatorDoc.setModified();
                        // 检查role是否已存在
                        DataTable oRoleDt = operatorDoc.get("SYS_OperatorRole");
                        oRoleDt.beforeFirst();
                        boolean found = false;
                        // Scans every existing row rather than stopping at the first match; found
                        // only records whether roleId appears at least once.
                        while (oRoleDt.next()) {
                            Long oid = oRoleDt.getLong("Role");
                            if (oid.equals(roleId)) {
                                found = true;
                            }
                        }
                        if (!found) {
                            oRoleDt.insert();
                            oRoleDt.setLong("Role", roleId);
                            // The context is detached from its parent just before this operator's
                            // document is saved.
                            newCtx.setParentContext(null);
                            SubAccountDBUtil.saveObject(newCtx, operatorDoc, "Operator");
                        }
                    }
                    // Succeeds once the loop ends, including when subIds is empty and nothing is
                    // saved.
                    return ServiceResult.success("子账号批量添加角色成功");
                }
        );
    }

    /**
     * Returns the role only if it is enabled; a disabled or unknown id yields EMPTY_DATA instead
     * of an exception.
     */
    public ServiceResult<Object> findRoleById(long id) throws Throwable {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select " + ROLE_COLUMN + " FROM SYS_ROLE WHERE ENABLE = 1 AND OID = ?";
                    DataTable dt = ctx.getDBManager().execPrepareQuery(sql, id);
                    if (dt.first()) {
                        RoleVo roleVo = changeToRole(dt);
                        return ServiceResult.success(roleVo);
                    }
                    return ServiceResult.failure(ExtCodeMessage.EMPTY_DATA);
                }
        );
    }

    /**
     * Lists enabled site roles that are either public (supplierId 0) or owned by the login user.
     */
    public ServiceResult<Object> findAllRoles(SessionLoginUser loginUser) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select " + ROLE_COLUMN + " FROM SYS_ROLE WHERE SITE_SAVE = 1 AND ENABLE = 1 AND (supplierId = 0 OR supplierId = ?)";
                    DataTable dt = ctx.getDBManager().execPrepareQuery(sql, loginUser.getId());
                    dt.beforeFirst();
                    List<RoleVo> roles = new ArrayList<>();
                    while (dt.next()) {
                        RoleVo roleVo = changeToRole(dt);
                        roles.add(roleVo);
                    }
                    return ServiceResult.success(roles);
                }
        );
    }

    /**
     * Creates a private role for the login supplier after checking the role limit.
     */
    public ServiceResult<Object> saveRole(SessionLoginUser loginUser, RoleVo roleVo) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    // With a configured limit of 5 and 5 enabled roles already owned by the
                    // supplier, checkRoleCount is true and nothing is saved.
                    if (checkRoleCount(loginUser, ctx)) {
                        return ServiceResult
                                .failure(ExtCodeMessage.ROLE_COUNT_EXCEED
                                        .applyArgs(formRightConfig.getRoleCount()));
                    }
                    Document roleDoc = DocumentUtil.getDocByKey(ctx, "Role");
                    DataTable roleDt = roleDoc.get("SYS_Role");
                    // A client id C1 and code buyer give the stored code C1_buyer, and usecode
                    // keeps buyer.
                    roleDt.setString("code", formRightConfig.getClientId() + "_" + roleVo.getCode());
                    roleDt.setString("usecode", roleVo.getCode());
                    roleDt.setString("name", roleVo.getName());
                    roleDt.setString("description", roleVo.getDesc());
                    // Ownership and site_save = 1 are what make queryPrivateRole, delPrivateRole
                    // and the limit check see this role.
                    roleDt.setLong("supplierId", loginUser.getId());
                    roleDt.setInt("site_save", 1);
                    SubAccountDBUtil.saveObject(ctx, roleDoc, "Role");
                    return ServiceResult.success("创建供应商私有角色成功");
                }
        );
    }

    /**
     * Same prefixing as the supplier overload but with no supplier, site flag or limit check, and
     * returns the new role id from saveObject.
     */
    public Long saveRole(RoleVo roleVo) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    Document roleDoc = DocumentUtil.getDocByKey(ctx, "Role");
                    DataTable roleDt = roleDoc.get("SYS_Role");
                    roleDt.setString("code", formRightConfig.getClientId() + "_" + roleVo.getCode());
                    roleDt.setString("usecode", roleVo.getCode());
                    roleDt.setString("name", roleVo.getName());
                    roleDt.setString("description", roleVo.getDesc());
                    return SubAccountDBUtil.saveObject(ctx, roleDoc, "Role");
                }
        );
    }

    /**
     * 新增供应商初始角色
     */
    public Long saveInitSupplierRole(RoleVo roleVo) {
        // Marks the role with isInitSupplierRole = 1 so queryInitSupplierRoleByCode can find it by
        // its unprefixed usecode.
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    Document roleDoc = DocumentUtil.getDocByKey(ctx, "Role");
                    DataTable roleDt = roleDoc.get("SYS_Role");
                    roleDt.setString("code", formRightConfig.getClientId() + "_" + roleVo.getCode());
                    roleDt.setString("usecode", roleVo.getCode());
                    roleDt.setString("name", roleVo.getName());
                    roleDt.setString("description", roleVo.getDesc());
                    roleDt.setInt("isInitSupplierRole", 1);
                    return SubAccountDBUtil.saveObject(ctx, roleDoc, "Role");
                }
        );
    }

    /**
     * Public roles are those with SUPPLIERID 0.
     */
    public ServiceResult<Object> queryPubRole() {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select " + ROLE_COLUMN
                            + " from SYS_ROLE where ENABLE = 1 and SITE_SAVE = 1 and SUPPLIERID = 0";
                    List<RoleVo> roleVos = getRoleVos(ctx, sql);
                    return ServiceResult.success(roleVos);
                }
        );
    }

    /**
     * Only roles owned by the login user are returned; public roles are excluded.
     */
    public ServiceResult<Object> queryPrivateRole(SessionLoginUser loginUser) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select " + ROLE_COLUMN
                            + " from SYS_ROLE where ENABLE = 1 AND SITE_SAVE = 1 and SUPPLIERID = ?";
                    List<RoleVo> roleVos = getRoleVos(ctx, sql,loginUser.getId());
                    return ServiceResult.success(roleVos);
                }
        );
    }

    /**
     * Projects getRoleByUserId to ids, mapping a null roleId to 0L so the list has one entry per
     * role row.
     */
    public List<Long> getRoleIdsByUserId(Long loginUserId) {
        return getRoleByUserId(loginUserId).stream().map(stringObjectMap ->
                (Long) stringObjectMap.get("roleId") == null ? 0L :
                (Long) stringObjectMap.get("roleId")
        ).collect(Collectors.toList());
    }

    /**
     *  根据登录用户id获取角色列表
     */
    public List<Map<String, Object>> getRoleByUserId(Long loginUserId) {
        // Joins operator, link table and role, so a link whose role row is missing contributes
        // nothing.
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select role.OID AS roleId,role.UseCode AS useCode from SYS_Operator operator join SYS_OPERATORROLE mid on operator.OID = mid.SOID join  SYS_ROLE role on role.OID = mid.role where operator.OID = ?";
                    List<Map<String,Object>> roles = new ArrayList<>();
                    try {
                        DataTable dt = ctx.getDBManager().execPrepareQuery(sql, loginUserId);
                        dt.beforeFirst();
                        while (dt.next()){
                            Map<String, Object> roleMap = new HashMap<>();
                            roleMap.put("roleId",dt.getLong("roleId"));
                            roleMap.put("useCode", dt.getString("useCode"));
                            roles.add(roleMap);
                        }
                        return roles;
                    } catch (Throwable throwable) {
                        logger.error("获取当前登录用户所拥有的角色列表出错啦", throwable);
                    }
                    return roles;
                }
        );
    }

    /**
     * Fills name, code, oid and supplierId only; description is left unset in these results.
     */
    private List<RoleVo> getRoleVos(DefaultContext ctx, String sql,Object... arg) throws Throwable {
        DataTable roleDt = ctx.getDBManager().execPrepareQuery(sql,arg);
        List<RoleVo> roleVos = new ArrayList<>();
        roleDt.beforeFirst();
        while (roleDt.next()) {
            RoleVo roleVo = new RoleVo();
            roleVo.setName(roleDt.getString("name"));
            roleVo.setCode(roleDt.getString("code"));
            roleVo.setOid(roleDt.getLong("oid"));
            roleVo.setSupplierId(roleDt.getLong("supplierId"));
            roleVos.add(roleVo);
        }
        return roleVos;
    }

    /**
     * Maps the current row only; callers position the cursor with first() or next() before
     * calling.
     */
    private RoleVo changeToRole(DataTable dt) {
        Long oid = dt.getLong("OID");
        String code = dt.getString("CODE");
        String name = dt.getString("NAME");
        Long supplierId = dt.getLong("supplierId");
        String description = dt.getString("description");
        RoleVo roleVo = new RoleVo();
        roleVo.setOid(oid);
        roleVo.setCode(code);
        roleVo.setName(name);
        roleVo.setDesc(description);
        roleVo.setSupplierId(supplierId);
        return roleVo;
    }

    /**
     * Returns true when the supplier already owns at least the configured number of enabled roles;
     * the count query returns one row, and nvl turns a null count into 0.
     */
    private boolean checkRoleCount(SessionLoginUser loginUser, DefaultContext ctx) throws Throwable {
        String roleCountSql = "select nvl(count(1),0) as count from SYS_ROLE where SUPPLIERID = ? and  enable = 1";
        DataTable roleCountDt = ctx.getDBManager().execPrepareQuery(roleCountSql, loginUser.getId());
        if (roleCountDt.first()) {
            Integer roleCount = roleCountDt.getInt("count");
            if (roleCount >= formRightConfig.getRoleCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates an existing role by oid. The code is written exactly as given, without the client
     * prefix that saveRole adds, and usecode is not changed.
     */
    public ServiceResult<Object> updateRole(RoleVo roleVo) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    LoadData roleLd = new LoadData("Role", roleVo.getOid());
                    Document roleDoc = roleLd.load(ctx, null);
                    roleDoc.setModified();
                    DataTable roleDt = roleDoc.get("SYS_Role");
                    String code = roleVo.getCode();
                    String desc = roleVo.getDesc();
                    String name = roleVo.getName();
                    roleDt.setString("code", code);
                    roleDt.setString("name", name);
                    roleDt.setString("description", desc);
                    SubAccountDBUtil.saveObject(ctx, roleDoc, "Role");
                    return ServiceResult.success("更新角色成功：" + name);
                }
        );
    }

    /**
     * Returns the oid of the first initial supplier role with this usecode, or -1 when none
     * exists.
     */
    public long queryInitSupplierRoleByCode(String code) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select oid from SYS_ROLE where ISINITSUPPLIERROLE = 1 and  USECODE = ?";
                    DataTable roleDt = ctx.getDBManager().execPrepareQuery(sql, code);
                    if (roleDt.first()) {
                        return roleDt.getLong("oid");
                    }
                    return -1L;
                }
        );
    }

    /**
     * 根据角色用法码，寻找roleId
     * @param useCode 角色用法码
     */
    public long queryRoleIdByUseCode(String useCode) {
        // Matches on usecode alone regardless of ENABLE or owner, returning the first oid found or
        // -1.
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String sql = "select oid from SYS_ROLE where  USECODE = ?";
                    DataTable roleDt = ctx.getDBManager().execPrepareQuery(sql, useCode);
                    if (roleDt.first()) {
                        return roleDt.getLong("oid");
                    }
                    return -1L;
                }
        );
    }

    //删除私有角色, 并不需要考虑子账号拥有情况
    public ServiceResult<Object> delPrivateRole(SessionLoginUser loginUser, Long roleId) {
        // The ownership count runs in its own context before the delete's context is opened.
        int roleNum = getRoleNumById(loginUser, roleId);
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    // A count above 1 means the oid matched more than one enabled private row for
                    // this supplier.
                    if (roleNum > 1) {
                        return ServiceResult.failure(ExtCodeMessage.DATA_NOT_UNIQUE
                                .applyArgs("角色id: " + roleId));
                    }
                    // Zero matches covers a public role, a role of another supplier, a disabled
                    // role or an unknown id.
                    if (roleNum < 1) {
                        return ServiceResult.failure(ExtCodeMessage.NO_OPT_RIGHT_ERROR
                                .applyArgs("当前角色为共有角色 或 非此供应商创建"));
                    }
                    // The delete repeats the site and owner conditions; unlike the count, it does
                    // not filter on ENABLE.
                    String delSql = "delete from SYS_ROLE where SITE_SAVE = 1 and oid = ? and SUPPLIERID = ?";
                    ctx.getDBManager().execPrepareUpdate(delSql, roleId, loginUser.getId());
                    return ServiceResult.success("删除角色成功");
                }
        );
    }

    /**
     * count(1) always yields one row, so first() is reached and a missing role gives 0.
     */
    private int getRoleNumById(SessionLoginUser loginUser, Long roleId) {
        return SessionUtils.processWithContext(null,
                (ctx) -> {
                    String querySql = "select count(1) as count from SYS_ROLE where ENABLE = 1 AND SITE_SAVE = 1 and oid = ? and SUPPLIERID = ?";
                    DataTable hasRoleDt = ctx.getDBManager().execPrepareQuery(querySql, roleId, loginUser.getId());
                    hasRoleDt.first();
                    int roleNum = hasRoleDt.getInt("count");
                    return roleNum;
                }
        );
    }

}
