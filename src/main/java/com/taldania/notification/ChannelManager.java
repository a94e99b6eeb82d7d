package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;

/**
 * Keeps the configured channels keyed by channel type and renders their message templates.
 */
public class ChannelManager {

  /** Logger. */
  private static Logger logger = Logger.getLogger(ChannelManager.class);

  private NotificationManager notificationManager = null;
  private String templateDirName = null;
  private List channelList;
  private Boolean errorFlag;
  private Map channelMap = null;

  // ////////////////////////////////////////////////////////////////////////////////////////
  // //////////////////////////////// Public Methods /////////////////////////////////////////

  /**
   * Queries the deployment for a channel based on type e.g. SMS, Email, ....
   * 
   * @param contact - the channel descriptor
   * @return the instance of the channel if found else null
   */
  public Channel queryChannel(PassMarkContact contact, String messageType, Locale locale) {
    // channelMap stays null until setChannelList runs, so no channel can be found before
    // configuration.
    if (null == channelMap)
      return null;

    PassMarkChannelType channelType = contact.getChannelType();
    // Only one channel exists per type. The message type and locale then decide whether that
    // channel may handle the request.
    Channel channel = (Channel) channelMap.get(channelType);
    return (null != channel && channel.isMessageHandler(messageType, locale)) ? channel : null;
  }

  /**
   * Create a channel that has "external" behavior; i.e., one that relies on real-world behavior occurring for the actual
   * "message sending".
   */
  public Channel createExternalChannel() {
    // Each call returns a new, unconfigured instance. It is not added to channelMap, so
    // queryChannel never returns it.
    ExternalChannel channel = new ExternalChannel();
    if (null == channel)
      return null;

    return (Channel) channel;
  }

  /**
   * Synchronized because it writes the shared errorFlag and the global StringTemplate lint mode.
   * It throws on an empty template name, a template that cannot be loaded or rendered, or a null
   * binding key. Null binding values are replaced in the caller's map.
   */
  public synchronized String instantiateTemplate(String channelName, String templateName, Locale locale,
      Map bindings) throws PassMarkException {

    if (Utils.isNull(templateName))
      throw new PassMarkException("Passed channel template is empty.");
    PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();

    String fullName = null;
    // The name gets a fixed suffix before lookup; for example, "otp" is looked up as "otp.st".
    fullName = templateName + ".st";

    StringTemplate template = null;
    try {
      // ORG_KEY selects the organisation's configuration, and without it the default lookup is
      // used. A null bindings map fails here and surfaces as the load error below.
      String orgName = (String) bindings.get("ORG_KEY");
      // read the channel message template & instantiate it
      ConfigLookup configLookup = null;
      if (Utils.isNull(orgName))
        configLookup = pmSystem.getConfigLookupManager().getConfigLookup();
      else
        configLookup = pmSystem.getConfigLookupManager().getConfigLookup(new OrgName(orgName));
      String templateContent = configLookup.lookupStringedReader(fullName, locale, null);
      if (templateContent == null) {
        throw new PassMarkConfigException("failed to load template: " + fullName);
      } else {
        template = new StringTemplate(templateContent);
      }
    } catch (IllegalArgumentException e) {
      // Only these two exceptions are logged and swallowed. The null template check below turns
      // them into a PassMarkException.
      logger.debug("Unable to read " + fullName + " template (illegal argument)");
    } catch (NullPointerException e) {
      logger.debug("Unable to read " + fullName + " template (null pointer)");
    }
    if (null == template) {
      logger.error("Can't load channel template " + fullName);
      throw new PassMarkException("Unable to load channel template " + fullName);
    } else {
      logger.debug("Template name is " + template.getName());
    }

    // Check that the map we were passed has no null pairs. Fill in the value with "" if needed.
    Set bindingsSet = bindings.entrySet();
    Iterator iterator = bindingsSet.iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      Object value = entry.getValue();
      Object key = entry.getKey();

      // A null key aborts the whole render, even if the other entries are valid.
      if (key == null) {
        throw new PassMarkException("bindings has an empty key.");
      } else if (value == null) {
        logger.warn("null value for " + key);
        value = "";
        // The passed map is modified in place, so the caller also sees the empty string.
        entry.setValue(value);
      }
    }
    // Lint mode is a static StringTemplate setting, so it applies to every template in the JVM and
    // not just this one.
    StringTemplate.setLintMode(true);

    // Give string template the map of key;value pairs to do a lookup against.
    template.setAttributes(bindings);

    // Reset before rendering so that a flag left by an earlier call cannot fail this one.
    errorFlag = Boolean.FALSE;
    String result = null;
    try {
      result = template.toString();
    } catch (NullPointerException e) {
      logger.warn("Template Exception " + e + " " + e.getMessage());
      throw new PassMarkException("Unable to convert Template " + fullName + " to string ");
    }

    // Fail if something went wrong in string template
    if (Boolean.TRUE == errorFlag)
      throw new PassMarkException("Error while parsing template " + fullName);

    if (null == result) {
      throw new PassMarkException("Internal string template parser failure while parsing " + template.getName());
    }

    return result;
  }

  /**
   * Get the template directory location.
   * 
   * @return the name of the directory containing the channel templates
   */
  public String getTemplateDir() {
    return templateDirName;
  }

  /**
   * Set the template directory location.
   * 
   * @param templateDirName the name of the directory containing the channel templates
   */
  public synchronized void setTemplateDir(String templateDirName) {
    this.templateDirName = templateDirName;
  }

  /**
   * Get the list of channels defined for this deployment.
   * 
   * @return a List(Channel)
   */
  public List getChannelList() {
    return channelList;
  }

  /**
   * Set (from configuration) the list of channels defined for this deployment.
   * 
   * @param a List(Channel)
   */
  public void setChannelList(List channelList) {
    // The type map is rebuilt from scratch on each call. When a type repeats, the first channel
    // listed wins; later ones are skipped with a warning and never get this manager. A null list
    // throws here.
    this.channelList = channelList;
    Iterator channelIter = this.channelList.iterator();
    channelMap = (Map) new HashMap();
    while (channelIter.hasNext()) {
      Channel channel = (Channel) channelIter.next();
      PassMarkChannelType channelType = channel.getType();
      if (channelMap.containsKey(channelType)) {
        logger.warn("Duplicate " + channelType + " channel specification.");
      } else {
        channelMap.put(channel.getType(), channel);
        channel.setManager(this);
      }
    }
  }

  public NotificationManager getNotificationManager() {
    return notificationManager;
  }

  public void setNotificationManager(NotificationManager noteMgr) {
    notificationManager = noteMgr;
  }

}
