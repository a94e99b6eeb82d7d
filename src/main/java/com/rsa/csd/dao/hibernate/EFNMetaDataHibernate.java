/*
 * Stores and reads EFNLocalMetaData rows, which have an integer id and record a load's version,
 * pulled and pushed row counts, status and data type. It converts them to and from
 * EfnMetaDataValue. It keeps its own txManager and status pair, separate from EFNHibernate's, with
 * the same start-then-commit-or-rollback order. EFNHibernate uses it to record a load, to find the
 * latest successful entry and to pick the version whose rows are purged.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.EfnMetaDataValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.dao.hibernate.domain.EFNLocalMetaData;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class EFNMetaDataHibernate
        extends GenericDaoHibernate<EFNLocalMetaData, Integer> implements DAO {

    private HibernateTransactionManager txManager = null;

    private TransactionStatus status = null;

    public EFNMetaDataHibernate() {
        super(EFNLocalMetaData.class);
    }

    /**
     * Converts and saves the value in one local transaction. On failure the transaction is rolled
     * back and the original exception is rethrown, so commit is skipped.
     */
    public void add(EfnMetaDataValue efMeta) throws Exception {
        startLocalTransaction();
        try {
            EFNLocalMetaData efnLocalMetaData = getEFNLocalMetaData(efMeta);
            save(efnLocalMetaData);
        } catch (Exception e) {
            rollbackLocalTransaction();
            throw e;
        }

        // Not reached if save throws; the transaction is rolled back before the exception propagates.
        commitLocalTransaction();
    }

    public EFNLocalMetaData getEFNLocalMetaData(EfnMetaDataValue efnMetaDataValue) {
        if (efnMetaDataValue == null)
            return null;
        EFNLocalMetaData efnLocalMetaData = new EFNLocalMetaData();
        efnLocalMetaData.setLocalVersion(efnMetaDataValue.getLocalVersion());
        efnLocalMetaData.setPulledRowsNumber(efnMetaDataValue.getPulledRowNum());
        efnLocalMetaData.setPushedRowsNemuber(efnMetaDataValue.getPushedRowNum());
        // The status is stored as its string form; the queries on this table match the string 'S'.
        efnLocalMetaData.setUpdateStatus(efnMetaDataValue.getUpdateStatus() + "");
        efnLocalMetaData.setDataType(efnMetaDataValue.getType());
        efnLocalMetaData.setLocalUpdateDate(efnMetaDataValue.getLocalUpdateDate());
        return efnLocalMetaData;
    }

    /**
     * Also copies the generated id. A null local update date throws NullPointerException while
     * building the Timestamp.
     */
    public EfnMetaDataValue getEFNLocalMetaData(EFNLocalMetaData efnMetaData) {
        if (efnMetaData == null)
            return null;
        EfnMetaDataValue efnLocalMetaDataValue = new EfnMetaDataValue();
        efnLocalMetaDataValue.setId(efnMetaData.getId());
        efnLocalMetaDataValue.setLocalVersion(efnMetaData.getLocalVersion());
        efnLocalMetaDataValue.setPulledRowNum(efnMetaData.getPulledRowsNumber());
        efnLocalMetaDataValue.setPushedRowNum(efnMetaData.getPushedRowsNemuber());
        efnLocalMetaDataValue.setUpdateStatus(efnMetaData.getUpdateStatus());
        efnLocalMetaDataValue.setType(efnMetaData.getDataType());
        efnLocalMetaDataValue.setLocalUpdateDate(new Timestamp(efnMetaData.getLocalUpdateDate().getTime()));
        return efnLocalMetaDataValue;
    }

    /**
     * Sorts the successful entries of the type by localVersion, highest first, skips three rows
     * and takes one. For versions 9, 8, 7, 6 and 5 this returns 6. Duplicates count separately:
     * for 9, 8, 8 and 7 it returns 7.
     */
    public int getFourthLastLocalMetaData(String entityType) {
        int version=0;
        try
        {
            startLocalTransaction();
            Query q = currentSession().createQuery(
                    "select localVersion from EFNLocalMetaData where updateStatus = 'S' and dataType = :entityType "+"order by localVersion DESC");
            q.setString("entityType", entityType);
            q.setFirstResult(3);
            q.setMaxResults(1);
            // With fewer than four rows list is empty, get(0) throws, and version stays 0; the
            // transaction is committed before, so it does not stay open on the thread.
            List versions = q.list();
            commitLocalTransaction();
            version = (Integer) versions.get(0);
        }
        catch(IndexOutOfBoundsException e) {
            logger.debug(e.getMessage(),e);
        }
        catch(Exception e) {
            logger.error(e.getMessage(),e);
            rollbackLocalTransaction();
        }
        // A return of 0 means either fewer than four successful entries or a failure; EFNHibernate
        // then purges version 0 of the type.
        return version;
    }

    protected void startLocalTransaction() {
        txManager = (HibernateTransactionManager) AppContext
                .getOptionalBean("transactionManager");
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // The name only labels the transaction; REQUIRED joins any transaction already running on
        // the thread.
        def.setName("Org");
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        status = txManager.getTransaction(def);
    }

    protected void commitLocalTransaction() throws Exception {
        txManager.commit(status);
    }

    protected void rollbackLocalTransaction() {
        logger.error("Data access error: Rollback the transaction");
        try {
            if (!status.isCompleted())
                txManager.rollback(status);
        } catch (Exception e) {
            logger.error("transaction rollback failed : ", e);
        }
    }
}
