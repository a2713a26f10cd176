/*
 * Builds the left sidebar menu tree for a logged-in user from Yigo entry metadata and filters it
 * by that user's role permissions. getLeftEntryList loads the user's roles and decides whether
 * every role carries the configured admin code. If not, it collects the permitted entry paths
 * through getEntryByRoleIds. For each configured project key it walks the MetaEntry, or only the
 * selected sub-entries, through buildLeftEntry, which recurses into nested entries and calls
 * buildLeftEntryItem for leaf form items, with needBuild as the one permission gate. The roots
 * from all project keys are then folded into a single root by mergeLeftEntry.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.base.AbstractCompositeObject;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.struc.LeftEntryVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;
import com.vellelia.yigo2.distro.portal.util.SubYigoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 构建左边栏的entry
 */
@Service
public class EntryService {

    private static final Logger logger = LoggerFactory.getLogger(EntryService.class);

    /**
     * Parameter names looked up through SubYigoUtil in an item's parameters string, giving a
     * direct jump url and a message flag.
     */
    private static final String YIGO_PARAMS_URL = "url";
    private static final String YIGO_PARAMS_SHOW_MSG = "showMsg";

    /**
     * Supplies the project key to sub-entry name map, the dev flag that disables permission
     * checks, and the admin code that marks system roles.
     */
    private FormRightConfig formRightConfig;

    private RoleService roleService;

    public EntryService(RoleService roleService, FormRightConfig formRightConfig) {
        this.roleService = roleService;
        this.formRightConfig = formRightConfig;
    }


    /**
     * 获取当前用户下的角色可以查看到的所有菜单
     */
    public Set<String> getEntryByRoleIds(List<Long> roleIds) {
        // The #{ROLEIDS} placeholder is replaced by one "?" per role id, so the ids are bound as
        // prepared-statement parameters.
        String sql = "select ENTRYKEY from SYS_RoleEntryRights where ROLEID in (#{ROLEIDS})";
        // Runs inside SessionUtils.processWithContext with a null client ID rather than the
        // caller's client ID.
        return SessionUtils.processWithContext(null, ctx -> {
            List<String> roleIdParas = new ArrayList<>(roleIds.size());
            for (int i = 0; i < roleIds.size(); i++) {
                roleIdParas.add("?");
            }
            // For ids [3, 7] this gives "?,?" and the query "... in (?,?)". An empty id list gives
            // an empty string, so the query is skipped and an empty set is returned.
            String roleIdsStr = StringUtils.join(roleIdParas.toArray(), ",");
            Set<String> entry = new HashSet<>();
            if (StringUtils.isNotBlank(roleIdsStr)) {
                try {
                    String newSql = sql.replace("#{ROLEIDS}", roleIdsStr);
                    DataTable dt = ctx.getDBManager().execPrepareQuery(newSql, roleIds.toArray());
                    dt.beforeFirst();
                    while (dt.next()) {
                        String entryKey = dt.getString("ENTRYKEY");
                        entry.add(entryKey);
                    }
                } catch (Throwable throwable) {
                    logger.error("获取当前用户下所有角色的入口（entry）权限时出错", throwable);
                }
            }
            return entry;
        });
    }


    /**
     * 查询左边栏的所有菜单
     */
    public List<LeftEntryVo> getLeftEntryList(String clientID, SessionLoginUser loginUser) throws Throwable {
        Long id = loginUser.getId();
        List<Map<String, Object>> roles = roleService.getRoleByUserId(id);
        // A missing roleId maps to 0L, and the cast expects each stored value to be a Long.
        List<Long> roleIds = roles.stream().map(stringObjectMap -> {
            if (stringObjectMap.get("roleId") == null) {
                return 0L;
            }
            return (Long) stringObjectMap.get("roleId");
        }).collect(Collectors.toList());

        return SessionUtils.processWithContext(clientID, ctx -> {
            Map<String, List<String>> entryNames = formRightConfig.getEntryName();
            List<LeftEntryVo> result = new ArrayList<>();
            boolean debug = formRightConfig.isDev();
            // Stays empty for system roles, because needBuild lets them through without consulting
            // the set.
            Set<String> entryByRoleIds = new HashSet<>();
            boolean isSystemRole = this.checkIsSystemRole(roles);
            if (!isSystemRole) {
                entryByRoleIds = getEntryByRoleIds(roleIds);
            }
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            for (Map.Entry<String, List<String>> mapEntry : entryNames.entrySet()) {
                String projectKey = mapEntry.getKey();
                List<String> entrySubNames = mapEntry.getValue();
                // A project key with no matching MetaEntry is skipped silently.
                MetaEntry metaEntry = metaFactory.getMetaEntry(projectKey);
                if (metaEntry == null) {
                    continue;
                }
                // Filtering applies only to a non-empty list without "*". A null list, an empty
                // list or a list containing "*" builds the whole project entry.
                boolean needFilter = entrySubNames != null && entrySubNames.size() > 0 && !entrySubNames.contains("*");
                if (needFilter) {
                    for (String entrySubName : entrySubNames) {
                        // A sub-name that is missing, or that resolves to an item rather than a
                        // MetaEntry, is skipped.
                        AbstractCompositeObject sub = metaEntry.findBy(entrySubName);
                        if (sub == null) {
                            continue;
                        }
                        if (!(sub instanceof MetaEntry)) {
                            continue;
                        }
                        MetaEntry subEntry = (MetaEntry) sub;
                        // A key of "root" (case-insensitive) adds nothing to the path. Project "P"
                        // with sub-entry "HR" gives "P/HR", and descendants extend it, for example
                        // "P/HR/Leave".
                        String path = projectKey + (("root".equalsIgnoreCase(subEntry.getKey())) ? "" : "/" + subEntry.getKey());
                        LeftEntryVo leftEntryVo = buildLeftEntry(ctx, subEntry, path, true, entryByRoleIds, loginUser, debug, isSystemRole);
                        if (leftEntryVo == null) {
                            continue;
                        }
                        result.add(leftEntryVo);
                    }
                } else {
                    String path = projectKey + (("root".equalsIgnoreCase(metaEntry.getKey())) ? "" : "/" + metaEntry.getKey());
                    LeftEntryVo leftEntryVo = buildLeftEntry(ctx, metaEntry, path, true, entryByRoleIds, loginUser, debug, isSystemRole);
                    if (leftEntryVo == null) {
                        continue;
                    }
                    result.add(leftEntryVo);
                }
            }
            return mergeLeftEntry(result);
        });
    }


    /**
     * 如果Entry设置了多个，进行合并
     */
    private List<LeftEntryVo> mergeLeftEntry(List<LeftEntryVo> entries) {
        // With fewer than two entries, the list is returned as it is, null included. Otherwise,
        // for roots A[a1] and B[b1,b2], the result is a single A holding [a1,b1,b2], and B's key,
        // caption and path are dropped. A first root without children adopts the next root's list
        // object itself.
        if (entries != null && entries.size() > 1) {
            LeftEntryVo leftEntryVo = entries.get(0);
            int size = entries.size();
            for (int i = 1; i < size; i++) {
                LeftEntryVo tmpLeftEntryVo = entries.get(i);
                List<LeftEntryVo> children = leftEntryVo.getChildren();
                if (children == null || children.size() == 0) {
                    leftEntryVo.setChildren(tmpLeftEntryVo.getChildren());
                } else {
                    children.addAll(tmpLeftEntryVo.getChildren());
                }
            }
            return Arrays.asList(leftEntryVo);
        }
        return entries;
    }

    /**
     * 检查是否是系统角色
     */
    private boolean checkIsSystemRole(List<Map<String, Object>> roles) {
        // With no admin code configured, or no roles at all, no user counts as a system role.
        if (StringUtils.isBlank(this.formRightConfig.getAdminCode()) || roles.isEmpty()) {
            return false;
        }
        // A missing useCode becomes "", which never equals a non-blank admin code. allMatch means
        // a single non-admin role makes the user non-system.
        return roles.stream().map(map -> {
            return map.get("useCode") == null ? "" : map.get("useCode");
        }).allMatch(code -> this.formRightConfig.getAdminCode().equals(code.toString()));
    }

    /**
     * 构建左边栏的entry每一项
     *
     * @param ctx           上下文
     * @param metaEntry     入口
     * @param parentPath    父节点路径
     * @param isRoot        是否是根节点
     * @param entryByRoleId 角色所拥有的所有Entry权限
     */

    private LeftEntryVo buildLeftEntry(DefaultContext ctx, MetaEntry metaEntry, String parentPath, boolean isRoot, Set<String> entryByRoleId, SessionLoginUser loginUser, boolean dev, boolean isSystemRole) throws Throwable {
        // A root keeps the path its caller already built, and a nested entry appends its own key
        // to the parent path.
        String path = "";
        if (!isRoot) {
            path = parentPath + "/" + metaEntry.getKey();
        } else {
            path = parentPath;
        }
        // The permission check runs before visibility is evaluated or any children are built.
        if (!needBuild(isRoot, entryByRoleId, dev, path, isSystemRole)) {
            return null;
        }
        Iterator<AbstractCompositeObject> iterator = metaEntry.iterator();
        // An entry with no child objects is dropped.
        if (metaEntry.size() <= 0) {
            return null;
        }

        // 是否可见
        boolean calcedVisible = true;
        String visible = metaEntry.getVisible();
        if (!StringUtils.isBlank(visible)) {
            // The visibility formula is evaluated by the mid parser and converted to a boolean. A
            // blank formula leaves the entry visible.
            calcedVisible = TypeConvertor.toBoolean(ctx.getMidParser().eval(0, visible));
        }
        // 不可见，直接返回空
        if (!calcedVisible) {
            return null;
        }

        List<LeftEntryVo> children = new ArrayList<>();
        Integer sum = 0;
        boolean showMsg = false;
        while (iterator.hasNext()) {
            AbstractCompositeObject compent = iterator.next();
            LeftEntryVo leftEntryVoItem = null;
            if (compent instanceof MetaEntry) {
                // Nested entries recurse with isRoot false. A null result, whether from no
                // permission, no children or invisibility, is left out. An entry whose children
                // all drop is still returned with an empty list.
                leftEntryVoItem = buildLeftEntry(ctx, (MetaEntry) compent, path, false, entryByRoleId, loginUser, dev, isSystemRole);
            } else if (compent instanceof MetaEntryItem) {
                // Items without a form key, or whose visible text is exactly "false", are skipped
                // here. Other visibility formulas are evaluated in buildLeftEntryItem.
                if (!StringUtils.isNotBlank(((MetaEntryItem) compent).getFormKey())) {
                    continue;
                }
                if ("false".equals(((MetaEntryItem) compent).getVisible())) {
                    continue;
                }
                leftEntryVoItem = buildLeftEntryItem(ctx, (MetaEntryItem) compent, path, entryByRoleId, loginUser, dev, isSystemRole);
            }
            if (leftEntryVoItem != null) {
                children.add(leftEntryVoItem);
                // The flag is true if any direct child has it. Nested entries set their own flag
                // the same way, so it rises up to the root.
                if (leftEntryVoItem.getShowMsg()) {
                    showMsg = true;
                }
            }
        }

        LeftEntryVo leftEntryVo = new LeftEntryVo();

        leftEntryVo.setKey(metaEntry.getKey());
        leftEntryVo.setCaption(metaEntry.getCaption());
        leftEntryVo.setPath(path);
        leftEntryVo.setItem(false);
        leftEntryVo.setPath(path);
        leftEntryVo.setChildren(children);
        leftEntryVo.setNoticeCount(sum);
        leftEntryVo.setShowMsg(showMsg);
        return leftEntryVo;

    }

    /**
     * 判断是否需要构建该Entry
     *
     * @param isRoot        是否是根节点
     * @param entryByRoleId 角色所拥有的所有Entry权限
     * @param path          当前路径
     * @return 是否需要进行构建
     */
    private boolean needBuild(boolean isRoot, Set<String> entryByRoleId, boolean dev, String path, boolean isSystemRole) {
        // Building passes for a root, in dev mode, for a system role, or when the set holds "*" or
        // the exact path. For the set {"P/HR/Leave"}, the path "P/HR" fails, so a parent's own
        // path must be granted before its granted descendants can appear.
        if ((entryByRoleId == null || (!entryByRoleId.contains("*") && !entryByRoleId.contains(path))) && !isRoot && !dev && !isSystemRole) {
            return false;
        }
        return true;
    }


    /**
     * 如果是末级菜单的Item项，构建form的信息
     */
    private LeftEntryVo buildLeftEntryItem(DefaultContext ctx, MetaEntryItem metaEntryItem, String parentPath, Set<String> entryByRoleId, SessionLoginUser loginUser, boolean dev, boolean isSystemRole) throws Throwable {

        String parameters = metaEntryItem.getParameters();
        // The item path extends the entry path with the item key, for example "P/HR/LeaveForm",
        // and this is the string matched against the permission set.
        String path = parentPath + "/" + metaEntryItem.getKey();
        LeftEntryVo leftEntryItem = new LeftEntryVo();
        // Items are never roots, so only dev mode, a system role, "*" or an exact path grant lets
        // them through.
        if (!needBuild(false, entryByRoleId, dev, path, isSystemRole)) {
            return null;
        }
        // 是否可见
        boolean calcedVisible = true;
        String visible = metaEntryItem.getVisible();
        if (!StringUtils.isBlank(visible)) {
            calcedVisible = TypeConvertor.toBoolean(ctx.getMidParser().eval(0, visible));
        }
        if (!calcedVisible) {
            return null;
        }
        leftEntryItem.setKey(metaEntryItem.getKey());
        leftEntryItem.setPath(path);
        leftEntryItem.setFormKey(metaEntryItem.getFormKey());
        leftEntryItem.setCaption(metaEntryItem.getCaption());

        // 设置entryItem传递的出参
        setTransmitParas(leftEntryItem, parameters);
        // 设置直接跳转的url
        setDirectUrl(leftEntryItem, parameters);
        // 设置是否显示消息
        setShowMsg(leftEntryItem, parameters);

        leftEntryItem.setItem(true);
        return leftEntryItem;
    }

    private void setTransmitParas(LeftEntryVo leftEntryItem, String parameters) {
        Map<String, String> paramValue = SubYigoUtil.getParamValue(parameters);
        // With no parsed parameters, transmitParas is left unset.
        if (paramValue == null || paramValue.size() <= 0) {
            return;
        }
        StringBuilder transmitParas = new StringBuilder();
        for (Map.Entry<String, String> entry : paramValue.entrySet()) {
            // Each pair becomes key:{'value'} followed by a comma, so a=1 and b=x give
            // "a:{'1'},b:{'x'}," in the map's iteration order. The trailing comma is cut before
            // the value is stored.
            transmitParas = transmitParas.append(entry.getKey()).append(":").append("{'").append(entry.getValue()).append("'}").append(",");
        }
        if (transmitParas.length() > 0) {
            leftEntryItem.setTransmitParas(transmitParas.substring(0, transmitParas.length() - 1));
        }
    }

    private void setShowMsg(LeftEntryVo leftEntryItem, String parameters) {
        String showMsg = SubYigoUtil.getParamValue(parameters, YIGO_PARAMS_SHOW_MSG);
        // Boolean.parseBoolean is true only for "true", ignoring case. A missing value or any
        // other text gives false.
        leftEntryItem.setShowMsg(Boolean.parseBoolean(showMsg));
    }

    private void setDirectUrl(LeftEntryVo leftEntryItem, String parameters) {
        String url = SubYigoUtil.getParamValue(parameters, YIGO_PARAMS_URL);
        // The url is stored as SubYigoUtil returns it, with no check for absence.
        leftEntryItem.setDirectUrl(url);
    }
}
