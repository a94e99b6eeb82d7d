package com.rsa.csd.api.event.notification;

/***
 * 
 * This enum describes the categories of notification reasons:
 * 
 * EVENT - this is an event notification <br/>
 * AUTH - this is an auth notification <br/>
 * PENDING - this is a pending auth notification
 *  
 */
public enum NotificationReason {
	/**
	 * Order matters only if callers rely on ordinal() or values() order; append new reasons at the
	 * end.
	 */
	EVENT,
	AUTH,
	PENDING,
}
