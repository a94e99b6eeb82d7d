/*
 * Keeps two tables of Likelihood objects for one component, both keyed by bin name: one for the
 * same-machine model and one for the different-machine model. Both start with an unknown entry
 * plus a zero-count entry for each bin of the given Buckets. update adds counts and getLikelihood
 * reads a value back. The DOM and string methods save the tables together with the bins, and
 * fromModelDOM restores them.
 */
package com.taldania.forensic.deviceprintBN;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComponentModel {

	
	private String m_componentName = null;
// key = bucket name
// value = likelihood
	private HashMap m_sameMPMap = null;
	private HashMap m_diffMPMap = null;
	private Buckets m_buckets = null;

	
	/**
	 * Seeding zero-count entries gives every known bin a Likelihood in both maps before any data
	 * is counted, and getLikelihood relies on this because it dereferences the entry it finds.
	 */
	ComponentModel(String compName, Buckets buckets){
		m_sameMPMap = new HashMap();
		m_diffMPMap = new HashMap();
		m_componentName = compName;
		m_buckets = buckets;
		

		Likelihood lk = new Likelihood();
		m_diffMPMap.put( Constants.unknown, lk);
		Likelihood lk2 = new Likelihood();
		m_sameMPMap.put( Constants.unknown, lk2);
		if(m_buckets == null)
			return;
		
		String[] names = buckets.getBucketNames();
		for(int i = 0; i < names.length; i++) {
			update(m_componentName, Constants.same, names[i], 0, 0, 0);
			update(m_componentName, Constants.diff, names[i], 0, 0, 0);
		}
	}
	
	public Buckets getBuckets() {
		return m_buckets;
	}
	
	/**
	 * model picks the map by the short codes Constants.same or Constants.diff, and any other code
	 * changes nothing. A missing variant gets a new Likelihood, so counts add up across calls.
	 */
	public void update(String compName, String model, String variant, int numMatches, int numMismatches, int numUnknowns) { 
		Likelihood lk = null;
		if(model.equals( Constants.same)) {
			if(m_sameMPMap.containsKey(variant)) {
				lk = (Likelihood) m_sameMPMap.get(variant);
			} else {
				lk = new Likelihood();
			}
			lk.updateStat(numMatches, numMismatches, numUnknowns);
			m_sameMPMap.put(variant, lk);
		} else if (model.equals( Constants.diff)) {
			if(m_diffMPMap.containsKey(variant)) {
				lk = (Likelihood) m_diffMPMap.get(variant);
			} else {
				lk = new Likelihood();
			}
			lk.updateStat(numMatches, numMismatches, numUnknowns);
			m_diffMPMap.put(variant, lk);
		}
		
	}
	
	/**
	 * Unlike update, this takes the long names SameMachine or DiffMachine; any other name prints
	 * an error and returns 0. The bucket must already have an entry in the chosen map.
	 */
	public double getLikelihood(String modelName, String value, String bucket){
		double p = 0;

		if(modelName.equals("SameMachine")) {
			Likelihood lk = (Likelihood)m_sameMPMap.get(bucket);
			p = lk.getLikelihood(value);
		} else if(modelName.equals("DiffMachine")) {
			Likelihood lk = (Likelihood)m_diffMPMap.get(bucket);
			p = lk.getLikelihood(value);
		} else {
			System.out.println("Error: bad modelName defined");
		}
		
		return p;
	}
	
	/**
	 * Only the first Discretization element is read, and without one the component has no bins.
	 * Variants under models other than SameMachine and DiffMachine are skipped. Existing map
	 * entries stay unless a variant replaces them.
	 */
	public void fromModelDOM(Element root) {
		NodeList discretizationList = root.getElementsByTagName("Discretization");
		if(discretizationList.getLength() == 0) {
			m_buckets = null;
		} else {
			Element discretization = (Element) discretizationList.item(0);
			Buckets buckets = new Buckets();
			buckets.fromModelDOM(discretization);
			m_buckets = buckets;
		}
		
		NodeList modelList = root.getElementsByTagName("Model");
		for (int i=0;i<modelList.getLength();i++) {
			Element modelElement = (Element)modelList.item(i);

			String modelName = modelElement.getAttribute("Name");
			NodeList variantList = modelElement.getElementsByTagName("Variant");
			for (int j=0;j<variantList.getLength();j++) {
				Element variantElement = (Element)variantList.item(j);
                
				String variantName = variantElement.getAttribute("Name");
			    Likelihood lk = new Likelihood();
			    lk.fromModelDOM(variantElement);	

			    if(modelName.equals("SameMachine")) m_sameMPMap.put(variantName, lk);
			    if(modelName.equals("DiffMachine")) m_diffMPMap.put(variantName, lk);
			}
		}
	}
	
	public void toModelDOM(Element root, Document doc) {
		// write Discretization
		if(m_buckets != null) {
			Element discretization = doc.createElement("Discretization");
			discretization.setAttribute("type", "unordered");
			root.appendChild(discretization);
			m_buckets.toModelDOM(discretization, doc);
		}
		// write same Model
		Element sameModel = doc.createElement("Model");
		sameModel.setAttribute("Name", "SameMachine");
		root.appendChild(sameModel);
		
		//write SameMachine
		Iterator it = m_sameMPMap.keySet().iterator();
		while(it.hasNext()) {
			String bucket = (String)it.next();
			// When there are no bins, the unknown entry is not written.
			if ((m_buckets == null) && (bucket.equals( Constants.unknown)))
				continue;
			
			Element variant = doc.createElement("Variant");
			// A variant keyed by the empty string gets no Name attribute. DOM getAttribute reads a
			// missing attribute back as an empty string, so this key survives a round trip through
			// fromModelDOM.
			if(!bucket.equals("")) variant.setAttribute("Name", bucket);

			Likelihood lk = (Likelihood)m_sameMPMap.get(bucket);
			lk.toModelDOM(variant, doc);

			sameModel.appendChild(variant);			
		}

		// write diff Model
		Element model = doc.createElement("Model");
		model.setAttribute("Name", "DiffMachine");
		root.appendChild(model);
		
		//write DiffMachine
		Iterator it1 = m_diffMPMap.keySet().iterator();
		while(it1.hasNext()) {
			String bucket = (String)it1.next();
			
			if ((m_buckets == null) && (bucket.equals( Constants.unknown)))
				continue;
			
			Element variant = doc.createElement("Variant");
			if(!bucket.equals("")) variant.setAttribute("Name", bucket);

			Likelihood lk = (Likelihood)m_diffMPMap.get(bucket);
			lk.toModelDOM(variant, doc);

			model.appendChild(variant);			
		}
		
	}
	
	/**
	 * Follows the section order and skip rule of toModelDOM, but as text. It writes a "same" line,
	 * then each bin name on its own line followed by its Likelihood text, then the same for
	 * "diff".
	 */
	public String toModelString() {
		String str = "";
		//write Same MP Map
		str += "same\n";
		Iterator it = m_sameMPMap.keySet().iterator();
		while(it.hasNext()) {
			String bucket = (String)it.next();
			if ((m_buckets == null) && (bucket.equals( Constants.unknown)))
				continue;
			
			Likelihood lk = (Likelihood)m_sameMPMap.get(bucket);
		
			str += bucket + "\n";
			str += lk.toModelString();
		}
		//write DIFF MP Map
		str += "diff\n";
		it = m_diffMPMap.keySet().iterator();
		while(it.hasNext()) {
			String bucket = (String)it.next();
			if ((m_buckets == null) && (bucket.equals( Constants.unknown)))
				continue;
			
			Likelihood lk = (Likelihood)m_diffMPMap.get(bucket);

			str += bucket + "\n";
			str += lk.toModelString();
		}
		return str;
	}

	
}
