/*
 * Saves portions of a vendor registration document from a JSON payload. Each public method reads
 * the document's oid from the "uesrData" object, loads the SRM_VendorRegister document, marks it
 * modified and copies values from "formData" into the head table or into bank detail rows.
 * saveData then saves the document through SaveData in a child context and commits the caller's
 * context. Every method returns the string "success" once its save completes.
 */
package com.vellelia.yigo2.distro.portal.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class SupplierPriService {


    /**
     * Writes the registered contact and phone number and records the operator id from uesrData as
     * LoginID.
     */
    public String saveBasicInfo(DefaultContext context,JSONObject json) throws Throwable {
        JSONObject userData = json.getJSONObject("uesrData");
        JSONObject formData = json.getJSONObject("formData");
        Long billOid = userData.getLong("vendorBillOID");
        Long operatorID = userData.getLong("operatorID");
        // The data object metadata is needed by SaveData in saveData.
        MetaDataObject vendorRegisterMDO = context.getVE().getMetaFactory().getDataObject("SRM_VendorRegister");
        LoadData load = new LoadData("SRM_VendorRegister", billOid);
        Document doc = load.load(context, null);
        // Marking the loaded document modified before editing lets the later save treat it as
        // changed.
        doc.setModified();
        String registeredContact = formData.getString("REGISTERED_CONTACT");
        String phoneNumber = formData.getString("PHONE_NUMBER");
        DataTable headTable = doc.get("ESRM_VendorRegisterHead");
        headTable.setString("RegisteredContact",registeredContact);
        headTable.setString("PhoneNumber",phoneNumber);
        headTable.setLong("LoginID", operatorID);
        saveData(context, vendorRegisterMDO, doc);
        return "success";
    }

    /**
     * 保存供应商信息
     */
    public String saveSupplierInfo(DefaultContext context, JSONObject json) throws Throwable {
        JSONObject userData = json.getJSONObject("uesrData");
        JSONObject formData = json.getJSONObject("formData");
        Long billOid = userData.getLong("vendorBillOID");
        MetaDataObject vendorRegisterMDO = context.getVE().getMetaFactory().getDataObject("SRM_VendorRegister");
        LoadData load = new LoadData("SRM_VendorRegister", billOid);
        Document doc = load.load(context, null);
        doc.setModified();
        String conpanyName = formData.getString("CONPANY_NAME");
        String principal = formData.getString("PRINCIPAL");
        String conpanyAddress = formData.getString("CONPANYADDRESS");
        String email = formData.getString("EMAIL");
        String fax = formData.getString("FAX");
        String conpanyProfile = formData.getString("CONPANYPROFILE");
        Date established = formData.getDate("ESTABLISHED");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // A day formatted as yyyyMMdd becomes an eight-digit string, which toLong below stores as
        // an eight-digit number; a missing date becomes the empty string.
        String establishedStr = established == null ? "" : sdf.format(established);
        DataTable headTable = doc.get("ESRM_VendorRegisterHead");
        headTable.setString("ConpanyName",conpanyName);
        headTable.setString("Principal",principal);
        headTable.setString("ConpanyAddress",conpanyAddress);
        headTable.setString("Email",email);
        headTable.setString("Fax",fax);
        headTable.setString("ConpanyProfile",conpanyProfile);
        headTable.setLong("Established", TypeConvertor.toLong(establishedStr));
        saveData(context, vendorRegisterMDO, doc);
        return "success";
    }

    /**
     * 保存银行账户详细信息
     */
    public String saveDetailInfo(DefaultContext context, JSONObject json) throws Throwable {
        JSONObject userData = json.getJSONObject("uesrData");
        JSONArray formDataArr = json.getJSONArray("formData");
        Long billOid = userData.getLong("vendorBillOID");
        MetaDataObject vendorRegisterMDO = context.getVE().getMetaFactory().getDataObject("SRM_VendorRegister");
        LoadData load = new LoadData("SRM_VendorRegister", billOid);
        Document doc = load.load(context, null);
        doc.setModified();
        for(int i = 0; i< formDataArr.size(); i++) {
            JSONObject formData = formDataArr.getJSONObject(i);
            String accountName = formData.getString("ACCOUNT_NAME");
            String accountBank = formData.getString("ACCOUNT_BANK");
            String accountNo = formData.getString("ACCOUNT_NO");
            DataTable dtlTable = doc.get("ESRM_VendorRegBank");
            // append adds a new row for every element, so existing bank rows stay and each element
            // adds one more.
            dtlTable.append();
            dtlTable.setString("AccountName",accountName);
            dtlTable.setString("AccountBank",accountBank);
            dtlTable.setString("AccountNo",accountNo);
            // The document is saved once for each appended element.
            saveData(context, vendorRegisterMDO, doc);
        }

        return "success";
    }


    /**
     * Saves in a new context derived from the caller's, then commits the caller's context so the
     * save is persisted before the method returns.
     */
    private void saveData(DefaultContext context, MetaDataObject vendorRegisterMDO, Document doc) throws Throwable {
        DefaultContext newContext = new DefaultContext(context);
        SaveData saveData = new SaveData(vendorRegisterMDO, null, doc);
        saveData.save(newContext);
        context.commit();
    }

}
