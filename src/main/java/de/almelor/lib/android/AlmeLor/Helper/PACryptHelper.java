package de.almelor.lib.android.AlmeLor.Helper;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a key derived from a fixed phrase, so a value encrypted before a
 * restart decrypts after it. Each value gets a random IV, stored in front of its cipher text; the
 * two are Base64 on one line, safe to keep in SharedPreferences.
 */
public class PACryptHelper {
	private static final String kCryptPhrase = "CRYPT_PHRASE_PLACEHOLDER";
	private static final String kTransformation = "AES/CBC/PKCS5Padding";

	public static String encrypt(String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(cleartext.getBytes("UTF-8"));
		byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
		return Base64.encodeToString(message, Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted) throws Exception {
		byte[] message = Base64.decode(encrypted, Base64.NO_WRAP);
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(message, 16)).doFinal(message, 16, message.length - 16);
		return new String(decrypted, "UTF-8");
	}

	// The first 16 bytes of the phrase's SHA-256 are the key.
	private static Cipher getCipher(int mode, byte[] iv) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(kCryptPhrase.getBytes("UTF-8"));
		SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
		Cipher cipher = Cipher.getInstance(kTransformation);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}
}
