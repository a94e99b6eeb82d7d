/*
 * Base for DAOs of SessionAcspValue objects whose fields pass through an Encryptable wrapper
 * supplied by getWrapper. create and update encrypt the object before saving it. findByPK and
 * executeQuery decrypt what the database returns. Query parameters whose fields the wrapper lists
 * as encrypted are encrypted in place before binding, so they can match stored ciphertext.
 * getValue supplies the object the wrapper is loaded with when it decides which parameter fields
 * to encrypt. delete passes the object to the template without going through the wrapper.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.security.InternalAppCrypt;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.api.QueryFieldValueMappring;
import com.rsa.csd.dao.api.value.SessionAcspValue;
import com.rsa.csd.dao.exceptions.DAOException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * A base class for DAOs that handle classes with encrypted fields. Each subclass
 * provides the Encryptable wrapper used to encrypt values before saving and
 * to decrypt them after reading.
 *
 */
public abstract class EncryptableHibernateDaoBaseImpl extends
	GenericDaoHibernate<SessionAcspValue, String>
{

    public EncryptableHibernateDaoBaseImpl(Class persistentClass)
    {
	super(persistentClass);

    }

	/**
	 * The object saved is the one the wrapper returns after encrypting.
	 */
	public void create(SessionAcspValue POJO, String methodMessage)
			throws DAOException {
		super.save(encrypt(POJO));
	}

	public void delete(SessionAcspValue POJO, String methodMessage)
			throws DAOException {
		super.getHibernateTemplate().delete(POJO);
	}


    /**
     * Encrypts the POJO and saves it to the DB.
     *
     * @param POJO
     *            The POJO to save
     * @param methodMessage
     *            The log message when update method is called
     */
    public void update(SessionAcspValue POJO, String methodMessage)
	    throws DAOException
    {
	super.save(encrypt(POJO));
    }

    /**
     * The row is fetched by primary key and decrypted through a fresh call to getWrapper.
     */
    public SessionAcspValue findByPK(String pk, String methodMessage, Class daoClass)
	    throws DAOException
    {
	return decrypt((SessionAcspValue)super.get(pk));
    }

    public List executeQuery(String queryStr,
	    List<QueryFieldValueMappring> params, String methodMessage)
	    throws DAOException
    {
	// Caching and refresh both default to false.
	return executeQuery(queryStr, params, methodMessage,false,false);
    }

    public void updateQuery(String queryStr,
	    List<QueryFieldValueMappring> params, String methodMessage, boolean toCache, boolean toRefresh)
	    throws DAOException
    {
	// Parameter values are replaced in the caller's list, so it holds ciphertext afterwards. A
	// null list passes encryptParams but throws NullPointerException in the loop below.
	encryptParams(params);
	List<String> paramNames = new ArrayList<String>();
	List<Object> paramValues = new ArrayList<Object>();

	for (QueryFieldValueMappring param : params)
	{
	    paramNames.add(param.getName());
	    paramValues.add(param.getValue());
	}

	getHibernateTemplate().setCacheQueries(toCache);

	// Named parameters become positional ?s in the order they appear in the query; each whole
	// name is matched, so one name that is a prefix of another is not confused with it.
	Matcher matcher = Pattern.compile(":([\\w$]+)").matcher(queryStr);
	StringBuffer positionalQuery = new StringBuffer();
	List<Object> orderedValues = new ArrayList<Object>();
	while (matcher.find())
	{
	    // A name missing from params is left as written in the query, and a name used twice has
	    // its value added twice. For example, "a = :id and b = :idx" becomes "a = ? and b = ?"
	    // with the values of id and idx in that order.
	    int index = paramNames.indexOf(matcher.group(1));
	    if (index < 0)
		continue;
	    orderedValues.add(paramValues.get(index));
	    // "?" contains no $ or backslash, so appendReplacement inserts it literally.
	    matcher.appendReplacement(positionalQuery, "?");
	}
	matcher.appendTail(positionalQuery);
	queryStr = positionalQuery.toString();

	getHibernateTemplate().bulkUpdate(queryStr, orderedValues.toArray());

    }

    public List executeQuery(String queryStr,
	    List<QueryFieldValueMappring> params, String methodMessage,
	    boolean toCache) throws DAOException
    {
	return executeQuery(queryStr, params, methodMessage, toCache,false);
    }

    public List executeQuery(String queryStr,
	    List<QueryFieldValueMappring> params, String methodMessage,
	    boolean toCache,  boolean toRefresh) throws DAOException
    {
	encryptParams(params);

	List<String> paramNames = new ArrayList<String>();
	List<Object> paramValues = new ArrayList<Object>();

	for (QueryFieldValueMappring param : params)
	{
	    paramNames.add(param.getName());
	    paramValues.add(param.getValue());
	}

	String[] paramNamesArray= new String[paramNames.size()];
	paramNames.toArray(paramNamesArray);
	// Binds by name through the base class, so unlike updateQuery the query text is left
	// unchanged.
	List<SessionAcspValue> results = super.findQuery(queryStr,paramNamesArray,paramValues.toArray());

	return decryptResult(results);
    }

    /**
     * Wraps an EncryptionException from the wrapper in a DAOException.
     */
    private SessionAcspValue encrypt(Object POJO) throws DAOException
    {
	Encryptable wrapper = getWrapper();
	wrapper.setValue(POJO);
	try
	{
	    wrapper = wrapper.encrypt();
	}
	catch (EncryptionException e)
	{
	    throw new DAOException(e);
	}

	return (SessionAcspValue) wrapper.getValue();

    }

    private SessionAcspValue decrypt(SessionAcspValue POJO)
	    throws DAOException
    {
	Encryptable wrapper = getWrapper();
	wrapper.setValue(POJO);
	try
	{
	    wrapper = wrapper.decrypt();
	}
	catch (EncryptionException e)
	{
	    throw new DAOException(e);
	}

	return (SessionAcspValue) wrapper.getValue();

    }


    private void encryptParams(List<QueryFieldValueMappring> params)
	    throws DAOException
    {


	InternalAppCrypt crypt = new InternalAppCrypt();
	Encryptable wrapper = getWrapper();
	try
	{
	    // Nothing is encrypted when params is null or the wrapper reports encryption disabled; an
	    // EncryptionException from that check is wrapped as well.
	    if (params != null && wrapper.isEncryptionEnabled())
	    {

		for (QueryFieldValueMappring param : params)
		{
		    String field = param.getField();
		    // The wrapper is loaded with the subclass's getValue object, not the parameter, and
		    // its list of encrypted fields decides the case. A matching value must be a String, or
		    // the cast throws ClassCastException.
		    Object daoValue = getValue();
		    wrapper.setValue(daoValue);
		    if (wrapper.getEncryptedFieldsEnable().contains(field))
			try
			{
			    param.setValue(wrapper.encryptField((String) param
				    .getValue(), crypt));
			}
			catch (EncryptionException e)
			{
			    throw new DAOException(e);
			}

		}
	    }
	}
	catch (EncryptionException e)
	{
	    throw new DAOException(e);
	}
    }

    /**
     * Each row gets its own wrapper from getWrapper. One EncryptionException aborts the whole list
     * with a DAOException.
     */
    private List decryptResult(List list) throws DAOException
    {
	List decryptedList = new LinkedList();

	for (Object daoValue : list)
	{
	    Encryptable wrapper = getWrapper();
	    wrapper.setValue(daoValue);
	    try
	    {
		wrapper = wrapper.decrypt();
	    }
	    catch (EncryptionException e)
	    {
		throw new DAOException(e);
	    }
	    decryptedList.add(wrapper.getValue());
	}

	return decryptedList;

    }

    /**
     * Supplies the wrapper; it is called again for each object or row processed.
     */
    abstract protected Encryptable getWrapper();

    /**
     * Supplies the object used to configure the wrapper while query parameters are encrypted.
     */
    abstract protected Object getValue();

}
