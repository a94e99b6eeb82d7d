/*
 * Maps one row of NOTIFICATION with a getter and setter for each column. Hibernate uses field
 * access because @Id is on a field. Equality and hash code come from EqualsObjectHelper by
 * reflection over every field, id included. Two instances are therefore equal only when all their
 * columns match, and any setter call changes the hash code.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * POJO for table NOTIFICATION: one out-of-band notification sent to a user, with its delivery
 * status and reason code. The id is assigned by the notification manager; expired rows are
 * removed by NotificationHibernate.cleanUp.
 */
@Entity
@Table(name = "NOTIFICATION")
public class Notification extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so setId must be called before the row is saved.
     */
    @Id
    @Column(name = "ID")
    private String id;

    /**
     * Plain ints without an enum mapping; a row saved without setStatus or setReasonCode stores 0.
     */
    @Column(name = "STATUS")
    private int status;

    @Column(name = "REASON_CODE")
    private int reasonCode;

    /**
     * Id of the user notified; 0 when the notification belongs to no user.
     */
    @Column(name = "USER_ID")
    private int userId;

    @Column(name = "PARAMETER")
    private String parameter;

    @Column(name = "SESSION_ID")
    private String sessionId;

    @Column(name = "TRANSACTION_ID")
    private String transactionId;

    @Column(name = "EXPIRATION")
    private Timestamp expiration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Timestamp getExpiration() {
        return expiration;
    }

    public void setExpiration(Timestamp expiration) {
        this.expiration = expiration;
    }
}
