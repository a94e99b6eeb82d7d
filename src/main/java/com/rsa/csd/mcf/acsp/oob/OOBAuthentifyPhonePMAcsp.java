/*
 * Phone out-of-band authentication built on OOBTokenAcsp. It converts between payload PhoneInfo
 * objects and PassMarkContact records through OOBFormatUtility, and adds collection-flow and no-op
 * flags to the notification bindings. checkChannel resolves the voice request URL, stores it in
 * ping_url and hands it to PhonePingService; initiatePing sends a ping notification carrying that
 * stored URL, so ping_url is null until checkChannel has run. getAuthStatus finds the notification
 * for a transaction, optionally polls its live status, and maps that status to an authentication
 * result.
 */
package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotification.Status;
import com.taldania.notification.AuthentifyPhoneChannel;
import com.taldania.utils.Utils;
import com.rsa.acsp.CallStatus;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.oob.payload.OOBContactInfoObject;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBPhoneChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.PayloadAdditionalInfo;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneInfo;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.util.OOBAcspConfig;
import com.rsa.csd.mcf.acsp.oob.util.OOBFormatUtility;
import com.rsa.csd.mcf.acsp.oob.util.PhonePingService;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class for implementations of AuthentifyPhone
 *
 */
public class OOBAuthentifyPhonePMAcsp extends OOBTokenAcsp {
  static Logger logger = Logger.getLogger(OOBAuthentifyPhonePMAcsp.class);
  /**
   * Voice request URL stored by checkChannel and sent as the PING_URL binding by initiatePing.
   */
  protected String ping_url;
  /**
   * Created in the constructor; supplies the voice request URL.
   */
  MCFConfigService configService;

  public OOBAuthentifyPhonePMAcsp() {
    super();
    channelType = PassMarkChannelType.PHONE;
    configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
  }

  /**
   * The phone channel lookup only gates the call: the returned URL comes from the MCF config, not
   * from the channel object.
   */
  protected String lookupPingUrl() throws AcspException {
    AuthentifyPhoneChannel c = null;
    try {
      c = (AuthentifyPhoneChannel) PassMarkSystemFactory.getInstance().getConfigLookupManager().getConfigLookup(ping_user).lookupObject("phoneChannel", locality, null);
    } catch (PassMarkException e) {
      LOG.error("Unable to find ping user from configs");
      throw new AcspException("Unable to find ping user from configs");
    }
    if (c == null) {
      // The status is marked DISABLED before throwing, so the ACSP stays flagged as unavailable
      // after the exception propagates.
      status = AcspStatus.DISABLED;
      LOG.error("No channel available - is this intentional?");
      throw new AcspException("NO PHONE CHANNEL AVAILABLE ");
    }
    String url = configService.getVoiceRequestUrl();
    return url;
  }

  @Override
  protected void setChannelSpecificMessageMap(Hashtable h, CredentialChallengeRequestPayload p) throws AcspException {
    OOBPhoneChallengeRequestPayload info = null;
    try {
      // A payload of any other request type raises ClassCastException here, which is reported as
      // an AcspException.
      info = (OOBPhoneChallengeRequestPayload) p;
    } catch (Exception e) {
      throw new AcspException("Improper payload value");
    }

    // COLLECTION_FLOW is the binding getAuthStatus checks later to decide whether to return the
    // TOKEN binding.
    if (info.isTokenCollectionFlow()) {
      h.put("COLLECTION_FLOW", "TRUE");
    }
    if (info.isNoOp()) {
      // Stored as the string "true" so that Boolean.valueOf in getAuthStatus reads it back and
      // skips provider polling.
      h.put("NO_OP", "true");
    }
  }

  @Override
  protected String formatContactAddressForNotification(String a) throws AcspException {
    String ret = OOBFormatUtility.formatAuthentifyContactAddress(channelType, a);
    return ret;
  }

  @Override
  protected OOBContactInfoObject convertPMContactToInfoObj(PassMarkContact c) throws AcspException {
    PhoneInfo pinfo = OOBFormatUtility.convertPassMarkContactToPhone(c);
    return pinfo;
  }

  @Override
  protected OOBAcspConfig getAcspConfigs() throws PassMarkException {
    assert configs != null;
    // Phone settings live under OOBPhoneAcspConfiguration for the current locality; the assert
    // above is checked only when assertions are enabled.
    OOBAcspConfig acspconfigs = (OOBAcspConfig) configs.lookupObject("OOBPhoneAcspConfiguration", locality, null);
    return acspconfigs;
  }

  @Override
  protected PassMarkContact convertInfoObjToPMContact(OOBContactInfoObject o) throws AcspException {
    PassMarkContact c = OOBFormatUtility.convertInfoObjToPMContact(channelType, o);
    return c;
  }

  @Override
  public AcspStatus checkChannel() throws AcspException {
    // Exceptions from lookupPingUrl propagate, so a missing phone channel surfaces as an
    // AcspException rather than a returned status.
    ping_url = lookupPingUrl();
    AcspStatus s = AcspStatus.DISABLED;
    s = PhonePingService.getPingStatus(ping_url, this);
    return s;
  }

  @Override
  public void initiatePing() throws AcspException {
    try {
      // A fixed transaction id marks ping notifications, since no real transaction exists.
      String transid = "RESERVED_TRANSACTION_ID";
      Hashtable<String, String> h = new Hashtable<String, String>();
      h.put("PING", "1");
      h.put("PING_URL", ping_url);
      // The contact is built for the ping user and made active and non-persistent.
      PassMarkContact c = new PassMarkContact();
      c.setUser(ping_user);
      c.setActive(true);
      c.setPersistent(false);
      c.setChannelType(channelType);
      mgr.notify(c, messageType, h, locality, 600000, transid, null);
    } catch (PassMarkException e) {
      // The PassMarkException is not attached, so only this fixed message reaches the caller.
      throw new AcspException("Unable to complete ping health check");
    }
  }

  @Override
  protected String getFactName() {
    return "transaction.current.event.current.profileChange.phone.lastChangeDate";
  }

  @Override
  protected PassMarkContact getContactFromRequest(CredentialChallengeRequestPayload p) throws AcspException {
    // No guard on the cast: another payload type throws ClassCastException directly. The channel
    // type is forced to PHONE after conversion.
    OOBPhoneChallengeRequestPayload req = (OOBPhoneChallengeRequestPayload) p;
    PhoneInfo pinfo = req.getPhoneInfo();
    PassMarkContact c = OOBFormatUtility.convertPhoneInfoToPMContact(pinfo);
    c.setChannelType(PassMarkChannelType.PHONE);
    return c;
  }

  @Override
  protected OOBManagementResponsePayload createManagementResponsePayload() {
    return new PhoneManagementResponsePayload();
  }

  @Override
  public CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload request, String transactionId) throws AcspException {
    LOG.debug("Beginning getAuthStatus request process for " + transactionId);
    OOBInfoResponsePayload res = new OOBInfoResponsePayload();

    // Non-empty validation errors end the call with INVALID_USER_REQUEST before any notification
    // lookup.
    List errors = OOBFormatUtility.validateOOBRequestPayload(request, configs);
    if (!errors.isEmpty()) {
      LOG.error("Unable to validate auth status request for " + transactionId);
      res.setCallStatus(CallStatus.INVALID_USER_REQUEST);
      return res;
    }
    res.setCallStatus(CallStatus.OK);
    AuthenticationResult authRes = null;
    PassMarkNotification note;
    try {
      LOG.debug("Looking up notification for " + transactionId);
      // The lookup is scoped to the user field of this ACSP.
      note = this.mgr.findNotificationByTransactionID(transactionId, user);
    } catch (PassMarkException e) {
      LOG.error("Error finding notification for " + user.getUserName() + " " + e.getMessage());
      res.setCallStatus(CallStatus.SYSTEM_ERROR);
      return res;
    }
    if (note == null) {
      // No notification found - treat it as expired and report a failed authentication
      LOG.info("Unable to find current notification for " + transactionId + " assuming it expired");
      res.setCallStatus(CallStatus.OK);
      authRes = new AuthenticationResult();
      authRes.setAuthStatusCode(AuthStatusCode.FAIL);
      res.setAuthenticationResult(authRes);
      res.setChannelStatus(PassMarkNotification.Status.EXPIRED.toString());
      res.setReason(PassMarkNotification.ReasonCode.NONE.toString());
      return res;
    }
    
    // TEID and NO_OP in the stored bindings decide whether the provider is polled for a fresher
    // status.
    Map<String, String> noteBindings = note.returnMessageBindings();
    String teid = noteBindings.get("TEID");
    String noOp = noteBindings.get("NO_OP");
    
    Status stat;
    // For a no-op challenge the stored status is used as is, with no polling.
    if(Utils.isNotNull(noOp) && Boolean.valueOf(noOp)){
    	stat = note.getStatus();    	
    }
    else{
    		// if Challenge is busy processing (TEID is missing or empty), then report the status as CREATED
	    	stat = note.getStatus();
	    	// These four statuses are final, so polling would return nothing new.
	    	if(stat==Status.CHALLENGE_SUCCESS||stat==Status.CHALLENGE_FAILED
	    	   ||stat==Status.UNREACHABLE||stat==Status.SYSTEM_ERROR){
	    	  LOG.info("No polling as status will not change for notification key : " + note.getKey());	
	    	}
	    	else if(teid != null && (teid != null && !teid.equals("")) ){
	  	    	stat = note.getPollStatus();
	    	}else{
	    		LOG.info("No polling as CHALLENGE is busy processing : notification status: "+ note.getStatus()+" reasonCode : "+note.getReasonCode());
	    		// Forcing CREATED makes the mapping below report PENDING while the challenge is
	    		// still being processed.
	    		stat = Status.CREATED;
	    	}
    }
    
    LOG.info("Status of transaction " + transactionId + " : " + stat.toString());
    res.setChannelStatus(stat.toString());
    // The reason code always comes from the stored notification, even when the status was polled
    // or forced to CREATED.
    res.setReason(note.getReasonCode().toString());

    // Success carries the minimum risk score; failure carries associatedRisk. For example,
    // CHALLENGE_FAILED yields FAIL with associatedRisk, and UNSENT yields PENDING.
    if (stat == Status.CHALLENGE_SUCCESS) {
      int risk = RSAScore.MIN_SCORE.getScore();
      authRes = new AuthenticationResult(AuthStatusCode.SUCCESS, risk);
    } else if (stat == Status.CHALLENGE_FAILED) {
      authRes = new AuthenticationResult(AuthStatusCode.FAIL, associatedRisk);
    } else if (stat == Status.SYSTEM_ERROR || stat == Status.EXPIRED || stat == Status.UNREACHABLE) {
      // system error - cannot say if users failed or passed since system failed
      LOG.debug("System error or provider means no auth status -  cannot say if user failed or passed since infrastructure failed");
      authRes = null;
    } else if (stat == Status.CREATED || stat == Status.UNSENT) {
      // Not yet answered - still pending
      authRes = new AuthenticationResult(AuthStatusCode.PENDING, associatedRisk);
    } else {
      // Any status not named above leaves the result null, the same as the infrastructure-failure
      // statuses.
      authRes = null;
    }
    res.setAuthenticationResult(authRes);
    
    LOG.debug("Retrieving message bindings for " + transactionId);
    // The token is returned only when the challenge was sent with COLLECTION_FLOW set by
    // setChannelSpecificMessageMap.
    Map<String, String> parameters = note.returnMessageBindings();
    if (parameters.get("COLLECTION_FLOW") != null) {
      res.setToken(parameters.get("TOKEN"));
    }
    return res;
  }

  @Override
  protected IOOBAdditionalInfo getOOBAdditionalInfo(CredentialChallengeRequestPayload request) {
    // A null request returns null; any other payload type throws ClassCastException.
    OOBPhoneChallengeRequestPayload oobPhonePayload = (OOBPhoneChallengeRequestPayload) request;
    if(oobPhonePayload != null)
      return (PayloadAdditionalInfo) oobPhonePayload.getAdditionalInfo();
    else
      return null;
  }
  
  @Override
  public boolean isCountFailureManaged() {
		return true;
  }
}
