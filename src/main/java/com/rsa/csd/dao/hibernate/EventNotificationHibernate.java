/*
 * Gives EventNotification, keyed by a String id, create, read, update and list operations that
 * hand straight to the base class: create and update both call save, read calls get, and readAll
 * returns every entry.
 */
package com.rsa.csd.dao.hibernate;

import com.rsa.csd.dao.api.EventNotificationDao;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.EventNotification;

import java.util.List;

public class EventNotificationHibernate extends
        GenericDaoHibernate<EventNotification, String> implements
        EventNotificationDao {

    public EventNotificationHibernate() {
        super(EventNotification.class);
    }

    @Override
    public EventNotification create(EventNotification eventNotification)
            throws DAOException {
        // create returns save's result cast to EventNotification, while update discards it.
        return (EventNotification) save(eventNotification);

    }

    @Override
    public void update(EventNotification eventNotification) throws DAOException {
        save(eventNotification);
    }

    @Override
    public EventNotification read(String eventNotificationId) throws DAOException {
        return (EventNotification) get(eventNotificationId);
    }

    @Override
    public List<EventNotification> readAll() {
        return getAllEntries();
    }

}
