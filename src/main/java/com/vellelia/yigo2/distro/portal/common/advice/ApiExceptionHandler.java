/*
 * Turns exceptions thrown from controllers into ServiceResult failure bodies and logs each one
 * with its stack trace. Spring picks the handler whose exception type is closest.
 * CustomerException, PortalWarningException and MethodArgumentNotValidException therefore reach
 * their own methods, and Throwable only catches the rest. Business warnings answer with HTTP 200
 * and every other case answers with 500, so a client must read the body, not only the status, to
 * tell them apart.
 */
package com.vellelia.yigo2.distro.portal.common.advice;

import com.vellelia.yigo2.distro.portal.common.exception.CustomerException;
import com.vellelia.yigo2.distro.portal.common.exception.PortalWarningException;
import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;
import com.vellelia.yigo2.distro.portal.common.result.ServiceResult;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice(annotations = {Controller.class})
public class ApiExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(ApiExceptionHandler.class);

    // Returns the exception's own CodeMessage unchanged, so the caller sees the code and text
    // chosen where ExceptionCast.cast was called.
    @ExceptionHandler(CustomerException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ServiceResult<Object> sysErrorExceptionHandler(CustomerException e) {
        log.error(String.format("api处理错误, 错误描述：%s", e.getMessage()), e);
        return ServiceResult.failure(e.getCodeMsg());
    }

    /**
     * 业务逻辑数据错误
     *
     * @param e
     * @return
     */
    @ExceptionHandler(PortalWarningException.class)
    @ResponseStatus(HttpStatus.OK)
    public ServiceResult<Object> sysErrorExceptionHandler(PortalWarningException e) {
        log.error(String.format("业务逻辑数据错误, 错误描述：%s", e.getMessage()), e);
        return ServiceResult.failure(e.getCodeMsg());
    }

    /**
     * 内部程序处理错误
     *
     * @param e
     * @return
     */
    @ExceptionHandler(value = {Throwable.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ServiceResult<Object> sysErrorExceptionHandler(Throwable e) {
        log.error(String.format("内部程序处理错误, 错误描述：%s", e.getMessage()), e);
        return ServiceResult.failure(ExtCodeMessage.INTER_ERROR.applyArgs(e.getMessage()));
    }

    // Collects the default message of every field and object error into one list. That list is
    // passed as a single format argument, so a %s in the template prints it in list form, such as
    // [a, b].
    @ExceptionHandler(value = {MethodArgumentNotValidException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ServiceResult<Object> sysErrorExceptionHandler(MethodArgumentNotValidException e) {
        List<ObjectError> allErrors = e.getBindingResult().getAllErrors();

        List<String> result = allErrors.stream().map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.toList());
        log.error(String.format("内部程序处理错误, 错误描述：%s", e.getMessage()), e);
        return ServiceResult.failure(ExtCodeMessage.INVALID_ARG_ERROR.applyArgs(result));
    }

}
