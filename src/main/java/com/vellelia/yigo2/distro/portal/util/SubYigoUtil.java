/*
 * Reads values from strings of the form "name=value;name=value".
 */
package com.vellelia.yigo2.distro.portal.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubYigoUtil {
    private static final Logger logger = LoggerFactory.getLogger(SubYigoUtil.class);

    /**
     * Returns the text after "key=" in the last segment that matches. For example, "a=1;b=2;a=3"
     * with key "a" gives "3". It returns "" when params is blank or no segment matches.
     */
    public static String getParamValue(String params, String key) {
        String value = "";
        if (StringUtils.isBlank(params)) {
            return value;
        }
        String[] split = params.split(";");
        for (String s : split) {
            if (StringUtils.isNotBlank(s)) {
                if (s.startsWith(key + "=")) {
                    value = s.substring(key.length() + 1);
                }
            }
        }
        return value;
    }

    /**
     * Returns null for blank input. A segment is kept only if splitting on "=" gives exactly two
     * parts and the name is not empty. So "a=1=2", "a=" and "=1" are all skipped. For duplicate
     * names, the last one wins.
     */
    public static Map<String, String> getParamValue(String params) {
        if (StringUtils.isBlank(params)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        String[] split = params.split(";");
        for (String s : split) {
            if (s.contains("=")) {
                String[] strings = s.split("=");
                if (strings.length == 2 && !strings[0].isEmpty()) {
                    map.put(strings[0], strings[1]);
                }
            }
        }
        return map;
    }
}
