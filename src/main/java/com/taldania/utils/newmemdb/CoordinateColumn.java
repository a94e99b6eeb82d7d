/*
 * Reads each row as a coordinate pair from two consecutive floats, latitude then longitude, and
 * returns it as the memdb Coordinate type.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class CoordinateColumn extends AbstractColumn {
	public CoordinateColumn(Span span) {
		super(span);
	}

	protected void loadIntoMemory() throws PassMarkException {
		// just don't copy it
	}

	protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
		float latitude = cursor.readFloat();
		float longitude = cursor.readFloat();
		
		return new com.taldania.utils.memdb.CoordinateColumn.Coordinate(latitude, longitude);
	}
}
