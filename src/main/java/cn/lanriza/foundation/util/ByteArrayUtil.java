/*
 * Two inverse converters that the crypto classes use for keys and cipher text. Encoding and then
 * decoding returns the original bytes, while decoding and then encoding turns the hex into upper
 * case.
 */
package cn.lanriza.foundation.util;

/**
 * 字节数组与16进制字符串互转
 */
public class ByteArrayUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two characters per byte; null gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0F after the shift removes sign extension: byte 0xA5 is -91, -91 >> 4 is -6,
            // and -6 masked is 10, which gives 'A'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Hex in either case; null gives an empty array. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("hex长度错误");
        }
        byte[] out = new byte[hexString.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a non-hex character such as 'G'; for "a5" it gives hi
            // 10 and lo 5, which make the byte 0xA5.
            int hi = Character.digit(hexString.charAt(i * 2), 16);
            int lo = Character.digit(hexString.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("hex字符错误");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
