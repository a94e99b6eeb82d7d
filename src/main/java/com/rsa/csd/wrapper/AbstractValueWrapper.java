/*
 * Base for the value wrappers: it holds the security config service, a per-instance map of
 * encrypted data, and shared logic that adds or strips the "RSA_ENCV2" and "RSA_ENCV1" prefixes
 * around InternalAppCrypt calls. encrypt, decrypt and the migration checks delegate to
 * EncryptionUtils, passing this wrapper. Subclasses supply the value and the field lists, and must
 * call init before anything reads configService.
 */
package com.rsa.csd.wrapper;

import com.taldania.security.InternalAppCrypt;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.SecurityConfigService;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.security.KeyEncryptionException;
import com.rsa.csd.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractValueWrapper implements Encryptable
{
    
    protected static Logger logger = Logger.getLogger(AbstractValueWrapper.class);

    protected SecurityConfigService configService;

    private Map<String, String> encryptedDataMap = new HashMap<String, String>();

    public String decryptField(String value, InternalAppCrypt appCrypt) throws EncryptionException
    {
        try
        {
            // A null value, or one no longer than the prefix, is returned unchanged; this includes
            // the bare prefix itself.
            if (value == null || value.length() <= "RSA_ENCV2".length())
                return value;
            if (value.startsWith("RSA_ENCV2"))
            {
                // Only the text after the prefix is decrypted; the two prefixes differ only in the
                // fifth boolean passed to decrypt.
                return appCrypt.decrypt(value.substring("RSA_ENCV2".length()), null, null, null, false, false);
            }
            else if (value.startsWith("RSA_ENCV1"))
            {
                return appCrypt.decrypt(value.substring("RSA_ENCV1".length()), null, null, null, true, false);
            }
            else
                return value;
        }
        catch (KeyEncryptionException e)
        {
            // KeyEncryptionException passes through as is; any other failure is wrapped in
            // EncryptionException.
            throw e;
        }
        catch (Exception e)
        {
            throw new EncryptionException(e);
        }
    }


    public String encryptField(String value, InternalAppCrypt appCrypt) throws EncryptionException
    {
        try
        {
            // An already prefixed value is decrypted first, so the result is never encrypted twice
            // and a V1 value comes out with the V2 prefix; a null value fails inside the try and
            // surfaces as EncryptionException.
            if (value.startsWith("RSA_ENCV2"))
                value = appCrypt.decrypt(value.substring("RSA_ENCV2".length()), null, null, null, false, false);
            else if (value.startsWith("RSA_ENCV1"))
                value = appCrypt.decrypt(value.substring("RSA_ENCV1".length()), null, null, null, true, false);
            return "RSA_ENCV2".concat(appCrypt.encrypt(value, null, InternalAppCrypt.EncryprionMode.FIXED));
        }
        catch (KeyEncryptionException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new EncryptionException(e);
        }
    }

    public boolean requiresMigrationWithEncryption() throws EncryptionException
    {
        // Short-circuits, so migrateKeyEncryption is not consulted while encryption is off.
        return this.isEncryptionEnabled() && EncryptionUtils.migrateKeyEncryption(this);
    }

    public boolean requiresMigrationWithDecryption() throws EncryptionException
    {
        return EncryptionUtils.migrateKeyDecryption(this);
    }

    public Encryptable encrypt() throws EncryptionException
    {
        logger.info("Encryption flag value = " + this.isEncryptionEnabled());
        // When encryption is off, the wrapper itself is returned untouched; decrypt below always
        // delegates, whatever the flag.
        return this.isEncryptionEnabled() ? EncryptionUtils.encrypt(this) : this;
    }

    public Encryptable decrypt() throws EncryptionException
    {
        logger.info("Encryption flag value = " + this.isEncryptionEnabled());
        return EncryptionUtils.decrypt(this);
    }
    
    public List<String> getEncryptedPrefix()
    {
        ArrayList<String> encryptedPrefix = new ArrayList<String>();
        encryptedPrefix.add("RSA_ENCV2");
        encryptedPrefix.add("RSA_ENCV1");
        return encryptedPrefix;
    }
    
    public Map<String, String> getEncryptedDataMap()
    {
        // The map itself is returned, so callers share this wrapper's state and can change it.
        return encryptedDataMap;
    }

    protected void init()
    {
        configService = (SecurityConfigService) GenConfigServiceFactory.createSVCHandler(SecurityConfigService.class);

    }

    
    /**
     * Obtained from the factory once per wrapper, at construction.
     */
    public PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
    

}
