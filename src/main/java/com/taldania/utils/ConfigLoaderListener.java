package com.taldania.utils;

import com.taldania.config.ConfigUtils;
import com.taldania.config.admin.ConfigTool;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Start-up listener of the web application: loads the configuration tree with the context
 * parameters of web.xml once Spring's ContextLoaderListener has built the host context. Declare it
 * after that listener.
 * <p>
 * Parameters: bootstrapConfigFile, loadLocalConfigsOnly ("true" or "false"), localConfigsFile,
 * localFilesBasePath (e.g. "PMRoot", on the classpath or the file system), activeConfigTreeName,
 * and the comma separated lists secondaryBasePathList, groups and resources.
 */
public class ConfigLoaderListener implements ServletContextListener {

    private static Logger logger = Logger.getLogger(ConfigLoaderListener.class);

    /**
     * The container calls contextInitialized in the order of the listeners in web.xml, which is
     * why this listener must come after Spring's.
     */
    public void contextInitialized(ServletContextEvent event) {
        ServletContext ctx = event.getServletContext();
        // getInitParameter gives null for a parameter missing from web.xml; the three lists are
        // then null as well, not empty.
        boolean loaded = ConfigTool.load(ctx.getInitParameter("bootstrapConfigFile"),
                ctx.getInitParameter("loadLocalConfigsOnly"),
                ctx.getInitParameter("localConfigsFile"),
                ctx.getInitParameter("localFilesBasePath"),
                ctx.getInitParameter("activeConfigTreeName"),
                list(ctx.getInitParameter("secondaryBasePathList")),
                list(ctx.getInitParameter("groups")),
                list(ctx.getInitParameter("resources")));
        // ConfigTool.load has logged and alarmed the cause; the application stays up without configs
        logger.info(loaded ? "configuration loaded" : "loading the configuration failed");
    }

    /**
     * Nothing to release: the loaded tree lives in static state that goes with the web
     * application's class loader; the host context is closed by Spring's listener.
     */
    public void contextDestroyed(ServletContextEvent event) {
    }

    /**
     * @return the entries of a comma separated parameter, or null if it is not set
     */
    private static List list(String value) {
        return Utils.isNull(value) ? null : ConfigUtils.getListFromString(value);
    }
}
