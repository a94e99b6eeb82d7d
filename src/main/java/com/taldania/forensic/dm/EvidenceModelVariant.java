/*
 * Holds the probability functions for one evidence value, each guarded by the conditions inherited
 * from AbstractVariant. createInstance picks the concrete class from the XML. A PDF element gives
 * a Gaussian or sigmoid function of a numeric score, and a PMF element gives a lookup table over
 * string values. calculateProbability fetches the decision and raw values by the evidence id and
 * hands them to calculateSingleProbability. When an interface variant is present, it rescales the
 * score or links the raw value to the decided value.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class EvidenceModelVariant extends AbstractVariant
{
   private Evidence m_evidence;

   public EvidenceModelVariant( Evidence evidence, Element variantElement, Map types ) throws LoggedException
   {
      super( variantElement, types );
      m_evidence = evidence;
   }

   public static EvidenceModelVariant createInstance( Evidence evidence, Element variantElement, Map types ) throws LoggedException
   {
      EvidenceModelVariant variant = null;

      NodeList pdfList = variantElement.getElementsByTagName("PDF");
      // If both PDF and PMF are present, the PMF check runs later and its variant wins.
      if ( pdfList.getLength() > 0 )
         variant = createPdfVariant( evidence, variantElement, (Element)pdfList.item(0), types );
      
      NodeList pmfList = variantElement.getElementsByTagName("PMF");
      if ( pmfList.getLength() > 0 )
         variant = new PmfVariant( evidence, variantElement, (Element)pmfList.item(0), types );
      
      // Also reached when the PDF element has no Gaussian, Sigmoid or InvSigmoid, because
      // createPdfVariant then returns null.
      if ( variant == null )
         throw new LoggedException( "Unable to create DecisionMaker evidence variant" );
      
      return variant;
   }
   
   private static EvidenceModelVariant createPdfVariant( Evidence evidence, Element variantElement, Element pdfElement, Map types ) throws LoggedException
   {
      EvidenceModelVariant variant = null;

      NodeList gaussianList = pdfElement.getElementsByTagName("Gaussian");
      if ( gaussianList.getLength() > 0 )
         variant = new GaussianVariant( evidence, variantElement, (Element)gaussianList.item(0), types );

      // Later checks overwrite earlier ones, so when several kinds are present InvSigmoid beats
      // Sigmoid, which beats Gaussian.
      NodeList sigmoidList = pdfElement.getElementsByTagName("Sigmoid");
      if ( sigmoidList.getLength() > 0 )
         variant = new SigmoidVariant( evidence, variantElement, (Element)sigmoidList.item(0), false, types );

      NodeList invSigmoidList = pdfElement.getElementsByTagName("InvSigmoid");
      if ( invSigmoidList.getLength() > 0 )
         variant = new SigmoidVariant( evidence, variantElement, (Element)invSigmoidList.item(0), true, types );
      
      return variant;
   }

   protected abstract double calculateSingleProbability( Object decisionInput, Object rawInput, InterfaceVariant interfaceVariant );

   public double calculateProbability( Map decisionInputs, Map rawInputs, InterfaceVariant interfaceVariant )
   {
      double probability = -1;
      // Both maps are keyed by the evidence id. The raw value may be null.
      Object value = decisionInputs.get(m_evidence.getId());
      Object rawValue = rawInputs.get(m_evidence.getId());
      // Without a decision value the result stays -1, which EvidenceGroup drops.
      if ( value != null )
         probability = calculateSingleProbability(value, rawValue, interfaceVariant);

      return probability;
   }
   
   private static abstract class PdfVariant extends EvidenceModelVariant
   {
      public PdfVariant( Evidence evidence, Element variantElement, Map types ) throws LoggedException
      {
         super( evidence, variantElement, types );
      }

      protected double calculateSingleProbability( Object decisionInput, Object rawInput, InterfaceVariant interfaceVariant )
      {
         // The decision input must be a Double; any other type throws ClassCastException.
         double doubleValue = ((Double)decisionInput).doubleValue();

         if ( interfaceVariant != null )
            doubleValue = interfaceVariant.rescale( doubleValue );
         
         return calculatePdfProbability( doubleValue );
      }

      abstract protected double calculatePdfProbability( double score );
   }

   private static class GaussianVariant extends PdfVariant
   {
      private double m_variance;
      private double m_mean;
      private double m_multiplier;
      
      public GaussianVariant( Evidence evidence, Element variantElement, Element gaussianElement, Map types ) throws LoggedException
      {
         super( evidence, variantElement, types );
         m_variance = Double.parseDouble(gaussianElement.getAttribute( "Variance" ));
         m_mean = Double.parseDouble(gaussianElement.getAttribute( "Mean" ));
         // This is the normalising constant 1/sqrt(2π·variance). A variance of 1 gives about
         // 0.3989.
         m_multiplier = 1/Math.sqrt( 2 * Math.PI * m_variance );
      }

      protected double calculatePdfProbability( double score )
      {
         double shiftedScore = score - m_mean;
         // With mean 0, variance 1 and score 1, the result is 0.3989 × e^-0.5 ≈ 0.242.
         double probability = m_multiplier * Math.exp( -shiftedScore * shiftedScore / 2 / m_variance );
         return probability;
      }
      
   }

   
   private static class SigmoidVariant extends PdfVariant
   {
      private boolean m_inverse;
      private double m_gain;
      private double m_threshold;
      private double m_min;
      private double m_max;
      
      public SigmoidVariant( Evidence evidence, Element variantElement, Element gaussianElement, boolean inverse, Map types ) throws LoggedException
      {
         super( evidence, variantElement, types );
         m_inverse = inverse;
         m_gain = Double.parseDouble(gaussianElement.getAttribute( "Gain" ));
         m_threshold = Double.parseDouble(gaussianElement.getAttribute( "Threshold" ));
         m_min = Double.parseDouble(gaussianElement.getAttribute( "Min" ));
         m_max = Double.parseDouble(gaussianElement.getAttribute( "Max" ));
      }

      protected double calculatePdfProbability( double score )
      {
         // A logistic curve scaled into [min, max]. At score = threshold the exponent is 0, giving
         // the midpoint: min 0 and max 1 give 0.5. A larger gain makes the step steeper.
         double probability = m_min + (m_max - m_min) / (1+Math.exp( -m_gain * (score - m_threshold )));
         if ( m_inverse )
            probability = 1 - probability;
         return probability;
      }
      
   }

   
   private static class PmfVariant extends EvidenceModelVariant
   {
      private Map m_probabilities = new HashMap();
      
      public PmfVariant( Evidence evidence, Element variantElement, Element pmfElement, Map types ) throws LoggedException
      {
         super( evidence, variantElement, types );
         NodeList probList = pmfElement.getElementsByTagName("Prob");
         for ( int i=0 ; i<probList.getLength() ; i++ )
         {
            Element probElement = (Element)probList.item(i);
            String value = probElement.getAttribute("Value");
            // A P that does not parse throws NumberFormatException. A repeated Value keeps the
            // later P.
            Double p = new Double(probElement.getAttribute("P"));
            m_probabilities.put( value, p );
         }
      }
      
      protected double calculateSingleProbability( Object decisionInput, Object rawInput, InterfaceVariant interfaceVariant )
      {
         double probability = -1;
         // A null or empty decision value gives -1. A value that is not a String throws
         // ClassCastException.
         if ( decisionInput != null && ((String)decisionInput).length() > 0 )
         {
            if ( interfaceVariant == null )
            {
               // A value missing from the table gives -1, so the evidence is left out of its
               // group.
               Double probabilityLookup = (Double)m_probabilities.get( decisionInput );
               if ( probabilityLookup != null )
                  probability = probabilityLookup.doubleValue();
            }
            else
               probability = calculateInterfaceProbability( (String)decisionInput, (String)rawInput, interfaceVariant );
         }
         
         return probability;
      }

      /**
       * The result is the table probability of the raw value times the interface probability for
       * moving from the raw value to the decided one. For example, 0.4 × 0.5 = 0.2. It is -1 when
       * the raw value has no table entry.
       */
      private double calculateInterfaceProbability( String to, String from, InterfaceVariant interfaceVariant )
      {
         double probability = -1;
         Double fromProbability = (Double)m_probabilities.get(from);
         if ( fromProbability != null )
         {
            double interfaceProbability = interfaceVariant.findProbability(from, to);
            probability = fromProbability.doubleValue() * interfaceProbability;
         }
         return probability;
      }
   }
   
}
