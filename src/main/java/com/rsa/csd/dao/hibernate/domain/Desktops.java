/*
 * Maps the DESKTOPS table, keyed by a BigInteger from the DEVICEID sequence. The columns cover
 * browser, IP address and fingerprint data, with separate lastbrowser, lastipaddress,
 * lastfingerprint, lastaccessed and lastusedbyuserid columns. They also hold scores, client ids,
 * info strings, a bindings count, a generation number, a token, a confidence factor and SIM,
 * hardware and phone identifiers. Bindings rows point here by PMID, and getAllUserDevices reads
 * many of these columns through that link. Accessors pass values through without checks.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Transient;

import org.hibernate.annotations.Filter;

/**
 * dynamicUpdate makes Hibernate write only changed columns on UPDATE, so changing one value of
 * this wide row leaves the other columns out of the statement.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "DESKTOPS")
@Filter(name = "notDeleted", condition = "DELETE_FLAG IS NULL")
public class Desktops extends EqualsObjectHelper implements Serializable
{

   private static final long serialVersionUID = 1L;

   /**
    * Assigned from the DEVICEID sequence on persist and stored as PMID, the column Bindings joins
    * on. The value stays null until the desktop is saved, which also happens when a Bindings
    * holding a new desktop is persisted through its cascade.
    */
   @Id
   @GeneratedValue(generator = "desktop_gen")
   @SequenceGenerator(name = "desktop_gen", sequenceName = "DEVICEID")
   private BigInteger pmid;

   private String browser;

   @Column(name = "IP_ADDRESS")
   private String ipAddress;

   /**
    * TIMESTAMP mapping keeps both date and time, here and on the other temporal fields.
    */
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date created;

   @Column(name = "CREATED_BY")
   private String createdBy;

   @Column(name = "MOBILITY_SCORE")
   private String mobilityScore;

   @Column(name = "RISK_SCORE")
   private String riskScore;

   @Column(name = "IP_HISTORY")
   private String ipHistory;

   private String fingerprint;

   @Column(name = "FINGERPRINT_HASH")
   private String fingerprintHash;

   @Column(name = "client_Ids")
   private String clientIds;

   @Column(name = "desktops_Info1")
   private String desktopsInfo1;

   @Column(name = "desktops_Info2")
   private String desktopsInfo2;

   @Column(name = "bindings_Count")
   private Integer bindingsCount;

   @Column(name = "generation")
   private Integer generation;

   @Column(name = "currentdevicetoken")
   private String currentdevicetoken;

   @Column(name = "confidencefactor")
   private Float confidencefactor;

   @Column(name = "createdbyuserid")
   private Integer createdbyuserid;

   /**
    * getAllUserDevices reads lastusedbyuserid, lastipaddress, lastaccessed, lastbrowser and
    * lastfingerprint by property name, so renaming any of them means changing that query as well.
    */
   @Column(name = "lastusedbyuserid")
   private Integer lastusedbyuserid;

   @Column(name = "lastipaddress")
   private String lastipaddress;

   @Column(name = "lastaccessed")
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date lastaccessed;

   @Column(name = "lastbrowser")
   private String lastbrowser;

   @Column(name = "lastfingerprint")
   private String lastfingerprint;

   /**
    * Omitted from INSERT, so the database provides the value; with dynamicUpdate, Hibernate writes
    * it on UPDATE only when the field has changed.
    */
   @Column(insertable = false)
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date lastmodified;

   /**
    * A null value marks a live row, and the class-level filter tests this column for null.
    */
   @Column(name = "DELETE_FLAG")
   @Temporal(javax.persistence.TemporalType.TIMESTAMP)
   private java.util.Date deleteFlag;

   @Transient
   private String siteid;

   /**
    * SIM_ID, OTHER_ID, HARDWARE_ID and PHONE_NUMBER come back from getAllUserDevices at indexes 14
    * to 17, after DEVICE_TYPE at 13.
    */
   @Column(name = "SIM_ID")
   private String simId;

   @Column(name = "OTHER_ID")
   private String otherId;

   @Column(name = "HARDWARE_ID")
   private String hardwareId;

   @Column(name = "PHONE_NUMBER")
   private String phoneNumber;

   @Column(name = "DEVICE_TYPE")
   private String deviceType;

   public BigInteger getPmid() {
      return pmid;
   }

   public void setPmid(final BigInteger pmid) {
      this.pmid = pmid;
   }

   public String getBrowser() {
      return browser;
   }

   public void setBrowser(final String browser) {
      this.browser = browser;
   }

   public String getIpAddress() {
      return ipAddress;
   }

   public void setIpAddress(final String ipAddress) {
      this.ipAddress = ipAddress;
   }

   public java.util.Date getCreated() {
      return created;
   }

   public void setCreated(final java.util.Date created) {
      this.created = created;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(final String createdBy) {
      this.createdBy = createdBy;
   }

   public String getMobilityScore() {
      return mobilityScore;
   }

   public void setMobilityScore(final String mobilityScore) {
      this.mobilityScore = mobilityScore;
   }

   public String getRiskScore() {
      return riskScore;
   }

   public void setRiskScore(final String riskScore) {
      this.riskScore = riskScore;
   }

   public String getIpHistory() {
      return ipHistory;
   }

   public void setIpHistory(final String ipHistory) {
      this.ipHistory = ipHistory;
   }

   public String getFingerprint() {
      return fingerprint;
   }

   public void setFingerprint(final String fingerprint) {
      this.fingerprint = fingerprint;
   }

   public String getFingerprintHash() {
      return fingerprintHash;
   }

   public void setFingerprintHash(final String fingerprintHash) {
      this.fingerprintHash = fingerprintHash;
   }

   public String getClientIds() {
      return clientIds;
   }

   public void setClientIds(final String clientIds) {
      this.clientIds = clientIds;
   }

   public String getDesktopsInfo1() {
      return desktopsInfo1;
   }

   public void setDesktopsInfo1(final String desktopsInfo1) {
      this.desktopsInfo1 = desktopsInfo1;
   }

   public String getDesktopsInfo2() {
      return desktopsInfo2;
   }

   public void setDesktopsInfo2(final String desktopsInfo2) {
      this.desktopsInfo2 = desktopsInfo2;
   }

   public Integer getBindingsCount() {
      return bindingsCount;
   }

   public void setBindingsCount(final Integer bindingsCount) {
      this.bindingsCount = bindingsCount;
   }

   public Integer getGeneration() {
      return generation;
   }

   public void setGeneration(final Integer generation) {
      this.generation = generation;
   }

   public String getCurrentdevicetoken() {
      return currentdevicetoken;
   }

   public void setCurrentdevicetoken(final String currentdevicetoken) {
      this.currentdevicetoken = currentdevicetoken;
   }

   public Float getConfidencefactor() {
      return confidencefactor;
   }

   public void setConfidencefactor(final Float confidencefactor) {
      this.confidencefactor = confidencefactor;
   }

   public Integer getCreatedbyuserid() {
      return createdbyuserid;
   }

   public void setCreatedbyuserid(final Integer createdbyuserid) {
      this.createdbyuserid = createdbyuserid;
   }

   public Integer getLastusedbyuserid() {
      return lastusedbyuserid;
   }

   public void setLastusedbyuserid(final Integer lastusedbyuserid) {
      this.lastusedbyuserid = lastusedbyuserid;
   }

   public String getLastipaddress() {
      return lastipaddress;
   }

   public void setLastipaddress(final String lastipaddress) {
      this.lastipaddress = lastipaddress;
   }

   public java.util.Date getLastaccessed() {
      return lastaccessed;
   }

   public void setLastaccessed(final java.util.Date lastaccessed) {
      this.lastaccessed = lastaccessed;
   }

   public String getLastbrowser() {
      return lastbrowser;
   }

   public void setLastbrowser(final String lastbrowser) {
      this.lastbrowser = lastbrowser;
   }

   public String getLastfingerprint() {
      return lastfingerprint;
   }

   public void setLastfingerprint(final String lastfingerprint) {
      this.lastfingerprint = lastfingerprint;
   }

   public java.util.Date getLastmodified() {
      return lastmodified;
   }

   public void setLastmodified(final java.util.Date lastmodified) {
      this.lastmodified = lastmodified;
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

   public String getSimId() {
      return simId;
   }

   public void setSimId(final String simId) {
      this.simId = simId;
   }

   public String getOtherId() {
      return otherId;
   }

   public void setOtherId(final String otherId) {
      this.otherId = otherId;
   }

   public String getHardwareId() {
      return hardwareId;
   }

   public void setHardwareId(final String hardwareId) {
      this.hardwareId = hardwareId;
   }

   public String getPhoneNumber() {
      return phoneNumber;
   }

   public void setPhoneNumber(final String phoneNumber) {
      this.phoneNumber = phoneNumber;
   }

   public String getDeviceType() {
      return deviceType;
   }

   public void setDeviceType(final String deviceType) {
      this.deviceType = deviceType;
   }

}
