package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.NotificationDAO;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.Notification;
import com.rsa.csd.dao.hibernate.domain.Users;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * The Class NotificationHibernate.
 */
public class NotificationHibernate extends GenericDaoHibernate<Notification, String> implements
		NotificationDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(NotificationHibernate.class);

	/**
	 * Instantiates a new notification hibernate.
	 */
	public NotificationHibernate() {
		// Binds the generic DAO to the Notification entity with String primary keys.
		super(Notification.class);
	}

	/**
	 * Get current GMT time.
	 * 
	 * @return GMT Timestamp.
	 */
	private Timestamp getGMTTimestamp() {
		// Timestamp wraps epoch milliseconds, which do not depend on time zone; the GMT calendar
		// gives the same instant as a local one.
		Calendar aGMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		return new Timestamp(aGMTCalendar.getTimeInMillis());
	}

	/**
	 * Creates the notification.
	 * 
	 * @param notificationValue
	 *            the notification value
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void createNotification(NotificationValue notificationValue) throws PassMarkException {
		try {
			// check if the user id is valid
			List<Users> userList = null;
			// Only a positive id is looked up; zero means the notification belongs to no user, and
			// a negative id finds nothing, so it falls through to the exception below.
			if (notificationValue.getUserID() > 0) {
				DetachedCriteria criteria = DetachedCriteria.forClass(Users.class);
				ProjectionList proList = Projections.projectionList();
				proList.add(Projections.property("id"));
				criteria.add(Restrictions.eq("id", notificationValue.getUserID()));
				criteria.setProjection(proList);
				// The projection selects only the id column, so the list holds id values rather
				// than Users entities; only its size is read here.
				userList = (List<Users>) this.getHibernateTemplate().findByCriteria(criteria);
			}
			// If the user id is not zero then user id must be associated with
			// the user
			if ((userList != null && userList.size() > 0) || (notificationValue.getUserID() == 0)) {
				Notification notification = getNotification(notificationValue, null);
				// The lookup above runs outside this transaction, so a user removed between lookup
				// and save is not detected here.
				saveInLocalTransaction(notification);
			} else {
				throw new PassMarkException("User with user id" + notificationValue.getUserID()
						+ "doesn't exsits");
			}
		} catch (DataAccessException e) {
			throw new PassMarkException(e.getMessage());
		} catch (DAOException e) {
			throw new PassMarkException(e.getMessage());
		} catch (Exception e) {
			logger.error("Can't commit the data : " + e.getMessage());
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Deletes the notification.
	 * 
	 * @param notificationId
	 *            the notification id
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void deleteNotification(String notificationId) throws PassMarkException {
		try {
			TransactionInfo transactionInfo = startLocalTransaction();
			try {
				this.remove(notificationId);
				commitLocalTransaction(transactionInfo);
			} catch (Exception e) {
				rollbackLocalTransaction(transactionInfo);
				throw e;
			}
		} catch (DAOException e) {
			throw new PassMarkException(e.getMessage());
		} catch (Exception e) {
			logger.error("Can't commit the data : " + e.getMessage());
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Sets the notification status.
	 * 
	 * @param notificationID
	 *            the notification id
	 * @param status
	 *            the status
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void setNotificationStatus(String notificationID, int status) throws PassMarkException {
		// A missing id makes get return null in the usual case, and setStatus then throws outside
		// the try, so the caller gets an unchecked exception, not a PassMarkException.
		Notification notification = (Notification) this.get(notificationID);
		notification.setStatus(status);
		try {
			saveInLocalTransaction(notification);
		} catch (DAOException e) {
			throw new PassMarkException(e.getMessage());
		} catch (Exception e) {
			logger.error("Can't commit the data : " + e.getMessage());
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Sets the notification status and reason.
	 * 
	 * @param notificationID
	 *            the notification id
	 * @param status
	 *            the status
	 * @param reason
	 *            the reason
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void setNotificationStatusAndReason(String notificationID, int status, int reason)
			throws PassMarkException {
		// Same as setNotificationStatus: a missing notification fails before the transaction
		// starts.
		Notification notification = (Notification) this.get(notificationID);
		notification.setStatus(status);
		notification.setReasonCode(reason);
		try {
			saveInLocalTransaction(notification);
		} catch (DAOException e) {
			throw new PassMarkException(e.getMessage());
		} catch (Exception e) {
			logger.error("Can't commit the data : " + e.getMessage());
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Gets the notification status.
	 * 
	 * @param notificationID
	 *            the notification id
	 * @return the notification status
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public int getNotifyStatus(String notificationID) throws PassMarkException {
		ProjectionList proList = Projections.projectionList();
		proList.add(Projections.property("status"));
		List<?> notifications = findByProjection(notificationID, proList);
		if (notifications.size() == 0) {
			// 9 is returned when no notification has this id, so callers cannot tell a missing row
			// from a stored status of 9.
			return 9;
		} else {
			// The status column is projected alone, so each row is a single Integer, not an Object
			// array.
			return ((Integer) notifications.get(0)).intValue();
		}
	}

	/**
	 * Find by projection.
	 * 
	 * @param notificationId
	 *            the notification id
	 * @param proList
	 *            the pro list
	 * @return the list
	 */
	private List<?> findByProjection(String notificationId, ProjectionList proList) {
		DetachedCriteria criteria = DetachedCriteria.forClass(Notification.class);
		criteria.add(Restrictions.eq("id", notificationId));
		// With one projected property each result element is that property's value; ids are
		// unique, so at most one row comes back.
		criteria.setProjection(proList);
		return this.getHibernateTemplate().findByCriteria(criteria);
	}

	/**
	 * Gets the notification status and reason.
	 * 
	 * @param notificationID
	 *            the notification id
	 * @return blob. Note: the value returned contains the status as blob[0]
	 *         (int), and the reason as blob[1] (int).
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public int[] getNotifyStatusAndReason(String notificationID) throws PassMarkException {
		// Unlike getNotifyStatus, a missing notification throws here instead of returning a
		// default.
		Notification notification = (Notification) this.get(notificationID);

		if (notification == null) {
			throw new PassMarkException("Cannot find notification with ID: " + notificationID);
		} else {
			int[] statusAndReasonCode = new int[] { notification.getStatus(),
					notification.getReasonCode() };
			return statusAndReasonCode;
		}
	}

	/**
	 * Gets the notification parameter.
	 * 
	 * @param notificationId
	 *            the notification id
	 * @return the parameter
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public String getNotifyParameter(String notificationId) throws PassMarkException {
		ProjectionList proList = Projections.projectionList();
		proList.add(Projections.property("parameter"));
		List<?> result = null;
		result = findByProjection(notificationId, proList);
		if (result.isEmpty()) {
			throw new PassMarkException("Cannot find notification with ID: " + notificationId);
		}
		return (String) result.get(0);
	}

	/**
	 * Removes the expired notifications from the notification table.
	 * 
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void cleanUp() throws PassMarkException {
		try {
			ProjectionList proList = Projections.projectionList();
			proList.add(Projections.property("id"));
			DetachedCriteria criteria = DetachedCriteria.forClass(Notification.class);
			// Rows expire strictly before now; a row whose expiration equals the current instant
			// stays until the next run.
			criteria.add(Restrictions.lt("expiration", getGMTTimestamp()));
			criteria.setProjection(proList);
			List<?> notifications = this.getHibernateTemplate().findByCriteria(criteria);
			for (int i = 0; i < notifications.size(); i++) {
				String id = (String) notifications.get(i);
				// Each id is deleted in its own transaction, so one failure does not stop the rest
				// of the batch.
				deleteNotificationFromDB(id);
			}
		} catch (DataAccessException e) {
			throw new PassMarkException(e.getMessage());
		} catch (Exception e) {
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Removes the expired notification from the notification table.
	 * 
	 * @param id
	 *            notification id
	 */
	public void deleteNotificationFromDB(String id) {
		boolean committed = true;
		TransactionInfo transactionInfo = null;
		try {
			if (id != null && !id.isEmpty()) {
				// Set before the transaction opens so the finally block can tell that this
				// transaction still needs closing.
				committed = false;
				transactionInfo = startLocalTransaction();
				Notification notification = (Notification) this.get(id);
				if (notification != null) {
					this.remove(notification);
				} else {
					logger.warn("Notification object with id '" + id + "' is already deleted");
				}
				// A failure here leaves committed false and transactionInfo set, so the finally
				// block tries the commit once more.
				commitLocalTransaction(transactionInfo);
				committed = true;
			}
		} catch (DataAccessException e) {
			// ignored; a pending transaction is committed below
		} catch (DAOException e) {
			// ignored; a pending transaction is committed below
		} catch (Exception e) {
			// ignored; a pending transaction is committed below
		} finally {
			// Runs only when a transaction was opened and not committed; null or empty ids open
			// none and skip this.
			if (committed == false && transactionInfo != null) {
				try {
					commitLocalTransaction(transactionInfo);// commit it to clean
															// the notification
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gets the user name from the given notification id.
	 * 
	 * @param notificationId
	 *            the notification id
	 * @return the loggable user id
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public String getLoggableUserID(String notificationId) throws PassMarkException {
		ProjectionList proList = Projections.projectionList();
		proList.add(Projections.property("userId"));
		List<?> result = null;
		result = findByProjection(notificationId, proList);
		if (result.isEmpty()) {
			throw new PassMarkException("Cannot find notification with ID: " + notificationId);
		}

		DetachedCriteria criteria = DetachedCriteria.forClass(Users.class);
		// result.get(0) is the notification's userId; an unknown notification id has already
		// thrown above, before the Users query runs.
		criteria.add(Restrictions.eq("id", result.get(0)));
		proList = Projections.projectionList();
		proList.add(Projections.property("username"));
		criteria.setProjection(proList);
		List<?> notifications = this.getHibernateTemplate().findByCriteria(criteria);
		// A userId that matches no Users row, such as zero for an unowned notification, gives an
		// empty list and the declared exception is thrown.
		if (notifications.isEmpty()) {
			throw new PassMarkException("Cannot find user for notification with ID: " + notificationId);
		}
		return (String) notifications.get(0);
	}

	/**
	 * Gets the session ID from the given notification ID.
	 * 
	 * @param notificationId
	 *            the notification id
	 * @return the session id
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public String getSessionID(String notificationId) throws PassMarkException {
		ProjectionList proList = Projections.projectionList();
		proList.add(Projections.property("sessionId"));
		List<?> result = null;
		result = findByProjection(notificationId, proList);
		if (result.isEmpty()) {
			throw new PassMarkException("Cannot find notification with ID: " + notificationId);
		}
		return (String) result.get(0);
	}

	/**
	 * Query notifications by user.
	 * 
	 * @param userId
	 *            the user id
	 * @return the notification value
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public NotificationValue queryNotificationsByUser(int userId) throws PassMarkException {
		DetachedCriteria criteria = DetachedCriteria.forClass(Notification.class);
		// Newest expiration comes first, so with a limit of 1 this returns the latest-expiring
		// notification for the user.
		criteria.add(Restrictions.eq("userId", userId)).addOrder(Order.desc("expiration"));
		NotificationValue[] nv = getNotificationValues(criteria, 1);

		if (nv == null || nv.length == 0) {
			return null;
		}
		return nv[0];
	}

	/**
	 * Query notifications by transaction.
	 * 
	 * @param transactionId
	 *            the transaction id
	 * @return the notification value[]
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public NotificationValue[] queryNotificationsByTransaction(String transactionId)
			throws PassMarkException {
		DetachedCriteria criteria = DetachedCriteria.forClass(Notification.class);
		criteria.add(Restrictions.eq("transactionId", transactionId));
		return getNotificationValues(criteria);
	}

	/**
	 * Gets the notification values.
	 * 
	 * @param criteria
	 *            the criteria
	 * @return the notification values
	 */
	private NotificationValue[] getNotificationValues(DetachedCriteria criteria) {
		// -1 means no row limit; any negative limit takes the unlimited branch below.
		return getNotificationValues(criteria, -1);
	}

	/**
	 * Gets the notification values.
	 * 
	 * @param criteria
	 *            the criteria
	 * @param limit
	 *            the limit
	 * @return the notification values
	 */
	@SuppressWarnings("unchecked")
	private NotificationValue[] getNotificationValues(DetachedCriteria criteria, int limit) {
		// limit 0 takes the limited branch; whether 0 means no rows or no limit depends on
		// findByCriteria.
		List<Notification> notifications = limit < 0 ? findByCriteria(criteria)
				: (List<Notification>) findByCriteria(criteria, limit);
		NotificationValue[] nvs = new NotificationValue[notifications.size()];
		for (int i = 0; i < notifications.size(); i++) {
			nvs[i] = getNotificationValue(notifications.get(i));
		}
		return nvs;
	}

	/**
	 * Update notification.
	 * 
	 * @param notificationValue
	 *            the notification value
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public void updateNotification(NotificationValue notificationValue) throws PassMarkException {
		// The transaction opens before the lookup, so both early throws below roll it back
		// first.
		TransactionInfo transactionInfo = startLocalTransaction();
		Notification notification = this.get(notificationValue.getId());
		if (notification == null) {
			rollbackLocalTransaction(transactionInfo);
			throw new NotificationDoesNotExistException();
		}
		getNotification(notificationValue, notification);
		try {
			this.save(notification);
		} catch (DAOException e) {
			rollbackLocalTransaction(transactionInfo);
			throw new PassMarkException(e.getMessage());
		}
		try {
			commitLocalTransaction(transactionInfo);
		} catch (Exception e) {
			logger.error("update token failed " + e.getMessage());
			throw new PassMarkException(e.getMessage());
		}
	}

	/**
	 * Gets the notification.
	 * 
	 * @param notificationValue
	 *            the notification value
	 * @param notification
	 *            the notification
	 * @return the notification
	 */
	public Notification getNotification(NotificationValue notificationValue,
			Notification notification) {
		// A null value returns null even when an existing notification was passed in, so that
		// entity stays unchanged.
		if (notificationValue == null) {
			return null;
		}

		if (notification == null) {
			notification = new Notification();
		}

		// The id is copied too, so on an update the value's id overwrites the loaded entity's id.
		notification.setId(notificationValue.getId());
		notification.setStatus(notificationValue.getStatus());
		notification.setParameter(notificationValue.getParameter());
		notification.setExpiration(notificationValue.getExpiration());
		// A userId of zero or less is never written, so an update cannot clear an existing owner,
		// and a new notification keeps the entity's default userId.
		if (notificationValue.getUserID() > 0) {
			notification.setUserId(notificationValue.getUserID());
		}
		notification.setSessionId(notificationValue.getSessionID());
		notification.setReasonCode(notificationValue.getReasonCode());
		notification.setTransactionId(notificationValue.getTransactionID());
		return notification;
	}

	/**
	 * Gets the notification value.
	 * 
	 * @param notification
	 *            the notification
	 * @return the notification value
	 */
	public NotificationValue getNotificationValue(Notification notification) {
		// Null in, null out, so each array slot in getNotificationValues holds a copy of one
		// loaded row.
		if (notification == null) {
			return null;
		}

		NotificationValue notificationValue = new NotificationValue();
		notificationValue.setId(notification.getId());
		notificationValue.setStatus(notification.getStatus());
		notificationValue.setParameter(notification.getParameter());
		notificationValue.setExpiration(notification.getExpiration());
		notificationValue.setUserID(notification.getUserId());
		notificationValue.setSessionID(notification.getSessionId());
		notificationValue.setReasonCode(notification.getReasonCode());
		notificationValue.setTransactionID(notification.getTransactionId());
		return notificationValue;
	}

	protected TransactionInfo startLocalTransaction() {
		// programmatically start a transaction
		HibernateTransactionManager txManager = (HibernateTransactionManager) AppContext
				.getOptionalBean("transactionManager");
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setName("Org");
		// Propagation 0 is PROPAGATION_REQUIRED: this joins an active transaction if there is one,
		// otherwise it starts a new one.
		def.setPropagationBehavior(0);
		TransactionStatus status = txManager.getTransaction(def);
		return new TransactionInfo(txManager, status);
	}

	/**
	 * Saves the notification in a local transaction, rolling it back when the save or the commit
	 * throws.
	 */
	private void saveInLocalTransaction(Notification notification) throws Exception {
		TransactionInfo transactionInfo = startLocalTransaction();
		try {
			this.save(notification);
			commitLocalTransaction(transactionInfo);
		} catch (Exception e) {
			rollbackLocalTransaction(transactionInfo);
			throw e;
		}
	}

	protected void commitLocalTransaction(TransactionInfo transactionInfo) throws Exception {
		// programmatically commit the transaction
		transactionInfo.getTxManager().commit(transactionInfo.getStatus());
	}

	protected void rollbackLocalTransaction(TransactionInfo transactionInfo) {
		// Data access exception, so rollback the transaction
		logger.error("Data access error: Rollback the transaction");
		try {
			// programmatically rollback the transaction
			if (!transactionInfo.getStatus().isCompleted()) {
				transactionInfo.getTxManager().rollback(transactionInfo.getStatus());
			}
		} catch (Exception e1) {
			logger.error("transaction rollback failed : ", e1);
		}
	}
}
