package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.NaturalId;

/**
 * POJO for table USERS. A user is identified by its name within its org (the org is null for a
 * user of no org); the numeric id is the key the BINDINGS, CONTACTS, RSASESSION and
 * ACSPUSERACCOUNT rows refer to through their USERID column.
 */
@Entity
@Table(name = "USERS")
public class Users extends EqualsObjectHelper implements Serializable {

    /**
     * The class is Serializable, so its fields are part of the serialized form tied to this
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Drawn from sequence USERID; the named query getAllUserDevices of Bindings uses this name.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "user_gen")
    @SequenceGenerator(name = "user_gen", sequenceName = "USERID")
    private Integer id;

    /**
     * The name and the org form the natural id; both may change (a user is renamed through
     * update).
     */
    @NaturalId(mutable = true)
    @Column(name = "USERNAME", nullable = false)
    private String username;

    /**
     * The org is part of the natural id, so a name is unique within an org. The org is loaded
     * eagerly, but by a separate select rather than a join.
     */
    @NaturalId(mutable = true)
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Orgs.class, optional = true)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "ORG_ID", nullable = true)
    private Orgs org;

    /**
     * The group is not part of the natural id, so moving a user to another group keeps its
     * identity.
     */
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Groups.class, optional = true)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "GROUP_ID", nullable = true)
    private Groups group;

    /**
     * Number of live persistent bindings of the user, kept by BindingsHibernate.
     */
    @Column(name = "BINDING_COUNT")
    private int bindingCount;

    /**
     * Nothing in the entity or in update sets created or lastmodified; callers must set them.
     */
    @Column(name = "CREATED")
    @Temporal(TemporalType.TIMESTAMP)
    private Date created;

    @Column(name = "LASTMODIFIED")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastmodified;

    /**
     * Sessions of the user created before this time are no longer valid.
     */
    @Column(name = "RESET_OPEN_SESSIONS")
    @Temporal(TemporalType.TIMESTAMP)
    private Date resetOpenSessions;

    /**
     * Time of the last access per channel.
     */
    @Column(name = "LAST_ACCESSED_WEB")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastAccessedWeb;

    @Column(name = "LAST_ACCESSED_MOBILE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastAccessedMobile;

    @Column(name = "LAST_ACCESSED_IVR")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastAccessedIvr;

    @Column(name = "LAST_ACCESSED_ATM")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastAccessedAtm;

    @Column(name = "LAST_ACCESSED_TRXSIGN")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastAccessedTrxSign;

    @Column(name = "PASSWORD")
    private String password;

    @Column(name = "EMAIL")
    private String email;

    @Column(name = "PHONE")
    private String phone;

    @Column(name = "QUESTION")
    private String question;

    @Column(name = "ANSWER")
    private String answer;

    @Column(name = "STATUS")
    private String status;

    @Column(name = "BINDINGS_HINT")
    private String bindingsHint;

    @Column(name = "MOBILITY_SCORE")
    private String mobilityScore;

    @Column(name = "RISK_SCORE")
    private String riskScore;

    /**
     * The serialized access history of the user.
     */
    @Column(name = "USERS_INFO1")
    private String usersInfo1;

    /**
     * The serialized preferences of the user.
     */
    @Column(name = "USERS_INFO2")
    private String usersInfo2;

    @Column(name = "LOCALE")
    private String locale;

    @Column(name = "USERTYPE")
    private String usertype;

    /**
     * Copies the profile of another user onto this one: name, org, group, password, e-mail,
     * phone, question and answer, status, bindings hint and count, scores, info fields, locale and
     * user type. The id, the dates and the per-channel access times are kept.
     *
     * @param other the user holding the new values
     */
    public void update(Users other) {
        // The name and the org are copied, so after update the entity may carry a different
        // natural id than the one it was loaded by.
        this.username = other.username;
        // The org and the group are copied by reference; both users then point at the same Orgs
        // and Groups instances.
        this.org = other.org;
        this.group = other.group;
        this.password = other.password;
        this.email = other.email;
        this.phone = other.phone;
        this.question = other.question;
        this.answer = other.answer;
        this.status = other.status;
        this.bindingsHint = other.bindingsHint;
        // The count is taken from other as well. Other must already hold the user's current number
        // of bindings, or the stored count is replaced by a stale one.
        this.bindingCount = other.bindingCount;
        this.mobilityScore = other.mobilityScore;
        this.riskScore = other.riskScore;
        // The info fields are copied as whole strings; no history or preference is merged.
        this.usersInfo1 = other.usersInfo1;
        this.usersInfo2 = other.usersInfo2;
        this.locale = other.locale;
        this.usertype = other.usertype;
    }

    /**
     * This is null for a new user until the USERID sequence assigns it on save, unless it is set
     * explicitly.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Orgs getOrg() {
        return org;
    }

    public void setOrg(Orgs org) {
        this.org = org;
    }

    public Groups getGroup() {
        return group;
    }

    public void setGroup(Groups group) {
        this.group = group;
    }

    public int getBindingCount() {
        return bindingCount;
    }

    public void setBindingCount(int bindingCount) {
        this.bindingCount = bindingCount;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setLastmodified(Date lastmodified) {
        this.lastmodified = lastmodified;
    }

    public Date getResetOpenSessions() {
        return resetOpenSessions;
    }

    public void setResetOpenSessions(Date resetOpenSessions) {
        this.resetOpenSessions = resetOpenSessions;
    }

    /**
     * The access times have setters only, and update leaves them alone, so copying a profile never
     * moves them.
     */
    public void setLastAccessedWeb(Date lastAccessedWeb) {
        this.lastAccessedWeb = lastAccessedWeb;
    }

    public void setLastAccessedMobile(Date lastAccessedMobile) {
        this.lastAccessedMobile = lastAccessedMobile;
    }

    public void setLastAccessedIvr(Date lastAccessedIvr) {
        this.lastAccessedIvr = lastAccessedIvr;
    }

    public void setLastAccessedAtm(Date lastAccessedAtm) {
        this.lastAccessedAtm = lastAccessedAtm;
    }

    public void setLastAccessedTrxSign(Date lastAccessedTrxSign) {
        this.lastAccessedTrxSign = lastAccessedTrxSign;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBindingsHint() {
        return bindingsHint;
    }

    public void setBindingsHint(String bindingsHint) {
        this.bindingsHint = bindingsHint;
    }

    public String getMobilityScore() {
        return mobilityScore;
    }

    public void setMobilityScore(String mobilityScore) {
        this.mobilityScore = mobilityScore;
    }

    public String getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(String riskScore) {
        this.riskScore = riskScore;
    }

    public String getUsersInfo1() {
        return usersInfo1;
    }

    public void setUsersInfo1(String usersInfo1) {
        this.usersInfo1 = usersInfo1;
    }

    public String getUsersInfo2() {
        return usersInfo2;
    }

    public void setUsersInfo2(String usersInfo2) {
        this.usersInfo2 = usersInfo2;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }
}
