/*
 * Unchecked business-warning exception that carries a CodeMessage and returns its text from
 * getMessage. ApiExceptionHandler turns it into an HTTP 200 failure body.
 */
package com.vellelia.yigo2.distro.portal.common.exception;

import com.vellelia.yigo2.distro.portal.common.result.CodeMessage;

public class PortalWarningException extends RuntimeException {

    private CodeMessage codeMsg;

    public PortalWarningException(CodeMessage codeMsg) {
        this.codeMsg = codeMsg;
    }

    public CodeMessage getCodeMsg() {
        return codeMsg;
    }

    @Override
    public String getMessage() {
        return this.codeMsg.getMessage();
    }

}
