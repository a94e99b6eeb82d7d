package com.taldania.forensic;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.utils.SHA1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * ForensicList
 *
 * A named list of entries that can be managed through the ForensicListMBean interface.
 */
public class ForensicList implements ForensicListMBean, InitializingBean{

    private static Logger logger = Logger.getLogger(ForensicList.class);
    
    //the names of the lists as defined in the config service
    private static final String CONFIG_USER_BLACK_LIST = "config.userBlack.list";
    private static final String CONFIG_USER_GOLD_LIST = "config.userGolden.list";
    private static final String CONFIG_USER_WATCH_LIST = "config.userWatch.list";
    
    protected String listName;
    
    //copy-on-write list, so iterating stays safe while entries are added or removed
    protected CopyOnWriteArrayList listedEntries;

    /**
     * <p>purpose:</p>
     * @return String name of this list
     */
    public String getListName(){
        return listName;
    }
    
    /**
     * <p>purpose:</p>
     * @param name list name string
     * @return void
     */
    public void setListName(String name) {
        listName = name;
    }
    
    /**
     * <p>purpose: getter for the entries of this list</p>
     * @return List of entries
     */
    public List getListedEntries() {
        return listedEntries;
    }
    
    /**
     * <p>purpose: setter for initializing the lists</p>
     * @param listedEntries entries to copy into this list
     * @return void
     */
    public void setListedEntries(List listedEntries) {
        // The argument is copied, so later changes to the caller's list do not reach this one; a
        // null argument fails here.
        this.listedEntries = new CopyOnWriteArrayList(listedEntries);
    }
    
    /**
     * <p>purpose: Implementation of ForensicListMBean interface.</p>
     * @param entry Add a new entry to the 'list type' table.
     * @return String success or failure message
     */
    public String addEntry( String entry ) {
        if (entry==null) {
            return "Null Entry, String value required.";
        }
        // Guards the write so it cannot interleave with the iterate-and-remove in removeEntry; the
        // copy-on-write list alone does not give that.
        synchronized(listedEntries) {
            // Duplicates are kept; adding the same entry twice stores it twice.
            listedEntries.add(entry);
        }
        logger.info( "Added " + entry + " to " + listName );
        return "Added " + entry;
    }

    /**
     * <p>purpose: Implementation of ForensicListMBean interface.</p>
     * @param entry Remove an entry from the 'list type' table.
     * @return String message
     */
    public String removeEntry( String entry )
    {
        if (entry==null) {
            return "Null Entry, String value required.";
        }
        boolean removed = false;
        synchronized(listedEntries) {
            // This iterator walks a snapshot, so removing from the live list inside the loop does
            // not disturb it, and every duplicate of the entry is removed.
            ListIterator it = listedEntries.listIterator();
            while (it.hasNext()) {
                String temp = (String) it.next();
                // Only the argument is trimmed; stored entries are compared as they are, and the
                // match is case-sensitive.
                if (temp.equals(entry.trim())) {
                    removed = listedEntries.remove(temp);
                }
            }
        }
        
        if (removed) { 
            logger.info( "Removed " + entry + " from " + listName );
            return "Removed " + entry;
        } else {
            return entry + " not found in list " + listName;
        }
    }
    
    /**
     * <p>purpose: Implementation of ForensicListMBean interface.</p>
     * @return array of entries, sorted case-insensitively
     */
    public String[] listEntries() {
        String[] temp = null;
        synchronized(listedEntries) {
            // Copies to an array so the sort below never touches the shared list.
            temp = (String[]) (String[])listedEntries.toArray(new String[0]);
        }
        Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
        return temp;
    }
    
    /**
     * <p>purpose: Sets up a particular list, used only for golden black 
     * and watch lists. Entries are hashed unless list id masking is enabled.</p>
     * 
     */
    public void afterPropertiesSet()
    {
            // Only these three lists are hashed; any other list name keeps its entries as given.
            if (("config.userBlack.list".equalsIgnoreCase(listName)) || 
                ("config.userWatch.list".equalsIgnoreCase(listName)) ||
                ("config.userGolden.list".equalsIgnoreCase(listName)))
            {   
                boolean listIdMasking = false;
                ApplicationConfigService configService = (ApplicationConfigService)GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);

                listIdMasking = configService.getListIdMasking();
                // Entries are hashed only when masking is off; a list with no entries is left
                // null.
                if ((listedEntries != null) && (listIdMasking == false))
                {
                        logger.debug("hashing user list- " + listName);
                        hashedList();
                }
                
            }
    }

    /**
     * <p>Purpose: Updates the configuration list to
     * a hashed list version, if necessary </p> 
     */
    private void hashedList()
    {
        List<String> hashedList = new ArrayList<String>();

        // Each entry must be a non-null String, or the cast or indexOf fails.
        for (int i=0; i < listedEntries.size(); i++)
        {
            String item = (String)listedEntries.get(i);

            String orgName = null;
            // For "name@org" only "name" is hashed and "@org" is appended again, so entries stay
            // grouped by organisation.
            if (item.indexOf("@") > -1)
            {
                orgName = item.substring(item.indexOf("@"));
                item = item.substring(0, item.indexOf("@"));
            }

            item = SHA1.SHA1Encoded(item, 1, 0);

            //add back organiation-@ for fully qualified
            if (orgName != null)
            {
                item = item + orgName;
            }

            hashedList.add(item);
        } 
        // The hashed list is sorted by natural order, not case-insensitively as listEntries
        // returns it.
        Collections.sort(hashedList);
        setListedEntries(hashedList);
    }  
}
