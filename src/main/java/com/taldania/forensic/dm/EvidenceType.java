/*
 * Describes a value type read from XML: its name, whether it is continuous, and its list of
 * allowed item values. Condition uses isNumeric to choose numeric or string comparison, and
 * Evidence exposes the values through getValidValues.
 */
package com.taldania.forensic.dm;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EvidenceType
{
   private String m_name;
   private boolean m_isNumeric;
   private List values = new ArrayList();

   public EvidenceType( Element typeElement )
   {
      m_name = typeElement.getAttribute("Name");
      // Only "Continuous", in any case, makes the type numeric. Any other value makes it
      // non-numeric.
      m_isNumeric = typeElement.getAttribute("Type").equalsIgnoreCase("Continuous");
      NodeList itemList = typeElement.getElementsByTagName("Item");
      for ( int i=0 ; i<itemList.getLength() ; i++ )
      {
         Element itemElement = (Element)itemList.item(i);
         values.add( itemElement.getAttribute("Value") );
      }
   }
   
   public String getName()
   {
      return m_name;
   }
   
   public List getValues()
   {
      // Returns the live list, so changes made by callers alter this type.
      return values;
   }
   
   public boolean isNumeric()
   {
      return m_isNumeric;
   }

}
