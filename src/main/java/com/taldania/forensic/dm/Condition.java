/*
 * Holds one comparison between a named input and a constant read from XML. The constructor looks
 * up the input's type to decide whether to compare numerically, and then parses the constant once.
 * satisfies fetches the input, compares it as a double or as a string to get a sign, and
 * convertSignToResult maps that sign through the operator to a boolean.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Map;

import org.w3c.dom.Element;

public class Condition
{
   private String m_variable;
   private boolean m_numeric;
   private ConditionOperator m_operator;
   private String m_constant;
   private double m_doubleConstant;
   
   public Condition( Element element, Map types ) throws LoggedException
   {
      m_variable = element.getAttribute( "IdRef" );
      EvidenceType type = (EvidenceType)types.get(m_variable);
      // If the types map has no entry for the name, the condition falls back to string comparison.
      m_numeric = type != null && type.isNumeric();
      m_operator = ConditionOperator.getInstance( element.getAttribute( "Operator" ) );
      m_constant = element.getAttribute( "Value" );
      if ( m_numeric )
         m_doubleConstant = Double.parseDouble(m_constant);
   }
   
   public boolean satisfies( Map decisionInputs ) throws LoggedException
   {
      boolean satisfied = false;
      
      Object variableValue = decisionInputs.get( m_variable );
      // A missing input makes the condition false for every operator, NotEqual included.
      if ( variableValue != null )
      {
         int sign;
         if ( m_numeric )
         {
            double doubleVariable = convertToDouble(variableValue);
            sign = Double.compare( doubleVariable, m_doubleConstant );
         }
         else
            sign = ((String)variableValue).compareTo( m_constant );
         
         satisfied = convertSignToResult(sign);
      }
      
      return satisfied;
   }

   private double convertToDouble( Object variableValue ) throws LoggedException
   {
      double convertedInput;

      // Accepts only String, Integer, Float and Double. Any other type, for example Long, raises
      // LoggedException.
      if ( variableValue instanceof String )
         convertedInput = Double.parseDouble( (String)variableValue );
      else if ( variableValue instanceof Integer )
         convertedInput = ((Integer)variableValue).doubleValue();
      else if ( variableValue instanceof Float )
         convertedInput = ((Float)variableValue).doubleValue();
      else if ( variableValue instanceof Double )
         convertedInput = (Double)variableValue;
      else
         throw new LoggedException( "DecisionMaker cannot evaluate condition involving " + variableValue );

      return convertedInput;
   }

   private boolean convertSignToResult( int sign )
   {
      boolean result;
      // Input 5 against constant 3 gives a positive sign, so the result is true only for Greater,
      // GreaterEqual and NotEqual. Equal values satisfy Equal, GreaterEqual and LessEqual.
      if ( sign == 0 )
         result = m_operator == ConditionOperator.EQUAL || m_operator == ConditionOperator.GREATER_EQUAL || m_operator == ConditionOperator.LESS_EQUAL;
      else if ( sign > 0 )
         result = m_operator == ConditionOperator.GREATER || m_operator == ConditionOperator.GREATER_EQUAL || m_operator == ConditionOperator.NOT_EQUAL;
      else 
         result = m_operator == ConditionOperator.LESS || m_operator == ConditionOperator.LESS_EQUAL || m_operator == ConditionOperator.NOT_EQUAL;
      return result;
   }

}
