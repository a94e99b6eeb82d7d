package com.rsa.csd.dao.api;

import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserValue;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.hibernate.domain.Sessions;

import java.util.Date;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * Session persistence; remove(String) marks a session deleted rather than erasing the row.
 */
public interface SessionDAO extends DAO
{
    /**
    Simple value object to wrap a Hibernate query
    */
    public class FullSessionValue
    {
        public UserValue userValue;
        public List transactionValueList;
        public DeviceValue deviceValue;
        public BindingValue bindingValue;
        public SessionValue sessionValue;
    }
    /**
    return the SessionValue associated with the specified sessionID.
    */
    public SessionValue getbySession(String sessionID);
    /**
    return UserValue associated with the specified sessionID.
    */
    public UserValue getUserValue( String sessionId );
    /**
    return the SessionValue associated with the specified transactionID.
    Returns null if the transactionID is not matched to a transaction 
    associated to a session.
    */
    public SessionValue getbyTransaction(String transactionID, String sessionOwner) throws Exception;
    /**
    insert the session info into the DB.
    */
    public void add(SessionValue inSession) throws Exception;

    /**
    update the session info that has session ID as the key.
    */
    public void update(SessionValue inSession) throws Exception;

    /**
    remove session info from DB (by setting deleted flag).
    @param sessionID ID of the session to delete
    */
    public void remove(String sessionID) throws Exception;

    /**
    remove session info from DB.
    @param sessionID ID of the session to delete
    @param timeOut max session lifetime in minutes
    */
    public void remove(String sessionID, String timeOut) throws Exception;

    /**
    remove stale session from DB.
    @param sessionTimeout TTL of session in minutes
    */
    public void cleanup(long sessionTimeout) throws Exception;

    /**
    Returns the session's last modified date, in milliseconds.
    */
    public long getSessionModifiedDate(String sessionId) throws Exception;
    
    /**
    Returns the session's last modified date, in milliseconds, in a CHALLENGE_USER_ACSP_ONLY session.
    */
    public long getSessionModifiedDate(int acspAccountId) throws Exception;
    
    /**
    Returns a list of non-deleted sessions whose modified date is older than the indicated cutoffTime. 
    */
    public List<SessionValue> getOpenSessionsForDelete(long cutoffTime) throws Exception;

    /**
    Set the expiration value to 0 for the session.
    */
    
    public void expireSession(String sessionId) throws Exception;

	/**
	 * Converts a persisted Sessions entity into the value form used elsewhere.
	 */
	public SessionValue getSessionValue(Sessions sess);

	/**
	 * Open sessions of one internal user id whose expiration is at or beyond nowTime.
	 */
	public List<SessionValue> getOpenSessionByUserAndExpirationBgEq(
			int internalId, Date nowTime);

	public FullSessionValue fullGet(String sessionID) throws Exception;

	/**
	 * Scrolls instead of returning a list so large cleanups need not load every row; the caller
	 * must close the ScrollableResults.
	 */
	public ScrollableResults getSessionScrollForDelete(long cutoffTime, int queryFetchSize);
}
