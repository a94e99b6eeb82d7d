/*
 * Holds the active configuration space tree and a map from thread ids to the ConfigLookup each
 * thread bound. A tree is built from the database (unless local-only mode is set), then from a
 * base directory and any secondary directories, whose spaces are named from PMRoot downward and
 * merged by name. After that the tree's space names are validated, parents are set, spaces are
 * sorted and application contexts are loaded. Reload and switch build a new tree under the write
 * lock of ConfigTool.READ_WRITE_LOCK and replace the field only after loading and notifying
 * succeed, so a failure keeps the old tree. Callers bind a lookup to their thread before
 * getCurrentThreadConfigLookup and unbind it afterwards.
 */
package com.taldania.config.configmanager;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.admin.ConfigAdmin;
import com.taldania.config.admin.ConfigTool;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.config.bean.SpaceNameNavigator;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.taldania.validator.ValidatorConfig;
import com.rsa.csd.config.ConfigSpaceReloadEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Acts as both the runtime ConfigManager and the ConfigAdmin, so the one tree field is read by
 * lookups and replaced by admin loads, reloads and switches.
 */
public class ConfigImpl implements ConfigManager, ConfigAdmin{

	/* fields */
	private ConfigSpaceTree configSpaceTree;

	/**
	 * Keys are thread id strings from ConfigUtils.getCurrentThreadId and values are ConfigLookup
	 * objects; the synchronized wrapper lets threads bind and unbind concurrently, and the
	 * constant is only the initial capacity.
	 */
	private Map configBindingsMap = Collections.synchronizedMap(new HashMap(BINDIGNS_MAP_SIZE));
	
	/**
	 * Tried first as a classpath resource, then as a filesystem path; if it is empty while
	 * loadLocalConfigsOnly is true, loading fails with an alarm.
	 */
	private String localFilesBasePath;

	/**
	 * Only set and returned through its accessors in this class.
	 */
	private String localConfigsFile;

	/**
	 * String entries loaded after the base directory into the same tree; read only when
	 * localFilesBasePath is set, and empty entries are skipped with a warning.
	 */
	private List secondaryBasePathList;

	/**
	 * When true, the database step and its space-name validation are skipped and only directories
	 * feed the tree.
	 */
	private boolean loadLocalConfigsOnly;

	/**
	 * Group names whose definitions are kept: applied to database spaces by filterCSByGroups and
	 * passed to ConfigUtils.loadBeansFromFile for directories; a null list leaves database spaces
	 * unfiltered.
	 */
	private List groupsList;
	
	/**
	 * Only stored and returned here; the export method takes its own list of advanced groups.
	 */
	private List advancedGroupsList;
	 
	/**
	 * Passed to ConfigUtils.loadResourcesFromFile for every directory loaded.
	 */
	private List resourcesList;
	
	private static final int BINDIGNS_MAP_SIZE = 64;


	/**
	 * Starts with an empty, unnamed tree so that loadConfigSpaceTree(String) can name and fill
	 * this same object in place.
	 */
	public ConfigImpl() {
		super();
		configSpaceTree = new ConfigSpaceTree();
	}


	/**
	 * Rejects a null lookup, an unusable thread id or a missing map before storing anything, so a
	 * failure leaves earlier bindings untouched.
	 */
	public void bindCurrentThreadToConfigLookup(ConfigLookup configLookup)
			throws PassMarkConfigException {
		if ( configLookup == null ) {
			logger.error("passed configLookup is null");
			throw new PassMarkConfigException("passed configLookup is null");
		}
		
		// An id for which Utils.isNull holds is refused rather than used as a map key.
		String threadId = ConfigUtils.getCurrentThreadId();
		if ( Utils.isNull(threadId) ) {
			logger.error("current thread id is null");
			throw new PassMarkConfigException("current thread id is null");
		}
		
		if ( configBindingsMap == null ) {
			logger.error("configBindingsMap is not instantiated");
			throw new PassMarkConfigException("configBindingsMap is not instantiated");
		}
		
		// put replaces any lookup already bound to this thread id, so rebinding without unbinding
		// first is allowed.
		configBindingsMap.put(threadId, configLookup);
		if (logger.isDebugEnabled()) {
			logger.debug("configLookup was added for this thread " + threadId);
		}
 }


	/**
	 * Unlike binding, a missing map or a missing entry only logs a warning and returns, so
	 * unbinding twice is harmless; only an unusable thread id throws.
	 */
	public void unbindCurrentThreadFromConfigLookup() 
	throws Exception {
		
		String threadId = ConfigUtils.getCurrentThreadId();
		if ( Utils.isNull(threadId) ) {
			logger.error("current thread id is null");
			throw new PassMarkConfigException("current thread id is null");
		}
		
		if ( configBindingsMap == null ) {
			logger.warn("configBindingsMap is not instantiated");
			return;
		}
		
		// remove returns the previous lookup; null means this thread was never bound or was
		// already unbound.
		Object configSpace = configBindingsMap.remove(threadId);
		if ( configSpace == null ) {
			logger.warn("no entry in the configBindingsMap for this threadId: " + threadId);
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("entry in the configBindingsMap for this threadId: " + threadId + " removed");
		}
	}




	/**
	 * Called by reload and switch after the new tree is fully loaded and before it replaces the
	 * field; returns quietly, logging an error, when this manager holds no tree.
	 */
	public void notifyConfigListeners(ConfigSpaceTree reloadedConfigSpaceTree)
			throws PassMarkConfigException {
		
		if ( configSpaceTree == null ) {
			logger.error("passed configSpaceTree is null, this notification failed.");
			return;
		}
		
		// The refresh event goes out on the new tree first, then the visitor cache is cleared so
		// later lookups are not answered from values built for the old tree.
		reloadedConfigSpaceTree.publishConfigRefreshedEvent();
		
		// reload cache
		ConfigSpaceVisitorImpl.clear();
	}


	
	/**
	 * Fills the existing tree object in place with forUpdate false, unlike reload and switch,
	 * which build a separate tree and swap it in only on success.
	 */
	public void loadConfigSpaceTree(String configSpaceTreeName)
	throws Exception {
		if ( configSpaceTree == null ) {
			logger.error("configManager has a null configSpaceTree; failed to loadConfigSpaceTree");
			throw new PassMarkConfigException("configManager has a null configSpaceTree; failed to loadConfigSpaceTree");
		}
		
		configSpaceTree.setConfigSpaceTreeName(configSpaceTreeName);
		loadConfigSpaceTree(configSpaceTree, false);
		// A root space is needed later by getActiveRootApplicationContext and
		// getCompletedConfigSpace, so a load without one is reported as a failure.
		if (configSpaceTree == null || configSpaceTree.getRootConfigSpace() == null) {
			throw new PassMarkConfigException("No configurations loaded under this name: " + configSpaceTreeName);
		}
		
	}
	


	/**
	 * Steps run in a fixed order: database, base directory, secondary directories, name
	 * validation, parents, sorting, root check, application contexts. Any step that throws leaves
	 * the passed tree partly filled; reload and switch then discard it, while the public String
	 * overload has already filled the active tree.
	 */
	private void loadConfigSpaceTree(ConfigSpaceTree newConfigSpaceTree, boolean forUpdate) 
	throws Exception{

		if ( newConfigSpaceTree == null ) {
			logger.error("passed configSpaceTree to be populated is null");
			throw new PassMarkConfigException("passed configSpaceTree to be populated is null");
		}

		// populate tree with data not related to file system
		if ( !loadLocalConfigsOnly ) {
			// Database spaces are already reduced to groupsList by filterCSByGroups before they
			// are validated here.
			loadConfigSpaceTreeFromDB(newConfigSpaceTree);
			// validate space names against database
			if (logger.isDebugEnabled()) {
				logger.debug("Validating orgs and group names used in the configspace loaded from DB against Orgs and Groups table...");
			}
			boolean validated = ConfigUtils.validateSpaceNames(newConfigSpaceTree);
			if (!validated) {
				throw new PassMarkConfigException("failed to validate space names for this tree: " + newConfigSpaceTree.toString());
			}
		}
		
		// In local-only mode an empty base path leaves no source at all, so an alarm is raised and
		// loading stops.
		if(loadLocalConfigsOnly && Utils.isNull(localFilesBasePath)){
			logger.error("The LocalFilesBasePath specified in the web.xml cannot be empty when loadLocalConfigsOnly is true ");
			AlarmLogger.alarmEvent("Loading Configurations failed because localFilesBasePath empty.", AlarmLogger.CONFIG);
			throw new PassMarkConfigException("Loading Configurations failed because localFilesBasePath empty.");
		}
		// With an empty base path in mixed mode the tree is built from the database alone.
		if ( Utils.isNotNull(localFilesBasePath) ) {
			List dirsToIgnore = new ArrayList();
			// Directories named CVS are excluded at every level by Utils.DirFilter during
			// recursion.
			dirsToIgnore.add("CVS");
			File baseDir = null;
			Resource baseResource = null;

			// adding check to load configs from jar file
			baseResource = new ClassPathResource(localFilesBasePath);
			// The classpath is checked first so configs packaged with the application are found;
			// only when no such resource exists is the string treated as a filesystem path.
			if (!baseResource.exists()) {
				baseResource = new FileSystemResource(localFilesBasePath);
			}

			String[] checkPath = null;
			String[] constructLocalPath = null;
			// The separator quoted as a regex for String.split, a backslash as well as a slash.
			String escapedSeparator = java.util.regex.Pattern.quote(File.separator);

			baseDir = baseResource.getFile();
			
			// A missing base directory raises an alarm and stops loading rather than yielding an
			// empty tree.
			if ( !baseDir.exists() ) {
				logger.error("The LocalFilesBasePath specified in the web.xml file does not point to a valid location");
				AlarmLogger.alarmEvent("Loading Configurations failed because localFilesBasePath is not pointing to a valid location.", AlarmLogger.CONFIG);
				throw new PassMarkConfigException("Loading Configurations failed because localFilesBasePath is not pointing to a valid location");
			}

			// if the resolved directory does not end with the configured path, append the configured path
			String baseDirFilename = baseDir.toString();
			// Splitting is only done when the path has a separator; otherwise checkPath stays null
			// and the resolved directory is used as is.
			if (baseDirFilename != null && baseDirFilename.indexOf(File.separator) > -1) {
				checkPath = baseDirFilename.split(escapedSeparator);
			}

			if (localFilesBasePath != null && localFilesBasePath.indexOf(File.separator) > -1) {
				constructLocalPath = localFilesBasePath.split(escapedSeparator);
			}

			// Compares last segments: for a configured "conf/local" resolved to
			// "/opt/web/classes/conf/local", both end in "local", so the resolved directory is
			// kept; when they differ, the configured string is appended directly to the resolved
			// path.
			if (checkPath != null && constructLocalPath != null) {
				if (! checkPath[checkPath.length - 1].equals(constructLocalPath[constructLocalPath.length - 1])) {
					String newBaseDir = baseDirFilename + localFilesBasePath;
					baseDir = new File(newBaseDir);
				} else {
					baseDir = baseResource.getFile();
				}
			} else {
				baseDir = baseResource.getFile();
			}

			// A null parent makes this directory the PMRoot space, with its subdirectories named
			// beneath it.
			loadConfigSpacesFromFile(baseDir,newConfigSpaceTree, null, dirsToIgnore);

			//if there are secondaryBasePathList then load those resources as well
			if ( secondaryBasePathList != null && !secondaryBasePathList.isEmpty() ) {
				// The JVM classpath is logged to help diagnose how each secondary path resolves.
				String classPath = System.getProperty("java.class.path", ".");
				logger.info("Classpath"+classPath);
				// Each secondary directory is also loaded with a null parent, so its top level
				// maps to PMRoot and every space whose name matches one already loaded is merged
				// into it.
				for ( int i = 0; i < secondaryBasePathList.size(); i++ ){
					String secondaryBasePath = (String)secondaryBasePathList.get(i);
					logger.info("SecondaryBasePath Element: " + secondaryBasePath);
					if ( Utils.isNull(secondaryBasePath) ) {
						logger.warn("an empty path supplied in the secondaryBasePathList");
						continue;
					}

					// adding check to load configs from jar file
					baseResource = new ClassPathResource(secondaryBasePath);
					// The same classpath-then-filesystem resolution as the base path.
					if (!baseResource.exists()) {
						baseResource = new FileSystemResource(secondaryBasePath);
					}

					String[] constuctSecondaryPath = null;

					if (baseDirFilename != null && secondaryBasePath.indexOf(File.separator) > -1) {
						constuctSecondaryPath = secondaryBasePath.split(escapedSeparator);
					}

					baseDir = baseResource.getFile();

					// baseDirFilename and checkPath are overwritten here, so each iteration
					// compares against its own resolved directory.
					baseDirFilename = baseDir.toString();
					if (baseDirFilename != null && baseDirFilename.indexOf(File.separator) > -1) {
						checkPath = baseDirFilename.split(escapedSeparator);
					}

					// This also requires constructLocalPath, so if the base path had no separator,
					// every secondary directory is used exactly as resolved.
					if (checkPath != null && constructLocalPath != null && constuctSecondaryPath != null) {
						if (! checkPath[checkPath.length - 1].equals(constuctSecondaryPath[constuctSecondaryPath.length - 1])) {
							String newBaseDir = baseDirFilename + secondaryBasePath;
							baseDir = new File(newBaseDir);
						} else {
							baseDir = baseResource.getFile();
						}
					} else {
						baseDir = baseResource.getFile();
					}

					// The tree and the CVS ignore list are shared by all loads, so results
					// accumulate in one tree.
					loadConfigSpacesFromFile(baseDir,newConfigSpaceTree, null, dirsToIgnore);
				}

			}
			// validate space names 
			if (logger.isDebugEnabled()) {
				logger.debug("Validating orgs and group names used in the configspace loaded from File against Orgs and Groups table...");
			}
			// Validation runs over the whole tree, including spaces that came from the database.
			boolean validated = ConfigUtils.validateSpaceNames(newConfigSpaceTree);
			if (!validated) {
				throw new PassMarkConfigException("failed to validate space names for this tree: " + newConfigSpaceTree.toString());
			}
		}
		/*
		 * load parent for each configspace, so we can default the beans correctly. 
		 */
		ConfigUtils.setParents(newConfigSpaceTree);

		/*
		 * load beans into springs app context for each configspace
		 */
		if ( newConfigSpaceTree == null ) {
			logger.error("failed to loadConfigSpaceTree since config tree is null");
			throw new PassMarkConfigException("failed to loadConfigSpaceTree since config tree is null");
		}
		logger.info("loading list of beans of each configspace into it's application context");
		// Sorting happens after parents are set and before any application context is built.
		ConfigUtils.sortConfigSpaces(newConfigSpaceTree);
		// A name stored nowhere gives no space; refused here, before loadApplicationContexts adds
		// its default root space to the empty tree.
		if (newConfigSpaceTree.getRootConfigSpace() == null) {
			throw new PassMarkConfigException("No configurations loaded under this name: " + newConfigSpaceTree.getConfigSpaceTreeName());
		}
		// forUpdate is true when called from reload or switch and false from the initial load; it
		// is passed through unchanged.
		newConfigSpaceTree.loadApplicationContexts(forUpdate);
		logger.info("finished loading list of beans of each configspace into it's application context");
	}



	/**
	 * Publishes a reload event through the current root context and resets the validator, then
	 * loads a fresh tree under the same name. Any failure is logged, raised as an alarm and
	 * rethrown as a generic exception, and the old tree stays active.
	 */
	public void reloadConfigSpaceTree() throws Exception {
		ConfigSpaceTree newConfigSpaceTree = null;
		// The write lock is held for the whole rebuild and released in finally, so other holders
		// of READ_WRITE_LOCK wait until the swap or failure.
		ConfigTool.READ_WRITE_LOCK.writeLock().lock();
		try{
			if ( configSpaceTree == null ) {
				logger.error("no configSpaceTree loaded previously since configSpaceTree is null.");
				throw new PassMarkConfigException("no configSpaceTree loaded previously since configSpaceTree is null.");
			}

			// The old tree's root context is required, because the reload event must reach
			// listeners in the currently loaded contexts.
			ApplicationContext ctx = getActiveRootApplicationContext();
			if ( ctx == null ) {
				logger.error("No root application context found when trying to reload configuration.");
				throw new PassMarkConfigException("No root application context found when trying to reload configuration.");
			}

			//clear validator
			ctx.publishEvent(new ConfigSpaceReloadEvent(new Object()));
			ValidatorConfig.resetValidator();

			// Building into a separate tree is what lets a failed load leave the field untouched.
			newConfigSpaceTree = new ConfigSpaceTree();
			newConfigSpaceTree.setConfigSpaceTreeName(configSpaceTree.getConfigSpaceTreeName());

			loadConfigSpaceTree(newConfigSpaceTree, true);

			notifyConfigListeners(newConfigSpaceTree);

			// Only reached after loading and notification succeed.
			configSpaceTree = newConfigSpaceTree;

		}catch(Exception e){
			logger.error("reload failed since: " + e.getMessage() + " keeping the old configs.", e);
			AlarmLogger.alarmEvent("Reloading failed since: " + e.getMessage(), AlarmLogger.CONFIG);
			// The cause's message reaches only the log and the alarm; the thrown exception carries
			// a fixed text.
			throw new PassMarkConfigException("Loading new configspace failed");
		}finally{
			ConfigTool.READ_WRITE_LOCK.writeLock().unlock();
		}

	}


	/**
	 * Like reload but under a new tree name, and without the reload event or validator reset. The
	 * lock is taken before try, so finally only ever unlocks a lock that was acquired.
	 */
	public void switchActiveConfigSpaceTree (String newConfigSpaceTreeName ) throws Exception {
		ConfigTool.READ_WRITE_LOCK.writeLock().lock();
		ConfigSpaceTree newConfigSpaceTree = null;
		try{
			if ( configSpaceTree == null ) {
				logger.error("no configSpaceTree loaded previously since configSpaceTree is null.");
				throw new PassMarkConfigException("no configSpaceTree loaded previously since configSpaceTree is null.");
			}

			newConfigSpaceTree = new ConfigSpaceTree();
			newConfigSpaceTree.setConfigSpaceTreeName(newConfigSpaceTreeName);

			loadConfigSpaceTree(newConfigSpaceTree, true);

			notifyConfigListeners(newConfigSpaceTree);

			configSpaceTree = newConfigSpaceTree;		
		}catch(Exception e){
			logger.error("switching failed since: " + e.getMessage() + " keeping the old configs.", e);
			AlarmLogger.alarmEvent("Switching configs failed since: " + e.getMessage(), AlarmLogger.CONFIG);
			throw new PassMarkConfigException("Loading new configspace failed");
		}finally{
			ConfigTool.READ_WRITE_LOCK.writeLock().unlock();
		}

	}

	/**
	 * Returns null instead of throwing for an empty name, a missing tree or a space not registered
	 * under exactly this name.
	 */
	public ConfigSpace getConfigSpace (String configSpaceName) throws PassMarkConfigException  {

		if ( Utils.isNull(configSpaceName) ) {
			logger.error("passed configSpaceName to fetch the configSpace by is null;");
			return null;
		}

		if ( configSpaceTree == null ) {
			logger.error("configSpaceTree is null, failed to get configSpaceName: " + configSpaceName);
			return null;
		}
		ConfigSpace configSpace = configSpaceTree.getConfigSpace(configSpaceName);
		if ( configSpace == null ) {
			logger.error("returned configSpace from configSpaceTree for " + configSpaceName + " is null");
			return null;
		}
		return configSpace;
	}

	/**
	 * Null when there is no tree or the tree has no root.
	 */
	public ConfigSpace getRootConfigSpace() {

		if ( configSpaceTree == null ) {
			logger.error("failed to retreive root configspace since configspacetree is null");
			return null;
		}
		ConfigSpace configSpace = configSpaceTree.getRootConfigSpace();
		if ( configSpace == null ) {
			logger.error("returned root configSpace from configSpaceTree " + 
					configSpaceTree.getConfigSpaceTreeName()  + " is null");
			return null;
		}
		return configSpace;
	}



	/**
	 * The root space's context is the one reloadConfigSpaceTree publishes its event through.
	 */
	public ApplicationContext getActiveRootApplicationContext() {


		if ( configSpaceTree == null ) {
			logger.error("configSpaceTree is null, failed to get root app context");
			return null;
		}

		ConfigSpace rootConfigSpace = configSpaceTree.getRootConfigSpace();
		if ( rootConfigSpace == null ) {
			logger.error("there is no root configSpace defined, failed to get root app context.");
			return null;
		}

		return rootConfigSpace.getApplicationContext();

	}



	/**
	 * Every failure raises an alarm in the catch and is rethrown with the same message.
	 */
	public ConfigLookup getCurrentThreadConfigLookup () throws PassMarkConfigException {

		String threadId = ConfigUtils.getCurrentThreadId();
		try {
			// The emptiness check comes before the thread-id check, so when no thread has bound a
			// lookup the error reports an empty map even for a valid thread.
			if (configBindingsMap == null || configBindingsMap.isEmpty()) {
				logger.error("map of configlookups-threads is empty");
				throw new PassMarkConfigException("map of configlookups-threads is empty");
			}

			if ( Utils.isNull(threadId) ) {
				logger.error("could not retrieve caller's thread id");
				throw new PassMarkConfigException("could not retrieve caller's thread id");
			}
			ConfigLookup configLookup = null;
			configLookup = (ConfigLookup)configBindingsMap.get(threadId);
			if ( configLookup == null ) {
				logger.error("ConfigLookup associated with this thread: '" + threadId +"' is null");
				throw new PassMarkConfigException("ConfigLookup associated with this thread: '" + threadId +"' is null");
			}

			return configLookup;

		} catch (PassMarkConfigException e) {
			//If ConfigLookup is null for this thread throw an Alarm
			AlarmLogger.alarmEvent("ConfigLookup associated with this thread: '" + threadId +"' is invalid", AlarmLogger.CONFIG);			
			throw new PassMarkConfigException(e.getMessage());
		}
	}


	/**
	 * Asks the tree for the space hierarchically and returns the ConfigSpace itself as the lookup;
	 * unlike getConfigSpace, a missing space raises an alarm and throws instead of returning null.
	 */
	public ConfigLookup getConfigLookup (String configSpaceName) throws PassMarkConfigException {

		ConfigSpace configSpace = configSpaceTree.getConfigSpaceHierarchically(configSpaceName);

		if ( configSpace == null ) {
			logger.error("There is no ConfigLookup associated with this configspacename: " + configSpaceName);
			AlarmLogger.alarmEvent("There is no ConfigLookup associated with this configspacename: " + configSpaceName, AlarmLogger.CONFIG);
			throw new PassMarkConfigException("there is no ConfigLookup associated with this configspacename: " + configSpaceName);
		}
		return configSpace;
	}



	/**
	 * A root space is returned unchanged. Otherwise the navigator is positioned with last() and
	 * moved down level by level, and each level's space is merged into the object returned by
	 * getRootConfigSpace; that same object then takes the requested space's names and is returned.
	 */
	public ConfigSpace getCompletedConfigSpace (ConfigSpace configSpace) throws PassMarkConfigException {

		if ( configSpace == null ) {
			throw new PassMarkConfigException("failed to complete configspace since passed configSpace is null");
		}

		if(configSpace.isRoot()){
			return configSpace;
		}

		SpaceNameNavigator navigator = new SpaceNameNavigator(configSpace.getSpaceName());
		navigator.last();

		ConfigSpace parentConfigSpace = getRootConfigSpace();
		ConfigSpace childConfigSpace = null;

		while ( navigator.hasLowerLevel() ) {
			navigator.moveDown();
			String childConfigSpaceName = navigator.getCurrentSpaceNameString();
			// An empty level name ends the walk with null rather than an exception.
			if ( Utils.isNull(childConfigSpaceName) ) {
				logger.error("error parsing the qualifiedConfigSpace");
				return null;
			}
			assert (configSpaceTree != null): "initialization error, configspacetree is null";
			childConfigSpace = configSpaceTree.getConfigSpace(childConfigSpaceName);
			// Spaces are merged in the order the navigator reaches them, each into the same
			// accumulating object.
			parentConfigSpace.merge(childConfigSpace);
		}
		// The merged result carries the requested space's parent name and space name, not those of
		// the root.
		parentConfigSpace.setParentName(configSpace.getParentName());
		parentConfigSpace.setSpaceName(configSpace.getSpaceName());
		return parentConfigSpace;
	}


	public ConfigSpaceTree getConfigSpaceTree() {
		return configSpaceTree;
	}

	public void setConfigSpaceTree(ConfigSpaceTree configSpaceTree) {
		this.configSpaceTree = configSpaceTree;
	}

	public String getLocalConfigsFile() {
		return localConfigsFile;
	}

	public void setLocalConfigsFile(String localConfigsFile) {
		this.localConfigsFile = localConfigsFile;
	}

	public boolean isLoadLocalConfigsOnly() {
		return loadLocalConfigsOnly;
	}

	public void setLoadLocalConfigsOnly(boolean loadFromFilesOnly) {
		this.loadLocalConfigsOnly = loadFromFilesOnly;
	}

	public String getLocalFilesBasePath() {
		return localFilesBasePath;
	}

	public void setLocalFilesBasePath(String localResourcesDir) {
		this.localFilesBasePath = localResourcesDir;
	}


	/**
	 * Builds a tree from one directory only, without database data, group filtering of database
	 * spaces, parents or application contexts. A null root path returns null and leaves the active
	 * tree as it was.
	 */
	public ConfigSpaceTree loadConfigSpaceTreeFromFile(String rootPath, String configSpaceTreeName, 
			List dirsToIgnore, boolean saveToDB, boolean validate) throws Exception{

		if ( Utils.isNull(rootPath) ) {
			logger.info("passed root path is null, no overloading configs provided");
			return null;
		}

		File rootDir = new File(rootPath);
		// The path must name an existing directory; anything else throws.
		if ( !rootDir.isDirectory() ) {
			logger.error("failed to loadConfigSpaceTreeFromFile: rootPath is not a directory: " + rootPath);
			throw new PassMarkConfigException("failed to loadConfigSpaceTreeFromFile: rootPath is not a directory: " + rootPath);
		}

		ConfigSpace parent = null;
		// The field is replaced before loading, because saveConfigSpaceTree below saves whatever
		// the field holds.
		configSpaceTree = new ConfigSpaceTree();
		configSpaceTree.setConfigSpaceTreeName(configSpaceTreeName);

		loadConfigSpacesFromFile(rootDir,configSpaceTree, parent, dirsToIgnore);
		if (validate) {
			// validate space names against database
			if (logger.isDebugEnabled()) {
				logger.debug("Validating orgs and group names used in the configspace loaded from File against Orgs and Groups table...");
			}
			boolean validated = ConfigUtils.validateSpaceNames(configSpaceTree);
			if (!validated) {
				throw new PassMarkConfigException("failed to validate space names for this tree: " + configSpaceTree.toString());
			}
		}

		// Saving comes after validation, so a tree that fails validation is never written.
		if(saveToDB){
			saveConfigSpaceTree();
		}

		return configSpaceTree;

	}



	/**
	 * Saves the field, not a passed tree; the tree returned by Filter.doFilter replaces the field
	 * before the DAO writes it.
	 */
	public void saveConfigSpaceTree() throws Exception {

		if ( configSpaceTree == null ) {
			logger.error("passed configSpaceTree is null; failed to save into DB");
			throw new PassMarkConfigException("passed configSpaceTree is null; failed to save into DB");
		}

		DAOConfigSpace daoConfigSpace = (DAOConfigSpace)DAOFactory.getDAO("ConfigSpace");
		if ( daoConfigSpace == null ) {
			logger.error("daoConfigSpace is null; failed to save into DB");
			throw new PassMarkConfigException("daoConfigSpace is null; failed to save into DB");
		}

		logger.info("saving configspacetree to database ");
		configSpaceTree = Filter.doFilter(configSpaceTree);
		daoConfigSpace.setConfigSpaceTree(configSpaceTree);
		logger.info("finished saving configspacetree to database ");

	}
	/**
	 * Works only through the DAO and does not touch the in-memory tree, even when the deleted name
	 * is the active one.
	 */
	public void deleteConfigSpaceTree(String configTreeName) throws Exception {

		if ( Utils.isNull(configTreeName) ) {
			logger.error("passed configTreeName is empty; failed to deleteConfigSpaceTree");
			throw new PassMarkConfigException("passed configTreeName is empty; failed to deleteConfigSpaceTree");
		}

		DAOConfigSpace daoConfigSpace = (DAOConfigSpace)DAOFactory.getDAO("ConfigSpace");
		if ( daoConfigSpace == null ) {
			logger.error("daoConfigSpace is null; failed to passed configTreeName is empty; failed to deleteConfigSpaceTree");
			throw new PassMarkConfigException("daoConfigSpace is null; failed to passed configTreeName is empty; failed to deleteConfigSpaceTree");
		}

		logger.info("deleting configspacetree: " + configTreeName);
		daoConfigSpace.clearConfigSpaceTree(null, configTreeName);
		logger.info("finished deleting configspacetree: " + configTreeName);

	}

	/**
	 * Exports a stored tree to path with the given groups, advanced groups and resources.
	 */
	public void configSpaceTreeToFile(String configTreeName, String path, List groups, List advancedGroups,
			List resources) 
	throws Exception {

		if ( Utils.isNull(configTreeName) ) {
			logger.error("passed configTreeName is null");
			throw new PassMarkConfigException("passed configTreeName is null");
		}

		if ( Utils.isNull(path) ) {
			logger.error("passed path is null");
			throw new PassMarkConfigException("passed path is null");
		}
		
		// load the tree from the DB ( <> current tree) so we don't change the current one 
		ConfigSpaceTree tempConfigSpaceTree = new ConfigSpaceTree();
		tempConfigSpaceTree.setConfigSpaceTreeName(configTreeName);
		loadConfigSpaceTreeFromDB(tempConfigSpaceTree);
				
		tempConfigSpaceTree.toFile(path, groups, advancedGroups, resources);

	}


	/**
	 * update a config definitiobn bean and commit it.
	 */
	public void updateConfigDefinition(String configTreeName, ConfigSpace configSpace, ConfigDefinition configDef) 
	throws Exception {

		if ( Utils.isNull(configTreeName) ) {
			logger.error("passed configTreeName is null");
			throw new PassMarkConfigException("passed configTreeName is null");
		}

		// configDef must be non-null, since its name is read for logging before the update.
		logger.info("updating config defintion bean: " + configDef.getConfigName());
		// Committing the new value is delegated to the passed ConfigSpace.
		configSpace.updateConfigDefinitonValueAndCommit(configDef);
		logger.info("finished updating config defintion bean: " + configDef.getConfigName());
	}

	/**
	 * add a config definition bean to the config space.
	 */
	public void addConfigDefinition(String configTreeName, ConfigSpace configSpace, ConfigDefinition configDef) 
	throws Exception {

		if ( Utils.isNull(configTreeName) ) {
			logger.error("passed configTreeName is null");
			throw new PassMarkConfigException("passed configTreeName is null");
		}
		
		// A definition must name a group before it is added to the space.
		if (Utils.isNull(configDef.getGroupName())) {
			logger.error("Must specify group name");
			throw new PassMarkConfigException("passed group name is nulll");
		}

		logger.info("adding config defintion: " + configDef.getConfigName());
		configSpace.addConfigDefiniton(configDef);
		logger.info("finished adding config defintion bean: " + configDef.getConfigName());

	}

	/**
	 * delete a config definition bean from the config space.
	 */
	public void deleteConfigDefinition(String configTreeName, ConfigSpace configSpace, ConfigDefinition configDef) 
	throws Exception {

		if ( Utils.isNull(configTreeName) ) {
			logger.error("passed configTreeName is null");
			throw new PassMarkConfigException("passed configTreeName is null");
		}

		logger.info("deleting config defintion: " + configDef.getConfigName());
		// Removal is delegated to the passed ConfigSpace.
		configSpace.deleteConfigDefinition(configDef);
		logger.info("finished deleting config defintion bean: " + configDef.getConfigName());

	}

	/**
	 * The DAO registered as "ConfigSpace" fills the passed tree, and group filtering runs right
	 * after, so every caller sees only groupsList definitions.
	 */
	private void loadConfigSpaceTreeFromDB(ConfigSpaceTree toBePopulatedConfigSpaceTree) 
	throws Exception {
		DAOConfigSpace daoConfigSpace = (DAOConfigSpace)DAOFactory.getDAO("ConfigSpace");
		if ( daoConfigSpace == null ) {
			logger.error("no DAO object, loading configSpaceTree from DB failed.");
			throw new PassMarkConfigException("no DAO object, loading configSpaceTree from DB failed.");
		}
		// filter beans for groups here
		logger.info("loading configspacetree from database");
		daoConfigSpace.populateConfigSpaceTree(toBePopulatedConfigSpaceTree);
		filterCSByGroups(toBePopulatedConfigSpaceTree);
		logger.info("finished loading configspacetree from database");
	}



	// to filter for groups while loading configs from DB
	private void filterCSByGroups(ConfigSpaceTree populatedConfigSpaceTree) {
		
		// Example: with groupsList ["core"], a space whose definitions belong to "core" and "ui"
		// keeps only the "core" one. A space with no definition list, or a null groupsList, leaves
		// the space as it was.
		List<ConfigSpace> CSList = populatedConfigSpaceTree.getConfigSpacesList();
		ConfigDefinition definition;
		ConfigSpace configSpace;
		List<ConfigDefinition>CTList;
	
		for(int i=0; i<CSList.size(); i++) {
			configSpace = CSList.get(i);
			
			CTList =configSpace.getConfigTreeList();
			List<ConfigDefinition> CTNewList = new ArrayList<ConfigDefinition>();
			
			if(CTList!=null && groupsList!=null){
				for(int j=0; j<CTList.size(); j++) {
					definition = CTList.get(j);			
					String groupName = definition.getGroupName();
					
					if(groupsList.contains(groupName)) {
						CTNewList.add(definition);	
					}
				}
				// The kept definitions go into a new list that replaces the old one rather than
				// being removed in place.
				configSpace.setConfigTreeList(CTNewList);
			}
		}
	}
	
	

	/**
	 * Recursively maps a directory tree to spaces: a base directory with subdirectory
	 * "orgA/groupB" yields "PMRoot", "PMRoot/orgA" and "PMRoot/orgA/groupB". Each directory is
	 * validated, its beans and resources are loaded, and the space is merged or added before its
	 * subdirectories are visited.
	 */
	private void loadConfigSpacesFromFile(File directory,ConfigSpaceTree newConfigSpaceTree, ConfigSpace parent, List dirsToIgnore) 
	throws PassMarkConfigException, IOException{


		if (newConfigSpaceTree == null) {
			logger.error("configSpaceTree is null; failed to loadConfigSpacesFromFile.");
			throw new PassMarkConfigException("configSpaceTree is null; failed to loadConfigSpacesFromFile.");
		}

		// Passed to loadResourcesFromFile; lower- and upper-case spellings of each extension are
		// listed.
		List binaryExtensions = new ArrayList();

		// build extensions list
		binaryExtensions.add("GIF");
		binaryExtensions.add("gif");
		binaryExtensions.add("jpg");
		binaryExtensions.add("JPG");
		binaryExtensions.add("jpeg");
		binaryExtensions.add("JPEG");
		binaryExtensions.add("bin");
		binaryExtensions.add("BIN");
		// the geo-IP data file (GeoIpFileVersionMonitor watches its *_<version>.dat versions)
		binaryExtensions.add("dat");
		binaryExtensions.add("DAT");

		// PMRoot is defined to be the starting point for non preconfigured names
		String configSpaceName = null;

		// root configspace name
		if (parent == null) {
			// PMRoot is always the name of the top space loaded from a directory.
			configSpaceName = "PMRoot";
		} else {
			// Names are built by joining the parent's name and this directory's name with "/".
			configSpaceName = parent.getSpaceName() + "/" + directory.getName();
		}

		logger.info("loading config space: " + configSpaceName + " from file system");
		ConfigSpace configSpace = new ConfigSpace();
		configSpace.setSpaceName(configSpaceName);
		configSpace.setConfigTreeName(newConfigSpaceTree.getConfigSpaceTreeName());
		if (parent != null) {
			configSpace.setParentConfigSpace(parent);
			configSpace.setParentName(parent.getSpaceName());
		}


		try {
			// Any validation failure is rethrown as a config exception naming the directory.
			ConfigUtils.validateDirctoty(directory);
		} catch (Exception e) {
			throw new PassMarkConfigException("Exception in loading configuration from file (" 
					+ directory + "): " + e.getMessage());
		}

		try {
			// groupsList is passed along so definitions from files are selected by the same groups
			// as database ones.
			ConfigUtils.loadBeansFromFile(directory, configSpace, groupsList);
		} catch (Exception e) {
			throw new PassMarkConfigException("Exception in loading beans from file: " + e.getMessage());
		}

		try {
			ConfigUtils.loadResourcesFromFile(directory, configSpace, binaryExtensions, resourcesList);
		} catch (Exception e) {
			throw new PassMarkConfigException("Exception in loading resources from file: " + e.getMessage());
		}

		// if a configspace with this name already exists in the map, then merge is used
		ConfigSpace existingConfigSpace = newConfigSpaceTree.getConfigSpace(configSpace.getSpaceName());
		if (existingConfigSpace != null) {
			// The existing object is kept and reused as the parent of the subdirectories, so
			// spaces already registered under this name stay the ones held by the tree.
			existingConfigSpace.merge(configSpace);
			configSpace = existingConfigSpace;
		} else {
			newConfigSpaceTree.addConfigSpace(configSpace);
		}


		// listFiles returns null when the path is not a readable directory, which ends recursion
		// here.
		File[] directoryListings = directory.listFiles(new Utils.DirFilter(dirsToIgnore));
		if (directoryListings != null) {
			for (int i = 0; i < directoryListings.length; i++) {
				loadConfigSpacesFromFile(directoryListings[i],newConfigSpaceTree, configSpace, dirsToIgnore);
			}
		}
	}
	

	/**
	 * Name of the active tree, which reload reuses when it builds the replacement.
	 */
	public String getCurrentConfigTreeName(){
		return configSpaceTree.getConfigSpaceTreeName();
	}
	
	public void setSecondaryBasePathList(List secondaryBasePathList) {
		this.secondaryBasePathList = secondaryBasePathList;
	}

	
	/**
	 * Read by the next load, reload, switch or export; the active tree is not refiltered.
	 */
	public void setGroupsList(List groupsList) {
		this.groupsList = groupsList;
	}

	
	public void setResourcesList(List resourcesList) {
		this.resourcesList = resourcesList;
	}

	

	public List getAdvancedGroupsList() {
		return advancedGroupsList;
	}

	
	public void setAdvancedGroupsList(List advancedGroupsList) {
		this.advancedGroupsList = advancedGroupsList;
	}
	
    /**
     * Static and initialized when the class loads, so every method can use it though it is
     * declared last.
     */
    private static Logger logger = Logger.getLogger(ConfigImpl.class);

}
