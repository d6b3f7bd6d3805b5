/*
 * Encrypts a PIN with a public key by choosing one of eight PinEnc routines from the algorithm,
 * PIN type and fill mode fixed at construction. The constructor upper-cases the hex key and, for
 * RSA, wraps it in a fixed prefix and suffix. For SM2, the key is split into x and y halves only
 * when encrypt runs. encrypt delegates to getCipher, which returns "" for a null or empty PIN, for
 * an SM2 key that is not 128 characters, or for any combination that matches no constant.
 */
package cn.lanriza.keyboard.security;

import cn.lanriza.security.encryption.PinEnc;

public class UnionCommonPINCrypto implements UnionPINCrypto {
	public static final int ALGORITHM_TYPE_RSA = 101;
	public static final int ALGORITHM_TYPE_SM2 = 102;
	public static final int PIN_TYPE_LOGIN = 201;
	public static final int PIN_TYPE_PAY = 202;
	public static final int FILL_MODE_FIX = 301;
	public static final int FILL_MODE_XOR = 302;

	private String pk;
	private int algorithmType;
	private int pinType;
	private int fillMode;

	public UnionCommonPINCrypto(int algorithmType, String pk, int pinType, int fillMode) {
		// pk must be non-null, since it is upper-cased before anything else.
		String s = pk.toUpperCase();
		this.algorithmType = algorithmType;
		if(algorithmType == ALGORITHM_TYPE_RSA) {//算法设置为RSA的情况下，pk缺少DER头尾时自动补全
			// Wrapping is skipped only when both the prefix and the suffix are already present.
			if (s.startsWith("30818902818100") && s.endsWith("0203010001")) {
				this.pk = s;
			} else {
				this.pk = "30818902818100" + s + "0203010001";
			}
		} else {//算法设置为SM2或其他的情况下，pk原样保存
			this.pk = s;
		}
		this.pinType = pinType;
		this.fillMode = fillMode;
	}

	private String getCipher(String plaintext) {
		String s = "";
		String pkx;
		String pky;
		// An empty or null PIN returns "" without calling PinEnc.
		if (plaintext != null && !"".equals(plaintext)) {
			if(algorithmType == ALGORITHM_TYPE_RSA) {
				if (pinType == PIN_TYPE_LOGIN) {
					if(fillMode == FILL_MODE_FIX) {
						s = PinEnc.rsaEncA(plaintext, pk);// 以pk对需要加密的字串进行加密
					}else if(fillMode == FILL_MODE_XOR) {
						s = PinEnc.rsaEncD(plaintext,pk);
					}
				} else if (pinType == PIN_TYPE_PAY) {
					if(fillMode == FILL_MODE_FIX) {
						s = PinEnc.rsaEncB(plaintext, pk);
					}else if(fillMode == FILL_MODE_XOR) {
						s = PinEnc.rsaEncC(plaintext, pk);
					}
				}
			}else if(algorithmType == ALGORITHM_TYPE_SM2) {
				//如果选用SM2算法，则pk为pkx,pky的拼接
				if(pk.length() != 128) {
					//如果传入的不是pkx,pky的拼接，则不能进行加密，返回空值
					return "";
				}
				// The first 64 characters become x and the next 64 become y; the key was
				// upper-cased in the constructor but not wrapped.
				pkx = pk.substring(0, 64);
				pky = pk.substring(64, 128);
				if (pinType == PIN_TYPE_LOGIN) {
					if(fillMode == FILL_MODE_FIX) {
						s = PinEnc.sm2EncA(plaintext, pkx, pky);// 以pk对需要加密的字串进行SM2加密
					}else if(fillMode == FILL_MODE_XOR) {
						s = PinEnc.sm2EncD(plaintext, pkx, pky);
					}
				} else if (pinType == PIN_TYPE_PAY) {
					if(fillMode == FILL_MODE_FIX) {
						s = PinEnc.sm2EncB(plaintext, pkx, pky);//以pk对需要加密的字串进行SM2加密
					}else if(fillMode == FILL_MODE_XOR) {
						s = PinEnc.sm2EncC(plaintext, pkx, pky);
					}
				}
			}
			// If pinType or fillMode matches none of the constants, s is still "" here.
			return s;
		} else {
			return "";
		}
	}

	@Override
	public String encrypt(String pin) {
		return this.getCipher(pin);
	}

}
