package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

/** A column which represents short integers.
 */
public class ShortColumn extends AbstractColumn {

  /** Constructs a column based on the span which defines it.
   * @param span    The span which describes the column.
   */
  public ShortColumn(Span span) {
    super(span);
  } //ShortColumn

  /**
   * Column in memory - no action at the moment, as data is stored in short format.
   */
  public void loadIntoMemory() throws PassMarkException {
  } //loadIntoMemory

  /** Lookup by value is not supported for this column.
   * @param key The row value desired in this column.
   * @return    Always -1.
   */
  public int queryFirst(Object key) {
    // Every path returns -1; the type and location checks change nothing about the result.
    if(null==key||!(key instanceof Short)) {
      return -1;
    } //if
    if(Span.FLAGS_LOC_MEMORY!=(span.getFlags()&Span.FLAGS_LOCATION_MASK)) {
      return -1;
    } //if
    return -1;
  } //queryFirst

  /** Reads an entry of the column.
   * @param cursor  The location in the data source from which to read.
   * @return        The value read as a short.
   */
  protected Object readColumn(DataSource.Cursor cursor) throws PassMarkException {
    // Reads two bytes and boxes them so callers always receive a Short.
    return new Short(cursor.readShort());
  } //readColumn

} //ShortColumn
