/*
 * Provides named sets of event types with a static membership test. Only the transaction set
 * exists, and the private constructor means it is reached through the single
 * TRANSACTION_TYPE_FILTER instance.
 */
package com.rsa.csd.impl;

import com.rsa.csd.api.event.EventType;

public class EventTypeFilter
{
	// include many set of event types
	private EventTypeFilter(){}
	
	/**
	 * The membership list that filter checks for TRANSACTION_TYPE_FILTER; adding an event type
	 * here makes filter accept it.
	 */
	private final static EventType [] transaction_event_types = {
		EventType.SESSION_SIGNIN,
		EventType.ENROLL,
		EventType.OLB_ENROLL,
		EventType.ACTIVATE_CARD,				
		EventType.OPEN_NEW_ACCOUNT,			
		EventType.REQUEST_CREDIT,				
		EventType.ADD_PAYEE,												
		EventType.EDIT_PAYEE,							
		EventType.PAYMENT,							
		EventType.DEPOSIT,							
		EventType.STOCK_TRADE,						
		EventType.OPTIONS_TRADE,											
		EventType.CHANGE_LOGIN_ID,			
		EventType.CHANGE_EMAIL,				
		EventType.CHANGE_PHONE,								
		EventType.CHANGE_ADDRESS,							
		EventType.CHANGE_PASSWORD,			
		EventType.CHANGE_LIFE_QUESTIONS,
		EventType.CHANGE_STU,				
		EventType.CHANGE_ALERT_SETTINGS,
		EventType.CHANGE_STATEMENT_SETTINGS,
		EventType.CHANGE_AUTH_DATA,			
		EventType.SEND_SECURE_MESSAGE,		
		EventType.READ_SECURE_MESSAGE,
		EventType.VIEW_CHECK,				
		EventType.VIEW_STATEMENT,			
		EventType.REQUEST_CHECK_COPY,		
		EventType.REQUEST_STATEMENT_COPY,
		EventType.REQUEST_CHECKS,								
		EventType.REQUEST_NEW_CARD,					
		EventType.REQUEST_NEW_PIN,			
		EventType.USER_DETAILS,				
		EventType.CLIENT_DEFINED,			
		EventType.UPDATE_USER,				
		EventType.CREATE_USER
	};

	public static final EventTypeFilter TRANSACTION_TYPE_FILTER = new EventTypeFilter();

	/**
	 * Tells whether the event type belongs to the set of the given filter.
	 * 
	 * @param etf
	 * @param et
	 * @return
	 */
	public static boolean filter(EventTypeFilter etf, EventType et){
		// A null filter or a null event type is never a member.
		if (etf == null)
			return false;
		if (et == null)
			return false;
		// Filters are compared by identity, so any other instance matches nothing. Example:
		// filter(TRANSACTION_TYPE_FILTER, EventType.PAYMENT) finds PAYMENT in the array and
		// returns true.
		if (etf == TRANSACTION_TYPE_FILTER)
		{
			for (int i = 0; i < transaction_event_types.length; i++)
				if (transaction_event_types[i] == et)
					return true;
			return false;
		}
		return false;
	}
}
