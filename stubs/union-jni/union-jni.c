/*
 * Stands in for the union-jni native library (an outside binary that can't be had): the natives of
 * cn.lanriza.custom.huarui.UnionEnc, cn.lanriza.security.encryption.DigitalEnvelope and PINCrypto,
 * done with OpenSSL's libcrypto.
 * Keys: a public key is the RSA modulus as hex (exponent 65537) or, where bytes are passed, DER
 * (PKCS#1 RSAPublicKey or SubjectPublicKeyInfo); a private key is PKCS#1 RSAPrivateKey DER
 * (hex where passed as text). Key aliases and the Context are not used: the key itself is passed.
 * Signature: SHA256withRSA (PKCS#1 v1.5), hex. Digital envelope: key = a fresh AES-128 key under
 * the partner's RSA key (PKCS#1 v1.5), data = 16-byte IV then AES-128-CBC of the text's UTF-8.
 * EER2 PIN: rc = a fresh AES-128 key under the RSA key, pin = AES-128-ECB of rs followed by the PIN.
 */
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/evp.h>
#include <openssl/param_build.h>
#include <openssl/rand.h>
#include <openssl/x509.h>
#include "cn_lanriza_custom_huarui_UnionEnc.h"
#include "cn_lanriza_security_encryption_DigitalEnvelope.h"
#include "cn_lanriza_security_encryption_PINCrypto.h"

typedef struct { unsigned char *p; int n; } buf;

static buf from_jbytes(JNIEnv *env, jbyteArray a) {
    buf b = { NULL, 0 };
    if (a == NULL) return b;
    b.n = (*env)->GetArrayLength(env, a);
    b.p = malloc(b.n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, b.n, (jbyte *) b.p);
    return b;
}

static jbyteArray to_jbytes(JNIEnv *env, buf b) {
    jbyteArray a = (*env)->NewByteArray(env, b.n);
    (*env)->SetByteArrayRegion(env, a, 0, b.n, (const jbyte *) b.p);
    return a;
}

/* UTF-8 bytes of a Java string (String.getBytes("UTF-8")). */
static buf from_jstring(JNIEnv *env, jstring s) {
    buf b = { NULL, 0 };
    if (s == NULL) return b;
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray a = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
    return from_jbytes(env, a);
}

static jstring to_jstring(JNIEnv *env, buf b) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, cls, m, to_jbytes(env, b), (*env)->NewStringUTF(env, "UTF-8"));
}

static buf hex_to_bin(buf h) {
    buf b = { malloc(h.n / 2 + 1), 0 };
    for (int i = 0; i + 1 < h.n; i += 2) {
        char two[3] = { (char) h.p[i], (char) h.p[i + 1], 0 };
        b.p[b.n++] = (unsigned char) strtol(two, NULL, 16);
    }
    return b;
}

static jstring bin_to_hex(JNIEnv *env, buf b) {
    static const char digits[] = "0123456789ABCDEF";
    char *h = malloc(b.n * 2 + 1);
    for (int i = 0; i < b.n; i++) {
        h[i * 2] = digits[b.p[i] >> 4];
        h[i * 2 + 1] = digits[b.p[i] & 15];
    }
    h[b.n * 2] = 0;
    jstring s = (*env)->NewStringUTF(env, h);
    free(h);
    return s;
}

static EVP_PKEY *public_der(buf b) {
    const unsigned char *p = b.p;
    EVP_PKEY *k = d2i_PublicKey(EVP_PKEY_RSA, NULL, &p, b.n);
    if (k == NULL) {
        p = b.p;
        k = d2i_PUBKEY(NULL, &p, b.n);
    }
    return k;
}

static EVP_PKEY *public_modulus(buf m) {
    EVP_PKEY *k = NULL;
    BIGNUM *n = BN_bin2bn(m.p, m.n, NULL), *e = BN_new();
    BN_set_word(e, 65537);
    OSSL_PARAM_BLD *bld = OSSL_PARAM_BLD_new();
    OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_N, n);
    OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_E, e);
    OSSL_PARAM *params = OSSL_PARAM_BLD_to_param(bld);
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "RSA", NULL);
    if (m.n == 0 || EVP_PKEY_fromdata_init(ctx) <= 0 || EVP_PKEY_fromdata(ctx, &k, EVP_PKEY_PUBLIC_KEY, params) <= 0) k = NULL;
    EVP_PKEY_CTX_free(ctx);
    OSSL_PARAM_free(params);
    OSSL_PARAM_BLD_free(bld);
    BN_free(n);
    BN_free(e);
    return k;
}

static EVP_PKEY *private_der(buf b) {
    const unsigned char *p = b.p;
    return b.n > 0 ? d2i_PrivateKey(EVP_PKEY_RSA, NULL, &p, b.n) : NULL;
}

/* RSA PKCS#1 v1.5 encrypt (enc 1) or decrypt (enc 0); out.p is NULL on failure. */
static buf rsa(EVP_PKEY *k, int enc, buf in) {
    buf out = { NULL, 0 };
    size_t n = 0;
    EVP_PKEY_CTX *ctx = k ? EVP_PKEY_CTX_new(k, NULL) : NULL;
    if (ctx != NULL && (enc ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) > 0
            && (enc ? EVP_PKEY_encrypt(ctx, NULL, &n, in.p, in.n) : EVP_PKEY_decrypt(ctx, NULL, &n, in.p, in.n)) > 0) {
        out.p = malloc(n);
        if ((enc ? EVP_PKEY_encrypt(ctx, out.p, &n, in.p, in.n) : EVP_PKEY_decrypt(ctx, out.p, &n, in.p, in.n)) > 0) {
            out.n = (int) n;
        } else {
            free(out.p);
            out.p = NULL;
        }
    }
    EVP_PKEY_CTX_free(ctx);
    return out;
}

/* AES-128 with PKCS#7 padding; out.p is NULL on failure. */
static buf aes(const EVP_CIPHER *c, int enc, const unsigned char *key, const unsigned char *iv, buf in) {
    buf out = { malloc(in.n + 32), 0 };
    int n1 = 0, n2 = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (EVP_CipherInit_ex(ctx, c, NULL, key, iv, enc) > 0 && EVP_CipherUpdate(ctx, out.p, &n1, in.p, in.n) > 0
            && EVP_CipherFinal_ex(ctx, out.p + n1, &n2) > 0) {
        out.n = n1 + n2;
    } else {
        free(out.p);
        out.p = NULL;
    }
    EVP_CIPHER_CTX_free(ctx);
    return out;
}

JNIEXPORT jobject JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_generateKeyPair
        (JNIEnv *env, jclass cls, jobject context, jstring alias, jint bits) {
    EVP_PKEY *k = EVP_RSA_gen((unsigned int) bits);
    BIGNUM *n = NULL;
    if (k == NULL || !EVP_PKEY_get_bn_param(k, OSSL_PKEY_PARAM_RSA_N, &n)) {
        EVP_PKEY_free(k);
        return NULL;
    }
    buf pub = { malloc(BN_num_bytes(n)), BN_num_bytes(n) };
    BN_bn2bin(n, pub.p);
    buf vk = { NULL, 0 };
    vk.n = i2d_PrivateKey(k, &vk.p);
    jclass pair = (*env)->FindClass(env, "cn/lanriza/custom/huarui/RSAKeyPair");
    jmethodID init = (*env)->GetMethodID(env, pair, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    jobject result = (*env)->NewObject(env, pair, init, bin_to_hex(env, pub), bin_to_hex(env, vk));
    free(pub.p);
    OPENSSL_free(vk.p);
    BN_free(n);
    EVP_PKEY_free(k);
    return result;
}

JNIEXPORT jstring JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_signForHuarui
        (JNIEnv *env, jclass cls, jobject context, jstring alias, jstring plaintext, jstring keyPassword) {
    buf text = from_jstring(env, plaintext), hex = from_jstring(env, keyPassword), der = hex_to_bin(hex);
    buf sig = { NULL, 0 };
    size_t n = 0;
    EVP_PKEY *k = private_der(der);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    if (k != NULL && EVP_DigestSignInit(ctx, NULL, EVP_sha256(), NULL, k) > 0
            && EVP_DigestSign(ctx, NULL, &n, text.p, text.n) > 0) {
        sig.p = malloc(n);
        if (EVP_DigestSign(ctx, sig.p, &n, text.p, text.n) > 0) sig.n = (int) n;
    }
    jstring result = bin_to_hex(env, sig);
    EVP_MD_CTX_free(ctx);
    EVP_PKEY_free(k);
    free(text.p); free(hex.p); free(der.p); free(sig.p);
    return result;
}

JNIEXPORT jboolean JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_verifyForHuarui
        (JNIEnv *env, jclass cls, jstring plaintext, jstring signature, jstring pk) {
    buf text = from_jstring(env, plaintext), sighex = from_jstring(env, signature), pkhex = from_jstring(env, pk);
    buf sig = hex_to_bin(sighex), mod = hex_to_bin(pkhex);
    EVP_PKEY *k = public_modulus(mod);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    jboolean ok = k != NULL && EVP_DigestVerifyInit(ctx, NULL, EVP_sha256(), NULL, k) > 0
            && EVP_DigestVerify(ctx, sig.p, sig.n, text.p, text.n) == 1;
    EVP_MD_CTX_free(ctx);
    EVP_PKEY_free(k);
    free(text.p); free(sighex.p); free(pkhex.p); free(sig.p); free(mod.p);
    return ok;
}

static jstring open_envelope(JNIEnv *env, jobject envelope, jbyteArray privateKey) {
    jclass cls = (*env)->GetObjectClass(env, envelope);
    buf ek = from_jbytes(env, (*env)->CallObjectMethod(env, envelope, (*env)->GetMethodID(env, cls, "getKey", "()[B")));
    buf data = from_jbytes(env, (*env)->CallObjectMethod(env, envelope, (*env)->GetMethodID(env, cls, "getData", "()[B")));
    buf der = from_jbytes(env, privateKey), text = { NULL, 0 };
    EVP_PKEY *k = private_der(der);
    buf key = rsa(k, 0, ek);
    if (key.p != NULL && key.n == 16 && data.n > 16) {
        buf ct = { data.p + 16, data.n - 16 };
        text = aes(EVP_aes_128_cbc(), 0, key.p, data.p, ct);
    }
    jstring result = text.p != NULL ? to_jstring(env, text) : (*env)->NewStringUTF(env, "");
    EVP_PKEY_free(k);
    free(ek.p); free(data.p); free(der.p); free(key.p); free(text.p);
    return result;
}

JNIEXPORT jstring JNICALL Java_cn_lanriza_security_encryption_DigitalEnvelope_getPlaintext__Landroid_content_Context_2Ljava_lang_String_2_3B
        (JNIEnv *env, jobject thiz, jobject context, jstring alias, jbyteArray key) {
    return open_envelope(env, thiz, key);
}

JNIEXPORT jstring JNICALL Java_cn_lanriza_security_encryption_DigitalEnvelope_getPlaintext___3B
        (JNIEnv *env, jobject thiz, jbyteArray secretKey) {
    return open_envelope(env, thiz, secretKey);
}

JNIEXPORT jobject JNICALL Java_cn_lanriza_security_encryption_DigitalEnvelope_generate
        (JNIEnv *env, jclass cls, jstring plaintext, jbyteArray publicKey) {
    buf der = from_jbytes(env, publicKey), text = from_jstring(env, plaintext);
    unsigned char k16[16], iv[16];
    buf session = { k16, 16 }, data = { NULL, 0 }, ek = { NULL, 0 };
    EVP_PKEY *k = public_der(der);
    jobject result = NULL;
    if (k != NULL && RAND_bytes(k16, 16) == 1 && RAND_bytes(iv, 16) == 1) {
        ek = rsa(k, 1, session);
        buf ct = aes(EVP_aes_128_cbc(), 1, k16, iv, text);
        if (ek.p != NULL && ct.p != NULL) {
            data.n = 16 + ct.n;
            data.p = malloc(data.n);
            memcpy(data.p, iv, 16);
            memcpy(data.p + 16, ct.p, ct.n);
            result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
            (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setKey", "([B)V"), to_jbytes(env, ek));
            (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setData", "([B)V"), to_jbytes(env, data));
        }
        free(ct.p);
    }
    EVP_PKEY_free(k);
    free(der.p); free(text.p); free(data.p); free(ek.p);
    return result;
}

JNIEXPORT jobject JNICALL Java_cn_lanriza_security_encryption_PINCrypto_encryptPinForEER2
        (JNIEnv *env, jclass cls, jbyteArray pin, jbyteArray rs, jbyteArray pk) {
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    buf p = from_jbytes(env, pin), r = from_jbytes(env, rs), der = from_jbytes(env, pk);
    unsigned char k16[16];
    buf session = { k16, 16 }, block = { malloc(r.n + p.n + 1), r.n + p.n }, rc = { NULL, 0 }, ct = { NULL, 0 };
    if (r.n > 0) memcpy(block.p, r.p, r.n);
    if (p.n > 0) memcpy(block.p + r.n, p.p, p.n);
    EVP_PKEY *k = public_der(der);
    if (k != NULL && RAND_bytes(k16, 16) == 1) {
        rc = rsa(k, 1, session);
        ct = aes(EVP_aes_128_ecb(), 1, k16, NULL, block);
        if (rc.p != NULL && ct.p != NULL) {
            (*env)->CallObjectMethod(env, map, put, (*env)->NewStringUTF(env, "rc"), to_jbytes(env, rc));
            (*env)->CallObjectMethod(env, map, put, (*env)->NewStringUTF(env, "pin"), to_jbytes(env, ct));
        }
    }
    EVP_PKEY_free(k);
    free(p.p); free(r.p); free(der.p); free(block.p); free(rc.p); free(ct.p);
    return map;
}
