/*
 * Builds and saves role permission trees for a portal's menus and form toolbar operations. Read
 * paths take the menu roots configured in FormRightConfig and recursively turn each MetaEntry and
 * MetaEntryItem into a SiteEntryItem tree, whose selected flags come from the entry paths and
 * operation rights granted to the given roles. The login-user variants also prune nodes the
 * logged-in roles cannot see or that are configured as ignored. Write paths take such a tree back,
 * deleting and re-inserting rows in SYS_RoleEntryRights and SYS_RoleOptRights node by node, then
 * clearing the role's cached entry or form rights. Supplier role initialisation picks a tree by
 * role code, and a preset path writes configured entry paths together with all their ancestors.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yes.mid.rights.cache.RightsCacheFactory;
import com.vellelia.yigo.meta.base.AbstractCompositeObject;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.struc.OptRight;
import com.vellelia.yigo2.distro.portal.struc.OptVo;
import com.vellelia.yigo2.distro.portal.struc.RoleVo;
import com.vellelia.yigo2.distro.portal.struc.SiteEntryItem;
import com.vellelia.yigo2.distro.portal.struc.SiteEntryVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 门户角色权限服务类 */

@Service
public class SiteRightsService {
	private final static Logger logger = LoggerFactory.getLogger(SiteRightsService.class);
	
	/**
	 * Clears every operation right of one role on one form; each save of a form's operations runs
	 * this before the inserts, so the saved set replaces the old one.
	 */
	private static final String SQL_DELETE_ROLE_OPTRIGHTS = "DELETE FROM SYS_RoleOptRights where FormKey = ? and RoleID=?";
	private static final String SQL_UPDATE_ROLEOPTRIGHTS_PRE = "INSERT INTO SYS_RoleOptRights (FormKey, OptKey,RoleID) VALUES (?,?,?)";
	/**
	 * Removes all entry rights of a role at once; only initPreSupplierRole uses it, before writing
	 * the preset paths.
	 */
	private static final String SQL_DELETE_ROLE_ENTRYRIGHTS = "DELETE FROM SYS_RoleEntryRights where RoleID=?";
	private static final String SQL_UPDATE_ROLE_ENTRYRIGHTS_PRE = "INSERT INTO SYS_RoleEntryRights (EntryKey,RoleID) VALUES (?,?)";
	/**
	 * Deletes a single path for a single role; it runs before each insert in
	 * saveSiteRightsData4EntryCore, so saving the same path again leaves one row for the pair
	 * rather than adding another.
	 */
	private static final String SQL_DEL_ROLE_ENTRYRIGHTS = "DELETE FROM SYS_RoleEntryRights WHERE EntryKey = ? AND RoleID = ?";
	/**
	 * Matches role rows flagged SITE_SAVE=1 whose SUPPLIERID equals the bound value;
	 * checkCanSaveRights binds the login user's id here.
	 */
	private static final String SQL_CHECK_SAVE_RIGHT = "SELECT OID FROM SYS_ROLE WHERE SITE_SAVE=1 AND SUPPLIERID = ? ";

	/**
	 * Marker form key: items carrying it are built without an operation list.
	 */
	public static final String SITE_FORM_KEY = "SITE_FORM_KEY";

	/**
	 * Matches only when the given role OID is flagged isInitSupplierRole=1; it is the last guard
	 * before supplier initialisation writes anything.
	 */
	private static final String SQL_CHECK_INIT_SUPPLIER_ROLE = "SELECT OID FROM SYS_ROLE WHERE isInitSupplierRole=1 AND oid = ? ";
	
	/**
	 * Supplies the menu roots (entry-name map or entry-item map), the ignore list, the dev flag
	 * and the codes used to recognise supplier roles.
	 */
	@Autowired
	private FormRightConfig formRightConfig;

	@Autowired
	private OptRightService optRightService;

	@Autowired
	private EntryService entryService;
	
	@Autowired
	private RoleService roleService;
	
	/**获取角色的菜单权限
	 * @param loginRoleIds
	 * @param roleIds
	 * @return
	 * @throws Throwable
	 */
	public ServiceResult<Object> getRoleSiteList(List<Long> loginRoleIds, List<Long> roleIds) throws Throwable {
		// The ignore list is read once and passed down the whole build, so an ignored path and
		// everything beneath it are dropped from the tree.
		List<String> entryIgnore = formRightConfig.getEntryIgnore();
		List<SiteEntryItem> siteRights = getSiteRightsWithLoginUser(loginRoleIds, roleIds, entryIgnore);
		return ServiceResult.success(siteRights);
	}
	
	
	/**获取角色的操作权限
	 * @param loginRoleIds
	 * @param roleIds
	 * @return
	 * @throws Throwable
	 */
	public ServiceResult<Object> getRoleSiteItems(List<Long> loginRoleIds, List<Long> roleIds) throws Throwable {
		// Same flow as getRoleSiteList, but the roots come from the entry-items map instead of the
		// entry-name map.
		List<String> entryIgnore = formRightConfig.getEntryIgnore();
		List<SiteEntryItem> siteRights = getSiteItemsRightsWithLoginUser(loginRoleIds, roleIds, entryIgnore);
		return ServiceResult.success(siteRights);
	}
	
	/**
	 * 获取门户菜单权限
	 * 
	 * @param roleIds
	 * @return
	 * @throws Throwable
	 */
	public List<SiteEntryItem> getSiteRights(List<Long> roleIds) throws Throwable {
		// Selection follows the given roles' granted paths; with the config's dev flag set, each
		// node starts out selected, though a parent with a skipped child still ends up unselected.
		return SessionUtils.processWithContext(null, (ctx) -> {
			Map<String, List<String>> entryNames = formRightConfig.getEntryName();
			return getSiteMenuRights(ctx, entryNames, roleIds, formRightConfig.isDev());
		});
	}

	/**
	 * 获取所有操作权限
	 * 
	 * @return
	 */
	public List<SiteEntryItem> getAllSiteRights() {
		// Builds from empty grant sets with dev=true, so selection depends only on dev and not on
		// any role, giving the full entry-items tree with operation lists fetched in dev mode.
		return SessionUtils.processWithContext(null, (ctx) -> {
			Map<String, List<String>> entryItems = formRightConfig.getEntryItems();
			return getAllSiteMenuRights(ctx, entryItems);
		});
	}
	
	/**
	 * 获取所有菜单权限
	 * 
	 * @return
	 */
	public List<SiteEntryItem> getAllEntryRights() {
		// Same as getAllSiteRights but over the entry-name map; initAbleSupplierRole and
		// initDisableSupplierRole both use this tree.
		return SessionUtils.processWithContext(null, (ctx) -> {
			Map<String, List<String>> entryNames = formRightConfig.getEntryName();
			return getAllSiteMenuRights(ctx, entryNames);
		});
	}
	
	private List<SiteEntryItem> getSiteRightsWithLoginUser(List<Long> loginRoleIds, List<Long> roleIds, List<String> entryIgnore) throws Throwable {
		return SessionUtils.processWithContext(null, (ctx) -> {
			Map<String, List<String>> entryNames = formRightConfig.getEntryName();
			return getSiteMenuRightsWithLoginUser(ctx, entryNames, loginRoleIds, roleIds, entryIgnore);
		});
	}
	
	private List<SiteEntryItem> getSiteItemsRightsWithLoginUser(List<Long> loginRoleIds, List<Long> roleIds, List<String> entryIgnore) throws Throwable {
		return SessionUtils.processWithContext(null, (ctx) -> {
			Map<String, List<String>> entryItems = formRightConfig.getEntryItems();
			return getSiteMenuRightsWithLoginUser(ctx, entryItems, loginRoleIds, roleIds, entryIgnore);
		});
	}

	/**
	 * 获取表单工具条操作
	 * 
	 * @param formKey
	 * @param roleIds
	 * @return
	 * @throws Throwable
	 */
	public List<OptVo> getBillOptRights(String formKey, Set<OptRight> optRights) throws Throwable {
		return SessionUtils.processWithContext(null, (ctx) -> {
			boolean debug = formRightConfig.isDev();
			return optRightService.getOptRightsByformAndRole(ctx, formKey, optRights, debug);
		});
	}

	

	public boolean checkCanSaveRights(DefaultContext context, SessionLoginUser loginUser) throws Throwable {
		// One or more matching role rows allow saving; zero rows refuse it.
		DataTable dt = context.getDBManager().execPrepareQuery(SQL_CHECK_SAVE_RIGHT, loginUser.getId());
		if (dt.size() > 0) {
			return true;
		}
		return false;
	}
	
	/** 检测isInitSupplierRole */
	private boolean checkInitSupplierRole(DefaultContext ctx, long roleId) throws Throwable {
		// Any row means the role is marked for supplier initialisation; zero rows mean it is not.
		DataTable dt = ctx.getDBManager().execPrepareQuery(SQL_CHECK_INIT_SUPPLIER_ROLE, roleId);
		if (dt.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 保存表单工具条操作权限
	 * 
	 * @param loginUser
	 * @param siteEntryVo
	 * @return
	 */
	public ServiceResult<Object> saveBillOptRights(SessionLoginUser loginUser, SiteEntryVo siteEntryVo) {
		return SessionUtils.processWithContext(null, (ctx) -> {
			// The permission check comes before any write, so on refusal no rows change and
			// NO_ROLE_RIGHT is returned.
			if (checkCanSaveRights(ctx, loginUser)) {
				saveSiteRights(ctx, siteEntryVo.getRoleId(), siteEntryVo.getSiteEntryItemList());
				return ServiceResult.success("保存角色权限成功");
			}
			return ServiceResult.failure(ExtCodeMessage.NO_ROLE_RIGHT);
		});
	}
	
	
	/**初始化供货方角色
	 * @param roleId
	 * @return
	 * @throws Throwable 
	 */
	public ServiceResult<Object> initSupplierRole(long roleId) throws Throwable{
		// A failed lookup result is returned unchanged to the caller.
		ServiceResult<Object> roleById = roleService.findRoleById(roleId);
		if (roleById.isSuccess()) {
			RoleVo role = (RoleVo) roleById.getData();
			String code = role.getCode();
			// The expected code is clientId + "_" + configured code; e.g. clientId C1 with init
			// code SUP gives C1_SUP and selects the enabled tree, while the disable code selects
			// the entry-only tree, and any other code is refused.
			if (code.equals(formRightConfig.getClientId()+"_"+formRightConfig.getInitSupplierCode())) {
				return initAbleSupplierRole(roleId);
			}else if (code.equals(formRightConfig.getClientId()+"_"+formRightConfig.getInitDisableSupplierCode())) {
				return initDisableSupplierRole(roleId);
			}else {
				return ServiceResult.failure(ExtCodeMessage.ROLE_CAN_NOT_INIT);
			}
		}
		return roleById;
	}
	
	/**初始化可用状态的供货方角色
	 * @param roleId
	 * @return
	 */
	private ServiceResult<Object> initAbleSupplierRole(long roleId){
		// The entry-name tree and the entry-items tree are concatenated, both built with dev=true
		// and no role filter, so the role gets the menus of both maps plus the operations those
		// trees mark selected.
		List<SiteEntryItem> allEntryRights = getAllEntryRights();
		List<SiteEntryItem> allSiteRights = getAllSiteRights();
		ArrayList<SiteEntryItem> all=new ArrayList<>(allEntryRights);
		all.addAll(allSiteRights);
		SiteEntryVo siteEntryVo = new SiteEntryVo();
		siteEntryVo.setSiteEntryItemList(all);
		return initSupplierRole(roleId, siteEntryVo);
	}
	
	private ServiceResult<Object> initDisableSupplierRole(long roleId){
		// Only the entry-name tree is saved; the entry-items map that the enabled variant adds is
		// left out.
		List<SiteEntryItem> allEntryRights = getAllEntryRights();
		SiteEntryVo siteEntryVo = new SiteEntryVo();
		siteEntryVo.setSiteEntryItemList(allEntryRights);
		return initSupplierRole(roleId, siteEntryVo);		
	}
	
	/** 初始化供货方角色
	 * @param roleId
	 * @param siteEntryVo
	 * @return
	 */
	private ServiceResult<Object> initSupplierRole(long roleId, SiteEntryVo siteEntryVo) {
		return SessionUtils.processWithContext(null, (ctx) -> {
			// Second guard: even when the code matches, the role row must carry
			// isInitSupplierRole=1, or nothing is written and ROLE_CAN_NOT_INIT is returned.
			if (checkInitSupplierRole(ctx, roleId)) {
				saveSiteRights(ctx, roleId, siteEntryVo.getSiteEntryItemList());
				return ServiceResult.success("初始化成功");
			}
			return ServiceResult.failure(ExtCodeMessage.ROLE_CAN_NOT_INIT);
		});
	}

	/**
	 * 保存门户身份权限
	 * 
	 * @param context
	 * @param roleID
	 * @param siteEntryItemList
	 * @throws Throwable
	 */
	public void saveSiteRights(DefaultContext context, long roleID, List<SiteEntryItem> siteEntryItemList)
			throws Throwable {
		// Rows are written first and the role's cached entry rights cleared afterwards, so later
		// reads reload from the updated table; operation caches are cleared per form inside the
		// save.
		saveSiteRightsData4EntryCore(context, roleID, siteEntryItemList);
		// 缓存
		RightsCacheFactory.getInstance().createRoleRightsCache().clearEntryRights(roleID);
	}
	
	/**
	 * Walks the tree depth-first and returns whether anything in this list was kept. A leaf item's
	 * row is kept when it is selected. A node with children is kept when at least one descendant
	 * was kept, so each ancestor of a granted item is granted too; every other node's row is
	 * deleted.
	 */
	private boolean saveSiteRightsData4EntryCore(DefaultContext context,long roleID, List<SiteEntryItem> siteEntryItemList) throws Throwable {
		// 门户菜单权限
		boolean itemHasSelect = false;
		for (SiteEntryItem siteEntryItem : siteEntryItemList) {
			// 菜单树中未解析的节点为空
			if (siteEntryItem == null) {
				continue;
			}
			// Path first, then role id, matching the placeholder order of both the delete and the
			// insert statement.
			List<Object> args = new ArrayList<>();
			args.add(siteEntryItem.getPath());
			args.add(roleID);
			boolean hasSelect = siteEntryItem.isSelected();
			// For a node with children, its own selected flag is replaced by the recursive result;
			// e.g. folder A with children x (selected) and y (unselected) writes A/x, deletes A/y,
			// then keeps A, while with neither selected A is deleted even if A itself was flagged
			// selected.
			if (siteEntryItem.getChildren() != null) {
				hasSelect = saveSiteRightsData4EntryCore(context,roleID,siteEntryItem.getChildren());
			}
			if(hasSelect || (siteEntryItem.isItem()!=null && siteEntryItem.isItem() && siteEntryItem.isSelected())) {
				// Deleting before inserting keeps a single row per path and role however many
				// times the tree is saved.
				context.getDBManager().execPrepareUpdate(SQL_DEL_ROLE_ENTRYRIGHTS, args);
				context.getDBManager().execPrepareUpdate(SQL_UPDATE_ROLE_ENTRYRIGHTS_PRE, args);
				itemHasSelect = true;
			}else {
				context.getDBManager().execPrepareUpdate(SQL_DEL_ROLE_ENTRYRIGHTS, args);
			}
			//门户菜单权限+操作权限
			if(siteEntryItem.isItem()!=null && siteEntryItem.isItem() &&  siteEntryItem.isSelected() && siteEntryItem.getOptList() != null) {
				//操作权限
				saveRoleRightsData4BillOpt(siteEntryItem.getFormKey(), roleID, siteEntryItem.getOptList());
				itemHasSelect = true;
			}
		}
		return itemHasSelect;
	}
	
	/** 保存表单操作权限 */
	private void saveRoleRightsData4BillOpt(String formKey, long roleID, List<OptVo> optList) throws Throwable {
		// All of the role's operations on the form are deleted, then one row is inserted per
		// selected OptVo, so an empty or all-unselected list leaves the form with no operation
		// rights for the role.
		SessionUtils.processWithContext(null, (ctx) -> {
			ctx.getDBManager().execPrepareUpdate(SQL_DELETE_ROLE_OPTRIGHTS, formKey, roleID);
			for (OptVo opt : optList) {
				if(opt.isSelected()) {
					List<Object> args = new ArrayList<>();
					args.add(formKey);
					args.add(opt.getKey());
					args.add(roleID);
					ctx.getDBManager().execPrepareUpdate(SQL_UPDATE_ROLEOPTRIGHTS_PRE, args);
				}
			}
			return true;
		});
		// Runs after the writes so the form's rights are reloaded from the new rows.
		RightsCacheFactory.getInstance().createRoleRightsCache().clearFormRights(roleID, formKey);
	}

	/**
	 * 门户菜单树结构
	 * 
	 * @param entryNames
	 * @return
	 */
	private List<SiteEntryItem> getSiteMenuRights(DefaultContext context, Map<String, List<String>> entryNames,
			List<Long> roleIds, boolean dev) throws Throwable {
		// Granted entry paths and operation rights are loaded once for all the roles and shared by
		// the whole recursive build.
		Set<String> entryByRoleIds = entryService.getEntryByRoleIds(roleIds);
		Set<OptRight> optByRoleId = optRightService.getOptByRoleIds(roleIds);
		
		List<SiteEntryItem> result = new ArrayList<>();
		// 获取菜单
		for (Map.Entry<String, List<String>> mapEntry : entryNames.entrySet()) {
			// 菜单实体标识
			String projectKey = mapEntry.getKey();
			// 菜单标识
			List<String> entrySubNames = mapEntry.getValue();
			// 菜单实体
			MetaEntry metaEntry = context.getVE().getMetaFactory().getMetaEntry(projectKey);
			// needFilter is false when the configured list is null, empty or contains "*", and
			// then the whole project entry becomes one root. Otherwise each named sub-entry that
			// resolves to a MetaEntry becomes its own root, and names that resolve to nothing or
			// to a non-entry are skipped.
			boolean needFilter = entrySubNames == null || entrySubNames.size()<=0 || entrySubNames.contains("*") ? false : true;
			if(needFilter) {
				for(String entrySubName : entrySubNames) {
					AbstractCompositeObject subEntry = metaEntry.findBy(entrySubName);
					if(subEntry != null && subEntry instanceof com.vellelia.yigo.meta.entry.MetaEntry) {
						// Each root, whether the project entry or a named sub-entry, gets
						// projectKey as its path, because isRoot=true makes the path equal to
						// parentPath.
						SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntry(context, (com.vellelia.yigo.meta.entry.MetaEntry)subEntry, projectKey, true,
								entryByRoleIds, optByRoleId, dev);
						result.add(siteEntryItem);
					}
				}
			}else {
				SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntry(context, metaEntry, projectKey, true,
						entryByRoleIds, optByRoleId, dev);
				result.add(siteEntryItem);
			}
		}
		return result;
	}

	/**
	 * 门户菜单树结构
	 * 
	 * @param context
	 * @param entryNames
	 * @return
	 * @throws Throwable
	 */
	private List<SiteEntryItem> getAllSiteMenuRights(DefaultContext context, Map<String, List<String>> entryNames)
			throws Throwable {
		// Empty grant sets mean no role grants anything; only the dev=true argument below marks
		// nodes selected.
		Set<String> entryByRoleIds = new HashSet<>();
		Set<OptRight> optByRoleId = new HashSet<>();
		
		List<SiteEntryItem> result = new ArrayList<>();
		// 获取菜单
		for (Map.Entry<String, List<String>> mapEntry : entryNames.entrySet()) {
			// 菜单实体标识
			String projectKey = mapEntry.getKey();
			// 菜单标识
			List<String> entrySubNames = mapEntry.getValue();
			// 菜单实体
			MetaEntry metaEntry = context.getVE().getMetaFactory().getMetaEntry(projectKey);
			boolean needFilter = entrySubNames == null || entrySubNames.size()<=0 || entrySubNames.contains("*") ? false : true;
			if(needFilter) {
				for(String entrySubName : entrySubNames) {
					AbstractCompositeObject subEntry = metaEntry.findBy(entrySubName);
					if(subEntry != null && subEntry instanceof com.vellelia.yigo.meta.entry.MetaEntry) {
						SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntry(context, (com.vellelia.yigo.meta.entry.MetaEntry)subEntry, projectKey, true,
								entryByRoleIds, optByRoleId, true);
						result.add(siteEntryItem);
					}
				}
			}else {
				SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntry(context, metaEntry, projectKey, true,
						entryByRoleIds, optByRoleId, true);
				result.add(siteEntryItem);
			}
		}
		return result;
	}
	
	/**
	 * Two pairs of grant sets are loaded: those of the roles being edited decide the selected
	 * flags, while those of the login roles decide which nodes appear at all and are passed to the
	 * operation lookup.
	 */
	private List<SiteEntryItem> getSiteMenuRightsWithLoginUser(DefaultContext context, Map<String, List<String>> entrys, List<Long> loginRoleIds, List<Long> roleIds, List<String> entryIgnore) throws Throwable{
		Set<String> entryByRoleIds = entryService.getEntryByRoleIds(roleIds);
		Set<String> loginEntryByRoleIds = entryService.getEntryByRoleIds(loginRoleIds);
		
		Set<OptRight> optByRoleId = optRightService.getOptByRoleIds(roleIds);
		Set<OptRight> loginOptByRoleIds = optRightService.getOptByRoleIds(loginRoleIds);
		
		List<SiteEntryItem> result = new ArrayList<>();
		// 获取菜单
		for (Map.Entry<String, List<String>> mapEntry : entrys.entrySet()) {
			// 菜单实体标识
			String projectKey = mapEntry.getKey();
			// 菜单标识
			List<String> entrySubNames = mapEntry.getValue();
			// 菜单实体
			MetaEntry metaEntry = context.getVE().getMetaFactory().getMetaEntry(projectKey);
			boolean needFilter = (entrySubNames == null || entrySubNames.size()<=0 || entrySubNames.contains("*")) ?  false : true;
			if(needFilter) {
				for(String entrySubName : entrySubNames) {
					AbstractCompositeObject subEntry = metaEntry.findBy(entrySubName);
					if(subEntry != null && subEntry instanceof com.vellelia.yigo.meta.entry.MetaEntry) {
						SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntryAndUser(context, (com.vellelia.yigo.meta.entry.MetaEntry)subEntry, projectKey, true,
								entryByRoleIds, optByRoleId, loginEntryByRoleIds, loginOptByRoleIds, entryIgnore);
						result.add(siteEntryItem);
					}
				}
			}else {
				// Roots always pass the login check because isRoot is true, but an ignored root
				// path yields an empty item that is still added to the result.
				SiteEntryItem siteEntryItem = buildSiteEntryItemWithMetaEntryAndUser(context, metaEntry, projectKey, true,
						entryByRoleIds, optByRoleId, loginEntryByRoleIds, loginOptByRoleIds, entryIgnore);
				result.add(siteEntryItem);
			}
		}
		return result;
	}
	
	/**
	 * 门户菜单层级组织--菜单项获取接口
	 * 
	 * @param context
	 * @param metaEntry
	 * @param parentPath
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntry(DefaultContext context, MetaEntry metaEntry,
			String parentPath, boolean isRoot, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean dev) throws Throwable {
		// Defaults needOpt to true, so items built through this overload carry operation lists.
		return buildSiteEntryItemWithMetaEntry(context, metaEntry, parentPath, isRoot, entryByRoleIds, optByRoleId, true, dev);
	}
	
	/**
	 * 门户菜单层级组织--菜单项获取接口
	 * 
	 * @param context
	 * @param metaEntry
	 * @param parentPath
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntryAndUser(DefaultContext context, MetaEntry metaEntry,
			String parentPath, boolean isRoot, Set<String> entryByRoleIds, Set<OptRight> optByRoleId,  Set<String> loginEntryByRoleIds, Set<OptRight> loginOptByRoleId, List<String> entryIgnore) throws Throwable {
		// Defaults needOpt to true; the recursion passes it on unchanged, so every item in the
		// login-user tree gets an operation list.
		return buildSiteEntryItemWithMetaEntryAndUser(context, metaEntry, parentPath, isRoot, entryByRoleIds, optByRoleId, true, loginEntryByRoleIds, loginOptByRoleId, entryIgnore);
	}

	/**
	 * 门户菜单层级组织--菜单项获取接口
	 * 
	 * @param context
	 * @param metaEntry
	 * @param parentPath
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntry(DefaultContext context, MetaEntry metaEntry,
			String parentPath, boolean isRoot, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean needOpt, boolean dev)
			throws Throwable {
		SiteEntryItem siteEntryItem = new SiteEntryItem();
		siteEntryItem.setKey(metaEntry.getKey());
		siteEntryItem.setLabel(metaEntry.getCaption());
		String path = "";
		if (!isRoot) {
			path = parentPath + "/" + metaEntry.getKey();
		} else {
			path = parentPath;
		}
		siteEntryItem.setPath(path);
		// "*" in the granted set selects everything, an exact path match selects this node, and
		// dev selects all.
		if (entryByRoleIds.contains("*")
				|| entryByRoleIds.contains(path) || dev) {
			siteEntryItem.setSelected(true);
		}

		Iterator<AbstractCompositeObject> iterator = metaEntry.iterator();
		// allSelect starts true and is cleared by any child that is unselected or skipped, then
		// overwrites the node's own flag, so an entry with children is selected only when every
		// child is; e.g. children [selected, null] give false even if the entry's own path was
		// granted.
		boolean allSelect = true;
		if(metaEntry.size() > 0) {
			List<SiteEntryItem> children = new ArrayList<>();
			while (iterator.hasNext()) {
				AbstractCompositeObject compent = iterator.next();
				SiteEntryItem childSiteEntryItem = null;
				if (compent instanceof MetaEntry) {
					childSiteEntryItem = buildSiteEntryItemWithMetaEntry(context, (MetaEntry) compent, path, false,
							entryByRoleIds, optByRoleId,needOpt, dev);
					// Marked as a non-item so the save walk never treats a sub-entry as a leaf
					// item with operations.
					childSiteEntryItem.setItem(false);
				} else if (compent instanceof MetaEntryItem) {
					// 无formkey的节点不需要解析--节点不存在
					if (StringUtils.isNotBlank(((MetaEntryItem) compent).getFormKey())
							&& !"false".equals(((MetaEntryItem) compent).getVisible())) {
						if (needOpt) {
							childSiteEntryItem = buildSiteEntryItemWithMetaEntryItem(context, (MetaEntryItem) compent, path,
									entryByRoleIds, optByRoleId , dev);
						} else {
							childSiteEntryItem = buildSiteEntryItemWithMetaEntryItemWithoutOpt(context,
									(MetaEntryItem) compent, path, entryByRoleIds, optByRoleId, dev);
						}
						childSiteEntryItem.setItem(true);
					}
				}
				if (childSiteEntryItem == null || !childSiteEntryItem.isSelected()) {
					allSelect = false;
				}
				// Skipped items are still added as null children; saveSiteRightsData4EntryCore
				// skips null entries when saving.
				children.add(childSiteEntryItem);
			}
			siteEntryItem.setSelected(allSelect);
			siteEntryItem.setChildren(children);
			
			return siteEntryItem;
		}
		
		// Reached by entries with no children, which keep the selection computed from the grants.
		return siteEntryItem;
	}
	
	
	/**
	 * 门户菜单层级组织--菜单项获取接口
	 * 
	 * @param context
	 * @param metaEntry
	 * @param parentPath
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntryAndUser(DefaultContext context, MetaEntry metaEntry,
			String parentPath, boolean isRoot, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean needOpt,  Set<String> loginEntryByRoleIds, Set<OptRight> loginOptByRoleId, List<String> entryIgnore)
			throws Throwable {
		SiteEntryItem siteEntryItem = new SiteEntryItem();
		String path = "";
		if (!isRoot) {
			path = parentPath + "/" + metaEntry.getKey();
		} else {
			path = parentPath;
		}
		// A node is built only when the login roles can see its path (roots always can) and the
		// path is not ignored; otherwise an empty SiteEntryItem with no key, label or path is
		// returned.
		if((loginEntryByRoleIds.contains("*") || loginEntryByRoleIds.contains(path) || isRoot) && !entryIgnore.contains(path)) {
			siteEntryItem.setKey(metaEntry.getKey());
			siteEntryItem.setLabel(metaEntry.getCaption());
			siteEntryItem.setPath(path);
			
			// Unlike the non-user build, there is no dev override here: only real grants select a
			// node.
			if (entryByRoleIds.contains("*")
					|| entryByRoleIds.contains(path)) {
				siteEntryItem.setSelected(true);
			}

			Iterator<AbstractCompositeObject> iterator = metaEntry.iterator();
			boolean allSelect = true;
			if(metaEntry.size() > 0) {
				List<SiteEntryItem> children = new ArrayList<>();
				while (iterator.hasNext()) {
					AbstractCompositeObject compent = iterator.next();
					SiteEntryItem  childSiteEntryItem = null;
					if (compent instanceof MetaEntry) {
						childSiteEntryItem = buildSiteEntryItemWithMetaEntryAndUser(context, (MetaEntry) compent, path, false,
								entryByRoleIds, optByRoleId,needOpt, loginEntryByRoleIds, loginOptByRoleId, entryIgnore);
						childSiteEntryItem.setItem(false);
					} else if (compent instanceof MetaEntryItem) {
						// 无formkey的节点不需要解析--节点不存在；登录用户无权或忽略的菜单项同样不解析
						String itemPath = path + "/" + compent.getKey();
						if (StringUtils.isNotBlank(((MetaEntryItem) compent).getFormKey())
								&& !"false".equals(((MetaEntryItem) compent).getVisible())
								&& (loginEntryByRoleIds.contains("*") || loginEntryByRoleIds.contains(itemPath)) && !entryIgnore.contains(itemPath)) {
							if (needOpt) {
								childSiteEntryItem = buildSiteEntryItemWithMetaEntryItemAndUser(context, (MetaEntryItem) compent, path,
										entryByRoleIds, optByRoleId , loginOptByRoleId);
							} else {
								childSiteEntryItem = buildSiteEntryItemWithMetaEntryItemWithoutOpt(context,
										(MetaEntryItem) compent, path, entryByRoleIds, optByRoleId, false);
							}
							childSiteEntryItem.setItem(true);
						}
					}
					// Hidden or ignored children also clear allSelect, so an entry that has any
					// such child is never selected as a whole.
					if (childSiteEntryItem == null || !childSiteEntryItem.isSelected()) {
						allSelect = false;
					}
					// Only children with a non-blank label are kept; this drops the empty items
					// returned for hidden or ignored sub-entries, whereas the non-user build keeps
					// null children.
					if(childSiteEntryItem != null) {
						String label = childSiteEntryItem.getLabel();
						if(StringUtils.isNotBlank(label)) {
							children.add(childSiteEntryItem);
						}
					}
					
				}
				siteEntryItem.setSelected(allSelect);
				siteEntryItem.setChildren(children);
				
				return siteEntryItem;
			}
		}
		
		// Reached for hidden or ignored nodes, which return the empty item, and for visible
		// entries with no children.
		return siteEntryItem;
	}

	private SiteEntryItem buildSiteEntryItemWithMetaEntryItemWithoutOpt(DefaultContext context,
			MetaEntryItem metaEntryItem, String parentPath, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean dev)
			throws Throwable {
		// Passes needOpt=false, so the built item has no operation list.
		return buildSiteEntryItemWithMetaEntryItem(context, metaEntryItem, parentPath, entryByRoleIds, optByRoleId, false,  dev);
	}
	
	/**
	 * 门户菜单层级组织--菜单项按钮获取接口
	 * 
	 * @param metaEntryItem
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntryItem(DefaultContext context, MetaEntryItem metaEntryItem,
			String parentPath, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean dev) throws Throwable {
		// Defaults needOpt to true, so operations are looked up for the item.
		return buildSiteEntryItemWithMetaEntryItem(context, metaEntryItem, parentPath, entryByRoleIds, optByRoleId, true , dev);
	}

	/**
	 * 门户菜单层级组织--菜单项按钮获取接口
	 * 
	 * @param metaEntryItem
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntryItem(DefaultContext context, MetaEntryItem metaEntryItem,
			String parentPath, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, boolean needOpt, boolean dev) throws Throwable {
		SiteEntryItem siteEntryItem = new SiteEntryItem();
		siteEntryItem.setKey(metaEntryItem.getKey());
		siteEntryItem.setLabel(metaEntryItem.getCaption());
		// Item paths always append the item key to the parent path, since items are never roots.
		String path = parentPath + "/" + metaEntryItem.getKey();
		siteEntryItem.setPath(path);
		siteEntryItem.setFormKey(metaEntryItem.getFormKey());
		// Same selection rule as for entries: "*", an exact path match, or dev.
		if (entryByRoleIds.contains("*")
				|| entryByRoleIds.contains(path) || dev) {
			siteEntryItem.setSelected(true);
		}
		// 操作权限
		if (needOpt && !SITE_FORM_KEY.equals(metaEntryItem.getFormKey())) {
			siteEntryItem.setOptList(optRightService.getOptRightsByformAndRole(context, metaEntryItem.getFormKey(), optByRoleId , dev));
		}
		return siteEntryItem;
	}
	
	/**
	 * 门户菜单层级组织--菜单项按钮获取接口
	 * 
	 * @param metaEntryItem
	 * @return
	 * @throws Throwable
	 */
	private SiteEntryItem buildSiteEntryItemWithMetaEntryItemAndUser(DefaultContext context, MetaEntryItem metaEntryItem,
			String parentPath, Set<String> entryByRoleIds, Set<OptRight> optByRoleId, Set<OptRight> loginOptByRoleId) throws Throwable {
		SiteEntryItem siteEntryItem = new SiteEntryItem();
		siteEntryItem.setKey(metaEntryItem.getKey());
		siteEntryItem.setLabel(metaEntryItem.getCaption());
		String path = parentPath + "/" + metaEntryItem.getKey();
		siteEntryItem.setPath(path);
		siteEntryItem.setFormKey(metaEntryItem.getFormKey());
		// No dev override here; only the edited roles' grants select the item.
		if (entryByRoleIds.contains("*")
				|| entryByRoleIds.contains(path)) {
			siteEntryItem.setSelected(true);
		}
		// 操作权限
		if (!SITE_FORM_KEY.equals(metaEntryItem.getFormKey())) {
			// The login roles' operation rights go to the operation lookup together with the
			// edited roles' rights.
			siteEntryItem.setOptList(optRightService.getOptRightsByformAndRoleAndLogin(context, metaEntryItem.getFormKey(), optByRoleId, loginOptByRoleId));
		}
		return siteEntryItem;
	}
	
	/**
	 * 初始化供应商
	 * @param roleId
	 * @return
	 */
	public Boolean initPreSupplierRole(Long roleId) {
		// The config is read before the context opens. Inside it, all of the role's entry rights
		// are deleted first; then for each configured path the path and every ancestor are
		// collected, and the form named by the last path segment receives every operation the form
		// offers.
		List<String> preSupplierEntry = formRightConfig.getPreSupplierEntry();
		return SessionUtils.processWithContext(null, (ctx) -> {
			ctx.getDBManager().execPrepareUpdate(SQL_DELETE_ROLE_ENTRYRIGHTS, roleId);
			HashSet<String> entryKeys = new HashSet<>();
			for (String entryKey : preSupplierEntry) {
				dealWithPreSupplierEntry(entryKey,entryKeys);
				// e.g. "A/B/FORM1" gives form key FORM1; a path without "/" is used whole, because
				// lastIndexOf returns -1 and substring starts at 0.
				String optFormKey = entryKey.substring(entryKey.lastIndexOf("/")+1);
				List<OptVo> optRightsByForm = optRightService.getOptRightsByForm(ctx, optFormKey);
				// The form's old operation rows are cleared before the full set is inserted, so
				// repeated runs do not add duplicate rows.
				ctx.getDBManager().execPrepareUpdate(SQL_DELETE_ROLE_OPTRIGHTS, optFormKey, roleId);
				if (optRightsByForm.size()>0) {
					for (OptVo optVo : optRightsByForm) {
						ctx.getDBManager().execPrepareUpdate(SQL_UPDATE_ROLEOPTRIGHTS_PRE, optFormKey,optVo.getKey(),roleId);
					}					
				}
				// Cleared per form, because each configured path touches a different form's
				// operations.
				RightsCacheFactory.getInstance().createRoleRightsCache().clearFormRights(roleId, optFormKey);
			}
			// Entry rows are inserted only after collection, so ancestors shared by several
			// configured paths, gathered in a HashSet, are written once.
			for (String entryKey : entryKeys) {
				ctx.getDBManager().execPrepareUpdate(SQL_UPDATE_ROLE_ENTRYRIGHTS_PRE, entryKey, roleId);
			}
			// 缓存
			RightsCacheFactory.getInstance().createRoleRightsCache().clearEntryRights(roleId);
			return true;
		});
	}
	
	/**
	 * 将菜单路径及其各级父路径加入集合
	 * @param entryKey
	 * @param entryKeys
	 */
	private void dealWithPreSupplierEntry(String entryKey, HashSet<String> entryKeys) {
		// Strips the last segment on each call: "A/B/C" adds A/B/C, then A/B, then A. A path
		// starting with "/" stops at index 0, so the empty string is never added.
		entryKeys.add(entryKey);
		int i = entryKey.lastIndexOf("/");
		if (i>0) {
			String parentEntryKey = entryKey.substring(0,i);
			entryKeys.add(parentEntryKey);
			dealWithPreSupplierEntry(parentEntryKey,entryKeys);
		}
	}

}
