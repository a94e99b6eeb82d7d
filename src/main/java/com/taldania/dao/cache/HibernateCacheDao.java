/*
 * Declares one hook for handing a Hibernate SessionFactory to a DAO.
 */
package com.taldania.dao.cache;

import org.hibernate.SessionFactory;

public interface HibernateCacheDao {

	public void setSessionFactory(SessionFactory sessionFactory);
}
