/*
 * Orders config space names given as Strings by the total level count that SpaceName derives from
 * each, with the same ascending rule as ConfigSpaceComparator but without needing ConfigSpace
 * objects.
 */
package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;

import java.util.Comparator;

public class ConfigSpaceNameComparator implements Comparator {

    /**
     * This compares two string config space names based on their total level.
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        String configTreeName1 = (String) o1;
        String configTreeName2 = (String) o2;
        SpaceName spaceName1 = null;
        SpaceName spaceName2 = null;
        try {
            spaceName1 = new SpaceName(configTreeName1);
            spaceName2 = new SpaceName(configTreeName2);
        }
        catch (PassMarkConfigException e) {
            // A parse failure is rethrown unchecked because compare cannot declare the checked
            // exception.
            throw new IllegalArgumentException("SpaceName could not be created " + e);
        }
        int numOfLevels1 = spaceName1.getTotalLevels();
        int numOfLevels2 = spaceName2.getTotalLevels();
        if (numOfLevels1 > numOfLevels2) {
            return 1;
        }
        else if (numOfLevels1 < numOfLevels2) {
            return -1;
        }
        else {
            // Equal level counts tie, so a stable sort keeps such names in their input order.
            return 0;
        }
    }
}
