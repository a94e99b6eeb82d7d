/*
 * Wraps a UserValue whose answer, question and phrase fields each have their own encryption flag
 * in the security config. The enable and disable lists split those three field names by flag, read
 * fresh on every call, and the wrapper counts as encrypted when any one flag is on.
 */
package com.rsa.csd.wrapper;

import com.taldania.dao.api.UserValue;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.config.security.EncryptionException;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to wrap the uservalue object and all the encryption/decryption related code
 * 
 */
public class UserValueWrapper extends AbstractValueWrapper implements Encryptable
{

    private UserValue userValue;
    private static final String ENC_ANSWER = "answer";
    private static final String ENC_QUESTION = "question";
    private static final String ENC_PHRASE = "phrase";

    

    public Object getValue()
    {
        return this.userValue;
    }

    public void setValue(Object userValue)
    {
        this.userValue = (UserValue) userValue;

    }


    public UserValueWrapper(UserValue uv)
    {
        this();
        this.userValue = uv;
    }

    public UserValueWrapper()
    {
        init();
    }

    public boolean isEncryptionEnabled() throws EncryptionException
    {
        try
        {
            // Any config failure becomes EncryptionException here, while the list methods below
            // call the config without that wrapping.
            return (this.configService.getEncryptedAnswerEnable() || this.configService.getEncryptedPhraseEnable() || this.configService
                    .getEncryptedQuestionEnable());
        }
        catch (Exception e)
        {
            throw new EncryptionException(e);
        }
    }

    public List<String> getEncryptedFieldsEnable() throws EncryptionException
    {
        ArrayList<String> encryptedListEnable = new ArrayList<String>();
        // Names are added in answer, question, phrase order; with only the answer flag on, this
        // returns [answer] and the disable list returns [question, phrase].
        if(this.configService.getEncryptedAnswerEnable())
            encryptedListEnable.add(ENC_ANSWER);
        if(this.configService.getEncryptedQuestionEnable())
            encryptedListEnable.add(ENC_QUESTION);
        if(this.configService.getEncryptedPhraseEnable())
            encryptedListEnable.add(ENC_PHRASE);
        return encryptedListEnable;
    }
    
    
    public List<String> getEncryptedFieldsDisable() throws EncryptionException
    {
        ArrayList<String> encryptedListDisable = new ArrayList<String>();
        if(!this.configService.getEncryptedAnswerEnable())
            encryptedListDisable.add(ENC_ANSWER);
        if(!this.configService.getEncryptedQuestionEnable())
            encryptedListDisable.add(ENC_QUESTION);
        if(!this.configService.getEncryptedPhraseEnable())
            encryptedListDisable.add(ENC_PHRASE);
        return encryptedListDisable;
    }

}
