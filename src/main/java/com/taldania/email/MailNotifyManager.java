package com.taldania.email;

import com.taldania.utils.Utils;
import com.rsa.csd.api.UserNotify;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.mail.Address;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;

/**
 * Sends user notifications as HTML mail built from a string template.
 */
public class MailNotifyManager implements UserNotify {

	static Logger logger = Logger.getLogger(
			MailNotifyManager.class);

	/**
	 * Builds the mail from the template named in the properties and sends it.
	 * Returns 0 on success, -2 on failure.
	 */
	public int notify(Map properties) {
		logger.debug("RoamMail.notify called with properties " + properties.toString());
		StringBuffer buffer = new StringBuffer();

		// remove() takes these keys out of the map, so they are not also set as template
		// attributes further down.
		String fromName			= (String)properties.remove("FROM_NAME");
		String fromAddress		= (String)properties.remove("FROM_ADDRESS");
		String toAddress		= (String)properties.remove("TO_ADDRESS");
		String subject			= (String)properties.remove("SUBJECT");
		int returnValue			= 0;

		// The TEMPLATE_* keys are also removed from properties in there. Every key left in the map
		// becomes a template attribute or an attachment.
		MailContent content = buildTemplateFile(properties);
		if (content == null)
			return -2;
		
		Address fromAddr = SendMail.createAddress(fromAddress, fromName);
		// The one-argument form uses the address itself as the display name.
		Address toAddr = SendMail.createAddress(toAddress);
		
		SendMail.MailStatus status = SendMail.sendMail(content, subject, fromAddr, toAddr);
		
		if( status == SendMail.MailStatus.OK )
		    returnValue = 0;
		else
		    returnValue = -2;
		
		return returnValue;
	}
	
	private MailContent buildTemplateFile(Map properties){
		String templateName		= (String)properties.remove("TEMPLATE_NAME");
		String templatePath		= (String)properties.remove("TEMPLATE_PATH");

		if (Utils.isNull(templateName) || Utils.isNull(templatePath)) {
			logger.error("template name/path is empty");
			return null;
		}
		
		StringTemplate htmlTemplate = SendMail.getTemplate(templateName, templatePath);
		if (htmlTemplate == null) {
		    logger.error("template '" + templateName + "' is empty");
		    return null;
		}

		MailContent content = new MailContent();

		// Now add the remaining properties. We'll skip any keys that are null
		if( properties != null ) {
			for( Iterator i = properties.keySet().iterator(); i.hasNext(); ) {
				String key = (String)i.next();
				String value = null;
				value = (String)properties.get( key );
	
				// Any key containing "FILE" is taken as a path to a file that is attached inline
				// under a fresh content id. For example, LOGO_FILE=/x/logo.gif gives the template
				// LOGO_FILE="cid:<id>", so the HTML can point at the attached image.
				if (Utils.isNotNull(key) && key.indexOf("FILE") != -1) {
					// This is an attachment so we dont set it as an attribute
				    String fileCID = SendMail.generateCID();
					content.addHtmlAttachment(value, fileCID);
	
					// the template refers to the attachment through its content id
					htmlTemplate.setAttribute(key, "cid:"+fileCID);
					continue;
				}
	
				if (Utils.isNotNull(key))
				    htmlTemplate.setAttribute( key, value );
			}
		}
		Locale locale = null;

		String TEXT_FOR_NON_HTML_READERS = "You must have an HTML-capable mail reader to view this message";
		ApplicationConfigService configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
		// The hard-coded text above is always replaced by the configured value.
		TEXT_FOR_NON_HTML_READERS = configService.getTextForNonHtmlReaders();
		
		content.setHTML(htmlTemplate.toString());
		content.setText(TEXT_FOR_NON_HTML_READERS);
		return content;
	}
	/**
	 * Not implemented for mail; always returns -2.
	 */
	public int getEntryStatus(String notifyId) {
		logger.error("method getEntryStatus for mail not implemented");
		return -2;
	}

	/**
	 * Not implemented for mail; always returns false.
	 */
	public boolean setEntryStatus(String notifyId, int status) {
		logger.error("method setEntryStatus for mail not implemented");
		return false;
	}

	

}
