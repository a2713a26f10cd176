/*
 * Serializable so that it can be kept in the HTTP session under WX_MP_USER. openId and nickName
 * are set once in the constructor, and toString renders the object as JSON from its getters
 * through fastjson.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 微信公众号的授权用户信息
 *
 */
public class MpUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 授权用户在 session 中保存的 key
	 */
	public static final String WX_MP_USER = "WX_MP_USER";

	private String openId;
	private String nickName;

	public MpUserInfo(String openId, String nickName) {
		this.openId = openId;
		this.nickName = nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickName() {
		return nickName;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
