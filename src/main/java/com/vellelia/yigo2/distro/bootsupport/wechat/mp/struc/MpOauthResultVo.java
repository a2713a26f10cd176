/*
 * Result of a WeChat official-account OAuth check, adding the resolved user to the base result's
 * flag and authorization URL; toString renders it as JSON.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.struc;

import com.alibaba.fastjson.JSON;
import com.vellelia.yigo2.distro.bootsupport.wechat.commom.struc.WxOauthResult;

public class MpOauthResultVo extends WxOauthResult {
	private MpUserInfo mpUser;

	public MpUserInfo getMpUser() {
		return mpUser;
	}

	public MpOauthResultVo(boolean oauthed, MpUserInfo mpUser, String wechatOauthUrl) {
		super(oauthed,wechatOauthUrl);
		this.mpUser = mpUser;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
