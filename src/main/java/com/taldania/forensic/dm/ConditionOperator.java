/*
 * Defines exactly six comparison operators as shared instances. Each constructor registers its
 * instance by name in a static map. getInstance turns the operator text from XML into that
 * instance, so callers compare operators with ==.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.CaseInsensitiveHashMap;
import com.taldania.utils.LoggedException;

public class ConditionOperator
{
   /**
    * Must be declared above the constants: static initializers run in textual order, so the map
    * has to exist before the constructors put entries into it.
    */
   private static CaseInsensitiveHashMap m_map = new CaseInsensitiveHashMap();

   private String m_name;
   
   public final static ConditionOperator EQUAL = new ConditionOperator( "Equal" );
   public final static ConditionOperator NOT_EQUAL = new ConditionOperator( "NotEqual" );
   public final static ConditionOperator LESS = new ConditionOperator( "Less" );
   public final static ConditionOperator LESS_EQUAL = new ConditionOperator( "LessEqual" );
   public final static ConditionOperator GREATER = new ConditionOperator( "Greater" );
   public final static ConditionOperator GREATER_EQUAL = new ConditionOperator( "GreaterEqual" );

   private ConditionOperator( String name )
   {
      m_name = name;
      
      m_map.put( name, this );
   }
   
   public static ConditionOperator getInstance( String name ) throws LoggedException
   {
      // An unknown name throws LoggedException instead of returning null.
      ConditionOperator operator = (ConditionOperator)m_map.get(name);
      if ( operator == null )
         throw new LoggedException( "Invalid DecisionMaker condition operator " + name );
      return operator;
   }

   @Override
   public String toString()
   {
      return m_name;
   }
}
