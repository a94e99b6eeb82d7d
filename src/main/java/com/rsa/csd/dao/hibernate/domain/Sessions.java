/*
 * Maps an RSASESSION row tying an optional device (Desktops) and user (Users) to a session
 * identified by its immutable sessionId, with credential strings, ownership, in-use and update
 * flags, policy outcome, notification text, timestamps and an expiration. The session owns its
 * Transactions: saving, merging or deleting a session cascades to them, and a transaction dropped
 * from the set is deleted. Desktop, user and transactions are all fetched eagerly, so loading a
 * session also loads its device, its user and every transaction.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.NaturalId;

@Entity
@Table(name = "RSASESSION")
public class Sessions extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "session_gen")
    @SequenceGenerator(name = "session_gen", sequenceName = "RSASESSION_SEQ")
    private int id;

    /**
     * Both links are optional; a null DEVICEID or USERID leaves the field null, and each is read
     * by its own SELECT after the session row.
     */
    @Fetch(FetchMode.SELECT)
    @ManyToOne(targetEntity = Desktops.class, optional = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "DEVICEID", nullable = true)
    private Desktops desktop;

    @Fetch(FetchMode.SELECT)
    @ManyToOne(targetEntity = Users.class, optional = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "USERID", nullable = true)
    private Users user;

    /**
     * Natural id, and excluded from UPDATE statements, so a changed value is only written for a
     * new row.
     */
    @Column(nullable = false, updatable = false)
    @NaturalId(mutable = false)
    private String sessionId;

    private String clientSessionId;

    @Column(name = "AUTHCREDS")
    private String authCredentials;

    @Column(name = "REQUIREDCREDS")
    private String requiredCredentials;

    private String sessionOwner;

    /**
     * One-character flags; the class does not restrict which characters are stored.
     */
    @Column(length = 1)
    private String inUse;

    @Column(name = "UPDATE_CRE", length = 1)
    private String updateCre;

    @Column(name = "POLICY_ACTION_OUTCOME")
    private String policyActionOutcome;

    @Column(name = "ADDITIONALINFO")
    private String additionalInfo;

    /**
     * Primitive int, so a new session counts 0 failures and a NULL in this column cannot be held
     * here.
     */
    private int mockChallengeFailures;

    @Column(name = "CREATEDATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;
    
    @Column(name ="DELETED")
    private String deleted;

    /**
     * Excluded from updates: the expiration written at insert stays fixed even if setExpiration is
     * called later on a saved session.
     */
    @Column(name = "EXPIRATION", updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiration;

    /**
     * Unidirectional one-to-many: the SESSIONID foreign key lives in the Transactions table and
     * may not be null, so each transaction belongs to exactly one session. With orphan removal,
     * Hibernate expects a loaded session's set to be changed in place; replacing it through
     * setTransactions with a different collection instance makes Hibernate raise an error at
     * flush.
     */
    @OneToMany(targetEntity = Transactions.class, cascade = { CascadeType.ALL }, 
            fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "SESSIONID", nullable = false, updatable = true)
    private Set<Transactions> transactions;

    @Column(name = "EVENT_NOTIFICATION")
    private String eventNotification;

    public String getPolicyActionOutcome() {
        return policyActionOutcome;
    }

    public void setPolicyActionOutcome(String policyActionOutcome) {
        this.policyActionOutcome = policyActionOutcome;
    }

    public String getUpdateCre() {
        return updateCre;
    }

    public void setUpdateCre(String updateCre) {
        this.updateCre = updateCre;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;

    }

    public Desktops getDesktop() {
        return desktop;
    }

    public void setDesktop(Desktops desktop) {
        this.desktop = desktop;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public void setClientSessionId(String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAuthCredentials() {
        return authCredentials;
    }

    public void setAuthCredentials(String authCredentials) {
        this.authCredentials = authCredentials;
    }

    public String getRequiredCredentials() {
        return requiredCredentials;
    }

    public void setRequiredCredentials(String requiredCredentials) {
        this.requiredCredentials = requiredCredentials;
    }

    public String getSessionOwner() {
        return sessionOwner;
    }

    public void setSessionOwner(String sessionOwner) {
        this.sessionOwner = sessionOwner;
    }

    public String getInUse() {
        return inUse;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }    
    public void setInUse(String inUse) {
        this.inUse = inUse;
    }

    public int getMockChallengeFailures() {
        return mockChallengeFailures;
    }

    public void setMockChallengeFailures(int mockChallengeFailures) {
        this.mockChallengeFailures = mockChallengeFailures;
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

    /**
     * Returns the live collection, so adding or removing elements on it changes what is cascaded
     * or orphan-deleted at the next flush.
     */
    public Set<Transactions> getTransactions() {
        return transactions;
    }

    public void setTransactions(Set<Transactions> transactions) {
        this.transactions = transactions;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getEventNotification() {
        return eventNotification;
    }

    public void setEventNotification(String eventNotification) {
        this.eventNotification = eventNotification;
    }

}
