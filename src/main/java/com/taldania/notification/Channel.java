package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;

import java.util.Locale;
import java.util.Map;

/**
 * A communication channel for notifications.
 * <P>
 * 
 * A channel exposes its type, risk and message templates, and queues and creates notifications for delivery.
 */
public interface Channel {

  // Properties

  /**
   * Get the type of the channel - used to identify this channel object in the PassMarkChannelType.
   */
  PassMarkChannelType getType();

  /**
   * Return whether or not this channel communicates in-band.
   */
  boolean isInline();

  /**
   * The Email channel returns its configured score here, while the External channel always returns
   * NO_SCORE.
   */
  RSAScore getRisk();

  /**
   * Maps each message type to a template name. isMessageHandler reads this map to decide which
   * types the channel serves.
   */
  void setMessageMap(Map templates);

  Map getMessageMap();

  /**
   * Both implementations here decide by message type alone and ignore the locale.
   */
  boolean isMessageHandler(String messageType, Locale locale);

  // Operations
  void setManager(ChannelManager manager);

  /**
   * Queue a notification for dispatch on this channel.
   * 
   * @param note The notification message.
   * @param url The recipient address on this channel.
   * @param transid The system's transaction ID for this operation
   * @return a work entry for the queued notification, or null if there is none
   */
  Channel.WorkEntry queueNotification(PassMarkNotification note, String url, String transid, NotificationValue value)
      throws PassMarkException;

  /**
   * Create an actual notification based on the notification message.
   * 
   * @param note The notification message.
   * @param transid The transaction ID.
   * @param value The NotificationValue object from which we create the notification message.
   */
  void createNotification(PassMarkNotification note, String transid, NotificationValue value)
      throws PassMarkException;

  /**
   * When true, the completion status has to be fetched after queuing rather than being known at
   * queue time.
   */
  boolean isPollingChannel();

  /**
   * Obtain the status and reason from a notification message.
   * 
   * @param note The notification message.
   * @return status int array where: [0] = status, [1] = reason code.
   */
  int[] getAuthStatus(PassMarkNotification note) throws PassMarkException;

  // Inner interfaces and classes

  public interface WorkEntry {
    /**
     * This declares no checked exception, so an implementation must deal with its own failures.
     */
    public void cancel();
  }

}
