package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Arrays;

/**
 * Column of 64-bit longs stored one per row.
 */
public class LongColumn extends AbstractColumn implements Column {
	private long[] data;
	
	public LongColumn(Span span) {
		super(span);
	}
	
	public void loadIntoMemory() throws PassMarkException {
		data = new long[span.getRowCount()];
		store.read(data, span.getRowStart());
	}
	
	// returns the first row holding the value, or -1
	public int queryFirst(Object val) {
		// return -1 if the value is not a Long
		if (null == val || false == val instanceof Long)
			return -1;
		// return -1 if the column is not in memory
		if (Span.FLAGS_LOC_MEMORY != (span.getFlags() & Span.FLAGS_LOCATION_MASK))
			return -1;
		long val2 = ((Long) val).longValue();
		// use the more efficient binary search if the column is a
		// sorted unique key; otherwise, use a linear search.
		if (Span.FLAGS_UNIQUE_KEY ==
			(span.getFlags() & Span.FLAGS_UNIQUE_KEY))
		{
			// Binary search is correct only on ascending unique data.
			int i = Arrays.binarySearch(data, val2);
			return (i >= 0 ? i : -1);
		}
		else {
			// Linear scan returns the lowest matching row when values repeat.
			for (int i = 0; i < span.getRowCount(); i++)
				if (data[i] == val2)
					return i;
		}
		return -1;
	}
	
	public Object get(int rowNum) throws PassMarkException {
		if (rowNum < 0 || rowNum >= span.getRowCount())
			return null;
		// Any memory-location bit sends the read to the array; otherwise the value is read from
		// the store.
		if (0 != (span.getFlags() & Span.FLAGS_LOC_MEMORY))
			return new Long(data[rowNum]);
		// Multiply is done in long so large row numbers do not overflow.
		long offset = span.getRowStart() +
			(long) span.getSpanEntrySize() * rowNum;
		DataSource.Cursor c = store.createCursor(offset);
		return new Long(c.readLong());
	}
}
