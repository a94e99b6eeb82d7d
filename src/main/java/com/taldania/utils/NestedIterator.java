package com.taldania.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @brief This class allows clients to iterate through all of the possible
 * combinations of values within multiple iterators. If
 * an array of iterators are provided, for 
 * example, such as iterator1, iterator2, iterator3, then this
 * class will allow the user to iterate
 * through iterator3 for each iterator1 and iterator2 entry, by
 * iterating through iterator3 for each iterator2. So, if iterator1
 * has 3 entries, iterator2 has 4 and iterator3 has 5, then this class
 * will allow the user to iterator through all 3 * 4 * 5 = 60
 * combinations. The order in which the combinations are returned,
 * is that iterator1 is used first, iterator2 next and then iterator3 last.
 * So ordering is:
 * 
 * iterator1.0, iterator2.0, iterator3.0
 * 
 * Next,
 * 
 * iterator1.0, iterator2.0, iterator3.1
 * 
 * Next,
 * 
 * iterator1.0, iterator2.0, iterator3.2 
 * 
 * Next.
 * 
 * iterator1.0, iterator2.0, iterator3.3 
 * 
 * Next,
 *
 * iterator1.0, iterator2.0, iterator3.4
 * 
 * Next,
 * 
 * iterator1.0, iterator2.1, iterator3.0
 * 
 * and so on.
 * 
 */


public class NestedIterator {


	/**
	 *@brief Constructor
	 *@param iteratorFactories An array of factories creating the nested Iterators, outermost first.
	 */
	public NestedIterator(
							IIteratorFactory[] iteratorFactories
							) {
		// The array is kept without copying, so changing it later affects iteration.
		m_factories     = iteratorFactories;
		m_iterators     = new Iterator[m_factories.length];
		//Special case
		if (iteratorFactories.length == 0) {
			// With no factories there are no combinations at all, not a single empty one.
			m_hasNext = false;
		} else {
			//Otherwise, find the next
			findNext();
		}
	}


	/**
	 *@brief This method finds the next combination of values
	 */
	private void
	findNext() {
		// Depth-first walk. m_values holds one value per nesting level. The flag is false while
		// backtracking after an inner iterator has run out.
		boolean forward = true;
		while (m_hasNext) {
			int valueCount = m_values.size();
			if (valueCount == m_factories.length) {
				// The full combination has been returned; replace only its last value with the
				// innermost iterator's next value.
				m_values.remove(valueCount - 1);
				Iterator iterator = m_iterators[valueCount - 1];
				if (iterator.hasNext() == false) {
					forward = false;
					continue;
				}
				m_values.add(iterator.next());
				break;
			} else {
				if (forward == false) {
					// Backtracking has emptied every level, so all combinations are done.
					if (valueCount == 0) {
						m_hasNext = false;
						continue;
					}
					m_values.remove(valueCount - 1);
					Iterator iterator = m_iterators[valueCount - 1];
					// If this level has a next value, go back down and create fresh inner
					// iterators. If not, keep backtracking up one level.
					if (iterator.hasNext()) {
						m_values.add(iterator.next());
						forward = true;
					}
					continue;
				}
				final Object[] valueArray = m_values.toArray();
				// Inner iterators are rebuilt from the outer values chosen so far, so inner ranges
				// may depend on them. A level that comes back empty causes backtracking and skips
				// that prefix.
				Iterator iterator = m_factories[valueCount].createIterator(valueArray);
				m_iterators[valueCount] = iterator;
				if (iterator.hasNext() == false) {
					forward = false;
					continue;
				}
				m_values.add(iterator.next());
				if (m_values.size() == m_factories.length) {
					break;
				}
			}
		}
	}

	/**
	 *@brief This indicates whether there are more products in the Iterator
	 *@return true if there are more products; false otherwise
	 */
	public boolean
	hasNext() {
		return m_hasNext;
	}


 	/**
 	 *@brief This gets the next combination of values
 	 *@return the next combination, or null if there are no more.
 	 */
	public Object[] next() {
		Object[] values = null;
		if (m_hasNext) {
			// Returns a copy, so the caller may keep it after the next call.
			values = m_values.toArray();
			findNext();
		}
		return values;
	}


 	//Iterator Factories
 	private IIteratorFactory[]           m_factories;

 	//Iterators
 	private Iterator[]                   m_iterators;

 	//Values of last return
 	private List                         m_values    = new ArrayList();

 	//Whether there are more rows to iterate over
 	private boolean                    	 m_hasNext   = true;
}
