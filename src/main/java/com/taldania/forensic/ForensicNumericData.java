/*
 * Scores a numeric fact by locating its value among configured half-open ranges, each range
 * carrying a risk keyed by its lower bound. Ranges are added with addRange, and testRangeMatch
 * later reads them to write a weighted risk into another data object.
 */
package com.taldania.forensic;

import com.rsa.csd.api.forensic.facts.FloatFact;

import java.util.Map;
import java.util.Vector;

public class ForensicNumericData extends ForensicData
{
    /**
     * The two vectors are parallel: index i of rangeLow and rangeHigh together describe one range,
     * so they must always grow together.
     */
    private Vector rangeLow = new Vector();
    private Vector rangeHigh = new Vector();

    public ForensicNumericData( String testName, double weight ) 
    {
        super( testName, weight, "numeric" );
    }

    public void addRange( double range1, double range2, double risk ) 
    {
        rangeLow.add( new Double(range1) );
        rangeHigh.add( new Double(range2) );
        // The risk is keyed by the lower bound's string form, so two ranges with the same lower
        // bound share one key and the later risk replaces the earlier.
        valueMap.put( new Double(range1).toString(), new Double(risk) );
    }

    public String testRangeMatch(Map factsMap, String fact, ForensicData fd) {
        // At least one range must have been added, because rangeLow.get(rangeNum) below reads
        // index 0 or later unconditionally.
        float notMatch = ((FloatFact) factsMap.get(fact)).getValue();
        String index = null;
        //assume we'll use first range, but if it matches inside
        //  other ranges then update
        int rangeNum = 0;
        boolean didHit = false;
        for (int i=0; i < rangeLow.size(); i++)
        {
            // A range matches when low <= value < high. With ranges [0,10) risk 0.2 and [10,20)
            // risk 0.5, a value of 15 matches only i=1, so the key becomes "10.0" and the risk
            // 0.5.
            if ((notMatch >= ((Double) rangeLow.get(i))) && (notMatch < ((Double)rangeHigh.get(i)))) 
            {
                //  update the default to the last range it matches
                rangeNum = i;
                didHit = true;
            }

            //we're still outside the range so go to last range
            if ((i == rangeLow.size()-1) && (!didHit))
            {
                // When nothing has matched by the last index, the last range is used, so both 25
                // and -5 fall into [10,20) in the example above.
                rangeNum = i;
            }
        }
        
        index = ((Double) rangeLow.get(rangeNum)).toString();
        // The stored risk is scaled by the inherited weight; with weight 2 and risk 0.5 the
        // categorical value set on fd is "1.0".
        Double tmp = new Double( weight * ( (Double) valueMap.get( index ) ).doubleValue() );
        fd.setCategorical( tmp.toString() );
        return notMatch+"";
    }

    public Vector getRangeHigh() {
        return rangeHigh;
    }

    public Vector getRangeLow() {
        return rangeLow;
    }
}
