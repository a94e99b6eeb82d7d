/*
 * Holds one caller's name, credential, salt value, organization name and numeric id. Equality and
 * hashing use only name and credential, so two callers with the same name and credential in
 * different organizations are equal. compareTo orders by name, then by organization,
 * case-insensitively, and ignores credential.
 */
package com.rsa.csd.dao.api.value;

import com.taldania.utils.Utils;

public class CallerValue  implements Comparable
{
    private String name;
    private String credential;
    private int id;
    private String saltvalue;
    private String orgName;
    
    /**
	 * @return the orgName
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * @param orgName the orgName to set
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Constructors without an id leave it 0, and those without a salt leave saltvalue null.
	 */
	public CallerValue(String _name, String _cred, int _id, String _orgName)
    {
        name = _name; credential = _cred; id = _id; orgName = _orgName;
    }
    public CallerValue(String _name, String _cred, String _orgName)
    {
        name = _name; credential = _cred; orgName = _orgName;
    }
    public CallerValue(String _name, String _cred, String _saltvalue, String _orgName)
    {
        name = _name; credential = _cred; saltvalue = _saltvalue; orgName = _orgName;
    }
	public CallerValue(String _name, String _cred, String _saltvalue, int _id, String _orgName)
    {
        name = _name; credential = _cred; saltvalue = _saltvalue; id = _id;  orgName = _orgName;
    }
    public CallerValue()
    {
    }
    public String getCredential()
    {
        return credential;
    }

    public void setCredential(String credential)
    {
        this.credential = credential;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

	public String getSaltvalue()
	{
		return saltvalue;
	}

	public void setSaltvalue(String saltvalue)
	{
		this.saltvalue = saltvalue;
	}
    
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        // Any argument that is not a CallerValue yields false.
        if (obj instanceof CallerValue){
            CallerValue val = (CallerValue) obj;
            // id, saltvalue and orgName play no part in equality.
            if(Utils.isEqual(name,val.getName()) && 
               Utils.isEqual(credential,val.getCredential()))
                return true;
        }
        return false;
        
    }
    
    /**
     * Prints orgName under the label orgId, includes the credential and omits saltvalue.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("\n======= CallerValue =======\n");
        sb.append("\n ID = " + id);
        sb.append("\n name = " + name);
        sb.append("\n credential = " + credential);
        sb.append("\n orgId = " + orgName);
        sb.append("\n======= CallerValue =======\n");
        return new String(sb);
    }
    
    /**
     * Uses name and credential only, matching equals. Returns 0 when name or credential is null.
     */
    public int hashCode(){
        if(name!=null && credential!=null){
            // orgName is left out because equals ignores it.
            String s = name + credential;
            // Because the two strings are concatenated, name "ab" with credential "c" and name "a"
            // with credential "bc" get the same hash.
            return s.hashCode();
        }
        return 0;
    }
    
	/**
	 * A non-CallerValue argument gives -1. Both names must be non-null, because
	 * compareToIgnoreCase throws NullPointerException on a null receiver or argument.
	 */
	public int compareTo(Object obj) {
		int result = -1;
		if(obj instanceof CallerValue) {
			CallerValue caller = (CallerValue) obj;
			result = this.name.compareToIgnoreCase(caller.getName());
			// When names tie, a null orgName sorts after a non-null one. For example, this with
			// orgName null against a caller with orgName "X" gives 1, and both null gives 0.
			if(result == 0) {
				if (this.orgName != null && caller.getOrgName() != null) {
					result = this.orgName.compareToIgnoreCase(caller.getOrgName());
				} else if (caller.getOrgName() != null) {
					result = 1;
				} else if (this.orgName != null) {
					result = -1;
				}
			}
		}
		return result;
	}
}
