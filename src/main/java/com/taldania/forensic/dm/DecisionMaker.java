/*
 * Contract for turning a map of decision inputs and a work type into a probability.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Map;

public interface DecisionMaker
{
   public double calculateProbability( Map decisionInputs, String workType ) throws LoggedException;

}
