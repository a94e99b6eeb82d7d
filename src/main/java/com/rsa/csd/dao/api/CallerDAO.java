/*
 * Declares listing, adding, updating and deleting caller records held as CallerValue objects, plus
 * an existence check. Callers are addressed either by numeric id or by name together with
 * organization name.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.dao.api.value.CallerValue;

import java.util.List;

public interface CallerDAO extends DAO
{
    public List getAllCallersInSystem() throws Exception;
    public void addCaller(CallerValue caller) throws Exception;
    public void deleteCaller(String name, String orgName) throws Exception;
    public void deleteCaller(int defaultCallerID) throws Exception;
    public void updateCaller(CallerValue caller) throws Exception;
    public boolean callerExists(CallerValue testVal) throws Exception;
    public CallerValue getCallerById(int id) throws Exception;
    public CallerValue getCallerByName(String name, String orgName) throws Exception;
}
