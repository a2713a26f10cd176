package com.vellelia.yigo.mid.file.util;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.para.HostSpringContext;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host platform: every form keeps its attachments under the one folder set in
 * yigo.attachment.folder, answered as an absolute, canonical path.
 */
public class AttachmentUtil {

	public static String getAttachDataPath(String key, IMetaFactory metaFactory) throws IOException {
		return new File(HostSpringContext.getEnvironment().getProperty("yigo.attachment.folder")).getCanonicalPath();
	}
}
