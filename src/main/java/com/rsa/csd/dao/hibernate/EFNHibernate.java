/*
 * Stores and reads EFN rows keyed by data type, data value and local version, and converts them to
 * and from EfnDataValue objects. It also records a metadata row for each load through the DAO
 * registered as "efnMetaData". putAllEfnElements saves that metadata and inserts the elements in
 * one stateless-session transaction. Its finally block then deletes the rows of the version that
 * getFourthLastLocalMetaData picks. getLastLocalMetaData and cleanup share the txManager and
 * status fields: startLocalTransaction sets them, and commitLocalTransaction or
 * rollbackLocalTransaction consume them, so only the most recently started transaction can be
 * ended.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.EfnDAO;
import com.taldania.dao.api.EfnDataValue;
import com.taldania.dao.api.EfnMetaDataValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.EFN;
import com.rsa.csd.dao.hibernate.domain.EFNLocalMetaData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class EFNHibernate extends GenericDaoHibernate<EFN, EFN.PK> implements EfnDAO
{
    protected static Logger logger = Logger.getLogger(EFNHibernate.class);
    /**
     * Set by startLocalTransaction; commit and rollback act on whatever transaction these two
     * fields last received.
     */
    private HibernateTransactionManager txManager=null;
    private TransactionStatus status= null;

    public EFNHibernate()
    {
	super(EFN.class);
    }

    @Override
    public EfnDataValue getEfnDataValue(String efnDataType, String efnDataValue, int version) throws PassMarkException
    {
	// Version is a primitive int, so only the two strings need a null check; either null returns
	// null without a query.
	if(efnDataType==null || efnDataValue==null )
	    return null;
	EFN.PK id=new EFN.PK();
	id.setDataType(efnDataType);
	id.setDataValue(efnDataValue);
	id.setLocalVersion(version);
	// A null from get passes through getEFNLocalDataValue as a null result.
	EFN efn=(EFN) get(id);
	EfnDataValue efnData=getEFNLocalDataValue(efn);
	return efnData;
    }

    @Override
    public void putAllEfnElements(List EfraudElementList, EfnMetaDataValue efMeta)
	    throws PassMarkException
    {
	StatelessSession statelessSession=null;
	Transaction tx=null;
	// Cast to the concrete class because add and getFourthLastLocalMetaData are not called through
	// the DAO interface.
	EFNMetaDataHibernate efnMetaDataHibernate = (EFNMetaDataHibernate)DAOFactory.getDAO("efnMetaData");
	try
	{
	    // The metadata commits in its own local transaction before the stateless session opens, so
	    // it stays saved even if an element insert later fails and that transaction is rolled
	    // back.
	    efnMetaDataHibernate.add(efMeta);
	    // A stateless session writes each insert straight to the database without a first-level
	    // cache, so a long list does not build up entities in memory.
	    statelessSession=getHibernateTemplate().getSessionFactory().openStatelessSession();
	    tx=statelessSession.beginTransaction();
	    ListIterator iterator=EfraudElementList.listIterator();
	    while (iterator.hasNext())
	    {
		// Any element that is not an EfnDataValue throws ClassCastException, which the catch turns
		// into a rollback of every insert made so far.
		EfnDataValue efdv=(EfnDataValue) iterator.next();
		EFN efn=getEFNLocalData(efdv);
		statelessSession.insert(efn);

	    }
	    tx.commit();
	}
	catch (Exception e)
	{
	    // tx is still null if add or opening the session failed, since beginTransaction was never
	    // reached.
	    if (tx!=null)
		tx.rollback();
	    throw new PassMarkException("Unable to persist efn",e);
	}
	finally
	{
	    if (statelessSession!=null)
		statelessSession.close();
	    // Runs after both success and failure. With successful versions 7, 6, 5, 4 and 3 for this
	    // type, the rows of version 4 are deleted. With fewer than four successful entries,
	    // version 0 is passed.
	    cleanup(efMeta.getType(), efnMetaDataHibernate.getFourthLastLocalMetaData(efMeta.getType()));
	}

    }

    @Override
    public List getAllEfnElements() throws PassMarkException
    {
	try
	  {
	    List<EFN>entries= getAllEntries();
	    List result=new ArrayList();
	    for(EFN efn:entries)
	      result.add( getEFNLocalDataValue(efn));
	    return result;
	  }
	catch (Exception e)
	{
	    throw new PassMarkException("Unable to persist efn",e);
	}
    }

    @Override
    public List<EfnDataValue> getAllEfnElements(String type, int version) throws PassMarkException
    {
	try
	{
	    // Only rows matching both the type and the version are returned, each converted to an
	    // EfnDataValue.
	    List<EFN>entries= getAllEntries(type,version);
	    List<EfnDataValue> result=new ArrayList<EfnDataValue>();
	    for(EFN efn:entries)
		result.add( getEFNLocalDataValue(efn));
	    return result;
	}
	catch (Exception e)
	{
	    throw new PassMarkException("No entries returned: ",e);
	}
    }

    @Override
    public List<EFN> getAllEntries(String type,int version)
    {
        // The criteria address the composite key through its "pk" property, so the names must
        // match the embedded key's fields.
        DetachedCriteria crit = DetachedCriteria.forClass(EFN.class);
        crit.add(Restrictions.eq("pk.dataType",type ));
        crit.add(Restrictions.eq("pk.localVersion", version));
        return findByCriteria(crit);
    }



    @Override
    public void setLastLocalMetaData(EfnMetaDataValue efMeta)
	    throws PassMarkException
    {
	try
	{
	    EFNMetaDataHibernate efnMetaDataHibernate = (EFNMetaDataHibernate)DAOFactory.getDAO("efnMetaData");
	    efnMetaDataHibernate.add(efMeta);
	}
	catch (Exception e)
	{
	    throw new PassMarkException("Unable to persist efn",e);
	}
    }

    @Override
    public EfnMetaDataValue getLastLocalMetaData(String entityType)
	    throws PassMarkException
    {
	// Started outside the try, but every return after this point passes through the finally block,
	// which commits it.
	startLocalTransaction();

	String hql = "from EFNLocalMetaData as efnMetadata where efnMetadata.id =:maxId";
	// The highest id among successful ('S') entries of the type is treated as the latest load; the
	// second query then fetches that row.
	String max_hql= "select max(id) from EFNLocalMetaData where updateStatus = 'S' and dataType = :entityType";
	EFNMetaDataHibernate efnMetaDataHibernate = (EFNMetaDataHibernate)DAOFactory.getDAO("efnMetaData");
	try
	{
	    Query query = currentSession().createQuery(max_hql);
	    query.setString("entityType", entityType);
	    List max_list = query.list();
	    // An empty result returns null, and the finally block still commits the transaction.
	    if(max_list.isEmpty()){
		return (null);
	    }
	    Integer maxId=(Integer)max_list.get(0);

	    // Sets query caching on this DAO's HibernateTemplate and leaves it set for later queries
	    // made through that template.
	    getHibernateTemplate().setCacheQueries(true);
	    List<EFNLocalMetaData> list=efnMetaDataHibernate.findQuery(hql, new String[]{"maxId"},new Object[]{maxId});
	    if(!list.isEmpty())
	    {
		// Returns last successful metadata
		EFNLocalMetaData efnLocalMetaData=null;
		efnLocalMetaData=list.get(0);
		return( efnMetaDataHibernate.getEFNLocalMetaData(efnLocalMetaData));
	    }
	    logger.debug("Unable to retrive efn local meta data");
	}
	catch (Exception e)
	{
	    // Errors are logged and the method falls through to return null, the same value as when
	    // nothing is found.
	    logger.error(e.getMessage(),e);
	}
	finally
	{
	    try
	    {
		commitLocalTransaction();
	    }
	    catch (Exception e)
	    {
		logger.error(e.getMessage(),e);
	    }
	}
	return(null);
    }


    /**
     * Builds an unsaved entity by copying the dates, the risk score and the three key parts; a
     * null input returns null.
     */
    public EFN  getEFNLocalData(EfnDataValue efnDataValue)
    {
	if (efnDataValue==null)
	    return(null);
	EFN efn=new EFN();
	efn.setCreationDate(efnDataValue.getCreateDate());
	efn.setExpiryDate(efnDataValue.getExpiryDate());
	efn.setRiskScore(efnDataValue.getRiskScore());
	efn.setLocalUpdateDate(efnDataValue.getLocalUpdateDate());
	EFN.PK pk=new EFN.PK();
	pk.setDataType(efnDataValue.getDataType());
	pk.setDataValue(efnDataValue.getDataValue());
	pk.setLocalVersion(efnDataValue.getVersion());
	efn.setPk(pk);
	return(efn);
    }

    /**
     * Each date is rebuilt as a Timestamp from its milliseconds, so a null creation, expiry or
     * update date on the entity throws NullPointerException.
     */
    public EfnDataValue getEFNLocalDataValue(EFN efn)
    {
	if (efn==null)
	    return(null);
	EfnDataValue  efnDataValue=new EfnDataValue();
	efnDataValue.setCreateDate(new Timestamp(efn.getCreationDate().getTime()));
	efnDataValue.setExpiryDate(new Timestamp(efn.getExpiryDate().getTime()));
	efnDataValue.setRiskScore(efn.getRiskScore());
	efnDataValue.setLocalUpdateDate(new Timestamp(efn.getLocalUpdateDate().getTime()));
	efnDataValue.setVersion(efn.getPk().getLocalVersion());
	efnDataValue.setDataType(efn.getPk().getDataType());
	efnDataValue.setDataValue(efn.getPk().getDataValue());
	return(efnDataValue);
    }

    @Override
    public void cleanup(String type, int version)
    {
	// The rows are read before the transaction starts and removed inside it.
	List<EFN> entries = getAllEntries(type, version);
	try
	{
	    startLocalTransaction();
	    removeAll(entries);
	}
	catch (DAOException e)
	{
	    // Only a DAOException leads to rollback; after it, the finally commit meets an already
	    // completed status, and the resulting exception is logged.
	    e.printStackTrace();
	    rollbackLocalTransaction();
	}
	finally
	{
	    try
	    {
		commitLocalTransaction();
	    }
	    catch (Exception e)
	    {
		logger.error(e.getMessage(),e);
	    }
	}
    }


    protected void startLocalTransaction()
    {
	// The manager is fetched from the application context on each call. PROPAGATION_REQUIRED joins
	// a transaction already running on the thread, or else starts a new one.
	txManager = (HibernateTransactionManager)AppContext
		.getOptionalBean("transactionManager");
	DefaultTransactionDefinition def = new DefaultTransactionDefinition();
	def.setName("credential-manager");
	def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
	status = txManager.getTransaction(def);
    }

    protected void commitLocalTransaction() throws Exception
    {
	txManager.commit(status);
    }

    /**
     * The isCompleted check skips the rollback when the status was already committed or rolled
     * back; a rollback failure is logged, not thrown.
     */
    protected void rollbackLocalTransaction()
    {
	logger.error("Data access error: Rollback the transaction");
	try
	{
	    if (!status.isCompleted())
		txManager.rollback(status);
	}
	catch (Exception e)
	{
	    logger.error("transaction rollback failed : ", e);
	}
    }
}
