/*
 * Holds two hex strings fixed at construction; there are no setters, and neither string is checked
 * for format or null.
 */
package cn.lanriza.custom.huarui;

/**
 * RSA密钥对：公钥为模数（hex），私钥为 PKCS#1 DER（hex）
 */
public class RSAKeyPair {

    private String publicKey;
    private String privateKey;

    public RSAKeyPair(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
