/*
 * Declares a session that is initialised from either an image id or a user key, together with a
 * PassMarkDeviceRequest, and then carries the user, device, locale and client session id. Callers
 * post events and facts to it, read the policy result for an event or the last one, validate it
 * against an ACSP type and terminate it with a reason. It also holds the user's open sessions, an
 * assume-guilty flag, its creation time and a policy action outcome.
 */
package com.rsa.csd.api;

import com.taldania.api.PassMarkSessionExtension;
import com.taldania.api.PolicyResult;
import com.taldania.api.SessionTerminationReason;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.acsp.AcspType;

import java.util.List;
import java.util.Locale;

public interface PassMarkSession {
   
   public void init(String imageId, PassMarkDeviceRequest pmdr) throws PassMarkException;
   public void init(com.rsa.csd.api.UserKey pmUserKey, com.rsa.csd.api.PassMarkDeviceRequest pmDeviceGetRequest) throws com.rsa.csd.api.PassMarkException;
   
   public String getID();
   
   public UserKey getUserKey();
   public void setUserKey( UserKey userKey );
   
   public PassMarkUser getUser();
   public void setUser(PassMarkUser user);
   
   public void setDeviceRequest( com.rsa.csd.api.PassMarkDeviceRequest deviceGetRequest );
   
   public PassMarkDevice getDevice();
   public void setDevice( PassMarkDevice value );
   
   public String getClientSessionID();
   public void setClientSessionID(String clientSessionID);
   
   public Locale getLocale();
   public void setLocale( Locale value );
   
   public void postEvent(Event event );
   public void putFact( ClientFact fact);
   
   public PolicyResult getEventRiskPolicyResult(Event event); 
   /**
    * Declares a bare Exception, so callers must handle any checked failure.
    */
   public void terminate( SessionTerminationReason reasonForTermintion )
   throws Exception;
   
   public PassMarkSessionExtension getExtension() ;
   public void setExtension( PassMarkSessionExtension value );
   
   public PolicyResult getLastPolicyResult();
   
   public RequestRef<?> getRequestRef();
   public void setRequestRef(RequestRef<?> requestRef);
   
   public int getMaxSessionTimeOut() throws McfException; 
   
   /**
    * Declares TimeOutException separately from PassMarkException, so callers can tell the two
    * failures apart.
    */
   public void validateSessionByAcsp(AcspType acsp) throws TimeOutException, PassMarkException;

   public boolean isAssumeGuilty();

   public void calculateAcsps();

   public void setAssumeGuilty(boolean assumeGuilty);
   
	public long getCreationTime();
	
	public List<SessionValue> getOpenSessionsForUser();
	public void setOpenSessionsForUser( List<SessionValue> sessions );

	public void initOpenSession( String code );
	public String getAdditionalInfo();
	
	public String getPolicyActionOutcome();
	
	public void setPolicyActionOutcome (String policyActionOutcome);

}
