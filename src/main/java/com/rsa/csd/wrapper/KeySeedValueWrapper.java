/*
 * Wraps a KeySeedValue whose "seed" field uses its own "&&" and "&@" prefixes and the master key
 * seed instead of the base class's RSA_ENC prefixes. Whether the seed should be encrypted is read
 * from the security config on every call, so init runs in each constructor to load configService.
 * Field encryption first decrypts any prefixed input, then either returns the plaintext or
 * re-encrypts it in MASTER mode with the value's init vector.
 */
package com.rsa.csd.wrapper;

import com.taldania.dao.api.KeySeedValue;
import com.taldania.security.InternalAppCrypt;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.security.KeyEncryptionException;
import com.rsa.csd.security.MasterKeySeed;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class KeySeedValueWrapper extends AbstractValueWrapper implements Encryptable
{
    private KeySeedValue value;

    private static Logger logger = Logger.getLogger(KeySeedValueWrapper.class);

    public final static String ENC_SEED = "seed";

    public KeySeedValueWrapper(KeySeedValue value)
    {
        // Runs init before the value is set, so configService is ready.
        this();
        this.value = value;
    }

    public KeySeedValueWrapper()
    {
        init();
    }


    public Object getValue()
    {
        return this.value;
    }

    public KeySeedValueWrapper encrypt() throws EncryptionException
    {
        // Narrows the return type by casting; the base method returns this wrapper itself when
        // encryption is off.
        return (KeySeedValueWrapper) super.encrypt();
    }

    public KeySeedValueWrapper decrypt() throws EncryptionException
    {
        return (KeySeedValueWrapper) super.decrypt();
    }

    public void setValue(Object obj)
    {
        this.value = (KeySeedValue) obj;
    }

    public String decryptField(String value, InternalAppCrypt appCrypt) throws KeyEncryptionException
    {
        try
        {
            // The whole string, prefix included, is passed to decrypt along with the value's init
            // vector and the master key seed; "&@" and "&&" differ only in the fifth boolean. A
            // non-null string shorter than two characters makes substring throw and ends up in the
            // catch.
            if (value != null && "&@".equals(value.substring(0, 2)))
                return appCrypt.decrypt(value, this.value.getInitVector(), null, MasterKeySeed.getMasterKeySeed(),
                        false, true);
            else if (value != null && "&&".equals(value.substring(0, 2)))
                return appCrypt.decrypt(value, this.value.getInitVector(), null, MasterKeySeed.getMasterKeySeed(),
                        true, true);
            else
                // encryption is OFF
                return value;
        }
        catch (Exception e)
        {
            // Every failure is logged, raised as a PASSMARK alarm and rethrown as
            // KeyEncryptionException.
            String msg = "KeySeedValueWrapper unable to decrypt the seed";
            logger.error(msg);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, (msg));
            throw new KeyEncryptionException(e);
        }
    }
    
    public String encryptField(String value, InternalAppCrypt appCrypt) throws KeyEncryptionException
    {
        try
        {
            if (value != null && "&@".equals(value.substring(0, 2)))
                value = appCrypt.decrypt(value, this.value.getInitVector(), null,
                        MasterKeySeed.getMasterKeySeed(), false, true);
            else if (value != null && "&&".equals(value.substring(0, 2)))
                value = appCrypt.decrypt(value, this.value.getInitVector(), null,
                        MasterKeySeed.getMasterKeySeed(), true, true);
            // The value here is plaintext in every case, so with the config flag off, stored seeds
            // come back decrypted, and with it on, they are re-encrypted.
            if (!this.isEncryptionEnabled())
                return value;
            else
                return appCrypt.encrypt(value, this.value.getInitVector(), InternalAppCrypt.EncryprionMode.MASTER);
        }
        catch (Exception e)
        {
            throw new KeyEncryptionException(e);
        }  
    }
    
    public boolean isEncryptionEnabled() throws EncryptionException
    {
        try
        {
            return this.configService.getEncryptedSeedEnable();
        }
        catch (Exception e)
        {
            throw new EncryptionException(e);
        }
    }

    public List<String> getEncryptedFieldsEnable() throws EncryptionException
    {
        ArrayList<String> encryptedListEnable = new ArrayList<String>();
        // Reads the flag directly, so a config failure here is not wrapped in EncryptionException
        // as it is in isEncryptionEnabled.
        if(this.configService.getEncryptedSeedEnable())
            encryptedListEnable.add(ENC_SEED);
        return encryptedListEnable;
    }
    
    
    public List<String> getEncryptedFieldsDisable() throws EncryptionException
    {
        ArrayList<String> encryptedListDisable = new ArrayList<String>();
        if(!this.configService.getEncryptedSeedEnable())
            encryptedListDisable.add(ENC_SEED);
        return encryptedListDisable;
    }
    
    public List<String> getEncryptedPrefix()
    {
        ArrayList<String> encryprionPrefix = new ArrayList<String>();
        // A new list on each call; these prefixes replace the base class prefixes for this
        // wrapper.
        encryprionPrefix.add("&&");
        encryprionPrefix.add("&@");       
        return encryprionPrefix;
    }
}
