package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Arrays;

public class ShortColumn extends AbstractColumn implements Column {
	private short[] data;
	
	public ShortColumn(Span span) {
		super(span);
	}
	
	public void loadIntoMemory() throws PassMarkException {
		data = new short[span.getRowCount()];
		store.read(data, span.getRowStart());
	}
	
	// returns the first row holding the value, or -1
	public int queryFirst(Object val) {
		// return -1 if the value is not a Short
		if (null == val || false == val instanceof Short)
			return -1;
		// return -1 if the column is not in memory
		if (Span.FLAGS_LOC_MEMORY != (span.getFlags() & Span.FLAGS_LOCATION_MASK))
			return -1;
		short val2 = ((Short) val).shortValue();
		// use the more efficient binary search if the column is a
		// sorted unique key; otherwise, use a linear search.
		if (Span.FLAGS_UNIQUE_KEY ==
			(span.getFlags() & Span.FLAGS_UNIQUE_KEY))
		{
			int i = Arrays.binarySearch(data, val2);
			return (i >= 0 ? i : -1);
		}
		else {
			for (int i = 0; i < span.getRowCount(); i++)
				if (data[i] == val2)
					return i;
		}
		return -1;
	}
	
	public Object get(int rowNum) throws PassMarkException {
		if (rowNum < 0 || rowNum >= span.getRowCount())
			return null;
		if (0 != (span.getFlags() & Span.FLAGS_LOC_MEMORY))
			return new Short(data[rowNum]);
		long offset = span.getRowStart() +
			(long) span.getSpanEntrySize() * rowNum;
		DataSource.Cursor c = store.createCursor(offset);
		return new Short(c.readShort());
	}
}
