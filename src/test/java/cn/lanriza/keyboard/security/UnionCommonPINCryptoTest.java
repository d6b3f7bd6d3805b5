/*
 * Checks UnionCommonPINCrypto by encrypting the PIN 1234 under fresh RSA and SM2 keys and
 * decrypting with the private halves through the JDK and Bouncy Castle. Every pairing of PIN type
 * and fill mode must yield its expected PIN block, and bad keys or PINs must give an empty string.
 * UnionPINCryptoForEER2 must yield an RSA-wrapped AES key plus the server random and PIN encrypted
 * under that key.
 */
package cn.lanriza.keyboard.security;

import static cn.lanriza.keyboard.security.UnionCommonPINCrypto.*;
import static org.junit.Assert.*;

import android.util.Base64;

import cn.lanriza.foundation.util.ByteArrayUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UnionCommonPINCryptoTest {

    private static final String LOGIN_BLOCK = "0431323334FFFFFFFFFFFFFFFFFFFFFF"; // length, "1234", FF fill
    private static final String PAY_BLOCK = "041234FFFFFFFFFF";                  // ISO 9564 format 0 without PAN

    /** The block, or for xor fill: the first half XOR the mask (second half). */
    private static String unfill(byte[] plain, int fillMode) {
        if (fillMode == FILL_MODE_FIX) {
            return ByteArrayUtil.bytesToHexString(plain);
        }
        // For xor fill the plaintext is twice the block length; for example, 16 bytes give an
        // 8-byte block whose byte i is plain[i] XOR plain[8+i].
        byte[] block = new byte[plain.length / 2];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (plain[i] ^ plain[block.length + i]);
        }
        return ByteArrayUtil.bytesToHexString(block);
    }

    @Test
    public void eachAlgorithmPinTypeAndFillDecryptsToItsPinBlock() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair rsa = g.generateKeyPair();
        // BigInteger.toByteArray may prepend a sign byte, so the last 128 bytes are the 1024-bit
        // modulus itself.
        byte[] n = ((RSAPublicKey) rsa.getPublic()).getModulus().toByteArray();
        String modulus = ByteArrayUtil.bytesToHexString(Arrays.copyOfRange(n, n.length - 128, n.length));
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        ECKeyPairGenerator eg = new ECKeyPairGenerator();
        eg.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair sm2 = eg.generateKeyPair();
        org.bouncycastle.math.ec.ECPoint q = ((ECPublicKeyParameters) sm2.getPublic()).getQ();
        // The SM2 public key as bare X then Y coordinates, each zero-padded to 64 hex digits, 128
        // digits in all.
        String xy = String.format("%064x%064x", q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());

        // Four pairings of PIN type and fill mode, each run against both algorithms.
        for (int pinType : new int[]{PIN_TYPE_LOGIN, PIN_TYPE_PAY}) {
            for (int fill : new int[]{FILL_MODE_FIX, FILL_MODE_XOR}) {
                String expected = pinType == PIN_TYPE_LOGIN ? LOGIN_BLOCK : PAY_BLOCK;
                // RSA: the bare modulus is wrapped into DER (lower-case hex is accepted too)
                String c = new UnionCommonPINCrypto(ALGORITHM_TYPE_RSA, modulus.toLowerCase(), pinType, fill).encrypt("1234");
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                // The hex output must decrypt under RSA with PKCS#1 v1.5 padding before unfill can
                // recover the block.
                assertEquals(expected, unfill(cipher.doFinal(ByteArrayUtil.hexStringToBytes(c)), fill));

                c = new UnionCommonPINCrypto(ALGORITHM_TYPE_SM2, xy, pinType, fill).encrypt("1234");
                // The cipher text must be in C1C3C2 order for this engine to decrypt it.
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(false, (ECPrivateKeyParameters) sm2.getPrivate());
                byte[] cb = ByteArrayUtil.hexStringToBytes(c);
                assertEquals(expected, unfill(engine.processBlock(cb, 0, cb.length), fill));
            }
        }
        // a key given with its DER wrapper is kept as is
        String der = "30818902818100" + modulus + "0203010001";
        String c = new UnionCommonPINCrypto(ALGORITHM_TYPE_RSA, der, PIN_TYPE_PAY, FILL_MODE_FIX).encrypt("1234");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertEquals(PAY_BLOCK, ByteArrayUtil.bytesToHexString(cipher.doFinal(ByteArrayUtil.hexStringToBytes(c))));

        // bad input gives ""
        assertEquals("", new UnionCommonPINCrypto(ALGORITHM_TYPE_SM2, xy.substring(2), PIN_TYPE_PAY, FILL_MODE_FIX).encrypt("1234"));
        assertEquals("", new UnionCommonPINCrypto(ALGORITHM_TYPE_RSA, modulus, PIN_TYPE_PAY, FILL_MODE_FIX).encrypt(""));
        assertEquals("", new UnionCommonPINCrypto(ALGORITHM_TYPE_SM2, xy, PIN_TYPE_LOGIN, FILL_MODE_XOR).encrypt(null));
    }

    @Test
    public void eer2PinOpensWithThePrivateKeyAndNeedsKeyAndRandom() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair rsa = g.generateKeyPair();
        // The EER2 key is the RSA public key's X.509 encoding in hex, unlike the bare modulus used
        // above.
        String pk = ByteArrayUtil.bytesToHexString(rsa.getPublic().getEncoded());
        String rs = Base64.encodeToString("server-random".getBytes(), Base64.NO_WRAP);

        // The output is two Base64 parts joined by an underscore: the RSA-encrypted AES key, then
        // the AES cipher text.
        String[] out = new UnionPINCryptoForEER2(pk, rs).encrypt("1234").split("_");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] key = cipher.doFinal(Base64.decode(out[0], 0));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The AES plaintext is the server random's decoded bytes followed directly by the PIN.
        assertEquals("server-random1234", new String(aes.doFinal(Base64.decode(out[1], 0))));

        // Built without a server random, encrypt gives an empty string.
        assertEquals("", new UnionPINCryptoForEER2(pk).encrypt("1234"));
    }
}
