package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Arrays;

/**
 * Column of 32-bit ints stored one per row.
 */
public class IntColumn extends AbstractColumn implements Column {
	private int[] data;

	public IntColumn(Span span) {
		super(span);
	}

	public void loadIntoMemory() throws PassMarkException {
		data = new int[span.getRowCount()];
		store.read(data, span.getRowStart());
	}

	// returns the first row holding the value, or -1
	public int queryFirst(Object val) {
		// return -1 if the value is not an Integer
		if (null == val || false == val instanceof Integer)
			return -1;
		// return -1 if the column is not in memory
		if (Span.FLAGS_LOC_MEMORY != (span.getFlags() & Span.FLAGS_LOCATION_MASK))
			return -1;
		int val2 = ((Integer) val).intValue();
		// use the more efficient binary search if the column is a
		// sorted unique key; otherwise, use a linear search.
		if (Span.FLAGS_UNIQUE_KEY == (span.getFlags() & Span.FLAGS_UNIQUE_KEY)) {
			// Valid only for ascending data; the unique-key flags are taken as the promise of that
			// order.
			int i = Arrays.binarySearch(data, val2);
			return (i >= 0 ? i : -1);
		} else {
			// Scan bound is the span's row count, so the array must have been loaded for that same
			// count.
			for (int i = 0; i < span.getRowCount(); i++)
				if (data[i] == val2)
					return i;
		}
		return -1;
	}
	
	public Object get(int rowNum) throws PassMarkException {
		if (rowNum < 0 || rowNum >= span.getRowCount())
			return null;
		// Only the memory bit is tested, so archive-only columns read each value from the store.
		if (0 != (span.getFlags() & Span.FLAGS_LOC_MEMORY))
			return new Integer(data[rowNum]);
		// Offset is computed in long to avoid int overflow on large row numbers.
		long offset = span.getRowStart() +
			(long) span.getSpanEntrySize() * rowNum;
		DataSource.Cursor c = store.createCursor(offset);
		return new Integer(c.readInt());
	}
}
