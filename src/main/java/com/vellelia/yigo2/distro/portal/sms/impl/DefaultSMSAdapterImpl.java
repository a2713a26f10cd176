/*
 * Registers a Spring component that implements the SMS adapter contract. Both the captcha method
 * and the plain-message method ignore every argument and return null, so no message goes out and
 * callers get no result map.
 */
package com.vellelia.yigo2.distro.portal.sms.impl;

import com.vellelia.distro.prod.components.communication.sms.intf.SMSAdapter;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <p>ClassName: DefaultSMSAdapterImpl
 * <p>Description: 短信接口实现，需要各个不同的服务使用自己的实现来覆盖这个接口的实现
 */
@Component
public class DefaultSMSAdapterImpl implements SMSAdapter {
    @Override
    public Map<String, Object> sendCaptcha(DefaultContext ctx, String mobile, String capthca, long timeoutMs, Map<String, Object> sendArgs) throws Throwable {
        return null;
    }

    @Override
    public Map<String, Object> sendSMSMessage(DefaultContext ctx, String mobile, String message, Map<String, Object> sendArgs) throws Throwable {
        return null;
    }
}
