/*
 * Holds one user's stored profile as a mutable bean with no logic. Each field is read and written
 * only through its matching getter and setter, and nothing is checked or derived here. Serializing
 * an instance also serializes the UserKey and GroupName objects it holds. Serialization fails if
 * either of those cannot be serialized.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.UserKey;

import java.io.Serializable;
import java.util.Date;

/**
 * User value object: the stored profile of one user. UID is the database id of the user as a
 * string, verified holds the user status, info1 the serialized access history and info2 the user
 * preferences. UserValueWrapper encrypts and decrypts the question and answer through the bean
 * properties, so every field has a getter and a setter.
 */
public class UserValue implements Serializable {

    /**
     * Fixed at 1, so Java does not reject older serialized forms by version. A field added later
     * reads back as null, zero or false, while a field whose type changed fails to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The accessors are getUID and setUID, not getUid. Bean introspection keeps a name whose first
     * two letters are capitals as it is, so the property is "UID".
     */
    private String uid;
    private UserKey userKey;
    private GroupName groupName;
    private String password;
    private String email;
    private String phone;
    /**
     * Holds whatever form the caller sets, plain or encrypted; nothing here records which.
     */
    private String question;
    private String answer;
    private String verified;
    private String bindingsHint;
    /**
     * An int, so it reads 0 when never set, while the String fields read null.
     */
    private int bindingsCount;
    private String mobilityScore;
    private String riskScore;
    private String info1;
    private String info2;
    private String locale;
    private String userType;
    /**
     * The getter returns the same Date object that was set, so changing the returned Date changes
     * this profile.
     */
    private Date created;
    /**
     * Null until a reset has been recorded.
     */
    private Date resetOpenSessions;

    public String getUID() {
        return uid;
    }

    /**
     * Any string is accepted; no check is made that it is numeric.
     */
    public void setUID(String uid) {
        this.uid = uid;
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public void setUserKey(UserKey userKey) {
        this.userKey = userKey;
    }

    public GroupName getGroupName() {
        return groupName;
    }

    public void setGroupName(GroupName groupName) {
        this.groupName = groupName;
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

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getBindingsHint() {
        return bindingsHint;
    }

    public void setBindingsHint(String bindingsHint) {
        this.bindingsHint = bindingsHint;
    }

    public int getBindingsCount() {
        return bindingsCount;
    }

    public void setBindingsCount(int bindingsCount) {
        this.bindingsCount = bindingsCount;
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

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * @return the time of the last reset of the user's open sessions; sessions created before it
     *         are no longer valid
     */
    public Date getResetOpenSessions() {
        return resetOpenSessions;
    }

    public void setResetOpenSessions(Date resetOpenSessions) {
        this.resetOpenSessions = resetOpenSessions;
    }
}
