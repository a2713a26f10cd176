/*
 * Builds an empty document for a form key. It looks up the data object metadata through the
 * context's meta factory and then creates a document from it.
 */
package com.vellelia.yigo2.distro.portal.util;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.document.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentUtil {

    private static final Logger logger = LoggerFactory.getLogger(DocumentUtil.class);

    public static Document getDocByKey(DefaultContext ctx, String formKey){
        Document t_doc = null;
        try {
            MetaDataObject mo = ctx.getVE().getMetaFactory().getDataObject(formKey);
            t_doc = com.vellelia.yigo.tools.document.DocumentUtil.newDocument(mo);
            // The document is flagged as new. Any exception during lookup or creation is logged
            // and turns into a null return.
            t_doc.setNew();
            return t_doc;
        } catch (Throwable throwable) {
            logger.error("创建doc时出错", throwable);
        }
        return null;
    }
}
