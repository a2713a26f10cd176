package com.vellelia.yigo2.distro.portal.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES decryption of the login form.
 * <p>
 * Scheme: DES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the key string through DESKeySpec,
 * so only its first 8 bytes count. The data is standard Base64 text of the cipher bytes; the plain
 * text is UTF-8. A page produces it, e.g. with CryptoJS:
 * {@code CryptoJS.DES.encrypt(text, CryptoJS.enc.Utf8.parse(key), {mode: CryptoJS.mode.ECB,
 * padding: CryptoJS.pad.Pkcs7}).toString()}.
 */
public class DESUtil {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String decrypt(String data, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
