/*
 * Reads each row as an inclusive integer range, lower then upper, and answers point lookups over
 * rows sorted by lower bound. An IntRange equals another range when both ends match, and equals an
 * Integer lying between its ends, which lets the base class's scan match points. queryFirst
 * searches only when the flags masked with 0x300 give 512 and both 0x6000 bits are set.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class IntRangeColumn extends AbstractColumn {
	public static class IntRange {
		private int lower;
		private int upper;
		
		public IntRange(int lower, int upper) {
			this.lower = lower;
			this.upper = upper;
		}
		
		public int getLower() { return this.lower; }
		public int getUpper() { return this.upper; }
		
		public boolean equals(Object other) {
			if (null == other) {
				return false;
			}
			
			if (other instanceof IntRange) {
				IntRange otherRange = (IntRange)other;
				return (this.upper == otherRange.upper) && (this.lower == otherRange.lower);
			}
			
			if (other instanceof Integer) {
				int value = ((Integer)other).intValue();
				return (this.upper >= value) && (this.lower <= value);
			}
			
			return super.equals(other);
		}
		
		public int hashCode() {
			return (new Integer(upper)).hashCode() ^ (new Integer(lower)).hashCode();
		}
	}
	
	public IntRangeColumn(Span span) {
		super(span);
	}

	protected void loadIntoMemory() throws PassMarkException {
		// just don't copy it
	}

	public int queryFirst(Object value) {
		logger.debug("Querying ranged column with value " + value);
		
		if ((null == value) || (!(value instanceof Integer))) {
			return -1;
		}
		
		if (512 != (this.span.getFlags() & 0x300)) {
			return -1;
		}
		
		int item = ((Integer)value).intValue();
		
		if (24576 == (this.span.getFlags() & 0x6000)) {
			return searchFile(item);
		}

		logger.debug("Unable to use binary search on range");
		return -1;
	}

	protected int searchFile(int item) {
		int pos;
		int row = -1;

		try { 
			pos = com.taldania.utils.newmemdb.Files.binarySearch(this, 0, this.span.getRowCount(), item);
			// On a miss, the candidate is the row just before the insertion point, whose lower
			// bound is below the item. For example, with rows [10,19], [20,29], [40,49], the item
			// 25 gives insertion 2 and row 1, a hit; 35 fails the upper-bound check and gives -1.
			// An item below every range makes row -1, whose null value ends in the catch and gives
			// -1.
			if (pos < 0) {
				int insertion = -pos - 1;
				row = insertion - 1;

				IntRange midVal = (IntRange)get(row);
				if (midVal.getUpper() < item) {
					return -1;
				}

				return row;
			}
		
			if (logger.isDebugEnabled()) {
				logger.debug("Matched range endcap " + item);
			}
		}
		catch (Exception ex) {
			return -1;
		}

		/* We have matched the lower bound of a range exactly; that row holds the range */
		row = pos;
		
		return row;
	}
	
	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		int lower = cursor.readInt();		
		int upper = cursor.readInt();
		
		return new IntRange(lower, upper);
	}
}
