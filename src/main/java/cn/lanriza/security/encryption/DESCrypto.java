/*
 * encrypt and decrypt differ only in the cipher mode and both go through crypt. crypt derives the
 * key again on every call, so reversing a value needs the same package and the same key string.
 */
package cn.lanriza.security.encryption;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES storage encryption. The key is the first 24 bytes of SHA-256 over the app's package name
 * and the storage key, so each stored value has its own key and decrypts only back in this app.
 */
public class DESCrypto {

    public static byte[] encrypt(Context context, String key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, context, key, data);
    }

    public static byte[] decrypt(Context context, String key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, context, key, data);
    }

    private static byte[] crypt(int mode, Context context, String key, byte[] data) {
        try {
            byte[] seed = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + ":" + key).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // copyOf keeps 24 of the 32 digest bytes. ECB with PKCS5 padding always grows the
            // output to the next multiple of 8: 5 bytes give 8, and 8 bytes give 16.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(seed, 24), "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure, including a wrong key or damaged data on decrypt, comes out as this
            // unchecked exception.
            throw new IllegalStateException("数据加解密失败", e);
        }
    }
}
