package com.taldania.security;

/**
 * Callback interface that is passed to cryptography routines. It is implemented by the caller and specified with particular input. It will be invoked
 * with a potential decrypted string and should return whether the string makes semantic sense in the caller context.
 */
public interface DecryptChecker {
	/**
	 * Called with a candidate plaintext; false rejects it as meaningless.
	 */
	boolean isValidDecryptedString(String decryptedToken);
}
