package com.taldania.utils;

import java.util.Iterator;

/**
 * @brief Defines an interface for creating Iterator(s) needed for  NestedIterator
 * 
 */

public interface IIteratorFactory {


	/**
	 *@brief It is from this that the outer iterator creates inner iterator(s) from, as needed.
	 *@param values  Previously taken values for the segments that the specified iterator is nested in.
	 *@return the specified inner Iterator
	 */
	public Iterator createIterator(
										Object[] values
										);
}
