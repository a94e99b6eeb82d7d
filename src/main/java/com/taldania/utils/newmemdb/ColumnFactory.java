/*
 * Reads a column descriptor span at the given offset, picks the column class from its span type,
 * and loads the new column from the same store before returning it.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.Column;
import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

import org.apache.log4j.Logger;

public class ColumnFactory {
	private static final Logger logger = Logger.getLogger(ColumnFactory.class);
	
	public static Column loadColumn(DataSource store, long offset) 
	throws PassMarkException {
		Span span = new Span();
		span.load(store, offset);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Loading column " + span.getName());
		}
		
		Column column;
		
		// Only the low eight bits of the span type select the class, so higher bits do not change
		// the choice; for example, 0x0104 and 0x0004 both give an IntColumn.
		switch (span.getSpanType() & 0xff) {
			case 1:
				column = new ByteColumn(span);	
				break;
			case 2:
				column = new ShortColumn(span);
				break;	
			case 4:
				column = new IntColumn(span);
				break;
			case 20:
				column = new FloatColumn(span);
				break;
			case 24:
				throw new PassMarkException("DoubleColumn not yet implemented");
			case 8:
				column = new LongColumn(span);
				break;
			case 32:
				column = new FixedStringColumn(span);
				break;
			case 33:
				column = new VarStringColumn(span);
				break;
			case 40:
				column = new IntRangeColumn(span);
				break;
			case 56:
				column = new CoordinateColumn(span);
				break;
			default:
				throw new PassMarkException("Unrecognized span type " + span.getSpanType());
		}
		
		column.load(store);
		
		return column;
	}
}
