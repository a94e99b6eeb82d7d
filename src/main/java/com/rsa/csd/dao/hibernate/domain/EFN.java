package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * POJO for table EFN: the local copy of one eFraud network element (a data value of a data type,
 * e.g. an IP address) with its risk score, as loaded in one local version. EFNHibernate keeps the
 * last versions of each data type.
 */
@Entity
@Table(name = "EFN")
public class EFN extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Criteria address the key fields as "pk.dataType", "pk.localVersion".
     */
    @EmbeddedId
    private PK pk;

    @Column(name = "CREATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;

    @Column(name = "EXPIRY_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiryDate;

    @Column(name = "LOCAL_UPDATE_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date localUpdateDate;

    /**
     * A plain int, so a null RISK_SCORE column cannot be loaded into this field.
     */
    @Column(name = "RISK_SCORE")
    private int riskScore;

    public PK getPk() {
        return pk;
    }

    /**
     * hashCode covers the key, so changing the key of an EFN held in a hash set or map loses it
     * there.
     */
    public void setPk(PK pk) {
        this.pk = pk;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getLocalUpdateDate() {
        return localUpdateDate;
    }

    public void setLocalUpdateDate(Date localUpdateDate) {
        this.localUpdateDate = localUpdateDate;
    }

    public int getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }

    /**
     * Key of an EFN row: data type, data value and local version.
     */
    @Embeddable
    public static class PK extends EqualsObjectHelper implements Serializable {

        /**
         * An embedded key must be Serializable and compare by value; EqualsObjectHelper supplies
         * the value equality.
         */
        private static final long serialVersionUID = 1L;

        @Column(name = "DATA_TYPE")
        private String dataType;

        @Column(name = "DATA_VALUE")
        private String dataValue;

        /**
         * Because the version is part of the key, the same data type and value appear once per
         * local version, e.g. versions 3 and 4 side by side.
         */
        @Column(name = "LOCAL_VERSION")
        private int localVersion;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getDataValue() {
            return dataValue;
        }

        public void setDataValue(String dataValue) {
            this.dataValue = dataValue;
        }

        public int getLocalVersion() {
            return localVersion;
        }

        public void setLocalVersion(int localVersion) {
            this.localVersion = localVersion;
        }
    }
}
