package com.taldania.notification;

import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.rsa.csd.api.PassMarkException;

/**
 * Base Channel implementation that provides the common notification creation; subclasses supply the
 * channel-specific behaviour.
 */
public abstract class BasicChannel implements Channel {

  /**
   * Create an actual notification based on the notification message.
   * 
   * Current implementation just calls notification.createNotification()
   * 
   * @param note The notification message.
   * @param transid The transaction ID.
   * @param value The NotificationValue object from which we create the notification message.
   */
  public void createNotification(PassMarkNotification note, String transid, NotificationValue value)
      throws PassMarkException {
    // This delegates entirely to the notification, passing transid and value unchanged. A channel
    // that needs its own creation step must override this method.
    note.createNotification(transid, value);
  }

}
