/*
 * Reads the Condition elements under a variant XML element and picks, from an array of variants,
 * the first one whose conditions all hold for a map of inputs. Callers sort their variant arrays
 * with compareTo so that variants with more conditions come first. findMatch then relies on that
 * order to prefer the most specific match.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractVariant implements Comparable
{
   private Condition[] m_conditions;
   
   protected AbstractVariant( Element variantElement, Map types ) throws LoggedException
   {
      NodeList conditionList = variantElement.getElementsByTagName("Condition");
      int count = conditionList.getLength();
      m_conditions = new Condition[count];
      for ( int i=0 ; i<count ; i++ )
         m_conditions[i] = new Condition( (Element)conditionList.item(i), types );
   }

   // For sorting.  Variants with more conditions should be done first
   @Override
   public int compareTo( Object o )
   {
      AbstractVariant ev = (AbstractVariant)o;
      // A variant with 1 condition compared with one holding 3 gives 3 - 1 = 2, so it sorts after.
      // Ties give 0, and Arrays.sort on objects is stable, so tied variants keep their document
      // order.
      return ev.m_conditions.length - m_conditions.length;
   }
   
   private boolean satisfiesConditions( Map decisionInputs ) throws LoggedException
   {
      boolean satisfies = true;
      // The loop stops at the first false. A variant with no conditions gives true, so it matches
      // any input.
      for ( int i=0 ; i<m_conditions.length && satisfies ; i++ )
         satisfies = m_conditions[i].satisfies( decisionInputs );
      
      return satisfies;
   }

   public static AbstractVariant findMatch( AbstractVariant[] variants, Map decisionInputs ) throws LoggedException
   {
      AbstractVariant result = null;

      // Takes the first match in array order. Returns null when nothing matches or the array is
      // empty.
      for ( int i=0 ; i<variants.length ; i++ )
         if ( variants[i].satisfiesConditions(decisionInputs) )
         {
            result = variants[i];
            break;
         }
      
      return result;
      
   }
   
}
