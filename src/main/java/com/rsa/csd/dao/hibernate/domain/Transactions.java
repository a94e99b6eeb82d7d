package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * POJO for table TRANSACTIONS: one transaction of a session. The rows are owned by Sessions, which
 * maps their SESSIONID column. Unlike the other entities this class keeps Object's equals and
 * hashCode: its instances live in the HashSet of Sessions.transactions while their id and dates
 * change.
 */
@Entity
@Table(name = "TRANSACTIONS")
public class Transactions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Drawn from sequence TRANSACTIONS_SEQ; 0 until the row is saved.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "transaction_gen")
    @SequenceGenerator(name = "transaction_gen", sequenceName = "TRANSACTIONS_SEQ")
    private int id;

    /**
     * The business id of the transaction, separate from the generated key; nullable=false means it
     * must be set before the row is saved.
     */
    @Column(name = "TRANSACTIONID", nullable = false)
    private String transactionId;

    /**
     * "T" while the transaction is claimed, "F" otherwise.
     */
    @Column(name = "INUSE", length = 1)
    private String inUse;

    /**
     * The property is createdDate but the column is CREATEDATE; HQL and criteria use the property
     * name.
     */
    @Column(name = "CREATEDATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    /**
     * Nothing here updates it automatically; callers set it on each change.
     */
    @Column(name = "LASTMODIFIEDDATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    @Column(name = "EXPIRATION")
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiration;

    public int getId() {
        return id;
    }

    /**
     * Leave id at 0 for new rows: a non-zero id makes saveOrUpdate treat the object as existing
     * and update it instead of inserting.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getInUse() {
        return inUse;
    }

    public void setInUse(String inUse) {
        this.inUse = inUse;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }
}
