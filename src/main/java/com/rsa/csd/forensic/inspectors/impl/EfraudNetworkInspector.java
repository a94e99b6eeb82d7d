/*
 * Looks up fraud-network intelligence for the current request and records the results as facts.
 * inspect first checks the organisation's fraud-network setting. When it is off, inspect records
 * the enabled flag as false and stops. For a device request it hashes the client IP, copies any
 * matching record's score, dates and data under both the device and user paths, and then scores a
 * hashed device fingerprint. For event data it picks a payee entity type from the counterparty
 * account and scores that value; absent or expired records score 0.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.api.DevicePrint;
import com.taldania.dao.api.EfnDataValue;
import com.taldania.efn.EfnProvider;
import com.taldania.efn.EfnProviderFactory;
import com.taldania.forensic.efn.EfnConfig;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.attribute.account.AccountData;
import com.rsa.csd.api.event.attribute.transaction.TransactionData;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.utils.SHA2;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Holds no per-request state, so one instance can serve many calls; all output goes into the Fact
 * passed to inspect.
 */
public class EfraudNetworkInspector implements FactInspector {

  /**
   * Score written for an IP that has no record in the provider.
   */
  private static final int EFN_DEFAULT_SCORE = 0;

  /**
   * Entity-type keys passed to provider.getEfnElement; fillRiskScoreIFNotExpired also switches on
   * the first three.
   */
  private static String DEVICE_FP_ENTITY_TYPE = "device";

  private static String PAYEE_ENTITY_TYPE = "payee";
  private static String IBAN_PAYEE_ENTITY_TYPE = "iban_payee";
  /**
   * Used only as the second lookup key in setIbanSwiftEfnFact, never returned by getEfnPayeeType.
   */
  private static String SWIFT_PAYEE_ENTITY_TYPE = "swift_payee";

  private static Logger logger = Logger.getLogger(EfraudNetworkInspector.class);

  /**
   * Returns false on every path, so callers learn the outcome only from the facts written.
   */
  @Override
  public boolean inspect(final Fact facts, final Object evidence) {
    if (evidence != null && facts != null) {

      String ip = null;
      // The setting is read again from configuration on each call rather than cached.
      final boolean efnEnabled = isEfnEnabled(facts);

      if (!efnEnabled) {
        try {
          facts.add("predictor.eFraudNetworkEnabled", false);
        }
        catch (final PathException e) {
          final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                             e.getMessage();
          logger.error(msg, e);
          AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
        catch (final AccessException ex) {
          final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                             ex.getMessage();
          logger.error(msg, ex);
          AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
        return false;
      }

      final EfnProvider provider = EfnProviderFactory.getInstance();

      if (evidence instanceof PassMarkDeviceRequest) {
        final PassMarkDeviceRequest req = (PassMarkDeviceRequest) evidence;
        ip = req.get("ipAddress");

        // efnEnabled is always true here because the disabled case returned above, so only the IP
        // check decides.
        if (Utils.isNotNull(ip) && efnEnabled) {
          try {
            facts.add("predictor.eFraudNetworkEnabled", true);
            logger.debug("Looking for EfnElement with IP :" + ip);
            // If SHA-2 is unavailable the value stays empty, and the lookup and stored hash below
            // proceed with that empty string.
            String ipHashedValue = "";
            try {
              ipHashedValue = getHashedValue(ip);
            }
            catch (final NoSuchAlgorithmException e) {
              logger.error(e.getMessage(), e);
              AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, e.toString());
            }
            // if current session contains cached struct
            final EfnDataValue efnData = provider.getEfnElement("ip", ipHashedValue);
            // Stored whether or not the provider knows the IP, so rules can see which hash was
            // tried.
            facts.add("device.ip.current.value.addressHashed", ipHashedValue);
            // Each attribute is written under both device.ip and user.ip, so rules on either path
            // read the same values.
            if (efnData != null) {

              final int riskScore = efnData.getRiskScore();
              Integer riskScoreInteger = new Integer(riskScore);
              facts.add("device.ip.current.value.efraud.riskScore", riskScoreInteger);
              facts.add("user.ip.current.value.efraud.riskScore", riskScoreInteger);
              final Date expiryDate = efnData.getExpiryDate();
              facts.add("device.ip.current.value.efraud.expiryDate", expiryDate);
              facts.add("user.ip.current.value.efraud.expiryDate", expiryDate);
              final Date createDate = efnData.getCreateDate();
              facts.add("device.ip.current.value.efraud.createDate", createDate);
              facts.add("user.ip.current.value.efraud.createDate", createDate);
              final Date updateDate = efnData.getLocalUpdateDate();
              facts.add("device.ip.current.value.efraud.updateDate", updateDate);
              facts.add("user.ip.current.value.efraud.updateDate", updateDate);
              final Date localUpdateDate = efnData.getLocalUpdateDate();
              facts.add("device.ip.current.value.efraud.localUpdateDate", localUpdateDate);
              facts.add("user.ip.current.value.efraud.localUpdateDate", localUpdateDate);
              final String dataType = efnData.getDataType();
              facts.add("device.ip.current.value.efraud.dataType", dataType);
              facts.add("user.ip.current.value.efraud.dataType", dataType);
              final String dataValue = efnData.getDataValue();
              facts.add("device.ip.current.value.efraud.dataValue", dataValue);
              facts.add("user.ip.current.value.efraud.dataValue", dataValue);
            }
            else {
              // IP not in the EFN cache -> default score with an already expired date
              logger.debug("Failed to recognize IP in EFN Cache");

              final int riskScore = EFN_DEFAULT_SCORE;

              final Integer riskScoreInteger = new Integer(riskScore);
              facts.add("device.ip.current.value.efraud.riskScore", riskScoreInteger);
              facts.add("user.ip.current.value.efraud.riskScore", riskScoreInteger);
              // Date(0) is the epoch, so any later expiry check treats this entry as already
              // expired.
              final Date expiryDate = new Date(0);
              facts.add("device.ip.current.value.efraud.expiryDate", expiryDate);
              facts.add("user.ip.current.value.efraud.expiryDate", expiryDate);
            }

            // Runs for known and unknown IPs alike; an exception thrown here still leaves the IP
            // facts above in place.
            fillRiskScoreIFNotExpired(facts, "efn.fp.score", provider, DEVICE_FP_ENTITY_TYPE, req);

          }
          catch (final PathException e) {
            final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                               e.getMessage();
            logger.error(msg, e);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);

          }
          catch (final AccessException ex) {
            final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                               ex.getMessage();
            logger.error(msg, ex);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
          }
          catch (final NoSuchAlgorithmException ex) {
            final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                               ex.getMessage();
            logger.error(msg, ex);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
          }
        }
      }
      else if (evidence instanceof EventData) {
        try {
          // Returns an empty type when the counterparty has neither an account number nor an IBAN;
          // fillRiskScoreIFNotExpired then matches no branch and writes nothing.
          final String entityType = getEfnPayeeType(evidence);
          fillRiskScoreIFNotExpired(facts, "efn.payee.sc", provider, entityType, evidence);
        }
        catch (final Exception ex) {
          final String msg = "EfraudNetworkInspector during inspect method encountered with exception:" +
                             ex.getMessage();
          logger.error(msg, ex);
          AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
        }
      }
      return false;
    }
    logger.debug("evidence or fact is null.");
    return false;
  }

/**
 * IBAN wins over account number. For example, account "123" with a non-empty IBAN gives
 * iban_payee, account "123" alone gives payee, and neither gives "". The cast assumes the caller
 * has already checked for EventData.
 */
private String getEfnPayeeType(Object req) {
  TransactionData trxdata = ((EventData) req).getTransactionData();
  AccountData acctData = null;
  String payee = "";
  String iban = "";
  String entityType = "";

  if (trxdata != null) {
    acctData = trxdata.getOtherAccountData();
  }
  if (acctData != null) {

    payee = acctData.getAccountNumber();
    iban = acctData.getInternationalAccountNumber();
  }

  if (iban != null && !iban.isEmpty()) {
    entityType = IBAN_PAYEE_ENTITY_TYPE;
  } else if (payee != null && !payee.isEmpty()) {
    entityType = PAYEE_ENTITY_TYPE;
  }

  return entityType;
}

/**
 * Dispatches on entityType; a type matching none of the three constants writes no fact.
 */
private void fillRiskScoreIFNotExpired(final Fact facts, String efnEntityFact, final EfnProvider provider, final String entityType, final Object req) throws NoSuchAlgorithmException, PathException, AccessException {

  String entityValue = null;
  
  if (DEVICE_FP_ENTITY_TYPE.equals(entityType)) {
    entityValue = getDevideFPFromRequest((PassMarkDeviceRequest) req);
    setEfnFact(facts, efnEntityFact, provider, entityType, entityValue);
  } else if (PAYEE_ENTITY_TYPE.equals(entityType)) {
    // The account number assigned below replaces this value whenever account data exists, which
    // getEfnPayeeType already required for the payee type.
    entityValue = getPayeeFromRequest((EventData) req);
    // Payee account number
    TransactionData trxdata = ((EventData) req).getTransactionData();
    AccountData acctData = null;
    if (trxdata != null) {
      acctData = trxdata.getOtherAccountData();
    }
    if (acctData != null) {
      entityValue = acctData.getAccountNumber();
    }
    setEfnFact(facts, efnEntityFact, provider, entityType, entityValue);
  } else if (IBAN_PAYEE_ENTITY_TYPE.equals(entityType)) {
    // Payee IBAN number
    TransactionData trxdata = ((EventData) req).getTransactionData();
    AccountData acctData = null;
    if (trxdata != null) {
      acctData = trxdata.getOtherAccountData();
    }
    if (acctData != null) {
      entityValue = acctData.getInternationalAccountNumber();
    }
    // The IBAN is looked up under both the IBAN and SWIFT types, and the higher live score is
    // kept.
    setIbanSwiftEfnFact(facts, efnEntityFact, provider, entityType, entityValue);
  }
}

/**
 * A missing record sets expiryDate to the current time, and the later clock read is never earlier,
 * so the check fails and 0 is written. factDataValue is only dereferenced once the record is known
 * to exist. Write failures go to standard error, not the logger.
 */
private void setEfnFact(Fact facts, String efnEntityFact, final EfnProvider provider, final String entityType, final String entityValue) {
  final EfnDataValue factDataValue = provider.getEfnElement(entityType, entityValue);

  // If the Risk Score is expired, substitute score 0 instead.
  long expiryDate = System.currentTimeMillis();
  if (factDataValue != null) {
    expiryDate = factDataValue.getExpiryDate().getTime();
  }

  if (expiryDate > System.currentTimeMillis()) {
    Integer risk = new Integer(factDataValue.getRiskScore());
    try {
      facts.add(efnEntityFact, risk);
    } catch (PathException | AccessException e) {
      e.printStackTrace();
    }
  } else {
    try {
      facts.add(efnEntityFact, 0);
    } catch (PathException | AccessException e) {
      e.printStackTrace();
    }
  }

}

/**
 * Scores one value under two entity types. Example: IBAN score 40 unexpired and SWIFT score 70
 * expired gives riskSwift 0, so 40 is written under the IBAN expiry.
 */
private void setIbanSwiftEfnFact(Fact facts, String efnEntityFact, final EfnProvider provider, final String entityType,
    final String entityValue) {

  // Check for Iban and Swift Efn value and take the higher value.   
  EfnDataValue factDataValueIban = null;
  EfnDataValue factDataValueSwift = null; 
  
  Integer riskIban = 0;
  Integer riskSwift = 0;
  Integer risk = 0;
  
  factDataValueIban = provider.getEfnElement(IBAN_PAYEE_ENTITY_TYPE, entityValue);
  

  // If the Risk Score is expired, substitute score 0 instead.
  long expiryDateIban = System.currentTimeMillis();
  if (factDataValueIban != null) {
    expiryDateIban = factDataValueIban.getExpiryDate().getTime();
  }

  // An expired or missing IBAN record leaves riskIban at 0.
  if (factDataValueIban != null && expiryDateIban > System.currentTimeMillis()) {
    riskIban = new Integer(factDataValueIban.getRiskScore());    
  }
  
  factDataValueSwift = provider.getEfnElement(SWIFT_PAYEE_ENTITY_TYPE, entityValue);
  
    // If the Risk Score is expired, substitute score 0 instead.
    long expiryDateSwift = System.currentTimeMillis();
    if (factDataValueSwift != null) {
      expiryDateSwift = factDataValueSwift.getExpiryDate().getTime();
    }

    if (factDataValueSwift != null && expiryDateSwift > System.currentTimeMillis()) {
      riskSwift = new Integer(factDataValueSwift.getRiskScore());    
    }
    
    long expiryDate = System.currentTimeMillis();
    // Ties go to the SWIFT side. With equal scores of 50, both live, the SWIFT expiry is used and
    // 50 is written.
    if (riskIban > riskSwift) {
      risk = riskIban;
      expiryDate = expiryDateIban;
    } else {
      risk = riskSwift;
      expiryDate = expiryDateSwift;
    }
  
    // Rechecks the chosen side's expiry. When both scores are 0 and the SWIFT record is missing,
    // expiryDateSwift holds an earlier clock reading, so 0 is written.
    if (expiryDate > System.currentTimeMillis()) { 
    try {
      facts.add(efnEntityFact, risk);
    } catch (PathException | AccessException e) {  
      e.printStackTrace();
    }
  } else {
    try {
      facts.add(efnEntityFact, 0);
    } catch (PathException | AccessException e) {
      e.printStackTrace();
    }
  }

}



/**
 * Returns the counterparty's IBAN, or "" when the transaction or account data is missing.
 */
private String getPayeeFromRequest(final EventData req) throws NoSuchAlgorithmException {
  
  // Payee account number
  TransactionData trxdata = req.getTransactionData();
  AccountData acctData = null;
  String payee = "";
  if (trxdata != null) {
    acctData = trxdata.getOtherAccountData();
  }
  if (acctData != null) {
    payee = acctData.getInternationalAccountNumber();
  }
  
  return payee;
}

  /**
   * Builds the device fingerprint. Eight device attributes are joined with seven semicolons, with
   * the software field pre-hashed. The whole string is hashed and its first 10 characters are kept
   * as the lookup key for the device entity type.
   */
  private String getDevideFPFromRequest(final PassMarkDeviceRequest req) throws NoSuchAlgorithmException {

    final DevicePrint devicePrint = new DevicePrint(req);

    String software = devicePrint.get(DevicePrint.Type.SOFTWARE);
    String display = devicePrint.get(DevicePrint.Type.DISPLAY);
    String userAgent = devicePrint.get(DevicePrint.Type.BROWSER);
    String acceptLanguage = devicePrint.get(DevicePrint.Type.ACCEPT_LANGUAGE);
    String userLanguage = devicePrint.get(DevicePrint.Type.LANGUAGE_USER);
    String systemLanguage = devicePrint.get(DevicePrint.Type.LANGUAGE_SYSTEM);
    String browserLanguage = devicePrint.get(DevicePrint.Type.LANGUAGE_BROWSER);

    String timeZone = devicePrint.get(DevicePrint.Type.TIMEZONE);

    // StringBuilder would append a null as the text null, so missing attributes become empty
    // fields instead.
    software = software != null ? software : "";
    display = display != null ? display : "";
    userAgent = userAgent != null ? userAgent : "";
    acceptLanguage = acceptLanguage != null ? acceptLanguage : "";
    userLanguage = userLanguage != null ? userLanguage : "";
    systemLanguage = systemLanguage != null ? systemLanguage : "";
    browserLanguage = browserLanguage != null ? browserLanguage : "";
    timeZone = timeZone != null ? timeZone : "";

    final StringBuilder sb = new StringBuilder(getHashedValue(software)).append(";").append(display).append(";").append(userAgent).append(";").append(acceptLanguage).append(";");
    sb.append(userLanguage).append(";").append(systemLanguage).append(";").append(browserLanguage).append(";").append(timeZone);

    final String value = getHashedValue(sb.toString()).substring(0, 10);
    return value;
  }

  // Check if Efn functionality is not disabled for FI.
  private boolean isEfnEnabled(final Fact facts) {

    PassMarkSystemFactory.getInstance();
    PrimitiveFact pmOrgName = (PrimitiveFact) facts.getFact("engine.orgId");
    OrgName orgname = null;
    if (pmOrgName != null) {
      String orgnamestring = (String) pmOrgName.getValue();
      orgname = new OrgName(orgnamestring);
    }
    boolean efnEnabled = false;
    EfnConfig efnConfig = new EfnConfig((orgname != null) ? orgname.toString() : null);
    efnEnabled = efnConfig.isEfnActiveForFI();
    if (logger.isDebugEnabled()) {
      logger.debug("Efn Service isEnabled=" + efnEnabled);
    }

    return efnEnabled;
  }

  /**
   * Shared by the IP hash and both fingerprint hashing steps, so changing it changes every lookup
   * key.
   */
  public String getHashedValue(final String plain) throws NoSuchAlgorithmException {
    return SHA2.hash(plain);
  }

}
