package com.vellelia.yigo2.distro.portal.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

public class ResourceUtil {

    /**
     * Reads a classpath resource, e.g. "mail/portal-captcha.html", as text in the given charset.
     */
    public static String getResourceAsString(String path, String charset) throws IOException {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return StreamUtils.copyToString(in, Charset.forName(charset));
        }
    }
}
