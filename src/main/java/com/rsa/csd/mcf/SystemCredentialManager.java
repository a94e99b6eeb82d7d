package com.rsa.csd.mcf;

import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.mcf.payload.CredentialValidationRequestPayload;
import com.rsa.csd.mcf.payload.CredentialValidationResponsePayload;

import java.util.Locale;

/**
 * Interface for managing ACSPs within a particular system.
 *
 */
public interface SystemCredentialManager {
  /**
   *
   * @param type
   * @param acspAccountId
   * @param locale
   * @return AcspFactList
   * @throws McfException
   */
  AcspFactList getAcspFacts(AcspType type, String acspAccountId, Locale locale)
      throws McfException;

  /**
   *
   * @param status
   * @return AcspMetaDataList
   * @throws McfException
   */
  AcspMetaDataList getSystemAcsps(AcspStatus status) throws McfException;

  /**
   *
   * @param payload
   * @param acspType
   * @param acspAccountId
   * @param locale
   * @return CredentialManagementResponsePayload
   * @throws McfException
   */
  CredentialManagementResponsePayload manage(CredentialManagementRequestPayload payload,
      AcspType acspType, String acspAccountId, Locale locale) throws McfException;

  /**
   *
   * @param acspType
   * @param acspAccountId
   * @param locale
   * @return boolean
   * @throws McfException
   */
  boolean isAcspAvailableForManagement(AcspType acspType, String acspAccountId, Locale locale)
      throws McfException;

  /**
   *
   * @param acspType
   * @param acspAccountId
   * @param locale
   * @return boolean
   * @throws McfException
   */
  boolean isAcspEnabled(AcspType acspType, String acspAccountId, Locale locale) throws McfException;

  /**
   *
   * @param payload
   * @param acspType
   * @param acspAccountId
   * @param locale
   * @return CredentialValidationResponsePayload
   * @throws McfException
   */
  CredentialValidationResponsePayload validate(CredentialValidationRequestPayload payload,
      AcspType acspType, String acspAccountId, Locale locale) throws McfException;

  /**
   *
   * @param acspType
   * @param acspAccountId
   * @param locale
   * @param refresh
   * @return AuthCredentialServiceProvider
   * @throws McfException
   */
  AuthCredentialServiceProvider getAcsp(AcspType acspType, String acspAccountId, Locale locale,
      boolean refresh) throws McfException;

  /**
   *
   * @param acspType
   * @return AcspMetaData
   * @throws McfException
   */
  AcspMetaData getAcspMetaData(AcspType acspType) throws McfException;

  /**
   * To check if initialized.
   *
   * @return boolean
   */
  boolean isInitialized();

}
