/*
 * Both helpers always throw and never return: cast raises CustomerException, answered with HTTP
 * 500, and castPortal raises PortalWarningException, answered with HTTP 200.
 */
package com.vellelia.yigo2.distro.portal.common.exception;

import com.vellelia.yigo2.distro.portal.common.result.CodeMessage;

/**
 * 异常抛出类
 */
public class ExceptionCast {

    public static void cast(CodeMessage codeMsg) {
        throw new CustomerException(codeMsg);
    }

    /**
     * 业务逻辑不通过返回异常
     *
     * @param codeMsg
     */
    public static void castPortal(CodeMessage codeMsg) {
        throw new PortalWarningException(codeMsg);
    }
}
