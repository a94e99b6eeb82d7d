/*
 * Declares create, read, update and remove of EventNotification entities addressed by a String id,
 * plus reading them all. Only readAll declares no checked DAOException.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.EventNotification;

import java.util.List;

public interface EventNotificationDao extends DAO {

	public EventNotification create(final EventNotification entity) throws DAOException;

	public void update(final EventNotification entity) throws DAOException;

	public void remove(final String id) throws DAOException;
	
	public EventNotification read(final String id) throws DAOException;

	public List<EventNotification> readAll();
}
