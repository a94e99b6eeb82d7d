/*
 * Email out-of-band channel built on OOBTokenAcsp. It passes contacts through OOBFormatUtility,
 * leaves notification addresses unchanged, and adds subject, sender and no-op bindings from the
 * request. checkChannel reads the SMTP host and port from the MCF config and probes them with a
 * short SMTP exchange: a 220 greeting, HELO answered by 250, then QUIT answered by 221. A failure
 * before a 221 line leaves the result DISABLED. initiatePing does nothing, since the probe runs
 * inside checkChannel.
 */
package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.oob.payload.EmailInfo;
import com.rsa.csd.mcf.acsp.oob.payload.EmailManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBContactInfoObject;
import com.rsa.csd.mcf.acsp.oob.payload.OOBEmailChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.util.OOBAcspConfig;
import com.rsa.csd.mcf.acsp.oob.util.OOBFormatUtility;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class for implementations of Email SMTP OOB ACSP
 *
 */
public class OOBEmailAcsp extends OOBTokenAcsp {

  static Logger logger = Logger.getLogger(OOBEmailAcsp.class);
	/**
	 * Connection objects that cleanUp closes when they are set.
	 */
	Socket smtpSocket = null;
	DataOutputStream out = null;
	BufferedReader br = null;
	/**
	 * Standard SMTP port number; the health check takes its port from config instead.
	 */
	public static final int SMTP_DEFAULT_PORT=25;
	private MCFConfigService configService=null;
  protected String ping_url;

	
	/**
	 * Type-safe constant class with two instances. Each instance registers itself by name in
	 * stringActionMap so that fromString can return it.
	 */
	public static class MailServerStatus {   
		   /**
		    * Declared before OK and UNREACHABLE because static initializers run in textual order,
		    * and the constructor writes into this map.
		    */
		   private static final Map stringActionMap = new HashMap();  
		   private String stringVal;   
		   private int intVal;  

		   public static final int OK_CASE = 1;   
		   public static final int UNREACHABLE_CASE = 2;
		  public static MailServerStatus OK = new MailServerStatus("OK", OK_CASE);	
		  public static MailServerStatus UNREACHABLE = new MailServerStatus("UNREACHABLE", UNREACHABLE_CASE);	  
			   
		   @Override
		   public String toString() {   
		      return stringVal;   
		   }   

		   /**
		    * Compares the int case values and returns false for null. As an overload, it is chosen
		    * only when the argument's static type is MailServerStatus; collections still use
		    * Object.equals.
		    */
		   public boolean equals(MailServerStatus status){
			   boolean areEqual=false;
			   if(status==null)
				   return areEqual;
			   if(status.getSwitchValue()==intVal)   
				      areEqual = true;
			   return areEqual;
		   }
		   
		   
		   /**
		    * Returns null for a null or unregistered name; "OK" returns the OK instance.
		    */
		   public static MailServerStatus fromString(String stringRep) {   
		      return (stringRep==null ? null : (MailServerStatus)stringActionMap.get(stringRep));   
		   } 

		   public int getSwitchValue() {   
			      return intVal;   
			   }   

		   private MailServerStatus(String stringVal, int intVal){   
		      this.stringVal = stringVal;   
		      this.intVal = intVal;   
		      stringActionMap.put(stringVal, this);   
		   }   

		}
	
	  /**
	   * Returns the configured SMTP host, which checkChannel treats as the ping address.
	   */
	  protected String lookupPingUrl() throws AcspException {
		  String SMTP_HOST=null;
		  Locale locale=null;		    
		  SMTP_HOST=configService.getSmtpHost();	   
	    return SMTP_HOST;
	  }
  @Override
  public AcspStatus checkChannel() throws AcspException {
	    ping_url = lookupPingUrl();
	    // The port comes from config, not from SMTP_DEFAULT_PORT.
	    int port =configService.getSmtpPort();		
		AcspStatus s = AcspStatus.DISABLED;
		s = getSMTPServerStatus(ping_url, port);
	    return s;
	  }
	private AcspStatus getSMTPServerStatus(String address, int port){
		AcspStatus acspStatus = AcspStatus.DISABLED;
		Socket smtpSocket = null;
		DataOutputStream out = null;
		BufferedReader br = null;
		try{
		// The 1000 ms read timeout makes a silent server's readLine throw after a second. That
		// exception is caught below as an IOException, and the status stays DISABLED.
		smtpSocket = new Socket(address, port);smtpSocket.setSoTimeout(1000);
		if (!smtpSocket.isConnected()){
			if (smtpSocket!=null) smtpSocket.close();
			return acspStatus;
		}
	    out =
	      new DataOutputStream(smtpSocket.getOutputStream());
	    br = new BufferedReader(
	    		new InputStreamReader(smtpSocket.getInputStream()));
			} catch (UnknownHostException e) {
				   logger.error("Don't know about host: " + address);
				return acspStatus;
			} catch (IOException e) {
			    logger.error("Couldn't get I/O for the connection to: " + address);
			    cleanUp();
			    return acspStatus;
			} catch (Exception e) {
				logger.error("Exception in connecting to: " + address);
			    cleanUp();
				return acspStatus;
			}
		    		
			// The SMTP exchange runs only when the socket and both streams were opened.
			if (smtpSocket != null && out != null && br != null) {
			      try {
			    	  // The greeting must contain 220. A null line (stream closed) skips the check
			    	  // and the exchange continues.
			    	  String LineIn = br.readLine();
			    	  if (LineIn!=null && LineIn.indexOf("220")==-1) {
			   	    	throw new AcspException("Bad Server");
			    	  }
			    	  // Consumes one more line if one is already buffered, so the next readLine
			    	  // gets the HELO reply.
			    	  if (br.ready()) LineIn = br.readLine();
			          // HELO carries the local host name and ends with CRLF, as SMTP commands
			          // require.
			          out.writeBytes("HELO " + smtpSocket.getLocalAddress().getHostName() + "\r\n");
			          out.flush();
			    	  LineIn = br.readLine();
			    	  // The HELO must be accepted with 250.
			    	  if (LineIn!=null && LineIn.indexOf("250")==-1) {
			   	    	throw new Exception("Bad Server");
			    	  }
			    	  if (br.ready()) LineIn = br.readLine();
			          out.writeBytes("QUIT\r\n");
			          out.flush();
			          
			          String responseLine = null;
			    	  // Reads lines until one contains 221, the QUIT acknowledgement. End of
			    	  // stream without it leaves DISABLED.
			    	  while ((responseLine = br.readLine()) != null) {
			    	      if (responseLine.indexOf("221") != -1) {
			    	    	  acspStatus = AcspStatus.ACTIVE;
			    	    	  break;
			    	      }
			    	   }
			      } catch (IOException e) {
			        logger.error("getSMTPServer IOException:  " + e);
			      } catch (Exception e) {
				        System.err.println("getSMTPServer Exception: " + e);
			   	    } finally{
					   	    	// Runs on every exit from the exchange, closing the streams and
					   	    	// socket.
					   	    	try {
					   	    			if (out!=null) out.close();
					   	    			if (br!=null) br.close();
					   	    		    if (smtpSocket!=null) smtpSocket.close();
					   	    		} catch (IOException e) {
					   	    			    System.err.println("Error closing stream connection" + e.getMessage());
					   	    		}
					   	    		
			   	    }

			}	
		return acspStatus;
	}
	
	/**
	 * Closes the instance fields, not the locals opened in getSMTPServerStatus.
	 */
	private void cleanUp(){
	   	    	try {
	   	    			if (out!=null) out.close();
	   	    			if (br!=null) br.close();
	   	    		    if (smtpSocket!=null) smtpSocket.close();
	   	    		} catch (IOException e) {
	   	    			    System.err.println("Error closing stream connection" + e.getMessage());
	   	    		}
	}
	  public OOBEmailAcsp() {
	    super();
		// Fixes the channel to EMAIL; the config service supplies the SMTP host and port.
		channelType = PassMarkChannelType.EMAIL;
		  configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
	  }
  
  @Override
  public void initiatePing() throws AcspException {
	  }
  

  	@Override
  	protected OOBAcspConfig getAcspConfigs() throws PassMarkException {
    assert configs!=null;
    OOBAcspConfig acspconfigs = (OOBAcspConfig)configs.lookupObject("OOBPhoneAcspConfiguration", locality,null);
    return acspconfigs;
  }
  @Override
  protected void setChannelSpecificMessageMap(Hashtable h, CredentialChallengeRequestPayload request) throws AcspException {
    // Another payload type throws ClassCastException here.
    OOBEmailChallengeRequestPayload req = (OOBEmailChallengeRequestPayload) request;
    String temp = req.getSubject();
    // Only values that pass Utils.isNotNull become bindings; others are left out of the map.
    if (Utils.isNotNull(temp)) h.put("SUBJECT", temp);
    temp = req.getFromAddress();
    if (Utils.isNotNull(temp)) h.put("FROM_ADDRESS", temp);
    temp = req.getFromName();
    if (Utils.isNotNull(temp)) h.put("FROM_NAME", temp);
    
    //Set NO-OP into message if requested 
    if(req.isNoOp()){
      // The same NO_OP binding the phone channel uses to mark a no-op challenge.
      h.put("NO_OP","true");
    }
  }
  
  @Override
  protected PassMarkContact convertInfoObjToPMContact(OOBContactInfoObject o) throws AcspException {
    PassMarkContact c = OOBFormatUtility.convertInfoObjToPMContact(channelType, o);
    return c;
  }
  @Override
  protected OOBContactInfoObject convertPMContactToInfoObj(PassMarkContact c) throws AcspException {
    OOBContactInfoObject obj = OOBFormatUtility.convertPMContactToInfoObj(channelType, c);
    return obj;
  }
  @Override
  protected String getFactName() {
    return "transaction.current.event.current.profileChange.token.lastChangeDate";
  }
  @Override
  protected String formatContactAddressForNotification(String a) throws AcspException {
    // Email addresses are used unchanged; the phone channel reformats them instead.
    return a;
  }
  @Override
  protected PassMarkContact getContactFromRequest(CredentialChallengeRequestPayload p) throws AcspException {
    OOBEmailChallengeRequestPayload req = (OOBEmailChallengeRequestPayload) p;
    EmailInfo pinfo = req.getEmailInfo();
    // The contact's channel type is whatever convertEmailInfoToPMContact sets; it is not forced
    // here.
    PassMarkContact c = OOBFormatUtility.convertEmailInfoToPMContact(pinfo);
    return c;
  }
  
  @Override
  protected OOBManagementResponsePayload createManagementResponsePayload() {
    return new EmailManagementResponsePayload();
  }

}
