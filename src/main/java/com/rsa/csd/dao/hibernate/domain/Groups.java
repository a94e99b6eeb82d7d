/*
 * Maps a group row that belongs to an organisation and may hang under a parent group, forming a
 * tree. A group is identified naturally by its name together with its Orgs, and both are immutable
 * once saved; the numeric key comes from the GROUPID sequence. Rows whose DELETE_FLAG is set are
 * hidden only when the notDeleted filter, defined on Orgs, is enabled on the session; otherwise
 * soft-deleted groups load like any other.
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Filter;
import org.hibernate.annotations.NaturalId;

/**
 * POJO for table GROUPS
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Filter(name = "notDeleted", condition = "DELETE_FLAG IS NULL")
public class Groups extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "GROUP_ID")
    @GeneratedValue(generator = "grp_gen")
    @SequenceGenerator(name = "grp_gen", sequenceName = "GROUPID")
    private Integer groupId;

    @Column(name = "GROUP_NAME", nullable = false)
    @NaturalId(mutable = false)
    private String groupName;

    /**
     * Part of the natural id with groupName; loaded eagerly by a separate SELECT, so reading a
     * group also reads its organisation and, through Orgs.parent, that organisation's ancestors.
     */
    @NaturalId(mutable = false)
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Orgs.class, optional = true)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "ORG_ID", nullable = false)
    private Orgs org;

    @Column(name = "GROUP_DESCR")
    private String groupDescr;

    /**
     * Self-reference to the parent group; a null PARENT_ID marks a top-level group, and eager
     * SELECT fetching walks the whole chain of ancestors whenever one group is loaded.
     */
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Groups.class, optional = true)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "PARENT_ID")
    private Groups parent;

    /**
     * Left out of INSERT statements, so a value set before persisting is not written; it is still
     * included on update.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(insertable = false)
    private Date lastmodified;

    @Column(name = "DELETE_FLAG")
    @Temporal(TemporalType.TIMESTAMP)
    private Date deleteFlag;

    @Column(name = "SITEID")
    private String siteId;

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescr() {
        return groupDescr;
    }

    public void setGroupDescr(String groupDescr) {
        this.groupDescr = groupDescr;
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

    public void setOrg(Orgs org) {
        this.org = org;
    }

    public Orgs getOrg() {
        return org;
    }

    public void setParent(Groups parent) {
        this.parent = parent;
    }

    public Groups getParent() {
        return parent;
    }

}
