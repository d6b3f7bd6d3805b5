/*
 * Each public method builds a block with loginBlock or payBlock, may pass it through xor, and then
 * hands it to rsa or sm2, which parse the key, encrypt and hex-encode. All randomness comes from
 * the one shared SecureRandom: the xor mask, the RSA padding and SM2's per-call key. Errors during
 * encryption are turned into an empty string, so callers must test for "" rather than catch.
 * Errors while building the block still throw, for example a null PIN, or a pay PIN that is not
 * hex.
 */
package cn.lanriza.security.encryption;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import cn.lanriza.foundation.util.ByteArrayUtil;

/**
 * PIN加密: a PIN block encrypted under the partner's public key, returned as upper-case hex.
 * RSA: PKCS#1 v1.5 padding, key as PKCS#1 RSAPublicKey DER hex. SM2: curve sm2p256v1, cipher text
 * C1C3C2 with C1 uncompressed (04 x y), key as the point's x and y (64 hex each).
 * Login PIN block: one length byte, the PIN's UTF-8 bytes, fill up to 16 bytes (or the next
 * multiple of 8). Pay PIN block (ISO 9564 format 0 without PAN): nibbles 0, length, the digits,
 * fill up to 8 bytes. Fixed fill: F nibbles (FF bytes). XOR fill: the fixed-fill block XOR a fresh
 * random mask, followed by that mask.
 * A: login, fixed; B: pay, fixed; C: pay, xor; D: login, xor. A bad key gives "".
 */
public class PinEnc {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String rsaEncA(String plaintext, String pk) {
        return rsa(loginBlock(plaintext), pk);
    }

    public static String rsaEncB(String plaintext, String pk) {
        return rsa(payBlock(plaintext), pk);
    }

    public static String rsaEncC(String plaintext, String pk) {
        return rsa(xor(payBlock(plaintext)), pk);
    }

    public static String rsaEncD(String plaintext, String pk) {
        return rsa(xor(loginBlock(plaintext)), pk);
    }

    public static String sm2EncA(String plaintext, String pkx, String pky) {
        return sm2(loginBlock(plaintext), pkx, pky);
    }

    public static String sm2EncB(String plaintext, String pkx, String pky) {
        return sm2(payBlock(plaintext), pkx, pky);
    }

    public static String sm2EncC(String plaintext, String pkx, String pky) {
        return sm2(xor(payBlock(plaintext)), pkx, pky);
    }

    public static String sm2EncD(String plaintext, String pkx, String pky) {
        return sm2(xor(loginBlock(plaintext)), pkx, pky);
    }

    private static byte[] loginBlock(String pin) {
        byte[] p = pin.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        // The size is the smallest multiple of 8 that holds the length byte and the PIN, and never
        // below 16: a 6-byte PIN gives 16, 15 bytes give 16, and 16 bytes give 24.
        byte[] block = new byte[Math.max(16, (p.length + 8) / 8 * 8)];
        Arrays.fill(block, (byte) 0xFF);
        // The length takes one byte, so the cast keeps only the low 8 bits of the byte count.
        block[0] = (byte) p.length;
        System.arraycopy(p, 0, block, 1, p.length);
        return block;
    }

    private static byte[] payBlock(String pin) {
        // The nibble string is '0', then the length in lowercase hex, then the digits, so "123456"
        // becomes "06123456".
        StringBuilder sb = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        // The fill brings "06123456" up to "06123456FFFFFFFF", which is 8 bytes; a string already
        // 16 characters or longer gets no fill.
        while (sb.length() < 16) {
            sb.append('F');
        }
        return ByteArrayUtil.hexStringToBytes(sb.toString());
    }

    private static byte[] xor(byte[] block) {
        // nextBytes fills all of out. The loop then overwrites the first half with the block XOR
        // the second half, and the second half stays as the mask. A 16-byte login block gives 32
        // bytes.
        byte[] out = new byte[block.length * 2];
        RANDOM.nextBytes(out);
        for (int i = 0; i < block.length; i++) {
            out[i] = (byte) (block[i] ^ out[block.length + i]);
        }
        return out;
    }

    private static String rsa(byte[] block, String pk) {
        try {
            // pk is the DER hex of an RSAPublicKey; Bouncy Castle parses it, and its modulus and
            // exponent are rebuilt as a JCA key.
            RSAPublicKey k = RSAPublicKey.getInstance(ByteArrayUtil.hexStringToBytes(pk));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Passing RANDOM makes the PKCS#1 padding bytes come from the shared generator, so the
            // same block encrypts differently each time.
            cipher.init(Cipher.ENCRYPT_MODE, key, RANDOM);
            // doFinal throws if the block is longer than the modulus size minus 11 bytes; that
            // case, like any key error, returns "".
            return ByteArrayUtil.bytesToHexString(cipher.doFinal(block));
        } catch (Exception e) {
            return "";
        }
    }

    private static String sm2(byte[] block, String pkx, String pky) {
        try {
            X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
            // The coordinates are parsed as base-16 integers; a string that is not hex throws
            // NumberFormatException, which the catch turns into "".
            ECPublicKeyParameters key = new ECPublicKeyParameters(x9.getCurve().createPoint(new BigInteger(pkx, 16), new BigInteger(pky, 16)), domain);
            // C1C3C2 fixes the output order: the 65-byte uncompressed point, the 32-byte SM3 hash,
            // then cipher text as long as the block. A 16-byte block therefore yields 113 bytes,
            // or 226 hex characters.
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // true selects encryption, and ParametersWithRandom supplies the randomness for the
            // per-call key.
            engine.init(true, new ParametersWithRandom(key, RANDOM));
            return ByteArrayUtil.bytesToHexString(engine.processBlock(block, 0, block.length));
        } catch (Exception e) {
            return "";
        }
    }
}
