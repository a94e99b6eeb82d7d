package com.taldania.utils.newmemdb;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.memdb.Column;
import com.taldania.utils.memdb.DataSource;
import com.taldania.utils.memdb.ITable;
import com.rsa.csd.api.PassMarkException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class Table implements ITable{

  private static final Logger logger = Logger.getLogger(Table.class);
  /** Iterates over a query based on a column which is not locally resident.*/
  private class QueryIterator implements Iterator {
    private Table parent;
    private String childColumn;
    private Iterator childResults;
    private Integer next;
    private Iterator parentResults;
    
    public QueryIterator(Table parent,String childColumn,Iterator childResults) {
      this.parent=parent;
      this.childColumn=childColumn;
      this.childResults=childResults;
      parentResults=null;
      // Looks ahead one result so hasNext is just a null test; next returns null once exhausted
      // instead of throwing.
      findNext();
    } //QueryIterator
    
    private void findNext() {
      // Skips child rows with no matching parent rows. query may return null for an unknown
      // column, which would make hasNext throw here.
      while( (null==parentResults)||(!parentResults.hasNext()) ) {
        if(!childResults.hasNext()) {
          next=null;
          return;
        } //if
        Integer nextChildRow=(Integer)childResults.next();
        parentResults=parent.query(childColumn,nextChildRow);
      } //while
      next=(Integer)parentResults.next();
    } //findNext
    
    public void remove() {
      throw new UnsupportedOperationException("Cannot remove rows from a query");
    } //remove
    
    public boolean hasNext() {
      return null!=next;
    } //hasNext
    
    public Object next() {
      Integer curr=next;
      if(null!=curr) {
        findNext();
      } //if
      return curr;
    } //next
    
  } //class QueryIterator

  /** A column holding data in a particular row.*/
  public class Binding {
    private Column column;
    private int rowId;
    private Object value;
    
    public Binding(Column column,int rowId,Object value) {
      this.column=column;
      this.rowId=rowId;
      this.value=value;
    } //Binding
    
    /** Returns the name of the binding.*/
    public String getColumnName() {
      return column.getName();
    } //getColumnName

    /** Returns the type of the column.*/
    public int getColumnType() {
      return column.getType();
    } //getColumnType

    /** Returns the flags of the column.*/
    public int getColumnFlags() {
      return column.getFlags();
    } //getColumnFlags

    /** Returns the value of the binding.*/
    public Object getValue() throws PassMarkException {
      // Memory-resident columns keep the value fetched at creation; any other column reads it
      // again on each call.
      if( 0!=(column.getFlags()&Span.FLAGS_LOC_MEMORY) ) {
        return value;
      } //if
      return column.get(rowId);
    } //getValue

    /** Returns the identifier of the binding.*/
    public Object getIdentifier() {
      // Identity is the value for memory columns and the row id otherwise, so equals and hashCode
      // use the same rule.
      if( 0!=(column.getFlags()&Span.FLAGS_LOC_MEMORY) ) {
        return value;
      } //if
      return new Integer(rowId);
    } //getIdentifier

    /** Returns whether the binding is equivalent to another.*/
    public boolean equals(Object other) {
      if(null==other) {
        return false;
      }
      if(other instanceof Binding) {
        Binding otherBinding=(Binding)other;
        if( (null==getColumnName())?(null==otherBinding.getColumnName()):
              getColumnName().equals(otherBinding.getColumnName()) ) {
          Object thisID=getIdentifier();
          Object otherID=otherBinding.getIdentifier();
          return (null==thisID)?(null==otherID):thisID.equals(otherID);
        } //if
      } //if
      return false;
    } //equals
    
    /** Returns the hash code of the binding.*/
    public int hashCode() {
      int colHash=(null==getColumnName())?0:getColumnName().hashCode();
      Object thisID = getIdentifier();
      int valueHash=(null==thisID)?0:thisID.hashCode();
      return colHash^valueHash;
    } //hashCode
  } //inner class Binding

  /** Iterates over the bindings of a row, including those of child tables. */
  private class LookupIterator implements Iterator {

    private int rowId;
    private boolean isDirect;
    private Iterator localColumnIterator;
    private Iterator childTableIterator;
    private Iterator childLookupIterator;
    private Binding next;

    public LookupIterator(int rowId,boolean isDirect) {
      this.rowId=rowId;
      this.isDirect=isDirect;
      // The column map also holds child Table entries keyed by their column names; these are
      // skipped because children are walked separately.
      localColumnIterator=columns.values().iterator();
      childTableIterator=children.values().iterator();
      childLookupIterator=null;
      next=null;
      findNext();
    } //LookupIterator

    private void findNext() {
      try {
        Column localColumn;
        while(localColumnIterator.hasNext()) {
          Object holdingBin = localColumnIterator.next();
          if( !(holdingBin instanceof Column) ){
            continue;
          }
          localColumn=(Column)holdingBin;
          //expensive: could be optimized by caching local IDs.
          if( Span.FLAGS_LOC_MEMORY!=(localColumn.getFlags()&Span.FLAGS_LOCATION_MASK) ) {
            next=new Binding(localColumn,rowId,
                (0!=(localColumn.getFlags()&Span.FLAGS_LOC_MEMORY))?localColumn.get(rowId):null);
            return;
          } //if
          Object value=localColumn.get(rowId);
          // Null values in memory columns are skipped, so a row yields no binding for them.
          if(null==value) {
            continue;
          } //if
          next=new Binding(localColumn,rowId,value);
          return;
        } //while
        // A direct lookup stops after the local columns and does not follow foreign keys into
        // child tables.
        if(isDirect) {
          next=null;
          return;
        } //if
        if( (null!=childLookupIterator)&&childLookupIterator.hasNext() ) {
          next=(Binding)childLookupIterator.next();
          return;
        } //if
        Table childTable;
        while(childTableIterator.hasNext()) {
          childTable=(Table)childTableIterator.next();
          // The foreign key column carries the child table's name, and its value is the child's
          // row id.
          Column foreignKey=(Column)columns.get(childTable.getName());
          if(null==foreignKey) {
            logger.warn("Somehow joined to child table without foreign key!?");
            continue;
          } //if
          Number childRow=(Number)foreignKey.get(rowId);
          if(null==childRow) {
            logger.warn(
                "Parent table "+name+" lookup of foreign key "+childTable.getName()+
                " in row "+rowId+" failed."
            );
            continue;
          } //if
          childLookupIterator=childTable.getRow(childRow.intValue(),false);
          if(childLookupIterator.hasNext()) {
            next=(Binding)childLookupIterator.next();
            return;
          } //if
        } //while
      } catch(PassMarkException e) {
        logger.warn("Value fetch error; aborting iterator:",e);
      } //try
      next=null;
    } //findNext

    public void remove() {
      throw new UnsupportedOperationException("Can't remove an item from a row");
    } //remove

    public boolean hasNext() {
      return null!=next;
    } //hasNext

    public Object next() {
      Binding curr=next;
      if(null!=curr) {
        findNext();
      } //if
      return curr;
    } //next

  } //LookupIterator

  /** Name of the table.*/
  private String name = null;
  /** Columns in the table.*/
  private Map columns = new HashMap();
  /** Tables to which this table "belongs": these are joined via foreign keys.*/
  private Map children = new HashMap(); 
  /** Span describing this table.*/
  private Span span;

  /** Asks for the table to load itself from a Data Store.
   * @param store    A Data Store.
   * @param spanStart The location in the Data Store where the table descriptor begins.
   * @param localTableCache
   *                 A Map where table declarations can be found to provide foreign key columns.
   * @throws PassMarkException if something goes wrong.
   */
  public void load(DataSource store,long spanStart,Map localTableCache) throws PassMarkException {
    span = new Span();
    span.load(store, spanStart);
    name=span.getName();
    if(logger.isDebugEnabled()) {
      logger.debug("Loading table "+name);
    } //if
    // A table's own span is typed as a column span and must match exactly, with no other bits set.
    if(Span.TYPE_COLUMN!=span.getSpanType()) {
      AlarmLogger.alarmEvent(AlarmLogger.DATASTORE,
        "Datastore for in-memory database contains corrupt table "+name);
      throw new PassMarkException("Encountered wrong span type when reading table "+this.name);
    } //if
    long columnOffset=span.getRowStart();
    columns.clear();
    String columnName;
    Column column;
    for(int index=0;index<span.getRowCount();++index) {
      column=ColumnFactory.loadColumn(store,columnOffset+index*Span.getLength());
      columnName=column.getName();
      columns.put(columnName,column);
      // A column named after an already loaded table is a foreign key; the child's column names
      // are mapped to the child table so lookups through this table can reach them.
      Table child=(Table)localTableCache.get(columnName);
      if(null==child) {
        continue;
      }
      Iterator childColIter=child.getColumns();
      String childColName;
      while(childColIter.hasNext()) {
        childColName=(String)childColIter.next();
        // A child column with the same name as a local column replaces it in the map, as does one
        // loaded later.
        columns.put(childColName,child);
      } //while
      children.put(child.getName(),child);
    } //for
  } //load

  public String getName() {
    return name;
  } //getName

  public Iterator getColumns() {
    return columns.keySet().iterator();
  } //getColumns

  public boolean hasColumn(String name,boolean isDirect) {
    Object target=columns.get(name);
    if(null==target) {
      return false;
    } //if
    // A direct lookup counts only this table's own columns, not those reached through a child.
    return (!isDirect)||(target instanceof Column);
  } //hasColumn

  public Object getPlan(String name) {
    return columns.get(name);
  } // getPlan

  public int queryFirst(String columnName,Object keyValue) {
    Object target=columns.get(columnName);
    if(null==target) {
      return -1;
    } //if
    if(target instanceof Column) {
      Column column=(Column)target;
      return column.queryFirst(keyValue);
    } //if
    //Key comes from a child table
    Table child=(Table)target;
    // Finds the child row first, then the row of this table whose foreign key holds that child row
    // id.
    int childRow=child.queryFirst(columnName,keyValue);
    if(-1==childRow) {
      return -1;
    } //if
    Column column=(Column)columns.get(child.getName());
    return column.queryFirst(new Integer(childRow));
  } //queryFirst

  public Iterator query(String columnName,Object keyValue) {
    Object target=columns.get(columnName);
    if(null==target) {
      return null;
    } //if
    if(target instanceof Column) {
      Column column=(Column)target;
      return column.query(keyValue);
    } //if
    //Key comes from a child table
    Table child=(Table)target;
    //the column may have vanished from the child table
    Iterator childIter=child.query(columnName,keyValue);
    // A null result drops the column from this table's map, so later queries on that name also
    // return null.
    if(null==childIter) {
      logger.warn("Removing vanished column "+columnName+" from cache for table "+name);
      columns.remove(columnName);
      return null;
    } //if
    return new QueryIterator(this,child.getName(),child.query(columnName,keyValue));
  } //query

  public Object getValue(String columnName,int rowId)
  throws PassMarkException {
    Object target=columns.get(columnName);
    if(null==target) {
      return null;
    } //if
    if(target instanceof Column) {
      Column column=(Column)target;
      return column.get(rowId);
    } //if
    Table child=(Table)target;
    // Recurses through the foreign key column named after the child to find the child row.
    Number childRow=(Number)getValue(child.getName(),rowId);
    if(null==childRow) {
      return null;
    } //if
    return child.getValue(columnName,childRow.intValue());
  } //getValue

  public Iterator getRow(int rowId,boolean isDirect) {
    return new LookupIterator(rowId,isDirect);
  } //getRow

  public String toString(){
    Collection coll = columns.values();
    String columnsStructre = "";
    for (Iterator iter = coll.iterator(); iter.hasNext();) {
      columnsStructre += "\t" + iter.next().toString();
    }
    coll = children.values();
    String childrenStructre = "";
    for (Iterator iter = coll.iterator(); iter.hasNext();) {
      childrenStructre += "\t" + iter.next().toString();
    }
    return "\n " + span.toString() + columnsStructre + childrenStructre;
  } //toString
} //class Table
