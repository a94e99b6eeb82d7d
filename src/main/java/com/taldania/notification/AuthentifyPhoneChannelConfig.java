/*
 * Holds the settings for a phone notification channel: the voice request URL, proxy host, port and
 * credentials, connection and socket timeouts, and whether a custom trust store resource and its
 * password are used. Each value is set and read through plain accessors with no validation, so
 * callers must supply checked values.
 */
package com.taldania.notification;

@Deprecated
public class AuthentifyPhoneChannelConfig {

  private String proxyURL;
  /**
   * The port is kept as a String and never parsed here, so a malformed value passes through as
   * given.
   */
  private String proxyPort;
  private String proxyUser;
  private String proxyPassword;

  /**
   * These start at 10000 and 15000 until a setter replaces them, so an unconfigured instance still
   * has nonzero timeouts.
   */
  private int defaultTimeOutConnection = 10000;
  private int defaultTimeOutSocket = 15000;
  /**
   * Defaults to false until setRunWithCustomTrustStore is called.
   */
  private boolean runWithCustomTrustStore;
  private String trustStoreResource;
  private String trustStorePassword;

  private String voiceRequestUrl;

  public String getVoiceRequestUrl() {
    return voiceRequestUrl;
  }

  public void setVoiceRequestUrl(String voiceRequestUrl) {
    this.voiceRequestUrl = voiceRequestUrl;
  }

  public String getProxyURL() {
    return proxyURL;
  }

  public void setProxyURL(String proxyURL) {
    this.proxyURL = proxyURL;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(String proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser) {
    this.proxyUser = proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public int getDefaultTimeOutConnection() {
    return defaultTimeOutConnection;
  }

  public void setDefaultTimeOutConnection(int defaultTimeOutConnection) {
    this.defaultTimeOutConnection = defaultTimeOutConnection;
  }

  public int getDefaultTimeOutSocket() {
    return defaultTimeOutSocket;
  }

  public void setDefaultTimeOutSocket(int defaultTimeOutSocket) {
    this.defaultTimeOutSocket = defaultTimeOutSocket;
  }

  public boolean isRunWithCustomTrustStore() {
    return runWithCustomTrustStore;
  }

  public void setRunWithCustomTrustStore(boolean runWithCustomTrustStore) {
    this.runWithCustomTrustStore = runWithCustomTrustStore;
  }

  public String getTrustStorePassword() {
    return trustStorePassword;
  }

  public void setTrustStorePassword(String trustStorePassword) {
    this.trustStorePassword = trustStorePassword;
  }

  public String getTrustStoreResource() {
    return trustStoreResource;
  }

  /**
   * Writes trustStoreResource even though the parameter is named trustStoreName.
   */
  public void setTrustStoreResource(String trustStoreName) {
    this.trustStoreResource = trustStoreName;
  }

  /**
   * Returns the same flag as isRunWithCustomTrustStore under a get-prefixed name, for callers that
   * look for that form.
   */
  public boolean getRunWithCustomTrustStore() {
    return isRunWithCustomTrustStore();
  }

}
