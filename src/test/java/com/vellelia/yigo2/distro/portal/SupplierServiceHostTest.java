/*
 * Exercises SupplierService through its Spring bean the way host code would: each piece of work
 * runs on a fresh ContextBuilder context that is committed only when the work returns, then
 * closed. The disable/enable test creates a sub-account over the portal's HTTP endpoints, then
 * calls the service directly. It reads SYS_OperatorRole back on separate contexts to see which
 * roles master 2002 and the sub-account hold. The second test calls getMainByVendorId with no host
 * context and checks its answer for a known vendor, an unknown one, and a vendor that a second
 * operator has been pointed at.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;
import com.vellelia.yigo2.distro.portal.service.SupplierService;
import com.vellelia.yigo2.distro.portal.struc.OperatorVO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** SupplierService as the host's own code calls it: the Spring bean, in a context of the host that commits. */
class SupplierServiceHostTest extends PortalTestSupport {

	private interface HostWork {
		Object run(DefaultContext ctx) throws Throwable;
	}

	@Autowired
	private SupplierService supplierService;

	/**
	 * Commit runs only when work returns normally; a throw skips it and the finally just closes
	 * the context. A ServiceResult that carries a failure is a normal return, so its context is
	 * still committed here.
	 */
	private Object inHost(HostWork work) throws Throwable {
		DefaultContext ctx = ContextBuilder.create();
		try {
			Object result = work.run(ctx);
			ctx.commit();
			return result;
		} finally {
			ctx.close();
		}
	}

	/**
	 * Role ids of one operator in ascending order, read on a context of their own; an operator
	 * with no rows gives an empty list.
	 */
	private List<Long> roles(long operator) throws Throwable {
		DataTable dt = (DataTable) inHost(ctx -> ctx.getDBManager().execPrepareQuery("select Role from SYS_OperatorRole where SOID = ? order by Role", operator));
		List<Long> roles = new ArrayList<>();
		// beforeFirst puts the cursor ahead of the first row, so the first next() lands on row 0.
		dt.beforeFirst();
		while (dt.next()) {
			roles.add(dt.getLong("Role"));
		}
		return roles;
	}

	@Test
	void disableAndEnableSetTheMastersInitialRole() throws Throwable {
		loginAsSupplier();
		assertTrue(postForJson("/portal/sub/supplier/create", new JSONObject().fluentPut("useCode", "staff05").fluentPut("name", "业务员戊")
				.fluentPut("mobile", "13900000015").fluentPut("pwd", "Pwd12345").fluentPut("roleIds", Arrays.asList(31L))).getBooleanValue("success"));
		// Takes the first entry of the sub list as the account just created.
		long sub = postForJson("/portal/sub/supplier/list", new JSONObject()).getJSONArray("data").getJSONObject(0).getLongValue("oid");

		// Disabling master 2002 leaves it only role 23 and takes every role from its sub-account,
		// including the 31 just granted.
		ServiceResult<?> disabled = (ServiceResult<?>) inHost(ctx -> supplierService.disable(ctx, 2002L));
		assertTrue(disabled.isSuccess());
		assertEquals(Arrays.asList(23L), roles(2002L));
		assertEquals(Collections.emptyList(), roles(sub));

		// Enabling puts the master back on role 21; the sub-account's roles are not checked after
		// this.
		ServiceResult<?> enabled = (ServiceResult<?>) inHost(ctx -> supplierService.enable(ctx, 2002L));
		assertEquals("启用供应商成功", enabled.getData());
		assertEquals(Arrays.asList(21L), roles(2002L));

		// an operator that does not exist: a failure result, and the host's work rolled back
		ServiceResult<?> failed = (ServiceResult<?>) inHost(ctx -> {
			// This delete runs on the same context as the failing call below.
			ctx.getDBManager().execPrepareUpdate("delete from SYS_OperatorRole where SOID = ?", 2002L);
			return supplierService.enable(ctx, 987654L);
		});
		assertEquals(300500, failed.getCode());
		// Still [21] although inHost committed after the failure result, so the failed enable also
		// undid the delete made earlier on the shared context.
		assertEquals(Arrays.asList(21L), roles(2002L));
	}

	@Test
	void getMainByVendorIdAnswersTheOneMasterAccount() throws Throwable {
		ServiceResult<Object> main = supplierService.getMainByVendorId(5001L);
		assertEquals(2002L, ((OperatorVO) main.getData()).getOid());
		assertEquals(SUPPLIER, ((OperatorVO) main.getData()).getUseCode());
		assertEquals(300116, supplierService.getMainByVendorId(9999L).getCode());

		// Committed on its own context, so vendor 5001 now has two operators and the lookup
		// answers 300117 instead of an account.
		inHost(ctx -> ctx.getDBManager().execPrepareUpdate("update SYS_Operator set SRM_VENDOR_ID = ? where OID = ?", 5001L, 2001L));
		assertEquals(300117, supplierService.getMainByVendorId(5001L).getCode());
	}
}
