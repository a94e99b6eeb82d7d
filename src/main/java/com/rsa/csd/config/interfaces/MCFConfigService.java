package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigAnnotation;
import com.rsa.csd.config.IGenConfigContextAware;

import java.util.Set;

/**
 * Credential (MCF) settings of a region: challenge questions, out-of-band tokens, mail and phone
 * channels, sessions. The per-credential auth level, session time-out and fraud case settings are
 * named &lt;ACSP type&gt;_AUTH_LEVEL, &lt;ACSP type&gt;_SESSION_TIMEOUT and
 * &lt;ACSP type&gt;_SHOULD_CRE_AS_FRAUD, the names GenericAcspType looks up in the map
 * ConfigServiceUtils.getParams builds.
 */
public interface MCFConfigService extends IGenConfigContextAware {

    /* auth levels, session time-outs (seconds) and fraud cases per credential */

    @IGenConfigAnnotation(Name = "QUESTION_AUTH_LEVEL")
    int getQuestionAuthLevel();

    /**
     * The annotation fixes the key, so renaming the getter keeps what it reads. Changing the name
     * breaks the ACSP type look-up.
     */
    @IGenConfigAnnotation(Name = "OOBEMAIL_AUTH_LEVEL")
    int getEmailAuthLevel();

    @IGenConfigAnnotation(Name = "OOBPHONE_AUTH_LEVEL")
    int getPhoneAuthLevel();

    @IGenConfigAnnotation(Name = "OTPMOBILEAPP_AUTH_LEVEL")
    int getOtpMobileAppAuthLevel();

    /**
     * Only the online signature uses the TRXSIGN key. The offline and biometric getters below read
     * keys named after themselves, such as trxSignAuthLevelOffline.
     */
    @IGenConfigAnnotation(Name = "TRXSIGN_AUTH_LEVEL")
    int getTrxSignAuthLevelOnline();

    /** @return auth level of an offline transaction signature */
    int getTrxSignAuthLevelOffline();

    /** @return auth level of an online transaction signature with biometrics */
    int getTrxSignAuthLevelOnlineWithBio();

    /** @return auth level of an offline transaction signature with biometrics */
    int getTrxSignAuthLevelOfflineWithBio();

    @IGenConfigAnnotation(Name = "QUESTION_SESSION_TIMEOUT")
    int getQuestionSessionTimeout();

    @IGenConfigAnnotation(Name = "OOBEMAIL_SESSION_TIMEOUT")
    int getEmailSessionTimeout();

    /**
     * A missing value, or one that is not a number, throws IllegalStateException on each call.
     */
    @IGenConfigAnnotation(Name = "OOBPHONE_SESSION_TIMEOUT")
    int getOobPhoneSessionTimeout();

    @IGenConfigAnnotation(Name = "QUESTION_SHOULD_CRE_AS_FRAUD")
    boolean getQuestionShouldCreAsFraud();

    @IGenConfigAnnotation(Name = "OOBEMAIL_SHOULD_CRE_AS_FRAUD")
    boolean getEmailShouldCreAsFraud();

    @IGenConfigAnnotation(Name = "OOBPHONE_SHOULD_CRE_AS_FRAUD")
    boolean getOobPhoneShouldCreAsFraud();

    /** @return whether a case is created as fraud when no credential decides it */
    boolean getGeneralShouldCreAsFraud();

    /** @return action code that replaces a challenge that cannot be made */
    String getAlternativeActionType();

    /* which credentials the client manages itself */

    boolean getQuestionClientManaged();

    /**
     * Unannotated getters read the getter name without "get", here emailClientManaged. Renaming
     * the getter changes its key.
     */
    boolean getEmailClientManaged();

    boolean getPhoneClientManaged();

    boolean getOobSmsClientManaged();

    boolean getOobBioClientManaged();

    boolean getTrxSignClientManaged();

    boolean getOtpMobileAppClientManaged();

    /**
     * The digit stays in the key: externalAuthMethodClientManaged1.
     */
    boolean getExternalAuthMethodClientManaged1();

    boolean getExternalAuthMethodClientManaged2();

    boolean getExternalAuthMethodClientManaged3();

    /* challenge questions and lock-out */

    /** @return failures after which the user is locked */
    int getMaxUserFailureCount();

    /** @return whether open (abandoned) challenges count as failures */
    boolean getEnableAbandonedChallengeLock();

    /** @return tries allowed per question */
    int getTryCountPerQuestion();

    /** @return most questions a user may select */
    int getMaxSelectedQuestions();

    /** @return fuzzy match score from which an answer matches */
    int getAcceptableMatchScore();

    /** @return matching answers needed */
    int getAcceptableMatchCount();

    /** @return whether the questions rotate after a successful authentication */
    boolean getRotateInSuccessAuth();

    /** @return whether a success clears the failures of all questions */
    boolean getClearAllQuestionFailursBySuccessAuth();

    /** @return whether questions are asked one by one */
    boolean getSequentialQuestion();

    /** @return whether an unenrolled user gets an ACSP account id on a GET */
    boolean getReturnAcspIdForUnenrolledUser();

    /* sessions */

    /** @return most open sessions of a user, -1 for no limit */
    int getMaxOpenedSessionUser();

    /** @return seconds after its last change a session is reaped */
    int getReaperDelayTime();

    /** @return whether a reset session creates a case */
    boolean getShouldCaseInResetSession();

    /* out-of-band tokens */

    /** @return digits of a token */
    int getOobTokenLength();

    /** @return minutes a challenge lives; 0 or less means ten minutes */
    int getOobChallengeLiveTime();

    /** @return whether the health check pings are off */
    boolean getOobDisableHealthChecks();

    /** @return fewest digits of an OOB phone number */
    int getMinOOBPhoneNoLength();

    /** @return most digits of an OOB phone number */
    int getMaxOOBPhoneNoLength();

    /* mail */

    String getEmailUserPhrase();

    /**
     * Values are trimmed at both ends, so leading or trailing spaces in a name or subject are
     * lost.
     */
    String getEmailFromName();

    String getEmailFromAddress();

    String getEmailSubject();

    String getCSSFile();

    String getLogoFile();

    String getSmtpHost();

    /**
     * A port that is not a number throws IllegalStateException when read.
     */
    int getSmtpPort();

    String getSmtpUsername();

    String getSmtpPassword();

    boolean getSmtpDebug();

    /**
     * Only "true" turns this on; text such as "yes" reads as false.
     */
    boolean getSmtpAuth();

    /* phone */

    /** @return caller name of a phone call */
    String getFromName();

    /** @return URL the phone channels post their requests to */
    String getVoiceRequestUrl();

    /** @return lines of the phone channel */
    Integer getPorts();

    /** @return languages of the phone service, each "language|code" */
    Set<String> getOOBPhoneLanguageMap();

    /** @return whether every org calls under one account */
    boolean getUseConstantAccountForAuthentify();

    /**
     * Read for the current region like every getter, so one region can use its own trust store.
     */
    boolean getRunWithCustomTrustStore();

    String getTrustStoreResource();

    String getTrustStorePassword();

    /** @return socket time-out in milliseconds */
    Integer getDefaultTimeOutSocket();

    /** @return connection time-out in milliseconds */
    Integer getDefaultTimeOutConnection();

    /** @return proxy URL, empty for none */
    String getProxyURL();

    /** @return proxy port, 0 for a proxy without credentials */
    int getProxyPort();

    String getProxyUser();

    String getProxyPassword();
}
