package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Which stored values are encrypted.
 */
public interface SecurityConfigService extends IGenConfigContextAware {

    /** @return whether challenge answers are stored encrypted */
    boolean getEncryptedAnswerEnable();

    /** @return whether user phrases are stored encrypted */
    boolean getEncryptedPhraseEnable();

    /** @return whether challenge questions are stored encrypted */
    boolean getEncryptedQuestionEnable();

    /** @return whether key seeds are stored encrypted */
    boolean getEncryptedSeedEnable();
}
