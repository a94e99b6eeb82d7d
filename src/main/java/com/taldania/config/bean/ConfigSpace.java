/*
 * Holds one named configuration space: a list of configuration definitions plus a Spring
 * GenericApplicationContext built from them, linked to a parent space so that lookups can climb
 * toward the root. loadApplicationContext reads the definitions as XML bean definitions through a
 * ConfigResource over this object. It then hangs the context under the parent space's context, or
 * under the host context for the root, refreshes it, clears the bean cache and announces the load.
 * Bean lookups try fully localed, partially localed and plain names through the context, caching
 * parent-aware results per name until the next refresh, while resource lookups read definition
 * values directly and fall back to parent spaces. Changed definitions are written back through the
 * ConfigSpace DAO or as per-group XML and per-resource files, and toFile exports a whole space
 * into a directory.
 */
package com.taldania.config.bean;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.admin.ConfigAdmin;
import com.taldania.config.admin.ConfigTool;
import com.taldania.config.configmanager.ConfigManager;
import com.taldania.config.context.ConfigResource;
import com.taldania.config.context.ConfigSpaceLoadedEvent;
import com.taldania.config.context.ConfigSpaceRefreshedEvent;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AppContext;
import com.taldania.utils.DataType;
import com.taldania.utils.Utils;
import com.taldania.validator.ScriptCharFilter;
import com.rsa.csd.utils.Base64;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;

/**
 * Implements ApplicationContextAware so Spring can hand in a context, and ConfigLookup so callers
 * can use the typed lookup methods below with a default value for each missing or mistyped entry.
 */
public class ConfigSpace implements ApplicationContextAware , ConfigLookup {
    
    /**
     * Values stored in overRidable; the constructor starts every space as overridable. Both this
     * and HOT_UPDATABLE use the same "Y", so the two flags are told apart only by the field that
     * holds them.
     */
    public final static String OVERRIDABLE = "Y";
    public final static String NOT_OVERRIDABLE = "N";
    

    
    public final static String HOT_UPDATABLE = "Y";
    public final static String NOT_HOT_UPDATABLE = "N";
   
    
    /**
     * A definition whose source equals DATABASE_SOURCE is saved through the DAO by persist; any
     * other non-empty source is treated as a directory path and written as files.
     */
    public final static String DATABASE_SOURCE = "DATABASE_SOURCE";
    public final static String FILE_SOURCE     = "FILE_SOURCE";
    
    
    // flag to indicate for update to avoid unnecceseary events sent out when refreshing the bean context
    private boolean forUpdate;
    
    // flag to indicate whether the ApplicationContext is already refreshed 
    private boolean refreshed;
    
    
    /**
     * Raw list expected to hold ConfigDefinition objects; lookupConfigDefinition casts each
     * element, addConfigDefinition appends to it, and the navigator is built over this space.
     */
    private List configTreeList;
     
    
    private int spaceId;
    private String spaceName;
    private String parentName;
    /**
     * Passed together with spaceName as the key of every DAO call, so both must be set before
     * saving, adding or deleting definitions in the database.
     */
    private String configTreeName;
    
    private ConfigSpace parentConfigSpace;  // used to traverse the tree upwards
   
    /**
     * Hold the "Y"/"N" flag strings declared above rather than booleans; isHotUpdatable and
     * getHotUpdatable both return this same string.
     */
    private String overRidable;
    private String hotUpdatable;
    
    private Date created;
    private Date lastModified;
    
    private int naturalOrdering;

    /**
     * Defaults: overridable, not hot-updatable, an empty definition list and a fresh empty
     * context, so lookups before loading find nothing instead of hitting a null context.
     */
    public ConfigSpace(){
        setOverRidable(OVERRIDABLE);
        setHotUpdatable(NOT_HOT_UPDATABLE);
        configTreeList = new ArrayList();
        // a new empty ApplicationContext 
        applicationContext = new GenericApplicationContext();
    }
    
    
    /**
     * 
     * @param directory The location where the config files are to be written to.
     * @param groups The list of groups to write; all other groups are not written.
     * @param advancedGroups The list of advanced groups to write; all other groups are not written.
     * @param resources The list of resources to write; all other resources are not written.
     * @throws Exception
     */
    public void toFile(String directory, List groups, List advancedGroups, List resources) throws Exception {
        
        // A null or empty directory is rejected before anything is created on disk.
        if(Utils.isNull(directory)){
            logger.error("passed directory is null");
            throw new PassMarkConfigException("passed directory is null");
        }
        
        // The navigator turns the space name into a relative directory; the root space writes
        // straight into the given directory, every child into a subdirectory of it.
        SpaceNameNavigator rootNavigator = new SpaceNameNavigator(spaceName);
        
        String destPath = null;
        
        if(isRoot()) {
            destPath = directory; 
        }
        else {
           destPath = directory + File.separator + rootNavigator.getRelativePath();
        }
            
        // create the dest directory structure if it doesn't exist
        File destDir = new File(destPath);
        // mkdirs also creates any missing parent directories of the destination.
        if(!destDir.exists()) {
            destDir.mkdirs();
        }
        
        // Three maps keyed by name: bean groups to XML text, text resources to their content, and
        // binary resources to decoded bytes. They are filled in one pass over the definitions and
        // written out afterwards, filtered by the groups and resources lists.
        Map beanBuffersMap = new HashMap();

        
        StringBuffer buffer = null;
       
        // build a map containing the StringBuffers to be written
        ConfigDefinitionNavigator navigator = this.getNavigator();
        
        Map resourceBuffersMap = new HashMap();
        Map binaryBuffersMap = new HashMap();
      
        // A null definition from the navigator aborts the whole export with an exception instead
        // of being skipped.
        while(navigator != null && navigator.hasNext()) {
            
            ConfigDefinition configDefinition = (ConfigDefinition) navigator.next();
            
            if(configDefinition == null) {
                throw new PassMarkConfigException("encountered a null configDef in " + spaceName);
               
            }
            
                      
            // Definitions in the literal group "RESOURCE_GROUP_NAME" become standalone files named
            // after the definition; every other group is gathered into one XML file per group
            // name.
            if(configDefinition.getGroupName() != null && configDefinition.getGroupName().equals("RESOURCE_GROUP_NAME")) {
                   
                buffer = (StringBuffer) resourceBuffersMap.get(configDefinition.getConfigName());
                
                // A second text resource with a name already in resourceBuffersMap stops the
                // export, since both would map to the same file.
                if(buffer != null)  {
                    
                    throw new PassMarkConfigException("There is already a group with this name " +  configDefinition.getConfigName() + " in the configspace " + spaceName);
                    
                }
                else 
                {
                    // Binary and text resources are told apart by comparing the data type's string
                    // form with ConfigDataType.BINARY.
                    if(configDefinition.getDataType().toString().equals(ConfigDataType.BINARY.toString())) {
                        
                        ConfigValue configValue = configDefinition.getConfigValue(); 
                        
                        if(configValue == null) {
                            throw new PassMarkConfigException("this resource " + configDefinition.getConfigName() + " in configSpace " + spaceName + " has no configValue.");
                        }
                        
                        // The stored value of a binary resource is Base64 text; it is decoded here
                        // so the bytes written to disk are the raw content.
                        byte[] decoded = lookupStream(configValue.getValue());
                        binaryBuffersMap.put(configDefinition.getConfigName(), decoded);
                    }
                    else  {
                        
                        ConfigValue configValue = configDefinition.getConfigValue(); 
                        
                        if(configValue == null) {
                            throw new PassMarkConfigException("this resource " + configDefinition.getConfigName() + " in configSpace " + spaceName + " has no configValue.");
                        }
                        
                        buffer = new StringBuffer(configValue.getValue());
                        resourceBuffersMap.put(configDefinition.getConfigName(), buffer);
                    }
                    
                }
            }
            else {
                
                // The first definition seen for a group opens its buffer with the XML prolog and
                // the beans root element; later definitions of that group only append their XML,
                // in navigator order.
                buffer = (StringBuffer) beanBuffersMap.get(configDefinition.getGroupName());
                
                if(buffer == null) {
                    buffer = new StringBuffer();
                    
                    // build the common xmlns definitions b/c each group will be its own xml file
                    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<beans xmlns=\"http://www.springframework.org/schema/beans\" \n" +
                            "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:tx=\"http://www.springframework.org/schema/tx\"\n" +
                            "\txmlns:p=\"http://www.springframework.org/schema/p\" xmlns:aop=\"http://www.springframework.org/schema/aop\"\n" +
                            "\txmlns:context=\"http://www.springframework.org/schema/context\"\n" +
                            "\txsi:schemaLocation=\"\n" +
                            "\thttp://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.5.xsd\n" +
                            "\thttp://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.5.xsd\n" +
                            "\thttp://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context-2.5.xsd\n" +
                            "\thttp://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx-2.5.xsd\">\n\n" +
                            "<tx:annotation-driven proxy-target-class=\"false\" />");
                            buffer.append("\r\n"); 
                    beanBuffersMap.put(configDefinition.getGroupName(), buffer);
                }
                
                ConfigValue configValue = configDefinition.getConfigValue(); 
                
                if(configValue == null) {
                    throw new PassMarkConfigException("this bean " + configDefinition.getConfigName() + " in configSpace " + spaceName + " has no configValue.");
                }
                
                // add to the buffer
                buffer.append(configValue.getValue());
                // Two line breaks keep the bean definitions of a group visually separated in the
                // written file.
                buffer.append("\r\n");
                buffer.append("\r\n");
                
               
            }
            
        }
        
        // setting some boolean flags to make the code below more understandable
        boolean writeEveryGroup = false;
        boolean writeEveryResource = false;
               
        // Either "ALL" or "all" in a list switches off its filter; any other entries are then
        // ignored for that list.
        if(groups != null && (groups.contains("ALL") || groups.contains("ALL".toLowerCase()) ) ) {
            writeEveryGroup = true;
        }
        
        if(resources != null && (resources.contains("ALL") || resources.contains("ALL".toLowerCase()) ) ) {
            writeEveryResource = true;
        }
       
        // now go through the resourceBuffersMap and write out the StringBuffers
        if (writeEveryGroup || (groups != null && groups.contains("RESOURCE_GROUP_NAME"))) {

            Set resourceBuffersSet = resourceBuffersMap.keySet();
            Iterator iterator = resourceBuffersSet.iterator();

            while (iterator != null && iterator.hasNext()) {

                String key = (String) iterator.next();

                // With no "ALL" entry, a resource is written only if its name is in the resources
                // list; a null resources list then writes no resource at all.
                if (!writeEveryResource && (resources == null || !resources.contains(key))) {
                    continue;
                }

                // as a convention if a resource name is the default application context file name then ignore it b/c it will be processed separately
                if (key.equals(ConfigAdmin.APPLICATION_CONTEXT_DEFAULT_FILENAME)) {
                    continue;
                }

                // Resource files keep the definition name as their file name with no extension
                // added, unlike bean groups.
                String fileName = destPath + File.separator + key;

                buffer = (StringBuffer) resourceBuffersMap.get(key);

                if (buffer == null) {
                    throw new PassMarkConfigException("an empty stringbuffer encountered.");
                }

                // write out the contents
                Utils.writeStringIntoFile(fileName, buffer.toString());
            }

            // now process the resources of binary type
            Set binaryBuffersSet = binaryBuffersMap.keySet();
            // Binary resources pass through the same two filters as text resources and are written
            // as raw bytes.
            Iterator iter = binaryBuffersSet.iterator();

            while (iter != null && iter.hasNext()) {

                String key = (String) iter.next();

                if (!writeEveryResource && (resources == null || !resources.contains(key))) {
                    continue;
                }

                // as a convention if a resource name is the default application context file name then ignore it b/c it will be processed separately
                if (key.equals(ConfigAdmin.APPLICATION_CONTEXT_DEFAULT_FILENAME)) {
                    continue;
                }

                String fileName = destPath + File.separator + key;

                byte[] byteBuffer = (byte[]) binaryBuffersMap.get(key);

                if (byteBuffer == null) {
                    throw new PassMarkConfigException("an empty byte array encountered.");
                }

                // write out the binary contents
                Utils.writeBinaryIntoFile(fileName, byteBuffer);
            }
        }
        
        // now process the beans
        
        boolean applicationContextPresent = false;
        
   
        Set beanBuffersSet = beanBuffersMap.keySet();
        Iterator iterator = beanBuffersSet.iterator();
        
        List importList = new ArrayList();
        
        // Every bean group in the map is visited; groups not selected by the groups list are
        // skipped, and a null groups list skips them all.
        while(iterator != null && iterator.hasNext()) {
            
            String key = (String) iterator.next();
            
            if(Utils.isNotNull(key) && key.equals(ConfigAdmin.APPLICATION_CONTEXT_DEFAULT_FILENAME)) {
                applicationContextPresent = true;
            }
            
            if(!writeEveryGroup && (groups == null || !groups.contains(key))) {
                continue;
            }
           
            
            // For example a group "mail" in a child space is written to
            // directory/relativePath/mail.xml.
            String fileName = destPath + File.separator + key + "." + "xml";
            
            buffer = (StringBuffer) beanBuffersMap.get(key);
            
            if(buffer == null) {
                throw new PassMarkConfigException("an empty stringbuffer encountered.");
            }
            
            // The closing tag is appended to the buffer held in the map; each key is visited once
            // per export, so it is added once.
            buffer.append("</beans>");
                       
            // write out the contents
            Utils.writeStringIntoFile(fileName, buffer.toString());
            
            importList.add(key);
                        
        }
       
    }

    /* sets the ApplicationContext; a context that is not a GenericApplicationContext
     * is logged and ignored.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
       
        // Only a GenericApplicationContext is accepted; any other context makes the cast throw,
        // the error is logged, and the previous context, by default the constructor's empty one,
        // stays in place.
        try {
            this.applicationContext = (GenericApplicationContext) applicationContext;
        }
        catch(Exception ex){
            logger.error("invalid applicationContext cast because: " + ex.getMessage());
            if(logger.isDebugEnabled()) {
                logger.debug("exception: " + ex.getMessage(),ex);
            }
        }
      
    }
    
    /**
     * Returns the context this space loads into; child spaces read it from their parent to link
     * their own context under it.
     */
    public GenericApplicationContext getApplicationContext(){
        return applicationContext;
    } 
    
    /**
     * Loads the Application Context
     */
    public void loadApplicationContext() throws PassMarkConfigException {
        
        // A missing context is only logged here; loading still goes on and any failure surfaces
        // through the outer catch as a PassMarkConfigException.
        if (applicationContext == null) {
            logger.error("applicationcontext is not set for this configSpace: " + spaceName);
        }
        
        try {
            
            // The reader registers bean definitions directly into this space's context, reading
            // them from a ConfigResource built over this object.
            XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(
                    applicationContext);
               
            try {
                // XSD validation means the generated bean XML must match the schemas declared in
                // its header, or loading fails.
                xmlReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_XSD);
                xmlReader.loadBeanDefinitions(new ConfigResource(this));
            }
            catch (Exception e) {
                // Definition errors are rethrown with only their message, then wrapped again by
                // the outer catch together with the space name.
                throw new PassMarkConfigException(e.getMessage());
            }
    
            // The parent is linked before refresh so that, during refresh and later getBean calls,
            // names not defined here resolve from the parent space's context and on up to the host
            // context. A child whose parent space is unset or not yet loaded is only logged and
            // gets no parent.
            if (!isRoot()) {
           
                if (parentConfigSpace == null) {
                    logger.error("parentConfigSpace of this child configSpace "
                            + spaceName + " is null");
                }
                else {
                    GenericApplicationContext parentApplicationContext = parentConfigSpace.getApplicationContext();
    
                    if (parentApplicationContext == null) {
                        logger.error("error setting the parentAppContext since parentConfigSpace of this child configSpace "
                                        + spaceName + " has a null applicationContext.");
                    }
                    else {
                        applicationContext.setParent(parentApplicationContext);
                    }
                }
            } else {
                // The root space hangs from the host's context, so the host's beans stay visible
                // from every space.
                applicationContext.setParent(AppContext.getHostContext());
            }
        
        
            // When ConfigTool reports refresh skipping, definitions are registered and the parent
            // linked, but the context is not refreshed, the bean cache is not cleared and no
            // loaded event is sent.
            if (!ConfigTool.isRefreshSkip()) {
                // to make the application context available without having to do an explicit spring wiring 
                AppContext ac = new AppContext();
                // Hands this space's context to an AppContext holder so code can reach it without
                // explicit Spring wiring.
                ac.setApplicationContext(applicationContext);
               
                // Spring's GenericApplicationContext accepts only one refresh, so loading is meant
                // to run once per context instance.
                refresh();
                
                // broadcast a loaded event unless this is an update
                if(!forUpdate) {
                    // While forUpdate is set the context still refreshes, but listeners are not
                    // told about a fresh load.
                    publishConfigLoadededEvent();
                }
            }
           
        }
        catch(Exception ex) {
            // Every failure in loading, including the rethrown definition errors, leaves as one
            // PassMarkConfigException naming this space.
            throw new PassMarkConfigException("exception loading the ApplicationContext for this configSpace " + spaceName + " because: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Refreshes the context, then empties the bean cache so lookups cached against the earlier
     * state, including cached misses, are not returned again, and marks the space as refreshed.
     */
    private void refresh() {
        applicationContext.refresh();
        
        // clear all the caches
        clearCaches();
        
        // indicate that the configSpace has been refreshed
        refreshed = true;
    }
    
    /**
     * Returns the ConfigDefinition for the passed configDefinitionName
     * 
     * @param configDefinitionName  String
     * 
     * @return ConfigDefinition
     */
    
    // we only search for the ConfigDefinition in the configTreeList
    public ConfigDefinition lookupConfigDefinition(String configDefinitionName) {
        
        // Searches only this space's own definition list, not parents; null or empty names and an
        // empty list give null.
        if(Utils.isNull(configDefinitionName)) {
            logger.error("passed configDefinitionName is empty");
            return null;
        }
        
        if(configTreeList == null || configTreeList.isEmpty()){
            logger.error("configtree for this configSpace " + spaceName + " is empty");
            return null;
        }
        
        // Linear scan in list order; the first definition whose name equals the argument exactly
        // is returned, so duplicates later in the list are never reached.
        Iterator configTreeIterator = configTreeList.iterator();
      
        while(configTreeIterator.hasNext()) {
            
            ConfigDefinition configDefTest = null;
            
            try {
                configDefTest = (ConfigDefinition) configTreeIterator.next();
            }
            catch(Exception ex) {
                logger.error("invalid element in configTreeList for this configSpace " + spaceName + " because: " + ex.getMessage());
                if(logger.isDebugEnabled()) {
                    logger.debug("exception: " + ex.getMessage(),ex);
                }
                // An element that is not a ConfigDefinition, or a null element, ends the search
                // with null even if a matching definition follows it.
                return null;
            }
         
            if(configDefTest == null) {
                logger.error("configDef element in configTreeList is null for this configSpace " + spaceName);
                return null;
            }
            
            if(configDefinitionName.equals(configDefTest.getConfigName())) {
                return configDefTest;
            }
        }
        
        logger.warn("could not find a configdefinintion with the name of " + configDefinitionName + " in this configspace: " + spaceName);
        return null;
    }
    
    /**
     * Checks every definition of this configSpace against the fully localed, then partially
     * localed, then plain name, and prefers a fully localed match, then a partially localed one,
     * then the plain one, whatever the order of definitions. A null element ends the
     * search with null.
     */
    public ConfigDefinition getConfigDefinition(String configName, Locale locale) throws PassMarkConfigException {
        
        // Null or empty names return null before any definitions are read.
        if(Utils.isNull(configName)) {
            logger.error("passed configName is empty");
            return null;
        }
        
        
        // we iterate thru all the configdefinitions here
        ConfigDefinition partialMatch = null;
        ConfigDefinition plainMatch = null;
        ConfigDefinitionNavigator navigator = this.getNavigator();
              
        while(navigator != null && navigator.hasNext()) {
            
            ConfigDefinition configDefinition = navigator.next();
            
            if(configDefinition == null) {
                logger.error("returned configDefinition is null in : " +spaceName);
                return null;
            }
            
            String localedBeanName = null;
            
            if(locale != null) {
               
                localedBeanName = ConfigUtils.getFullyLocaledName(configName, locale);
                
                // A fully localed match returns at once; partial and plain matches only remember
                // the first candidate of each kind. For example, with definitions in the order
                // [plain name, partially localed name], the loop ends with both remembered and
                // returns the partially localed one.
                if(localedBeanName != null && localedBeanName.equals(configDefinition.getConfigName())) {
                    return configDefinition;
                }
                
                localedBeanName = ConfigUtils.getPartiallyLocaledName(configName, locale);
                
                // With a null locale this block is skipped and only the plain name can match.
                if(partialMatch == null && localedBeanName != null && localedBeanName.equals(configDefinition.getConfigName())) {
                    partialMatch = configDefinition;
                }
                
            }
            
            if(plainMatch == null && configName != null && configName.equals(configDefinition.getConfigName())) {
                plainMatch = configDefinition;
            }
            
        }
        
        // When no fully localed name matched, the remembered partial match wins over the plain
        // one; with neither, the result is null.
        return partialMatch != null ? partialMatch : plainMatch;
    }
    
    /* reads the bean identified by name and returns it if found; returns a
     * localed bean if found; otherwise return a non-localed bean.
     */
    public Object lookupBean(String beanName, Locale locale, boolean checkInParents) {
       
        // Looks up beans in the context, not definitions: first the fully localed name, then the
        // partially localed name, then the plain name, stopping at the first non-null bean.
        if (Utils.isNull(beanName)) {
            logger.error("passed BeanName is empty");
            return null;
        }

        if (applicationContext == null) {
            logger.error("applicationcontext for this configSpace " + spaceName + " is not set");
            return null;
        }
        
        Object bean = null;
        
        String localedBeanName = null;
        
        // first we'll look up the fully localed name
        
        if(locale != null) {
      
            // Each name is resolved through getNamedBean, which either stays inside this context
            // or also asks parent contexts depending on checkInParents.
            localedBeanName = ConfigUtils.getFullyLocaledName(beanName,locale);
            
            bean = getNamedBean(localedBeanName, checkInParents);
            
            if (bean == null) {
                // second we'll look up the partially localed name
                localedBeanName = ConfigUtils.getPartiallyLocaledName(beanName,locale);
                
                bean = getNamedBean(localedBeanName, checkInParents);
              
            }
           
                
        }
        
        // Reached either with no locale or when both localed names found nothing; the plain name
        // is the last try.
        if (bean == null) {
            // third we'll look up the plain name
            bean = getNamedBean(beanName, checkInParents);
           
        }
       
        if (bean != null) {
            return bean;
        }
        else {
            logger.debug("could not find a bean with the name of " + beanName + " in the applicationContext of this configspace or in it's parents: " + spaceName);
            return null;
        }
        
    }
    
    public Object lookupBean(String beanName, Locale locale) {
        return lookupBean(beanName, locale, true);
    }
    
  
    /**
     * Reads a resource's raw definition value rather than a Spring bean, so it works on
     * definitions even when no context has been refreshed.
     */
    public String lookupResource(String resourceName, Locale locale) {
        
        if(Utils.isNull(resourceName)) {
            logger.error("passed configName is empty");
            return null;
        }
        
          
        String resourceContent = null;
        
        try {
            
            ConfigDefinition configDef = null;
            
            configDef = getConfigDefinition(resourceName,locale);
            
            // Checks this space's definitions first, then the direct parent's, with the same
            // locale preference rules in getConfigDefinition.
            if(configDef == null && parentConfigSpace != null) {
                configDef = parentConfigSpace.getConfigDefinition(resourceName, locale);
            }
            
            // A definition without a value counts as not found, so the search continues upward.
            if(configDef != null && configDef.getConfigValue() != null) {
                resourceContent = configDef.getConfigValue().getValue();
                return resourceContent;
            }
            
        }
        catch(PassMarkConfigException ex) {
            logger.error("exception caught looking up resource: " + resourceName + " which is: " + ex.getMessage(), ex);
            // A lookup exception returns null at once, without trying further parents.
            return resourceContent;
        }
        
        // Recurses up the chain. For example, with root, org and dept spaces and a resource
        // defined only in root: dept checks itself and org, then calls org.lookupResource, which
        // checks org and root and returns the value.
        if(parentConfigSpace != null) {
            resourceContent = parentConfigSpace.lookupResource(resourceName, locale);
        }
        
        if (resourceContent == null) {
           
            // The missing-resource warning is logged only once the search has reached the root, so
            // one failed lookup does not log at every level.
            if (isRoot()) {
                logger.warn("could not find a configDef with the name of " + resourceName + " in this configspace or in it's parents: " + spaceName);
            }
           
        }
        
        return resourceContent;
    }
    
    
   
    
    /**
     * Adds to the configTree.
     * 
     * @param configDefinition  ConfigDefinition
     * 
     * @throws PassMarkConfigException
     */
    public void addConfigDefinition(ConfigDefinition configDefinition) throws PassMarkConfigException {
        
        // A null definition is refused with an exception; a null list is replaced with a new empty
        // one before appending.
        if (configDefinition == null) {
            logger.error("passed configDefinition is empty");
            throw new PassMarkConfigException("passed configDefinition is empty");
        }
        
        if (configTreeList == null) {
            logger.info("configtree for this configSpace " + spaceName
                    + " is empty, creating a new one");
            configTreeList = new ArrayList();
        }
        
        // Appends without checking names, so the same name can appear twice; name-based lookups
        // then find the earlier entry first.
        configTreeList.add(configDefinition);
    }
   
    /**
     * Lets the beans know that a configSpace for which they are relevant 
     * has been reloaded.
     * 
     */
    public void publishConfigRefreshedEvent() {
        
        if(applicationContext == null) {
            logger.error("this configSpace: " + spaceName + " has a null applicationContext, notification of its beans failed.");
            return;
        }
        
        // Spring delivers the event to listeners registered in this context, and also forwards it
        // to the parent context when one is set.
        applicationContext.publishEvent(new ConfigSpaceRefreshedEvent(this));
       
    }
    
    /**
     * Lets the beans know that a configSpace for which they are relevant 
     * has been loaded.
     * 
     */
    public void publishConfigLoadededEvent() {
        
        if(applicationContext == null) {
            logger.error("this configSpace: " + spaceName + " has a null applicationContext, notification of its beans failed.");
            return;
        }
        
        applicationContext.publishEvent(new ConfigSpaceLoadedEvent(this));
       
    }
    
    /**
     * Gets a navigator of the configTree.
     * 
     * @return  ConfigDefinitionNavigator
     * 
     * @throws PassMarkConfigException
     */
    public ConfigDefinitionNavigator getNavigator() throws PassMarkConfigException {
        // A new navigator is built on every call, so each caller walks the definitions from the
        // start.
        ConfigDefinitionNavigator navigator = new ConfigDefinitionNavigator(this);
        return navigator;
    }
    
   
   
    /**
     * merges the passed configSpace into this configspace: configdefs that
     * already exist here get the values of the passed ones, all others are added.
     * 
     * @param configSpace  ConfigSpace
     * 
     * @throws PassMarkConfigException
     */
    public void merge(ConfigSpace configSpace) throws PassMarkConfigException {
    
        // Definitions of the passed space are matched to this one by name only.
        if (configSpace == null) {
            throw new PassMarkConfigException("ConfigSpace.merge failed since passed configSpace is null");
        }
    
        ConfigDefinitionNavigator navigator = configSpace.getNavigator();
    
        while (navigator.hasNext()) {
            
            ConfigDefinition configDefinition = (ConfigDefinition) navigator.next();
            
            // A name already present has its value replaced in the local definition; a new name
            // has the passed definition object itself appended, so both spaces then share that
            // object. A null element from the navigator makes addConfigDefinition throw.
            if (this.contains(configDefinition)) {
                this.updateConfigDefiniton(configDefinition);
            }
            else {
                this.addConfigDefinition(configDefinition);
            }
            
        }
        
    }
    
    /**
     * saves this configspace's changed configdefinitions to their source -
     * the database or local files.
     */
   public void persist() throws Exception {
        
        // Saves only definitions flagged as changed; null definitions and ones with no source are
        // logged and skipped.
        ConfigDefinitionNavigator navigator = getNavigator();
         
        while(navigator.hasNext()) {
            
            ConfigDefinition configDefinition = (ConfigDefinition) navigator.next();
            
            if(configDefinition == null) {
                logger.warn("Encountered a null configDefinition; moving to next one.");
                continue;
            }
            
            // If a save throws, the exception leaves persist at once, that definition keeps its
            // changed flag, and later definitions are not processed in this call.
            if(configDefinition.isChanged()) {
                
                String source = configDefinition.getSource();
                
                if(Utils.isNull(source)) {
                    logger.warn("The source of this configdef " + configDefinition.getConfigName() + " has no source; moving to next one.");
                    continue;
                }
                
                // The source decides the target: DATABASE_SOURCE goes through the DAO, any other
                // value is used as the directory for saveConfigDefinitonToFile.
                if(source.equals(ConfigSpace.DATABASE_SOURCE)) {
                    saveConfigDefinitonToDB(configDefinition);
                }
                else {
                    saveConfigDefinitonToFile(configDefinition);
                }
                
                // now set this to false to avoid processing this again
                configDefinition.setChanged(false);
                    
                
            }
        }
           
    }
   
    /**
     * updates the value of the matching configDefinition in this configspace.
     * 
     * @param configDefinition  ConfigDefinition
     * 
     * @throws PassMarkConfigException
     */
public void updateConfigDefiniton(ConfigDefinition configDefinition) throws PassMarkConfigException {
        
        // Changes only the in-memory definition; nothing is written to the database or disk here.
        if(configDefinition == null) {
            throw new PassMarkConfigException("updateConfigDefinitonValue failed since passed configDefinition is null");
        }
        
        // Matches by name against this space's definitions; when none matches, the update is
        // logged and dropped rather than added.
        ConfigDefinition config = getMatchingConfigDefinition(configDefinition);
        
        if(config == null) {
            logger.warn("no matching config for " + configDefinition.getConfigName() + " found to update.");
            return;
        }

        String configDefinitionString = config.getConfigName();

        if(Utils.isNotNull(configDefinitionString) && configDefinitionString.equals(configDefinition.getConfigName())) {
            // The local definition receives the passed definition's ConfigValue object itself, not
            // a copy of its text.
            config.setConfigValue(configDefinition.getConfigValue());
        }
        
    }   
    



/**
 * Stores one definition under this space's tree name and space name through the DAO obtained from
 * DAOFactory with the key "ConfigSpace".
 */
public void saveConfigDefinitonToDB(ConfigDefinition configDefinition) throws PassMarkConfigException {
    
    if(configDefinition == null) {
        throw new PassMarkConfigException("saveConfigDefinitonToDB failed since passed configDefinition is null");
    }
    
    // A missing DAO is reported as an exception, so callers are not left believing the definition
    // was stored.
    DAOConfigSpace daoConfigSpace = (DAOConfigSpace) DAOFactory
    .getDAO("ConfigSpace");
    
    if(daoConfigSpace == null) {
        logger.error("daoConfigSpace is null; failed to update config definition");
        throw new PassMarkConfigException("daoConfigSpace is null; failed to update config defintion");
    }
            
    // now call to save this config definition to the configTree
    try {
        // Failures from the DAO are logged and rethrown, so callers do not see success when
        // nothing was stored.
        daoConfigSpace.setConfigBean(configTreeName, spaceName, configDefinition);
    }
    catch(Exception ex) {
        logger.error("Error updating configDefinition " + configDefinition.getConfigName());
        throw new PassMarkConfigException("Error updating configDefinition " + configDefinition.getConfigName(), ex);
    }
    
}

    /**
     * The definition's source is used as the target directory path; a null source, or a definition
     * without a value, throws before any file is touched.
     */
    public void saveConfigDefinitonToFile(ConfigDefinition configDefinition) throws Exception {
       
        if(configDefinition == null) {
            throw new PassMarkConfigException("saveConfigDefinitonToFile failed since passed configDefinition is null");
        }
        
        String path = configDefinition.getSource();
        
        if(Utils.isNull(path)) {
            throw new PassMarkConfigException("configDefinition " + configDefinition.getConfigName() + " has a null source.");
           
        }
        
        ConfigValue configValue = configDefinition.getConfigValue(); 
        
        if(configValue == null) {
            throw new PassMarkConfigException("this resource " + configDefinition.getConfigName() + " in configSpace " + spaceName + " has no configValue.");
        }
        
        String groupName = configDefinition.getGroupName();
        
        // Resources are written as single files named after the definition; bean groups are
        // rebuilt as a whole XML file.
        if(Utils.isNotNull(groupName) && groupName.equals("RESOURCE_GROUP_NAME")) {
            
            
            String fileName = path + File.separator + configDefinition.getConfigName();
            
            DataType dataType = configDefinition.getDataType();
            
            // Binary detection compares switch values of the data types; a null data type falls
            // through to the text branch.
            if (dataType != null && dataType.getSwitchValue() == ConfigDataType.BINARY.getSwitchValue()) {
               
                byte[] decoded = lookupStream(configValue.getValue());
                
                Utils.writeBinaryIntoFile(fileName, decoded);
            }
            else {
                // plain resource type; write out its string contents
                
                StringBuffer buffer = new StringBuffer(configValue.getValue());
                
                Utils.writeStringIntoFile(fileName, buffer.toString());
            }
            
        }
        else {
        
            
            // A group file holds every bean of its group, so writing only the changed bean would
            // drop the others. The whole file is rebuilt with the same XML header used by toFile.
            StringBuffer buffer = new StringBuffer();
            
            // build the common xmlns definitions b/c each group will be its own xml file
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<beans xmlns=\"http://www.springframework.org/schema/beans\" \n" +
                    "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:tx=\"http://www.springframework.org/schema/tx\"\n" +
                    "\txmlns:p=\"http://www.springframework.org/schema/p\" xmlns:aop=\"http://www.springframework.org/schema/aop\"\n" +
                    "\txmlns:context=\"http://www.springframework.org/schema/context\"\n" +
                    "\txsi:schemaLocation=\"\n" +
                    "\thttp://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.5.xsd\n" +
                    "\thttp://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.5.xsd\n" +
                    "\thttp://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context-2.5.xsd\n" +
                    "\thttp://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx-2.5.xsd\">\n\n" +
                    "<tx:annotation-driven proxy-target-class=\"false\" />");
                    buffer.append("\r\n");
                
            
            
        
           
            // For example, group "mail" with source "/cfg/org" is written to /cfg/org/mail.xml,
            // replacing the earlier file content.
            String fileName = path + File.separator + groupName + "." + "xml";
            
            ConfigDefinitionNavigator navigator = getNavigator();
             
            // Scans every definition of this space and keeps those with the same group name and
            // the same source path as the saved one; same-group definitions from another source
            // are left out of this file.
            while(navigator != null && navigator.hasNext()) {
                
                ConfigDefinition otherConfigDef = (ConfigDefinition) navigator.next();
                
                if(otherConfigDef == null) {
                    logger.warn("encountered a null configDef in " + spaceName);
                    
                }
                
                String otherGroupName = otherConfigDef.getGroupName(); 
                String otherSource = otherConfigDef.getSource(); 
                
                
                // Whichever of the three branches applies, a definition of this group and source
                // is appended; changed and unchanged ones, in child or root spaces, all end up in
                // the file in navigator order.
                if(groupName.equals(otherGroupName) && path.equals(otherSource) && otherConfigDef.isChanged()) {
                   
                    buffer.append(otherConfigDef.getConfigValue());
                    buffer.append("\r\n");
                    buffer.append("\r\n");
                   
                }
                else if(groupName.equals(otherGroupName) && path.equals(otherSource) && !otherConfigDef.isChanged() && Utils.isNotNull(parentName) ) {
                       
                    // unchanged beans of a child configspace are written too
                   
                    buffer.append(otherConfigDef.getConfigValue());
                    buffer.append("\r\n");
                    buffer.append("\r\n");
                   
                }
                else if(groupName.equals(otherGroupName) && path.equals(otherSource) && !otherConfigDef.isChanged() && Utils.isNull(parentName)) {
                    
                   // unchanged top level beans are flushed out to file as well, so that
                   // a child created later still finds its parent's beans
                  
                   buffer.append(otherConfigDef.getConfigValue());
                   buffer.append("\r\n");
                   buffer.append("\r\n");
                   
                }
                
                // Only definitions of this group and source, which were just written, have their
                // changed flag cleared here.
                if(groupName.equals(otherGroupName) && path.equals(otherSource)) {
                    otherConfigDef.setChanged(false);
                }
            }
       
            // The root element is closed only after every matching definition has been appended,
            // then the whole file is written at once.
            buffer.append("</beans>");
                        
            // write out the contents
            Utils.writeStringIntoFile(fileName, buffer.toString());

        }
}
    
    
   
    
    /**
     * updates the value of the matching configDefinition in this configspace
     * and saves it to the database.
     * 
     * @param configDefinition  ConfigDefinition
     * 
     * @throws PassMarkConfigException
     */
public void updateConfigDefinitonValueAndCommit(ConfigDefinition configDefinition) throws PassMarkConfigException {
        
        // Like updateConfigDefiniton, but the matched local definition is also saved through the
        // DAO after taking the new value.
        if(configDefinition == null) {
            throw new PassMarkConfigException("updateConfigDefinitonValue failed since passed configDefinition is null");
        }
        
        ConfigDefinition config = getMatchingConfigDefinition(configDefinition);
        
        if(config == null) {
            logger.warn("no matching config for " + configDefinition.getConfigName() + " found to update.");
            return;
        }
        
        String configDefinitionString = config.getConfigName();
        
        if(Utils.isNotNull(configDefinitionString) && configDefinitionString.equals(configDefinition.getConfigName())) {
            
            // The local definition, now holding the passed value, is what gets stored, whatever
            // its own source is.
            config.setConfigValue(configDefinition.getConfigValue());
            
            // now save this to db
            saveConfigDefinitonToDB(config);
        }      
    }   
    
    /**
     * adds the passed configDefinition to this configspace's config tree in the database.
     * 
     * @param configDefinition  ConfigDefinition
     * 
     * @throws PassMarkConfigException
     */
public void addConfigDefiniton(ConfigDefinition configDefinition) throws PassMarkConfigException {
        
        // Works on the database only: the definition is written through the DAO, but this space's
        // in-memory list is left unchanged, unlike addConfigDefinition.
        if(configDefinition == null) {
            throw new PassMarkConfigException(" addConfigDefinitonValue failed since passed configDefinition is null");
        }
        
        DAOConfigSpace daoConfigSpace = (DAOConfigSpace) DAOFactory
                .getDAO("ConfigSpace");
        
        if(daoConfigSpace == null) {
            logger.error("daoConfigSpace is null; failed to add config definition");
            throw new PassMarkConfigException("daoConfigSpace is null; failed to add config defintion");
        }
                
        // now call to add this config definition to the configTree
        try {
            // Same DAO call as the update path; errors are logged and rethrown.
            daoConfigSpace.setConfigBean(configTreeName, spaceName, configDefinition);
        }
        catch(Exception ex) {
            logger.error("Error adding configDefinition " + configDefinition.getConfigName());
            throw new PassMarkConfigException("Error adding configDefinition " + configDefinition.getConfigName(), ex);
        }
    }
    
    /**
     * Deletes the passed configDefinition from this configspace's config tree in the database.
     * 
     * @param configDefinition ConfigDefinition
     * 
     * @throws  PassMarkConfigException
     */
    public void deleteConfigDefinition(ConfigDefinition configDefinition) throws PassMarkConfigException {
                
        // Deletes by definition name only from the database record of this tree and space; the
        // in-memory list and context keep the definition.
        if(configDefinition == null) {
            throw new PassMarkConfigException(" deleteConfigDefinitonValue failed since passed configDefinition is null");
        }
        
        DAOConfigSpace daoConfigSpace = (DAOConfigSpace) DAOFactory
        .getDAO("ConfigSpace");
        
        if(daoConfigSpace == null) {
            logger.error("daoConfigSpace is null; failed to delete config definition");
            throw new PassMarkConfigException("daoConfigSpace is null; failed to delete config defintion");
        }
                
        // now call to delete this config definition from the configTree
        try {
            daoConfigSpace.deleteConfigDefinitionValue(configTreeName, spaceName, configDefinition.getConfigName());
        }
        catch(Exception ex) {
            logger.error("Error deleting configDefinition " + configDefinition.getConfigName());
            throw new PassMarkConfigException("Error deleting configDefinition " + configDefinition.getConfigName(), ex);
        }
        
        
    }
    
    /**
     * With checkInParents false, only beans defined in this context count: containsBeanDefinition
     * does not consult parent contexts. That path neither reads nor fills the cache.
     */
    private Object getNamedBean(String beanName, boolean checkInParents) {
        
        if(!checkInParents) {
            
            if(applicationContext.containsBeanDefinition(beanName)) {
                return applicationContext.getBean(beanName);
            } else {
                return null;
            }
        }
        
        // Parent-aware lookups are served from the cache when the name was looked up since the
        // last refresh, including names that were not found.
        NamedObject namedObject = (NamedObject) beanCache.get(beanName);
        
        if (namedObject != null) {
            return namedObject.getObject();
        }

        Object bean = null;
        
        try {
            
            // Spring's getBean falls back to the parent context chain; a missing name throws a
            // BeansException, which is turned into a null result.
            bean = applicationContext.getBean(beanName);
           
        }
        catch (BeansException e) {
           bean = null;
        }
        
         // The miss is cached too, wrapped in NamedObject because a ConcurrentHashMap rejects null
         // values; it stays cached until refresh clears the map.
         beanCache.put(beanName,new NamedObject(beanName,bean));
      
        return bean; 
    }
    
   
    /**
     * Shorthand for the parent-aware lookup.
     */
    private Object getNamedBean(String beanName) {
        return getNamedBean(beanName, true);
    }
    
    /**
     * Returns the first definition in navigator order whose name equals the passed one's name;
     * other fields are not compared.
     */
    private ConfigDefinition getMatchingConfigDefinition(ConfigDefinition configDefinition) throws PassMarkConfigException {
        
        if(configDefinition == null) {
            return null;
        }
        
        
        ConfigDefinitionNavigator navigator = getNavigator();
        
        while(navigator != null && navigator.hasNext()) {
            
            ConfigDefinition config = (ConfigDefinition) navigator.next();
            String configDefinitionString = config.getConfigName();
            
            if(Utils.isNotNull(configDefinitionString) && configDefinitionString.equals(configDefinition.getConfigName())) {
                return config;
            }
        }
        
        return null;
    }
    
    /**
     * Name-based membership test used by merge; a null argument is never contained.
     */
    public boolean contains(ConfigDefinition configDefinition) throws PassMarkConfigException {
    
        if (configDefinition == null) {
            return false;
        }
    
        // go thru the config tree for a name match
        ConfigDefinition config = getMatchingConfigDefinition(configDefinition);
    
        if (config == null) {
            return false;
        }
    
        return true;
        
    }
   
    /**
     * Indicates whether this configSpace is the root-most ConfigSpace.
     * 
     * @return  boolean
     */
    public boolean isRoot() {
        
        // Root status depends only on parentName being empty, not on whether parentConfigSpace is
        // set.
        if (Utils.isNull(parentName)) {
            return true;
        }
        
        return false;
    }
    
    public ConfigSpace cloneChild() {
        return null;
    }  
    
    
    
    public List getConfigTreeList() {
        return configTreeList;
    }

    public void setConfigTreeList(List configTree) {
        this.configTreeList = configTree;
    }   
    
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String isHotUpdatable() {
        return hotUpdatable;
    }

    public void setHotUpdatable(String hotUpdatable) {
        this.hotUpdatable = hotUpdatable;
    }

    public Date getLastModified() {
        return lastModified;
    }
    
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getOverRidable() {
        return overRidable;
    }

    public void setOverRidable(String overRidable) {
        this.overRidable = overRidable;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String orgName) {
        this.parentName = orgName;
    }

    /* returns the configSpace of this configSpace's parent
     */
    public ConfigSpace getParentConfigSpace() {
        
        // A root space reports no parent even if parentConfigSpace has been assigned.
        if(isRoot()) {
            logger.debug("this configSpace: " + spaceName + " is a root node");
            return null;
        }
        
        return parentConfigSpace;
    }

    public void setParentConfigSpace(ConfigSpace configSpace) {
        this.parentConfigSpace = configSpace;
        
        // Setting a parent also copies its name into parentName, which makes this space non-root;
        // passing null clears the reference but leaves parentName, so the space still counts as a
        // child.
        if(configSpace != null){
            this.parentName = configSpace.getSpaceName();
        }
            
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int orgId) {
        this.spaceId = orgId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) throws PassMarkConfigException {
        
       // Names containing characters that ScriptCharFilter flags as escape or scripting characters
       // are refused with an exception, and the previous name is kept.
       if(!ScriptCharFilter.containIllegalEscapeChars(spaceName) && !ScriptCharFilter.containIllegalScriptingChars(spaceName) ) {
           this.spaceName = spaceName; 
       }
       else{
           logger.error("invalid spaceName: " + spaceName);
           throw new PassMarkConfigException("invalid spaceName: "+ spaceName);
       }
       
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    
    /**
     * @return Returns the refreshed.
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * @param refreshed The refreshed to set.
     */
    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    /* returns the isHotUpdatable flag
     */
    public String getHotUpdatable() {
        return hotUpdatable;
    }
    
    /**
     * Overload for callers holding a GenericApplicationContext; it assigns directly without the
     * cast check of the ApplicationContextAware setter.
     */
    public void setApplicationContext(GenericApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
    
    public String getConfigTreeName() {
        return configTreeName;
    }
    
    public void setConfigTreeName(String configTreeName) {
        this.configTreeName = configTreeName;
    }

    public int getNaturalOrdering() {
        return naturalOrdering;
    }

    public String toString() {
        
        // Produces "spaceName: name1 & name2 & ...", listing definition names in navigator order;
        // a navigator failure is logged and yields just the prefix.
        StringBuffer buffer = new StringBuffer(spaceName + ": ");
        try { 
            ConfigDefinitionNavigator navigator = getNavigator();
            
            while(navigator.hasNext()) {
                buffer.append(((ConfigDefinition) navigator.next()).getConfigName());
               
                if(navigator.hasNext()){
                    buffer.append(" & ");
                }
            }
        }
        catch(PassMarkConfigException ex){
            logger.error("exception in toString: " + ex.getMessage());
        }
        return buffer.toString();
    }
    
    public boolean lookupBoolean(String beanName, boolean defaultValue) {
        return lookupBoolean(beanName,null,defaultValue);
    }
    
    /**
     * Parent-aware bean lookup; a missing bean or one that is not a Boolean returns defaultValue,
     * the wrong type being caught as a ClassCastException.
     */
    public boolean lookupBoolean(String beanName, Locale locale,boolean defaultValue) {
        Object bean = lookupBean(beanName,locale);
        if(bean == null) {
            logger.error("no localed or non-localed bean with this name: " + beanName + " returning the default value");
            return defaultValue;
        }
        
        Boolean booleanValue = null;
        
        
        try {
            // The cast is the type check: for example a String bean "true" does not convert and
            // yields defaultValue.
            booleanValue = (Boolean) bean;
        }
        catch(Exception ex) {
            logger.error("casting exception: " + ex.getMessage() + " returning the default value",ex);
            return defaultValue;
        }
       
        return booleanValue.booleanValue();
    }
    
    public String lookupString(String beanName, String defaultValue) {
        return lookupString(beanName,null,defaultValue);
    }
    
    /**
     * Same pattern as lookupBoolean for String beans; non-String beans give defaultValue.
     */
    public String lookupString(String beanName, Locale locale, String defaultValue) {
        Object bean = lookupBean(beanName,locale);
        if(bean == null) {
            logger.info("No bean with this name: " + beanName + " returning the default value");
            return defaultValue;
        }
        
        String value = null;
        
        try {
            value = (String) bean;
        }
        catch(Exception ex) {
            logger.error("casting exception: " + ex.getMessage() + " returning the default value",ex);
            return defaultValue;
        }
        return value;
    }
    
    public int lookupInteger(String beanName, int defaultValue) {
        return lookupInteger(beanName,null,defaultValue);
    }
    
    /**
     * Same pattern for Integer beans; a Long or String bean with a numeric value still yields
     * defaultValue because no conversion is done.
     */
    public int lookupInteger(String beanName, Locale locale, int defaultValue) {
        Object bean = lookupBean(beanName,locale);
        if(bean == null) {
            logger.info("No bean with this name: " + beanName + " returning the default value");
            return defaultValue;
        }
        
        Integer value = null;
        
        try {
            value = (Integer) bean;
        }
        catch(Exception ex) {
            logger.error("casting exception: " + ex.getMessage() + " returning the default value",ex);
            return defaultValue;
        }
        return value.intValue();
    }
    
    public float lookupFloat(String beanName, float defaultValue) {
        return lookupFloat(beanName,null,defaultValue);
    }
    
    /**
     * Same pattern for Float beans; a Double bean yields defaultValue.
     */
    public float lookupFloat(String beanName, Locale locale, float defaultValue) {
        Object bean = lookupBean(beanName,locale);
        if(bean == null) {
            logger.info("No bean with this name: " + beanName + " returning the default value");
            return defaultValue;
        }
        
        Float value = null;
        
        try {
            value = (Float) bean;
        }
        catch(Exception ex) {
            logger.error("casting exception: " + ex.getMessage() + " returning the default value",ex);
            return defaultValue;
        }
        return value.floatValue();
    }
    
    public Reader lookupReader(String beanName, Reader defaultValue) {
       return lookupReader(beanName,null,defaultValue);
    }
    
    
    
    /* note: the caller must own the returned reader and close it when done
     * 
     * this returns a reader over the content of the named resource
     */
    public Reader lookupReader(String configName, Locale locale, Reader defaultValue) {
        // Reads the resource value through lookupResource, with the parent fallback there, and
        // wraps the text in a Reader; a missing resource or a wrapping failure gives defaultValue.
        String bean = lookupResource(configName,locale);
        if(bean == null) {
            logger.debug("no config with this name: " + configName + " returning the default value");
            return defaultValue;
        }
        
        Reader value = null;
        
        try {
            value = Utils.stringToReader(bean);
        }
        catch(Exception ex) {
            logger.error("exception: " + ex.getMessage() + " returning the default value",ex);
            return defaultValue;
        }
        
        return value;
        
    }
    
    public String lookupStringedReader(String resourceName, String defaultValue) {
        return lookupStringedReader(resourceName,null,defaultValue);
    }
    
    
    
    /* 
     * returns the content of the named resource as a String
     */
    public String lookupStringedReader(String resourceName, Locale locale, String defaultValue) {
        // Same search as lookupReader but returns the text itself, so there is nothing for the
        // caller to close.
        String resourceContent = lookupResource(resourceName,locale);
        
         if(resourceContent == null) {
             logger.debug("no resource with this name: " + resourceName + " returning the default value");
             return defaultValue;
         }
         
         return resourceContent;
    }
    
    /* 
     * returns the named bean, or the default value if there is none
     */
    public Object lookupObject(String beanName, Object defaultValue, boolean checkInParents) {
        return lookupObject(beanName,null,defaultValue,checkInParents);
    }
    
    /* 
     * returns the named bean, or the default value if there is none
     */
    public Object lookupObject(String beanName,Object defaultValue) {
        return lookupObject(beanName,null,defaultValue,true);
    }
    
    /* 
     * returns the named bean, or the default value if there is none
     */
    public Object lookupObject(String beanName, Locale locale, Object defaultValue, boolean checkInParents) {
        // Bean lookup without type checks; checkInParents chooses between this context alone and
        // the full parent chain.
        Object bean = lookupBean(beanName,locale,checkInParents);
        if(bean == null) {
            logger.info("No bean with this name: " + beanName + " returning the default value");
            return defaultValue;
        }
        return bean;
    }
    
    /* 
     * returns the named bean, or the default value if there is none
     */
    public Object lookupObject(String beanName, Locale locale,Object defaultValue) {
        return lookupObject(beanName,locale,defaultValue,true);
    }
    
    /* 
     * returns the absolute path of the file behind the resource identified by uri
     */
    public String getResourceFullPath(String uri) throws IOException {
        
        // Resolves uri through the context's resource loading and returns the file's absolute path
        // only when that file exists; a null uri or context gives null.
        String fullPath = null;
        
        if(Utils.isNull(uri)) {
            logger.error("passed uri is null; failed to get resource's full path");
            return null;
        }
        
        if(applicationContext == null){
            logger.error("applicationContext for this configspace: " + spaceName + " is not loaded; failed to get resource's full path");
            return null;
        }
        
       if(!Utils.isNull(uri) ) {
           // The resource is resolved relative to this space's context.
           Resource resource = (Resource) applicationContext.getResource(uri);
           if(resource != null) {
               // Spring's getFile throws when the resource cannot be resolved to a file; that
               // IOException propagates to the caller.
               File file = resource.getFile();
              
               if(file == null) {
                   logger.error(uri + " is not a resource file");
                   return null;
               }
               // The path is computed before the existence check so the log message can name it.
               fullPath = file.getAbsolutePath();
               
               // the file must actually exist
               if(!file.exists()){
               	   logger.error("Required email file " + fullPath + " does not exist!");
                   return null;
               }  
           }
       }
      
       
       return fullPath;
    }
    
    /* 
     * returns whether the resource identified by uri is backed by a file
     */
    public boolean getResourceExistence(String uri)  {
        
        
        // Returns false for a null uri or context, and when resolving the resource to a File
        // throws.
        if(Utils.isNull(uri)) {
            logger.error("passed uri is null; failed to check for resource existence");
            return false;
        }
        
        if(applicationContext == null){
            logger.warn("applicationContext for this configspace: " + spaceName + " is not loaded; failed to check for resource existence");
            return false;
        }
        
        Resource resource = (Resource) applicationContext.getResource(uri);
       
        if(resource == null) {
            return false;
        }
        
        try {
            // Existence here means only that the resource resolves to a File object; unlike
            // getResourceFullPath, the file on disk is not checked.
            File file = resource.getFile();
           
            if(file != null) {
                return true;
            }
           
        }
        catch(Exception ex) {
            logger.warn("caught exception: " + ex.getMessage() + " ; failed to get resource's existence");
             return false;
        }
        
        return false;
    }
    
    /* returns the configdefinition of the config item identified by the configName
     * note: if the configdef is found in the parents above and cloneAndAdd is true 
     * then the configdef is cloned and added to this child if it isn't already
     *  there 
     * 
     */
    
public ConfigDefinition getConfigDefinitionHierarchically(String configName, Locale locale, boolean cloneAndAdd) throws PassMarkConfigException {


	// Null or empty names return null before any space is searched.
	if (Utils.isNull(configName)) {
		logger.error("passed configName is empty");
		return null;
	}

	ConfigDefinition configDef = null;

	ConfigDefinition clonedConfigDef = null;

	try {

		// look in this configSpace first
		configDef = getConfigDefinition(configName, locale);

		// Parents are asked with cloneAndAdd false, so only the space where the lookup started may
		// clone the definition into itself.
		if (configDef == null && parentConfigSpace != null) {
			// recursively goes up the parent configSpaces to get the configdefinition
			configDef = parentConfigSpace.getConfigDefinitionHierarchically(configName, locale, false);
		}

	} catch (PassMarkConfigException ex) {
		// Lookup exceptions are logged and swallowed; configDef then stays null and nothing is
		// cloned.
		logger.error("exception caught looking up config definition for " + configName + " which is: " + ex.getMessage(), ex);
	}

	// For a definition found in an ancestor and not sourced from the database, a clone is added
	// here unless this space already has one. For example, dept asking for "x" held only by root
	// clones root's definition into dept with dept's local file path as source.
	if (configDef != null && (cloneAndAdd && !ConfigSpace.DATABASE_SOURCE.equals(configDef.getSource()))) {

		// check to see if this child already has this configdef, if it doesn't 
		// add the cloned version to this child.
		if (getConfigDefinition(configDef.getConfigName(), locale) == null) {

			clonedConfigDef = (ConfigDefinition) configDef.clone();

			// the clone's source becomes this configSpace's local files path
			String fullPath = getFilePath();
			// If getFilePath yields nothing, the clone keeps the ancestor's source.
			if (Utils.isNotNull(fullPath)) {
				clonedConfigDef.setSource(fullPath);
			}

			addConfigDefinition(clonedConfigDef);
		}
	} else if(configDef != null && (cloneAndAdd && ConfigSpace.DATABASE_SOURCE.equals(configDef.getSource())) && getConfigDefinition(configDef.getConfigName(), locale) == null) {
	    
	    // Database-sourced definitions are cloned and added too, but keep their original source,
	    // so persist would still save them through the DAO.
	    clonedConfigDef = (ConfigDefinition) configDef.clone(); // instead of setting reference to parents configdef,
	    addConfigDefinition(clonedConfigDef);          // the parentdef is cloned and added to the child
	}
       
    // The definition found, not the clone, is returned; the clone is reachable only through this
    // space's list.
    return configDef;
}

    // decodes a Base64 encoded binary value
    public byte[] lookupStream(String binaryValue) {
        // Decodes a Base64 string with the library decoder; used by toFile and
        // saveConfigDefinitonToFile to turn stored binary values back into bytes.
        byte[] decodedbytes = Base64.decodeString(binaryValue,0);
        return decodedbytes;
    }
    
    /**
     * Only the bean cache is cleared; definitions and the context are untouched.
     */
    private void clearCaches() {
        
        beanCache.clear();
       
    }

    /**
     * NamedObject maps a name to an object. This is needed because a ConcurrentHashMap
     * does not insert null values. This allows caching of a null bean.
     */
    private static final class NamedObject {
        String name;
        Object obj;
        
        NamedObject(String name, Object bean) {
            this.name = name;
            this.obj = bean;
        }
        
        String getName() {
            return name;
        }
        
        Object getObject() {
            return obj;
        }
    }
    
    /**
     * Builds this space's local files directory from the ConfigManager base path plus the part of
     * the space name after its first dot, with dots turned into separators.
     */
    public String getFilePath() throws PassMarkConfigException {

    	String filePath = null;

    	 String orgPath = null;
       
         // For example "root.orgA.deptB" gives orgPath "orgA/deptB" on a system whose separator is
         // "/"; a name with no dot, or one starting with a dot, adds nothing, leaving just the
         // base path.
         if (spaceName.indexOf(".") > 0) {
                 int start = spaceName.indexOf(".");
                 int end = spaceName.length();
                 orgPath = spaceName.substring(start + 1, end);
                 orgPath = StringUtils.replace(orgPath, ".", File.separator);
         }
    
    	// get the base path from the config manager

        ConfigLookupManager lmgr = ConfigUtils.getConfigLookupMgr();
        
        // The base path comes from the shared ConfigLookupManager's ConfigManager, not from this
        // space.
        ConfigManager mgr = lmgr.getConfigManager();
        
        filePath = mgr.getLocalFilesBasePath(); 
       
    
        if (orgPath != null) {
    	
        // With base "/cfg" and orgPath "orgA/deptB" the result is "/cfg/orgA/deptB".
        filePath = filePath + File.separator + orgPath;
        
        }

        return filePath;
    }
  
    /**
     * Per-space cache of parent-aware bean lookups keyed by bean name, holding NamedObject
     * wrappers so misses can be cached; refresh empties it.
     */
    private Map beanCache = new ConcurrentHashMap();
    
    /**
     * Starts as the empty context created in the constructor and is replaced through either setter
     * before loading.
     */
    private GenericApplicationContext applicationContext;
    
    private static Logger logger = Logger.getLogger(ConfigSpace.class);

   
}
