package com.taldania.utils.newmemdb;

import com.taldania.utils.memdb.DataSource;
import com.rsa.csd.api.PassMarkException;

import org.apache.log4j.Logger;

/**
 * Fixed-size descriptor for a table or column: a 30-byte name, four ints and a long, 54 bytes in
 * all, read in that order by load.
 */
public class Span {
  private static final Logger logger = Logger.getLogger(Span.class);
  /** Column contains no duplicates of data.*/
  public static final int FLAGS_UNIQUE=4<<12;
  /** Column is presorted if a column.*/
  public static final int FLAGS_SORTED=2<<12;
  /** Column is both unique and sorted.*/
  public static final int FLAGS_UNIQUE_KEY=FLAGS_UNIQUE|FLAGS_SORTED;
  /** This is used to indicate a deleted span.*/
  public static final int FLAGS_TO_BE_REMOVED=2<<11;
  /** Bitmask for location flags.*/
  public static final int FLAGS_LOCATION_MASK=3<<8;
  /** Column/table is archived.*/
  public static final int FLAGS_LOC_ARCHIVE=1<<8;
  /** Column/table is resident in memory.*/
  public static final int FLAGS_LOC_MEMORY=2<<8;
  /** Column is a cache.*/
  public static final int FLAGS_LOC_CACHE=FLAGS_LOC_ARCHIVE|FLAGS_LOC_MEMORY;

  /** Flag used for spans describing tables.*/
  public static final int TYPE_TABLE=1<<15;
  /** Flag used for spans describing columns.*/
  public static final int TYPE_COLUMN=1<<14;

  /** Type defined by presence of a primary key.*/
  public static final int TYPE_PRIMARY_KEY=1<<13;
  /** Type defined by presence of a foreign key.*/
  public static final int TYPE_FOREIGN_KEY=1<<12;

  /** Mask for base type.*/
  public static final int PRIMITIVE_TYPE_MASK=255;
  /** No primitive type.*/
  public static final int TYPE_NONE=0;
  /** Byte type.*/
  public static final int TYPE_BYTE=1;
  /** Short type.*/
  public static final int TYPE_SHORT=2;
  /** Int type.*/
  public static final int TYPE_INT=4;
  /** Long type.*/
  public static final int TYPE_LONG=8;
  /** Float type.*/
  public static final int TYPE_FLOAT=16+4;
  /** Double type.*/
  public static final int TYPE_DOUBLE=16+8;
  /** Fixed length string type.*/
  public static final int TYPE_FIXED_STR=32;
  /** Variable length string type.*/
  public static final int TYPE_VARIABLE_STR=32+1;
  /** Ranged int type.*/
  public static final int TYPE_RANGED_INT=32+8;
  /** Coordinate type.*/
  public static final int TYPE_COORDINATE=32+24;
  /** Length of a span in bytes*/
  private static final int SPAN_LENGTH=30+4*4+8;
  /** Length of a span name in bytes.*/
  private static final int NAME_LENGTH=30;
  /** The name of the data stored in this span.*/
  private String name;
  /** Flags for this span.*/
  private int flags;
  /** The size of each entry in this span in bytes.*/
  private int spanEntrySize;
  /** Type of data in this span.*/
  private int spanType;
  /** Number of rows in this span.*/
  private int rowCount;
  /** First row in this span.*/
  private long rowStart;
  
  /** Constructs a null span.*/
  public Span() {
    name=null;
    flags=0;
    spanEntrySize=0;
    spanType=TYPE_NONE;
    rowCount=0;
    // -1 marks a span whose rows have not been located.
    rowStart=-1;
  } //Span
  
  /** Constructs a span with the specified values.
   * @param name    The name of the span.
   * @param flags   The flags of the span.
   * @param entrySize
   *                Length of each entry in the span in byte.
   * @param type    The type of data stored in each entry in the span.
   * @param rowCount
   *                The number of entries in the span.
   * @param rowStart
   *                The first entry in the span.
   */
  public Span(String name,int flags,int entrySize,int type,int rowCount,long rowStart) {
    this.name=name;
    this.flags=flags;
    spanEntrySize=entrySize;
    spanType=type;
    this.rowCount=rowCount;
    this.rowStart=rowStart;
  } //Span
    
  /**
   * Returns the length of a span in bytes.
   */
  public static int getLength() {
    return SPAN_LENGTH;
  } //getLength

  /** Loads the span from the data source at the given offset. */
  public void load(DataSource source,long offset) throws PassMarkException {
    // Field order here must match SPAN_LENGTH: name, flags, entry size, type, row count, then the
    // 8-byte row start.
    DataSource.Cursor cursor = source.createCursor(offset);
    name = cursor.readString(NAME_LENGTH);
    flags = cursor.readInt();
    spanEntrySize=cursor.readInt();
    spanType=cursor.readInt();
    rowCount = cursor.readInt();
    rowStart = cursor.readLong();
  } //load

  /** Returns the name of this span.*/
  public String getName() { return name; }
  /** Returns the flags for this span.*/
  public int getFlags() { return flags; }
  /** Returns the rowCount of this span.*/
  public int getRowCount() { return rowCount; }
  /** Returns the rowStart of this span.*/
  public long getRowStart() { return rowStart; }
  /** Returns the entrySize of this span.*/
  public int getSpanEntrySize() {  return spanEntrySize; }
  /** Returns the type of this span.*/
  public int getSpanType() {  return spanType; }

  /**
   * Returns string representation of spanType.
   * 
   * @param spanType type of a span
   * @return         string representation of spanType
   *         
   * @throws PassMarkException
   */
  public static String spanTypeToString(int spanType) throws PassMarkException{
    String result="";
    if(TYPE_PRIMARY_KEY==(spanType&TYPE_PRIMARY_KEY)) {
      result+="TYPE_PRIMARY_KEY | ";
      // Each recognised bit is cleared once reported, so whatever is left at the end is shown as
      // unknown flags.
      spanType&=~TYPE_PRIMARY_KEY;
    } //if
    if(TYPE_FOREIGN_KEY==(spanType&TYPE_FOREIGN_KEY)) {
      result+="TYPE_FOREIGN_KEY | ";
      spanType&=~TYPE_FOREIGN_KEY;
    } //if
    if(TYPE_COLUMN==(spanType&TYPE_COLUMN)) {
      result+="TYPE_COLUMN  | ";
      spanType&=~TYPE_COLUMN;
    } //if
    
    // The low 8 bits hold one primitive type value, not independent bits; e.g. TYPE_DOUBLE is 24,
    // which is 16 plus 8.
    switch(spanType&PRIMITIVE_TYPE_MASK) {
    case TYPE_NONE:
      break;
    case TYPE_BYTE:
      result+="TYPE_BYTE";
      break;
    case TYPE_SHORT:
      result+="TYPE_SHORT";
      break;
    case TYPE_INT:
      result+="TYPE_INT";
      break;
    case TYPE_LONG:
      result+="TYPE_LONG";
      break;
    case TYPE_FLOAT:
      result+="TYPE_FLOAT";
      break;
    case TYPE_DOUBLE:
      result+="TYPE_DOUBLE";
      break;
    case TYPE_FIXED_STR:
      result+="TYPE_FIXED_STR";
      break;
    case TYPE_VARIABLE_STR:
      result+="TYPE_VARIABLE_STR";
      break;
    case TYPE_RANGED_INT:
      result+="TYPE_RANGED_INT";
      break;
    case TYPE_COORDINATE:
      result+="TYPE_COORDINATE";
      break;
    default:
      result+="<unknown primitive type "+(spanType&PRIMITIVE_TYPE_MASK)+">";
      break;
    } //switch
    spanType&=~PRIMITIVE_TYPE_MASK;
    
    if(TYPE_TABLE==(spanType&TYPE_TABLE)) {
      result+="TYPE_TABLE";
      spanType&=~TYPE_TABLE;
    } //if
    
    if(0!=spanType) {
      result+=" | <unknown flags "+Integer.toHexString(spanType)+">";
    } //if
    return result;
  } //spanTypeToString

  /**
   * Returns string representation of spanFlags.
   * 
   * @param spanFlags flags of the span
   * @return         string representation of spanFlags
   *         
   * @throws Exception
   */
  public static String spanFlagsToString(int spanFlags) throws Exception{
    String result="";
    if(FLAGS_UNIQUE==(spanFlags&FLAGS_UNIQUE)) {
      result+="FLAGS_UNIQUE | ";
      spanFlags&=~FLAGS_UNIQUE;
    } //if
    
    if(FLAGS_SORTED==(spanFlags&FLAGS_SORTED)) {
      result+="FLAGS_SORTED | ";
      spanFlags&=~FLAGS_SORTED;
    } //if
    
    if(FLAGS_TO_BE_REMOVED==(spanFlags&FLAGS_TO_BE_REMOVED)) {
      result+="FLAGS_TO_BE_REMOVED | ";
      spanFlags&=~FLAGS_TO_BE_REMOVED;
    } //if
    
    // The two location bits form one of four states; CACHE is both bits set, so it must be matched
    // as a value rather than as separate bits.
    switch(spanFlags&FLAGS_LOCATION_MASK) {
    case 0:
      break;
    case FLAGS_LOC_ARCHIVE:
      result+="FLAGS_LOC_ARCHIVE";
      break;    
    case FLAGS_LOC_MEMORY:
      result+="FLAGS_LOC_MEMORY";
      break;    
    case FLAGS_LOC_CACHE:
      result+="FLAGS_LOC_CACHE";
      break;
    default:
      result+="<unknown location "+(spanFlags&FLAGS_LOCATION_MASK)+">";
      break;
    } //switch
    spanFlags&=~FLAGS_LOCATION_MASK;
    
    if(0!=spanFlags) {
      result+=" | <unknown flags "+Integer.toHexString(spanFlags)+">";
    } //if
    return result;
  } //spanFlagsToString
  
  public String toString(){
    try {
      return "[ name = " + name + " Flags = " + spanFlagsToString(flags) + 
            " Span Entry Size = " + spanEntrySize + " SpanType = " + spanTypeToString(spanType) +
            " Row Count = " + rowCount + " Row Start = " + rowStart + " ]";
    } catch(Exception ex ){
      // Fallback if flag or type formatting throws; the raw flag and type values are left out.
      return "[ name = " + name + " Flags = " + 
            " Span Entry Size = " + spanEntrySize + " Span Type = " + 
            " Row Count = " + rowCount + " Row Start = " + rowStart + " ]";
    }
  } //toString
  
} //class Span
