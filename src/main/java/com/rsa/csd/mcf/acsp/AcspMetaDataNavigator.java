package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.Iterator;
import java.util.List;

/**
 * AcspMetaDataNavigator.java
 * A navigator through an AcspMetaDataList
 *
 *
 **/



public class AcspMetaDataNavigator
{
	/** The iterator. */
	private Iterator iterator = null;
	
	/**
	 * Instantiates a new acsp meta data navigator.
	 *
	 * @param acspMetaDataList the acsp meta data list
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspMetaDataNavigator(AcspMetaDataList acspMetaDataList)
			throws McfException
	{
		if (acspMetaDataList == null)
		{
			throw new McfException("passed acspMetaDataList is null.");
		}
		List list = acspMetaDataList.getList();
		if (list == null)
		{
			throw new McfException("passed acspMetaDataList is null.");
		}
		// Iterates the live list; changing it while navigating makes next() fail.
		iterator = list.iterator();
		if (iterator == null)
		{
			throw new McfException("passed acspMetaDataList has a null iterator for its list.");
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
			throw new McfException("acspMetaDataList has a null iterator for its list.");
		}
		return iterator.hasNext();
	}

	/**
	 * next
	 *
	 * @return AcspMetaData
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspMetaData next()
			throws McfException
	{
		if (iterator == null)
		{
			throw new McfException("acspMetaDataList has a null iterator for its list.");
		}
		
		AcspMetaData acsp = null;
		try
		{
			// Running past the end or meeting a non-AcspMetaData element is wrapped as
			// McfException.
			acsp = (AcspMetaData)iterator.next();
		}
		catch(Exception e)
		{
			throw new McfException(e);
		}
		
		return acsp;
	}
	
}
