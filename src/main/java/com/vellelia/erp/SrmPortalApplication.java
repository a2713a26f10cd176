/*
 * Starts the Spring Boot application; the scan covers every package under com.vellelia, so beans
 * anywhere below it register with no further setup.
 */
package com.vellelia.erp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类：扫描 com.vellelia 下四个部分及宿主平台替身的全部配置
 */
@SpringBootApplication(scanBasePackages = "com.vellelia")
public class SrmPortalApplication {

    public static void main(String[] args) {
        SpringApplication.run(SrmPortalApplication.class, args);
    }
}
