/*
 * Encrypts and decrypts configuration values, marking encrypted strings with the "RSA_ENCV2"
 * prefix. Values that are not strings pass through unchanged. Both directions share one static
 * InternalAppCrypt. encrypt first decrypts any value that already carries the prefix, so
 * encrypting twice yields a single layer rather than nesting.
 */
package com.rsa.csd.security.impl;

import com.taldania.security.InternalAppCrypt;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.config.security.IEncrypt;
import com.rsa.csd.security.KeyEncryptionException;

import org.apache.log4j.Logger;

public class EncryptImpl implements IEncrypt {

    private static final String ENCRYPTION_PREFIX = "RSA_ENCV2";

    public Object decrypt(Object value) throws EncryptionException {

        if (value instanceof String) {
            try {
                // A value no longer than the prefix, or not starting with it, is treated as plain
                // text and returned as is; for example, exactly "RSA_ENCV2" is returned unchanged.
                if (value == null || ((String)value).length() <= ENCRYPTION_PREFIX.length() || (!((String)value).startsWith(ENCRYPTION_PREFIX))) {
                    return value;
                }
                return appCrypt.decrypt(((String)value).substring(ENCRYPTION_PREFIX.length()), null, null, null, false, false);
            } catch (KeyEncryptionException kee) {
                logger.error(kee.getStackTrace());
                throw kee;
            } catch (Exception e) {
                logger.error(e.getStackTrace());
                throw new EncryptionException(e);
            }

        }
        return value;
    }

    public Object encrypt(Object value) throws EncryptionException {

        if (value instanceof String) {
            try {
                if (((String) value).startsWith(ENCRYPTION_PREFIX)) {
                    // value is already encrypted
                    value = appCrypt.decrypt(((String) value).substring(ENCRYPTION_PREFIX.length()), null, null, null,
                                             false, false);
                }
                // Encrypts in the default mode and prepends the prefix again, so decrypt
                // recognises the result.
                return ENCRYPTION_PREFIX.concat(appCrypt.encrypt((String) value, null, InternalAppCrypt.EncryprionMode.DEFAULT));
            } catch (Exception e) {
                logger.error(e.getStackTrace());
                throw new EncryptionException(e);
            }

        }
        return value;
    }

    static InternalAppCrypt appCrypt = new InternalAppCrypt();
    private static Logger logger = Logger.getLogger(EncryptImpl.class);

}
