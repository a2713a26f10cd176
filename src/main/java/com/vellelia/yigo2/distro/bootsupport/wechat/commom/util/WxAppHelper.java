package com.vellelia.yigo2.distro.bootsupport.wechat.commom.util;

import com.vellelia.yigo2.distro.bootsupport.wechat.commom.intf.WxFileStorage;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.AttachmentStruct;

import java.util.List;

public class WxAppHelper {

	/**
	 * 读取已保存的附件
	 * @param storage
	 * @param formKey
	 * @param filePath
	 * @return
	 */
	public static byte[] getAttachment(WxFileStorage storage, String formKey, String filePath) {
		return storage.load(formKey, filePath);
	}

	/**
	 * 分页获取已保存的附件列表
	 * @param storage
	 * @param pageNo 从1开始
	 * @param pageSize
	 * @param fileName
	 * @param formKey
	 * @return
	 */
	public static List<AttachmentStruct> getPreviewFileList(WxFileStorage storage, int pageNo, int pageSize,
			String fileName, String formKey) {
		return storage.list(pageNo, pageSize, fileName, formKey);
	}

	/**
	 * 已保存附件的总数
	 * @param storage
	 * @param fileName
	 * @param formKey
	 * @return
	 */
	public static int getTotalCountAttachment(WxFileStorage storage, String fileName, String formKey) {
		return storage.count(fileName, formKey);
	}
}
