/*
 * Encrypts and decrypts short strings with RSA using PKCS#1 v1.5 padding, passing keys and
 * ciphertext as Base64 text. encrypt takes an X.509 public key such as PUBLIC_KEY, and decrypt
 * takes a PKCS#8 private key. Text encrypted by one is recovered by the other only when the two
 * keys form a pair.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

	public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy48p6N+rzz26tGHOQ645\n" +
			"sRbonoEcMRtUX8OYWEa2iCvo5yqFTsQ7/2s5qJReiLA3Lq3U/pj7ghm6KCofJRT4\n" +
			"u+hdxEmg8uzOdsQch6XJTwsQZimDo4T9e9Eye5uP8wtL7CgolvWvSwkfWywSip58\n" +
			"Pgz4EEFry1ZLMNizc2tD4cbhrbjT0B41+7hEGoNEf/VjyyNIyF6GqMllZ0hQA9PC\n" +
			"egreqTl3BoGDXP3fb/dlqwoSne3zvTyeB+AZ8Mt2rHALYje1VEQfHFZGDBgdwHjo\n" +
			"ktco/LnJPdJxSrUz51OMlTtfpSJKTBpiMT+c0sZU8/KauC4zRgnjBgzkt6AIbNuD\n" +
			"7QIDAQAB";

	/**
	 * PKCS#1 v1.5 limits the UTF-8 plaintext to the key's byte length minus 11, and longer input
	 * makes doFinal throw. The result is Base64 with DEFAULT flags, so it contains line breaks.
	 */
	public static String encrypt(String data, String publicKeyStr) throws Exception{
		// The key is X.509 SubjectPublicKeyInfo in Base64. The embedded newlines in PUBLIC_KEY are
		// accepted by DEFAULT decoding.
		byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory  = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.DEFAULT);
	}

	public static String decrypt(String data, String privateKeyStr) throws Exception{
		// The ciphertext is expected in the Base64 form that encrypt produces.
		byte[] inputBytes = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
		byte[] keyBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);

		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// The bytes are turned into text with the platform default charset, which on Android is
		// UTF-8, matching the encoding used by encrypt.
		return new String(cipher.doFinal(inputBytes));
	}
}
