/*
 * Combines probabilities from a set of Evidence items. createInstance chooses the subclass from
 * the CombinationAlgorithm attribute: Add, Multiply or Max, in any case. The base constructor
 * parses every Evidence element below the group. calculateProbability asks each evidence for the
 * named model's probability, drops negative results, and passes the rest to the subclass's
 * combineProbabilities.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class EvidenceGroup
{
   private Evidence[] m_evidences;
   
   public static EvidenceGroup createInstance( Element groupElement, Map types ) throws LoggedException
   {
      EvidenceGroup group = null;
      String algorithm = groupElement.getAttribute( "CombinationAlgorithm" );
      if ( algorithm.equalsIgnoreCase( "Add" ) )
         group = new AddEvidenceGroup( groupElement, types );
      else if ( algorithm.equalsIgnoreCase( "Multiply" ) )
         group = new MultiplyEvidenceGroup( groupElement, types );
      else if ( algorithm.equalsIgnoreCase( "Max" ) )
         group = new MaxEvidenceGroup( groupElement, types );
      else
         throw new LoggedException( "Unknown DecisionMaker EvidenceGroup algorithm " + algorithm );
      return group;
   }
   
   protected EvidenceGroup( Element groupElement, Map types ) throws LoggedException
   {
      NodeList evidenceList = groupElement.getElementsByTagName("Evidence");
      int count = evidenceList.getLength();
      m_evidences = new Evidence[count];
      for ( int i=0 ; i<evidenceList.getLength() ; i++ )
         m_evidences[i] = new Evidence( (Element)evidenceList.item(i), types );
   }
   
   protected abstract double combineProbabilities( double[] probabilities );
   
   public double calculateProbability( Map decisionInputs, Map rawInputs, String modelName ) throws LoggedException
   {
      // -1 means no evidence gave a usable value. Because of this check, combineProbabilities
      // never receives an empty array, which MaxEvidenceGroup's first-element read relies on.
      double groupProbability = -1;
      double[] probabilities = calculateEvidenceProbabilities(decisionInputs, rawInputs, modelName);
      if ( probabilities.length > 0 )
         groupProbability = combineProbabilities( probabilities );
      return groupProbability;
   }

   private double[] calculateEvidenceProbabilities( Map decisionInputs, Map rawInputs, String modelName ) throws LoggedException
   {
      List list = new ArrayList();
      for ( int i=0 ; i<m_evidences.length ; i++ )
      {
         double evidenceProbability = m_evidences[i].calculateProbability(decisionInputs, rawInputs, modelName);
         // A negative value marks evidence with no input or no table entry. For example, results
         // 0.2, -1 and 0.5 leave {0.2, 0.5}.
         if ( evidenceProbability >= 0 )
            list.add( new Double(evidenceProbability) );
      }

      int count = list.size();
      double[] probabilities = new double[count];
      for ( int i=0 ; i<count ; i++ )
         probabilities[i] = ((Double)list.get(i)).doubleValue();
      
      return probabilities;
   }
   
   /**
    * Sums the values. The total can pass 1, for example 0.6 + 0.7 = 1.3.
    */
   private static class AddEvidenceGroup extends EvidenceGroup
   {
      public AddEvidenceGroup( Element groupElement, Map types ) throws LoggedException
      {
         super( groupElement, types );
      }

      protected double combineProbabilities( double[] probabilities )
      {
         double groupProbability = 0;
         for ( int i=0 ; i<probabilities.length ; i++ )
            groupProbability += probabilities[i];
         return groupProbability;
      }
   }
   
   private static class MultiplyEvidenceGroup extends EvidenceGroup
   {
      public MultiplyEvidenceGroup( Element groupElement, Map types ) throws LoggedException
      {
         super( groupElement, types );
      }

      protected double combineProbabilities( double[] probabilities )
      {
         // Starts from 1 so a single value passes through unchanged. For example, 0.2 × 0.5 = 0.1.
         double groupProbability = 1;
         for ( int i=0 ; i<probabilities.length ; i++ )
            groupProbability *= probabilities[i];
         return groupProbability;
      }
   }
   
   private static class MaxEvidenceGroup extends EvidenceGroup
   {
      public MaxEvidenceGroup( Element groupElement, Map types ) throws LoggedException
      {
         super( groupElement, types );
      }

      protected double combineProbabilities( double[] probabilities )
      {
         // Starts from the first element, which is safe because calculateProbability passes only
         // non-empty arrays.
         double groupProbability = probabilities[0];
         for ( int i=1 ; i<probabilities.length ; i++ )
            groupProbability = Math.max( groupProbability, probabilities[i] );
         return groupProbability;
      }
   }


   /**
    * Returns the internal array itself, so changes made by the caller affect the group.
    */
   public Evidence[] getEvidences()
   {
      return m_evidences;
   }
   
}
