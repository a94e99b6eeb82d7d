/*
 * Maps the CALLERCREDENTIALS table to an entity holding a generated caller id, a caller name, a
 * credential string with its salt value, a modification date, a soft-delete timestamp, a site id
 * and an organisation name. Instances are kept in Hibernate's second-level cache with the
 * read-write strategy. The accessors pass values through unchanged.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * READ_WRITE allows cached instances to be updated; Hibernate locks the cache entry while a change
 * is in progress so other sessions do not read a stale copy.
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Table(name = "CALLERCREDENTIALS")
public class CallerCredentials
{

   /**
    * Assigned from the CALLERCREDENTIALS_SEQ sequence on persist; the int reads 0 before that.
    */
   @Id
   @GeneratedValue(generator = "caller_gen")
   @SequenceGenerator(name = "caller_gen", sequenceName = "CALLERCREDENTIALS_SEQ")
   @Column(name = "CALLERID")
   private int callerID;

   @Column(name = "CALLERNAME")
   private String callerName;

   @Column(name = "CALLERCREDENTIAL")
   private String credential;

   @Column(name = "SALT_VALUE")
   private String saltValue;

   /**
    * Skipped on INSERT, so the database supplies the value; Hibernate still writes it on UPDATE.
    */
   @Column(name = "LASTMODIFIED", insertable = false)
   private Date lastModified;

   @Column(name = "DELETE_FLAG")
   private Timestamp deleteFlag;

   @Column(name = "SITEID")
   private String siteId;

   @Column(name = "ORG_NAME")
   private String orgName;

   public int getCallerID() {
      return callerID;
   }

   public void setCallerID(final int callerID) {
      this.callerID = callerID;
   }

   public String getCallerName() {
      return callerName;
   }

   public void setCallerName(final String callerName) {
      this.callerName = callerName;
   }

   public String getCredential() {
      return credential;
   }

   public void setCredential(final String credential) {
      this.credential = credential;
   }

   public String getSaltValue() {
      return saltValue;
   }

   public void setSaltValue(final String saltValue) {
      this.saltValue = saltValue;
   }

   public Date getLastModified() {
      return lastModified;
   }

   public void setLastModified(final Date lastModified) {
      this.lastModified = lastModified;
   }

   public Timestamp getDeleteFlag() {
      return deleteFlag;
   }

   public void setDeleteFlag(final Timestamp deleteFlag) {
      this.deleteFlag = deleteFlag;
   }

   public String getSiteId() {
      return siteId;
   }

   public void setSiteId(final String siteId) {
      this.siteId = siteId;
   }

   public String getOrgName() {
      return orgName;
   }

   public void setOrgName(final String orgName) {
      this.orgName = orgName;
   }

}
