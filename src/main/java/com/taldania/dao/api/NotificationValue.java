/*
 * Carries one notification as a mutable record: a string id, an integer status and reason code, a
 * parameter string, an expiration timestamp, a numeric user id, a session id and a transaction id.
 * Three constructors fill more of these fields in turn and set every field except id through the
 * setters. Any field a constructor skips keeps its default of null or 0. toString prints the id,
 * status, parameter, expiration, user id and session id, and leaves out the transaction id and
 * reason code.
 */
package com.taldania.dao.api;

import java.sql.Timestamp;

public class NotificationValue
{
  protected String transactionID;

  protected java.lang.String id;
  protected int status;
  protected String parameter;
  protected java.sql.Timestamp expiration;
  protected int userid;
  protected String sessionID;
  /**
   * reasonCode is private, unlike the other fields, so subclasses reach it only through
   * getReasonCode and setReasonCode.
   */
  private int reasonCode;


  public NotificationValue ()
  {}

  /**
   * Leaves transactionID null and reasonCode 0.
   */
  public NotificationValue (String id,
    int status,
    String parameter,
    java.sql.Timestamp expiration,
    int userid,
    String sessionID
    )
  {
    this.id = id;
    this.setStatus(status);
    this.setParameter(parameter);
    this.setExpiration(expiration);
    this.setUserID(userid);
    this.setSessionID(sessionID);
  }

  /**
   * Same as the six-argument form plus the transaction id, and reasonCode still stays 0.
   */
  public NotificationValue (String id,
    int status,
    String parameter,
    java.sql.Timestamp expiration,
    int userid,
    String sessionID,
    String transid)
  {
    this.id = id;
    this.setStatus(status);
    this.setParameter(parameter);
    this.setExpiration(expiration);
    this.setUserID(userid);
    this.setSessionID(sessionID);
    this.setTransactionID(transid);
  }

  /**
   * The only constructor that fills every field.
   */
  public NotificationValue (String id,
      int status,
      String parameter,
      java.sql.Timestamp expiration,
      int userid,
      String sessionID,
      String transid,
      int reason
      )
    {
      this.id = id;
      this.setStatus(status);
      this.setParameter(parameter);
      this.setExpiration(expiration);
      this.setUserID(userid);
      this.setSessionID(sessionID);
      this.setTransactionID(transid);
      this.setReasonCode(reason);
    }

  public int getReasonCode() {
	return reasonCode;
}



public void setReasonCode(int reasonCode) {
	this.reasonCode = reasonCode;
}



/**
   *
   * @return java.sql.Timestamp
   */
  public final java.sql.Timestamp getExpiration ()
  {
    return expiration;
  }


  public final void setExpiration(java.sql.Timestamp expiration)
  {
    this.expiration = expiration;
  }


  /**
   *
   * @return java.lang.String
   */
  final public java.lang.String getParameter ()
  {
    return parameter;
  }


  final public void setParameter(java.lang.String parameter)
  {
    this.parameter = parameter;
  }


  /**
   *
   * @return java.lang.String
   */
  final public java.lang.String getSessionID ()
  {
    return sessionID;
  }


  /**
   * The parameter clientSession is stored as sessionID.
   */
  final public void setSessionID(String clientSession)
  {
    this.sessionID = clientSession;
  }


  /**
   *
   * @return int
   */
  final public int getStatus ()
  {
    return status;
  }


  final public void setStatus(int status)
  {
    this.status = status;
  }


  /**
   *
   * @return int
   */
  final public int getUserID ()
  {
    return userid;
  }


  /**
   * The parameter username holds the numeric value stored in userid.
   */
  final public void setUserID(int username)
  {
    this.userid = username;
  }


  final public java.lang.String getId ()
  {
    return this.id;
  }


  public void setId(String id)
  {
    this.id = id;
  }


  @Override
  public String toString ()
  {
    // Starts with a banner line and puts each field on its own line, and the line labelled
    // "Username" shows the numeric user id.
    StringBuffer notificationInfo = new StringBuffer();
    notificationInfo.append("\n======= NotificationValue =======\n");
    notificationInfo.append("\n Notification Id = " + this.getId());
    notificationInfo.append("\n Status = " + this.getStatus());
    notificationInfo.append("\n Parameter = " + this.getParameter());
    notificationInfo.append("\n Expiration = " + this.getExpiration());
    notificationInfo.append("\n Username = " + this.getUserID());
    notificationInfo.append("\n SessionID = " + this.getSessionID());
    return new String(notificationInfo);
  }


public String getTransactionID() {
	return transactionID;
}



public void setTransactionID(String transactionID) {
	this.transactionID = transactionID;
}
  }
