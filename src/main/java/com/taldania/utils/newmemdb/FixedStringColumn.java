/*
 * Reads each row as a string exactly as long as the column's entry size, taken from the cursor at
 * the row's offset.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class FixedStringColumn extends AbstractColumn {
	public FixedStringColumn(Span span) {
		super(span);
	}
	
	protected void loadIntoMemory() throws PassMarkException {
		// just don't copy
	}
	
	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		return new String(cursor.readString(this.span.getSpanEntrySize()));
	}
}
