/*
 * Declares management operations to read a list's name and to add, remove and list its string
 * entries.
 */
package com.taldania.forensic;

public interface ForensicListMBean{

    public String getListName();
    
    public String addEntry(String name);

    public String removeEntry(String name);

    public String[] listEntries();
}
