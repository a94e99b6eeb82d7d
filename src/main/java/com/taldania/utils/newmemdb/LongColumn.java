/*
 * Reads each row as a long from the cursor at its entry offset and boxes it, relying on the base
 * class for bounds checks and offset arithmetic.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class LongColumn extends AbstractColumn {
	public LongColumn(Span span) {
		super(span);
	}

	public void loadIntoMemory() throws PassMarkException {
		// don't do anything
	}

	public int queryFirst(Object value) {
		if ((null == value) || (!(value instanceof Long))) {
			return -1;
		}
		
		if (512 != (this.span.getFlags() & 0x300)) {
			return -1;
		}

		return -1;
	}
	
	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		return new Long(cursor.readLong());
	}
}
