/*
 * Immutable description of one attachment: form key, file name, owning bill OID, and the path
 * relative to the attachment folder that save returns and load expects.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc;

/**
 * 附件信息：所属表单formKey、文件名、所属单据oid、保存的相对路径
 *
 */
public class AttachmentStruct {
	private String formKey;
	private String fileName;
	private long oid;
	private String path;

	public AttachmentStruct(String formKey, String fileName, long oid, String path) {
		this.formKey = formKey;
		this.fileName = fileName;
		this.oid = oid;
		this.path = path;
	}

	public String getFormKey() {
		return formKey;
	}

	public String getFileName() {
		return fileName;
	}

	public long getOid() {
		return oid;
	}

	public String getPath() {
		return path;
	}
}
