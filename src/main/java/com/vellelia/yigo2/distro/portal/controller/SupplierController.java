/*
 * Serves the supplier sub-account endpoints under /portal/sub/supplier: field checks, create,
 * delete, list, lookups by id or role, update, and returning the logged-in user. Each handler
 * passes its body or path variable, along with the SessionLoginUser argument, straight to
 * SupplierService and returns that service's ServiceResult. Only create and delete catch failures,
 * turning them into failure results with their own ExtCodeMessage. Every other handler lets
 * exceptions propagate to the caller.
 */
package com.vellelia.yigo2.distro.portal.controller;

import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.service.SupplierService;
import com.vellelia.yigo2.distro.portal.struc.OperatorVO;
import com.vellelia.yigo2.distro.portal.struc.SupplierParamCheckVo;
import com.vellelia.yigo2.distro.portal.struc.resolver.SessionLoginUser;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 供应商子账户接口
 *
 */
@RestController("ExtSupplierController")
@RequestMapping("/portal/sub/supplier")
public class SupplierController {

	/**
	 * Used only by the create and delete error paths.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SupplierController.class);

	/**
	 * Supplied through the constructor and shared by every handler.
	 */
	private final SupplierService supplierService;

	public SupplierController(SupplierService supplierService) {
		this.supplierService = supplierService;
	}

	// 参数校验
	@PostMapping("/check")
	public ServiceResult<String> checkParams(@RequestBody SupplierParamCheckVo paramCheckVo) {
		// Sends the body's field name and value to the service without any validation. The public
		// controller exposes the same check under /portal/supplier/pub/check.
		return supplierService.checkParams(paramCheckVo.getField(), paramCheckVo.getFieldValue());
	}


	/**
	 * 创建子账户
	 *
	 * @param operator 子账户信息
	 * @return 创建结果
	 */
	@PostMapping("/create")
	public ServiceResult<String> createSubSupplier(@RequestBody @Valid OperatorVO operator,
												   SessionLoginUser loginUser) {
		// Catching Throwable means even Errors become a CREATE_SUB_SUPPLIER_ERROR result. The
		// exception message is returned to the client as the detail text.
		try {
			return supplierService.createSubSupplier(operator, loginUser);
		} catch (Throwable throwable) {
			logger.error(ExtCodeMessage.CREATE_SUB_SUPPLIER_ERROR.getMessage(), throwable);
			return ServiceResult.failure(ExtCodeMessage.CREATE_SUB_SUPPLIER_ERROR, throwable.getMessage());
		}
	}

	/**
	 * Deletes through POST with the id taken from the path. Failures are logged and returned as
	 * DEL_SUB_SUPPLIER_ERROR.
	 */
	@PostMapping("/del/{id}")
	public ServiceResult<Object> delSubSupplier(@PathVariable Long id, SessionLoginUser loginUser) {
		try {
			return supplierService.delSubSupplier(id, loginUser);
		} catch (Throwable throwable) {
			logger.error(ExtCodeMessage.DEL_SUB_SUPPLIER_ERROR.getMessage(), throwable);
			return ServiceResult.failure(ExtCodeMessage.DEL_SUB_SUPPLIER_ERROR, throwable.getMessage());
		}
	}

	@PostMapping("/list")
	public ServiceResult<Object> findSubSupplierList(SessionLoginUser loginUser,@RequestBody OperatorVO operatorVO) {
		// The OperatorVO body acts as the list filter. Unlike create and update, it carries no
		// @Valid, so it is not validated here.
		return supplierService.querySupplierList(loginUser,operatorVO);
	}



	@PostMapping("/list/role/{roleId}")
	public ServiceResult<Object> findSubSupplierListByRole(SessionLoginUser loginUser,@PathVariable Long roleId) {
		// The service takes the role id first and the login user second.
		return supplierService.findSubAccount(roleId,loginUser);
	}

	@PostMapping("/{id}")
	public ServiceResult<Object> findSupplierById(SessionLoginUser loginUser,@PathVariable Long id) {
		return supplierService.findById(loginUser,id);
	}

	/**
	 * Returns the resolved SessionLoginUser object itself without calling the service.
	 */
	@PostMapping("/current-info")
	public ServiceResult<Object> getCurrentSupplierInfo(SessionLoginUser loginUser) {
		// 供应商人员信息直接取登录后的信息
		return ServiceResult.success(loginUser);
	}

	@PostMapping("/update")
	public ServiceResult<Object> updateSubSupplier(SessionLoginUser loginUser,@RequestBody @Valid OperatorVO operatorVo) {
		// With @Valid, a body that fails validation is rejected before the service is reached.
		return supplierService.updateSubSupplier(loginUser,operatorVo);
	}




}
