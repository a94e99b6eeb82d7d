/*
 * Reads expired sessions from the session DAO as SessionValue objects, either one per call through
 * a cursor kept between calls or all at once inside a local Spring transaction. Both paths open a
 * Hibernate scroll with the batch size read from the scheduler configuration and convert each
 * Sessions row with getSessionValue. The bulk path stores the transaction manager and status in
 * fields, so commit and rollback must follow startLocalTransaction on the same instance.
 */
package com.taldania.impl;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AppContext;
import com.taldania.utils.Stopwatch;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.SchedulerConfigService;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.hibernate.domain.Sessions;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.ScrollableResults;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class SessionsDelegate {
    /**
     * Default batch size, replaced in the constructor by the configured scroll batch size.
     */
    private int             scrollerSize = 1000;
    private SessionDAO      sessionDao;
    /**
     * Open cursor shared across getExpiredSession calls; null means the next call opens a new
     * scroll.
     */
    private ScrollableResults scrollableIterator;
    /**
     * Set by startLocalTransaction and read by commitLocalTransaction and the rollback in
     * getExpiredSessions; null until the first transaction starts.
     */
    private HibernateTransactionManager txManager = null;
    private TransactionStatus status = null;

    public SessionsDelegate() {
        SchedulerConfigService schedulerConfigService = (SchedulerConfigService)
            GenConfigServiceFactory.createSVCHandler(SchedulerConfigService.class);
        this.scrollerSize = schedulerConfigService.getScrollBatchSize();

        logger.debug("scrollerSize: " + this.scrollerSize);
        this.sessionDao = (SessionDAO) DAOFactory.getDAO("Session");
    }

    public SessionValue getExpiredSession(long expireTime) {
        SessionValue sessionValue = null;
        // The expireTime only takes effect when the scroll is opened; later calls keep reading the
        // existing cursor whatever value they pass.
        if (this.scrollableIterator == null) {
            this.scrollableIterator = this.sessionDao.getSessionScrollForDelete(expireTime, this.scrollerSize);
        }

        if (this.scrollableIterator.next()) {
            logger.debug("Scroller row number: " + this.scrollableIterator.getRowNumber());
            Sessions s = (Sessions) this.scrollableIterator.get(0);
            sessionValue = this.sessionDao.getSessionValue(s);
        } else {
            // At the end of the rows this call returns null, and the field is reset so the
            // following call starts a fresh scroll.
            logger.debug("Closing the scrollable iterator...");
            this.scrollableIterator.close();
            this.scrollableIterator = null;
        }

        return sessionValue;
    }

    public ArrayList<SessionValue> getExpiredSessions(long expireTime) {
        ArrayList<SessionValue> expSessions = new ArrayList<SessionValue>();
        ScrollableResults expiredSessionResult = null;
        try {
            // Sets txManager and status, which the commit and the catch block below rely on.
            startLocalTransaction();
            expiredSessionResult = this.sessionDao.getSessionScrollForDelete(expireTime, this.scrollerSize);
            SessionValue sessionValue = null;
            if (expiredSessionResult != null) {
                while (expiredSessionResult.next()) {
                    Sessions session = (Sessions) expiredSessionResult.get(0);
                    sessionValue = this.sessionDao.getSessionValue(session);
                    expSessions.add(sessionValue);
                }
                // The scroll is closed here on the normal path; if reading throws, it is closed and
                // the transaction rolled back in the catch below.
                expiredSessionResult.close();
                // Clearing the reference keeps the catch block from closing the scroll a second
                // time if the commit then throws.
                expiredSessionResult = null;
            }
            commitLocalTransaction();
        } catch (Exception e) {
            logger.error(e.getMessage());
            if (expiredSessionResult != null) {
                expiredSessionResult.close();
            }
            // Rolls back only a transaction that was started and not yet completed; the error
            // itself is logged, not rethrown.
            if (status != null && !status.isCompleted()) {
                txManager.rollback(status);
            }
        }

        // After a failure this holds whatever rows were converted before it, possibly none.
        return expSessions;
    }
    
    protected void startLocalTransaction() {
        txManager = (HibernateTransactionManager) AppContext.getOptionalBean("transactionManager");
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName("ExpiredSessions");
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

        status = txManager.getTransaction(def);
    }

    protected void commitLocalTransaction() throws Exception {
        Stopwatch stopwatch = new Stopwatch("Commiting API transaction ");
        stopwatch.start();
        txManager.commit(status);
        stopwatch.stop();
    }

    private static final Logger logger = Logger.getLogger(SessionsDelegate.class);
}
