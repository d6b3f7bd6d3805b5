/*
 * Encrypts a PIN through PINCrypto.encryptPinForEER2 using a key pk and a second value rs, either
 * of which can come from a constructor or a setter. Both are read when encrypt runs, so setters
 * must be called first, and an unset field is passed as null.
 */
package cn.lanriza.keyboard.security;

import cn.lanriza.security.encryption.PINCrypto;

public class UnionPINCryptoForEER2 implements UnionPINCrypto {
	private String pk;
	private String rs;

	public UnionPINCryptoForEER2(){

	}

	public UnionPINCryptoForEER2(String pk){
		this.pk = pk;
	}

	public UnionPINCryptoForEER2(String pk, String rs){
		this.pk = pk;
		this.rs = rs;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	@Override
	public String encrypt(String pin) {
		return PINCrypto.encryptPinForEER2(pin, rs, pk);
	}

}
