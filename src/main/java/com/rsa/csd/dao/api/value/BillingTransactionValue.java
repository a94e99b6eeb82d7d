/*
 * Maps one row of BILLING_TRANSACTIONS through JPA field access, with no getters. The public
 * constructor fills every column at once. Afterwards only the delivery outcome can change, through
 * four setters: call status, channel status, its reason and the update date. Hibernate builds
 * instances through the protected no-argument constructor and writes the fields directly.
 */
package com.rsa.csd.dao.api.value;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Billing record of one out-of-band challenge: which credential (acspType) was sent to which
 * contact, for which transaction, user group and org, and the call and channel status the
 * delivery reported. The id is assigned by the caller.
 */
@Entity
@Table(name = "BILLING_TRANSACTIONS")
public class BillingTransactionValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private String id;

    @Column(name = "TRANSACTION_ID")
    private String transactionId;

    @Column(name = "SYS_CREATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date sysCreationDate;

    @Column(name = "SYS_UPDATE_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date sysUpdateDate;

    @Column(name = "TYPE")
    private String type;

    @Column(name = "ACSP_TYPE")
    private String acspType;

    @Column(name = "CONTACT_INFO")
    private String contactInfo;

    /**
     * This field is stored exactly as the caller passes it; nothing in this class derives it from
     * contactInfo.
     */
    @Column(name = "HASHED_CONTACT_INFO")
    private String hashedContactInfo;

    @Column(name = "CALL_STATUS")
    private String callStatus;

    @Column(name = "CHANNEL_STATUS")
    private String channelStatus;

    @Column(name = "CHANNEL_STATUS_REASON")
    private String channelStatusReason;

    @Column(name = "GROUP_NAME")
    private String groupName;

    @Column(name = "ORG_NAME")
    private String orgName;

    /**
     * For Hibernate.
     */
    protected BillingTransactionValue() {
    }

    /**
     * The arguments are positional and mostly Strings, so two swapped arguments still compile and
     * land in the wrong columns; keep the order of the field list.
     */
    public BillingTransactionValue(String id, String transactionId, Date sysCreationDate, Date sysUpdateDate,
            String type, String acspType, String contactInfo, String hashedContactInfo, String callStatus,
            String channelStatus, String channelStatusReason, String groupName, String orgName) {
        this.id = id;
        this.transactionId = transactionId;
        this.sysCreationDate = sysCreationDate;
        this.sysUpdateDate = sysUpdateDate;
        this.type = type;
        this.acspType = acspType;
        this.contactInfo = contactInfo;
        this.hashedContactInfo = hashedContactInfo;
        this.callStatus = callStatus;
        this.channelStatus = channelStatus;
        this.channelStatusReason = channelStatusReason;
        this.groupName = groupName;
        this.orgName = orgName;
    }

    /**
     * None of these setters touches sysUpdateDate; a caller that records a new status sets the
     * date itself through setSysUpdateDate.
     */
    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setChannelStatus(String channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setChannelStatusReason(String channelStatusReason) {
        this.channelStatusReason = channelStatusReason;
    }

    public void setSysUpdateDate(Date sysUpdateDate) {
        this.sysUpdateDate = sysUpdateDate;
    }
}
