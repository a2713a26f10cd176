/*
 * Drives the three save endpoints under /portal/supplier/pri/ as the logged-in seeded supplier,
 * each posting a payload that names bill 3001 and operator 2002. It then loads SRM_VendorRegister
 * 3001 on a fresh context to check where each form field landed. Head values move from the
 * upper-case form keys to the bill's columns, and the operator id lands in LoginID. The
 * established date comes back as a yyyyMMdd number. Two edge cases follow: a supplier-info save
 * without a date, and a save against a bill that does not exist.
 */
package com.vellelia.yigo2.distro.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import org.junit.jupiter.api.Test;

/** The seeded supplier fills its vendor registration bill (3001) through /portal/supplier/pri/*. */
class VendorRegisterBillTest extends PortalTestSupport {

	private static final String PRI = "/portal/supplier/pri/";

	/**
	 * The envelope the endpoints read, under the key uesrData as spelled here: it carries the bill
	 * OID and operator 2002. formData is an object for the head saves and a list for the bank
	 * rows.
	 */
	private JSONObject form(Object formData, long billOid) {
		return new JSONObject().fluentPut("uesrData", new JSONObject().fluentPut("vendorBillOID", billOid).fluentPut("operatorID", 2002))
				.fluentPut("formData", formData);
	}

	@Test
	void savedInformationIsReadBackFromTheBill() throws Throwable {
		loginAsSupplier();
		assertEquals("success", postForJson(PRI + "saveBasicInfo", form(new JSONObject().fluentPut("REGISTERED_CONTACT", "王五")
				.fluentPut("PHONE_NUMBER", "13811112222"), 3001)).getString("data"));
		assertEquals("success", postForJson(PRI + "saveSupplierInfo", form(new JSONObject().fluentPut("CONPANY_NAME", "新示例有限公司")
				.fluentPut("PRINCIPAL", "赵六").fluentPut("CONPANYADDRESS", "北京市海淀区").fluentPut("EMAIL", "info@example.com")
				.fluentPut("FAX", "010-00000002").fluentPut("CONPANYPROFILE", "主营五金。").fluentPut("ESTABLISHED", "2015-06-30"), 3001)).getString("data"));
		// Bank rows go as a JSON list, one object per account.
		assertEquals("success", postForJson(PRI + "saveDetailInfo", form(Arrays.asList(
				new JSONObject().fluentPut("ACCOUNT_NAME", "新示例有限公司").fluentPut("ACCOUNT_BANK", "示例银行北京分行").fluentPut("ACCOUNT_NO", "6222000000000002"),
				new JSONObject().fluentPut("ACCOUNT_NAME", "新示例有限公司").fluentPut("ACCOUNT_BANK", "示例银行海淀支行").fluentPut("ACCOUNT_NO", "6222000000000003")), 3001))
				.getString("data"));

		DefaultContext ctx = ContextBuilder.create();
		try {
			Document bill = new LoadData("SRM_VendorRegister", 3001).load(ctx, null);
			DataTable head = bill.get("ESRM_VendorRegisterHead");
			// LoginID holds the envelope's operatorID, 2002, and ESTABLISHED "2015-06-30" reads
			// back as the long 20150630.
			assertEquals(Arrays.asList("王五", "13811112222", 2002L, "新示例有限公司", "赵六", "北京市海淀区", "info@example.com", "010-00000002", "主营五金。", 20150630L),
					Arrays.asList(head.getString("RegisteredContact"), head.getString("PhoneNumber"), head.getLong("LoginID"), head.getString("ConpanyName"),
							head.getString("Principal"), head.getString("ConpanyAddress"), head.getString("Email"), head.getString("Fax"),
							head.getString("ConpanyProfile"), head.getLong("Established")));
			DataTable banks = bill.get("ESRM_VendorRegBank");
			// Three rows after posting two: the posted ones come after one other row, so index 2,
			// the last, holds the second posted account.
			assertEquals(3, banks.size());
			banks.setPos(2);
			assertEquals("示例银行海淀支行 6222000000000003", banks.getString("AccountBank") + " " + banks.getString("AccountNo"));
		} finally {
			// Closed without a commit, since this context only reads.
			ctx.close();
		}

		// the established date may be left out
		assertEquals("success", postForJson(PRI + "saveSupplierInfo", form(new JSONObject().fluentPut("CONPANY_NAME", "新示例有限公司"), 3001)).getString("data"));

		// a bill that does not exist is answered as an error result
		JSONObject refused = postForJson(PRI + "saveBasicInfo", form(new JSONObject(), 999));
		// Bill 999 is answered in the JSON body with code 300500 instead of data "success".
		assertEquals(300500, refused.getIntValue("code"));
	}
}
