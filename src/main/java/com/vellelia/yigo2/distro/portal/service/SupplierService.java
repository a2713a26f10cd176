/*
 * Manages supplier sub-accounts stored as rows of SYS_Operator, with their roles in
 * SYS_OperatorRole, linked to a parent account through the MASTER column. The service creates,
 * lists, updates and deletes these rows, checks fields for duplicates, finds a vendor's main
 * account, and switches a main account between an enabled and a disabled role. Most public methods
 * run their work inside SessionUtils.processWithContext, while createSubSupplier builds and closes
 * its own context and enable/disable derive one from the caller's. The shared helpers
 * setOperatorColumn and changeDt2Operator copy OperatorVO fields into a row and map query rows
 * back out.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.config.FormRightConfig;
import com.vellelia.yigo2.distro.portal.struc.OperatorVO;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;
import com.vellelia.yigo2.distro.portal.util.DocumentUtil;
import com.vellelia.yigo2.distro.portal.util.SubAccountDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SupplierService {

	private static final Logger logger = LoggerFactory.getLogger(SupplierService.class);



	/**
	 * Same separator that setOperatorColumn writes as a literal between the configured client id
	 * and the use code.
	 */
	public static final String CHILD_OPERATOR_SEPARATOR = "_";

	/**
	 * 创建供应商子账号
	 * @param operator
	 * @param loginUser
	 * @return
	 * @throws Throwable
	 */
	public ServiceResult<String> createSubSupplier(OperatorVO operator, SessionLoginUser loginUser)
	throws Throwable{
		// This method owns the context, so it commits, rolls back and closes it itself.
		DefaultContext ctx = ContextBuilder.create();
		try {
			String password = SubAccountDBUtil.encrypPassword(ctx,operator.getPwd());
			// Looks up the BK_Client oid for the configured client code; only creation sets the
			// clientID column.
			Long clientId = getClientId(ctx);

			// 创建子账号
			Document doc = DocumentUtil.getDocByKey(ctx, "Operator");
			DataTable operatorDt = doc.get("SYS_Operator");
			DataTable oRoleDt = doc.get("SYS_OperatorRole");

			// Passing a non-null clientId makes setOperatorColumn also fill clientID, which update
			// skips by passing null.
			setOperatorColumn(operator, loginUser, ctx, password, operatorDt, clientId);
			List<Long> roleIds = operator.getRoleIds();
			// One role row is appended per requested id; a null role list throws inside the try
			// and ends as a creation failure after rollback.
			for (Long roleId : roleIds) {
				oRoleDt.append();
				oRoleDt.setLong("Role",roleId);
			}

			SubAccountDBUtil.saveObject(ctx, doc, "Operator");
			ctx.commit();
		}catch (Throwable throwable) {
			// A failed rollback is only logged, so the caller still receives the original creation
			// error.
			try {
				ctx.rollback();
			} catch (Throwable e) {
				logger.error(ExtCodeMessage.DB_ROLLBACK_ERROR.getMessage(),e);
			}
			logger.error(ExtCodeMessage.CREATE_SUB_SUPPLIER_ERROR.getMessage(),throwable);
			return ServiceResult.failure(
					ExtCodeMessage.CREATE_SUB_SUPPLIER_ERROR,
					throwable.getMessage()
			);
		} finally {
			ctx.close();
		}

		// Reached only when save and commit finished without throwing.
		return ServiceResult.success("创建供应商子账号成功");
	}

	/**
	 * 供应商查询
	 * @param loginUser
	 * @param operatorVO
	 */
	public ServiceResult<Object> querySupplierList(SessionLoginUser loginUser, OperatorVO operatorVO) {
		return SessionUtils.processWithContext(null, (ctx)->{
			// MASTER = login user id limits the list to that user's own sub-accounts, and enable =
			// 1 drops disabled ones.
			String sql = "select OID,USECODE,CLIENTID,EMAIL,MOBILE,PASSWORD,NAME from SYS_Operator where master = ? and enable = 1";
			// Conditions are appended in the same order their parameters are added, so
			// placeholders line up: mobile "138" and name "abc" give "... and MOBILE like ? and
			// NAME like ?" with params [userId, "%138%", "%abc%"].
			String sqlCond = "";
			List<Object> params = new ArrayList<>();
			params.add(loginUser.getId());
			if (StringUtils.isNotBlank(operatorVO.getMobile())) {
				sqlCond += " and MOBILE like ?";
				params.add(new StringBuilder("%").append(operatorVO.getMobile()).append("%").toString());
			}
			if (StringUtils.isNotBlank(operatorVO.getUseCode())) {
				sqlCond += " and USECODE like ?";
				params.add(new StringBuilder("%").append(operatorVO.getUseCode()).append("%").toString());
			}
			if (StringUtils.isNotBlank(operatorVO.getName())) {
				sqlCond += " and NAME like ?";
				params.add(new StringBuilder("%").append(operatorVO.getName()).append("%").toString());
			}
			DataTable subListDt = ctx.getDBManager().execPrepareQuery(sql + sqlCond,params);
			List<OperatorVO> operatorVos = changeDt2Operator(loginUser, ctx, subListDt);
			return ServiceResult.success(operatorVos);
		});
	}

	/**
	 * 查询子账号信息
	 * @param roleId
	 * @param loginUser
	 * @return
	 */
	public ServiceResult<Object> findSubAccount(Long roleId, SessionLoginUser loginUser) {
		return SessionUtils.processWithContext(null, (ctx)->{
			// The role filter in WHERE keeps only operators that hold the given role; the OR also
			// returns the login user's own row, and an operator appears once per matching role
			// row.
			String sql = "select o.OID,o.USECODE,o.CLIENTID,o.EMAIL,o.MOBILE,o.PASSWORD,o.NAME from SYS_Operator o " +
					"left join SYS_OperatorRole r on r.soid = o.oid " +
					"where (o.master = ? or o.oid = ?) and o.enable = 1 and r.role = ?";
			DataTable subListDt = ctx.getDBManager().execPrepareQuery(sql,loginUser.getId(),loginUser.getId(),roleId);
			List<OperatorVO> operatorVos = changeDt2Operator(loginUser, ctx, subListDt);
			return ServiceResult.success(operatorVos);
		});
	}

	/**
	 * Builds one OperatorVO per result row and runs one extra role query per row; parentId and
	 * masterAccount come from the login user, not from the row.
	 */
	private List<OperatorVO> changeDt2Operator(SessionLoginUser loginUser, DefaultContext ctx, DataTable subListDt)
	throws Throwable {
		List<OperatorVO> operatorVos = new ArrayList<>();
		// Resets the cursor so the first next() lands on the first row.
		subListDt.beforeFirst();
		while (subListDt.next()){
			OperatorVO operatorVO = new OperatorVO();
			operatorVO.setEmail(subListDt.getString("EMAIL"));
			operatorVO.setMobile(subListDt.getString("MOBILE"));
			operatorVO.setUseCode(subListDt.getString("USECODE"));
			operatorVO.setParentId(loginUser.getId());
			Long oid = subListDt.getLong("OID");
			operatorVO.setOid(oid);
			operatorVO.setMasterAccount(loginUser.getCode());
			operatorVO.setName(subListDt.getString("NAME"));

			String roleSql = "select ROLE from SYS_OperatorRole where SOID = ?";
			DataTable orleListDt = ctx.getDBManager().execPrepareQuery(roleSql, oid);
			List<Long> roleList = new ArrayList<>();
			orleListDt.beforeFirst();
			while (orleListDt.next()){
				roleList.add(orleListDt.getLong("ROLE"));
			}
			operatorVO.setRoleIds(roleList);

			operatorVos.add(operatorVO);
		}
		return operatorVos;
	}

	/**
	 * 修改供应商子账号
	 * @param loginUser
	 * @param operatorVo
	 * @return
	 */
	public ServiceResult<Object> updateSubSupplier(SessionLoginUser loginUser, OperatorVO operatorVo) {
		return SessionUtils.processWithContext(null,(ctx)->{
			String findSql = "select OID,MASTER from SYS_Operator where OID = ? and enable = 1";

			Long oid = operatorVo.getOid();
			// A null or zero oid is rejected before any query is run.
			if (oid == null || oid.longValue() == 0L){
				return ServiceResult.failure(ExtCodeMessage.SUB_SUPPLIER_NOT_FOUND.applyArgs(operatorVo.getOid()));
			}

			DataTable subSupplierDt = ctx.getDBManager().execPrepareQuery(findSql, oid);
			if (!subSupplierDt.first()){
				return ServiceResult.failure(ExtCodeMessage.SUB_SUPPLIER_NOT_FOUND.applyArgs(operatorVo.getOid()));
			}

			// Only the parent recorded in MASTER may edit the sub-account.
			Long master = subSupplierDt.getLong("MASTER");
			if (master.compareTo(loginUser.getId()) !=0){
				return ServiceResult.failure(ExtCodeMessage.SUPPLIER_NOT_OWN);
			}

			String password = SubAccountDBUtil.encrypPassword(ctx, operatorVo.getPwd());

			LoadData operatorLd = new LoadData("Operator",operatorVo.getOid());
			Document operatorDoc = operatorLd.load(ctx,null);
			operatorDoc.setModified();
			DataTable operatorDt = operatorDoc.get("SYS_Operator");
			DataTable oRoleDt = operatorDoc.get("SYS_OperatorRole");

			// Null clientId keeps the stored clientID; blank VO fields keep their stored values.
			setOperatorColumn(operatorVo, loginUser, ctx, password, operatorDt, null);

			List<Long> roleIds = operatorVo.getRoleIds();
			// First pass deletes role rows missing from the request; the second pass inserts
			// requested roles not yet present. Existing {1,2} with request {2,3} deletes 1 and
			// inserts 3.
			oRoleDt.beforeFirst();
			while (oRoleDt.next()){
				Long role = oRoleDt.getLong("Role");
				boolean found = false;
				for (Long roleId : roleIds) {
					if (roleId.equals(role)){
						found = true;
					}
				}
				if (!found){
					oRoleDt.delete();
				}
			}

			for (Long roleId : roleIds) {
				boolean found = false;
				// Each requested id rescans the whole role table, so rows inserted for earlier ids
				// are seen and not duplicated.
				oRoleDt.beforeFirst();
				while (oRoleDt.next()){
					Long role = oRoleDt.getLong("Role");
					if (roleId.equals(role)){
						found = true;
					}
				}
				if (!found){
					oRoleDt.insert();
					oRoleDt.setLong("Role",roleId);
				}
			}

			SubAccountDBUtil.saveObject(ctx,operatorDoc,"Operator");
			return ServiceResult.success("更新供应商子账号成功");
		});
	}

	/**
	 * Copies only non-blank VO fields, so an update leaves blank fields untouched, but always sets
	 * MASTER to the login user. The code column joins configured client id and use code: client id
	 * 100 and use code "s01" give "100_s01".
	 */
	private void setOperatorColumn(OperatorVO operator, SessionLoginUser loginUser, DefaultContext ctx, String password,
								   DataTable operatorDt, Long clientId) throws Throwable {
		if (StringUtils.isNotBlank(operator.getUseCode())){
			operatorDt.setString("useCode",operator.getUseCode());
		}

		if (StringUtils.isNotBlank(operator.getMobile())){
			operatorDt.setString("mobile",operator.getMobile());
		}

		if (StringUtils.isNotBlank(operator.getEmail())){
			operatorDt.setString("email",operator.getEmail());
		}

		if (StringUtils.isNotBlank(password)){
			operatorDt.setString("Password",password);
		}

		if (StringUtils.isNotBlank(operator.getUseCode())){
			String code = new StringBuilder(String.valueOf(formRightConfig.getClientId())).append("_").append(operator.getUseCode()).toString();
			operatorDt.setString("code",code);
		}

		if (StringUtils.isNotBlank(operator.getName())){
			operatorDt.setString("name",operator.getName());
		}

		if (clientId != null){
			operatorDt.setLong("clientID",clientId);
		}

		operatorDt.setLong("master",loginUser.getId());
	}

	/**
	 * Reads the oid from the first BK_Client row whose code equals the configured client id.
	 */
	private Long getClientId(DefaultContext ctx) throws Throwable {
		String clientSql = "select oid from BK_Client where code=?";
		DataTable clientDt = ctx.getDBManager().execPrepareQuery(clientSql,formRightConfig.getClientId());
		clientDt.first();
		return clientDt.getLong("oid");
	}

	/**
	 * 根据子账号oid主键查询账号
	 * @param loginUser
	 * @param id
	 * @return
	 */
	public ServiceResult<Object> findById(SessionLoginUser loginUser, Long id) {
		return SessionUtils.processWithContext(null,(ctx)-> findById(loginUser, id,ctx));
	}

	/**
	 * Shares the ownership filter of the list query and also requires the account to be enabled.
	 */
	private ServiceResult<Object> findById(SessionLoginUser loginUser, Long id, DefaultContext ctx)
	throws Throwable {
		String sql = "select OID,USECODE,CLIENTID,EMAIL,MOBILE,PASSWORD,NAME from SYS_Operator where master = ? and enable = 1 and oid = ?";
		DataTable subListDt = ctx.getDBManager().execPrepareQuery(sql,loginUser.getId(),id);
		// Exactly one row is required; no match fails with count 0 against expected 1.
		if (subListDt.size() != 1){
			return ServiceResult.failure(
					ExtCodeMessage.DATA_COUNT_ERROR.applyArgs(subListDt.size(),1)
			);
		}
		List<OperatorVO> operatorVos = changeDt2Operator(loginUser, ctx, subListDt);
		return ServiceResult.success(operatorVos.get(0));
	}

	/**
	 * 校验参数
	 * @param field 参数名
	 * @param value 参数值
	 * @return 校验结果
	 */
	public ServiceResult<String> checkParams(String field,String value) {
		// Field names match case-sensitively; an unknown non-blank field fails, and a blank or
		// null field passes without a query.
		return SessionUtils.processWithContext(null,(ctx)->{
			if ("useCode".equals(field)){
				return checkField(value,ctx,
						"select count(1) as num from SYS_Operator where useCode= ?",
						"当前供应商子账号已存在", "该子账号可用");
			}
			if ("email".equals(field)){
				return checkField(value,ctx,
						"select count(1) as num from SYS_Operator where Email = ?",
						"当前邮箱已存在", "该邮箱可用");
			}
			if ("mobile".equals(field)){
				return checkField(value,ctx,
						"select count(1) as num from SYS_Operator where Mobile = ?",
						"当前手机号已存在", "该手机号可用");
			}
			if (StringUtils.isNotBlank(field)){
				return ServiceResult.failure(
								ExtCodeMessage.PARAMS_CHECK_ERROR,
								"当前参数规则校验未定义"
						);
			}
			return ServiceResult.success("供应商子账号参数校验通过");
		});
	}

	/**
	 * Any existing row with the value fails the check. The count is not restricted by MASTER or
	 * enable, so disabled accounts and other suppliers' accounts also conflict.
	 */
	private ServiceResult<String> checkField(String value, DefaultContext ctx,
	String sql, String failNotice, String successNotice)
	throws Throwable {
		DataTable countDt = ctx.getDBManager().execPrepareQuery(sql, value);
		countDt.first();
		Integer num = countDt.getInt("num");
		if (num > 0){
			return ServiceResult.failure(
					ExtCodeMessage.PARAMS_CHECK_ERROR,
					failNotice
			);
		}
		return ServiceResult.success(successNotice);
	}

	/**
	 * 根据供应商档案id获取主供应商的账号, 主供应商不满足唯一性就返回失败
	 * @param id
	 * @return
	 */
	public ServiceResult<Object> getMainByVendorId(Long id) {
		return SessionUtils.processWithContext(null,(ctx)->{
			// MASTER = 0 marks main accounts. One match succeeds, none gives DATA_NOT_FOUND, and
			// several give DATA_NOT_UNIQUE.
			String sql = "select oid,useCode from SYS_Operator where master = 0 and SRM_VENDOR_ID = ?";
			DataTable masterSupplierDt = ctx.getDBManager().execPrepareQuery(sql, id);
			if (masterSupplierDt.size() == 1){
				masterSupplierDt.first();
				OperatorVO operatorVO = new OperatorVO();
				operatorVO.setOid(masterSupplierDt.getLong("oid"));
				operatorVO.setUseCode(masterSupplierDt.getString("useCode"));
				return ServiceResult.success(operatorVO);
			}else if (masterSupplierDt.size() < 1){
				return ServiceResult.failure(
						ExtCodeMessage.DATA_NOT_FOUND.applyArgs("满足供应商档案信息的供应商主账号")
				);
			}else {
				return ServiceResult.failure(
						ExtCodeMessage.DATA_NOT_UNIQUE.applyArgs("满足供应商档案信息的供应商主账号")
				);
			}
		});
	}

	/**
	 * Both collaborators are supplied through the constructor.
	 */
	private final FormRightConfig formRightConfig;

	private final RoleService roleService;

	public SupplierService(FormRightConfig formRightConfig, RoleService roleService) {
		this.formRightConfig = formRightConfig;
		this.roleService = roleService;
	}

	/**
	 * 启用供应商
	 */
	public ServiceResult<Object> enable(DefaultContext oldCtx, Long oid)
	throws Throwable {
		DefaultContext ctx = null;
		String msg = "";
		try {
			// Works in a new context built from the caller's; on failure only this context is
			// rolled back and the error is returned, not thrown.
			ctx = new DefaultContext(oldCtx);
			// The role id comes from the configured initial supplier role code and replaces every
			// role the operator held.
			long enableRoleId = roleService.queryRoleIdByUseCode(formRightConfig.getInitSupplierCode());
			LoadData operatorLd = new LoadData("Operator",oid);
			Document operatorDoc = operatorLd.load(ctx,null);
			operatorDoc.setModified();
			DataTable oRoleDt = operatorDoc.get("SYS_OperatorRole");
			oRoleDt.beforeFirst();
			while (oRoleDt.next()){
				oRoleDt.delete();
			}
			oRoleDt.insert();
			oRoleDt.setLong("Role",enableRoleId);
			ctx.setParentContext(null);
			SubAccountDBUtil.saveObject(ctx,operatorDoc,"Operator");
			return ServiceResult.success("启用供应商成功");
		} catch (Throwable throwable) {
			logger.error("启用供应商失败",throwable);
			msg = throwable.getMessage();
			if (ctx != null) {
				ctx.rollback();
			}
			return ServiceResult.failure(ExtCodeMessage.INTER_ERROR.applyArgs(msg));
		}
	}

	/**
	 * 停用供应商
	 */
	public ServiceResult<Object> disable(DefaultContext oldCtx, Long oid)
	throws Throwable {
		DefaultContext ctx = null;
		String msg = "";
		try {
			ctx = new DefaultContext(oldCtx);
			// Strips all roles from every sub-account whose MASTER is this oid before the main
			// account is switched to the disable role.
			String childSupplierSql = "delete from SYS_OperatorRole where soid in (select OID from SYS_Operator where master = ?)";
			ctx.getDBManager().execPrepareUpdate(childSupplierSql, oid);

			// Same replace-all pattern as enable, using the configured disable role code.
			long disableRoleId = roleService.queryRoleIdByUseCode(formRightConfig.getInitDisableSupplierCode());
			LoadData operatorLd = new LoadData("Operator",oid);
			Document operatorDoc = operatorLd.load(ctx,null);
			operatorDoc.setModified();
			DataTable oRoleDt = operatorDoc.get("SYS_OperatorRole");
			oRoleDt.beforeFirst();
			while (oRoleDt.next()){
				oRoleDt.delete();
			}
			oRoleDt.insert();
			oRoleDt.setLong("Role",disableRoleId);
			ctx.setParentContext(null);
			SubAccountDBUtil.saveObject(ctx,operatorDoc,"Operator");
			return ServiceResult.success("停用供应商成功");
		} catch (Throwable throwable) {
			logger.error("停用供应商失败",throwable);
			msg = throwable.getMessage();
			if (ctx != null) {
				ctx.rollback();
			}
			return ServiceResult.failure(ExtCodeMessage.INTER_ERROR.applyArgs(msg));
		}
	}

	/**
	 * 删除供应商子账号角色
	 * @param ctx
	 * @param childSupplierDt
	 * @throws Throwable
	 */
	private void deleteRoleById(DefaultContext ctx, DataTable childSupplierDt)
	throws Throwable {
		Long childOid = childSupplierDt.getLong("oid");
		deleteRoleById(ctx, childOid);
	}

	private void deleteRoleById(DefaultContext ctx, Long childOid)
	throws Throwable {
		String deleteRoleSql = "delete from SYS_OperatorRole where soid = ?";
		ctx.getDBManager().execPrepareUpdate(deleteRoleSql, childOid);
	}

	private void deleteOperatorById(DefaultContext ctx, Long id)
	throws Throwable {
		String deleteOperatorSql = "delete from SYS_Operator where oid = ?";
		ctx.getDBManager().execPrepareUpdate(deleteOperatorSql, id);
	}

	/**
	 * 删除供应商子账号
	 * @param id
	 * @param loginUser
	 * @return
	 */
	public ServiceResult<Object> delSubSupplier(Long id, SessionLoginUser loginUser) {
		// Runs the ownership and enabled check in its own context first and returns its failure
		// unchanged.
		ServiceResult<Object> byId = findById(loginUser, id);
		if (!byId.isSuccess()){
			return byId;
		}

		return SessionUtils.processWithContext(null,(ctx)->{
			// Role rows are removed before the operator row they reference.
			deleteRoleById(ctx,id);
			deleteOperatorById(ctx,id);
			return ServiceResult.success("删除子账号成功");
		});
	}

}
