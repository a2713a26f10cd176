/*
 * Mutable success flag with an untyped payload; success is false and data is null until they are
 * set.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc;

/**
 * 微信工具服务的返回结果
 *
 */
public class WechatResult {
	private boolean success;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
