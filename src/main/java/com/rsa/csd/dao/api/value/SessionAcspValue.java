/*
 * JPA entity mapped to the SESSIONACSP table. It links an ACSP account id to a session id and
 * carries a challenge try count, optional additional info and a session expiration time. The
 * account id, session id and expiration columns are marked updatable = false, so changes to them
 * after insert are not written by updates. The shorter constructors delegate to the six-argument
 * one, passing null for the info and expiration they omit.
 */
package com.rsa.csd.dao.api.value;

import com.rsa.csd.dao.hibernate.domain.EqualsObjectHelper;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "SESSIONACSP")
public class SessionAcspValue extends EqualsObjectHelper implements Serializable
{
    private static final long serialVersionUID = 1L;

	/**
	 * Assigned String primary key with no generation strategy, so it must be set before the entity
	 * is persisted.
	 */
	@Id 
    private String id;
    
    @Column(name = "ACSP_ACCOUNT_ID", updatable = false)
    private int acspId;

    @Column(name = "SESSION_ID", updatable = false)
    private String sessionId;

    @Column(name = "ADDITIONAL_INFO")
    private String additionalInfo;

    @Column(name = "CHALLENGE_COUNT")
    private int challengeTryCount;
    
    /**
     * Declared non-null, while the four- and five-argument constructors pass null. Such instances
     * need setSessionExpiration called before they are inserted.
     */
    @Column(name = "SESSION_EXPIRATION", nullable = false, updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date sessionExpiration;

	public Date getSessionExpiration() {
		return sessionExpiration;
	}

	public void setSessionExpiration(Date expiration) {
		this.sessionExpiration = expiration;
	}

	public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getAcspId()
    {
        return acspId;
    }

    public void setAcspId(int acspId)
    {
        this.acspId = acspId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public int getChallengeTryCount()
    {
        return challengeTryCount;
    }

    public void setChallengeTryCount(int challengeTryCount)
    {
        this.challengeTryCount = challengeTryCount;
    }

    /**
     * Delegates with null additionalInfo and null sessionExpiration.
     */
    public SessionAcspValue(String id, int challengeTryCount,
    		int acspId, String sessionId)
    {
    	this(id, challengeTryCount, acspId, sessionId, null, null);
    }
    
    public SessionAcspValue(String id, int challengeTryCount,
    		int acspId, String sessionId, String additionalInfo, Date inSessionExpiration)
    {
        super();
        
        this.challengeTryCount = challengeTryCount;
        this.id = id;
        this.acspId = acspId;
        this.sessionId = sessionId;
        this.additionalInfo = additionalInfo;
	    this.sessionExpiration = inSessionExpiration;
	    
    }

    public SessionAcspValue(String id, int challengeTryCount,
    		int acspId, String sessionId, String additionalInfo)
    {
    	this(id, challengeTryCount, acspId, sessionId, additionalInfo, null);
    }
    
    /**
     * JPA needs a no-argument constructor to instantiate the entity when loading rows.
     */
    public SessionAcspValue()
    {
        super();
    }
}
