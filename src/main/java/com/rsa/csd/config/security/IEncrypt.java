package com.rsa.csd.config.security;

/**
 * Encrypts and decrypts single values. Values of a type the implementation does not handle are
 * returned unchanged.
 */
public interface IEncrypt {

    /**
     * Callers must keep the returned object; a value of an unhandled type comes back unchanged.
     */
    Object encrypt(Object value) throws EncryptionException;

    Object decrypt(Object value) throws EncryptionException;
}
