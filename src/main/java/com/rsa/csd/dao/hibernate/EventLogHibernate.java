/*
 * Blocks insert and remove for EventLog through this DAO by overriding both as final methods that
 * always throw UnsupportedOperationException; every other operation is inherited unchanged.
 */
package com.rsa.csd.dao.hibernate;

import com.rsa.csd.dao.api.EventLogDAO;
import com.rsa.csd.dao.hibernate.domain.EventLog;

public class EventLogHibernate extends GenericDaoHibernate<EventLog,String> implements EventLogDAO {

	public EventLogHibernate(){
		super(EventLog.class);
	}
	
	@Override
	public final void remove(EventLog event)
	{	
		throw new UnsupportedOperationException("EventLog updated is forbidden");
	}

	@Override
	public final EventLog insert(EventLog event)
	{
		throw new UnsupportedOperationException("EventLog updated is forbidden");
	}




}
