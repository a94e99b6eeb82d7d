/*
 * Binary search over a column of integer ranges sorted by lower bound. It returns the row whose
 * lower bound equals the key, or minus one minus the insertion point.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.Column;
import com.rsa.csd.api.PassMarkException;

public class Files {
	public static int binarySearch(Column column, int fromIndex, int toIndex, int key) 
	throws PassMarkException {
		int low = fromIndex;
		int high = toIndex - 1;
		
		while (low <= high) {
			int mid = (low + high) >>> 1;
			IntRangeColumn.IntRange midVal = (IntRangeColumn.IntRange)column.get(mid);

			if (midVal.getLower() < key) {
				low = mid + 1;
			}
			else if (midVal.getLower() <= key) {
				return mid;
			}
			else {
				high = mid - 1;
			}
		}
		
		return -(low + 1);  // key not found.
	}
	
	
}
