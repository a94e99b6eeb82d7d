/*
 * Orders ConfigSpace objects by the total level count of their space names, so an ascending sort
 * puts spaces with fewer levels first; each side's name is parsed into a SpaceName before its
 * levels are counted.
 */
package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;

import java.util.Comparator;

public class ConfigSpaceComparator implements Comparator {

    /**
     * This compares two config spaces based on their total level.
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object object1, Object object2) {

        // A null is rejected outright instead of being sorted to either end.
        if (object1 == null || object2 == null) {
            throw new IllegalArgumentException("One of the passed objects is null");
        }

        //the passed object is of ConfigSpace type
        ConfigSpace configSpace1 = (ConfigSpace) object1;
        ConfigSpace configSpace2 = (ConfigSpace) object2;

        SpaceName spaceName1 = null;
        SpaceName spaceName2 = null;
        try {
            spaceName1 = new SpaceName(configSpace1.getSpaceName());
            spaceName2 = new SpaceName(configSpace2.getSpaceName());
        }
        catch (PassMarkConfigException e) {
            // compare cannot throw the checked PassMarkConfigException, so a name that fails to
            // parse is rethrown unchecked.
            throw new IllegalArgumentException("SpaceName could not be created " + e);
        }

        int numOfLevels1 = spaceName1.getTotalLevels();
        int numOfLevels2 = spaceName2.getTotalLevels();

        // Ascending by level: a space with 2 levels against one with 3 yields -1.
        if (numOfLevels1 > numOfLevels2) {
            return 1;
        }
        else if (numOfLevels1 < numOfLevels2) {
            return -1;
        }
        else {
            return 0;
        }
    }
}
