package com.vellelia.yigo2.distro.portal.util.login;

import java.util.Map;

/**
 * 登录
 */
public interface PortalLogin {
    /**
     * 登录
     * @param loginParaBo
     * @return
     * @throws Throwable
     */
    Map<String,Object> login(LoginParaBo loginParaBo) throws Throwable;
}
