/*
 * Reads operation rights, as pairs of form key and operation key, from the role rights table and
 * the operator rights table, and matches them against the operation collection that the metadata
 * factory holds for a form. The query methods each run inside SessionUtils.processWithContext with
 * a null client id, log any error and return the rows read so far. The listing methods keep only
 * operation keys that start with the site prefix from FormRightConfig and build OptVo rows,
 * marking a row selected when a given right set holds the same form key and operation key. The
 * three-argument check resolves the user's role ids through RoleService, gathers their rights with
 * getOptByRoleIds and hands them to the four-argument overload.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.meta.base.KeyPairCompositeObject;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.struc.OptRight;
import com.vellelia.yigo2.distro.portal.struc.OptVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作权限的服务类
 */
@Service
public class OptRightService {

    private static final Logger logger = LoggerFactory.getLogger(OptRightService.class);

    /**
     * Supplies the site operation prefix that the three listing methods filter on; the permission
     * check does not consult it.
     */
    @Autowired
    private FormRightConfig formRightConfig;

    /**
     * Used only by the login-user permission check, to turn a user id into role ids.
     */
    @Autowired
    private RoleService roleService;


    /**
     * 获取指定角色的操作权限
     *
     * @param roleId 角色id
     */
    public Set<OptRight> getOptByRoleId(Long roleId) {
        // The query runs inside a context supplied by SessionUtils, so callers need no context of
        // their own.
        return SessionUtils.processWithContext(null, ctx -> {
            // The LinkedHashSet keeps the rights in row order.
            Set<OptRight> optRights = new LinkedHashSet<>();
            // A null or non-positive role id returns an empty set without querying.
            if (roleId == null || roleId <= 0) {
                return optRights;
            }
            // The role id is passed as the single bind value.
            String sql = "select FORMKEY,OPTKEY from SYS_RoleOptRights where ROLEID = ? ";
            try {
                DataTable dt = ctx.getDBManager().execPrepareQuery(sql, new Object[]{roleId});
                dt.beforeFirst();
                while (dt.next()) {
                    String formkey = dt.getString("FORMKEY");
                    String optkey = dt.getString("OPTKEY");
                    OptRight optRight = new OptRight(formkey, optkey);
                    optRights.add(optRight);
                }
            } catch (Throwable throwable) {
                // A failure is only logged, so a caller cannot tell a failed query from a role
                // that has no rights.
                logger.error("获取当前用户下所有角色的操作权限时出错", throwable);
            }
            return optRights;
        });
    }


    /**
     * 获取单据operationCollection下所有带站点前缀的操作权限
     */
    public List<OptVo> getOptRightsByForm(DefaultContext context, String formKey) throws Throwable {
        // Only the top level of the collection is walked, so operations nested inside a
        // sub-collection are neither listed nor matched. For example, with prefix "S", top-level
        // keys "Sa" and "b" give one OptVo, for "Sa".
        List<OptVo> optRightList = new ArrayList<>();
        IMetaFactory metaFactory = context.getVE().getMetaFactory();
        // Only operations whose key starts with the site prefix are listed. Caption and enable
        // expression stay empty strings for other node types.
        MetaOperationCollection metaOperationCollection = metaFactory.getMetaForm(formKey).getOperationCollection();
        if (metaOperationCollection != null) {
            Iterator<KeyPairCompositeObject> iterator = metaOperationCollection.iterator();
            while (iterator.hasNext()) {
                KeyPairCompositeObject optRight = iterator.next();
                String key = optRight.getKey();
                // The prefix test is case-sensitive, and a sub-collection whose own key has the
                // prefix is listed as a single row.
                if (key.startsWith(formRightConfig.getSiteOptPrefix())) {
                    String caption = "";
                    String enable = "";
                    // Both node kinds carry a caption and an enable expression, and each is read
                    // through its own type.
                    if (optRight instanceof MetaOperationCollection) {
                        MetaOperationCollection mc = (MetaOperationCollection) optRight;
                        caption = mc.getCaption();
                        enable = mc.getEnable();
                    } else if (optRight instanceof MetaOperation) {
                        MetaOperation mo = (MetaOperation) optRight;
                        caption = mo.getCaption();
                        enable = mo.getEnable();
                    }
                    OptVo optVo = new OptVo(key, caption, enable);
                    optRightList.add(optVo);
                }
            }
        } else {
            return optRightList;
        }
        return optRightList;
    }


    /**
     * 获取单据operationCollection下所有带站点前缀的操作权限,标记已经拥有的权限
     */
    public List<OptVo> getOptRightsByformAndRole(DefaultContext context, String formKey, Set<OptRight> optByRoleId, boolean debug) throws Throwable {
        // Lists the same rows as getOptRightsByForm and then marks which of them the given role
        // rights hold.
        List<OptVo> optRightList = new ArrayList<>();
        IMetaFactory metaFactory = context.getVE().getMetaFactory();
        MetaOperationCollection metaOperationCollection = metaFactory.getMetaForm(formKey).getOperationCollection();
        if (metaOperationCollection != null) {
            Iterator<KeyPairCompositeObject> iterator = metaOperationCollection.iterator();
            while (iterator.hasNext()) {
                KeyPairCompositeObject optRight = iterator.next();
                String key = optRight.getKey();
                if (key.startsWith(formRightConfig.getSiteOptPrefix())) {
                    String caption = "";
                    String enable = "";
                    if (optRight instanceof MetaOperationCollection) {
                        MetaOperationCollection mc = (MetaOperationCollection) optRight;
                        caption = mc.getCaption();
                        enable = mc.getEnable();
                    } else if (optRight instanceof MetaOperation) {
                        MetaOperation mo = (MetaOperation) optRight;
                        caption = mo.getCaption();
                        enable = mo.getEnable();
                    }
                    OptVo optVo = new OptVo(key, caption, enable);
                    // Every operation scans the whole right set. A match needs both the form key
                    // and the operation key to be equal, so rights recorded for other forms never
                    // mark this one.
                    Iterator<OptRight> roleIterator = optByRoleId.iterator();
                    while (roleIterator.hasNext()) {
                        OptRight optRightRole = roleIterator.next();
                        String formKeyRoleHas = optRightRole.getFormKey();
                        String optKeyRoleHas = optRightRole.getOptKey();
                        if (formKey.equals(formKeyRoleHas) && key.equals(optKeyRoleHas)) {
                            optVo.setSelected(true);
                        }
                    }
                    // Debug mode marks every listed operation as selected, whatever the role
                    // holds.
                    if (debug) {
                        optVo.setSelected(true);
                    }
                    optRightList.add(optVo);
                }
            }
        } else {
            return optRightList;
        }
        return optRightList;
    }

    /**
     * 检查权限
     */
    public boolean checkRightsByformAndRole(String formKey, String opt, SessionLoginUser loginUser) throws Throwable {
        // Builds a new context, then checks against the union of rights from all of the user's
        // roles.
        DefaultContext ctx = ContextBuilder.create();
        loginUser.getId();
        // A user with no roles gives an empty id list, hence an empty right set and a false
        // result.
        List<Long> roleIdsByUserId = roleService.getRoleIdsByUserId(loginUser.getId());
        Set<OptRight> optByRoleIds = this.getOptByRoleIds(roleIdsByUserId);
        // The freshly built context is used only for the metadata lookup of the form.
        return this.checkRightsByformAndRole(ctx, formKey, opt, optByRoleIds);
    }


    /**
     * 检查是否有操作权限
     */
    public boolean checkRightsByformAndRole(DefaultContext context, String formKey, String opt, Set<OptRight> optByRoleId) throws Throwable {
        // Returns true only if opt is a key in the form's operation collection and some role right
        // on this same form key holds that same key. No site-prefix filter applies here.
        boolean result = false;
        // For example, with form "F" and opt "X", a right ("F", "X") gives true only if "X" is a
        // top-level key in F's collection. The same right gives false when the collection lacks
        // "X", or when the form has no collection at all.
        IMetaFactory metaFactory = context.getVE().getMetaFactory();
        MetaOperationCollection metaOperationCollection = metaFactory.getMetaForm(formKey).getOperationCollection();
        if (metaOperationCollection != null) {
            Iterator<KeyPairCompositeObject> iterator = metaOperationCollection.iterator();
            while (iterator.hasNext()) {
                KeyPairCompositeObject optRight = iterator.next();
                String key = optRight.getKey();
                // The scan carries on after a match; once true, the result is never reset.
                Iterator<OptRight> roleIterator = optByRoleId.iterator();
                while (roleIterator.hasNext()) {
                    OptRight optRightRole = roleIterator.next();
                    String formKeyRoleHas = optRightRole.getFormKey();
                    String optKeyRoleHas = optRightRole.getOptKey();
                    if (formKey.equals(formKeyRoleHas) && key.equals(optKeyRoleHas) && key.equals(opt)) {
                        result = true;
                    }
                }
            }
        } else {
            return result;
        }
        return result;
    }


    /**
     * 根据角色集合查询拥有的操作权限
     */
    public Set<OptRight> getOptByRoleIds(List<Long> roleIds) {
        // The placeholder is replaced by the ids joined with commas, so [3, 7] becomes "in (3,7)".
        // The query then runs with no bind values.
        String sql = "select FORMKEY,OPTKEY from SYS_RoleOptRights where ROLEID in (#{ROLEIDS})";
        return SessionUtils.processWithContext(null, ctx -> {
            // An empty role list gives an empty set without querying, and query errors are logged
            // and yield whatever rows were read.
            String roleIdsStr = StringUtils.join(roleIds.toArray(), ",");
            // A HashSet is used here, so unlike getOptByRoleId the row order is not kept.
            Set<OptRight> optRights = new HashSet<>();
            if (StringUtils.isNotBlank(roleIdsStr)) {
                try {
                    String newSql = sql.replace("#{ROLEIDS}", roleIdsStr);
                    // An empty array is passed because the ids are already written into the SQL
                    // text.
                    DataTable dt = ctx.getDBManager().execPrepareQuery(newSql, new Object[0]);
                    dt.beforeFirst();
                    while (dt.next()) {
                        String formkey = dt.getString("FORMKEY");
                        String optkey = dt.getString("OPTKEY");
                        OptRight optRight = new OptRight(formkey, optkey);
                        optRights.add(optRight);
                    }
                } catch (Throwable throwable) {
                    logger.error("获取当前用户下所有角色的操作权限时出错", throwable);
                }
            }
            return optRights;
        });
    }

    /**
     * 查询当前登录用户所拥有的单据权限
     */

    public Set<OptRight> getOptByUserId(Long loginUserId) {
        // The result is meant for getOptRightsByformAndRoleAndLogin, where it limits which
        // operations a role editor may show.
        return SessionUtils.processWithContext(null, ctx -> {
            Set<OptRight> optRights = new HashSet<>();
            // Reads the rights granted directly to the operator rather than through roles.
            String sql = "select FORMKEY,OPTKEY from SYS_OPERATOROPTRIGHTS where OPERATORID = ?";
            try {
                // The operator id is the single bind value.
                DataTable dt = ctx.getDBManager().execPrepareQuery(sql, new Object[]{loginUserId});
                dt.beforeFirst();
                while (dt.next()) {
                    String formkey = dt.getString("FORMKEY");
                    String optkey = dt.getString("OPTKEY");
                    OptRight optRight = new OptRight(formkey, optkey);
                    optRights.add(optRight);
                }
            } catch (Throwable throwable) {
                // As in the role queries, rows read before a failure stay in the returned set.
                logger.error("获取当前角色所能查看的表单权限时失败", throwable);
            }
            return optRights;
        });
    }


    /**
     * 获取单据operationCollection下当前登录用户所拥有的带站点前缀的操作权限，标记当前角色所拥有的权限
     */
    public List<OptVo> getOptRightsByformAndRoleAndLogin(DefaultContext context, String formKey, Set<OptRight> optByRoleId, Set<OptRight> loginOptByRoleId) throws Throwable {
        // For example, if the login user holds ("F", "Sa") and ("F", "Sb") and the role holds only
        // ("F", "Sb"), then both rows are listed for form F and only "Sb" is selected. An
        // operation the login user lacks is left out even if the role holds it.
        List<OptVo> optRightList = new ArrayList<>();
        IMetaFactory metaFactory = context.getVE().getMetaFactory();
        MetaOperationCollection metaOperationCollection = metaFactory.getMetaForm(formKey).getOperationCollection();
        if (metaOperationCollection != null) {
            Iterator<KeyPairCompositeObject> iterator = metaOperationCollection.iterator();
            while (iterator.hasNext()) {
                KeyPairCompositeObject optRight = iterator.next();
                String key = optRight.getKey();
                // The cost grows as operations times login rights times role rights, since the
                // role set is rescanned for each login match.
                Iterator<OptRight> rightIterator = loginOptByRoleId.iterator();
                while (rightIterator.hasNext()) {
                    OptRight right = rightIterator.next();
                    String loginFormKey = right.getFormKey();
                    String loginOptKey = right.getOptKey();
                    // An operation is listed only if the login user holds it (same form key,
                    // same key) and it carries the site prefix. It is marked selected when the
                    // given role also holds it.
                    if (formKey.equals(loginFormKey) && key.equals(loginOptKey)) {
                        if (key.startsWith(formRightConfig.getSiteOptPrefix())) {
                            String caption = "";
                            if (optRight instanceof MetaOperationCollection) {
                                caption = ((MetaOperationCollection) optRight).getCaption();
                            } else if (optRight instanceof MetaOperation) {
                                caption = ((MetaOperation) optRight).getCaption();
                            }
                            // The two-argument constructor is used, so unlike the other listing
                            // methods these rows carry no enable expression.
                            OptVo optVo = new OptVo(key, caption);
                            Iterator<OptRight> roleIterator = optByRoleId.iterator();
                            while (roleIterator.hasNext()) {
                                OptRight optRightRole = roleIterator.next();
                                String formKeyRoleHas = optRightRole.getFormKey();
                                String optKeyRoleHas = optRightRole.getOptKey();
                                if (formKey.equals(formKeyRoleHas) && key.equals(optKeyRoleHas)) {
                                    optVo.setSelected(true);
                                }
                            }
                            // A row is added once for each login right that matches, so two
                            // matching login entries would list the operation twice.
                            optRightList.add(optVo);
                        }
                    }
                }

            }
        } else {
            return optRightList;
        }
        return optRightList;

    }

}
