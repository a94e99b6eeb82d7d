/*
 * Reads a string column either from a byte buffer copied from the store by loadIntoMemory or, per
 * row, from fixed-size slots read through a cursor.
 */
package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.io.UnsupportedEncodingException;

public class VarStringColumn extends AbstractColumn implements Column {
	private byte[] data;
	
	public VarStringColumn(Span span) {
		super(span);
	}

	protected void loadIntoMemory() throws PassMarkException {
		this.data = new byte[this.span.getRowCount()];
		this.store.read(data, this.span.getRowStart());
	}
	
	public Object get(int rowId) throws PassMarkException {
		if ((rowId < 0) || (rowId >= this.span.getRowCount())) {			
			return null;
		}
		
		try {
			// With flag 0x200 the row id is a byte offset into the buffer, and the string runs in
			// UTF-8 to the next zero byte or the buffer end; for example, bytes a, b, 0, c, d give
			// "cd" for row 3.
			if (0 != (this.span.getFlags() & 0x200)) {
				for (int rowEndId = rowId; rowEndId < this.span.getRowCount(); ++rowEndId) {
					if (0 == data[rowEndId]) {
						return new String(this.data, rowId, rowEndId - rowId, "UTF-8");
					}
				}

				return new String(this.data, rowId, this.span.getRowCount() - rowId, "UTF-8");
			}
		
			long offset = this.span.getRowStart() + ((long)(this.span.getSpanEntrySize())) * rowId;
			DataSource.Cursor cursor = this.store.createCursor(offset);
		
			return cursor.readString();
		}
		catch (UnsupportedEncodingException ex) {
			throw new PassMarkException("Can't find UTF-8 encoder!?", ex);
		}
	}

}
