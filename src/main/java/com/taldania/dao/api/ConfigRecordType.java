/*
 * Fixed set of six configuration value types, each an instance carrying a name and an int code for
 * switch statements. Every constructor call registers its instance by name, so fromString("LIST")
 * returns LIST, whose getSwitchValue is 4.
 */
package com.taldania.dao.api;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRecordType
{
   public static final int STRING_CASE = 0;
   public static final int INTEGER_CASE = 1;
   public static final int BOOLEAN_CASE = 2;
   public static final int COMPOSITE_CASE = 3;
   public static final int LIST_CASE = 4;
   public static final int MAP_CASE = 5;

   // must be initialized before the instances below, whose constructor registers in it
   private static final Map stringMap = new HashMap();

   /**
    * The constructor is private, so the six constants are the only instances and can be compared
    * with ==.
    */
   private ConfigRecordType( String s, int i )
   {
       stringVal = s;
       intVal = i;
       stringMap.put( s, this );
   }

   public String toString()
   {
       return stringVal;
   }

   public static ConfigRecordType fromString( String stringRep )
   {
       // HashMap.get yields null for an unknown or differently cased name such as "list".
       return ( ConfigRecordType ) stringMap.get( stringRep );
   }

   public int getSwitchValue()
   {
       return intVal;
   }

   public static final ConfigRecordType STRING = new ConfigRecordType( "STRING", STRING_CASE );
   public static final ConfigRecordType INTEGER = new ConfigRecordType( "INTEGER", INTEGER_CASE );
   public static final ConfigRecordType BOOLEAN = new ConfigRecordType( "BOOLEAN", BOOLEAN_CASE );
   public static final ConfigRecordType COMPOSITE = new ConfigRecordType( "COMPOSITE", COMPOSITE_CASE );
   public static final ConfigRecordType LIST = new ConfigRecordType( "LIST", LIST_CASE );
   public static final ConfigRecordType MAP = new ConfigRecordType( "MAP", MAP_CASE );

   private String stringVal;

   private int intVal;

} /* End of Class */
