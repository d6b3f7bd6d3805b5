/*
 * Wraps the MD5 digest of raw bytes and turns the checked missing-algorithm exception into an
 * unchecked one; the result is always 16 bytes.
 */
package cn.lanriza.security.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Crypto {

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
