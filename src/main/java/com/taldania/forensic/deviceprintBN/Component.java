/*
 * Holds one fingerprint component's current value, optionally reduced to a bin through a shared
 * Buckets, and compares it with a bin from another observation. setBucketedValue must run before
 * compare, because compare reads the stored value.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.forensic.HeaderAnalyzer;
import com.taldania.forensic.HeaderAnalyzerInfoImpl;

public class Component {
	protected String m_componentName;
	
	protected Buckets m_bucket = null;
	protected String m_bucketedValue;
	
	protected boolean m_is_data_applicable = true;
	
	Component (Buckets bucket, String name)
	{

		m_componentName = name;
		m_bucket = bucket;
	}
	
	public boolean isDataApplicable() {
		return this.m_is_data_applicable;
	}
	
	public String getBucketedValue() {
		return m_bucketedValue;
	}
	
	/**
	 * name must be non-null. Without Buckets the raw value is kept as it is, so compare then works
	 * on raw values.
	 */
	public void setBucketedValue(String name) {
		if(name.equals(Constants.unknown)) {
			m_bucketedValue = Constants.unknown;
			return;
		}
		
		if(m_bucket != null) {
			m_bucketedValue = m_bucket.getBucketValue(name);
		} else {
			m_bucketedValue = name;			
		}
	}

	/**
	 * An exact match, or any of the four other flags the header analyzer can set, counts as the
	 * same agent. Every other result is a mismatch.
	 */
	public String compareUserAgentString(String sLast, String sCurr){
		boolean isSame = false;
		String outStr =  Constants.match;
		HeaderAnalyzer ha = new HeaderAnalyzer();
		HeaderAnalyzerInfoImpl hani = (HeaderAnalyzerInfoImpl)ha.analyzeHeaders(sLast, sCurr);
		isSame =  hani.isExactMatch() || hani.isAdditionalComponentsOnly() || hani.isUpgradeOnly() || hani.isBrowserFlavorsOnly() || hani.isProductMorphsOnly();
		
		if(isSame){
			outStr =  Constants.match;
		} else {
			outStr =  Constants.mismatch;
		}

		return outStr;
	}
	
	/**
	 * bucket is an out-parameter that needs at least one slot. Its first slot receives this
	 * component's bin, or an empty string when no Buckets are set.
	 */
	public String compare(String  bucketedV2, String[] bucket) {
		String res = "";
		if(!m_is_data_applicable)
			return  Constants.data_not_applicable;

		// Unknown values are not modeled separately; they are compared like any other value.
		boolean doUnknownEventModeling = false;
		
		if(m_bucket != null)
			bucket[0] = this.m_bucketedValue;
		else
			bucket[0] = "";
		
		if ( doUnknownEventModeling && m_bucketedValue.equals( Constants.unknown))
		{
			res =  Constants.unknown;
		} else {
			if(m_bucketedValue.equals(bucketedV2))
				res =  Constants.match;
			else
				res =  Constants.mismatch;
		}
		return res;
	}
	
	/**
	 * Lists the outcome codes as one comma-joined string. With bins {A} it gives
	 * m:A,n:A,m:o,n:o,m:u,n:u, and without Buckets it gives m,n,u.
	 */
	public String getBucketNames() {
		String res = "";
		if(m_bucket != null)
		{	String [] m_bucketNamesArr = this.m_bucket.getBucketNames();			
			if(null != m_bucketNamesArr) {
				for(int i = 0; i < m_bucketNamesArr.length; i++)
					{
						res += "m:" + m_bucketNamesArr[i] + ",";
						res += "n:" + m_bucketNamesArr[i] + ",";
					}
			}
			res += "m:" +  Constants.allother + ",";
			res += "n:" +  Constants.allother + ",";
			res += "m:" +  Constants.unknown + ",";
			res += "n:" +  Constants.unknown + "";				
		} else {
			res += (Constants.match + ",");
			res += (Constants.mismatch + ",");
			res += Constants.unknown;
		}
		return res;
	}
		

	
}
