/*
 * Static helpers for email captchas. An address counts as email when it contains @, checkMail
 * tests its form, and getCaptcha makes a numeric code. sendMail sends HTML through the Spring
 * JavaMailSender with the configured sender. checkCaptcha consumes a stored code: it finds the
 * newest matching unused row, then marks it used in a second statement, so a later check with the
 * same code finds no unused row.
 */
package com.vellelia.yigo2.distro.portal.util;

import com.vellelia.distro.prod.components.communication.sms.util.DateManageUtils;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo2.distro.portal.config.MailConfig;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * 邮箱验证码工具：地址校验、验证码生成、发送（spring.mail.*）及校验（SRM_Captcha，由 CaptchaService.sendEmail 写入）
 */
public class MailUtil {

    private static final Pattern MAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 是否按邮箱处理（含@），否则按手机号处理
     */
    public static boolean isMail(String phoneOrEmail) {
        // null gives false, because StringUtils.contains treats null as containing nothing.
        return StringUtils.contains(phoneOrEmail, "@");
    }

    /**
     * 邮箱格式校验
     */
    public static boolean checkMail(String email) {
        return email != null && MAIL_PATTERN.matcher(email).matches();
    }

    public static MailConfig getMailConfig() {
        // The bean is looked up on every call, so this works only after Spring has handed its
        // context to SpringContextUtil.
        return SpringContextUtil.getBean(MailConfig.class);
    }

    /**
     * 生成 length 位数字验证码
     */
    public static String getCaptcha(int length) {
        StringBuilder captcha = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each digit is uniform over 0-9 and leading zeros are kept, so length 6 may give
            // 048213; length 0 gives an empty string.
            captcha.append(RANDOM.nextInt(10));
        }
        return captcha.toString();
    }

    public static void sendMail(String to, String subject, String html) throws MessagingException {
        JavaMailSender mailSender = SpringContextUtil.getBean(JavaMailSender.class);
        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
        helper.setFrom(getMailConfig().getFrom());
        helper.setTo(to);
        helper.setSubject(subject);
        // true marks the body as HTML instead of plain text.
        helper.setText(html, true);
        mailSender.send(message);
    }

    /**
     * 校验邮箱验证码：在 maxPermitTimeout 分钟内发送、未使用、邮箱、验证码和场景都相符的最新一条，
     * 标记为已使用（useFlag=1）并返回其OID；没有则返回null
     */
    public static Long checkCaptcha(DefaultContext context, String email, String code, long scene) throws Throwable {
        IDBManager dbManager = context.getDBManager();
        DataTable dt = dbManager.execPrepareQuery(
                "select OID from SRM_Captcha where useFlag = ? and phoneOrEmail = ? and captcha = ? and scene = ? and sendTimeStamp >= ? order by sendTimeStamp desc",
                new Object[] { 0, email, code, scene,
                        DateManageUtils.computeBeforeMinute(getMailConfig().getMaxPermitTimeout()) });
        if (!dt.first()) {
            return null;
        }
        Long oid = dt.getLong("OID");
        // Setting useFlag to 1 keeps the same code from passing the check again.
        dbManager.execPrepareUpdate("update SRM_Captcha set useFlag = ? where OID = ?", new Object[] { 1, oid });
        return oid;
    }
}
