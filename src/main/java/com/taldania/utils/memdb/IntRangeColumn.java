package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Arrays;

/**
 * Each row is a closed range stored as two ints, lower then upper, so the array is twice the row
 * count.
 */
public class IntRangeColumn extends AbstractColumn implements Column {
	private int[] data;
	public static class IntRange {
		private int lower;
		private int upper;
		
		public IntRange(int lower, int upper) {
			this.lower = lower;
			this.upper = upper;
		}
		
		public int getLower() {
			return lower;
		}
		
		public int getUpper() {
			return upper;
		}
		
		/**
		 * Comparing with an Integer matches when the value lies inside the range, so a range
		 * equals each int it holds; equals is not symmetric for Integer.
		 */
		public boolean equals(Object obj) {
			if (null == obj)
				return false;
			if (obj instanceof IntRange) {
				IntRange r2 = (IntRange) obj;
				return upper == r2.upper && lower == r2.lower;
			} else if (obj instanceof Integer) {
				int i = ((Integer) obj).intValue();
				return (upper >= i && lower <= i);
			}
			return super.equals(obj);
		}
		
		/**
		 * Ranges with swapped bounds hash alike; equal ranges still hash alike, which is what
		 * HashMap needs.
		 */
		public int hashCode() {
			return new Integer(upper).hashCode() ^
				new Integer(lower).hashCode();
		}
	}
	
	public IntRangeColumn(Span span) {
		super(span);
	}
	
	protected void loadIntoMemory() throws PassMarkException {
		// Two endcaps per row; row r sits at indices 2r and 2r+1.
		data = new int[span.getRowCount() << 1];
		store.read(data, span.getRowStart());
	}
	
	// returns the row r with v[2r] <= val <= v[2r+1], or -1
	public int queryFirst(Object val) {
		logger.debug("Querying ranged column with value " + val);
		// return -1 if the value is not an Integer
		if (null == val || false == val instanceof Integer)
			return -1;
		// return -1 if the column is not in memory
		if (Span.FLAGS_LOC_MEMORY != (span.getFlags() & Span.FLAGS_LOCATION_MASK))
			return -1;
		int val2 = ((Integer) val).intValue();
		// use the more efficient binary search if the column is a
		// sorted unique key; otherwise, use a linear search.
		if (Span.FLAGS_UNIQUE_KEY ==
			(span.getFlags() & Span.FLAGS_UNIQUE_KEY))
		{
			// Sorted endcaps of non-overlapping ranges form one ascending array, so one search
			// finds the enclosing range.
			int rowNum = Arrays.binarySearch(data, val2);
			// if we have an exact result, the returnee is the
			// endcap of a range:
			if (rowNum >= 0) {
				if (logger.isDebugEnabled())
					logger.debug("Matched range endcap " + val2);
				// and the index (row) is the number of ranges
				// that precede it, which is the number of
				// endcaps that precede it divided by 2
				// (remember we store 2 endcaps for each range).
				return rowNum >> 1;
			}
			// otherwise, it points to the insertion point of the
			// value among the endcaps; since 2 endcaps exist for
			// each range, the row is the insertion point divided
			// by 2.
			int rowWeWant = -rowNum - 1;
			// if rowWeWant is odd, it is a max-bound, i.e.
			// the upper endcap of a range, so we'll return
			// it.
			if (0 != (rowWeWant & 1)) {
				if (logger.isDebugEnabled())
					logger.debug("Found range [" + data[rowWeWant - 1] + "," + data[rowWeWant] + "] containing " + val2);
				// For 12 the insertion point is 3, which is odd: it falls inside row 1, [10,20].
				return rowWeWant >> 1;
			}
			// otherwise, there is not an enclosing range
			if (logger.isDebugEnabled())
				logger.debug("No range found containing " + val2);
			return -1;
		} else {
			logger.debug("Unable to use binary search on range");
			// Linear scan returns the first containing row even when ranges overlap.
			for (int i = 0; i < span.getRowCount(); i++)
				if (data[i << 1] <= val2 && data[(i << 1) + 1] >= val2)
					return i;
		}
		return -1;
	}
	
	public Object get(int rowNum) throws PassMarkException {
		if (rowNum < 0 || rowNum >= span.getRowCount())
			return null;
		if (0 != (span.getFlags() & Span.FLAGS_LOC_MEMORY))
			return new IntRange(data[rowNum << 1],
				data[(rowNum << 1) + 1]);
		long offset = span.getRowStart() +
			(long) span.getSpanEntrySize() * rowNum;
		DataSource.Cursor c = store.createCursor(offset);
		// On disk the lower bound comes first, then the upper.
		int i1 = c.readInt();
		int i2 = c.readInt();
		return new IntRange(i1, i2);
	}
	
	// Exposes the in-memory endcap pairs (lower, upper) of each row.
	public int[] getData() {
		// Returns the live array, not a copy; it is null until the column is loaded.
		return data;
	}
}
