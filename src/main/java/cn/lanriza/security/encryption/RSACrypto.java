/*
 * Builds the key encoding that PinEnc.rsa parses back. The exponent is given as an int, for
 * example 65537.
 */
package cn.lanriza.security.encryption;

import java.io.IOException;
import java.math.BigInteger;

public class RSACrypto {

    /**
     * Modulus (unsigned, big-endian) and public exponent as a PKCS#1 RSAPublicKey in DER, the form
     * the native library and PinEnc read.
     */
    public static byte[] pkToDerPk(byte[] modulus, int exponent) {
        try {
            // new BigInteger(1, modulus) keeps the value positive even when the first byte is 0x80
            // or above, which would otherwise read as negative.
            return new org.bouncycastle.asn1.pkcs.RSAPublicKey(new BigInteger(1, modulus), BigInteger.valueOf(exponent)).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
