package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.Iterator;
import java.util.List;

/**
 * AcspFactNavigator.java
 * A navigator through an AcspFactList
 *
 *
 **/



public class AcspFactNavigator
{
	/** The iterator. */
	private Iterator iterator = null;
	
	/**
	 * Instantiates a new acsp fact navigator.
	 *
	 * @param acspFactList the acsp fact list
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspFactNavigator(AcspFactList acspFactList)
			throws McfException
	{
		// The navigator iterates the live list, so changing the list while navigating makes next()
		// fail with a wrapped ConcurrentModificationException.
		if (acspFactList == null)
		{
			throw new McfException("passed acspFact is null.");
		}
		List list = acspFactList.getList();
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
	 * @return AcspFact
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspFact next()
			throws McfException
	{
		if (iterator == null)
		{
			throw new McfException("AcspTree has a null iterator for its list.");
		}
		
		AcspFact acsp = null;
		try
		{
			// Running past the end, or an element that is not an AcspFact, surfaces as
			// McfException rather than as a runtime exception.
			acsp = (AcspFact)iterator.next();
		}
		catch(Exception e)
		{
			throw new McfException(e);
		}
		
		return acsp;
	}
}
