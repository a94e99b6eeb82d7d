package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.Iterator;
import java.util.List;

/**
 * AcspNavigator
 * A navigator through an AcspList
 *
 *
 **/



public class AcspNavigator
{

	/** The iterator. */
	private Iterator iterator = null;

	/**
	 * Instantiates a new acsp navigator.
	 *
	 * @param acspList the acsp list
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspNavigator(AcspList acspList)
			throws McfException
	{
		// The messages name configDefList, but the checks are on the AcspList given here and on
		// its live list.
		if (acspList == null)
		{
			throw new McfException("passed acsp is null.");
		}
		List list = acspList.getList();
		if (list == null)
		{
			throw new McfException("passed configDefList is null.");
		}
		iterator = list.iterator();
		if (iterator == null)
		{
			throw new McfException("passed configDefList has a null iterator for its list.");
		}
	}

	/**
	 * hasNext
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean hasNext()
			throws McfException
	{
		if (iterator == null)
		{
			throw new McfException("AcspTree has a null iterator for its list.");
		}
		return iterator.hasNext();
	}

	/**
	 * next
	 *
	 * @return AuthCredentialServiceProvider
	 *
	 * @throws McfException the mcf exception
	 */
	public AuthCredentialServiceProvider next()
			throws McfException
	{
		if (iterator == null)
		{
			throw new McfException("AcspTree has a null iterator for its list.");
		}
		
		AuthCredentialServiceProvider acsp = null;
		try
		{
			// Exhaustion or a wrong element type is wrapped as McfException.
			acsp = (AuthCredentialServiceProvider)iterator.next();
		}
		catch(Exception e)
		{
			throw new McfException(e);
		}
		
		return acsp;
	}

}
