package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.taldania.email.MailContent;
import com.taldania.email.SendMail;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.mail.Address;

import org.apache.log4j.Logger;

/**
 * A Channel implementation that sends notifications by email. It supports templates and an accompanying user phrase
 * in the message.
 */

public class EmailChannel extends BasicChannel {

  /**
   * This score is used until setRiskScore replaces it.
   */
  private static final RSAScore DEFAULT_RISK = new RSAScore(80);

  private static final Logger logger = Logger.getLogger(EmailChannel.class);

  private RSAScore risk = DEFAULT_RISK;
  private Map messageMap = new HashMap();
  private String name;
  private Map channelBindings = new HashMap();
  private ChannelManager manager = null;
  private MCFConfigService configService;
  /**
   * The config service is created on the first queued notification, not at construction.
   */
  private boolean initialized = false;

  /**
   * Save the channel type - used to identify this channel object in the PassMarkChannelType.
   */
  public PassMarkChannelType getType() {
    return PassMarkChannelType.EMAIL;
  }

  /**
   * Return whether or not this channel communicates in-band.
   */
  public boolean isInline() {
    return false;
  }

  /**
   * Return whether this channel requires polling to determine its completion status
   */
  public boolean isPollingChannel() {
    return false;
  }

  /**
   * Obtain the status and reason from a notification message.
   * 
   * @param note The notification message.
   * @return status int array where: [0] = status, [1] = reason code.
   */
  public int[] getAuthStatus(PassMarkNotification note) throws PassMarkException {
    int[] statusAndReason = new int[2];
    // The note is not inspected, so every call returns the same pair.
    statusAndReason[0] = 5;
    statusAndReason[1] = 0;

    return statusAndReason;
  }

  /**
   * Obtain the RSA risk scoring data for this channel.
   */
  public RSAScore getRisk() {
    return risk;
  }

  /**
   * Save the template Map for this channel. It is a Map(PassMarkMessageType,String) where the String is the template
   * name
   * 
   * @param templates
   */
  public void setMessageMap(Map templates) {
    messageMap = templates;
  }

  /**
   * Obtain the template Map for this channel.
   * 
   * @return a Map(PassMarkMessageType,String)
   */
  public Map getMessageMap() {
    return messageMap;
  }

  /**
   * The locale is ignored, so a type with a template entry is handled in every locale. A null map
   * set through setMessageMap makes this throw.
   */
  public boolean isMessageHandler(String messageType, Locale locale) {
    return messageMap.containsKey(messageType);
  }

  /**
   * Build and send the email for a notification. Always returns null; the outcome is recorded on the notification.
   * 
   * @param note The notification message.
   * @param url The recipient email address.
   * @param transid The system's transaction ID for this operation
   */
  public WorkEntry queueNotification(PassMarkNotification note, String url, String transid, NotificationValue value)
      throws PassMarkException {
    if (!initialized)
      initializeConfigService();

    // Values found in these bindings take precedence over the configuration defaults filled in
    // below.
    Map bindings = note.getBindings(this.channelBindings);
    UserKey ukey = note.getUserKey();
    PassMarkUser user = note.getUser();
    logger.debug("EmailChannel.queueNotification called with properties " + bindings.toString());

    // Use the configuration region of the user's group
    String regionContext = Utils.getRegionContext(ukey, user.getGroupName());
    // This must run before any configService getter below, so that they return the values for the
    // user's group.
    configService.setRegionContext(regionContext);

    String phrase = (String) bindings.get("USER_PHRASE");
    if (Utils.isNull(phrase)) {
      phrase = configService.getEmailUserPhrase();
    }
    // Without a phrase from either the bindings or the configuration, no mail is sent; the failure
    // is recorded on the note and null is returned.
    if (Utils.isNull(phrase)) {
      logger.error("Email notification requires a non-null user phrase - the user " + ukey
          + " has not been properly enrolled to use email");
      note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
          PassMarkNotification.ReasonCode.NULL_USER_PHRASE);
      return null;
    } else {
      bindings.put("USER_PHRASE", phrase);
    }

    String fromName = (String) bindings.get("FROM_NAME");
    if (Utils.isNull(fromName)) {
      fromName = configService.getEmailFromName();
    }

    String fromAddress = (String) bindings.get("FROM_ADDRESS");
    if (Utils.isNull(fromAddress)) {
      fromAddress = configService.getEmailFromAddress();
    }

    String toAddress = url;

    String subject = (String) bindings.get("SUBJECT");
    if (Utils.isNull(subject)) {
      subject = configService.getEmailSubject();
    }

    // CSS and logo files always come from the configuration
    String cssFile = configService.getCSSFile();
    bindings.put("CSS_FILE", cssFile);
    String logoFile = configService.getLogoFile();
    bindings.put("LOGO_FILE", logoFile);

    MailContent content;
    try {
      // Template failures inside buildTemplateFile come back as null content, not as an exception,
      // and are recorded as CONFIGURATION_PROBLEM.
      content = buildTemplateFile(note.getMessageType(), bindings, note.getLocale());
    } catch (PassMarkException e) {
      note.setStatus(PassMarkNotification.Status.SYSTEM_ERROR);
      return null;
    }
    if (content == null) {
      note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
          PassMarkNotification.ReasonCode.CONFIGURATION_PROBLEM);
    } else {
      Address fromAddr = SendMail.createAddress(fromAddress, fromName);
      Address toAddr = SendMail.createAddress(toAddress);
      // Only OK counts as created. BAD_TRANSPORT is recorded as a provider error, and any other
      // status as a plain system error.
      SendMail.MailStatus status = SendMail.sendMail(content, subject, fromAddr, toAddr, ukey, user);
      if (status == SendMail.MailStatus.OK) {
        note.setStatus(PassMarkNotification.Status.CREATED);
      } else {
        if (status == SendMail.MailStatus.BAD_TRANSPORT) {
          note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
              PassMarkNotification.ReasonCode.PROVIDER_ERROR);
        } else {
          note.setStatus(PassMarkNotification.Status.SYSTEM_ERROR);
        }
      }
    }
    // No work entry is returned because the mail has already been sent, so there is nothing left
    // to cancel.
    return null;
  }

  /**
   * Returns null when a file binding cannot be resolved or when any step throws, including a
   * manager that was never set. For example, LOGO_FILE=logo.png that is not a readable file is
   * resolved to a full resource path, attached, and its binding becomes "cid:" plus a generated
   * id.
   */
  private MailContent buildTemplateFile(String messageType, Map bindings, Locale locale) throws PassMarkException {
    MailContent content = new MailContent();

    Map processedBindings = new HashMap();
    Iterator tokenIter = null;
    String value = null;
    String key = null;

    // Check to see if the bindings values are actually full filepaths to something on the system and if they are
    // we make sure they are added to the MailContent as attachments so they can be sent in the mail.
    try {
      tokenIter = bindings.keySet().iterator();
      while (tokenIter.hasNext()) {
        key = (String) tokenIter.next();
        value = (String) bindings.get(key);
        // File keys are recognised by "FILE" in their name; all other entries are passed through unchanged.
        if (Utils.isNotNull(key) && key.indexOf("FILE") != -1) {
          // A file key with a null or empty value is dropped from processedBindings rather than
          // passed through.
          if (Utils.isNotNull(value)) {
            File attachment = new File(value);
            //First just test to see if the filename that came in is already a fully qualified filename  
            if ((attachment.exists() == false) || (attachment.isDirectory()) || (attachment.canRead() == false)) {
              RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
              String resolved = pmSystem.getResourceFullPath(value);
              if (Utils.isNull(resolved)) {
                logger.error("CONFIG PROBLEM! Unable to find file for email: " + value);
                return null;
              }
              value = resolved;
            }
            //At this point 'value' is the resolved filename so add it to the MailContent
            String fileCID = SendMail.generateCID();
            content.addHtmlAttachment(value, fileCID);
            processedBindings.put(key, "cid:" + fileCID);
          }
        } else {
          // Entries with a null key are dropped.
          if (Utils.isNotNull(key)) {
            processedBindings.put(key, value);
          }
        }
      }

      // Finished fixing the bindings, now lets setup the templates to generate the mail content
      String message = manager.instantiateTemplate(this.name, (String) messageMap.get(messageType), locale,
          processedBindings);
      content.setHTML(message);
      // The plain-text part always uses the template named nonHTML, whatever the message type, and
      // shares the same processed bindings.
      String nonHtmlMessage = manager.instantiateTemplate(this.name, "nonHTML",
          locale, processedBindings);
      content.setText(nonHtmlMessage);
    } catch (Exception e) {
      logger.error("Problem building email content: " + e.getMessage());
      content = null;
    }
    return content;
  }

  /**
   * Gets the basic risk score of this channel.
   * 
   * @return the int score
   */
  public int getRiskScore() {
    return risk.getScore();
  }

  /**
   * Sets the basic risk score of this channel.
   * 
   * @param score the int score
   */
  public void setRiskScore(int score) {
    this.risk = new RSAScore(score);
  }

  /**
   * Gets the statically set bindings for the completion of any templates.
   * 
   * @return the bindings Map(String,String)
   */
  public Map getChannelBindings() {
    return channelBindings;
  }

  /**
   * Sets the statically set bindings for the completion of any templates.
   * 
   * @param the bindings Map(String,String)
   */
  public void setChannelBindings(Map channelBindings) {
    this.channelBindings = channelBindings;
  }

  /**
   * Gets the name for this channel (arbitrary text - may be without meaning, however)
   * 
   * @return the name String
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name for this channel (arbitrary text - may be without meaning, however)
   * 
   * @param the name String
   */
  public void setName(String name) {
    this.name = name;
  }

  public void setManager(ChannelManager manager) {
    this.manager = manager;
  }

  private void initializeConfigService() {
    configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
    initialized = true;
  }
}
