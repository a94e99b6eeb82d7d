/*
 * Parses one evidence item from XML: its id, its type, its named models and an optional interface
 * made of condition-guarded variants. calculateProbability picks the model by name and the
 * interface variant whose conditions match the raw inputs. It then hands both to that model. Both
 * readers need the same types map for their conditions.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Evidence
{
   private String m_id;
   private HashMap m_models = new HashMap();
   private InterfaceVariant[] m_interfaces;
   private EvidenceType m_type;

   public Evidence( Element evidenceElement, Map types ) throws LoggedException
   {
      m_id = evidenceElement.getAttribute( "Id" );
      String typeName = evidenceElement.getAttribute("Type");
      // Null when the types map has no entry for this name.
      m_type = (EvidenceType)types.get(typeName);
      
      readModels(evidenceElement, types);
      
      readInterface(evidenceElement, types);
   }

   private void readModels( Element evidenceElement, Map types ) throws LoggedException
   {
      NodeList modelList = evidenceElement.getElementsByTagName("Model");
      for ( int i=0 ; i<modelList.getLength() ; i++ )
      {
         EvidenceModel model = new EvidenceModel( this, (Element)modelList.item(i), types );
         // If two models share a Name, the later one replaces the earlier.
         m_models.put( model.getName(), model );
      }
   }

   private void readInterface( Element evidenceElement, Map types ) throws LoggedException
   {
      NodeList interfaceList = evidenceElement.getElementsByTagName("Interface");
      // With no Interface element the array is empty, so findMatch returns null and models get no
      // interface variant. Only the first Interface element is read.
      if ( interfaceList.getLength() == 0 )
      {
         m_interfaces = new InterfaceVariant[0];
      }
      else
      {
         Element interfaceElement =(Element)interfaceList.item(0);
         NodeList variantList = interfaceElement.getElementsByTagName("Variant");
         int count = variantList.getLength();
         m_interfaces = new InterfaceVariant[count];
         for ( int i=0 ; i<count ; i++ )
            m_interfaces[i] = new InterfaceVariant( (Element)variantList.item(i), types );
         // Sorted most conditions first, so findMatch picks the most specific variant.
         Arrays.sort(m_interfaces);
      }
   }

   public String getId()
   {
      return m_id;
   }
   
   public List getValidValues()
   {
      return m_type.getValues();
   }
   
   public boolean hasPmfInterface()
   {
      // Decided by the first variant after sorting, which is the one with the most conditions.
      return m_interfaces.length > 0 && m_interfaces[0].isPmfInterface();
   }
   
   public double calculateProbability( Map decisionInputs, Map rawInputs, String modelName) throws LoggedException
   {
      EvidenceModel model = (EvidenceModel)m_models.get( modelName );
      // Interface conditions are tested against rawInputs. The result is null when no variant
      // matches.
      InterfaceVariant interfaceVariant = (InterfaceVariant)AbstractVariant.findMatch( m_interfaces, rawInputs );
      return model.calculateProbability( decisionInputs, rawInputs, interfaceVariant );
   }

   public EvidenceModel retrieveModel(String modelName)
   {
      return (EvidenceModel)m_models.get( modelName );
   }
}
