/*
 * Maps the BINDINGS table, where each row links one Desktops row to one Users row and carries a
 * type, duration, dates, two info strings, a description, a soft-delete timestamp and a site id.
 * The desktop and user pair is the key, declared twice: as the two @Id fields here and as the
 * matching fields of the nested PK class named by @IdClass. The named query getAllUserDevices
 * reads a user's live links together with the linked desktop's details. dynamicUpdate keeps each
 * UPDATE to the columns that changed.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Filter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries({ @NamedQuery(name = "getAllUserDevices", query = "select b.desktop.pmid, b.duration, b.crDate, b.lastUsed, b.bindingsInfo1,"
      + " b.bindingsInfo2, b.description, b.dtType, b.desktop.lastbrowser, b.desktop.lastaccessed, "
      + "b.desktop.lastfingerprint, b.desktop.lastusedbyuserid, b.desktop.lastipaddress, "
      + "b.desktop.deviceType, b.desktop.simId, b.desktop.otherId, " + "b.desktop.hardwareId, b.desktop.phoneNumber"
      + " from Bindings b" + " where b.user.id = :userId" + " and b.dtType != 'T'" + " and b.deleteFlag is null"
      + " order by b.lastmodified desc") })
@IdClass(Bindings.PK.class)
@Table(name = "BINDINGS")
public class Bindings extends EqualsObjectHelper implements Serializable
{

   private static final long serialVersionUID = 1L;

   // Part of the composite key; PERSIST and MERGE cascade, so saving or merging a binding also
   // saves or merges its desktop, while removing a binding leaves the desktop in place. The user
   // field below behaves the same way.
   @Id
   @OneToOne(targetEntity = Desktops.class, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.MERGE })
   @Fetch(FetchMode.SELECT)
   @JoinColumn(name = "PMID", nullable = false)
   private Desktops desktop;

   @Id
   @OneToOne(targetEntity = Users.class, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.MERGE })
   @Fetch(FetchMode.SELECT)
   @JoinColumn(name = "USERID", nullable = false)
   private Users user;

   @Column(name = "DT_TYPE")
   private String dtType;

   @Column(name = "DURATION")
   private Integer duration;

   @Column(name = "CR_DATE")
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date crDate;

   @Column(name = "LAST_USED")
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date lastUsed;

   @Column(name = "BINDINGS_INFO1")
   private String bindingsInfo1;

   @Column(name = "BINDINGS_INFO2")
   private String bindingsInfo2;

   @Column(insertable = false)
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date lastmodified;

   @Column(name = "DESCRIPTION")
   private String description;

   // A null value marks a live binding, as getAllUserDevices relies on; setting a timestamp hides
   // the row from that query without deleting it.
   @Column(name = "DELETE_FLAG")
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   @Filter(name = "notDeleted", condition = "DELETE_FLAG NOT NULL")
   private java.util.Date deleteFlag;

   private String siteid;

   public Desktops getDesktop() {
      return desktop;
   }

   public void setDesktop(final Desktops desktop) {
      this.desktop = desktop;
   }

   public Users getUser() {
      return user;
   }

   public void setUser(final Users user) {
      this.user = user;
   }

   public String getDtType() {
      return dtType;
   }

   public void setDtType(final String dtType) {
      this.dtType = dtType;
   }

   public Integer getDuration() {
      return duration;
   }

   public void setDuration(final Integer duration) {
      this.duration = duration;
   }

   public java.util.Date getCrDate() {
      return crDate;
   }

   public void setCrDate(final java.util.Date crDate) {
      this.crDate = crDate;
   }

   public java.util.Date getLastUsed() {
      return lastUsed;
   }

   public void setLastUsed(final java.util.Date lastUsed) {
      this.lastUsed = lastUsed;
   }

   public String getBindingsInfo1() {
      return bindingsInfo1;
   }

   public void setBindingsInfo1(final String bindingsInfo1) {
      this.bindingsInfo1 = bindingsInfo1;
   }

   public String getBindingsInfo2() {
      return bindingsInfo2;
   }

   public void setBindingsInfo2(final String bindingsInfo2) {
      this.bindingsInfo2 = bindingsInfo2;
   }

   public java.util.Date getLastmodified() {
      return lastmodified;
   }

   public void setLastmodified(final java.util.Date lastmodified) {
      this.lastmodified = lastmodified;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(final String description) {
      this.description = description;
   }

   public java.util.Date getDeleteFlag() {
      return deleteFlag;
   }

   public void setDeleteFlag(final java.util.Date deleteFlag) {
      this.deleteFlag = deleteFlag;
   }

   public String getSiteid() {
      return siteid;
   }

   public void setSiteid(final String siteid) {
      this.siteid = siteid;
   }

   // Id class for the composite key. Its public fields carry the same names as the two @Id fields
   // of Bindings so Hibernate can copy values between them, and the no-argument constructor lets
   // Hibernate create instances reflectively.
   public static class PK implements Serializable
   {

      private static final long serialVersionUID = 1747419600331630382L;
      public Desktops desktop;
      public Users user;

      public PK() {
         super();
      }

      public PK(final Users user, final Desktops desktop) {
         this.user = user;
         this.desktop = desktop;
      }

      @Override
      public boolean equals(final Object obj) {

         // Compares both the desktop and the user by equals(). Both fields must be
         // non-null before equals or hashCode is called, otherwise a NullPointerException is
         // thrown.
         if (obj == this) {
            return true;
         }
         if (!(obj instanceof Bindings.PK)) {
            return false;
         }

         final Bindings.PK c = (Bindings.PK) obj;
         return this.desktop.equals(c.desktop) && this.user.equals(c.user);
      }

      @Override
      public int hashCode() {

         // Combines the user and desktop hashes by XOR, so it reads the same two fields that
         // equals compares.
         return this.user.hashCode() ^ this.desktop.hashCode();
      }
   }
}
