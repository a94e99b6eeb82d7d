package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Application wide settings: masking, logging thresholds, key life time, the old VoiceXML phone
 * notifier and the mail text. String settings read "NA" when they are not set.
 */
public interface ApplicationConfigService extends IGenConfigContextAware {

    /** @return percent of an element's input length that must be typed as key presses */
    int getAutomaticTrojanpressedKeysPercentage();

    /** @return percent of the form elements that must be filled in manually */
    int getAutomaticTrojanManuallyFilledElementsPrecentage();

    /** @return name of the request parameter that overrides the browser language, or empty */
    String getBrowserLanguageLocaleOverwriteParam();

    /** @return whether device prints are collected (SUPPRESSED stays false when they are not) */
    boolean getDevicePrintCollectionEnabled();

    /** @return whether user ids are masked towards the external policy manager */
    boolean getIdMasking();

    /** @return whether user ids in the user lists are masked */
    boolean getListIdMasking();

    /** @return whether masked list ids use SHA-2 */
    boolean getListIdSHA2Masking();

    /** @return whether the rules of an org's parents run with its own */
    boolean getInheritParentRules();

    /** @return key life time in seconds; 0 means {@link #getKeyLifetimeInDays()} applies */
    int getKeyLifetimeInSeconds();

    /** @return key life time in days, used when the life time in seconds is 0 */
    int getKeyLifetimeInDays();

    /** @return milliseconds above which a timed component execution is logged */
    int getMaximumComponentExecutionElapsedTime();

    /** @return whether the mobile channel indicator is honoured */
    boolean getMobileChannelIndicator();

    /** @return JCE provider name for the AES key generator, "NA" for the default */
    String getSecurityProvider();

    /** @return text of mail sent to readers without HTML */
    String getTextForNonHtmlReaders();

    /** @return URL of the VoiceXML provider, "NA" when unset */
    String getVoiceXMLProviderURL();

    /** @return key at the VoiceXML provider, "NA" when unset */
    String getVoiceXMLProviderKey();

    /** @return VoiceXML call time-out in milliseconds */
    long getVxmlTimeout();

    /** @return directory of the phone templates, "NA" when unset */
    String getPhoneTemplateDir();

    /** @return name of the call controller template, "NA" when unset */
    String getCallControllerTemplateName();

    /** @return period of the phone notifier's task in milliseconds */
    long getTaskPeriod();
}
