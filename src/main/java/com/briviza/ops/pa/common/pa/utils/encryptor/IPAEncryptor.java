package com.briviza.ops.pa.common.pa.utils.encryptor;

/**
 * Encrypts the database password kept in the install variables, and gives it back in clear.
 */
public interface IPAEncryptor {

	/**
	 * @param clearText the password in clear
	 * @return its encrypted form, as text
	 */
	public String encrypt(String clearText);

	/**
	 * @param encryptedText a form given by encrypt
	 * @return the password in clear
	 */
	public String decrypt(String encryptedText);
}
