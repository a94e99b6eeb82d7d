/*
 * Reads each row as an int from the cursor at its entry offset and boxes it, relying on the base
 * class for bounds checks and offset arithmetic.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class IntColumn extends AbstractColumn {
	public IntColumn(Span span) {
		super(span);
	}

	public void loadIntoMemory() throws PassMarkException {
		// just don't copy it
	}
	
	public int queryFirst(Object value) {
		if ((null == value) || (!(value instanceof Integer))) {
			return -1;
		}
		
		if (512 != (this.span.getFlags() & 0x300)) {
			return -1;
		}

		return -1;
	}
	
	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		return new Integer(cursor.readInt());
	}
	
}
