/*
 * Maps one row of the ACSPUSERACCOUNT table to a persistent object through JPA annotations. The
 * row holds a generated integer key, a many-to-one link to a Users row, status and count strings,
 * timestamps, a site id and two large-object payloads. Because the @Id sits on a field, Hibernate
 * reads and writes the fields directly, and the accessors only pass values through without checks.
 * Loading an account also loads its user at once.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "ACSPUSERACCOUNT")
public class AcspUserAccount extends EqualsObjectHelper implements Serializable
{

   private static final long serialVersionUID = 1L;

   /**
    * The key comes from the ACSPUSERACCOUNT_SEQ database sequence when the entity is persisted, so
    * new objects are saved without setting acspId by hand; as a primitive int it reads 0 until
    * then.
    */
   @Id
   @GeneratedValue(generator = "acsp_gen")
   @SequenceGenerator(name = "acsp_gen", sequenceName = "ACSPUSERACCOUNT_SEQ")
   private int acspId;

   private String acspName;

   /**
    * EAGER with FetchMode.SELECT loads the linked user right away through its own SELECT on the
    * USERID value rather than through a join; a null user writes a null USERID.
    */
   @ManyToOne(targetEntity = Users.class, fetch = FetchType.EAGER)
   @Fetch(FetchMode.SELECT)
   @JoinColumn(name = "USERID")
   private Users user;

   private String status;

   private String counts;

   private Timestamp createDate;

   private Timestamp lastUpdateDate;

   @Column(name = "LAST_UPDATED_TRY_COUNT")
   private Date lastUpdatedTryCount;

   /**
    * Left out of INSERT statements, so a new row gets whatever the database puts in this column,
    * and the field keeps its Java value until the entity is reloaded; updates still write it.
    */
   @Column(insertable = false)
   private Timestamp lastModified;

   @Column(name = "DELETE_FLAG")
   private Timestamp deleteFlag;

   private String siteId;

   @Column(name = "STRING_DATA")
   @Lob
   private String stringData;

   @Column(name = "BINARY_DATA")
   @Lob
   private byte[] binaryData;

   public Date getLastUpdatedTryCount() {
      return lastUpdatedTryCount;
   }

   public void setLastUpdatedTryCount(final Date lastUpdatedTryCount) {
      this.lastUpdatedTryCount = lastUpdatedTryCount;
   }

   public int getAcspId() {
      return acspId;
   }

   public void setAcspId(final int acspId) {
      this.acspId = acspId;
   }

   public String getAcspName() {
      return acspName;
   }

   public void setAcspName(final String acspName) {
      this.acspName = acspName;
   }

   public Users getUser() {
      return user;
   }

   public void setUser(final Users user) {
      this.user = user;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(final String status) {
      this.status = status;
   }

   public String getCounts() {
      return counts;
   }

   public void setCounts(final String counts) {
      this.counts = counts;
   }

   public Timestamp getCreateDate() {
      return createDate;
   }

   public void setCreateDate(final Timestamp createDate) {
      this.createDate = createDate;
   }

   public Timestamp getLastUpdateDate() {
      return lastUpdateDate;
   }

   public void setLastUpdateDate(final Timestamp lastUpdate) {
      this.lastUpdateDate = lastUpdate;
   }

   public Timestamp getLastModified() {
      return lastModified;
   }

   public void setLastModified(final Timestamp lastModified) {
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

   public String getStringData() {
      return stringData;
   }

   public void setStringData(final String stringData) {
      this.stringData = stringData;
   }

   public byte[] getBinaryData() {
      return binaryData;
   }

   public void setBinaryData(final byte[] binaryData) {
      this.binaryData = binaryData;
   }

}
