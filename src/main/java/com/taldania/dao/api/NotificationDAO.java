/*
 * Declares the storage operations on notifications, all of which report failure as
 * PassMarkException. It creates, updates, deletes and cleans up NotificationValue records, and it
 * sets or reads a notification's status and reason code by the notification's string id. It also
 * reads a notification's parameter and looks notifications up by user or by transaction. A user's
 * loggable id and a transaction's session id can be fetched as well.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.DAO;

public abstract interface NotificationDAO extends DAO {

  public abstract void createNotification(NotificationValue vn)
			throws PassMarkException;
  
	public abstract void deleteNotification(String notificationId)
			throws PassMarkException;

  public abstract void setNotificationStatus(String notificationId, int status)
			throws PassMarkException;

  public abstract void setNotificationStatusAndReason(String notificationId, int status, int reason)
			throws PassMarkException;

  public abstract int getNotifyStatus(String notificationId)
			throws PassMarkException;
  
  /**
   * Returns status and reason together in one array, matching what setNotificationStatusAndReason
   * stores.
   */
  public abstract int[] getNotifyStatusAndReason(String notificationId)
			throws PassMarkException;

  public abstract String getNotifyParameter(String notificationId)
			throws PassMarkException;
  
  public abstract void cleanUp()	throws PassMarkException;
  
  String getLoggableUserID( String username) throws PassMarkException;
  
  String getSessionID( String transactionID) throws PassMarkException;
  
  /**
   * The user query yields a single NotificationValue, while the transaction query yields an array.
   */
  NotificationValue queryNotificationsByUser(int userId) throws PassMarkException;
  
  public NotificationValue[] queryNotificationsByTransaction( String transactionID) throws PassMarkException;
  
  public void updateNotification(NotificationValue vn)
	throws PassMarkException;


}
