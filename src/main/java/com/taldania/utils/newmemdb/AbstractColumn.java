/*
 * Base for columns whose rows are fixed-size entries in a data source: get bounds-checks the row,
 * computes the entry's offset and lets the subclass's readColumn decode it. Queries are linear
 * scans that compare each row's value with equals. They run only when the flags masked with 0x300
 * equal 512; otherwise they yield nothing, and queryFirst takes the first hit or -1.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.Column;
import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class AbstractColumn implements Column {
	protected static final Logger logger = Logger.getLogger(AbstractColumn.class);
	
	protected class QueryIterator implements Iterator {
		protected Object value;
		protected int next;
		
		/**
		 * A null value, or any other flag setting, starts the iterator already at the end, so
		 * hasNext is false at once.
		 */
		public QueryIterator(Object value) {
			if (null == value) {
				this.next = span.getRowCount();
			}
			else if (512 != (span.getFlags() & 0x300)) {
				this.next = span.getRowCount(); 
			}
			else {
				this.value = value;
				this.next = -1;
			
				findNext();
			}
		}

		private void findNext() {
			this.next++;
			
			// A row matches when the row value's equals accepts the query value, so subclasses
			// decide; for example, a range matches a contained Integer. A read error ends the
			// scan.
			while (this.next < span.getRowCount()) {
				try {
					Object rowValue = get(this.next);
					if (null != rowValue) {
						if (rowValue.equals(value)) {
							break;
						}
					}
				}
				catch (PassMarkException ex) {
					logger.warn("Encountered exception while running query:", ex);
					this.next = span.getRowCount();
					break;
				}
				
				this.next++;
			}
		}

		public void remove() {
			throw new UnsupportedOperationException("Cannot remove results from a query");
		}

		public boolean hasNext() {
			return this.next < span.getRowCount();
		}

		/**
		 * Returns null rather than throwing once the scan is exhausted.
		 */
		public Object next() {
			if (this.next >= span.getRowCount()) {
				return null;
			}
			
			Integer curr = new Integer(this.next);
			
			findNext();

			return curr;
		}
	}

	
	protected Span span;
	protected DataSource store;
	
	public AbstractColumn(Span span) {
		this.span = span;
	}
	
	public void load(DataSource store) throws PassMarkException {
		this.store = store;
		
		if (512 == (this.span.getFlags() & 0x300)) {
		}
	}

	public String getName() {
		return this.span.getName();
	}
	
	public int getType() {
		return this.span.getSpanType();
	}
	
	public int getFlags() {
		return this.span.getFlags();
	}
	
	public int queryFirst(Object value) {
		Iterator iter = query(value);
		if (iter.hasNext()) {
			return ((Integer)iter.next()).intValue();
		}
		
		return -1;
	}
	
	public Iterator query(Object value) {
		return new QueryIterator(value);
	}
	
	public String toString() {
		return "\t" + this.span.toString();
	}
	
	public Object get(int rowId) throws PassMarkException {
		if ((rowId < 0) || (rowId >= this.span.getRowCount())) {			
			return null;
		}
		
		Object value = null;
		
		// The entry size is widened to long before multiplying so large row ids cannot overflow
		// int; for example, start 100, entry size 8 and row 3 read at 124.
		long offset = this.span.getRowStart() + ((long)(this.span.getSpanEntrySize())) * rowId;
		DataSource.Cursor cursor = this.store.createCursor(offset);
		
		value = readColumn(cursor);
		
		return value;
	}
	
	protected abstract Object readColumn(DataSource.Cursor cursor) throws PassMarkException;
}
