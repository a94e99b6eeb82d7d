/*
 * Maps an ORGS row: an organisation with an immutable unique name, an optional parent organisation
 * forming a tree, a description and soft-delete, site and modification columns. It also declares
 * the notDeleted filter that this class and Groups use; when a session enables it, only rows with
 * a null DELETE_FLAG are returned. Entries are kept in the second-level cache with the non-strict
 * read-write strategy, which does not lock, so a reader can briefly see a value older than the
 * database.
 */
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

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.NaturalId;

/**
 * POJO for table ORGS
 */
@Entity
@Table(name = "ORGS")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@FilterDef(name = "notDeleted")
@Filter(name = "notDeleted", condition = "DELETE_FLAG IS NULL")
public class Orgs extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ORG_ID")
    @GeneratedValue(generator = "org_gen")
    @SequenceGenerator(name = "org_gen", sequenceName = "ORGID")
    private Integer orgId;

    /**
     * Eager, select-based self-reference; loading one organisation also loads each ancestor up to
     * the root, whose PARENT_ID is null.
     */
    @Fetch(FetchMode.SELECT)
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Orgs.class)
    @JoinColumn(name = "PARENT_ID", nullable = true)
    private Orgs parent;

    @Column(name = "ORG_NAME", nullable = false)
    @NaturalId(mutable = false)
    private String orgName;

    @Column(name = "ORG_DESCR")
    private String orgDescr;

    /**
     * Omitted from INSERT statements, so the value set before persisting is not stored; updates
     * include it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(insertable = false)
    private Date lastmodified;

    /**
     * Set to mark a soft delete; a non-null value hides the row whenever the notDeleted filter is
     * on.
     */
    @Column(name = "DELETE_FLAG")
    private Date deleteFlag;

    @Column(name = "SITEID")
    private String siteId;

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Orgs getParent() {
        return parent;
    }

    public void setParent(Orgs parent) {
        this.parent = parent;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgDescr() {
        return orgDescr;
    }

    public void setOrgDescr(String orgDescr) {
        this.orgDescr = orgDescr;
    }

    public Date getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(Date lastmodified) {
        this.lastmodified = lastmodified;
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
}
