package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Arrays;

/**
 * Column of 32-bit floats; in memory it holds one value per row, in row order.
 */
public class FloatColumn extends AbstractColumn implements Column {
	private float[] data;
	
	public FloatColumn(Span span) {
		super(span);
	}
	
	public void loadIntoMemory() throws PassMarkException {
		data = new float[span.getRowCount()];
		store.read(data, span.getRowStart());
	}
	
	// returns the first row holding the value, or -1
	public int queryFirst(Object val) {
		// return -1 if the value is not a Float
		if (null == val || false == val instanceof Float)
			return -1;
		// return -1 if the column is not in memory
		if (Span.FLAGS_LOC_MEMORY != (span.getFlags() & Span.FLAGS_LOCATION_MASK))
			return -1;
		float val2 = ((Float) val).floatValue();
		// use the more efficient binary search if the column is a
		// sorted unique key; otherwise, use a linear search.
		if (Span.FLAGS_UNIQUE_KEY ==
			(span.getFlags() & Span.FLAGS_UNIQUE_KEY))
		{
			// Binary search relies on the unique-key flags meaning the data is sorted ascending;
			// an unsorted column would give wrong misses.
			int i = Arrays.binarySearch(data, val2);
			return (i >= 0 ? i : -1);
		}
		else {
			// Compares with ==, so a NaN value never matches and -0.0 matches 0.0 here.
			for (int i = 0; i < span.getRowCount(); i++)
				if (data[i] == val2)
					return i;
		}
		return -1;
	}
	
	public Object get(int rowNum) throws PassMarkException {
		if (rowNum < 0 || rowNum >= span.getRowCount())
			return null;
		// Tests only the memory bit of the location, so a cache-located span also reads from the
		// array.
		if (0 != (span.getFlags() & Span.FLAGS_LOC_MEMORY))
			return new Float(data[rowNum]);
		// Row offset is start plus entry size times row, widened to long before multiplying so
		// large tables do not overflow int.
		long offset = span.getRowStart() +
			(long) span.getSpanEntrySize() * rowNum;
		DataSource.Cursor c = store.createCursor(offset);
		return new Float(c.readFloat());
	}
}
