/*
 * Holds a named model of one evidence item. Its variants are built from the Variant elements by
 * EvidenceModelVariant.createInstance and sorted most conditions first. calculateProbability picks
 * the first variant whose conditions hold on the raw inputs and delegates to it, passing along the
 * interface variant chosen by Evidence.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EvidenceModel
{
   private String m_name;
   private EvidenceModelVariant[] m_variants;
   
   public EvidenceModel( Evidence evidence, Element modelElement, Map types ) throws LoggedException
   {
      m_name = modelElement.getAttribute("Name");
      
      NodeList variantList = modelElement.getElementsByTagName("Variant");
      int count = variantList.getLength();
      m_variants = new EvidenceModelVariant[count];
      for ( int i=0 ; i<count ; i++ )
         m_variants[i] = EvidenceModelVariant.createInstance( evidence, (Element)variantList.item(i), types );

      Arrays.sort( m_variants );
   }

   public String getName()
   {
      return m_name;
   }
   
   public double calculateProbability( Map decisionInputs, Map rawInputs, InterfaceVariant interfaceVariant ) throws LoggedException
   {
      // Conditions are tested against rawInputs, not decisionInputs.
      EvidenceModelVariant variant = (EvidenceModelVariant)AbstractVariant.findMatch( m_variants, rawInputs );
      return variant.calculateProbability(decisionInputs, rawInputs, interfaceVariant);
   }
   
}
