/*
 * Wraps a SessionAcspValue whose "additionalInfo" field is encrypted whenever user value
 * encryption is on. The setting comes from an internal UserValueWrapper, so any one of the answer,
 * phrase or question flags turns it on.
 */
package com.rsa.csd.wrapper;

import com.rsa.csd.api.Encryptable;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to wrap the SessionAcspValueObject in order to allow encryption/decryption of the SessionAcspValueObject
 * 
 */
public class SessionAcspValueWrapper extends AbstractValueWrapper implements Encryptable
{

    private SessionAcspValue sessionAcspValue;
    /**
     * Created by the field initializer before any constructor body runs; its own constructor calls
     * init, so it reads configuration on its own.
     */
    private UserValueWrapper uvw = new UserValueWrapper();

    private final static String ENC_ADDITIONAL_INFO = "additionalInfo";

    public Object getValue()
    {
        return this.sessionAcspValue;
    }

    public void setValue(Object sessionAcspValue)
    {
        this.sessionAcspValue = (SessionAcspValue) sessionAcspValue;

    }

    public SessionAcspValueWrapper(SessionAcspValue uv)
    {
        this();
        this.sessionAcspValue = uv;
    }

    public SessionAcspValueWrapper()
    {
        init();
    }

    public boolean isEncryptionEnabled() throws EncryptionException
    {
        try
        {
            return (this.uvw.isEncryptionEnabled());
        }
        catch (Exception e)
        {
            throw new EncryptionException(e);
        }
    }

    public List<String> getEncryptedFieldsEnable() throws EncryptionException
    {
        ArrayList<String> encryptedListEnable = new ArrayList<String>();
        if (this.isEncryptionEnabled())
            encryptedListEnable.add(ENC_ADDITIONAL_INFO);
        return encryptedListEnable;
    }

    public boolean requiresMigrationWithDecryption() throws EncryptionException
    {
        // Unlike the base version, decryption migration is checked only while encryption is on.
        return this.isEncryptionEnabled() && EncryptionUtils.migrateKeyDecryption(this);
    }

    
    public List<String> getEncryptedFieldsDisable() throws EncryptionException
    {
        ArrayList<String> encryptedListEnable = new ArrayList<String>();
        // Exactly one of this list and the enable list holds "additionalInfo".
        if (!this.isEncryptionEnabled())
            encryptedListEnable.add(ENC_ADDITIONAL_INFO);
        return encryptedListEnable;
    }

}
