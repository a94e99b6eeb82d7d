/*
 * Declares an event-log DAO type that adds no methods beyond DAO.
 */
package com.rsa.csd.dao.api;

public interface EventLogDAO extends DAO 
{
}
