/*
 * Wraps the cryptographic helpers used by the security widget: digital-envelope encryption and
 * decryption, DES-encrypted key/value storage, MD5 hashing, hex conversion, and RSA key
 * generation, signing and verification done in native code. Every stored value passes through
 * saveData and getData, which keep it as a hex string of DES ciphertext. Plaintext and keys cross
 * these methods as hex strings and are decoded to bytes only at the call into the crypto classes.
 */
package cn.lanriza.custom.huarui;

import android.content.Context;

import cn.lanriza.foundation.storage.DataStore;
import cn.lanriza.foundation.util.ByteArrayUtil;
import cn.lanriza.security.encryption.DESCrypto;
import cn.lanriza.security.encryption.DigitalEnvelope;
import cn.lanriza.security.encryption.MD5Crypto;
import cn.lanriza.security.encryption.RSACrypto;

/**
 * 加密库
 */
public class UnionEnc {
	
	static {
		// Runs on first use of the class, so any call loads the native library, even a call to a
		// pure Java method; the native methods below need it loaded first.
		System.loadLibrary("union-jni");
	}
	
	/**
	 * 数字信封加密
	 * @param plaintext 原文（hex字符串）
	 * @param partnerPk 对方公钥（hex字符串）
	 * @return
	 */
	public static String encryptDigitalEnvelope(String plaintext, String partnerPk){
		// The partner key is hex-decoded and wrapped as a DER public key with public exponent
		// 65537; the plaintext is passed through without decoding.
		DigitalEnvelope digitalEnvelope=DigitalEnvelope.generate(plaintext, RSACrypto.pkToDerPk(hexStringToBytes(partnerPk), 65537));
		return digitalEnvelope.toString();
	}
	
	/**
	 * 数字信封解密
	 * @param context 上下文
	 * @param partnerVk 私钥别名
	 * @param digitalEvelope 数字信封（hex字符串）
	 * @param keyPassword 密钥密码
	 * @return
	 */
	public static String decryptDigitalEnvelope(Context context, String partnerVk, String digitalEvelope, String keyPassword){
		DigitalEnvelope de=DigitalEnvelope.parse(digitalEvelope);
		// partnerVk is the alias of a stored private key, and the password is hex-decoded before
		// use.
		return de.getPlaintext(context, partnerVk, hexStringToBytes(keyPassword));
	}
	
	/**
	 * 数据加密存储
	 * @param context 上下文
	 * @param key 存储键
	 * @param content 存储值
	 */
	public static void saveData(Context context, String key, String content){
		String data=content;
		// Null or empty content is stored as is, without encryption, so reading it back with
		// getData yields "".
		if(content!=null && !"".equals(content)){
			// The same key string names the store entry and is passed to DESCrypto; getBytes uses
			// the platform default charset.
			data=bytesToHexString(DESCrypto.encrypt(context, key, content.getBytes()));
		}
		DataStore store=new DataStore(context);
		store.save(key, data);
	}
	
	/**
	 * 解密数据读取
	 * @param context 上下文
	 * @param key 存储键
	 * @return
	 */
	public static String getData(Context context, String key){
		DataStore store=new DataStore(context);
		String content=store.get(key);
		// A missing or empty entry returns "", never null.
		if(content!=null && !"".equals(content)){
			byte[] result=DESCrypto.decrypt(context, key, hexStringToBytes(content));
			// Decodes with the default charset, which matches the getBytes call in saveData.
			return new String(result);
		}
		return "";
	}
	
	/**
	 * MD5计算
	 * @param plaintext 原文（字符串）
	 * @return
	 */
	public static String md5(String plaintext){
		// The hash covers the default-charset bytes of the string and is returned as hex.
		byte[] md5Bytes=MD5Crypto.md5(plaintext.getBytes());
		return bytesToHexString(md5Bytes);
	}
	
	/**
	 * MD5计算
	 * @param plaintext 原文（字节数组）
	 * @return
	 */
	public static String md5(byte[] plaintext){
		byte[] md5Bytes=MD5Crypto.md5(plaintext);
		return bytesToHexString(md5Bytes);
	}
	
	/**
	 * 字节数组转16进制
	 * @param bytes
	 * @return
	 */
	public static String bytesToHexString(byte[] bytes){
		return ByteArrayUtil.bytesToHexString(bytes);
	}
	
	/**
	 * 16进制转字节数组
	 * @param hexString
	 * @return
	 */
	public static byte[] hexStringToBytes(String hexString){
		return ByteArrayUtil.hexStringToBytes(hexString);
	}
	
	/**
	 * 生成RSA密钥对
	 * @param context 上下文
	 * @param key 密钥存储别名
	 * @param bitLength 密钥模长
	 * @return
	 */
	public native static RSAKeyPair generateKeyPair(Context context, String key, int bitLength);
	
	/**
	 * 生成签名
	 * @param context 上下文
	 * @param vk 签名私钥别名
	 * @param plaintext 原文（字符串）
	 * @param keyPassword 密钥密码
	 * @return
	 */
	public native static String signForHuarui(Context context, String vk, String plaintext, String keyPassword);
	
	/**
	 * 验证签名
	 * @param plaintext 原文（字符串）
	 * @param signature 签名（字符串）
	 * @param pk 公钥（字符串）
	 * @return
	 */
	public native static boolean verifyForHuarui(String plaintext, String signature, String pk);
	
}
