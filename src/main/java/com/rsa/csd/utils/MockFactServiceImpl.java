/*
 * Serves facts from the static MetaDataFactList.facts map: getFacts copies its values into a new
 * list and getFactByName looks up by name, while the category, custom fact and predefined facts
 * methods return null.
 */
package com.rsa.csd.utils;

import com.rsa.fact.metadata.FactCategory;
import com.rsa.fact.service.api.CustomFact;
import com.rsa.fact.service.api.Fact;
import com.rsa.fact.service.api.FactService;
import com.rsa.fact.service.api.MetaDataFactList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MockFactServiceImpl implements FactService {    
    
    protected Map<String, Fact> predefinedFacts;
    
    public MockFactServiceImpl(){
    	// Keeps a reference to the static map rather than a copy, so changes made through either
    	// one show in both.
    	predefinedFacts = MetaDataFactList.facts;
    }
        
    public List<Fact> getFacts(){
        return new ArrayList<Fact>(predefinedFacts.values());
    }

    public Fact getFactByName(String factName){
        return predefinedFacts.get(factName);
    }
    
	public List<Fact> getFacts(FactCategory category) {
		return null;
	}

	public List<CustomFact> getCustomFacts() {
		return null;
	}

	public List<CustomFact> getRecordWithMaxCustomFactCount() {
		return null;
	}

	public CustomFact getCustomFactByIndex(int index) {
		return null;
	}

	@Override
	public Map<String, Fact> getPredefinedFacts() {
		return null;
	}
}
