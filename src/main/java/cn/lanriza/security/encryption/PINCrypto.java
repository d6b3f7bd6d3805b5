/*
 * Encrypts a PIN through the native union-jni routine and returns it as text. rs comes in as
 * Base64 and pk as hex, and the native map's "rc" and "pin" entries go out as Base64 joined by an
 * underscore.
 */
package cn.lanriza.security.encryption;

import android.util.Base64;

import cn.lanriza.foundation.util.ByteArrayUtil;

import java.util.Map;

public class PINCrypto {
	
	static {
		System.loadLibrary("union-jni");
	}
	
	public static String encryptPinForEER2(String pin, String rs, String pk) {
		String ret = "";
		// A null or empty pk or rs skips the native call and returns an empty string. A map
		// missing either entry gives the same empty result.
		if (pk != null && !"".equals(pk) && rs != null && !"".equals(rs)) {
			Map<String, byte[]> map = encryptPinForEER2(pin.getBytes(), Base64.decode(rs, Base64.DEFAULT), ByteArrayUtil.hexStringToBytes(pk));
			byte[] rc = map.get("rc");
			byte[] pinCipher = map.get("pin");
			if (rc != null && pinCipher != null) {
				// Base64.DEFAULT inserts line breaks, so they are removed to keep each part on a
				// single line.
				ret = Base64.encodeToString(rc, Base64.DEFAULT).replace("\n","") + "_" + Base64.encodeToString(pinCipher, Base64.DEFAULT).replace("\n","");
			}
		}
		return ret;
	}

	private static native Map<String, byte[]> encryptPinForEER2(byte[] pin, byte[] rs, byte[] pk);

}
