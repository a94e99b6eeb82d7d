/*
 * Column whose entries are read from the data source as strings; it adds only that per-entry read,
 * and loading into memory does nothing.
 */
package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

public class VarStringColumn extends AbstractColumn{

  public VarStringColumn(Span span) {
    super(span);
  }
  
  protected void loadIntoMemory() throws PassMarkException {
  }

  @Override
  protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
    // No length is passed here, unlike the fixed-length name read in Span.
    return cursor.readString();
  }
}
