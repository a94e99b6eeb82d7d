package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A Channel whose message delivery happens outside the system; queuing only marks the notification as created.
 */
public class ExternalChannel extends BasicChannel {

  /** Logger */
  private static final Logger logger = Logger.getLogger(TestChannel.class);

  private PassMarkChannelType channelType = null;
  private RSAScore risk;
  private Map messageMap;
  private Map bindings = new HashMap();
  private String name;
  private Map results;
  private ChannelManager manager;

  /**
   * Save the channel type - used to identify this channel object in the PassMarkChannelType.
   */
  public PassMarkChannelType getType() {
    return PassMarkChannelType.EXTERNAL;
  }

  /**
   * Return whether or not this channel communicates in-band.
   */
  public boolean isInline() {
    return false;
  }

  /**
   * Return whether this channel requires polling to determine its completion status
   */
  public boolean isPollingChannel() {
    return false;
  }

  /**
   * Obtain the status and reason from a notification message.
   * 
   * @param note The notification message.
   * @return status int array where: [0] = status, [1] = reason code.
   */
  public int[] getAuthStatus(PassMarkNotification note) throws PassMarkException {
    int[] statusAndReason = new int[2];
    statusAndReason[0] = 5;
    statusAndReason[1] = 0;

    return statusAndReason;
  }

  /**
   * Obtain the RSA risk scoring data for this channel.
   */
  public RSAScore getRisk() {
    // Returns NO_SCORE regardless of configuration.
    return RSAScore.NO_SCORE;
  }

  /**
   * Save the template Map for this channel. It is a Map(PassMarkMessageType,String) where the String is the template
   * name
   * 
   * @param templates
   */
  public void setMessageMap(Map templates) {
    messageMap = templates;
  }

  /**
   * Obtain the template Map for this channel.
   * 
   * @return a Map(PassMarkMessageType,String)
   */
  public Map getMessageMap() {
    return messageMap;
  }

  public boolean isMessageHandler(String messageType, Locale locale) {
    // Unlike EmailChannel, this tolerates a null map, so setMessageMap(null) leaves the channel
    // handling no message types.
    return null != messageMap && messageMap.containsKey(messageType);
  }

  /**
   * Mark the notification as created and return a work entry that can cancel it.
   * 
   * @param note The notification message.
   * @param url The recipient address on this channel.
   * @param transid The system's transaction ID for this operation
   */
  public WorkEntry queueNotification(PassMarkNotification note, String url, String transid, NotificationValue value)
      throws PassMarkException {
    // The status is set before logging, so the note is marked created even if building the debug
    // bindings throws.
    note.setStatus(PassMarkNotification.Status.CREATED);
    if (logger.isDebugEnabled()) {
      // Bindings are merged here only for debug output; nothing is delivered with them.
      Map finalBindings = note.getBindings(bindings);
      logger.debug("Bindings: " + Utils.encode(finalBindings));
    }
    // The entry keeps the note so that cancel can later mark it CANCELLED.
    return new ExternalChannelEntry(note);
  }

  /**
   * Starts with an empty template map, so isMessageHandler returns false until templates are set.
   */
  public ExternalChannel() {
    messageMap = new HashMap();
    results = new HashMap();
  }

  /**
   * Gets the name for this channel (arbitrary text - may be without meaning, however)
   * 
   * @return the name String
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name for this channel (arbitrary text - may be without meaning, however)
   * 
   * @param the name String
   */
  public void setName(String name) {
    this.name = name;
  }

  public Map getBindings() {
    return bindings;
  }

  public void setBindings(Map bindings) {
    this.bindings = bindings;
  }

  public void setManager(ChannelManager manager) {
    this.manager = manager;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  // //////////////////////////////// Inner Classes //////////////////////////////////////////

  /*
   * Work entry that cancels the notification it was queued for.
   */
  public class ExternalChannelEntry implements WorkEntry {

    private PassMarkNotification note;

    public ExternalChannelEntry(PassMarkNotification note) {
      this.note = note;
    }

    /* implements interface */
    public void cancel() {
      try {
        // A failed status update cannot be reported, because cancel declares no checked exception.
        note.setStatus(PassMarkNotification.Status.CANCELLED);
      } catch (PassMarkException e) {
        // errors updating the notification are ignored
      }
    }

  }
}
