/*
 * Unchecked exception that carries a CodeMessage. getMessage reads its text from that object, so
 * building one with null makes getMessage throw NullPointerException.
 */
package com.vellelia.yigo2.distro.portal.common.exception;

import com.vellelia.yigo2.distro.portal.common.result.CodeMessage;

public class CustomerException extends RuntimeException {

    private CodeMessage codeMsg;

    public CustomerException(CodeMessage codeMsg) {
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
