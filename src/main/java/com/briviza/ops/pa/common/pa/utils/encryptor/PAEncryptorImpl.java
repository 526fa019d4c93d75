package com.briviza.ops.pa.common.pa.utils.encryptor;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryptor of the PA Applications; the encrypted form is Base64 text. Its key is drawn at random for each
 * run, so an encrypted form is only given back in clear by the run that made it.
 */
public class PAEncryptorImpl implements IPAEncryptor {

	private static final String ALGORITHM = "AES";
	/**
	 * PKCS5 pads to whole 16-byte blocks: "pa-secret", 9 bytes, becomes 16 bytes, which is 24
	 * Base64 characters.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset CHARSET = Charset.forName("UTF-8");
	/**
	 * Filled once per JVM by the static block and shared by every call, so decrypt only gives back
	 * what this run encrypted.
	 */
	private static final byte[] KEY = new byte[16];

	static {
		new SecureRandom().nextBytes(KEY);
	}

	private static PAEncryptorImpl instance = null;

	public static synchronized IPAEncryptor getInstance() {
		if(instance == null) {
			instance = new PAEncryptorImpl();
		}
		return instance;
	}

	@Override
	public String encrypt(String clearText) {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, clearText.getBytes(CHARSET)));
	}

	@Override
	public String decrypt(String encryptedText) {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encryptedText)), CHARSET);
	}

	private static byte[] crypt(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
			return cipher.doFinal(input);
		} catch(GeneralSecurityException gse) {
			// Any cipher failure, a decrypt with another run's key included, comes out unchecked;
			// undecodable Base64 fails before this, in decode.
			throw new IllegalArgumentException("[ERROR] - Password encryption failed", gse);
		}
	}
}
