package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Single pass over the spaces of a tree; the list is read when the navigator is constructed.
 */
public class ConfigSpaceNavigator {

    /**
     * constructs a navigator over the config spaces of the passed tree.
     * 
     * @param configSpaceTree
     *            configSpaceTree
     * @throws PassMarkConfigException
     *             when the tree or its list is null
     */
    public ConfigSpaceNavigator(ConfigSpaceTree configSpaceTree) throws PassMarkConfigException {
        if (configSpaceTree == null) {
            logger.error("passed configSpaceTree is null.");
            throw new PassMarkConfigException("passed configSpaceTree is null.");
        }

        List configTreeList = configSpaceTree.getConfigSpacesList();
        if (configTreeList == null) {
            logger.error("passed configSpaceTree has a null list.");
            throw new PassMarkConfigException("passed configSpaceTree has a null list.");
        }

        // A null iterator is rejected here so that later calls fail with a config exception
        // instead of a NullPointerException.
        this.iterator = configTreeList.iterator();
        if (this.iterator == null) {
            logger.error("passed configSpaceTree has a null iterator for its list.");
            throw new PassMarkConfigException("passed configSpaceTree has a null iterator for its list.");
        }
    }

    /**
     * handy method for <code>next()</code> in while loop
     * 
     * @return true if there is a next object, else false
     * @throws PassMarkConfigException
     *             when the iterator is null
     */
    public boolean hasNext() throws PassMarkConfigException {
        // The iterator is only set in the constructor, which already rejected null, so this check
        // only matters if that changes.
        if (this.iterator == null) {
            logger.error("passed configSpaceTree has a null iterator for its list.");
            throw new PassMarkConfigException("passed configSpaceTree has a null iterator for its list.");
        }
        return this.iterator.hasNext();
    }

    /**
     * @return returns the next configSpace object
     * @throws PassMarkConfigException
     *             when the iterator is null
     */
    public ConfigSpace next() throws PassMarkConfigException {
        if (this.iterator == null) {
            logger.error("passed configSpaceTree has a null iterator for its list.");
            throw new PassMarkConfigException("passed configSpaceTree has a null iterator for its list.");
        }
        ConfigSpace configSpace = null;
        try {
            // Any failure here, including the end of the list or a non-ConfigSpace element, is
            // logged and returns null, so loops should test hasNext and check for null.
            configSpace = (ConfigSpace) this.iterator.next();
        } catch (Exception e) {
            logger.error("configSpacesList has an invalid node: " + e.getMessage() + " failed to load its applicationContext");
            if (logger.isDebugEnabled()) {
                logger.debug("exception: " + e.getMessage(), e);
            }
        }
        return configSpace;
    }

    /**
     * iterator for configSpacesList of that passed <code>configSpaceTree</code>
     */
    private Iterator iterator;

    /**
     * log4j logger for this class
     */
    private static Logger logger = Logger.getLogger(ConfigSpaceNavigator.class);
}
