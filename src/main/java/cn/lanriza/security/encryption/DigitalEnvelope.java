/*
 * Holds a key byte array and a data byte array, turns them into one string as two hex parts joined
 * by an underscore, and reads such a string back with parse. Instances also come from the native
 * generate method, and the native getPlaintext methods return a String. The static block loads the
 * union-jni library when the class is initialised, before any native call.
 */
package cn.lanriza.security.encryption;

import android.content.Context;

import cn.lanriza.foundation.util.ByteArrayUtil;

public class DigitalEnvelope {

    private byte[] key;
    private byte[] data;


    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    static {
        System.loadLibrary("union-jni");
    }


    public native String getPlaintext(Context context, String keyAlias, byte[] key);
    public native String getPlaintext(byte[] secretKey);

    public static native DigitalEnvelope generate(String plaintext, byte[] publicKey);


    @Override
    public String toString() {
        // The layout matches what parse expects: key hex, underscore, then data hex.
        return ByteArrayUtil.bytesToHexString(key) + "_" + ByteArrayUtil.bytesToHexString(data);
    }

    /**
     * Splits at the first underscore, so "0a_ff" gives key hex 0a and data hex ff. A string
     * without an underscore makes indexOf return -1, and substring then throws.
     */
    public static DigitalEnvelope parse(String data) {
        DigitalEnvelope digitalEnvelope = new DigitalEnvelope();
        digitalEnvelope.setKey(ByteArrayUtil.hexStringToBytes(data.substring(0, data.indexOf("_"))));
        digitalEnvelope.setData(ByteArrayUtil.hexStringToBytes(data.substring(data.indexOf("_") + 1)));
        return digitalEnvelope;
    }
}
