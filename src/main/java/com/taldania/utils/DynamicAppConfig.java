package com.taldania.utils;

import com.taldania.dao.api.ConfigDAO;
import com.taldania.dao.api.ConfigRecordValue;
import com.rsa.csd.api.PassMarkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Config that can be reloaded, informing registered listeners of the loaded values
 */
public abstract class DynamicAppConfig extends AppConfig {

    /**
     * Callback for reload(); it runs while the config object's lock is held, so a listener that
     * blocks also blocks register, unregister and other reloads.
     */
    public interface Listener {
        public void configChanged(String key, ConfigRecordValue value);
    }
    
    
    /**
     * The same listener may be added more than once for a key, and it is then notified once per
     * registration on each reload.
     */
    public synchronized void register(String key, Listener listener) {
        List  listeners = (List) listenerMap.get(key);
        if (listeners == null) {
            listeners = new ArrayList();
            listenerMap.put(key, listeners);
        }
        listeners.add(listener);
    }
    
    /**
     * Removes only one registration of this listener; an unknown key or listener is ignored.
     */
    public synchronized void unregister(String key, Listener listener) {
        List listeners = (List) listenerMap.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
     /**
      * Listeners hear only about keys present in the loaded config. A key that was deleted from
      * the store produces no callback, so the listener keeps its old value.
      */
     public synchronized void reload() throws PassMarkException {
        // Load the full config from the DB into a map
        Map configMap = loadConfig();

        // Now walk through it and inform listeners of the values
        for (Iterator iter = configMap.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            List listeners = (List) listenerMap.get(key);
            if (listeners == null) {
                continue;   // No listeners for this key
            }
            
            // Someone is interested in this key
            ConfigRecordValue record = (ConfigRecordValue) configMap.get(key);
            
            // Advise each listener
            for (Iterator listenerIter = listeners.iterator(); listenerIter.hasNext();) {
                Listener listener = (Listener) listenerIter.next();
                listener.configChanged(key, record);
            }
        }
    }
    
    /**
     * The top-level records are those whose parent is the empty string, and they are keyed by
     * name.
     */
    protected Map loadConfig() throws PassMarkException {
        Map map = new HashMap();
        loadConfig("", null, map);
        return map;
    }
    
    /**
     * Load the records below the given parent, expanding nested records recursively
     * @param parentName name of the parent whose records are loaded
     * @param parentList list to add the records to, or null
     * @param parentMap map to put the records into by name, or null
     */
    protected void loadConfig(String parentName, List parentList, Map parentMap) throws PassMarkException {
        // This map is never read.
        Map topMap = new HashMap();

        // We have a single DAO for all instances of this class
        List records = configDAO.get(null);
        
        // Now loop through all the returned values, grouping them
        for (Iterator iter = records.iterator(); iter.hasNext();) {
            ConfigRecordValue record = (ConfigRecordValue) iter.next();            

            // Only process records with the parent name specified
            if (!record.getParent().equals(parentName)) {
                continue;
            }

            // We found something....see what we've actually got here
            Object value = null;

            // Some records are names/values while others have names + lists of sub names/values
            String recValue = (String) record.getValue();
            String recName = record.getName();
                        
            // Now depending on what this is, we may want to expand this into something else
            switch (record.getType().getSwitchValue()) {
                // Type codes: 0 is a string, 1 is an Integer, 2 is a Boolean, 3 and 5 are nested
                // maps, and 4 is a nested list. Any other code leaves the value null.
                case 0 :
                    value = recValue;
                    break;

                case 1 :
                    // Throws NumberFormatException on non-numeric text, and this aborts the whole
                    // load.
                    value = Integer.valueOf(recValue);
                    break;

                case 2 :
                    // Any text other than "true", ignoring case, gives false.
                    value = Boolean.valueOf(recValue);
                    break;

                case 3 :
                case 5 :
                    Map childMap = new HashMap();
                    // Children are found by their parent's name alone, so containers that share a
                    // name at different levels also share children. A record whose name equals its
                    // own parent's name would recurse without end.
                    loadConfig(recName, null, childMap);
                    value = childMap;
                    break;
                
                case 4 :
                    List childList = new ArrayList();
                    loadConfig(recName, childList, null);
                    value = childList;
                    break;
            }
            
            // Now add this record to the parent
            ConfigRecordValue newRecord = new ConfigRecordValue(record.getName(), record.getParent(), record.getType(), value);
            if (parentList != null) {
                parentList.add(newRecord);
            }
            if (parentMap != null) {
                // If two records at one level have the same name, the later one replaces the
                // earlier.
                parentMap.put(recName, newRecord);
            }
        }
    }
           
    private Map listenerMap = new HashMap();
    private static ConfigDAO configDAO = null;
}
