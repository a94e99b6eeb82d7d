/*
 * Holds one test's name, weight, type tag and risk table as public fields. Symbolic and boolean
 * values are keyed by their own string, while ranges are keyed by the string form of their lower
 * bound and recorded in parallel low and high vectors.
 */
package com.taldania.forensic;

import java.util.HashMap;
import java.util.Vector;

public class ForensicTestData
{
    public String testName;
    public double weight;
    public String type;
    public HashMap valueMap = new HashMap();
    public Vector rangeLow = new Vector();
    public Vector rangeHigh = new Vector();

    public ForensicTestData( String testName, double weight, String type )
    {
        this.type = type;
        this.testName        = testName;
        this.weight          = weight;
    }

    public void addSymb( String value, double risk )
    {
        valueMap.put( value, new Double(risk) );
    }

    public void addRange( double range1, double range2, double risk )
    {
        rangeLow.add( new Double(range1) );
        rangeHigh.add( new Double(range2) );
        valueMap.put( new Double(range1).toString(), new Double(risk) );
    }

    public void addBoolean( String bool, double risk )
    {
        valueMap.put( bool, new Double(risk) );
    }
}
