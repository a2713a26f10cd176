package com.vellelia.yigo2.distro.bootsupport.wechat.commom.intf;

import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.AttachmentStruct;

import java.util.List;

/**
 * 微信文件(媒体)的保存与读取
 *
 */
public interface WxFileStorage {

	/**
	 * 保存文件
	 * 
	 * @param data 文件内容
	 * @param attachment 附件信息
	 * @return 保存后的文件路径
	 */
	String save(byte[] data, AttachmentStruct attachment);

	/**
	 * 读取已保存的文件
	 * 
	 * @param formKey
	 * @param filePath save返回的文件路径
	 * @return 文件内容
	 */
	byte[] load(String formKey, String filePath);

	/**
	 * 分页查询已保存的文件，分页号从1开始
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param fileName 文件名(模糊匹配)，空则不过滤
	 * @param formKey 空则不过滤
	 * @return
	 */
	List<AttachmentStruct> list(int pageNo, int pageSize, String fileName, String formKey);

	/**
	 * 已保存文件的总数，过滤同 {@link #list}
	 * 
	 * @param fileName 文件名(模糊匹配)，空则不过滤
	 * @param formKey 空则不过滤
	 * @return
	 */
	int count(String fileName, String formKey);
}
