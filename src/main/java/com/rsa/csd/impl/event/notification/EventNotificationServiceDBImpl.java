/*
 * Stores one event notification in the database. notify fills a new EventNotification with the
 * event id, the reason, the date, a short-date string made from that date and the fixed queue
 * name. It then saves the record through the DAO that DAOFactory returns for "EventNotification".
 */
package com.rsa.csd.impl.event.notification;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.event.notification.NotificationReason;
import com.rsa.csd.dao.api.EventNotificationDao;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.EventNotification;

import java.util.Date;

import org.apache.log4j.Logger;

public class EventNotificationServiceDBImpl {

	/**
	 * Every notification created here is put on this queue.
	 */
	private static final String DEFAULT_CM_QUEUE_NAME = "CM";

	public static EventNotification notify(String eventId,
			NotificationReason notificationReason, Date eventDate) {
		EventNotification en = new EventNotification();
		en.setEventId(eventId);
		en.setNotificationReason(notificationReason);
		en.setNotificationQueue(DEFAULT_CM_QUEUE_NAME);
		en.setNotificationDate(eventDate);
		en.setShortDate(DateTimeUtils.toShortDateString(eventDate));
		EventNotificationDao eventDao = (EventNotificationDao) DAOFactory
				.getDAO("EventNotification");
		EventNotification endb = null;
		// A DAOException is logged as a warning and swallowed, so the method returns null on
		// failure and callers must check for it.
		try {
			endb = eventDao.create(en);
			if (logger.isDebugEnabled())
				logger.debug("Case creation succeeded: " + en.toString());
		} catch (DAOException e) {
			logger.warn("Case creation failed: " + e.getMessage(), e);
		}
		return endb;
	}

	private static Logger logger = Logger
			.getLogger(EventNotificationServiceDBImpl.class);
}
