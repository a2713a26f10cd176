/*
 * Mutable bean with preview details for the front end, filled through setters; byteSize holds the
 * file's size in bytes as an int.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc;

/**
 * 映射到前端的文件预览信息
 *
 */
public class FilePreviewStruct {
	private int byteSize;
	private String fileName;
	/**
	 * 文件字节流的获取地址
	 */
	private String fileUrl;

	public int getByteSize() {
		return byteSize;
	}

	public void setByteSize(int byteSize) {
		this.byteSize = byteSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
