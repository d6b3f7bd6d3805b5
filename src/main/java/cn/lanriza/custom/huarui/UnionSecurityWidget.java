/*
 * Manages a key exchange whose state lives in encrypted storage under four fixed keys: the initial
 * partner public key, the app's own key pair, and the CSSP public key. The calls must follow an
 * order. loadInitialPublicKey comes first, storing the initial key and creating the app key pair
 * once. digitalEnvelopeEncryptAppPublicKey then produces the app public key sealed for the
 * partner, and digitalEnvelopeDecryptCsspPublicKey stores the CSSP key returned to it. The
 * envelope, sign and verify methods then read these stored values. reset blanks all four values.
 */
package cn.lanriza.custom.huarui;

import android.content.Context;

/**
 * 安全插件
 */
public class UnionSecurityWidget {
	
	/**
	 * Storage keys; UNION_APP_VK also serves as the alias of the generated private key.
	 */
	public static final String UNION_INITIAL_PK="union_initial_pk";
	public static final String UNION_APP_PK="union_app_pk";
	public static final String UNION_APP_VK="union_app_vk";
	public static final String UNION_CSSP_PK="union_cssp_pk";
	
	/**
	 * 数据保存
	 * @param context 上下文
	 * @param key 键
	 * @param data 数据内容，明文
	 */
	public static void saveData(Context context, String key, String data){
		// The "data_" prefix keeps caller keys apart from the fixed keys above; for example, key
		// "union_app_vk" is stored as "data_union_app_vk".
		UnionEnc.saveData(context, "data_"+key, data);
	}
	
	/**
	 * 获取数据
	 * @param context 上下文
	 * @param key 键
	 * @return 数据内容，明文
	 */
	public static String getData(Context context, String key){
		return UnionEnc.getData(context, "data_"+key);
	}
	
	/**
	 * 导入初始公钥
	 * @param context 上下文
	 * @param partnerPk 初始公钥（hex字符串）
	 */
	public static void loadInitialPublicKey(Context context, String partnerPk){
		UnionEnc.saveData(context, UNION_INITIAL_PK, partnerPk);
		String appVk=UnionEnc.getData(context, UNION_APP_VK);
		// The key pair is generated only when none is stored, so calling this again replaces the
		// initial key but keeps the app keys.
		if(appVk==null || "".equals(appVk)){
			RSAKeyPair keyPair = UnionEnc.generateKeyPair(context, UNION_APP_VK, 2048);
			UnionEnc.saveData(context, UNION_APP_PK, keyPair.getPublicKey());
			// The stored private key string is later read back and passed as the key password for
			// decryption and signing.
			UnionEnc.saveData(context, UNION_APP_VK, keyPair.getPrivateKey());
		}
	}
	
	/**
	 * 获取初始化状态
	 */
	public static boolean getInitializationState(Context context){
		String initialPk = UnionEnc.getData(context, UNION_INITIAL_PK);
		String appPk = UnionEnc.getData(context, UNION_APP_PK);
		String appVk = UnionEnc.getData(context, UNION_APP_VK);
		// getData returns "" for missing values
		if(initialPk!=null && !"".equals(initialPk) && appPk!=null && !"".equals(appPk) && appVk!=null && !"".equals(appVk)){
			return true;
		}
		return false;
	}
	
	/**
	 * 重置（清空已存储的数据）
	 */
	public static void reset(Context context){
		// Empty values are stored unencrypted and read back as "", which makes
		// getInitializationState return false; "data_" entries are left untouched.
		UnionEnc.saveData(context, UNION_INITIAL_PK, "");
		UnionEnc.saveData(context, UNION_APP_PK, "");
		UnionEnc.saveData(context, UNION_APP_VK, "");
		UnionEnc.saveData(context, UNION_CSSP_PK, "");
	}
	
	/**
	 * 数字信封加密（APP自身公钥）
	 * @param context 上下文
	 * @return
	 */
	public static String digitalEnvelopeEncryptAppPublicKey(Context context){
		String partnerPk = UnionEnc.getData(context, UNION_INITIAL_PK);
		String appPk = UnionEnc.getData(context, UNION_APP_PK);
		// Needs loadInitialPublicKey to have run first, otherwise both keys read as "".
		return UnionEnc.encryptDigitalEnvelope(appPk, partnerPk);
	}
	
	/**
	 * 数字信封解密（CSSP公钥）
	 * @param context 上下文
	 * @param digitalEvelope 数字信封（hex字符串）
	 */
	public static void digitalEnvelopeDecryptCsspPublicKey(Context context, String digitalEvelope){
		String appVk = UnionEnc.getData(context, UNION_APP_VK);
		// The private key alias and the stored private key value, used as the password, are passed
		// together.
		String csspPk = UnionEnc.decryptDigitalEnvelope(context, UNION_APP_VK, digitalEvelope, appVk);
		UnionEnc.saveData(context, UNION_CSSP_PK, csspPk);
	}
	
	/**
	 * 数字信封加密
	 * @param context 上下文
	 * @param plaintext 原文（hex字符串）
	 * @return
	 */
	public static String encryptDigitalEnvelope(Context context, String plaintext){
		String partnerPk = UnionEnc.getData(context, UNION_CSSP_PK);
		// The initial key is used until a CSSP key has been stored.
		if(partnerPk==null || "".equals(partnerPk)){
			partnerPk = UnionEnc.getData(context, UNION_INITIAL_PK);
		}
		return UnionEnc.encryptDigitalEnvelope(plaintext, partnerPk);
	}
	
	/**
	 * 数字信封解密
	 * @param context 上下文
	 * @param digitalEvelope 数字信封（hex字符串）
	 * @return
	 */
	public static String decryptDigitalEnvelope(Context context, String digitalEvelope){
		String appVk = UnionEnc.getData(context, UNION_APP_VK);
		return UnionEnc.decryptDigitalEnvelope(context, UNION_APP_VK, digitalEvelope, appVk);
	}
	
	/**
	 * 签名
	 * @param context 上下文
	 * @param plaintext 原文（字符串）
	 * @return
	 */
	public static String sign(Context context, String plaintext){
		String appVk = UnionEnc.getData(context, UNION_APP_VK);
		return UnionEnc.signForHuarui(context, UNION_APP_VK, plaintext, appVk);
	}
	
	/**
	 * 验签
	 * @param context 上下文
	 * @param plaintext 原文（字符串）
	 * @param signature 签名（字符串）
	 * @return
	 */
	public static boolean verify(Context context, String plaintext, String signature){
		String csspPk = UnionEnc.getData(context, UNION_CSSP_PK);
		// Verifies only against the CSSP key; if that key was never imported, "" is passed.
		return UnionEnc.verifyForHuarui(plaintext, signature, csspPk);
	}
	
}
