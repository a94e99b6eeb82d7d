package com.taldania.utils.newmemdb;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.memdb.DataSource;
import com.taldania.utils.memdb.ISchema;
import com.rsa.csd.api.PassMarkException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/** An implementation of ISchema which supports the file format of version 0.1.*/
public class Schema implements ISchema {
  private static final Logger logger = Logger.getLogger(Schema.class);
  /** Version number the code considers to be transitional between different versions of the
   * database.*/
  public static final int VERSION_TRANSITION = 0;
  /** Milliseconds in six months.*/
  private static final long SIX_MONTHS = 183L*24L*60L*60L*1000L;
  /** First four bytes of a valid database.*/
  private static final int DB_MAGIC = 0x3ccd8e00;
  /** Granularity at which the checksum of a file is calculated in bytes.*/
  private static final int CHUNK_SIZE = 4096;
  /** Major version.  The only major version the code supports is zero.*/
  private static final int MAJOR_VERSION = 0;
  /** Minor version number.*/
  private static final int MINOR_VERSION = 1;
  /** Header presented by Data Stores of class STORE.*/
  private static final int STORE_HEADER_SIZE = 4 + 4 + 2 + 2 + 4;
  /** Size of the schema header: timestamp and version.*/
  private static final int SCHEMA_HEADER_SIZE = 8 + 4;
  /** The Tables in the schema, keyed by name.*/
  private Map tables;
  /** Version number read from file, or VERSION_TRANSITION during loading.*/
  private int version;
  /** Timestamp read from file, or null if not yet set.*/
  private Date timestamp;
  /** Mutex to prevent reading a partially initialized schema.*/
  private Object updateMutex;
  /** Span containing the schema itself.*/
  private Span span; 

  /** Constructs a new Schema.  The schema is unused until it is loaded by load.*/
  public Schema() {
    tables = new HashMap();
    version = VERSION_TRANSITION;
    timestamp = null;
    updateMutex = new Object();
  }

  /** Finds the schema version number.
   * Returns 0 if the schema is incomplete.
   * @return The version number of this schema.*/
  public int getVersion() {
    return version;
  }
  
  /** Finds the timestamp of the schema.
   * Returns null if the schema has not been loaded.
   * @return The timestamp of this schema.*/
  public Date getTimestamp() {
    return timestamp;
  }

  /** Validates the header of a data store.  This is not the same as the schema since the data
   * store has a few extra fields not in the schema itself.
   * @param store   Binary data from an instance of a new memory database.
   * @param docType The class of document expected in the new datastore.
   * @param testFast If false, will checksum the datastore.
   * @return        True if the header is valid, false if it is not or it has the wrong checksum if
   *                the checksum test is enabled.
   * @throws PassMarkException if something unexpected happened when validating the header. */
  public boolean validate(DataSource store,int docType,boolean testFast) throws PassMarkException {
    if(null==store) {
      logger.warn("Null datastore.");
      return false;
    } //if
    DataSource.Cursor cursor=store.createCursor(0);
    // The header is read in order: magic, checksum, major version, minor version, document type;
    // the cursor advances with each read, so reordering these reads misaligns every later field.
    if(DB_MAGIC!=cursor.readInt()) {
      logger.warn("Encountered bad magic number in datastore.");
      return false;
    } //if
    int checksum=cursor.readInt();
    if(!testFast) {
      long size=store.getSize();
      long currSum=0;
      long offset;
      long chunk;
      byte chunkbuf[]=new byte[CHUNK_SIZE];
      // The checksum covers every byte after the magic and checksum fields (offset 8 onward), so
      // the stored checksum never contributes to its own sum.
      for(offset=cursor.getPosition();offset<size;offset+=chunk) {
        chunk=size-offset;
        if(chunk>CHUNK_SIZE) {
          chunk=CHUNK_SIZE;
        } else {
          // The last partial chunk gets an exactly sized buffer so the read does not ask for bytes
          // past the end; e.g. size 10000 gives chunks of 4096, 4096 and 1808.
          chunkbuf=new byte[(int)chunk];
        } //if
        store.read(chunkbuf,offset);
        for(int index=0;index<chunk;++index) {
          currSum+=chunkbuf[index]&0xff;
        } //for
        // The sum is kept to 32 bits after each chunk so it matches the stored int; chunk sums
        // cannot overflow a long before masking.
        currSum &= 0xffffffffL;
      } //for
      if((int)currSum!=checksum) {
        logger.warn("Datastore checksum evaluates to "+(int)currSum+"; expected "+checksum+".");
        return false;
      } //if
    } //if
    if(MAJOR_VERSION!=cursor.readShort()) {
      logger.warn("Datastore major version is not compatible with current code.");
      return false;
    } //if
    // A newer minor version is only logged; an older or equal one passes silently.
    if(MINOR_VERSION<cursor.readShort()) {
      logger.warn("Datastore minor version is newer than code - it should work, but check logs.");
    } //if
    int docSpecType=cursor.readInt();
    // Test document flag
    if((docType&0x40000000)
        !=(docSpecType&0x40000000)) {
      logger.warn("This is a test document - it should not be used in a production system.");
      return false;
    } //if
    // Delta document flag
    if(0!=(docSpecType&0x80000000)) {
      if(0==(docType&0x80000000)) {
        logger.warn("This is a delta to be applied to another datastore."
                    +"  It cannot be used as a datastore itself.");
        return false;
      } //if
    } //if
    // Document class
    if((docSpecType&0xff)
        !=(docType&0xff)) {
      logger.warn("Datastore does not contain expected document class.");
      return false;
    } //if
    return true;
  } //validate

  /** Loads the schema.  The data must have come from a valid database.
   * @param store   Connection to the data source.
   * @param docType The class of document expected in the datastore.
   * @param allowPartialAccess True iff it is permissible to access the datastore while it is being
   *                           loaded.
   * @throws PassMarkException if the file isn't valid. */
  public void load(DataSource store,int docType,boolean allowPartialAccess)
  throws PassMarkException {
    if(null==store) {
      logger.warn("Null channel passed to Schema.load - ignoring.");
      return;
    } //if
    // Load runs only the fast check, so the checksum is never verified here.
    if(false==validate(store,docType,true)) {
      logger.error("Datastore fails basic sanity checks!");
      AlarmLogger.alarmEvent(AlarmLogger.DATASTORE,
          "Datastore for in-memory database of type "+docType+" fails basic sanity checks");
      throw new PassMarkException("Datastore fails basic sanity checks!");
    } //if
    synchronized(updateMutex) {
      // The schema header (8-byte timestamp, 4-byte version) follows the 16-byte store header, and
      // the schema span follows that at offset 28.
      DataSource.Cursor cursor=store.createCursor(STORE_HEADER_SIZE);
      Date newStamp=new Date( cursor.readLong() );
      if(allowPartialAccess) {
        // Setting the version to VERSION_TRANSITION tells readers the schema is mid-update;
        // without partial access the old version stays visible until the swap below.
        version=VERSION_TRANSITION;
      } //if
      int newVersion=cursor.readInt();
      span=new Span();
      span.load(store,STORE_HEADER_SIZE+SCHEMA_HEADER_SIZE);
      // The schema span must carry the table type bit; the test is a bit test, so other bits may
      // also be set.
      if(0==(Span.TYPE_TABLE&span.getSpanType())) {
        AlarmLogger.alarmEvent(AlarmLogger.DATASTORE,
            "Datastore for in-memory database of type "+docType+" contains corrupt schema");
        throw new PassMarkException("Encountered unexpected span type "+span.getSpanType()
                                    +" when reading schema");
      } //if
      int index;
      Table table;
      Map newTables=new HashMap();
      // Tables are loaded last to first, so each table can find the tables that follow it in
      // newTables when building foreign key links.
      for(index=span.getRowCount()-1;index>=0;--index) {
        table=new Table();
        table.load(store,span.getRowStart()+index*span.getSpanEntrySize(),newTables);
        if(allowPartialAccess) {
          // With partial access each table also goes into the live map as it loads; getTable is
          // not synchronized, so callers may see a mix of old and new tables until the swap.
          tables.put(table.getName(),table);
        } //if
        newTables.put(table.getName(),table);
      } //for
      // The map, timestamp and version are replaced together only after every table loaded; an
      // exception above leaves the previous tables in place.
      tables=newTables;
      timestamp=newStamp;
      version=newVersion;
    } //synchronized
  } //load

  /** Looks up a table by name.
   * @param tableName The name of the table.
   * @return          The table, or null if such a table does not exist. */
  public Table getTable(String tableName) {
    return (Table)tables.get(tableName);
  } //getTable
  
  /**
   * Returns string that represents structure of database schema
   * 
   * @return  structure of schema
   */
  public String toString() {
    Collection coll = tables.values();
    String tablesStructre = "";
    for (Iterator iter = coll.iterator(); iter.hasNext();) {
      tablesStructre += "\n\t {" + ((Table) iter.next()).toString() + " }";
    }
    // Throws if called before a successful load, because span is still null.
    return span.toString() + tablesStructre;
  }//toString
} //class Schema
