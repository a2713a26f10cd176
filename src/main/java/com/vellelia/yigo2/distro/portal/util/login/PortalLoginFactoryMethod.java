/*
 * A template whose createPortalLogin hands the choice of implementation to a subclass's
 * getPortalLogin.
 */
package com.vellelia.yigo2.distro.portal.util.login;

/**
 * 抽象的工厂方法类
 */
public abstract class PortalLoginFactoryMethod {
    
    protected abstract PortalLogin getPortalLogin(int validateType) throws Throwable;

    public PortalLogin createPortalLogin(int validateType) throws Throwable {
        return getPortalLogin(validateType);
    }

}
