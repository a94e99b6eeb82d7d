/*
 * Keeps facts in a HashMap keyed by each fact's own name, so lookup, replacement and removal work
 * by name. putFact and addFacts feed the map, and both getFacts methods expose it as lists of map
 * entries rather than bare facts.
 */
package com.taldania.forensic;

import com.rsa.csd.api.forensic.ForensicFact;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.ForensicObjectFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * implmentation of ForensicFactSet
 *
 * this implementation uses a Map to allow quick access to a Fact by factName
 *
 */

public class ForensicPassiveFactSet implements ForensicFactSet {
    
    public boolean hasFact( String factName ) {
        return factMap.containsKey( factName );
    }
    
    public ForensicFact getFact( String factName ) {
        return (ForensicFact) factMap.get( factName );
    }
    
    public void putFact(ForensicFact fact  ) {
        // A fact whose name is already present replaces the earlier one.
        factMap.put( fact.getName(), fact );
    }
    
    public void removeFact( String factName ) {
        factMap.remove( factName );
    }
    
    public List getFacts() {
        // Each element is a Map.Entry pairing the name with its fact; the list is a new ArrayList,
        // so adding to or removing from it leaves the map unchanged.
        return new ArrayList(factMap.entrySet());
    }
    
    public List getFacts(ForensicObjectFilter filter) {
        List result = new ArrayList();
        Iterator it = factMap.entrySet().iterator();
        while (it.hasNext()) {
            // The filter receives each Map.Entry and decides what goes in the result by returning
            // a non-null object, which may differ from the entry.
            Object obj = filter.filter(it.next());
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }
    
    /*
  add all the objects from the list into the session
     
  */
    public void addFacts( List objects ) {
        Iterator iter = objects.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            // Elements that are not ForensicFact instances are skipped silently.
            if (obj instanceof ForensicFact) {
                putFact( (ForensicFact) obj );
            }
        }
    }
    
    
    /**
     * Lists fact names only, each followed by " | ", in HashMap iteration order, which is not
     * defined.
     */
    public String toString() {
        StringBuffer output = new StringBuffer(256);
        Iterator iter = factMap.keySet().iterator();
        while (iter.hasNext()) {
            String tmp = (String) iter.next();
            output.append( tmp + " | ");
        }
        return new String(output);
    }
    
    Map factMap = new HashMap(10);
    
}
