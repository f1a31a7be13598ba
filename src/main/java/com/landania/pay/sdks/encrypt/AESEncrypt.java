/*
 * Implements IEncrypt with AES in ECB mode and PKCS5 padding. encrypt turns the text into bytes
 * with the configurable charset, encrypts them and writes upper-case hex; decrypt reverses this
 * through Utils.hexStringToBytes. The key arrives on every call as a raw byte array.
 */
package com.landania.pay.sdks.encrypt;

import com.landania.pay.sdks.utils.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：密钥为会话密钥的字节（16字节），AES/ECB/PKCS5Padding，密文为大写十六进制串
 */
public class AESEncrypt implements IEncrypt {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	/**
	 * Both directions use this charset, so it must not change between encrypting and decrypting a
	 * value.
	 */
	private String encCodeing = "UTF-8";

	@Override
	public String getEncCodeing() {
		return encCodeing;
	}

	@Override
	public void setEncCodeing(String encCodeing) {
		this.encCodeing = encCodeing;
	}

	@Override
	public String getEncryptName() {
		return "AES";
	}

	/**
	 * @param encRuleObj 密钥字节数组
	 */
	@Override
	public String encrypt(String plainText, Object encRuleObj) throws Exception {
		// The key object must be a byte[] or the cast throws, and its length must be 16, 24 or 32
		// bytes or cipher init throws.
		byte[] out = cipher(Cipher.ENCRYPT_MODE, (byte[]) encRuleObj).doFinal(plainText.getBytes(encCodeing));
		StringBuilder hex = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// Each byte gives exactly two hex digits; padding rounds output up to whole 16-byte
			// blocks, so 5 text bytes become 16 cipher bytes and 32 hex characters.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * @param encRuleObj 密钥字节数组
	 */
	@Override
	public String decrypt(String encrytedStr, Object encRuleObj) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, (byte[]) encRuleObj).doFinal(Utils.hexStringToBytes(encrytedStr));
		return new String(out, encCodeing);
	}

	private Cipher cipher(int mode, byte[] key) throws Exception {
		// A new Cipher is built per call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
