/*
 * Reads each row as one byte boxed in a Byte, relying on the base class for the bounds check and
 * the entry offset.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class ByteColumn extends AbstractColumn {
	public ByteColumn(Span span) {
		super(span);
	}

	public int queryFirst(Object value) {
		if ((null == value) || (!(value instanceof Byte))) {
			return -1;
		}
		
		if (512 != (this.span.getFlags() & 0x300)) {
			return -1;
		}

		return -1;
	}
	
	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		return new Byte(cursor.readByte());
	}
}
