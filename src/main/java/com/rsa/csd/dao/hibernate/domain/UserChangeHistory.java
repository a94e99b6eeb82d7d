package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.sql.Timestamp;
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
@Table(name = "USERCHANGEHISTORY")
public class UserChangeHistory extends EqualsObjectHelper implements Serializable {

    /**
     * Change log rows with ids from the USERHISTORYID sequence.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "uch_gen")
    @SequenceGenerator(name = "uch_gen", sequenceName = "USERHISTORYID")
    @Column(name = "UHID")
    private Integer uhid;

    /**
     * userId and deviceid are raw foreign key values rather than associations, so nothing here
     * checks that they exist and nothing is loaded with them.
     */
    @Column(name = "USERID")
    private Integer userId;

    @Column(name = "DEVICEID")
    private Integer deviceid;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CHANGEDATE")
    private Date changeDate;

    @Column(name = "CHANGETYPE")
    private String changeType;

    /**
     * The property is named changedData while its column is CHANGEDATA.
     */
    @Column(name = "CHANGEDATA")
    private String changedData;

    /**
     * Omitted from inserts; the database sets the initial value.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTMODIFIED", insertable = false)
    private Date lastModified;

    @Column(name = "DELETE_FLAG")
    private Timestamp deleteFlag;

    @Column(name = "SITEID")
    private String siteId;

    /**
     * @return the uhid
     */
    public Integer getUhid() {
        return uhid;
    }

    /**
     * @param uhid
     *            the uhid to set
     */
    public void setUhid(Integer uhid) {
        this.uhid = uhid;
    }

    /**
     * @return the userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return the deviceid
     */
    public Integer getDeviceid() {
        return deviceid;
    }

    /**
     * @param deviceid
     *            the deviceid to set
     */
    public void setDeviceid(Integer deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @return the changeDate
     */
    public Date getChangeDate() {
        return changeDate;
    }

    /**
     * @param changeDate
     *            the changeDate to set
     */
    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    /**
     * @return the changeType
     */
    public String getChangeType() {
        return changeType;
    }

    /**
     * @param changeType
     *            the changeType to set
     */
    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    /**
     * @return the changedData
     */
    public String getChangedData() {
        return changedData;
    }

    /**
     * @param changedData
     *            the changedData to set
     */
    public void setChangedData(String changedData) {
        this.changedData = changedData;
    }

    /**
     * @return the lastModified
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * @param lastModified
     *            the lastModified to set
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * @return the deleteFlag
     */
    public Timestamp getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * @param deleteFlag
     *            the deleteFlag to set
     */
    public void setDeleteFlag(Timestamp deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId
     *            the siteId to set
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

}
