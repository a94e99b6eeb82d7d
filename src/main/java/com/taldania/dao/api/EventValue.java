/*
 * Holds five private event fields with no constructor arguments or accessors.
 */
package com.taldania.dao.api;

import java.util.Date;

public class EventValue {

	private String userID;
	private String sessionID;
	private String clientSessionID;
	private Date timestamp;
	private String eventType;

}
