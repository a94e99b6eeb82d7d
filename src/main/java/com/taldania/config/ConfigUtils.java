package com.taldania.config;

import com.taldania.config.admin.ConfigAdmin;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceComparator;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.config.bean.SpaceName;
import com.taldania.config.bean.SpaceNameNavigator;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.DataType;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.dao.api.GroupDAO;
import com.rsa.csd.dao.api.OrgDAO;
import com.rsa.csd.utils.Base64;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Helpers of the configuration framework: reading config spaces from a directory tree or the
 * database, their names, parents and order, and the names of localized beans.
 * <p>
 * A config directory holds, for each group, a &lt;group&gt;.xml file of Spring &lt;bean id&gt;
 * definitions, and resource files (any file not ending in .xml). Each sub-directory is a child
 * space: PMRoot/&lt;org&gt;/&lt;group&gt;.
 */
public class ConfigUtils {

    /**
     * The group or resource list entry that stands for all of them.
     */
    public static final String ALL = "ALL";

    /**
     * Qualified org names ("parent/org") by org name.
     */
    private static final Map orgsQualifiedNameCache = new ConcurrentHashMap();

    /**
     * Splits a comma separated list. An empty or missing list stands for all: it gives ["ALL"].
     *
     * @param listString e.g. "forensic,notification"
     * @return the trimmed, non-empty entries
     */
    public static List getListFromString(String listString) {
        // Empty tokens are dropped, so " , ," also stands for all.
        List list = new ArrayList();
        if (Utils.isNotNull(listString)) {
            StringTokenizer tokenizer = new StringTokenizer(listString, ",");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken().trim();
                if (token.length() > 0) {
                    list.add(token);
                }
            }
        }
        if (list.isEmpty()) {
            list.add(ALL);
        }
        return list;
    }

    /**
     * Reads the named config space tree from the database, with the parent of each space set.
     *
     * @param configTreeName name of the stored tree
     * @return the tree
     * @throws Exception if there is no config space DAO or reading fails
     */
    public static ConfigSpaceTree getConfigSpaceTreeFromDB(String configTreeName) throws Exception {
        DAOConfigSpace daoConfigSpace = (DAOConfigSpace) DAOFactory.getDAO(DAOFactory.CONFIG_SPACE_DAO);
        if (daoConfigSpace == null) {
            logger.error("no DAO object, loading configSpaceTree " + configTreeName + " from DB failed.");
            throw new PassMarkConfigException("no DAO object, loading configSpaceTree " + configTreeName
                    + " from DB failed.");
        }
        ConfigSpaceTree configSpaceTree = new ConfigSpaceTree();
        configSpaceTree.setConfigSpaceTreeName(configTreeName);
        daoConfigSpace.populateConfigSpaceTree(configSpaceTree);
        // Parents are linked only after the whole tree is read, because a parent may come after
        // its child in the list.
        setParents(configSpaceTree);
        return configSpaceTree;
    }

    /**
     * Copies the sub-directories of a packaged space's directory to the output directory.
     *
     * @param packageName space name of the packaged space, e.g. "PMRoot/Org1"
     * @param sourcePath directory of the root space
     * @param outputPath directory the space was packaged into
     * @param dirsToIgnore directory names not copied
     * @param copyFiles whether the files of the space's own directory are copied too
     */
    public static void copyConfigSpaceSubDirectories(String packageName, String sourcePath, String outputPath,
            List dirsToIgnore, boolean copyFiles) throws Exception {
        // The root space has an empty relative path, so its own source directory is used.
        String relativePath = new SpaceNameNavigator(packageName).getRelativePath();
        String packageDirectory = sourcePath;
        if (Utils.isNotNull(relativePath)) {
            packageDirectory = sourcePath + File.separator + relativePath;
        }
        Utils.copySubDirectories(packageDirectory, outputPath, dirsToIgnore, copyFiles);
    }

    /**
     * @return the name followed by the whole locale: "phrases_en_US"
     */
    public static String getFullyLocaledName(String name, Locale locale) {
        // Locale.toString gives "en_US" for the English language in the US.
        return name + Utils.LOCALE_SEPERATOR + locale.toString();
    }

    /**
     * @return the name followed by the locale's language: "phrases_en"
     */
    public static String getPartiallyLocaledName(String name, Locale locale) {
        return name + Utils.LOCALE_SEPERATOR + locale.getLanguage();
    }

    /**
     * @return the config lookup manager of the system
     */
    public static ConfigLookupManager getConfigLookupMgr() throws PassMarkConfigException {
        return PassMarkSystemFactory.getInstance().getConfigLookupManager();
    }

    /**
     * @return an id of the calling thread, unique while the thread lives
     */
    public static String getCurrentThreadId() {
        return String.valueOf(Thread.currentThread().getId());
    }

    /**
     * Checks the space names of a tree against the Orgs and Groups tables: below the root each
     * segment must name an org whose parent is the segment before it (or a top-level org), and the
     * last one may instead name a group of the org before it, as in "PMRoot/Org1/Sub1/Group1".
     * Without the Orgs and Groups DAOs (configuration read from files only) there is nothing to
     * check against and the names are taken as they are.
     *
     * @return true if every name is valid
     */
    public static boolean validateSpaceNames(ConfigSpaceTree configSpaceTree) {
        if (configSpaceTree == null || configSpaceTree.getConfigSpacesList() == null) {
            logger.error("passed configSpaceTree is empty, its names cannot be validated");
            return false;
        }
        OrgDAO orgDao = (OrgDAO) DAOFactory.getDAO(DAOFactory.ORG_DAO);
        GroupDAO groupDao = (GroupDAO) DAOFactory.getDAO(DAOFactory.GROUP_DAO);
        if (orgDao == null || groupDao == null) {
            logger.info("no Orgs or Groups DAO; the space names of " + configSpaceTree.getConfigSpaceTreeName()
                    + " are not validated");
            return true;
        }

        boolean valid = true;
        try {
            // parent name of each org, "" for a top-level org
            Map orgParents = new HashMap();
            // Parent names are plain org names, not qualified ones, and names are compared by
            // exact text.
            Collection orgs = orgDao.getAll();
            for (Iterator it = orgs.iterator(); it.hasNext();) {
                OrgValue orgValue = (OrgValue) it.next();
                String parent = orgValue.getParentName() == null ? null : orgValue.getParentName().toString();
                // An empty string marks a top-level org. The first segment after the root must
                // have it as its parent.
                orgParents.put(orgValue.getName().toString(), parent == null ? "" : parent);
            }

            for (Iterator it = configSpaceTree.getConfigSpacesList().iterator(); it.hasNext();) {
                String spaceName = ((ConfigSpace) it.next()).getSpaceName();
                StringTokenizer segments = new StringTokenizer(spaceName, SpaceName.SPACENAME_DELIMITER);
                // the first segment is the root space
                segments.nextToken();
                String org = "";
                boolean groupSeen = false;
                while (segments.hasMoreTokens()) {
                    String segment = segments.nextToken();
                    // An unknown segment has no entry, and "" never equals null, so it cannot pass
                    // as an org.
                    if (!groupSeen && org.equals(orgParents.get(segment))) {
                        org = segment;
                    } else if (!groupSeen && org.length() > 0
                            && groupDao.get(new GroupKey(new GroupName(segment), new OrgName(org))) != null) {
                        // A group must follow at least one org. Any segment after the group fails.
                        groupSeen = true;
                    } else {
                        logger.error("config space " + spaceName + ": " + segment + " is neither an org"
                                + (org.length() > 0 ? " below " + org + " nor a group of " + org : " nor below an org"));
                        valid = false;
                        // This stops at the first bad segment of a space but goes on to the other
                        // spaces, so every bad name is logged.
                        break;
                    }
                }
            }
        } catch (PassMarkException e) {
            logger.error("failed to read the orgs and groups to validate the space names: " + e.getMessage(), e);
            // A failure to read the orgs and groups counts as invalid. The absence of the DAOs is
            // accepted instead.
            return false;
        }
        return valid;
    }

    /**
     * Links each space to its parent space: the one named by its parent name, or else the nearest
     * space of the tree whose name its own name starts with ("PMRoot/Org1" for "PMRoot/Org1/Group1").
     */
    public static void setParents(ConfigSpaceTree configSpaceTree) throws PassMarkConfigException {
        List configSpaces = configSpaceTree.getConfigSpacesList();
        for (Iterator it = configSpaces.iterator(); it.hasNext();) {
            ConfigSpace configSpace = (ConfigSpace) it.next();
            ConfigSpace parent = null;
            if (Utils.isNotNull(configSpace.getParentName())) {
                // An explicit parent name takes precedence. When that parent is missing, the space
                // stays unlinked and the name prefix is not tried.
                parent = configSpaceTree.getConfigSpace(configSpace.getParentName());
                if (parent == null) {
                    logger.warn("parent " + configSpace.getParentName() + " of config space "
                            + configSpace.getSpaceName() + " is not in the tree");
                }
            } else {
                List ancestors = new SpaceName(configSpace.getSpaceName()).getSpaceNames();
                // The first space found is kept, and the loop ends once a parent is set.
                for (int i = 1; i < ancestors.size() && parent == null; i++) {
                    parent = configSpaceTree.getConfigSpace((String) ancestors.get(i));
                }
            }
            if (parent != null) {
                configSpace.setParentConfigSpace(parent);
            }
        }
    }

    /**
     * Orders the spaces of a tree so that each parent comes before its children.
     */
    public static void sortConfigSpaces(ConfigSpaceTree configSpaceTree) {
        // This sorts the tree's own list in place.
        Collections.sort(configSpaceTree.getConfigSpacesList(), new ConfigSpaceComparator());
    }

    /**
     * @throws PassMarkConfigException if the directory does not exist or is not a readable
     *             directory
     */
    public static void validateDirctoty(File directory) throws PassMarkConfigException {
        if (directory == null) {
            throw new PassMarkConfigException("no directory given");
        }
        // The checks run from the most basic upward, so the message names the first condition that
        // fails.
        if (!directory.exists()) {
            throw new PassMarkConfigException(directory + " does not exist");
        }
        if (!directory.isDirectory()) {
            throw new PassMarkConfigException(directory + " is not a directory");
        }
        if (!directory.canRead()) {
            throw new PassMarkConfigException(directory + " cannot be read");
        }
    }

    /**
     * Adds the beans of the &lt;group&gt;.xml files of a directory to a config space: each top
     * level element with an id becomes a definition of type OBJECT named by the id, in the group
     * named by the file, whose value is the element's XML text and whose source is the directory.
     * Beans of nonupdatable.xml are marked not hot-updatable.
     *
     * @param groups the groups to read, all of them if null or holding "ALL"
     */
    public static void loadBeansFromFile(File directory, ConfigSpace configSpace, List groups) throws Exception {
        File[] files = directory.listFiles(new Utils.ExtFilter(Utils.XML_EXT));
        // listFiles returns null when the path is not a directory or an I/O error occurs.
        if (files == null) {
            throw new IOException("failed to list the files of " + directory);
        }
        // One parser and one transformer serve every file. Both are kept local because neither may
        // be shared between threads.
        DocumentBuilder builder = newDocumentBuilder();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without the declaration, each value is just the bean element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isFile()) {
                continue;
            }
            // The group is the file name without ".xml": "forensic.xml" gives "forensic".
            String groupName = file.getName().substring(0,
                    file.getName().length() - (Utils.DOT + Utils.XML_EXT).length());
            if (!isListed(groups, groupName)) {
                continue;
            }
            // This is compared against the whole file name.
            String hotUpdatable = ConfigAdmin.NONUPDATABLE_BEANS_FILE_NAME.equals(file.getName())
                    ? ConfigSpace.NOT_HOT_UPDATABLE : ConfigSpace.HOT_UPDATABLE;

            Document document = builder.parse(file);
            NodeList children = document.getDocumentElement().getChildNodes();
            // Only direct children of the root are beans. Nested elements become part of their
            // parent's text.
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) child;
                // getAttribute returns an empty string, not null, when the attribute is absent.
                String id = element.getAttribute(ConfigAdmin.BEAN_ID_ATTRIBUTE);
                if (Utils.isNull(id)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("skipping <" + element.getTagName() + "> without id in " + file);
                    }
                    continue;
                }
                StringWriter text = new StringWriter();
                transformer.transform(new DOMSource(element), new StreamResult(text));

                ConfigDefinition configDefinition = new ConfigDefinition();
                configDefinition.setConfigName(id);
                configDefinition.setGroupName(groupName);
                configDefinition.setDataType(DataType.OBJECT);
                configDefinition.setSpaceName(configSpace.getSpaceName());
                configDefinition.setOverRidable(ConfigSpace.OVERRIDABLE);
                configDefinition.setHotUpdatable(hotUpdatable);
                configDefinition.setConfigValue(text.toString());
                // setting the source marks the definition as unchanged
                configDefinition.setSource(directory.getAbsolutePath());
                configSpace.addConfigDefinition(configDefinition);
            }
        }
    }

    /**
     * Adds the resource files (all files not ending in .xml) of a directory to a config space, in
     * the group RESOURCE_GROUP_NAME, named by the file name. Files with one of the binary
     * extensions are stored Base64 encoded as BINARY, the others as UTF-8 text of type READER.
     *
     * @param binaryExtensions extensions of the binary files, without the dot
     * @param resources the resources to read, all of them if null or holding "ALL"
     */
    public static void loadResourcesFromFile(File directory, ConfigSpace configSpace, List binaryExtensions,
            List resources) throws Exception {
        File[] files = directory.listFiles(new Utils.ReverseExtFilter(Utils.XML_EXT));
        if (files == null) {
            throw new IOException("failed to list the files of " + directory);
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // An unlisted file is skipped before it is read.
            if (!file.isFile() || !isListed(resources, file.getName())) {
                continue;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Only the part after the last dot counts: "a.tar.gz" gives "gz". A file name without
            // a dot has the extension "". The match is case-sensitive.
            String extension = dot < 0 ? "" : name.substring(dot + 1);

            ConfigDefinition configDefinition = new ConfigDefinition();
            configDefinition.setConfigName(name);
            configDefinition.setGroupName(ConfigAdmin.RESOURCE_GROUP_NAME);
            configDefinition.setSpaceName(configSpace.getSpaceName());
            configDefinition.setOverRidable(ConfigSpace.OVERRIDABLE);
            configDefinition.setHotUpdatable(ConfigSpace.HOT_UPDATABLE);
            if (binaryExtensions != null && binaryExtensions.contains(extension)) {
                configDefinition.setDataType(DataType.BINARY);
                configDefinition.setConfigValue(Base64.encodeByteArray(content, Base64.BASE64));
            } else {
                configDefinition.setDataType(DataType.READER);
                // Non-binary files are always decoded as UTF-8.
                configDefinition.setConfigValue(new String(content, Utils.UTF8));
            }
            configDefinition.setSource(directory.getAbsolutePath());
            configSpace.addConfigDefinition(configDefinition);
        }
    }

    /**
     * Gives an org's name qualified by its parents, root first: "Bank/Branch" for the org "Branch"
     * whose parent is "Bank". Without an Orgs DAO (configuration read from files only) every org is
     * a top-level org and its own qualified name. Results are cached until
     * {@link #clearOrgsQualifiedNameCache()}.
     *
     * @throws PassMarkException if the org is not known
     */
    public static String getOrgsQualifiedName(String orgName) throws PassMarkException {
        // ConcurrentHashMap rejects null keys, so a null org name throws NullPointerException
        // here.
        String qualifiedName = (String) orgsQualifiedNameCache.get(orgName);
        if (qualifiedName != null) {
            return qualifiedName;
        }
        OrgDAO orgDao = (OrgDAO) DAOFactory.getDAO(DAOFactory.ORG_DAO);
        if (orgDao == null) {
            qualifiedName = orgName;
        } else {
            List hierarchy = orgDao.getOrgAndParentHeirarchy(new OrgName(orgName));
            if (hierarchy == null || hierarchy.isEmpty()) {
                // An unknown org is not cached, so each lookup of it queries the database again.
                throw new PassMarkException("org " + orgName + " is not known");
            }
            qualifiedName = Utils.join(hierarchy, SpaceName.SPACENAME_DELIMITER);
        }
        // Two threads may both compute the same name. The later put stores an equal value.
        orgsQualifiedNameCache.put(orgName, qualifiedName);
        return qualifiedName;
    }

    /**
     * @return the cache of qualified org names
     */
    public static Map getOrgsQualifiedNameCache() {
        // This is the live map itself, so changes to it affect later lookups.
        return orgsQualifiedNameCache;
    }

    /**
     * Empties the cache of qualified org names, after the orgs or the tree changed.
     */
    public static void clearOrgsQualifiedNameCache() {
        orgsQualifiedNameCache.clear();
    }

    /**
     * True if the list is missing, holds "ALL" (in either case) or holds the name.
     */
    private static boolean isListed(List list, String name) {
        // Only "ALL" and "all" stand for every entry; "All" does not.
        return list == null || list.contains(ALL) || list.contains(ALL.toLowerCase())
                || Utils.isKeyPresentInList(list, name);
    }

    /**
     * A namespace aware parser that fetches no DTD or schema.
     */
    private static DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the prefixes of namespaced Spring elements in the text written
        // back.
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD resolves to empty input, so parsing never fetches
                // one.
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    private static Logger logger = Logger.getLogger(ConfigUtils.class);
}
