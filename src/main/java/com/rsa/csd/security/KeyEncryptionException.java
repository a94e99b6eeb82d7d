package com.rsa.csd.security;

import com.rsa.csd.config.security.EncryptionException;

/**
 * Thrown if a problem is encountered while encrypting data.
 */
public class KeyEncryptionException extends EncryptionException {

  /**
   * Wraps failures tied to key encryption. EncryptImpl rethrows it unchanged rather than wrapping
   * it again.
   */
  public KeyEncryptionException(String message) {
    super(message);
  }

  public KeyEncryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public KeyEncryptionException(Throwable cause) {
    super(cause);
  }

}
