/*
 * Stores, reads, updates and deletes records that tie a session id to an account id and a
 * challenge try count, using the Hibernate base class. The HQL reads and bulk updates bind named
 * parameters through QueryFieldValueMappring lists. The two criteria readers project four columns
 * and rebuild partial SessionAcspValue objects from the raw rows. Most methods log a DAOException
 * and return null or nothing. The projection readers wrap the exception and rethrow it.
 */
package com.rsa.csd.dao.hibernate;

import com.rsa.csd.api.Encryptable;
import com.rsa.csd.dao.api.QueryFieldValueMappring;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.wrapper.SessionAcspValueWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class SessionAcspHibernateDaoImpl extends
		EncryptableHibernateDaoBaseImpl {

	protected static Logger logger = Logger
			.getLogger(SessionAcspHibernateDaoImpl.class);

	
	public SessionAcspHibernateDaoImpl(){
		// Binds the base class to the SessionAcspValue entity type.
		super(SessionAcspValue.class);
	}
	
	
	/**
	 * A failed insert is only logged, so the caller gets no signal that nothing was stored.
	 */
	public void createSessionAcsp(final SessionAcspValue sessionAcspValue) {
		try {
			create(sessionAcspValue,
					"Class: SessionAcspHibernateDaoImpl: createSessionAcsp ");
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public SessionAcspValue getBySessionAndAcspId(final int acspAccountId,
			final String sessionId, final long sessionExpiration) {

		try {

			// The names after each colon must match the first argument of a
			// QueryFieldValueMappring added below, or the parameter is not bound.
			String hql = "from SessionAcspValue where acspId =:acspAccountId and sessionId = :sessionId";
			List<QueryFieldValueMappring> params = new LinkedList<QueryFieldValueMappring>();
			params.add(new QueryFieldValueMappring("acspAccountId",
					acspAccountId, "acspId"));
			params.add(new QueryFieldValueMappring("sessionId", sessionId,
					"sessionId"));

			List<SessionAcspValue> list = executeQuery(
					hql,
					params,
					"Class: SessionAcspHibernateDaoImpl: getBySessionAndAcspId ",
					false, false);
			// Null comes back both for no match and, through the catch below, for a failed query,
			// so callers cannot tell the two apart.
			if (list == null || list.isEmpty()) {
				return null;
			}
			// If several rows share the account and session pair, only the first one the query
			// returns is used.
			return list.get(0);
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<SessionAcspValue> getSessionAcspsByAcspId(final int acspAccountId) {

		try {

			String hql = "from SessionAcspValue where acspId =:acspAccountId";
			List<QueryFieldValueMappring> params = new LinkedList<QueryFieldValueMappring>();
			params.add(new QueryFieldValueMappring("acspAccountId",
					acspAccountId, "acspId"));

			List<SessionAcspValue> list = executeQuery(
					hql,
					params,
					"Class: SessionAcspHibernateDaoImpl: getBySessionsByAcspId ",
					false, false);
			// No matches gives null rather than an empty list, so callers must null-check before
			// iterating.
			if (list == null || list.isEmpty()) {
				return null;
			}
			return list;
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	public void updateSessionAcsp(final SessionAcspValue SessionAcspValue) {
		try {
			update(SessionAcspValue,
					"Class: SessionAcspHibernateDaoImpl: updateSessionAcsp ");
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void updateTryCountByAcspAndSessionId(
			final int acspAccountId, final int challengeCount, final String sessionId, final long sessionExpiration) {
		// A bulk HQL update sets the count directly in the database without loading entities.
		// Every row matching both the account and the session is changed.
		String hql ="update SessionAcspValue set challengeTryCount = :challengeCount where acspId = :acspAccountId and sessionId = :sessionId";
		List<QueryFieldValueMappring> params = new LinkedList<QueryFieldValueMappring>();
		params.add(new QueryFieldValueMappring("challengeCount", challengeCount, "challengeTryCount"));
		params.add(new QueryFieldValueMappring("acspAccountId", acspAccountId, "acspId"));
		params.add(new QueryFieldValueMappring("sessionId", sessionId, "sessionId"));
		try {			
			updateQuery(
					hql,
					params,
					"Class: SessionAcspHibernateDaoImpl: updateChallengeCountByAcsp ",
					false, false);
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
		}
	}
	public void updateTryCountByAcsp(
			final int acspAccountId, final int challengeCount) {
		// This matches on the account only, so every session of that account gets the same count.
		// For example, passing 0 resets all of them.
		String hql ="update SessionAcspValue set challengeTryCount = :challengeCount where acspId = :acspAccountId";
		List<QueryFieldValueMappring> params = new LinkedList<QueryFieldValueMappring>();
		params.add(new QueryFieldValueMappring("challengeCount", challengeCount, "challengeTryCount"));
		params.add(new QueryFieldValueMappring("acspAccountId", acspAccountId, "acspId"));
		try {			
			updateQuery(
					hql,
					params,
					"Class: SessionAcspHibernateDaoImpl: updateTryCountByAcsp ",
					false, false);
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void deleteSessionAcsp(SessionAcspValue SessionAcspValue) {
		try {
			// Reloading by id gives a managed instance to remove even when the argument was built
			// by hand. If no row has that id, the remove is skipped.
			SessionAcspValue = ((SessionAcspValue) get(SessionAcspValue
					.getId()));
			if (SessionAcspValue != null) {
				remove(SessionAcspValue);
			}
			// Flushing sends the delete to the database now instead of waiting for the session to
			// end.
			super.getHibernateTemplate().flush();
		} catch (DAOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public List<SessionAcspValue> getChallengeTryCountsBySessionId(
			final String sessionId, final int sessionExpiration )throws DAOException{
		List<SessionAcspValue> sessionAcspList = null;
		try {
			// The projection turns each result into an Object[] whose order follows the property
			// adds, so indexes 0 to 3 below must stay in step with them.
			DetachedCriteria crit = DetachedCriteria.forClass(SessionAcspValue.class);			
			crit.add(Restrictions.eq("sessionId", sessionId));
			crit.setProjection(Projections.projectionList()
					.add(Projections.property("id"))					
					.add(Projections.property("sessionId"))
					.add(Projections.property("acspId"))
					.add(Projections.property("challengeTryCount"))
					);
			final List res = findByCriteria(crit);
			sessionAcspList = new ArrayList<SessionAcspValue> ();
			Iterator<Object[]> it = res.iterator();
			while(it.hasNext()){
				Object[] objs = it.next();
				// Only id, sessionId, acspId and challengeTryCount are filled in. Every other
				// field keeps the default from the no-arg constructor.
				SessionAcspValue sessionAcsp = new SessionAcspValue();
				sessionAcsp.setId(((String)objs[0]));
				sessionAcsp.setSessionId(((String)objs[1]));
				sessionAcsp.setAcspId(((Integer)objs[2]));
				sessionAcsp.setChallengeTryCount(((Integer)objs[3]));
				sessionAcspList.add(sessionAcsp);
			}
			return sessionAcspList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DAOException(e);
		}
	}
	
	public List<SessionAcspValue> getSessionAcspByIdAndExpiration(String sessionId,
			Long value) throws DAOException {
		List<SessionAcspValue> sessionAcspList = null;
		try {			
			// A null value throws a NullPointerException here, which the catch turns into a
			// DAOException.
			Date date = new Date(value.longValue());
			DetachedCriteria crit = DetachedCriteria.forClass(SessionAcspValue.class);
			crit.add(Restrictions.eq("sessionId", sessionId))					
					.setProjection(Projections.projectionList()
					.add(Projections.property("id"))
					.add(Projections.property("sessionId"))
					.add(Projections.property("acspId"))
					.add(Projections.property("challengeTryCount")));
			final List res = findByCriteria(crit);
			sessionAcspList = new ArrayList<SessionAcspValue> ();
			Iterator<Object[]> it = res.iterator();
			while(it.hasNext()){
				Object[] objs = it.next();
				SessionAcspValue sessionAcsp = new SessionAcspValue();
				sessionAcsp.setId((String)objs[0]);
				sessionAcsp.setSessionId((String)objs[1]);
				sessionAcsp.setAcspId((Integer)objs[2]);
				sessionAcsp.setChallengeTryCount((Integer)objs[3]);
				sessionAcspList.add(sessionAcsp);
			}
			return sessionAcspList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DAOException(e);
		}
	}
	
	/**
	 * Supplies the base class with a new SessionAcspValueWrapper as the Encryptable for this
	 * entity on each call.
	 */
	@Override
	protected Encryptable getWrapper() {
		return new SessionAcspValueWrapper();
	}

	/**
	 * Gives the base class a fresh, empty SessionAcspValue on each call.
	 */
	@Override
	protected Object getValue() {
		return new SessionAcspValue();
	}
}
