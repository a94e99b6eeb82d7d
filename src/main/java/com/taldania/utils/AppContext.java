package com.taldania.utils;

import java.io.File;
import java.util.Timer;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.web.context.ServletContextAware;

public class AppContext
  implements ApplicationContextAware,
             ServletContextAware,
             InitializingBean,
             ApplicationListener
{
  static Logger logger = Logger.getLogger(AppContext.class);

  /**
   * Set by the constructor, so the most recently created instance wins. The static accessors throw
   * NullPointerException if no instance has been created yet.
   */
  static AppContext singleton;

  /**
   * Unlike isSpringContextInitialized, this does not guard against a missing singleton.
   */
  public static boolean isInitialized() { return singleton.context != null; }
  public static boolean isSpringContextInitialized() { return singleton != null && singleton.springCtx != null; }
  public static ServletContext getServletContext() { return singleton.context; }
  public static ApplicationContext getSpringContext() { return singleton.springCtx; }

  public static Object getSpringBean(String beanName) { return singleton.springCtx.getBean(beanName); }
  public static Object getSpringBean(String beanName, boolean optional) {
    // With optional set, a missing bean returns null instead of letting Spring throw for an
    // unknown name.
    if (optional && !singleton.springCtx.containsBean(beanName)) return null;
    return singleton.springCtx.getBean(beanName);
  }
  public static Object getSpringBean(String beanName, Class beanClass) { return singleton.springCtx.getBean(beanName, beanClass); }
  public static Object getSpringBean(String beanName, Class beanClass, boolean optional) {
    if (optional && !singleton.springCtx.containsBean(beanName)) return null;
    return singleton.springCtx.getBean(beanName, beanClass);
  }
  public static Object getRequiredBean(String beanName, Class beanClass) { return singleton.springCtx.getBean(beanName, beanClass); }
  public static Object getRequiredBean(String beanName) { return singleton.springCtx.getBean(beanName); }
  public static Object getOptionalBean(String beanName) {
    if (singleton.springCtx.containsBean(beanName))
      return singleton.springCtx.getBean(beanName);
    return null;
  }
  public static Object getOptionalBean(String beanName, Class beanClass) {
    if (singleton.springCtx.containsBean(beanName))
      return singleton.springCtx.getBean(beanName, beanClass);
    return null;
  }
  public static String getAppName() { return singleton.appName; }
  public static String getAppPath() { return getRealPath("");  }
  public static File getAppDirectory() { return singleton.contextFilePath; }
  public static String getRealPath(String path) { 
    // Without a servlet context (a host outside the container, or once the context is closed,
    // because onApplicationEvent clears it) the web root the host context gives, else null.
    return singleton.context != null ? singleton.context.getRealPath(path) : singleton.webRoot != null ? new File(singleton.webRoot, path).getAbsolutePath() : null;
  }

  /**
   * A missing parameter with a null default is logged as an error; with a non-null default it is
   * only logged at debug level.
   */
  public static String getParamString(String name, String defValue) {
    String value = defValue;
    if (singleton.context != null) {
      String paramValue = singleton.context.getInitParameter(name);
      if (paramValue != null) value = paramValue;
      else if (defValue == null) logger.error("Context parameter \""+name+"\" missing");
      else if (logger.isDebugEnabled()) logger.debug("Using default value for context parameter \""+name+"\"");
    }
    return value;
  }

  public static int getParamInteger(String name, int defValue) {
    int value = defValue;
    if (singleton.context != null) {
      String paramValue = singleton.context.getInitParameter(name);
      if (paramValue != null) {
        // A malformed value is logged and the default is kept, so callers never see
        // NumberFormatException.
        try { value = Integer.parseInt(paramValue); }
        catch (NumberFormatException e) { logger.error("Context paramter \""+name+"\" is not an integer"); }
      } else if (logger.isDebugEnabled()) logger.debug("Using default value for context parameter \""+name+"\"");
    }
    return value;
  }

  public static long getParamLong(String name, long defValue) {
    long value = defValue;
    if (singleton.context != null) {
      String paramValue = singleton.context.getInitParameter(name);
      if (paramValue != null) {
        try { value = Long.parseLong(paramValue); }
        catch (NumberFormatException e) { logger.error("Context paramter \""+name+"\" is not a long"); }
      } else if (logger.isDebugEnabled()) logger.debug("Using default value for context parameter \""+name+"\"");
    }
    return value;
  }

  public static boolean getParamBoolean(String name, boolean defValue) {
    boolean value = defValue;
    if (singleton.context != null) {
      String paramValue = singleton.context.getInitParameter(name);
      // Any present value other than a case-insensitive "true" gives false, even when the default
      // is true.
      if (paramValue != null) value = Boolean.parseBoolean(paramValue);
      else if (logger.isDebugEnabled()) logger.debug("Using default value for context parameter \""+name+"\"");
    }
    return value;
  }

  public static Timer getTimer() { return singleton.timer; }

  /**
   * The first Spring context given to any instance: the host's own context (the web application's,
   * or the one a program loads before ConfigTool.load), else the bootstrap context. The root config
   * space's context takes it as parent, so the host's beans stay visible from every space.
   */
  private static ApplicationContext hostContext;
  public static ApplicationContext getHostContext() { return hostContext; }

  /**
   * Registers this instance for every static accessor. Besides the Spring bean, the config loader
   * makes one per config space; each starts as a copy of the instance it replaces, so the servlet
   * context, timer and names stay reachable.
   */
  public AppContext() {
    if (singleton != null) {
      springCtx = singleton.springCtx;
      context = singleton.context;
      contextFilePath = singleton.contextFilePath;
      appName = singleton.appName;
      timer = singleton.timer;
      webRoot = singleton.webRoot;
    }
    singleton = this;
  }

  @Override public void setApplicationContext(ApplicationContext springCtx) throws BeansException {
    this.springCtx = springCtx;
    if (hostContext == null) hostContext = springCtx;
  }
  @Override public void setServletContext(ServletContext servletCtx) { this.context = servletCtx; }

  public void setAppNameValue(String appName) { this.appName = appName; }
  /** The web root used where there is no servlet context. */
  public void setWebRoot(String webRoot) { this.webRoot = webRoot; }
  /**
   * Runs after Spring injects both contexts, so the servlet context is available here to resolve
   * the application path.
   */
  @Override public void afterPropertiesSet() throws Exception {
    String appPath = getAppPath();
    this.contextFilePath = appPath != null ? new File(appPath) : null;
    if (appName != null) {
      // A configured name of "ROOT", in any case, becomes the empty string; with no configured
      // name, the directory name is used, or "Unknown" if there is no path.
      if ("ROOT".equalsIgnoreCase(appName)) appName = "";
    } else {
      appName = contextFilePath != null ? contextFilePath.getName() : "Unknown";
    }
    // A daemon timer thread, so it does not keep the JVM alive; it is cancelled when the host
    // Spring context closes.
    this.timer = new Timer("PhonePingService ", true);
  }

  @Override public void onApplicationEvent(ApplicationEvent appEvt) {
    if (appEvt instanceof ContextClosedEvent && appEvt.getSource() == hostContext) {
      // After cancel, scheduling on getTimer() throws IllegalStateException, and servlet-based
      // lookups then return defaults or null.
      this.timer.cancel();
      this.context = null;
      singleton.context = null;
      // the next host context to come (another start in the same JVM) takes its place
      if (appEvt.getSource() == hostContext) hostContext = null;
    }
  }

  private ApplicationContext springCtx;
  private ServletContext context;
  private File contextFilePath;
  private String appName;
  private Timer timer;
  private String webRoot;
}
