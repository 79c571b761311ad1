/*
 * Encrypts and decrypts strings with AES in CBC mode. encrypt turns the text into UTF-8 bytes,
 * encrypts them and Base64-encodes the result, and decrypt undoes those steps in reverse. Both get
 * a newly made cipher from getCipher, which derives the same key and IV from the constant phrase
 * on every call, so calls and threads share no cipher state.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a key and IV derived from a fixed phrase, so a value encrypted
 * before a restart decrypts after it. The cipher text is Base64 on one line, safe to keep in
 * SharedPreferences.
 */
public class PACryptHelper {
	private static final String kCryptPhrase = "CRYPT_PHRASE_PLACEHOLDER";
	private static final String kTransformation = "AES/CBC/PKCS5Padding";

	public static String encrypt(String cleartext) throws Exception {
		// PKCS5 padding fills the input up to a multiple of 16 bytes, so even an empty string
		// gives one 16-byte block of cipher text.
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted) throws Exception {
		// Text that encrypt did not make, or that was made with another phrase, usually fails here
		// with an exception from the Base64 decoding or from the padding check.
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	// The first 16 bytes of the phrase's SHA-256 are the key, the last 16 the IV.
	private static Cipher getCipher(int mode) throws Exception {
		// SHA-256 gives 32 bytes, which is exactly a 16-byte (AES-128) key plus a 16-byte IV.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(kCryptPhrase.getBytes("UTF-8"));
		SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
		IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
		Cipher cipher = Cipher.getInstance(kTransformation);
		cipher.init(mode, key, iv);
		return cipher;
	}
}
