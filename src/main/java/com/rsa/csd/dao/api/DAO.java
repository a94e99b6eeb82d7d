package com.rsa.csd.dao.api;

/**
 * Marker interface of every data access object handed out by DAOFactory; callers look a DAO up by
 * its key and cast it to the interface they need.
 */
public interface DAO
{
}
