/*
 * Serves a read-only table whose columns are read from a data source and which joins child tables
 * through foreign-key columns. After load, each name maps either to a local Column or to the child
 * Table that serves it. queryFirst, query and getValue therefore either read the column directly,
 * or recurse into the child and translate between child row numbers and this table's foreign-key
 * values. getRow and the inner iterators produce rows and query hits lazily, keeping one
 * look-ahead item at a time.
 */
package com.taldania.utils.memdb;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.PassMarkException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class Table implements ITable {
	private static final Logger logger = Logger.getLogger(Table.class);	
	
	/**
	 * For each child row id, it queries this table's foreign-key column for that id and yields
	 * every parent row found. For example, child hits 3 and 7, with parent rows 0 and 5 holding 3
	 * and row 2 holding 7, give 0, 5, 2.
	 */
	private class QueryIterator implements Iterator {
		private Table parent;
		private String childColumn;
		private Iterator childResults;
		private Integer next;

		private Iterator parentResults;
		
		public QueryIterator(Table parent, String childColumn, Iterator childResults) {
			this.parent = parent;
			this.childColumn = childColumn;
			this.childResults = childResults;
			
			this.parentResults = null;
			
			findNext();
		}

		private void findNext() {
			// Keeps pulling child rows while the current batch of parent rows is null or spent;
			// next stays null once the child rows run out.
			while ((null == this.parentResults) || (!this.parentResults.hasNext())) {
				if (!this.childResults.hasNext()) {
					this.next = null;
					return;
				}

				Integer nextChildRow = (Integer)this.childResults.next();
				this.parentResults = this.parent.query(childColumn, nextChildRow);
			}
			
			this.next = (Integer)parentResults.next();
		}

		public void remove() {
			throw new UnsupportedOperationException("Cannot remove rows from a query");
		}

		public boolean hasNext() {
			return null != this.next;
		}

		/**
		 * Advances only on a non-null look-ahead, so calls past the end keep returning null
		 * instead of throwing.
		 */
		public Object next() {
			Integer curr = this.next;
			
			if (null != curr) {
				findNext();
			}
			
			return curr;
		}
	}

	/**
	 * With column flag 0x200 the value is read up front and also serves as the identity; otherwise
	 * getValue reads the column on each call and the row id is the identity.
	 */
	public class Binding {
		private Column column;
		private int rowId;
		private Object value;
		
		public Binding(Column column, int rowId, Object value) {
			this.column = column;
			this.rowId = rowId;
			this.value = value;
		}

		public String getColumnName() {
			return this.column.getName();
		}

		public int getColumnType() {
			return this.column.getType();
		}
		
		public int getColumnFlags() {
			return this.column.getFlags();
		}
		
		public Object getValue() throws PassMarkException {
			if (0 != (this.column.getFlags() & 0x200)) {
				return this.value;
			}
			
			return this.column.get(this.rowId);
		}
		
		public Object getIdentifier() {
			if (0 != (this.column.getFlags() & 0x200)) {
				return this.value;
			}
			
			return new Integer(this.rowId);
		}
		
		/**
		 * Equal when column names and identifiers match, so with flag 0x200 two different rows
		 * holding the same value give equal bindings.
		 */
		public boolean equals(Object other) {
			if (null == other) {
				return false;
			}
			
			if (other instanceof Binding) {
				Binding otherBinding = (Binding)other;

				if (null == this.getColumnName()) {
					if (null != otherBinding.getColumnName()) {
						return false;
					}
				}
				else if (!this.getColumnName().equals(otherBinding.getColumnName())) {
					return false;
				}

				Object thisID = this.getIdentifier();
				Object otherID = otherBinding.getIdentifier();
				if (null == thisID) {
					return null == otherID;
				}
				
				return thisID.equals(otherID);
			}
			
			return false;
		}
		
		public int hashCode() {
			int colHash = (null == this.getColumnName()) ? 
				0 : this.getColumnName().hashCode();
			Object thisID = this.getIdentifier();

			int valueHash = (null == thisID) ? 0 : thisID.hashCode(); 
			
			return colHash ^ valueHash;
		}
	}
	
	/**
	 * Yields a binding per local column. Then, unless isDirect, it yields the bindings of the
	 * joined row in each child table, reached through this row's foreign-key value with a
	 * non-direct lookup, so grandchildren are included too.
	 */
	private class LookupIterator implements Iterator {
		private int rowId;
		private boolean isDirect;

		private Iterator localColumnIterator;
		private Iterator childTableIterator;
		private Iterator childLookupIterator;
		
		private Binding next;
		
		public LookupIterator(int rowId, boolean isDirect) {
			this.rowId = rowId;
			this.isDirect = isDirect;
			
			this.localColumnIterator = columns.values().iterator();
			this.childTableIterator = children.values().iterator();
			this.childLookupIterator = null;
			this.next = null;
			
			findNext();
		}
		
		private void findNext() {
			try {
				while (localColumnIterator.hasNext()) {
					Object target = localColumnIterator.next();
					
					// Names served by child tables share the columns map with real columns and are
					// skipped here.
					if (!(target instanceof Column)) {
						continue;
					}
				
					Column localColumn = (Column)target;
				
					// Flag 0x200 without 0x100 yields a binding only when the row has a value;
					// other columns always yield a binding, pre-read when flag 0x200 is set.
					if (512 == (localColumn.getFlags() & 0x300)) {
						Object value = localColumn.get(this.rowId);
						if (null != value) {
							this.next = new Binding(localColumn, this.rowId, value);
							return;
						}

						continue;
					}
					
					next = new Binding(localColumn, this.rowId,
						(0 != (localColumn.getFlags() & 0x200)) ? localColumn.get(this.rowId) : null);
					return;
				}

				if (this.isDirect) {
					this.next = null;
					return;
				}
			
				// Moves to the next child table only once the current child row is exhausted; a
				// child whose row yields nothing is passed over.
				if ((null == this.childLookupIterator) || (!this.childLookupIterator.hasNext())) {				
					while (this.childTableIterator.hasNext()) {
						Table child = (Table)this.childTableIterator.next();
						Column foreignKey = (Column)columns.get(child.getName());
					
						if (null == foreignKey) {
							logger.warn("Somehow joined to child " +
								"table without foreign key!?");
							continue;
						}
					
						Number childRow = (Number)foreignKey.get(this.rowId);
						if (null == childRow) {
							logger.warn("Parent table " + name + " " +
								"lookup of foreign key " + child.getName() + " " +
								"in row " + this.rowId + " failed.");
							continue;
						}
					
						this.childLookupIterator = child.getRow(childRow.intValue(), false);
						if (this.childLookupIterator.hasNext()) {
							this.next = (Binding)this.childLookupIterator.next();
							return;
						}
					}
				}
				else {
					this.next = (Binding)this.childLookupIterator.next();
					return;
				}
			}
			catch (PassMarkException ex) {
				// A read failure ends the iteration instead of escaping from hasNext or next.
				logger.warn("Value fetch error; aborting iterator:", ex);
			}
			
			this.next = null;
		}
		
		public void remove() {
			throw new UnsupportedOperationException("Can't remove an item from a row");
		}
		
		public boolean hasNext() {
			return null != this.next;	
		}
		
		public Object next() {
			Binding curr = this.next;
			
			if (null != curr) {
				findNext();
			}
			
			return curr;
		}

	}

	private String name;
	/**
	 * Maps each name to a local Column, or to the child Table for names that child serves; callers
	 * branch on this with instanceof.
	 */
	private Map columns;
	private Map children;
	
	public Table() {
		this.name = null;
		this.columns = new HashMap();
		this.children = new HashMap();
	}
	
	/**
	 * Column descriptors start at getRowStart() and lie Span.getLength() apart; for example, with
	 * start 1000 and length 32, column 2 is at 1064. A wrong span type raises an alarm and throws
	 * before the columns are cleared.
	 */
	public void load(DataSource store, long offset, Map children) 
	throws PassMarkException {
		Span span = new Span();
		span.load(store, offset);
		
		this.name = span.getName();
	
		if (logger.isDebugEnabled()) {
			logger.debug("Loading table " + this.name);
		}
		
		if (16384 != span.getSpanType()) {
			AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, 
				"Datastore for in-memory database contains corrupt table " + this.name);
			throw new PassMarkException("Encountered wrong span type when reading table " + this.name);
		}
		
		long columnOffset = span.getRowStart();
		
		this.columns.clear();
		
		for (int index = 0; index < span.getRowCount(); ++index) {
			Column column = ColumnFactory.loadColumn(store, columnOffset + (index * Span.getLength()));
			String columnName = column.getName();
			this.columns.put(columnName, column);
			
			Table child = (Table)(children.get(columnName));
			if (null != child) {
				// A column named after a child table is its foreign key, and the child's column
				// names are then routed to the child; on a name clash the last entry written wins.
				Iterator childColIter = child.getColumns();
				while (childColIter.hasNext()) {
					String childColName = (String)childColIter.next();
					this.columns.put(childColName, child);
				}
			
				this.children.put(child.getName(), child);
			}
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public Iterator getColumns() {
		return this.columns.keySet().iterator();
	}
	
	/**
	 * With isDirect only local columns count; otherwise names served by a child count too.
	 */
	public boolean hasColumn(String name, boolean isDirect) {	
		Object target = this.columns.get(name);
		
		if (null == target) {
			return false;
		}
		
		if (!(isDirect) || (target instanceof Column)) {
			return true;
		}
		
		return false;
	}
	
	public Object getPlan(String name) {
		return this.columns.get(name);
	}
	
	/**
	 * For a child column, finds the child's first hit, then the first row here whose foreign key
	 * equals that row number; returns -1 when either step finds nothing.
	 */
	public int queryFirst(String columnName, Object keyValue) {
		Object target = this.columns.get(columnName);
	
		if (null == target) {
			return -1;
		}
		
		if (target instanceof Column) {
			Column column = (Column)target;
			return column.queryFirst(keyValue);
		}
		
		Table child = (Table)target;
		int childRow = child.queryFirst(columnName, keyValue);
		if (-1 == childRow) {
			return -1;
		}
		
		Column column = (Column)this.columns.get(child.getName());
		return column.queryFirst(new Integer(childRow));
	}
	
	/**
	 * Returns null for unknown names. A child column whose child query gives null is dropped from
	 * the map, so later calls treat it as unknown.
	 */
	public Iterator query(String columnName, Object keyValue) {
		Object target = this.columns.get(columnName);
	
		if (null == target) {
			return null;
		}

		if (target instanceof Column) {
			Column column = (Column)target;
			return column.query(keyValue);
		}

		Table child = (Table)target;
		Iterator childIter = child.query(columnName, keyValue);
		if (null == childIter) {
			logger.warn("Removing vanished column " + columnName + " from cache " + 
				"for table " + this.name);
			this.columns.remove(columnName);
			return null;
		}
		
		return new QueryIterator(this, child.getName(), child.query(columnName, keyValue));
	}	
	
	/**
	 * For a child column, reads this row's foreign key (the child row number), then reads the
	 * column from that child row; a missing key gives null.
	 */
	public Object getValue(String columnName, int rowId) throws PassMarkException {
		Object target = this.columns.get(columnName);
	
		if (null == target) {
			return null;
		}
	
		if (target instanceof Column) {
			Column column = (Column)target;
			return column.get(rowId);
		}
	
		Table child = (Table)target;
		Number childRow = (Number)getValue(child.getName(), rowId);
		if (null == childRow) {
			return null;
		}
		
		return child.getValue(columnName, childRow.intValue());
	}

	public Iterator getRow(int rowId, boolean isDirect) {
		return new LookupIterator(rowId, isDirect);
	}

}
