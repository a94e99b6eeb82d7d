/*
 * Implements the phone channel of the out-of-band token flow on top of OOBTokenAcsp by filling in
 * the hooks that the parent class calls: payload casting and message flags, contact conversion
 * through OOBFormatUtility, and the phone configuration lookup. Health checks run in two steps
 * that share the ping_url field. checkChannel resolves the voice request URL from the ping user's
 * phone channel configuration and hands it to PhonePingService. initiatePing then sends a ping
 * notification carrying whatever URL that field holds.
 */
package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.notification.PhoneChannel;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.oob.payload.OOBContactInfoObject;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBPhoneChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneInfo;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.util.OOBAcspConfig;
import com.rsa.csd.mcf.acsp.oob.util.OOBFormatUtility;
import com.rsa.csd.mcf.acsp.oob.util.PhonePingService;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class OOBPhonePMAcsp extends OOBTokenAcsp {
	
	static Logger logger = Logger.getLogger(OOBPhonePMAcsp.class);
	/**
	 * Set by each checkChannel call and read by initiatePing; it stays null until checkChannel has
	 * run.
	 */
	protected String ping_url;

	public OOBPhonePMAcsp(){
		this.channelType = PassMarkChannelType.PHONE;
	}

	/**
	 * Looks up the ping user's "phoneChannel" configuration for the current locality and returns
	 * its voice request URL. A failed lookup becomes an AcspException. A missing channel first
	 * marks this instance DISABLED and then throws, so the status reflects the failed check.
	 */
	protected String lookupPingUrl() throws AcspException{
		PhoneChannel c;
		try {
			c = (PhoneChannel) PassMarkSystemFactory.getInstance().getConfigLookupManager().getConfigLookup(ping_user).lookupObject("phoneChannel", locality, null);
		} catch (PassMarkException e) {
			LOG.error("Unable to find ping user from configs");
			throw new AcspException("Unable to find ping user from configs");
		}
		
		if (c == null){
			this.status = AcspStatus.DISABLED;
			LOG.error("No channel available - is this intentional?" );
			throw new AcspException("NO PHONE CHANNEL AVAILABLE ");
		}

		String url = c.getVoiceRequestUrl();
		return url;
	}
	
	@Override
	protected void setChannelSpecificMessageMap(Hashtable h, CredentialChallengeRequestPayload payload) throws AcspException{
		OOBPhoneChallengeRequestPayload info;
		try

{
			// A payload of any other type is reported as an AcspException here instead of escaping
			// as a ClassCastException.
			info = (OOBPhoneChallengeRequestPayload) payload;
		} catch (Exception e){
			throw new AcspException("Improper payload value");
		}
		
		// Each key is added only when its flag is set, so a false flag leaves the key absent
		// rather than stored as false; the two values also differ in case, "TRUE" and "true".
		if (info.isTokenCollectionFlow()){
			h.put("COLLECTION_FLOW","TRUE");
		}
		if (info.isNoOp()){
			h.put("NO_OP","true");
		}
	}
	
	@Override
	protected String formatContactAddressForNotification(String address) throws AcspException {
		return OOBFormatUtility.formatContactAddress(this.channelType, address);
	}
	
	@Override
	protected OOBContactInfoObject convertPMContactToInfoObj(PassMarkContact c) throws AcspException{
		PhoneInfo pinfo = OOBFormatUtility.convertPassMarkContactToPhone(c);
		return pinfo;
	}
	
	@Override
	protected OOBAcspConfig getAcspConfigs() throws PassMarkException {
		// This check runs only when assertions are enabled; otherwise a null configs fails at the
		// lookup below.
		assert (configs != null);

		// Returns whatever object is stored under "OOBPhoneAcspConfiguration" for this locality,
		// cast to OOBAcspConfig.
		OOBAcspConfig acspconfigs = (OOBAcspConfig) configs.lookupObject("OOBPhoneAcspConfiguration",  locality  , null);
		
		return acspconfigs;
	}

	@Override
	protected PassMarkContact convertInfoObjToPMContact(OOBContactInfoObject info) throws AcspException {
		return OOBFormatUtility.convertInfoObjToPMContact(channelType, info);
	}

	@Override
	public AcspStatus checkChannel()  throws AcspException {
		// The URL lookup runs before the ping so that a later initiatePing sends the current URL;
		// if the lookup throws, the exception propagates and no status is returned.
		this.ping_url = lookupPingUrl();
		AcspStatus s = AcspStatus.DISABLED;

		s    = PhonePingService.getPingStatus(ping_url, this);
		return s;
	}

	@Override
	public void initiatePing() throws AcspException {
		try {
			// The ping uses a fixed transaction id instead of one taken from a request, and it
			// goes to a contact built here for ping_user that is active but not persistent.
			String transid = "RESERVED_TRANSACTION_ID";
			Hashtable h = new Hashtable();
			// The "PING" flag and the URL resolved by checkChannel travel to the notification
			// manager in the message map.
			h.put("PING", "1"); 
			h.put("PING_URL",ping_url);
			PassMarkContact c = new PassMarkContact();
			c.setUser(ping_user);
			c.setActive(true);
			c.setPersistent(false);
			c.setChannelType(channelType);
			mgr.notify(c, messageType, h, locality, 600000,transid,null);
		} catch (PassMarkException e) {
			throw new AcspException("Unable to complete ping health check");
		}
	
	}	

	@Override
	protected String getFactName() {
		return "transaction.current.event.current.profileChange.phone.lastChangeDate";
	}
	
	@Override
	protected PassMarkContact getContactFromRequest(
			CredentialChallengeRequestPayload payload) throws AcspException {
		
		// Converts the phone details carried by the request into a PassMarkContact through
		// OOBFormatUtility.
		OOBPhoneChallengeRequestPayload req = (OOBPhoneChallengeRequestPayload) payload;
		PhoneInfo pinfo = req.getPhoneInfo();
		PassMarkContact c = OOBFormatUtility.convertPhoneInfoToPMContact(pinfo);
		return c;
	}

	@Override
	protected OOBManagementResponsePayload createManagementResponsePayload() {
		// The phone-specific response accepts only PhoneInfo elements in assignContactList.
		return new PhoneManagementResponsePayload();
	}
}
