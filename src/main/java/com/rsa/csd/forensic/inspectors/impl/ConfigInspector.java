/*
 * Reads the riskModel setting of adaptiveRiskEngineConfig for the organisation named by the
 * engine.orgId fact, and stores it under user.org.riskModel.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.config.bean.ClassFreeConfigs;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.forensic.inspectors.FactInspector;

import org.apache.log4j.Logger;

public class ConfigInspector implements FactInspector 
{
	private static Logger logger = Logger.getLogger(ConfigInspector.class);
	
	public boolean inspect(Fact fact, Object data) 
	{
		try
		{
		    PrimitiveFact pmOrgName = fact.getFact("engine.orgId");
		    OrgName orgname = null;
		    // Without an engine.orgId fact, orgname stays null and the configuration is read with
		    // no organisation.
		    if (pmOrgName != null)
		    {
		    	String orgnamestring = (String)pmOrgName.getValue();
		    	orgname = new OrgName(orgnamestring);
		    }
	        ClassFreeConfigs adaptiveRiskEngineConfig = new ClassFreeConfigs("adaptiveRiskEngineConfig", orgname,null);
	        // When riskModel is not set, null is stored as the fact value.
	        String riskModel = adaptiveRiskEngineConfig.getString("riskModel", null);
	        fact.add("user.org.riskModel", riskModel);
		}
		catch (Throwable e) 
		{
			logger.error("failed to add config facts: " + e, e);
			// Any failure, including a non-String org id, makes the method return false.
			return false;
		}
		return true;
	}
}
