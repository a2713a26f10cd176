/*
 * Mail captcha settings, bound by Spring from properties under vellelia.mail and read through the
 * getters. MailUtil fetches this bean from the context: sendMail takes the sender address from
 * from, and checkCaptcha uses maxPermitTimeout minutes as the age limit of a valid code.
 * Properties left unset keep Java defaults, 0 for the ints and null for the strings.
 */
package com.vellelia.yigo2.distro.portal.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @description: 邮箱验证码配置 从配置文件中获取（vellelia.mail.*），发送服务器见 spring.mail.*
 **/
@Component
@ConfigurationProperties(prefix = "vellelia.mail")
public class MailConfig {

    private int maxPermitTimeout;//时间窗口（分钟）：窗口内发送次数受限，验证码在窗口内有效
    private int maxPermitCount;//时间窗口内最多发送次数
    private String htmlPath;//邮件模板（classpath路径）
    private String subject;//邮件主题
    private String from;//发件人地址

    public int getMaxPermitTimeout() {
        return maxPermitTimeout;
    }

    public void setMaxPermitTimeout(int maxPermitTimeout) {
        this.maxPermitTimeout = maxPermitTimeout;
    }

    public int getMaxPermitCount() {
        return maxPermitCount;
    }

    public void setMaxPermitCount(int maxPermitCount) {
        this.maxPermitCount = maxPermitCount;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
