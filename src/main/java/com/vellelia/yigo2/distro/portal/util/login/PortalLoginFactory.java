/*
 * Turns a validateType into a new PortalLogin for each call: 0 gives the account login and 1 gives
 * the phone/email login. Any other value throws CustomerException with VALIDATE_TPTE_INVALID.
 */
package com.vellelia.yigo2.distro.portal.util.login;

import com.vellelia.yigo2.distro.portal.common.exception.CustomerException;
import com.vellelia.yigo2.distro.portal.common.result.ExtCodeMessage;

/**
 * 具体创建对象的工厂类
 */
public class PortalLoginFactory extends PortalLoginFactoryMethod {
    public static int VALIDATETPTE_ACCOUNT = 0;
    public static int VALIDATETPTE_PHONEOREMAIL = 1;
    @Override
    public PortalLogin getPortalLogin(int validateType) throws Throwable {
      if(validateType == VALIDATETPTE_ACCOUNT)   return new AccountPortalLogin();
      else if(validateType == VALIDATETPTE_PHONEOREMAIL)return new PhoneOrEmailPortalLogin();
      throw new CustomerException(ExtCodeMessage.VALIDATE_TPTE_INVALID);
    }

}
