/*
 * Provides the command-line tool and static entry points that manage configuration space trees.
 * The operations load the active tree into the running system, save a directory tree to the
 * database, delete, reload or switch a tree, export a tree to files, merge a partial tree
 * interactively, and package one config space. main hands the arguments to optionParser and then
 * dispatches on the action string to one static operation. optionParser either bootstraps from a
 * Spring XML file, asking for a database password when a dataSource bean is defined, or reads
 * -a/-t/-p/-s/-d/-g/-r switches. The boolean operations check their required strings, delegate to
 * a new ConfigImpl or to the system's installed ConfigManager, log and raise an alarm on any
 * exception, and return false instead of throwing. load guards initialisation with READ_WRITE_LOCK
 * and the configsLoaded flag, which isConfigsLoaded reads and enableReload clears.
 */
package com.taldania.config.admin;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ConfigBeanFilter;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceNavigator;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.config.configmanager.ConfigImpl;
import com.taldania.config.configmanager.ConfigManager;
import com.taldania.config.configmanager.Filter;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.db2.DB2Util;
import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.FileUtils;
import com.taldania.utils.PasswordField;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class ConfigTool {

    /**
     * Action names that main compares, case-sensitively with equals, against the action taken from
     * the command line or the bootstrap file.
     */
    public static final String LOAD_ACTION = "load";
    public static final String SAVE_ACTION = "save";
    private static final String DELETE_ACTION = "delete";
    private static final String TOFILE_ACTION = "tofile";
    private static final String PACKAGE_ACTION = "package";
    private static final String UPDATE_ACTION = "update";
    /**
     * A plain static flag, reachable from other classes only through the setter and getter below;
     * it is not guarded by READ_WRITE_LOCK.
     */
    private static boolean refreshSkip = false;

    public static void setRefreshSkip(boolean skip) {
        refreshSkip = skip;
    }

    public static boolean isRefreshSkip() {
        return refreshSkip;
    }

    /**
     * Returns the name of the tree that the system's installed ConfigManager reports as current. A
     * null result can mean either that the manager returned null or that an exception was logged
     * and alarmed. If getConfigManager returns null, the resulting NullPointerException ends up in
     * the same catch block.
     */
    public static String identify(){
        if(logger.isDebugEnabled()){
            logger.debug("Start method identify() ");
        }
        String currentConfigTreeName = null;
        try{
            logger.info("identifying active configTree");
            RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
            ConfigManager currentConfigManager = pmSystem.getConfigManager();
            currentConfigTreeName = currentConfigManager.getCurrentConfigTreeName();
            logger.info("finished identifying active configSpaceTree");
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " identifying configSpaceTree failed",e);
            AlarmLogger.alarmEvent("Identifying configSpaceTree failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method identify() with return value  = " + null);
            }
            return null;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method identify() with return value  = " + currentConfigTreeName);
        }
        return currentConfigTreeName;

    }
     /**
      * Returns the tree names held by the "ConfigSpace" DAO, or null on any failure. main's save
      * branch treats a null list as "no existing trees".
      */
     public static List allTrees(){
        if(logger.isDebugEnabled()){
            logger.debug("Start method allTrees() ");
        }
        try{
            List configTrees = null;
            DAOConfigSpace daoConfigSpace = (DAOConfigSpace)DAOFactory.getDAO("ConfigSpace");
            // A missing DAO is turned into an exception so that it takes the same logging, alarm
            // and null-return path as a failing query.
            if(daoConfigSpace == null) {
                logger.error("no DAO object, loading configSpaceTree from DB failed.");
                throw new PassMarkConfigException("no DAO object, loading configSpaceTree from DB failed.");
            }
            logger.info("retrieving all configspacetrees in DB");
            configTrees = daoConfigSpace.getConfigTreeNames();
            if(logger.isDebugEnabled()){
                logger.debug("End method allTrees() with return value  = " + configTrees);
            }
            return configTrees;
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " retrieving all the configtrees from the db failed",e);
            AlarmLogger.alarmEvent("Retrieving all the configtrees from the db failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method allTrees() with return value  = " + null);
            }
            return null;
        }
    }

    /**
     * Initialises configuration once per process, or again after enableReload, using a
     * double-checked pattern. There is a lock-free fast path through isConfigsLoaded, a recheck
     * under the read lock, and a final check under the write lock. Returns true when the configs
     * are loaded, whether by this call or by an earlier one, and false when initialisation threw.
     * After a false result, configsLoaded stays false, so the next call tries again from the
     * start.
     */
    public static boolean load(String bootstrapConfigFile, String loadLocalConfigsOnly, String localConfigsFile, String localFilesBasePath, String activeConfigTreeName, List secondaryBasePathList, List groupsList, List resourcesList){
        if(logger.isDebugEnabled()){
            logger.debug("Start method load() ");
        }
        if(isConfigsLoaded()) {
            if(logger.isDebugEnabled()) {
                logger.debug("Configurations already loaded.");
            }
            if(logger.isDebugEnabled()){
                logger.debug("End method load() with return value  = " + true);
            }
            return true;
        }
        // While this read lock is held, isConfigsLoaded on the next line takes the read lock
        // again; that is allowed because ReentrantReadWriteLock is reentrant for the same thread.
        READ_WRITE_LOCK.readLock().lock();
        if(!isConfigsLoaded()){
            try{
                // ReentrantReadWriteLock cannot upgrade a read lock to a write lock. Asking for
                // the write lock while still holding the read lock would block this thread
                // forever, so the read lock is released first.
                READ_WRITE_LOCK.readLock().unlock();
                READ_WRITE_LOCK.writeLock().lock();
                // Between releasing the read lock and getting the write lock, another thread may
                // have finished loading. This third check stops the tree from being loaded twice.
                if(configsLoaded){
                    READ_WRITE_LOCK.writeLock().unlock();
                    return true;
                }
                AppContext appContext = new AppContext();
                handleAppContext(appContext, bootstrapConfigFile);
                ConfigManager configManager = new ConfigImpl();

                // Only the exact string "true" turns local-only loading on. For example, "TRUE",
                // "yes" or a null value all end up calling setLoadLocalConfigsOnly(false). reload
                // and replace follow the same rule.
                if(Utils.isNotNull(loadLocalConfigsOnly)){
                    if(loadLocalConfigsOnly.equals("true")){
                        configManager.setLoadLocalConfigsOnly(true);
                    }else{
                        configManager.setLoadLocalConfigsOnly(false);
                    }
                }else{
                    configManager.setLoadLocalConfigsOnly(false);
                }
                configManager.setLocalConfigsFile(localConfigsFile);
                configManager.setLocalFilesBasePath(localFilesBasePath);
                configManager.setSecondaryBasePathList(secondaryBasePathList);
                configManager.setGroupsList(groupsList);
                configManager.setResourcesList(resourcesList);
                // Every setter above runs before the tree is loaded, and the tree is loaded before
                // the manager is handed to the system factory. Code that later gets the manager
                // from the factory therefore gets one that has already loaded this tree.
                configManager.loadConfigSpaceTree(activeConfigTreeName);
                
                RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
                pmSystem.setConfigManager(configManager);
                
                ApplicationContext rootApplicationContext = null;
                rootApplicationContext = configManager.getActiveRootApplicationContext();
                if(rootApplicationContext == null) {
                  throw new PassMarkConfigException("could not retrieve the rootApplicationContext; loading configs will fail.");  
                } else {
                    appContext.setApplicationContext(rootApplicationContext);
                }
                
                // The flag becomes true only after every step has succeeded, and it is written
                // while the write lock is held.
                configsLoaded = true;
                logger.info("configspaces are now loaded into their specified applicationContext");
                READ_WRITE_LOCK.writeLock().unlock();
            }catch(Exception e){
                logger.error("exception caught: " + e.getMessage() + " ; Initilizing PassMark config context failed",e);
                AlarmLogger.alarmEvent("Initializing PassMark config context failed: " + e.getMessage(),AlarmLogger.CONFIG);
                READ_WRITE_LOCK.writeLock().unlock();
                if(logger.isDebugEnabled()){
                    logger.debug("End method load() with return value  = " + false);
                }
                return false;
            }
        }else{
            logger.info("Configurations already loaded.");
            READ_WRITE_LOCK.readLock().unlock();
            if(logger.isDebugEnabled()){
                logger.debug("End method load() with return value  = " + true);
            }
            return true;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method load() with return value  = " + true);
        }
        return true;
    }

    /**
     * Reads a directory tree from configTreePath and stores it under configTreeName. Returns false
     * when either string is rejected by Utils.isNull or when the load throws. main checks for an
     * existing tree of the same name before it calls this method.
     */
    public static boolean save(String bootstrapConfigFile, String configTreePath, String configTreeName,List dirsToIgnore){
        if(logger.isDebugEnabled()){
            logger.debug("Start method save() ");
        }
        if(Utils.isNull(configTreePath)){
            logger.error("action 'save' cannot be performed if configTreePath is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method save() with return value  = " + false);
            }
            return false;
        }

        if(Utils.isNull(configTreeName)){
            logger.error("action 'save' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method save() with return value  = " + false);
            }
            return false;
        }

        // A null list defaults to a single entry, "CVS". An empty list passed in is kept as given
        // and not replaced.
        if(dirsToIgnore == null) {
            dirsToIgnore = new ArrayList();
            dirsToIgnore.add("CVS");
        }

        try{
            logger.info("saving configTree " + configTreeName + " from " + configTreePath);
            ConfigAdmin configAdmin = new ConfigImpl();
            // Both trailing flags are true here. update makes the same call with false, true, and
            // packageClientConfigs makes it with false, false.
            configAdmin.loadConfigSpaceTreeFromFile(configTreePath, configTreeName, dirsToIgnore, true,true);
            logger.info("finished saving configTree " + configTreeName);
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; saving configSpaceTree " + configTreeName + " failed",e);
            AlarmLogger.alarmEvent("Saving configSpaceTree " + configTreeName + " failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method save() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method save() with return value  = " + true);
        }
        return true;
    }

    /**
     * Removes the named tree through a new ConfigImpl. It returns false without calling anything
     * when the name is rejected by Utils.isNull, and false when the deletion throws.
     */
    public static boolean delete(String bootstrapConfigFile,String configTreeName){
        if(logger.isDebugEnabled()){
            logger.debug("Start method delete() ");
        }
        if(Utils.isNull(configTreeName)){
            logger.error("action 'delete' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method delete() with return value  = " + false);
            }
            return false;
        }

        try{
            logger.info("deleting configTree " + configTreeName);
            ConfigAdmin configAdmin = new ConfigImpl();
            configAdmin.deleteConfigSpaceTree(configTreeName);
            logger.info("finished deleting configTree " + configTreeName);
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; deleting configSpaceTree " + configTreeName + " failed",e);
            AlarmLogger.alarmEvent("Deleting configSpaceTree " + configTreeName + " failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method delete() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method delete() with return value  = " + true);
        }
        return true;
    }

    /**
     * Reloads the tree on the ConfigManager that load installed on the system, not on a new
     * instance. Only the local-only flag and the base path are applied before the reload.
     */
    public static boolean reload(String loadLocalConfigsOnly, String localConfigsFile, String localResourceDir){

        if(logger.isDebugEnabled()){
            logger.debug("Start method reload() ");
        }

        try{
            logger.info("reloading active configTree");
            RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
            ConfigManager configManager = pmSystem.getConfigManager();
            if(Utils.isNotNull(loadLocalConfigsOnly)){
                if(loadLocalConfigsOnly.equals("true")){
                    configManager.setLoadLocalConfigsOnly(true);
                }else{
                    configManager.setLoadLocalConfigsOnly(false);
                }
            }else{
                configManager.setLoadLocalConfigsOnly(false);
            }
            configManager.setLocalFilesBasePath(localResourceDir);
            // The DAO factory is reloaded only after the tree reload has succeeded. An exception
            // in the tree reload skips DAOFactory.reload and returns false.
            configManager.reloadConfigSpaceTree();
            DAOFactory.reload();
            logger.info("finished reloading active configTree");
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; reloading configSpaceTree failed",e);
            AlarmLogger.alarmEvent("Reloading configSpaceTree failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method reload() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method reload() with return value  = " + true);
        }
        return true;
    }

    /**
     * Switches the installed manager to another stored tree. The local-only flag, local configs
     * file and base path are applied first, so the switch runs with these settings.
     */
    public static boolean replace(String configTreeName, String loadLocalConfigsOnly, String localConfigsFile, String localResourceDir){
        if(logger.isDebugEnabled()){
            logger.debug("Start method replace() ");
        }
        if(Utils.isNull(configTreeName)){
            logger.error("action 'replace' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method replace() with return value  = " + false);
            }
            return false;
        }
        try{
            logger.info("switching active configTree to " + configTreeName);
            RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
            ConfigManager configManager = pmSystem.getConfigManager();
            if(Utils.isNotNull(loadLocalConfigsOnly)){
                if(loadLocalConfigsOnly.equals("true")){
                    configManager.setLoadLocalConfigsOnly(true);
                }else{
                    configManager.setLoadLocalConfigsOnly(false);
                }
            }else{
                configManager.setLoadLocalConfigsOnly(false);
            }
            configManager.setLocalConfigsFile(localConfigsFile);
            configManager.setLocalFilesBasePath(localResourceDir);
            configManager.switchActiveConfigSpaceTree(configTreeName);
            logger.info("finished switching active configTree to " + configTreeName);
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; switching active configSpaceTree with " + configTreeName + " failed",e);
            AlarmLogger.alarmEvent("Switching active configSpaceTree with " + configTreeName + " failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method replace() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method replace() with return value  = " + true);
        }
        return true;
    }

    /**
     * Exports a stored tree to path, limited to the groups, advanced groups and resources taken
     * from the parsed options. main calls this overload for the tofile action. A null
     * bootstrapconfigs throws inside the try block and is reported as false.
     */
    public static boolean toFile(BootstrapConfigs bootstrapconfigs, String configTreeName, String path){
        if(logger.isDebugEnabled()){
            logger.debug("Start method toFile() ");
        }
        if(Utils.isNull(configTreeName)){
            logger.error("action 'toFile' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        if(Utils.isNull(path)){
            logger.error("action 'toFile' cannot be performed if path is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        try{
            logger.info("creating file representation of configSpaceTree " + configTreeName);
            
            List groups = bootstrapconfigs.getGroups();
            List advancedGroups = bootstrapconfigs.getAdvancedGroups();
            List resources = bootstrapconfigs.getResources();
            
            ConfigAdmin configAdmin = new ConfigImpl();
            configAdmin.configSpaceTreeToFile(configTreeName,path, groups, advancedGroups, resources);
            
            logger.info("finished creating file representation of configSpaceTree " + configTreeName);
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; creating file representation of configSpaceTree " + configTreeName + " failed",e);
            AlarmLogger.alarmEvent("Creating file representation of configSpaceTree " + configTreeName + " failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method toFile() with return value  = " + true);
        }
        return true;
    }
    
    /**
     * Same export as the overload above, except that it does not take the filters from options.
     * Each filter list is built with the single entry "all".
     */
    public static boolean toFile(String bootstrapConfigFile, String configTreeName, String path){
        if(logger.isDebugEnabled()){
            logger.debug("Start method toFile() ");
        }
        if(Utils.isNull(configTreeName)){
            logger.error("action 'toFile' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        if(Utils.isNull(path)){
            logger.error("action 'toFile' cannot be performed if path is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        try{
            logger.info("creating file representation of configSpaceTree " + configTreeName);
            
            List groups = new ArrayList();
            groups.add("all");
            List advancedGroups = new ArrayList();
            advancedGroups.add("all");
            List resources = new ArrayList();
            resources.add("all");
            
            ConfigAdmin configAdmin = new ConfigImpl();
            configAdmin.configSpaceTreeToFile(configTreeName,path, groups, advancedGroups, resources);
            
            logger.info("finished creating file representation of configSpaceTree " + configTreeName);
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; creating file representation of configSpaceTree " + configTreeName + " failed",e);
            AlarmLogger.alarmEvent("Creating file representation of configSpaceTree " + configTreeName + " failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method toFile() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method toFile() with return value  = " + true);
        }
        return true;
    }

    /**
     * Merges a partial tree read from configTreePath into the stored tree configTreeName, asking
     * on standard input about each definition. Config spaces are paired by position. Within each
     * pair, every definition from the file is looked up by trimmed name among the database
     * definitions. A match leads to an update prompt; no match leads to an add prompt. Answers
     * other than y or n, in any case, are asked again. Any exception stops the remaining prompts
     * and the method returns false.
     */
    public static boolean update(String configTreePath, String configTreeName,List dirsToIgnore){

        if(logger.isDebugEnabled()){
            logger.debug("Start method update() ");
        }
        if(Utils.isNull(configTreePath)){
            logger.error("action 'update' cannot be performed if configTreePath is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method update() with return value  = " + false);
            }
            return false;
        }
        if(Utils.isNull(configTreeName)){
            logger.error("action 'update' cannot be performed if configTreeName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method update() with return value  = " + false);
            }
            return false;
        }

        // A null list defaults to "CVS" here as well, the same default that save applies.
        if(dirsToIgnore == null) {
            dirsToIgnore = new ArrayList();
            dirsToIgnore.add("CVS");
        }
        try{
            logger.info("Updating specified configtree with partial configtree definition");
            ConfigAdmin configAdmin = new ConfigImpl();
            // The file tree is loaded under the working name "tempTree". The trailing flags are
            // false, true, where save passes true, true.
            ConfigSpaceTree tempSpaceTree = configAdmin.loadConfigSpaceTreeFromFile(configTreePath, "tempTree", dirsToIgnore, false,true);
            ConfigSpaceTree dbSpaceTree = ConfigUtils.getConfigSpaceTreeFromDB( configTreeName );
            ConfigSpaceNavigator tempnav = tempSpaceTree.getNavigator();
            ConfigSpaceNavigator dbnav = dbSpaceTree.getNavigator();
            if(tempSpaceTree == null){
                throw new PassMarkConfigException("nothing to update, please check config path");
            }
            // Answers are read one line at a time from standard input, so this method waits for a
            // person at a console.
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String str="";
            int count=0;
            String tname=null;
            String dname=null;
            ArrayList notFound = new ArrayList();
            String configGroup = null;
            // dbnav.next() is called once for each file space, so the n-th space from the file is
            // paired with the n-th space in the database tree. The pairing is by position, not by
            // name.
            while(tempnav.hasNext()){
                ConfigSpace tempconfigspace = tempnav.next();
                ConfigSpace dbconfigspace = dbnav.next();
                List templist = tempconfigspace.getConfigTreeList();
                List dblist = dbconfigspace.getConfigTreeList();
                ListIterator dbiter = dblist.listIterator();
                ListIterator tempiter = templist.listIterator();
                boolean found = true;
                while( tempiter.hasNext() ){
                    // count holds the number of dbiter.next() calls made by the previous search.
                    // Stepping back that many times returns dbiter to the start of dblist, so each
                    // file definition is searched against the whole list. Example: for dblist [A,
                    // B, C] and a search for B, the iterator ends at index 2 with count 2. Two
                    // previous() calls bring it back to 0.
                    if(dbiter.hasPrevious()){
                        for(int j = 1; j <= count; j++)
                            dbiter.previous();
                    }
                    count = 0;
                    found = true;
                    // The previous answer left str as null; each file definition gets its prompt.
                    str = "";
                    // found starts as true for each file definition. It becomes false only once a
                    // matching database definition has received a y or n answer, so a true value
                    // after the scan means no match was answered.
                    ConfigDefinition tempconfigdef = (ConfigDefinition)tempiter.next();
                    tname = tempconfigdef.getConfigName() ;
                    while(dbiter.hasNext()){
                        ConfigDefinition dbconfigdef = (ConfigDefinition)dbiter.next();
                        configGroup = dbconfigdef.getGroupName();
                        count++;
                        dname = dbconfigdef.getConfigName();
                         // Names are compared after trimming both sides. For example, " rules"
                         // from the file matches "rules " in the database.
                         if((tname.trim()).equals(dname.trim())){
                            while( str != null ){
                                System.out.println("Found DUPLICATE configspace defintion: " + tempconfigdef.getConfigName());
                                System.out.println("Do you want to UPDATE this configspace definition? (y/n)");
                                str = in.readLine();
                                if((str).equalsIgnoreCase("y")){
                                    // On y, the file definition takes the database definition's
                                    // exact name before the update. In the example above, " rules"
                                    // becomes "rules ", so the update is keyed by the stored
                                    // spelling.
                                    tempconfigdef.setConfigName(dbconfigdef.getConfigName());
                                    configAdmin.updateConfigDefinition(dbSpaceTree.getConfigSpaceTreeName(), dbconfigspace, tempconfigdef);
                                    str = null;
                                    found = false;
                                    break;
                                }else if((str).equalsIgnoreCase("n")){
                                    System.out.println("Config Defintion NOT UPDATED");
                                    str = null;
                                    found = false;
                                    break;
                                }
                            }
                        if(!found){
                            break;
                        }
                        }else{
                            str = "" ;
                            if(!found){
                                break;
                            }
                            continue;
                        }
                    }
                        // This branch runs only after dbiter has been exhausted without an
                        // answered match. The definition is added to notFound, and every name
                        // collected so far in this call, across all spaces, is printed before the
                        // add prompt.
                        if(found && tempconfigdef != null){
                            notFound.add(tempconfigdef);
                            for(int i = 0; i < notFound.size(); i++){
                                ConfigDefinition test = (ConfigDefinition)notFound.get(i);
                                System.out.println(test.getConfigName());
                            }
                            while( str != null ){
                                System.out.println("Found NEW configspace defintion: " + tempconfigdef.getConfigName());
                                System.out.println("Do you want to ADD this new configspace definition? (y/n)");
                                str = in.readLine();
                                if((str).equalsIgnoreCase("y")){
                                    // On y, the new definition is added to the database space that
                                    // was paired with the current file space.
                                    configAdmin.addConfigDefinition(dbSpaceTree.getConfigSpaceTreeName(), dbconfigspace, tempconfigdef );
                                    str = null;
                                    break;
                                }else if((str).equalsIgnoreCase("n")){
                                    System.out.println("Config Defintion NOT UPDATED");
                                    str = null;
                                    break;
                                }
                            }
                    }
                }
            }

            logger.info("finished updating config defintion to configTree");

        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; adding config defintion to configSpaceTree failed",e);
            AlarmLogger.alarmEvent("Adding config defintion to configSpaceTree failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method update() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method update() with return value  = " + true);
        }
        return true;
    }

    /**
     * Writes one config space from a source directory tree to outputPath, filtered by groups,
     * advanced groups and resources. When copySubTree is true, that space's subdirectories are
     * copied as well. It needs no database tree: the source is read straight from files under the
     * working name "PMDefaultConfigs". Returns false when packageName, sourcePath or outputPath is
     * rejected by Utils.isNull, or when any packaging step throws.
     */
    public static boolean packageClientConfigs(String bootstrapConfigFile, String packageName,
                                               String sourcePath, String outputPath, List groups,
                                               List advancedGroups, List resources,
                                               List dirsToIgnore, boolean copySubTree) {
        if(logger.isDebugEnabled()){
            logger.debug("Start method packageClientConfigs() ");
        }
        if(logger.isDebugEnabled()) {
            logger.debug("srcDir: " + sourcePath);
            logger.debug("package: " + packageName);
            logger.debug("destDir: "  + outputPath);
            logger.debug("groups: " + groups);
            logger.debug("advanced groups: " + advancedGroups);
            logger.debug("resources: " + resources);
        }
        if(Utils.isNull(packageName)){
            logger.error("action 'packageClientConfigs' cannot be performed if clientConfigSpaceName is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method packageClientConfigs() with return value  = " + false);
            }
            return false;
        }
        if(Utils.isNull(sourcePath)){
            logger.error("action 'packageClientConfigs' cannot be performed if configTreePath is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method packageClientConfigs() with return value  = " + false);
            }
            return false;
        }
        if(Utils.isNull(outputPath)){
            logger.error("action 'packageClientConfigs' cannot be performed if outputPath is not specified.");
            if(logger.isDebugEnabled()){
                logger.debug("End method packageClientConfigs() with return value  = " + false);
            }
            return false;
        }

        // This call sits outside the try block. An exception while building the Spring context
        // goes to the caller instead of being turned into false. When bootstrapConfigFile is null,
        // as it is when main calls this method, handleAppContext does nothing.
        AppContext appContext = new AppContext();
        handleAppContext(appContext, bootstrapConfigFile);

        try{
            logger.info("packaging configSpace " + packageName + " from the system configurations.");
            ArrayList binaryExtensions = new ArrayList();
            binaryExtensions.add("gif");
            binaryExtensions.add("jpg");
            binaryExtensions.add("jpeg");
            binaryExtensions.add("bin");
            
            ConfigImpl configImpl = new ConfigImpl();
            configImpl.loadConfigSpaceTreeFromFile(sourcePath, "PMDefaultConfigs", dirsToIgnore,false,false);
            // The space is looked up by packageName in the tree just loaded. A null result is
            // turned into an exception so that it is reported through the catch block.
            ConfigSpace clientConfigSpace = configImpl.getConfigSpace(packageName);
            if ( clientConfigSpace == null ) {
                throw new PassMarkConfigException("clientConfigSpace for " + packageName + " is null.");
            }
            // The completed space returned for the named space is what gets written. Its parent
            // name is cleared before toFile is called.
            ConfigSpace rootConfigSpace = configImpl.getCompletedConfigSpace(clientConfigSpace);

            rootConfigSpace.setParentName(null);
            
            rootConfigSpace.toFile(outputPath,groups, advancedGroups, resources);

            // main always passes false, so from the command line only the files written by toFile
            // are produced.
            if (copySubTree) {
                ConfigUtils.copyConfigSpaceSubDirectories(packageName, sourcePath, outputPath,dirsToIgnore,false);
            }
            logger.info("finished packaging configSpace " + packageName + " from the system configurations.");
        }catch(Exception e){
            logger.error("exception caught: " + e.getMessage() + " ; creating file representation of configSpace " + packageName + " from the default tree failed",e);
            AlarmLogger.alarmEvent("Creating file representation of configSpace " + packageName + " from the default tree failed failed: " + e.getMessage(),AlarmLogger.CONFIG);
            if(logger.isDebugEnabled()){
                logger.debug("End method packageClientConfigs() with return value  = " + false);
            }
            return false;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method packageClientConfigs() with return value  = " + true);
        }
        return true;
    }




    /**
     * Builds a Spring context from bootstrapConfigFile and stores it in appContext. When
     * Utils.isNotNull rejects the path or appContext is null, the method returns without doing
     * anything. FileUtils.isOnClassPath decides between loading from the classpath and loading
     * from the file system.
     */
    private static void handleAppContext(AppContext appContext, String bootstrapConfigFile){
        if(logger.isDebugEnabled()){
            logger.debug("Start method handleAppContext() ");
        }
        if(Utils.isNotNull(bootstrapConfigFile)){
            if(appContext != null){
                boolean onClassPath = FileUtils.isOnClassPath(bootstrapConfigFile);
                ApplicationContext context = null;
                if(onClassPath) {
                    context = new ClassPathXmlApplicationContext(bootstrapConfigFile);
                } else {
                    context = new FileSystemXmlApplicationContext(bootstrapConfigFile);
                }
                appContext.setApplicationContext(context);
            }
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method handleAppContext() ");
        }
    }

    /**
     * The number of arguments alone selects the mode. Zero arguments print usage and return null.
     * One argument is a bootstrap file. Two arguments are a schema name followed by a bootstrap
     * file. Three or more are parsed as switches, for example "-a save -t prod -s /cfg", which is
     * six arguments. Switch mode does not read a bootstrap file, so it neither prompts for a
     * password nor calls Filter.init. Returns null on any usage error.
     */
    public static BootstrapConfigs optionParser(String[] argv){
        if(logger.isDebugEnabled()){
            logger.debug("Start method optionParser() ");
        }
        BootstrapConfigs bootstrapConfigs = null;
        if (argv == null || argv.length == 0) {
            System.out.println(USAGE);
            System.out.println("*ERROR* no argument specified.");
            logger.error("args length invalid.");
            if(logger.isDebugEnabled()){
                logger.debug("End method optionParser() with return value  = " + null);
            }
            return null;
        } else if (argv.length == 1) { // bootstrapping with an XML file
            String bootstrapConfigFile = argv[0];
            bootstrapConfigs = loadBootstrapConfigs(bootstrapConfigFile);
        } else if (argv.length == 2) { // DB2 schema name followed by the bootstrap file
            String db2Schema = argv[0];
            // The schema name is set before the bootstrap file is read. If that file's DB2Property
            // map has isDb2 set to "true", loadBootstrapConfigs replaces it with the map's
            // db2SchemaName.
            DB2Util.setSchemaName(db2Schema);
            String bootstrapConfigFile = argv[1];
            bootstrapConfigs = loadBootstrapConfigs(bootstrapConfigFile);
        } else {                // Command-line switches
            int optionCounter = 0;
            bootstrapConfigs = new BootstrapConfigs();

            for (optionCounter = 0; optionCounter < argv.length; optionCounter++) {

                // Each recognised switch takes the next argument as its value by advancing
                // optionCounter an extra step. The loop's own increment then moves on to the next
                // switch.
                if (argv[optionCounter].equals("-a")) { // Required
                    optionCounter++;
                    bootstrapConfigs.setAction(argv[optionCounter]);
                } else if (argv[optionCounter].equals("-t")) {
                    optionCounter++;
                    bootstrapConfigs.setConfigTreeName(argv[optionCounter]);
                } else if (argv[optionCounter].equals("-p")) {
                    optionCounter++;
                    bootstrapConfigs.setPackageName(argv[optionCounter]);
                } else if (argv[optionCounter].equals("-s")) {
                    optionCounter++;
                    bootstrapConfigs.setConfigTreePath(argv[optionCounter]);
                } else if (argv[optionCounter].equals("-d")) { // required for tofile action
                    optionCounter++;
                    bootstrapConfigs.setOutputPath(argv[optionCounter]);
                } else if (argv[optionCounter].equals("-g")) {
                    optionCounter++;
                    bootstrapConfigs.setGroups(argv[optionCounter]);
                }  else if (argv[optionCounter].equals("-r")) {
                    optionCounter++;
                    bootstrapConfigs.setResources(argv[optionCounter]);
                }
                 else {
                    // Any token that is not a known switch, including a value whose switch was not
                    // recognised, stops parsing and returns null.
                    System.out.println(USAGE);
                    System.out.println("Invalid option " + argv[optionCounter]);
                    logger.error("-- Invalid option " + argv[optionCounter]);
                    if(logger.isDebugEnabled()){
                        logger.debug("End method optionParser() with return value  = " + null);
                    }
                    return null;
                }
            }
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method optionParser() with return value  = " + bootstrapConfigs);
        }
        return bootstrapConfigs;
    }

    /**
     * Builds the Spring context from the bootstrap file and reads the tool settings from the beans
     * "filterBeanList", "bootstrapConfigs" and "DB2Property". Spring's getBean throws when a named
     * bean is not defined. When a dataSource bean exists, the method prompts for its password and
     * registers the data source with DBConnectionFactory. Returns null when the path is missing,
     * or when no database is available and the action is set to anything other than "package".
     */
    private static BootstrapConfigs loadBootstrapConfigs(String bootstrapConfigFile){

        if(logger.isDebugEnabled()){
            logger.debug("Start method loadBootstrapConfigs() ");
        }
        if(Utils.isNull(bootstrapConfigFile)){
            System.out.println(USAGE);
            System.out.println("*ERROR* bootstrapConfigFile not specified");
            logger.error("bootstrapConfigFile not specified");
            if(logger.isDebugEnabled()){
                logger.debug("End method loadBootstrapConfigs() with return value  = " + null);
            }
            return null;
        }

        logger.info("bootstraping the tool using " + bootstrapConfigFile);
        boolean inClasspath = true;
        Resource resource = null;
        // The classpath is tried first, through ClassPathResource.exists. Only when the file is
        // not found there is the path treated as a file-system path.
        resource = new ClassPathResource(bootstrapConfigFile);
        if(!resource.exists()){
            inClasspath = false;
        }

        ApplicationContext context = null;
        if(inClasspath){
            context = new ClassPathXmlApplicationContext(bootstrapConfigFile);
        }else{
            context = new FileSystemXmlApplicationContext(bootstrapConfigFile);
        }

        boolean databaseActive=false;
        if(context.containsBean("dataSource")){
            char[] password = null;
            try{
            password = PasswordField.getPassword(System.in, "Enter Core Applications database password: ");
            }catch(IOException ioe){
                // When reading the password fails with an IOException, password stays null. That
                // is handled below the same way as no input, and the database stays inactive.
                ioe.printStackTrace();
            }
            if(password == null){
                System.out.println("No password entered");
            }else{
                // The bean is fetched by name and as a DataSource, then cast to
                // DriverManagerDataSource so that the password typed at the prompt can be set on
                // it before it is registered.
                DriverManagerDataSource dataSource = (DriverManagerDataSource)context.getBean("dataSource",DataSource.class);
                if(dataSource != null){
                dataSource.setPassword(String.valueOf(password));
                databaseActive=true;
                DBConnectionFactory.setDataSource(dataSource);
                }
            }
        }else{
            System.out.println("No dataSource in the config file, only packaging operation can be performed.");
            logger.warn("No dataSource in the config file, only packaging operation can be performed.");
        }

        ConfigBeanFilter configBeanFilter = (ConfigBeanFilter)context.getBean("filterBeanList");
        BootstrapConfigs bootstrapConfigs = (BootstrapConfigs)context.getBean("bootstrapConfigs");
        HashMap dbeMapProperty = (HashMap)context.getBean("DB2Property");
        // Putting the literal first keeps a missing "isDb2" entry, which gives null, from
        // throwing. The schema name is changed only when the entry is exactly "true".
        if ("true".equals((String)dbeMapProperty.get("isDb2"))) {
            DB2Util.setSchemaName((String)dbeMapProperty.get("db2SchemaName"));
        }

        // Filter is initialised with the filter bean list on every bootstrap-file path, whether or
        // not a database is active.
        Filter.init(configBeanFilter.getBeanFilterList());
        // A bootstrapConfigs with a null action passes this check. main then stops because no
        // action was specified.
        if(!databaseActive && bootstrapConfigs != null && bootstrapConfigs.getAction() != null && !bootstrapConfigs.getAction().equals(PACKAGE_ACTION)) {
          logger.error("database connection is required for any non package action.");
          if(logger.isDebugEnabled()){
              logger.debug("End method loadBootstrapConfigs() with return value  = " + null);
          }
          return null;
        }
        if(logger.isDebugEnabled()){
            logger.debug("End method loadBootstrapConfigs() with return value  = " + bootstrapConfigs);
        }
        return bootstrapConfigs;
    }

    /**
     * Entry point. Any exception that escapes the selected action, including ones from reading
     * console answers, is caught once at the bottom and logged.
     */
    public static void main(String argv[]) {
        if(logger.isDebugEnabled()){
            logger.debug("Start method main() ");
        }
        try{
            BootstrapConfigs bootstrapConfigs = optionParser(argv);

            // optionParser has usually printed the usage text already when it returns null, so on
            // those paths the usage text appears twice.
            if(bootstrapConfigs == null) {
                System.out.println("" + USAGE);
                System.out.println("option parsing failed.");
                logger.error("option parsing failed.");
                if(logger.isDebugEnabled()){
                    logger.debug("End method main()  ");
                }
                return;
            }
            String action = bootstrapConfigs.getAction();
            if(Utils.isNull(bootstrapConfigs.getAction())){
                logger.error("action not specified as an input.");
                if(logger.isDebugEnabled()){
                    logger.debug("End method main()  ");
                }
                return;
            }
            if(action.equals(SAVE_ACTION)){
                String configTreeName = bootstrapConfigs.getConfigTreeName();
                if(Utils.isNull(configTreeName)){
                    logger.error("*ERROR* configTreeName is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                String configTreePath = bootstrapConfigs.getConfigTreePath();
                if (Utils.isNull(configTreePath)) {
                    logger.error("*ERROR* configTreePath is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                // Before a save, the stored names are checked for configTreeName. A null result
                // from allTrees skips the loop, and the tree is saved as new. If the name is
                // found, the user is asked until they answer y or n, in any case.
                List checkList = allTrees();
                boolean overwrite = false,found = false;
                for(int i=0;checkList!=null && i < checkList.size();i++){
                    if(checkList.get(i).equals(configTreeName)){
                    found = true;
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String str="";
                    while( str != null ){
                        System.out.println("A ConfigTree Already exists with this name (" + configTreeName + "), do you want to overwrite? (y/n)");
                        str = in.readLine();
                        if((str).equalsIgnoreCase("y")){
                            overwrite = true;
                            str = null;
                            continue;
                        }else if((str).equalsIgnoreCase("n")){
                            overwrite = false;
                            str = null;
                            continue;
                        }
                    }
                }

                }
                // The save is cancelled only when the name already exists and the answer was n. A
                // y answer goes on to save over the existing tree name.
                if(overwrite == false && found == true){
                    logger.info("'save' operation cancelled by user.");
                    return;
                }
                // null is passed for the bootstrap file because optionParser has already built the
                // context and the data source.
                boolean success = ConfigTool.save(null, configTreePath, configTreeName, bootstrapConfigs.getDirsToIgnore());
                if(success){
                    logger.info("'save' operation completed.");
                }else{
                    logger.error("*ERROR* 'save' operation failed.");
                }
                return;
            }else if(action.equals(DELETE_ACTION)){
                String configTreeName = bootstrapConfigs.getConfigTreeName();
                if(Utils.isNull(configTreeName)){
                    logger.error("*ERROR* configTreeName is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                boolean success = ConfigTool.delete(null, configTreeName);
                if(success){
                    logger.info("'delete' operation completed.");
                }else{
                    logger.error("*ERROR* 'delete' operation failed.");
                }
                return;
            }else if(action.equals(TOFILE_ACTION)){
                String configTreeName = bootstrapConfigs.getConfigTreeName();
                if(Utils.isNull(configTreeName)){
                    logger.error("*ERROR* configTreeName is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                // tofile continues only when configTreeName appears among the stored tree names. A
                // missing output path is checked after the existence check.
                List checkList = allTrees();
                boolean exists = false;
                for(int i=0;i<checkList.size();i++){
                    if(checkList.get(i).equals(configTreeName)){
                        exists = true;
                    }
                }
                if(exists == false){
                    logger.error("*ERROR* configTreeName is does not exist in the current database");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                String outputPath = bootstrapConfigs.getOutputPath();
                if (Utils.isNull(outputPath)) {
                    logger.error("*ERROR* outputPath is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                // This is the overload that takes BootstrapConfigs, so the -g and -r values, or
                // the lists from the bootstrap file, limit what is exported.
                boolean success = ConfigTool.toFile(bootstrapConfigs,configTreeName,outputPath);
                if(success){
                    logger.info("'tofile' operation completed.");
                }else{
                    logger.error("*ERROR* 'tofile' operation failed");
                }
                return;
            } else if(action.equals(UPDATE_ACTION)){
                String configTreeName = bootstrapConfigs.getConfigTreeName();
                String configTreePath = bootstrapConfigs.getConfigTreePath();
                if(Utils.isNull(configTreeName)){
                    logger.error("*ERROR* configTreeName is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                // configTreePath is not checked in this branch. update itself logs and returns
                // false when the path is rejected by Utils.isNull.
                boolean success = ConfigTool.update(configTreePath, configTreeName,bootstrapConfigs.getDirsToIgnore());
                if(success){
                    logger.info("'update' operation completed.");
                }else{
                    logger.error("*ERROR* 'update' operation failed.");
                }
                return;
            }else if(action.equals(PACKAGE_ACTION)){
                String packageName = bootstrapConfigs.getPackageName();
                if(Utils.isNull(packageName)){
                    logger.error("*ERROR* packageName is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }
                String  configTreePath = bootstrapConfigs.getConfigTreePath();
                if(Utils.isNull(configTreePath)){
                    logger.error("*ERROR* configTreePath is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }

                String outputPath = bootstrapConfigs.getOutputPath();
                if(Utils.isNull(outputPath)){
                    logger.error("*ERROR* outputPath is not present in bootstrapConfigFile");
                    if(logger.isDebugEnabled()){
                        logger.debug("End method main()  ");
                    }
                    return;
                }

                List groups = bootstrapConfigs.getGroups();
                List advancedGroups = bootstrapConfigs.getAdvancedGroups();
                List resources = bootstrapConfigs.getResources();

                // A null bootstrap file means handleAppContext does nothing. A null dirsToIgnore
                // is passed straight to the file load, without the "CVS" default that save and
                // update add. copySubTree is false.
                boolean success = ConfigTool.packageClientConfigs(null, packageName, configTreePath, outputPath,
                                                                  groups,advancedGroups,resources,null,false);
                if (success) {
                    logger.info("'package' operation completed.");
                    System.out.println("'package' operation completed.");
                } else {
                    logger.error("*ERROR* 'package' operation failed");
                    System.out.println("*ERROR* 'package' operation failed");
                }
                return;
            } else {
                logger.error("*ERROR* invalid action: " + action);
                if(logger.isDebugEnabled()){
                    logger.debug("End method main()  ");
                }
                return;
            }
        }catch(Exception e){
            logger.error("ConfigTool failed: " + e.getMessage(),e);
            return;
        }
    }
    /**
     * Shared lock for configsLoaded. load takes the write lock to initialise, and isConfigsLoaded
     * takes the read lock to read the flag. It is public, so other classes can hold the same lock.
     */
    public static ReadWriteLock READ_WRITE_LOCK = new ReentrantReadWriteLock();
    /**
     * Set to true by load, under the write lock, only after a complete successful load. Set back
     * to false by enableReload.
     */
    private static boolean configsLoaded;

    /**
     * Reads the flag under the read lock so that a reader waits while load holds the write lock.
     * load calls this method while already holding the read lock, which works because the lock is
     * reentrant.
     */
    public static boolean isConfigsLoaded(){
        if(logger.isDebugEnabled()){
            logger.debug("Start method isConfigsLoaded() ");
        }
        boolean isConfigsLoaded = false;
        READ_WRITE_LOCK.readLock().lock();
        isConfigsLoaded = configsLoaded;
        READ_WRITE_LOCK.readLock().unlock();
        if(logger.isDebugEnabled()){
            logger.debug("End method isConfigsLoaded() with value = " + isConfigsLoaded);
        }
        return isConfigsLoaded;
    }

    /**
     * Clears configsLoaded so that the next call to load runs the full initialisation again
     * instead of returning true at once.
     */
    public static void enableReload() {
        logger.info("Enable re-loading of configuration");
        configsLoaded = false;
        logger.info("Enable re-loading of configuration done");
    }

    /**
     * Printed by optionParser on argument errors and again by main when parsing returns null.
     */
    private static String USAGE =
            "Usage: ConfigTool [bootstrapConfigFilePath] " +
            "[-a action] " +
            "[-t configTreeName] " +
            "[-p packageName] " +
            "[-s source configTreePath] " +
            "[-d destionation path] " +
            "[-g groups] " ;

    /**
     * All static fields are initialised when the class loads, before any static method here runs,
     * so declaring the logger after the methods that use it does not matter.
     */
    private static Logger logger = Logger.getLogger(ConfigTool.class);
}
