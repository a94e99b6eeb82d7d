/*
 * Wraps an AcspValue whose "stringData" field is encrypted or not according to a flag held by the
 * wrapper itself rather than read from configuration. encrypt and decrypt go to EncryptionUtils,
 * and the typed helpers cast the result back to AcspValue. Since init is never called,
 * configService stays null here.
 */
package com.rsa.csd.wrapper;

import com.rsa.csd.api.Encryptable;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.List;

public class AcspValueWrapper extends AbstractValueWrapper implements Encryptable
{
    private AcspValue value;
    private boolean encryptionEnabled;
    private static final String ENC_STRING_DATA = "stringData";

    public AcspValueWrapper()
    {
    }

    public AcspValueWrapper(AcspValue value)
    {
        this.value = value;
    }

    public AcspValueWrapper(AcspValue value, boolean encryptionEnabled)
    {
        this.value = value;
        this.encryptionEnabled = encryptionEnabled;
    }


    public AcspValueWrapper(boolean encryptionEnabled)
    {
        this.encryptionEnabled = encryptionEnabled;
    }


    public Object getValue()
    {
        return this.value;
    }
    
    public Encryptable encrypt() throws EncryptionException
    {
        // Unlike the base version, this does not log the flag.
        return this.encryptionEnabled ? EncryptionUtils.encrypt(this) : this;
    }
    
    public AcspValue encryptValue() throws EncryptionException
    {
        // With encryption off, encrypt returns this wrapper, so the original value comes back.
        return (AcspValue)encrypt().getValue();
    }
    
    public Encryptable decrypt() throws EncryptionException
    {
        return EncryptionUtils.decrypt(this);
    }
    
    public AcspValue decryptValue() throws EncryptionException
    {
        return (AcspValue)decrypt().getValue();
    }
    
    public boolean requiresMigrationWithEncryption() throws EncryptionException
    {
        return this.encryptionEnabled && EncryptionUtils.migrateKeyEncryption(this);
    }

    public boolean requiresMigrationWithDecryption() throws EncryptionException
    {
        // Decryption migration is checked only while encryption is off, which mirrors the
        // encryption check above.
        return !this.encryptionEnabled && EncryptionUtils.migrateKeyDecryption(this);
    }    

    public void setValue(Object obj)
    {
        this.value = (AcspValue) obj;
    }

    public boolean isEncryptionEnabled()
    {
        return encryptionEnabled;
    }


    public void setEncryptionEnabled(boolean encryptionEnabled)
    {
        this.encryptionEnabled = encryptionEnabled;
    }
    
    public List<String> getEncryptedFieldsEnable() throws EncryptionException
    {
        ArrayList<String> encryptedListEnable = new ArrayList<String>();
        // Exactly one of this list and the disable list holds "stringData", decided by the flag.
        if(encryptionEnabled)
            encryptedListEnable.add(ENC_STRING_DATA);
        return encryptedListEnable;
    }

    
    public List<String> getEncryptedFieldsDisable() throws EncryptionException
    {
        ArrayList<String> encryptedListDisable = new ArrayList<String>();
        if(!encryptionEnabled)
            encryptedListDisable.add(ENC_STRING_DATA);
        return encryptedListDisable;
    }
    
    

}
