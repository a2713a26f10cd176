/*
 * Scans this package and its subpackages, including the common exception handler, for components.
 */
package com.vellelia.yigo2.distro.portal;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class SubAccountScanConfig {

}
