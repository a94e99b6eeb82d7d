package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * AcspList
 * Simple wrapper for a list for ACSPs
 *
 **/
public class AcspList
{
	
	/**
	 * Instantiates a new acsp list.
	 *
	 * @param collection the collection
	 */
	public AcspList(Collection collection)
	{
		// A null collection makes addAll throw NullPointerException. Unlike the fact list,
		// duplicates are kept.
		list.addAll(collection);
	}

	/**
	 * get
	 *
	 * @param id the id
	 *
	 * @return AuthCredentialServiceProvider
	 *
	 * @throws McfException the mcf exception
	 */
	public AuthCredentialServiceProvider get(int id)
			throws McfException
	{
		// An id equal to size passes this check and fails in list.get, which is wrapped as
		// McfException; a negative id is wrapped the same way.
		if (id > list.size())
		{
			throw new McfException("Invalid index supplied: " + id +
									" which is greater than list size: " +
									list.size());
		}
		AuthCredentialServiceProvider acsp = null;
		try
		{
			acsp = (AuthCredentialServiceProvider)list.get(id);
		}
		catch(RuntimeException rte)
		{
			throw new McfException(rte);
		}
		return acsp;
	}

	/**
	 * size
	 *
	 * @return int
	 */
	public int size()
	{
		return list.size();
	}

	/**
	 * getNavigator
	 *
	 * @return AcspNavigator
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspNavigator getNavigator()
			throws McfException
	{
		AcspNavigator aNav = new AcspNavigator(this);
		return aNav;
	}

	/**
	 * toString
	 *
	 * @return String
	 *
	 */
	public String toString()
	{
		String val = list.toString();
		return val;
	}

    /** The list. */
    private List list = new ArrayList();

	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public List getList() {
		// Returns the live backing list, not a copy.
		return list;
	}
}
