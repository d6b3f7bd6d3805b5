/*
 * Reads an entire InputStream into a String, decoding it as UTF-8 or as a charset the caller
 * names. Both overloads copy 2048-byte chunks into a ByteArrayOutputStream and close the stream
 * once past the null check. They turn null input and read, close or decoding failures into a plain
 * Exception with a short message, without the original cause. Callers must not reuse the stream
 * afterwards.
 */
package cn.lanriza.foundation.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtil {
    private static final String ENCODING = "UTF-8";

    public static String readFromStream(InputStream input) throws Exception {
        if (input == null) {
            throw new Exception("输入流为null");
        }
        byte[] cache = new byte[2048];
        int len;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // read returns -1 at end of stream, and only len bytes of each chunk are copied
            // because a read may fill the buffer partly; for example, 5000 bytes arrive as 2048,
            // 2048 and 904.
            while ((len = input.read(cache)) > 0) {
                output.write(cache, 0, len);
            }
        } catch (IOException e) {
            throw new Exception("输入流读取异常");
        } finally {
            try {
                // This runs whether or not reading succeeded, and an exception thrown here
                // replaces any exception from the read block.
                input.close();
            } catch (IOException e) {
                throw new Exception("输入流关闭异常");
            }
        }

        try {
            // Decoding happens only after all bytes are collected, so a multibyte character split
            // across two chunks still decodes correctly.
            return output.toString(ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new Exception("输出异常");
        }
    }

    public static String readFromStream(InputStream input, String encoding) throws Exception {
        if (input == null) {
            throw new Exception("输入流为null");
        }
        byte[] cache = new byte[2048];
        int len;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((len = input.read(cache)) > 0) {
                output.write(cache, 0, len);
            }
        } catch (IOException e) {
            throw new Exception("输入流读取异常");
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                throw new Exception("输入流关闭异常");
            }
        }

        try {
            // An unknown charset name surfaces as the generic output exception.
            return output.toString(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new Exception("输出异常");
        }
    }
}
