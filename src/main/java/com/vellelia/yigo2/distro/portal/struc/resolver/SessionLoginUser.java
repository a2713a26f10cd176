/*
 * Mutable holder of the logged-in user's id and code; id is a boxed Long, so a user that has not
 * been filled in has null rather than 0.
 */
package com.vellelia.yigo2.distro.portal.struc.resolver;

/**
 * 当前登录用户，由 SessionLoginUserResolver 从会话中解析
 */
public class SessionLoginUser {
    private Long id;
    private String code;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
