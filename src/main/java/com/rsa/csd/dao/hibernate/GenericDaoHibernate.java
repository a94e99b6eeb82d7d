package com.rsa.csd.dao.hibernate;

import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.dao.exceptions.DAOException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

/**
 * Base class of the Hibernate DAOs: the basic operations on one persistent class, run through the
 * HibernateTemplate of the session factory that DAOFactory sets on the DAO. Writes need a Spring
 * transaction (the callers run PROPAGATION_REQUIRED transactions of the "transactionManager" bean).
 *
 * @param <T> the persistent class
 * @param <PK> the type of its identifier
 */
public class GenericDaoHibernate<T, PK extends Serializable> extends HibernateDaoSupport implements DAO {

    protected static Logger log = Logger.getLogger(GenericDaoHibernate.class);

    /**
     * Kept because type erasure hides T at run time; get and loadAll need the class.
     */
    private final Class<T> persistentClass;

    /**
     * @param persistentClass the persistent class this DAO reads and writes
     */
    public GenericDaoHibernate(final Class<T> persistentClass) {
        this.persistentClass = persistentClass;
    }

    /**
     * Inserts a new object or updates a persistent or detached one.
     *
     * @return the object passed in, with its identifier set
     */
    public T save(T object) throws DAOException {
        try {
            // Hibernate picks insert or update from the identifier; call insert when a new row is
            // required.
            getHibernateTemplate().saveOrUpdate(object);
            return object;
        } catch (DataAccessException e) {
            // Spring's unchecked DataAccessException is wrapped so callers must handle write
            // failures as DAOException.
            throw new DAOException(e);
        }
    }

    /**
     * Inserts a new object.
     *
     * @return the object passed in, with its identifier set
     */
    public T insert(T object) throws DAOException {
        try {
            getHibernateTemplate().save(object);
            return object;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * @return the object with this identifier, or null if there is none
     */
    public T get(PK id) {
        // Not wrapped: read failures surface as Spring's unchecked DataAccessException. A missing
        // row gives null, which remove(PK) relies on.
        return getHibernateTemplate().get(persistentClass, id);
    }

    /**
     * @return every object of the persistent class
     */
    public List<T> getAllEntries() {
        return getHibernateTemplate().loadAll(persistentClass);
    }

    public void remove(T object) throws DAOException {
        try {
            getHibernateTemplate().delete(object);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Removes the object with this identifier; nothing is done if there is none.
     */
    public void remove(PK id) throws DAOException {
        // Loaded first because delete takes an entity; an unknown id is a no-op.
        T object = get(id);
        if (object != null) {
            remove(object);
        }
    }

    public void removeAll(Collection<T> objects) throws DAOException {
        try {
            getHibernateTemplate().deleteAll(objects);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Runs the criteria; the list holds entities, or projection values when the criteria has a
     * projection.
     */
    @SuppressWarnings("rawtypes")
    public List findByCriteria(DetachedCriteria criteria) {
        return getHibernateTemplate().findByCriteria(criteria);
    }

    /**
     * Runs the criteria and returns at most maxResults rows.
     */
    @SuppressWarnings("rawtypes")
    public List findByCriteria(DetachedCriteria criteria, int maxResults) {
        // Starts at the first row; a maxResults of 0 or less sets no limit and returns every row.
        return getHibernateTemplate().findByCriteria(criteria, 0, maxResults);
    }

    /**
     * Runs an HQL query with named parameters; null or empty names mean a query without
     * parameters.
     */
    @SuppressWarnings("unchecked")
    public List<T> findQuery(String queryString, String[] paramNames, Object[] values) {
        // values must line up with paramNames index by index; they are ignored when no names are
        // given.
        if (paramNames == null || paramNames.length == 0) {
            return (List<T>) getHibernateTemplate().find(queryString);
        }
        return (List<T>) getHibernateTemplate().findByNamedParam(queryString, paramNames, values);
    }
}
