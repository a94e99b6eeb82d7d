/*
 * Reads and writes the rows that mark which key record is the default for a key category, matched
 * by the category's enum name. Reads are criteria queries on the generic DAO. add and
 * updateByCategory each call startLocalTransaction, save, then commit, or roll back and rethrow if
 * the save throws. The manager and status of the open transaction live in instance fields, so a
 * start must come before its commit or rollback, and both writing methods are synchronized on this
 * object.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.KeySeedValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.dao.hibernate.domain.MsgCodeKeyDefaults;
import com.rsa.csd.dao.hibernate.domain.MsgCodeKeys;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class MsgCodeKeyDefaultHibernate extends
        GenericDaoHibernate<MsgCodeKeyDefaults, Integer> {

    private HibernateTransactionManager txManager = null;
    private TransactionStatus status = null;
    /**
     * Read once when the object is built, so a missing expiration hint becomes this construction
     * moment rather than the time of the call.
     */
    private Calendar currentTimestamp = Calendar.getInstance();

    public MsgCodeKeyDefaultHibernate() {
        super(MsgCodeKeyDefaults.class);
    }

    public MsgCodeKeyDefaults getDefaultByCategory(KeySeedValue.Category category)
            throws Exception {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(MsgCodeKeyDefaults.class);
        // Stored as the enum constant name, e.g. ROTATED or FIXED, so a renamed constant no longer
        // matches existing rows.
        criteria.add(Restrictions.eq("keyCategory", category.name()));
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        List<MsgCodeKeyDefaults> msgCodeKeyDefault = findByCriteria(criteria);
        if (msgCodeKeyDefault != null && !msgCodeKeyDefault.isEmpty()) {
            // If several rows share a category only the first is used; null means the category has
            // no default.
            return msgCodeKeyDefault.get(0);
        }
        return null;
    }

    public List<MsgCodeKeyDefaults> getAllDefaults() throws Exception {
        return super.getAllEntries();
    }

    public synchronized void add(MsgCodeKeys id, KeySeedValue.Category category, Date expirationHint)
            throws Exception {
        MsgCodeKeyDefaults msgCodeKeyDefault = getMsgCodeKeyDefault(id,
                category, expirationHint, null);
        startLocalTransaction();
        try {
            save(msgCodeKeyDefault);
        } catch (Exception e) {
            // Rolls back the transaction begun just above, then rethrows so the caller still sees
            // the failure.
            txManager.rollback(status);
            throw e;
        }
        commitLocalTransaction();
    }

    public synchronized void updateByCategory(MsgCodeKeyDefaults msgCodeKeyDefault)
            throws Exception {
        startLocalTransaction();
        try {
            save(msgCodeKeyDefault);
        } catch (Exception e) {
            txManager.rollback(status);
            throw e;
        }
        commitLocalTransaction();
    }

    /**
     * Fills a new entity when the last argument is null, otherwise the one given; last-modified is
     * copied from the key record, not read from the clock.
     */
    private MsgCodeKeyDefaults getMsgCodeKeyDefault(MsgCodeKeys msgCodeKeys,
            KeySeedValue.Category category, Date expirationHint,
            MsgCodeKeyDefaults msgCodeKeyDefaults) {
        if (msgCodeKeyDefaults == null) {
            msgCodeKeyDefaults = new MsgCodeKeyDefaults();
        }
        msgCodeKeyDefaults.setMsgCodeKeys(msgCodeKeys);
        if (expirationHint == null) {
            msgCodeKeyDefaults.setExpirationHint(currentTimestamp.getTime());
        } else {
            msgCodeKeyDefaults.setExpirationHint(expirationHint);
        }
        msgCodeKeyDefaults.setLastModified(msgCodeKeys.getLastModified());
        msgCodeKeyDefaults.setKeyCategory(category.name());
        return msgCodeKeyDefaults;
    }

    protected void commitLocalTransaction() throws Exception {
        txManager.commit(status);
    }

    protected void startLocalTransaction() {
        // Looked up on every start and kept in the field for the matching commit or rollback.
        txManager = (HibernateTransactionManager) AppContext
                .getOptionalBean("transactionManager");

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName("msgcodekeysdefault-hibernate");
        // Joins a transaction already bound to the thread instead of always opening a new one.
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        status = txManager.getTransaction(def);
    }

}
