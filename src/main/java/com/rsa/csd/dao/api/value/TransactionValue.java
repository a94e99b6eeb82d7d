package com.rsa.csd.dao.api.value;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One transaction of a stored session. inUse is "T" while the transaction is claimed and "F"
 * otherwise; a delete flag other than 0 asks SessionDAO.update to remove the transaction from its
 * session.
 */
public class TransactionValue
{
    /**
     * Stays 0 until set, since an int has no absent value.
     */
    private int internalID;
    /**
     * There is no getter, so the session id cannot be read back from this object.
     */
    private String sessionID;
    private String transactionID;
    private String inUse;
    private Timestamp createDate;
    private Timestamp lastModifiedDate;
    private Date expiration;
    /**
     * An int defaults to 0, so a new instance keeps its transaction unless setDeleteFlag is given
     * another value.
     */
    private int deleteFlag;

    public int getInternalID() {
        return internalID;
    }

    public void setInternalID(int internalID) {
        this.internalID = internalID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * @return the in-use flag, "T" or "F"
     */
    public String isInUse() {
        return inUse;
    }

    public void setInUse(String inUse) {
        this.inUse = inUse;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Timestamp lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
