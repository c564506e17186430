/*
 * Hex MD5 of UTF-8 text: each of the 16 digest bytes becomes two lowercase digits, giving 32
 * characters.
 */
package com.garrovia.hanfangbio.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 字符串的MD5值，32位小写十六进制
     */
    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff gives an int from 0 to 255, so -1 becomes 255 and prints as ff. %02x
                // pads values below 16, so 10 prints as 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected in practice.
            throw new RuntimeException(e);
        }
    }
}
