package com.rsa.csd.config;

import java.util.List;

/**
 * Resolves a region context name ("org.group") into the regions whose settings apply to it, the
 * most specific first.
 */
public interface IRegionContextHierarchy {

    /**
     * @param contextName region context, e.g. "prof1.users"
     * @return the regions from the most specific to the least, or null for an empty name
     */
    List<String> getHierarchy(String contextName);
}
