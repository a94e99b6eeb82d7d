package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AcspFactList
 * Simple wrapper for a list of AcspFacts
 *
 **/

public class AcspFactList
{
	/**
	 * add
	 *
	 * @param acspFact the acsp fact
	 *
	 * @throws McfException the mcf exception
	 */
	public void add(AcspFact acspFact)
			throws McfException
	{
		// Null facts are ignored silently rather than rejected.
		if (acspFact == null)
		{
			return;
		}
		
		// Duplicates are judged by AcspFact.equals, so an equal fact is dropped and the first one
		// kept, even if its value differs.
		if (!this.exist(acspFact))
		{
			list.add(acspFact);
		}
	}

	/**
	 * addAll, adds all the facts given to the list.
	 * Note that duplicate check is made before adding to remove
	 * local duplicates.
	 *
	 * @param acspFactList the acsp fact list
	 *
	 * @throws McfException the mcf exception
	 */
	public void addAll(AcspFactList acspFactList)
			throws McfException
	{
		if (acspFactList == null)
		{
			return;
		}
		if (logger.isDebugEnabled())
			logger.debug("Adding fact list: " + acspFactList);
		// Goes through add() so that facts already present, and duplicates inside the given list,
		// are added only once.
		for (int i = 0; i < acspFactList.size(); i++)
		{
			add(acspFactList.get(i));
		}
	}

	/**
	 * Adds the or replace.
	 *
	 * @param acspFact the acsp fact
	 *
	 * @throws McfException the mcf exception
	 */
	public void addOrReplace(AcspFact acspFact)
			throws McfException
	{
		if (acspFact == null)
		{
			return;
		}
		
		// Unlike add(), an equal fact that is already present has its value overwritten with the
		// new one.
		if (!exist(acspFact))
		{
			list.add(acspFact);
		}
		else
		{
			replace(acspFact);
		}
	}

	/**
	 * Replaces the fact in the internal acsp fact list
	 *
	 * @param acspFact the acsp fact
	 *
	 * @throws McfException the mcf exception
	 */
	public void replace(AcspFact acspFact)
			throws McfException
	{
		if (acspFact == null)
		{
			return;
		}
		AcspFact tempFact = null;
		for (int i = 0; i < list.size(); i++)
		{
			tempFact = (AcspFact)get(i);
			// Only the first equal entry is updated; the stored object stays in place and only its
			// value changes.
			if ((tempFact != null) && (tempFact.equals(acspFact)))
			{
				/* overwrite value */
				tempFact.setValue(acspFact.getValue());
				break;
			}
		}
	}

	/**
	 * get
	 *
	 * @param id the id
	 *
	 * @return AcspFact
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspFact get(int id)
			throws McfException
	{
		// An id equal to size passes this check; the list then throws, which is wrapped below, so
		// callers still get McfException.
		if (id > list.size())
		{
			throw new McfException("Invalid index supplied: " + id +
									" which is greater than list size: " +
									list.size());
		}
		AcspFact acspFact = null;
		try
		{
			acspFact = (AcspFact)list.get(id);
		}
		catch(RuntimeException rte)
		{
			throw new McfException(rte);
		}
		return acspFact;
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
	 * @param acsp the acsp
	 *
	 * @return boolean
	 *
	 * @throws McfException the mcf exception
	 */
	public boolean exist(AcspFact acsp)
			throws McfException
	{
		boolean exist = false;
		if (acsp == null)
		{
			return exist;
		}
		AcspFact acspFact = null;
		for (int i = 0; i < list.size(); i++)
		{
			acspFact = (AcspFact)get(i);
			if ((acspFact != null) && (acspFact.equals(acsp)))
			{
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * getNavigator
	 *
	 * @return AcspFactNavigator
	 *
	 * @throws McfException the mcf exception
	 */
	public AcspFactNavigator getNavigator()
			throws McfException
	{
		AcspFactNavigator aNav = new AcspFactNavigator(this);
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
	
	/** internal member. */
	private List list = new ArrayList();
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(AcspFactList.class);

	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public List getList() {
		// Returns the live backing list; changes through it skip the duplicate check done by
		// add().
		return list;
	}
}
