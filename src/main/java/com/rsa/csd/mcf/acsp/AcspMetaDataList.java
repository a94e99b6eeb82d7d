package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.ArrayList;
import java.util.List;

/**
 * AcspMetaDataList
 * Simple wrapper for a list for AcspMetaData
 *
 **/
public class AcspMetaDataList
{
	
	/**
	 * add
	 *
	 * @param acspMetaData the acsp meta data
	 *
	 * @throws McfException the mcf exception
	 */
	public void add(AcspMetaData acspMetaData)
			throws McfException
	{
		if (acspMetaData == null)
		{
			return;
		}
		
		if (!this.exist(acspMetaData))
		{
			list.add(acspMetaData);
		}
	}

	/**
	 * get
	 *
	 * @param id the id
	 *
	 * @return AcspMetaData
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspMetaData get(int id)
			throws McfException
	{
		// An empty list returns null for any index instead of throwing; an index that is not
		// empty-list checked goes through the bounds check below.
		if ((list == null) || (list.isEmpty()))
			return null;
		
		// An id equal to size passes this check; list.get then throws, and that is wrapped as
		// McfException.
		if (id > list.size())
		{
			throw new McfException("Invalid index supplied: " + id +
									" which is greater than list size: " +
									list.size());
		}
		AcspMetaData acspMetaData = null;
		try
		{
			acspMetaData = (AcspMetaData)list.get(id);
		}
		catch(RuntimeException rte)
		{
			throw new McfException(rte);
		}
		return acspMetaData;
	}

	/**
	 * get
	 *
	 * @param acspType the acsp type
	 *
	 * @return AcspMetaData
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspMetaData get(AcspType acspType)
			throws McfException
	{
		if (acspType == null)
		{
			throw new McfException("Invalid acsptype supplied: null");
		}
		
		if ((list == null) || (list.isEmpty()))
			return null;
		
		// Returns the first entry of the type; add() keeps at most one entry per type, but setList
		// can bring in more.
		for (int i=0; i<list.size(); i++)
		{	
			AcspMetaData acspMetaData = (AcspMetaData)list.get(i);
			if ((acspMetaData != null) && (acspType.equals(acspMetaData.getAcspType())) )
			{
				return acspMetaData;
			}
		}
		return null;
	}
	
	/**
	 * remove
	 *
	 * @param id the id
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean remove(int id)
			throws McfException
	{
		if ((list == null) || (list.isEmpty()))
			return false;
		
		if (id > list.size())
		{
			throw new McfException("Invalid index supplied: " + id +
									" which is greater than list size: " +
									list.size());
		}
		Object removed = null;
		// ArrayList.remove returns the removed element, so this is false only if a null entry was
		// stored.
		removed = list.remove(id);
		
		if (removed == null)
			return false;
		else
			return true;
	}

	/**
	 * remove
	 *
	 * @param acspType the acsp type
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean remove(AcspType acspType)
			throws McfException
	{
		if (acspType == null)
		{
			throw new McfException("Invalid acsptype supplied: null");
		}
		
		if ((list == null) || (list.isEmpty()))
			return false;
		
		for (int i=0; i<list.size(); i++)
		{	
			AcspMetaData acspMetaData = (AcspMetaData)list.get(i);
			if ((acspMetaData != null) && (acspType.equals(acspMetaData.getAcspType())) )
			{
				// Only the first entry of the given type is removed.
				list.remove(i);
				return true;
			}
		}
		return false;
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
	 * exist
	 *
	 * @param acspMetaData the acsp meta data
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean exist(AcspMetaData acspMetaData)
			throws McfException
	{
		boolean exist = false;
		if (acspMetaData == null)
		{
			return exist;
		}
		AcspMetaData acsp = null;
		for (int i = 0; i < list.size(); i++)
		{
			acsp = (AcspMetaData)get(i);
			if ((acsp != null) && (acsp.equals(acspMetaData)))
			{
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * exist
	 *
	 * @param acspType the acsp type
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean exist(AcspType acspType)
			throws McfException
	{
		boolean exist = false;
		if (acspType == null)
		{
			return exist;
		}
		AcspMetaData acspMetaData = null;
		for (int i = 0; i < list.size(); i++)
		{
			acspMetaData = (AcspMetaData)get(i);
			if (acspMetaData != null)
			{
				AcspType tempAcspType = acspMetaData.getAcspType();
				
				if ((tempAcspType != null) && (tempAcspType.equals(acspType)))
				{
					exist = true;
					break;
				}
			}
		}
		return exist;
	}
	
	
	/**
	 * getNavigator
	 *
	 * @return AcspMetaDataNavigator
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspMetaDataNavigator getNavigator()
			throws McfException
	{
		AcspMetaDataNavigator aNav = new AcspMetaDataNavigator(this);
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
	 * Sets the list.
	 *
	 * @param list the new list
	 */
	public void setList(List list) {
		// A null list is ignored so that the list is never null. A non-null list is stored by
		// reference and is not checked for duplicates.
		if (list != null)
			this.list = list;
	}

	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public List getList() {
		return list;
	}
}
