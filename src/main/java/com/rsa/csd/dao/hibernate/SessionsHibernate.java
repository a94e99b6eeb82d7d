/*
 * Hibernate data access for sessions: it converts between the persisted Sessions entity and
 * SessionValue objects, and finds sessions by their sessionId natural id, by transaction, by
 * expiry and by user. The DAOs for users, desktops, bindings, transactions and session ACSP rows
 * are fetched from DAOFactory by name and cast to their Hibernate classes to convert the linked
 * entities. fullGet is the guarded read: it rejects deleted, expired, reset or in-use sessions,
 * then marks the session and its transactions in use and saves before it builds the combined
 * value. Flags are stored as the strings "T" and "F", which match the constant names of the three
 * small enums.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.Bindings;
import com.rsa.csd.dao.hibernate.domain.Desktops;
import com.rsa.csd.dao.hibernate.domain.Groups;
import com.rsa.csd.dao.hibernate.domain.Orgs;
import com.rsa.csd.dao.hibernate.domain.Sessions;
import com.rsa.csd.dao.hibernate.domain.Transactions;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.NaturalIdLoadAccess;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

/**
 * get, save, remove, findByCriteria, currentSession and getHibernateTemplate come from
 * GenericDaoHibernate, keyed by the Integer internal id. Lookups by the string sessionId go
 * through the natural id instead.
 */
public class SessionsHibernate extends GenericDaoHibernate<Sessions, Integer> implements SessionDAO {
    /**
     * Written into the updateCre and deleted columns. The values equal the enum constant names, so
     * Enum.valueOf can read them back.
     */
    private static final String FALSE = "F";
    private static final String TRUE = "T";
    // fetch max of 5000 open sessions at any point in time (specifically during delete operations)
    private static final int MAX_OPEN_SESSIONS_TO_FETCH = 5000;
    private static final Logger localLogger = Logger.getLogger(SessionsHibernate.class);

    /**
     * The constant name is what gets stored, through toString and valueOf. The numeric code is
     * only used by get(int), which returns null for any code other than 0 or 1.
     */
    public enum InUse {
        F(0), T(1);

        private final int code;

        private InUse(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Reverse map from code to constant. It is filled in the static block below, which runs
         * after all constants exist.
         */
        private static final Map<Integer, InUse> lookup = new HashMap<Integer, InUse>();

        static {
            for (InUse s : EnumSet.allOf(InUse.class))
                lookup.put(s.getCode(), s);
        }

        public static InUse get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Same pattern as InUse: the name is stored, and the code is only for the reverse lookup.
     */
    public enum UpdateCRE {
        F(0), T(1);

        private final int code;

        private UpdateCRE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, UpdateCRE> lookup = new HashMap<Integer, UpdateCRE>();

        static {
            for (UpdateCRE s : EnumSet.allOf(UpdateCRE.class))
                lookup.put(s.getCode(), s);
        }

        public static UpdateCRE get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Same pattern as InUse. A stored "T" marks a session as soft-deleted by expireSession.
     */
    public enum Deleted {
        F(0), T(1);

        private final int code;

        private Deleted(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, Deleted> lookup = new HashMap<Integer, Deleted>();

        static {
            for (Deleted s : EnumSet.allOf(Deleted.class))
                lookup.put(s.getCode(), s);
        }

        public static Deleted get(int code) {
            return lookup.get(code);
        }
    }

    public SessionsHibernate() {
        super(Sessions.class);
    }

    @Override
    public FullSessionValue fullGet(String sessionId) throws Exception {
        Sessions session = getSessionById(sessionId);
        if (session != null) {
                checkIfDeleted(session);
                checkIfReset(session);
                checkInUse(session);
                setInUse(session, InUse.T);

            // The in-use flag is persisted before the linked values are read. A second fullGet on
            // the same sessionId then fails checkInUse until an update writes "F" back.
            save(session);
            Users user = session.getUser();
            String deviceId = getDeviceId(session);
            boolean returnUser = user != null;
            boolean returnDevice = deviceId != null;
            Bindings binding = null;
            // A binding is looked up only when both a user and a device exist. Its presence just
            // becomes the returnBinding flag, and getFullSessionValue loads the binding value
            // again itself.
            if (returnUser && returnDevice) {
                BindingsHibernate bindingsHibernate = (BindingsHibernate) DAOFactory.getDAO("Bindings");
                binding = bindingsHibernate.getBindingByKey(deviceId, user.getId());
            }
            return getFullSessionValue(session, returnUser, returnDevice, binding != null);
        }
        return new FullSessionValue();
    }

    @Override
    public SessionValue getbySession(String sessionId) {
        return getSessionValue(getSessionById(sessionId));
    }

    @Override
    public SessionValue getbyTransaction(String transactionId, String sessionOwner) throws Exception {
        DetachedCriteria criteria = DetachedCriteria.forClass(Sessions.class);
        // The transactions.transactionId path filters on the joined collection.
        // DISTINCT_ROOT_ENTITY collapses repeated session rows, the first match is returned, and
        // null is returned when nothing matches.
        criteria.add(Restrictions.eq("sessionOwner", sessionOwner)).add(Restrictions.eq("transactions.transactionId", transactionId));
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        List<Sessions> sessions = findByCriteria(criteria);
        if (sessions != null && !(sessions.isEmpty())) {
            return getSessionValue(sessions.get(0));
        }
        return null;
    }

    @Override
    public void add(SessionValue sessionValue) throws Exception {

        TransactionsHibernate transactionsHibernate = (TransactionsHibernate) DAOFactory.getDAO("transactions");
        // A null entity argument makes getSessions build a new Sessions from the value.
        Sessions session = getSessions(sessionValue, null);

        // Overwrites the create date chosen in getSessions only when sessionValue carries one.
        if (sessionValue.getCreateDate() != null)
            session.setCreatedDate(sessionValue.getCreateDate());

        List<TransactionValue> transactionValues = sessionValue.getTransactionValueList();
        if (transactionValues != null) {
            // The entity's transaction set is replaced only when the value carries a list. Each
            // new transaction is stamped with the current GMT time and inherits the session's
            // expiration.
            Set<Transactions> transactions = new HashSet<Transactions>(transactionValues.size());
            for (TransactionValue transactionValue : transactionValues) {
                Transactions transaction = transactionsHibernate.getTransactions(transactionValue, null);
                transaction.setCreatedDate(getGMTTimestamp());
                transaction.setExpiration(session.getExpiration());
                transactions.add(transaction);
            }
            session.setTransactions(transactions);
        }
        getHibernateTemplate().saveOrUpdate(session);
        // Copies the id assigned by saveOrUpdate back into the caller's value, so callers can read
        // the internal id after add returns.
        sessionValue.setInternalID(session.getId());
    }

    @Override
    public void update(SessionValue sessionValue) throws Exception{

        // Both the session and every transaction value must carry an in-use flag, because
        // getSessions and the transaction conversion copy it verbatim.
        if (Utils.isNull(sessionValue.getInUse())) {
            throw new PassMarkException.DatabaseException("Session in use flag is not set for session: " + sessionValue.getInternalID());
        }
        // Loads the existing entity by internal id and overwrites its fields from the value.
        Sessions session = getSessions(sessionValue, get(sessionValue.getInternalID()));
        TransactionsHibernate transactionsHibernate = (TransactionsHibernate) DAOFactory.getDAO("transactions");

        List<TransactionValue> transactionValues = sessionValue.getTransactionValueList();
        if (transactionValues != null) {
            // For each value, a deleteFlag of 0 updates the transaction with the matching
            // transactionId or adds a new one. A non-zero flag removes the match and does nothing
            // when there is none. If the entity's set is null, the values are ignored after the
            // flag check.
            for (TransactionValue transactionValue : transactionValues) {
                if (Utils.isNull(transactionValue.isInUse())) {
                    throw new PassMarkException.DatabaseException("Transaction in use flag is not set for session: " + session.getId() + ", transaction: " + transactionValue.getTransactionID());
                }

                Set<Transactions> transactions = session.getTransactions();
                if (transactions != null) {
                    boolean found = false;
                    Transactions transactionMarkedForDeletion = null;
                    for (Transactions transaction : transactions) {
                        if (transaction.getTransactionId().equals(transactionValue.getTransactionID())) {
                            if (transactionValue.getDeleteFlag() == 0)
                                transaction = transactionsHibernate.getTransactions(transactionValue, transaction);
                            else
                                transactionMarkedForDeletion = transaction;
                            found = true;
                            break;
                        }
                    }
                    // The removal happens after the loop, because removing from the set inside the
                    // for-each would throw ConcurrentModificationException.
                    if (transactionMarkedForDeletion != null)
                        transactions.remove(transactionMarkedForDeletion);

                    if (!found && transactionValue.getDeleteFlag() == 0)
                        transactions.add(transactionsHibernate.getTransactions(transactionValue, null));
                }
            }
        }
        save(session);
    }

    /**
     * Matches on the sessionId natural id. When the owner is included and Utils.isNull holds for
     * it, only sessions whose owner is null match; otherwise the owner must be equal.
     */
    private DetachedCriteria prepareCriteria(String sessionId, String sessionOwner, boolean includeSessionOwner) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Sessions.class);
        criteria.add(Restrictions.naturalId().set("sessionId", sessionId));
        if (includeSessionOwner)
            criteria.add(Utils.isNull(sessionOwner) ? Restrictions.isNull("sessionOwner") : Restrictions.eq("sessionOwner", sessionOwner));
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        return criteria;
    }

    @Override
    public void remove(String sessionId) throws DAOException {
        DetachedCriteria criteria = prepareCriteria(sessionId, null, false);
        remove(sessionId, criteria);
    }

    @Override
    public void remove(String sessionId, String sessionOwner) throws Exception {
        DetachedCriteria criteria = prepareCriteria(sessionId, sessionOwner, true);
        remove(sessionId, criteria);
    }

    /**
     * Deletes only the first match. A missing session is logged as a warning and not reported to
     * the caller.
     */
    private void remove(String sessionId, DetachedCriteria criteria) throws DAOException {
        List<Sessions> sessions = findByCriteria(criteria);
        if (sessions != null && !(sessions.isEmpty()) && sessions.get(0) != null) {
            remove(sessions.get(0));
            localLogger.info("Done removing session with id: " + sessionId);
        } else {
            localLogger.warn("Couldn't find any session with id: " + sessionId);
        }
    }

    @Override
    public void cleanup(long expirationPeriod) throws Exception {

        DetachedCriteria criteria = DetachedCriteria.forClass(Sessions.class);
        criteria.add(Restrictions.lt("lastModifiedDate", new java.sql.Timestamp(expirationPeriod)));
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        List<Sessions> sessions = findByCriteria(criteria);
        if (sessions != null && !(sessions.isEmpty())) {
            SessionAcspHibernateDaoImpl sessionAcspHibernate = (SessionAcspHibernateDaoImpl) DAOFactory.getDAO("SessionAcsp");
            for (Sessions session : sessions) {
                criteria = DetachedCriteria.forClass(SessionAcspValue.class);
                criteria.add(Restrictions.eq("sessionId", session.getSessionId()));
                List<SessionAcspValue> sessionAcsps = sessionAcspHibernate.findByCriteria(criteria);
                if (sessionAcsps != null && !(sessionAcsps.isEmpty())) {
                    for (SessionAcspValue sessionAcsp : sessionAcsps)
                        sessionAcspHibernate.remove(sessionAcsp);
                }
                remove(session);
            }
        }
    }

    @Override
    public long getSessionModifiedDate(String sessionId) throws Exception {
        Sessions session = getSessionById(sessionId);
        if (session != null)
            return session.getLastModifiedDate().getTime();
        return 0L;
    }

    @Override
    public List<SessionValue> getOpenSessionsForDelete(long expireTime) throws Exception {
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(Sessions.class);
        detachedCriteria.add(Restrictions.lt("lastModifiedDate", new Timestamp(expireTime)));

        // Session ACSP criteria for expired sessions with a non-zero challenge try count; it is configured but not executed.
        Criteria sessionAcspCriteria = currentSession().createCriteria(SessionAcspValue.class);
        sessionAcspCriteria.add(Property.forName("sessionId").in(detachedCriteria)).add(Restrictions.gt("challengeTryCount", 0));
        sessionAcspCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        sessionAcspCriteria.setMaxResults(MAX_OPEN_SESSIONS_TO_FETCH);

        List<Sessions> sessions = findByCriteria(detachedCriteria, MAX_OPEN_SESSIONS_TO_FETCH);
        if (sessions != null && !(sessions.isEmpty())) {
            List<SessionValue> sessionValues = new ArrayList<SessionValue>(sessions.size());
            for (Sessions session : sessions) {
                sessionValues.add(getSessionValue(session));
            }
            return sessionValues;
        }
        return new ArrayList<SessionValue>();
    }


    @Override
    public ScrollableResults getSessionScrollForDelete(long expireTime, int fetchSize) {
        Criteria criteria = currentSession().createCriteria(Sessions.class);
        criteria.add(Restrictions.lt("expiration", new Timestamp(expireTime)));
        criteria.setFetchSize(fetchSize); // rows are loaded from the result set in blocks of fetchSize
        criteria.setMaxResults(MAX_OPEN_SESSIONS_TO_FETCH);
        criteria.setLockMode("lock", LockMode.UPGRADE_NOWAIT);
        return criteria.scroll();
    }

    /**
     * Only the parts whose flags are true are filled, and the others stay unset.
     * transactionValueList is the same list object held by sessionValue.
     */
    private SessionDAO.FullSessionValue getFullSessionValue(Sessions session, boolean returnUser, boolean returnDevice, boolean returnBinding) throws Exception {

        FullSessionValue fullSessionValue = new FullSessionValue();
        fullSessionValue.sessionValue = getSessionValue(session);
        if (returnDevice) {
            DesktopsHibernate desktopHibernate = (DesktopsHibernate) DAOFactory.getDAO("Desktops");
            fullSessionValue.deviceValue = desktopHibernate.getDeviceValue(session.getDesktop());
        }
        if (returnUser) {
            UsersHibernate UserHibernate = (UsersHibernate) DAOFactory.getDAO("Users");
            // userValue stays null when the users DAO returns no wrapper.
            UserValueWrapper userValueWrapper = UserHibernate.getUserValue(session.getUser());
            if(userValueWrapper != null)
            fullSessionValue.userValue = (UserValue) userValueWrapper.getValue();
        }

        if (returnBinding) {
            BindingsHibernate bindingsHibernate = (BindingsHibernate) DAOFactory.getDAO("Bindings");
            fullSessionValue.bindingValue = bindingsHibernate.getUserBinding(getDeviceId(session), getUserKey(session));
        }
        fullSessionValue.transactionValueList = fullSessionValue.sessionValue.getTransactionValueList();

        return fullSessionValue;
    }

    @Override
    public UserValue getUserValue(String sessionId) {

        Sessions session = getSessionById(sessionId);
        UserValue userValue = new UserValue();
        if(null == session)
            return null;

        Users user = session.getUser();
        if(null == user)
            return null;

        Orgs orgs = user.getOrg();
        Groups groups = user.getGroup();

        OrgName orgName = new OrgName(null == orgs ? null : orgs.getOrgName());
        UserKey userKey = new UserKey(new UserName(user.getUsername()), orgName);
        userValue.setUserKey(userKey);

        GroupName groupName = new GroupName(null == groups ? null : groups.getGroupName());
        userValue.setGroupName(groupName);

        userValue.setResetOpenSessions(user.getResetOpenSessions());
        return userValue;
    }

    @Override
    public SessionValue getSessionValue(Sessions session) {
        if (session == null)
            return null;

        SessionValue sessionValue = new SessionValue();
        String sessionId = session.getSessionId();
        sessionValue.setSessionID(sessionId);
        sessionValue.setInternalID(session.getId());
        sessionValue.setDeviceID(getDeviceId(session));
        // Both assignments produce the same string, the user's internal id, because getUserKey
        // returns user.getId().
        if (getUserKey(session) != null)
            sessionValue.setUserId(getUserKey(session).toString());
        Users user = session.getUser();
        if (user != null)
            sessionValue.setUserId(String.valueOf(user.getId()));
        sessionValue.setAuthenticationCredentials(session.getAuthCredentials());
        sessionValue.setRequiredCredentials(session.getRequiredCredentials());
        sessionValue.setClientSessionId(session.getClientSessionId());
        sessionValue.setSessionOwner(session.getSessionOwner());

        // Dates are copied into new Timestamps, and null dates leave the field unset.
        if (session.getCreatedDate() != null)
            sessionValue.setCreateDate(new Timestamp(session.getCreatedDate().getTime()));
        if (session.getLastModifiedDate() != null)
            sessionValue.setLastModifiedDate(new Timestamp(session.getLastModifiedDate().getTime()));

        sessionValue.setExpiration(session.getExpiration());
        sessionValue.setInUse(session.getInUse());
        sessionValue.setMockChallengeFailures(session.getMockChallengeFailures());
        sessionValue.setSessionOwner(session.getSessionOwner());
        sessionValue.setEventNotification(session.getEventNotification());
        sessionValue.setAdditionalInfo(session.getAdditionalInfo());
        // getUpdateCre needs the stored value to be exactly "T" or "F": any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        sessionValue.setUpdateCre(getUpdateCre(session));

        sessionValue.setPolicyActionOutcome(session.getPolicyActionOutcome());
        sessionValue.setDeleted(getDeleted(session));

        // Each transaction is converted by the transactions DAO and stamped with this session's
        // string sessionId.
        Set<Transactions> transactions = session.getTransactions();
        if (transactions != null) {
            List<TransactionValue> transactionValueList = new ArrayList<TransactionValue>(transactions.size());
            TransactionsHibernate transactionsHibernate = (TransactionsHibernate) DAOFactory.getDAO("transactions");
            for (Transactions transaction : transactions) {
                TransactionValue transactionValue = transactionsHibernate.getTransactionValue(transaction);
                transactionValue.setSessionID(sessionId);
                transactionValueList.add(transactionValue);
            }
            sessionValue.setTransactionValueList(transactionValueList);
        }

        return sessionValue;
    }

    /**
     * Returns the linked user's internal id, or null when the session has no user.
     */
    private Integer getUserKey(Sessions session) {
        Users user = session.getUser();
        if (user != null)
            return user.getId();
        return null;
    }

    /**
     * The device id is the desktop's pmid as a decimal string, or null when no desktop is linked.
     */
    private String getDeviceId(Sessions session) {
        Desktops desktop = session.getDesktop();
        return (desktop != null ? String.valueOf(desktop.getPmid()) : null);
    }

    /**
     * Copies the fields of sessionValue onto session. When session is null a new Sessions is created,
     * taking its id and create date from sessionValue.
     *
     * @return Sessions, or null when sessionValue is null
     */
    private Sessions getSessions(SessionValue sessionValue, Sessions session) throws Exception {

        if (sessionValue == null)
            return null;

        if (session == null) {
            session = new Sessions();
            session.setId(sessionValue.getInternalID());
            Timestamp createDate = sessionValue.getCreateDate();
            session.setCreatedDate(createDate != null ? createDate : getGMTTimestamp());
        }

        UsersHibernate usersHibernate = (UsersHibernate) DAOFactory.getDAO("Users");

        // The user is replaced only when the value has a user id. That id must parse as an
        // Integer, or NumberFormatException propagates.
        if (Utils.isNotNull(sessionValue.getUserId())) {
            session.setUser((Users) usersHibernate.get(Integer.valueOf(sessionValue.getUserId())));
        }
        try {
            DesktopsHibernate desktopsHibernate = (DesktopsHibernate) DAOFactory.getDAO("Desktops");
            // A null or non-numeric deviceID makes the BigInteger constructor throw. The exception
            // is swallowed, so the entity's desktop stays as it was (null for a new entity).
            session.setDesktop((Desktops) desktopsHibernate.get(new BigInteger(sessionValue.getDeviceID())));
        } catch (Exception e) {
            // this means that the deviceId cannot be set.
        }

        session.setClientSessionId(sessionValue.getClientSessionId());
        session.setSessionOwner(sessionValue.getSessionOwner());

        // Every conversion refreshes lastModifiedDate to now, and cleanup and
        // getOpenSessionsForDelete compare against that date.
        session.setLastModifiedDate(getGMTTimestamp());
        session.setSessionId(sessionValue.getSessionID());
        session.setAuthCredentials(sessionValue.getAuthenticationCredentials());
        session.setRequiredCredentials(sessionValue.getRequiredCredentials());
        session.setInUse(sessionValue.getInUse());
        session.setMockChallengeFailures(sessionValue.getMockChallengeFailures());
        session.setExpiration(sessionValue.getExpiration());
        session.setPolicyActionOutcome(sessionValue.getPolicyActionOutcome());
        session.setEventNotification(sessionValue.getEventNotification());
        session.setAdditionalInfo(sessionValue.getAdditionalInfo());
        if (sessionValue.isUpdateCre())
            session.setUpdateCre(TRUE);
        else
            session.setUpdateCre(FALSE);
        if (sessionValue.isDeleted())
            session.setDeleted(TRUE);
        else
            session.setDeleted(FALSE);
        return session;
    }

    /**
     * Writes the same "T" or "F" to the session and to each of its transactions, keeping their
     * in-use flags in step.
     */
    private void setInUse(Sessions session, InUse inUse) {
        String inUseString = inUse.toString();
        session.setInUse(inUseString);
        Set<Transactions> transactions = session.getTransactions();
        if (transactions != null) {
            for (Transactions transaction : transactions) {
                transaction.setInUse(inUseString);
            }
        }
    }

    private void checkInUse(Sessions session) throws PassMarkException.DatabaseException {
        // The stored value is trimmed before Enum.valueOf. Any value other than "T" or "F" throws
        // IllegalArgumentException instead of the DatabaseException.
        if (InUse.T == InUse.valueOf(session.getInUse().trim())) {
            throw new PassMarkException.DatabaseException("Full session get: session is in use: " + session.getSessionId());
        }
    }

    private boolean getUpdateCre(Sessions session) {
        if (UpdateCRE.T == UpdateCRE.valueOf(session.getUpdateCre())) {
            return true;
        }
        return false;
    }

    private boolean getDeleted(Sessions session) {
        // Unlike getUpdateCre, a null deleted column counts as not deleted.
        if (session.getDeleted() == null) {
            return false;
        }
        if (Deleted.T == Deleted.valueOf(session.getDeleted())) {
            return true;
        }
        return false;
    }

    private void checkIfReset(Sessions session) throws PassMarkException.DatabaseException {
        if(session.getUser() != null) {
            Date resetOpenSessions = session.getUser().getResetOpenSessions();
            // A session created before the user's reset time is rejected. With a reset at 10:05, a
            // session created at 10:00 throws and one created at 10:06 passes. createdDate must be
            // non-null whenever a reset time is set.
            if (resetOpenSessions != null && session.getCreatedDate().before(resetOpenSessions))
                throw new PassMarkException.DatabaseException("Full session get: Session : " + session.getSessionId() + "was RESET ");
        }
    }

    private void checkIfDeleted(Sessions session) throws PassMarkException.DatabaseException {
        // An expiration equal to now also counts as expired: with expiration 12:00:00 and now
        // 12:00:00, after() is false and the method throws.
        if (getDeleted(session) || !session.getExpiration().after(getGMTTimestamp())) {
            throw new PassMarkException.DatabaseException("Full session get: Session is marked for deletion: " + session.getSessionId());
        }
    }

    private Sessions getSessionById(String sessionId) {
        // NaturalIdLoadAccess.load returns null when no row has this sessionId, so callers check
        // for null.
        NaturalIdLoadAccess loadAccess = currentSession().byNaturalId(Sessions.class).using("sessionId", sessionId);
        Sessions session = (Sessions) loadAccess.load();
        return session;
    }

    private Date getGMTTimestamp(){
        // Current GMT time from DateTimeUtils, copied into a plain Date.
        return new Date(DateTimeUtils.getCurrentTimeAsGMT().getTime());
    }

    @Override
    public void expireSession(String sessionID) throws Exception {
        Sessions session = getSessionById(sessionID);
        if (null != session) {
            session.setDeleted(Deleted.T.toString());
            session.setLastModifiedDate(getGMTTimestamp());
            save(session);
        }
    }

    @Override
    public long getSessionModifiedDate(int internalId) throws Exception {
        // An id of 0 returns 0 without a query. A missing session also returns 0, so callers
        // cannot tell the two cases apart.
        if (internalId == 0) {
            return 0L;
        }
        Sessions session = get(internalId);
        if (session != null) {
            return session.getLastModifiedDate().getTime();
        }
        return 0L;
    }

    @Override
    public List<SessionValue> getOpenSessionByUserAndExpirationBgEq(int userId, Date deleteDate) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Sessions.class);
        // A userId of -1 means all users. Otherwise a transient Users holding only the id stands
        // in for the association, so the match is on the id.
        if (userId != -1) {
            Users users = new Users();
            users.setId(userId);
            criteria.add(Restrictions.eq("user", users));
        }
        criteria.add(Restrictions.ge("expiration", deleteDate));
        criteria.add(Restrictions.eq("deleted", "F"));

        // Each result row is an Object[] in this projection order. The index reads below must stay
        // aligned with it, and only these five fields are set on each returned value.
        criteria.setProjection(Projections.projectionList()
                .add(Projections.property("sessionId"))
                .add(Projections.property("additionalInfo"))
                .add(Projections.property("createdDate"))
                .add(Projections.property("id"))
                .add(Projections.property("eventNotification"))
        );

        List res = findByCriteria(criteria);
        if (res != null && !(res.isEmpty())) {
            List<SessionValue> sessionValues = new ArrayList<SessionValue>(res.size());
            Iterator<Object[]> it = res.iterator();
            while (it.hasNext()) {
                Object[] objs = it.next();
                SessionValue sessionValue = new SessionValue();
                sessionValue.setSessionID((String) objs[0]);
                sessionValue.setAdditionalInfo((String) objs[1]);
                sessionValue.setCreateDate((Timestamp) objs[2]);
                sessionValue.setInternalID((Integer) objs[3]);
                sessionValue.setEventNotification((String) objs[4]);

                sessionValues.add(sessionValue);
            }
            return sessionValues;

        }
        return new ArrayList<SessionValue>();
    }
}
