/*
 * Removes named configuration definitions from the root space of a config space tree. init stores
 * the list of names in static state shared by all callers. doFilter then copies the tree and
 * removes each named definition from the config tree list of the copy's root space. Until init
 * receives a non-empty list, doFilter returns its argument unchanged.
 */
package com.taldania.config.configmanager;

import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class Filter {
    private static List<String> filterList = null;
    private static Logger logger = Logger.getLogger(Filter.class);

    public static void init(List<String> configBeanFilter) {
        filterList = configBeanFilter;
    }

    public static ConfigSpaceTree doFilter(ConfigSpaceTree configSpaceTree) throws Exception {
        List<ConfigDefinition> configDefinitionList = new ArrayList<ConfigDefinition>();

        // With no names to remove, the original tree itself is returned, not a copy.
        if (filterList == null || filterList.size() == 0) {
            logger.debug("The filter wasn't performed");
            return configSpaceTree;
        } else {
            try {
                ConfigSpaceTree newConfigSpaceTree = new ConfigSpaceTree();
                BeanUtils.copyProperties(newConfigSpaceTree, configSpaceTree);
                // The root is looked up in the copy by the original tree's root space name.
                ConfigSpace configSpace = newConfigSpaceTree.getConfigSpace(configSpaceTree.getRootConfigSpace().getSpaceName());
                List<ConfigDefinition> configTreeList = configSpace.getConfigTreeList();
                Iterator<String> iter = filterList.iterator();
                String temp = "";

                while (iter.hasNext()) {
                    temp = iter.next();
                    // Every name is resolved first, and removal follows in a separate pass.
                    configDefinitionList.add(configSpace.lookupConfigDefinition(temp));
                }

                Iterator<ConfigDefinition> iterConfigDef = configDefinitionList.iterator();
                ConfigDefinition tempConfig = null;

                while (iterConfigDef.hasNext()) {
                    tempConfig = iterConfigDef.next();
                    logger.debug("Remove bean:  -  " + tempConfig);
                    configTreeList.remove(tempConfig);
                }

                return newConfigSpaceTree;
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
