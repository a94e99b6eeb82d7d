package com.taldania.forensic.drools;

import java.util.List;

/**
 * Configuration bean tying rule names to the credentials those rules require. Both lists may be
 * null until set; a set without rule names matches no rule.
 */
public class CredentialSet
{
    // list of rule names this acsp set applies to
    private List ruleNames;
    // list of acsps corresponding to rules
    private List acsps;
    // add client managed acsps
    private boolean includeClientManaged; 
    // whether we need all acsps or just one
    private boolean multipleCredentialsRequired;

    public List getAcsps()
    {
        return acsps;
    }

    public void setAcsps(List acsps)
    {
        this.acsps = acsps;
    }

    public boolean isIncludeClientManaged()
    {
        return includeClientManaged;
    }

    public void setIncludeClientManaged(boolean includeClientManaged)
    {
        this.includeClientManaged = includeClientManaged;
    }

    public boolean isMultipleCredentialsRequired()
    {
        return multipleCredentialsRequired;
    }

    public void setMultipleCredentialsRequired(
        boolean multipleCredentialsRequired)
    {
        this.multipleCredentialsRequired = multipleCredentialsRequired;
        
    }

    public List getRuleNames()
    {
        return ruleNames;
    }

    public void setRuleNames(List ruleNames)
    {
        this.ruleNames = ruleNames;
    }
}
