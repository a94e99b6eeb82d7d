/*
 * Maps a MSG_CODE_KEYS row: a generated id from the MSG_CODE_KEY_ID sequence, short and long
 * names, a seed and an init vector held as strings, a one-character type, a creation time and
 * soft-delete, site and last-modified columns. It is the target of the one-to-one link in
 * MsgCodeKeyDefaults; the class itself only carries values between the table and callers through
 * plain accessors.
 */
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

@Entity
@Table(name = "MSG_CODE_KEYS")
public class MsgCodeKeys extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive int key; 0 on a new object until the sequence value is assigned at persist.
     */
    @Id
    @GeneratedValue(generator = "msg_code_keys_gen")
    @SequenceGenerator(name = "msg_code_keys_gen", sequenceName = "MSG_CODE_KEY_ID")
    private int id;

    @Column(name = "SHORTNAME", length = 2)
    private String shortName;

    @Column(name = "LONGNAME", length = 80)
    private String longName;

    /**
     * Held as a plain string limited to 66 characters here, and 64 for INIT_VECTOR below; the
     * class does not convert or check the contents of either.
     */
    @Column(name = "SEED", length = 66)
    private String seed;

    @Column(name = "CREATED")
    @Temporal(TemporalType.TIMESTAMP)
    private Date created;

    @Column(name = "INIT_VECTOR", length = 64)
    private String initVaector;
    
    @Column(name = "TYPE", length = 1)
    private char type;

    @Column(name = "DELETE_FLAG", length = 10)
    @Temporal(TemporalType.TIMESTAMP)
    private Date deleteFlag;

    @Column(name = "SITEID", length = 10)
    private String siteId;

    @Column(name = "LASTMODIFIED", length = 10)
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getInitVaector() {
        return initVaector;
    }

    public void setInitVaector(String initVaector) {
        this.initVaector = initVaector;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public Date getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Date deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

}
