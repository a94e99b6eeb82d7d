package com.taldania.config.admin;

import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;

import java.util.List;

/**
 * Interface specifying the administrative functions for the Spring
 * configuration data.
 */

public interface ConfigAdmin {
  public static final String BEAN_TYPE_NAME = "bean";

  public static final String BEANS_TYPE_NAME = "beans";

  public static final String BEAN_ID_ATTRIBUTE = "id";

  public static final String BEAN_CLASS_ATTRIBUTE = "class";

  public static final String DEFAULT_ROOT_CONFIGSPACE_NAME = "PMRoot";

  public static final String DEFAULT_CONFIGSPACETREE_NAME = "PMDefaultConfigs";

  public static final String DEFAULT_BOOTSTRAP_CONFIGS_FILE = "bootstrapConfigs.xml";

  public static final String NONUPDATABLE_BEANS_FILE_NAME = "nonupdatable.xml";

  public static final String RESOURCE_GROUP_NAME = "RESOURCE_GROUP_NAME";

  /**
   * Typed as Object, so callers compare it with equals rather than treat it as a String.
   */
  public static final Object APPLICATION_CONTEXT_DEFAULT_FILENAME = "applicationContext";

  /**
   * Builds the named tree from files under basePath. The flags control forced database loading and
   * committing.
   */
  public ConfigSpaceTree loadConfigSpaceTreeFromFile(String configTreeName,
                                                     String basePath, List groups,
                                                     boolean forceLoadIntoDatabase,
                                                     boolean doNotCommitFlag) throws Exception;

  public void saveConfigSpaceTree() throws Exception;

  /**
   * Removes the named tree from storage.
   */
  public void deleteConfigSpaceTree(String configSpaceTreeName) throws Exception;

  /**
   * Exports a ConfigSpaceTree to files.
   *
   * @param configSpaceTreeName The configuration server source driving the export
   * @param basePath The directory used to export the configuration files to
   * @param groups   The configuration file group that we will export
   * @param resources The resource groups that we will export
   * @param advancedGroups The advanced configuration groups that we will export
   */
  public void configSpaceTreeToFile(String configSpaceTreeName, String basePath,
                                    List groups, List resources, List advancedGroups) throws Exception;

  /**
   * The configSpaceName and configSpace arguments together pick the space that the definition
   * changes in.
   */
  public void updateConfigDefinition(String configSpaceName,
                                     ConfigSpace configSpace, ConfigDefinition configDefinition) throws Exception;

  public void addConfigDefinition(String configSpaceName, ConfigSpace configSpace,
                                  ConfigDefinition configDefinition) throws Exception;

  public void deleteConfigDefinition(String configSpaceTreeName, ConfigSpace configSpace,
                                     ConfigDefinition configDefinition) throws Exception;

}
