/*
 * Keeps counts of match, mismatch and unknown outcomes and turns them into probabilities; each
 * count starts at 1.0, so no outcome has probability zero before any data. updateStat adds
 * observed counts, and the getters divide by the running total. fromModelDOM reads stored
 * probabilities and counts from Prob elements. toModelDOM and toModelString write back the
 * probabilities computed from the counts. getLikelihood answers from the stored probabilities, not
 * from the counts.
 */
package com.taldania.forensic.deviceprintBN;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Likelihood {
	static final double numMatchPrior = 1.0;
	static final double numMismatchPrior = 1.0;
	static final double numUnknownPrior = 1.0;
	/**
	 * A total prior of 3.0 keeps the three probabilities summing to one with no data, each being
	 * 1/3.
	 */
	static final double numTotalPrior = numMatchPrior + numMismatchPrior + numUnknownPrior;
	
	private double m_numMatch = numMatchPrior;
	private double m_numMismatch = numMismatchPrior;
	private double m_numUnknown = numUnknownPrior;
	private double m_numTotal = numTotalPrior;
	
	/**
	 * Set only by fromModelDOM; until then getLikelihood returns 0.0 for every event.
	 */
	private double m_probMatch=0.0;
	private double m_probMismatch=0.0;
	private double m_probUnknown=0.0;
	
	/**
	 * Example: starting from the priors, updateStat(4, 0, 1) gives counts 5, 1 and 2 over a total
	 * of 8, so getMatchProb returns 0.625.
	 */
	public void updateStat(int numMatch, int numMismatch, int numUnknown)
	{
		m_numMatch += numMatch;
		m_numMismatch += numMismatch;
		m_numUnknown += numUnknown;
		m_numTotal += (numMatch+numMismatch+numUnknown);
	}
	
	public double getMatchProb()
	{
		return m_numMatch/m_numTotal;
	}
	
	public double getMisMatchProb()
	{
		return m_numMismatch/m_numTotal;
	}

	public double getUnknownMatchProb()
	{
		return m_numUnknown/m_numTotal;
	}
	
	public double getLikelihood(String event)
	{
		double p=0.0;
		if(event.equals(Constants.match))
			p = m_probMatch;
		else if(event.equals(Constants.mismatch))
			p = m_probMismatch;
		else if(event.equals(Constants.unknown))
			p = m_probUnknown;
		
		// An event that matches none of the three constants yields 0.0.
		return p;	
	}
	
	public void fromModelDOM(Element root)
	{
		NodeList probList = root.getElementsByTagName("Prob");
		for(int i=0; i<probList.getLength(); i++)
		{
			Element probElement = (Element)probList.item(i);
			String event = probElement.getAttribute("Value");
			Double prob = new Double(probElement.getAttribute("P"));
			String cnt = probElement.getAttribute("C");
			// C holds "count/total"; only the count before the slash is kept, and the total is
			// rebuilt after the loop from the three counts, so an absent Prob element leaves that
			// count at its prior.
			String[] items = cnt.split("\\/");
			double num = new Double(items[0]);
			if(event.equals("Match"))
			{
				m_probMatch = prob;
				m_numMatch = num;
			}
			if(event.equals("Mismatch"))
			{
				m_probMismatch = prob;
				m_numMismatch = num;
			}
			if(event.equals("Unknown"))
			{
				m_probUnknown = prob;
				m_numUnknown = num;
			}
		}
		m_numTotal = m_numMatch + m_numMismatch + m_numUnknown;
	}

	public void toModelDOM(Element root, Document doc)
	{
		Element pmf = doc.createElement("PMF");
		
		Element matchElement = doc.createElement("Prob");
		matchElement.setAttribute("Value","Match");
		// P is written from the current counts rather than from m_probMatch, so it reflects any
		// updateStat calls made since loading.
		matchElement.setAttribute("P", new Double(getMatchProb()).toString());
		String matchCount = m_numMatch + "/" + m_numTotal;
		matchElement.setAttribute("C", matchCount);
		pmf.appendChild(matchElement);

		Element mismatchElement = doc.createElement("Prob");
		mismatchElement.setAttribute("Value","Mismatch");
		mismatchElement.setAttribute("P", new Double(getMisMatchProb()).toString());
		String mismatchCount = m_numMismatch + "/" + m_numTotal;
		mismatchElement.setAttribute("C", mismatchCount);
		pmf.appendChild(mismatchElement);

		Element unknownElement = doc.createElement("Prob");
		unknownElement.setAttribute("Value","Unknown");
		unknownElement.setAttribute("P", new Double(getUnknownMatchProb()).toString());
		String unknownCount = m_numUnknown + "/" + m_numTotal;
		unknownElement.setAttribute("C", unknownCount);
		pmf.appendChild(unknownElement);
		
		root.appendChild(pmf);
	}

	public String toModelString()
	{
		String str = "";
		str += "Match=" + getMatchProb() + "(" + m_numMatch + "/" + m_numTotal + ")\n";
		str += "Mismatch=" + getMisMatchProb() + "(" + m_numMismatch + "/" + m_numTotal + ")\n";
		str += "Unknown=" + getUnknownMatchProb() + "(" + m_numUnknown + "/" + m_numTotal + ")\n";
		
		return str;
	}
}
