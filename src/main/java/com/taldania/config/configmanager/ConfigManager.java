package com.taldania.config.configmanager;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.config.lookup.ConfigLookup;

import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Config space names are slash-separated paths from the root, such as "PMRoot/Org1/Group2".
 * ConfigLookupManagerImpl builds these names and relies on the null-when-absent contract below.
 */
public interface ConfigManager {
    /**
     * Gets the ConfigSpace based on the passed configSpaceName ("PMRoot", "PMRoot/Org1",
     * "PMRoot/Org1/Group2", etc.).
     *
     * @param configSpaceName passed configSpaceName to request configSpace by
     * @return ConfigSpace object associated with the passed configSpaceName or null if no configSpace
     *         found with the passed name
     */
    ConfigLookup getConfigLookup(String configSpaceName) throws PassMarkConfigException;

    /**
     * Gets the ConfigSpace associated with the current thread
     *
     * @return ConfigSpace object associated with the current thread
     */
    ConfigLookup getCurrentThreadConfigLookup() throws PassMarkConfigException;

    /**
     * This associates a lookup with the calling thread, and getCurrentThreadConfigLookup reads it
     * back.
     */
    void bindCurrentThreadToConfigLookup(ConfigLookup configLookup) throws Exception;

    void unbindCurrentThreadFromConfigLookup() throws Exception;

    void notifyConfigListeners(ConfigSpaceTree configSpaceTree) throws PassMarkConfigException;

    void loadConfigSpaceTree(String currentConfigSpaceTreeName) throws Exception;

    void reloadConfigSpaceTree() throws Exception;

    /**
     * This makes the named tree the active one, so later root and named lookups resolve against
     * it.
     */
    void switchActiveConfigSpaceTree(String currentConfigSpaceTreeName) throws PassMarkConfigException, Exception;

    /**
     * Gets the ConfigSpace based on the passed configSpaceName ("PMRoot", "PMRoot/Org1",
     * "PMRoot/Org1/Group2", etc.).
     *
     * @param configSpaceName passed configSpaceName to request configSpace by
     * @return ConfigSpace object associated with the passed configSpaceName or null if no configSpace
     *         found with the passed name
     */
    ConfigSpace getConfigSpace(String configSpaceName) throws PassMarkConfigException;

    /**
     * This may return null when no tree is loaded. ConfigLookupManagerImpl then falls back to the
     * name "PMRoot".
     */
    ConfigSpace getRootConfigSpace();

    ApplicationContext getActiveRootApplicationContext();

    /**
     * Returns localConfigsFile.
     *
     * @return localConfigsFile.
     */
    String getLocalConfigsFile();

    /**
     * Sets localConfigsFile.
     */
    void setLocalConfigsFile(String localConfigsFile);

    /**
     * Sets loadLocalConfigsOnly.
     */
    void setLoadLocalConfigsOnly(boolean loadLocalConfigsOnly);

    /**
     * Returns loadLocalConfigsOnly.
     *
     * @return loadLocalConfigsOnly.
     */
    boolean isLoadLocalConfigsOnly();

    /**
     * Returns localFilesBasePath.
     *
     * @return localFilesBasePath.
     */
    String getLocalFilesBasePath();

    void setLocalFilesBasePath(String localFilesBasePath);

    void setSecondaryBasePathList(List pLocalFilesSecondaryBasePathList);
    
    String getCurrentConfigTreeName();

    void setGroupsList(List pGroupsList);

    void setResourcesList(List pResourcesList);
}
