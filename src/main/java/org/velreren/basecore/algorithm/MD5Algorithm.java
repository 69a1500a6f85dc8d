/*
 * Hashes a string with MD5 and gives the digest as hex text in lower case by default, or upper
 * case on request.
 */
package org.velreren.basecore.algorithm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Algorithm {

    public static String md5(String text) {
        return md5(text, false);
    }

    /**
     * The 32 hex digits of the MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask turns each signed byte into 0 to 255, so byte -1 becomes 255 and prints
                // "ff"; %02 pads single digits, so 16 bytes always give 32 characters.
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
