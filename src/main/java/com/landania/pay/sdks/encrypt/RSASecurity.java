/*
 * RSA public-key encryption helpers: getPublicKey decodes a Base64 X.509 key, and encrypt applies
 * PKCS#1 padding to the UTF-8 text and returns single-line Base64, or null on any failure.
 */
package com.landania.pay.sdks.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密：公钥为X.509编码的Base64串，RSA/ECB/PKCS1Padding，密文为无换行的Base64串
 */
public class RSASecurity {

	/**
	 * 由Base64串得到公钥
	 */
	public static PublicKey getPublicKey(String publicKeyStr) throws Exception {
		byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	/**
	 * 公钥加密，失败时返回null
	 */
	public static String encrypt(String plainText, PublicKey publicKey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// PKCS#1 padding limits input to the key length in bytes minus 11, such as 245 bytes
			// for a 2048-bit key; longer text throws and yields null.
			return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
