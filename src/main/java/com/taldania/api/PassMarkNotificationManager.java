package com.taldania.api;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;

import java.util.Locale;
import java.util.Map;

/**
 * <P>
 * The PassMarkNotificationManager is responsible for providing a relatively
 * simple API for notification.
 * </P>
 */
public interface PassMarkNotificationManager
{	
	/**
	 * Send a notification of the type specified to the contact specified
	 */
	PassMarkNotification notify(final PassMarkContact contact,
								final String messageType,
								final Map bindings,
								final Locale locale,
								final int timeoutMinutes)
		throws PassMarkException;

	/**
	 * Send a notification of the type specified to the contact specified
	 */
	PassMarkNotification notify(final PassMarkContact contact,
								final String messageType,
								final Map bindings,
								final Locale locale,
	                            final int timeoutMinutes,
								final String ipAddress,
								final IOOBAdditionalInfo oobAdditionalInfo)
		throws PassMarkException;
	
	/**
	 * Send a notification to the specified user
	 */
	PassMarkNotification notify(final Map bindings,
								final Locale locale,
								final int timeoutMinutes,
								final String ipAddress,
								final PassMarkUser user)
		throws PassMarkException;
	
	/**
	 * Lookup a notification by its id
	 */
	PassMarkNotification findNotification(final String notificationID)
		throws PassMarkException;
	
	/**
	 * Lookup an single outstanding notification for a user
	 */
	PassMarkNotification findNotification(final PassMarkUser user)
		throws PassMarkException;
		
	/**
	 * Lookup all the possible outstanding notifications for a user
	 */
	PassMarkNotification[] findNotificationArray(final String userKey)
		throws PassMarkException;
	
	/**
	 * Lookup a notification by its transaction id
	 */
	PassMarkNotification findNotificationByTransactionID(final String transactionID)
		throws PassMarkException;
	
	/**
	 * Lookup a notification by its transaction id and user
	 */
	PassMarkNotification findNotificationByTransactionID(final String transactionID, final PassMarkUser user)
		throws PassMarkException;
}
