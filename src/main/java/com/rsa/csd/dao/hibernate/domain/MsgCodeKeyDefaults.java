/*
 * Maps a MSG_CODE_KEY_DEFAULT row linking one MsgCodeKeys record, through MSG_CODE_KEY_ID, with an
 * expiration hint, a key category, a site id and soft-delete and modification timestamps. The
 * class holds no logic; two accessor pairs, getMsgCodeKeys/getMsgCodeKey and getSiteid/getSiteId,
 * each read and write the same field, so callers may use either spelling.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "MSG_CODE_KEY_DEFAULT")
public class MsgCodeKeyDefaults extends EqualsObjectHelper implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive int key, so a new object reports 0 until the MSG_CODE_KEY_DEFAULT_ID sequence
     * supplies a value at persist.
     */
    @Id
    @GeneratedValue(generator = "msg_code_key_default_gen")
    @SequenceGenerator(name = "msg_code_key_default_gen", sequenceName = "MSG_CODE_KEY_DEFAULT_ID")
    private int id;

    /**
     * One-to-one with no fetch type given, so JPA's default eager loading brings the key row in
     * with each default; the join column may not be null.
     */
    @OneToOne(targetEntity = MsgCodeKeys.class)
    @JoinColumn(name = "MSG_CODE_KEY_ID", nullable = false)
    private MsgCodeKeys msgCodeKey;

    /**
     * Stored as a DATE, so any time-of-day part of the value is dropped when written.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "EXPIRATION_HINT")
    private Date expirationHint;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTMODIFIED", length = 6)
    private Date lastModified;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DELETE_FLAG", length = 6)
    private Date deleteFlag;

    @Column(name = "SITEID", length = 10)
    private String siteId;

    @Column(name = "KEY_CATEGORY", length = 10)
    private String keyCategory;

    public MsgCodeKeys getMsgCodeKeys() {
        return msgCodeKey;
    }

    public void setMsgCodeKeys(MsgCodeKeys msgCodeKeys) {
        this.msgCodeKey = msgCodeKeys;
    }

    public Date getExpirationHint() {
        return expirationHint;
    }

    public void setExpirationHint(Date expirationHint) {
        this.expirationHint = expirationHint;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Date deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getSiteid() {
        return siteId;
    }

    public void setSiteid(String siteId) {
        this.siteId = siteId;
    }

    public String getKeyCategory() {
        return keyCategory;
    }

    public void setKeyCategory(String keyCategory) {
        this.keyCategory = keyCategory;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MsgCodeKeys getMsgCodeKey() {
        return msgCodeKey;
    }

    public void setMsgCodeKey(MsgCodeKeys msgCodeKey) {
        this.msgCodeKey = msgCodeKey;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
