/*
 * Maps the CONTACTS table, with one row per way of reaching a user. Each row holds a generated id,
 * the owning Users row, a channel type, label and address, a risk score, a default marker, status,
 * source and timestamps for change, modification and soft deletion. Loading a contact also loads
 * its user through a separate query. The accessors store and return values without checks.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "CONTACTS")
public class Contact extends EqualsObjectHelper implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Assigned from the contactsid sequence on persist; the Integer stays null until then.
    */
   @Id
   @Column(name = "CONTACT_ID")
   @GeneratedValue(generator = "contact_gen")
   @SequenceGenerator(name = "contact_gen", sequenceName = "contactsid")
   private Integer id;

   /**
    * Many contacts can point to one user through USERID; EAGER with SELECT fetch loads that user
    * by its own query as soon as the contact is loaded.
    */
   @ManyToOne(targetEntity = Users.class, fetch = FetchType.EAGER)
   @Fetch(FetchMode.SELECT)
   @JoinColumn(name = "USERID")
   private Users user;

   @Column(name = "CHANNEL_ID")
   private ChannelType channelType;

   @Column(name = "CHANNEL_LABEL")
   private String channelLabel;

   @Column(name = "CHANNEL_ADDRESS")
   private String channelAddress;

   @Column(name = "RISK_SCORE")
   private Integer riskScore;

   @Column(name = "IS_DEFAULT")
   private String isDefault;

   private Integer status;

   private String source;

   private Timestamp lastChanged;

   /**
    * Neither inserted nor updated by Hibernate, so this field only reflects the database value
    * read with the row; setLastModified changes the object but never the row.
    */
   @Column(insertable = false, updatable = false)
   private Timestamp lastModified;

   @Column(name = "DELETE_FLAG")
   private Timestamp deleteFlag;

   @Column(name = "SITEID")
   private String siteId;

   public Integer getId() {
      return id;
   }

   public void setId(final Integer id) {
      this.id = id;
   }

   public Users getUser() {
      return user;
   }

   public void setUser(final Users user) {
      this.user = user;
   }

   public ChannelType getChannelType() {
      return channelType;
   }

   public void setChannelType(final ChannelType channelType) {
      this.channelType = channelType;
   }

   public String getChannelLabel() {
      return channelLabel;
   }

   public void setChannelLabel(final String channelLabel) {
      this.channelLabel = channelLabel;
   }

   public String getChannelAddress() {
      return channelAddress;
   }

   public void setChannelAddress(final String channelAddress) {
      this.channelAddress = channelAddress;
   }

   public Integer getRiskScore() {
      return riskScore;
   }

   public void setRiskScore(final Integer riskScore) {
      this.riskScore = riskScore;
   }

   public String getIsDefault() {
      return isDefault;
   }

   public void setIsDefault(final String isDefault) {
      this.isDefault = isDefault;
   }

   public Integer getStatus() {
      return status;
   }

   public void setStatus(final Integer status) {
      this.status = status;
   }

   public String getSource() {
      return source;
   }

   public void setSource(final String source) {
      this.source = source;
   }

   public Timestamp getLastChanged() {
      return lastChanged;
   }

   public void setLastChanged(final Timestamp lastChanged) {
      this.lastChanged = lastChanged;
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

}
