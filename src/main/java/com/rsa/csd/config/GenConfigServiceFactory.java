package com.rsa.csd.config;

import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Hands out the config services (the interfaces of com.rsa.csd.config.interfaces). Each service is
 * a proxy over its interface that reads the settings files {@link #SETTINGS_FILE} of the class
 * path.
 * <p>
 * A getter reads the parameter named by its {@link IGenConfigAnnotation}, or else the getter's name
 * without "get" and with a lower-case first letter ("getMaxUserFailureCount" reads
 * "maxUserFailureCount"). The value for the region set with
 * {@link IGenConfigContextAware#setRegionContext(String)} is written <code>name@region</code>; the
 * global value is written <code>name</code>. The regions of a region context come from the
 * {@link IRegionContextHierarchy} that the host context sets (AAOPRegionContextHierarchy: the group
 * and its parent groups, then the org and its parent orgs, as stored in the database; none for an
 * org that is not stored, which then reads the global value); without a host, from the name itself.
 * For the region "Org1.Group1" of a stored Org1 the keys tried are <code>name@Org1.Group1</code>,
 * <code>name@Org1</code> and <code>name</code>, the first one present wins. The value is converted
 * to the getter's return type: int, long and boolean (and their wrappers), String, or a Set of
 * Strings written as a comma separated list.
 */
public class GenConfigServiceFactory {

    /**
     * Class path name of the settings file.
     */
    public static final String SETTINGS_FILE = "genConfigServices.properties";

    /**
     * Separates a parameter name from its region in a key of the settings file.
     */
    public static final String REGION_SEPARATOR = "@";

    /**
     * Read once on first use and kept for the life of the class; later edits to the files are not
     * seen. Guarded by the synchronized getSettings.
     */
    private static Properties settings;

    /**
     * Read again by every look-up, so a hierarchy set later also applies to services created
     * before it.
     */
    private static IRegionContextHierarchy regionContextHierarchy = new RegionNameHierarchy();

    /**
     * Sets the hierarchy the regions of a region context are taken from (by the host context).
     */
    public static void setRegionContextHierarchy(IRegionContextHierarchy hierarchy) {
        // Must not be null: every getter call asks it for the regions.
        regionContextHierarchy = hierarchy;
    }

    /**
     * Creates a config service. Each call gives a new instance with no region set.
     *
     * @param serviceInterface the service interface
     * @return the service, never null
     */
    public static <T> T createSVCHandler(Class<T> serviceInterface) {
        // The settings are read here, so a missing or unreadable file fails on the first service
        // created. Each handler keeps its own region, so an instance serves one region at a time.
        Object proxy = Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                new Class[] { serviceInterface }, new ServiceHandler(serviceInterface, getSettings()));
        return serviceInterface.cast(proxy);
    }

    /**
     * Reads the settings once: every file named {@link #SETTINGS_FILE} on the class path, so that a
     * module can add the settings of its own regions. A key set in more than one file keeps the
     * value of the first file on the class path. No file at all is an error of the installation.
     */
    private static synchronized Properties getSettings() {
        // Checked inside the synchronized method, so threads that arrive together read the files
        // only once.
        if (settings == null) {
            Properties props = new Properties();
            try {
                Enumeration<URL> files = GenConfigServiceFactory.class.getClassLoader().getResources(SETTINGS_FILE);
                // No settings file at all throws IllegalStateException instead of giving services
                // with no values.
                if (!files.hasMoreElements()) {
                    throw new IllegalStateException("config service settings file " + SETTINGS_FILE
                            + " is not on the class path");
                }
                while (files.hasMoreElements()) {
                    URL file = files.nextElement();
                    Properties fileProps = new Properties();
                    InputStream in = file.openStream();
                    try {
                        fileProps.load(in);
                    } finally {
                        in.close();
                    }
                    for (String key : fileProps.stringPropertyNames()) {
                        // Keys already taken from an earlier file are skipped. The order is the
                        // class loader's resource order.
                        if (!props.containsKey(key)) {
                            props.setProperty(key, fileProps.getProperty(key));
                        }
                    }
                    logger.info("read config service settings from " + file);
                }
            } catch (IOException e) {
                // The IOException becomes unchecked, so createSVCHandler declares nothing.
                throw new IllegalStateException("failed to read " + SETTINGS_FILE + ": " + e.getMessage(), e);
            }
            // Assigned only after every file is read, so a failure leaves it null and the next
            // call tries again.
            settings = props;
        }
        return settings;
    }

    /**
     * Gives the parameter name a getter reads: "getMaxUserFailureCount" reads "maxUserFailureCount",
     * "getCSSFile" reads "CSSFile" (the bean property rule).
     */
    static String getParameterName(Method method) {
        IGenConfigAnnotation annotation = method.getAnnotation(IGenConfigAnnotation.class);
        if (annotation != null) {
            return annotation.Name();
        }
        return Introspector.decapitalize(method.getName().substring("get".length()));
    }

    /**
     * The regions of a region name when no host sets a hierarchy: the name itself, then the name
     * without its last ".part", and so on: "Org1.Group1" gives "Org1.Group1", "Org1".
     */
    private static class RegionNameHierarchy implements IRegionContextHierarchy {

        public List<String> getHierarchy(String contextName) {
            // A null or empty region gives null, and the look-up then reads only the global value.
            if (contextName == null || contextName.length() == 0) {
                return null;
            }
            List<String> regions = new ArrayList<String>();
            String region = contextName;
            while (region.length() > 0) {
                regions.add(region);
                int dot = region.lastIndexOf('.');
                // "a.b.c" gives "a.b.c", "a.b", "a". The loop ends when no dot is left.
                region = dot < 0 ? "" : region.substring(0, dot);
            }
            return regions;
        }
    }

    /**
     * Answers the calls on one service instance.
     */
    private static class ServiceHandler implements InvocationHandler {

        private final Class<?> serviceInterface;

        private final Properties props;

        private String regionContext;

        ServiceHandler(Class<?> serviceInterface, Properties props) {
            this.serviceInterface = serviceInterface;
            this.props = props;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // The proxy passes null args to a method without parameters.
            int argCount = args == null ? 0 : args.length;

            // equals, hashCode and toString are answered here, so they are never looked up as
            // parameters. Equality is identity: two services with the same interface and region
            // are not equal.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(methodName)) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(methodName)) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return serviceInterface.getName() + "[region=" + regionContext + "]";
            }
            // Matched by name and argument count. The region is kept in this handler and decides
            // every getter called afterwards.
            if ("setRegionContext".equals(methodName) && argCount == 1) {
                regionContext = (String) args[0];
                return null;
            }
            // Only getters without arguments are served.
            if (argCount != 0) {
                throw new UnsupportedOperationException(serviceInterface.getName() + "." + methodName
                        + " is not a getter");
            }

            String parameterName = getParameterName(method);
            String value = lookup(parameterName);
            // There is no default: each getter needs a global or regional value in the file, or
            // every call throws.
            if (value == null) {
                throw new IllegalStateException("no value for " + parameterName + " (region " + regionContext
                        + ") in " + SETTINGS_FILE);
            }
            if (logger.isDebugEnabled()) {
                logger.debug(serviceInterface.getName() + ": " + parameterName + " for region " + regionContext
                        + " = " + value);
            }
            // Trimmed first: a value of " 5 " returns 5.
            return convert(value.trim(), method.getReturnType(), parameterName);
        }

        /**
         * The value of the most specific region that has one, else the global value, else null.
         */
        private String lookup(String parameterName) {
            List<String> regions = regionContextHierarchy.getHierarchy(regionContext);
            if (regions != null) {
                for (String region : regions) {
                    String value = props.getProperty(parameterName + REGION_SEPARATOR + region);
                    if (value != null) {
                        return value;
                    }
                }
            }
            return props.getProperty(parameterName);
        }

        private Object convert(String value, Class<?> type, String parameterName) {
            try {
                if (type == String.class) {
                    return value;
                }
                if (type == int.class || type == Integer.class) {
                    return Integer.valueOf(value);
                }
                if (type == long.class || type == Long.class) {
                    return Long.valueOf(value);
                }
                if (type == boolean.class || type == Boolean.class) {
                    // Only "true" in any letter case gives true. Any other text gives false
                    // without an error.
                    return Boolean.valueOf(value);
                }
                // Only a return type of exactly Set is served. "a, b,,a" gives [a, b] in order; an
                // empty value gives an empty set.
                if (type == Set.class) {
                    Set<String> set = new LinkedHashSet<String>();
                    for (String entry : value.split(",")) {
                        if (entry.trim().length() > 0) {
                            set.add(entry.trim());
                        }
                    }
                    return set;
                }
            } catch (NumberFormatException e) {
                throw new IllegalStateException("value '" + value + "' of " + parameterName + " in "
                        + SETTINGS_FILE + " is not a number", e);
            }
            // Any other return type, such as short or List, throws on every call of that getter.
            throw new IllegalStateException("type " + type.getName() + " of " + parameterName
                    + " is not supported by the config services");
        }
    }

    private static Logger logger = Logger.getLogger(GenConfigServiceFactory.class);
}
