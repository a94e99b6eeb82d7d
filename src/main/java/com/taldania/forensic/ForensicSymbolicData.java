/*
 * Maps symbolic values to risk scores under the inherited weight.
 */
package com.taldania.forensic;

public class ForensicSymbolicData extends ForensicData
{
    public ForensicSymbolicData( String testName, double weight ) 
    {
        super( testName, weight, "symbolic" );
    }

    public void addSymbolic( String symbol, double risk ){
        valueMap.put( symbol, new Double(risk) );
    }

    public double getSymbolicRisk(String symbol) {
        // The symbol must have been added first, since a missing key yields null and unboxing
        // fails.
        return ((Double) valueMap.get( symbol ) ).doubleValue();
    }
}
