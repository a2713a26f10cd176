package com.vellelia.yigo2.distro.portal.util;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.rsa.RSAMidUtil;
import com.vellelia.yigo.struct.document.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubAccountDBUtil {

    private static final Logger logger = LoggerFactory.getLogger(SubAccountDBUtil.class);

    /**
     * The public key comes from system parameter "PublicKey". decryptByPrivate reverses this with
     * "PrivateKey".
     */
    public static String encrypPassword(DefaultContext context, String password) throws Throwable {
        // 获取公钥
        String publicKey = SysPara.getInstance().get("PublicKey");
        return RSAMidUtil.encryptByPublic(publicKey, password);
    }

    public static String decryptByPrivate(DefaultContext context, String password) throws Throwable {
        // 获取私钥
        String privateKey = SysPara.getInstance().get("PrivateKey");
        return RSAMidUtil.decryptByPrivate(privateKey, password);
    }

    public static Long saveObject(DefaultContext context, Document t_doc, String formkey) throws Throwable {
        return saveObject(context, t_doc, formkey, false);
    }

    /**
     * The save is done by evaluating Macro_MidSave in the context on t_doc, which is handed to the
     * context first; the OID is then read from t_doc.
     */
    public static Long saveObject(DefaultContext context, Document t_doc, String formkey, boolean genDocumentNumber) throws Throwable {
        context.setDocument(t_doc);
        context.getMidParser().eval(0, "Macro_MidSave()");
        return t_doc.getOID();
    }
}
