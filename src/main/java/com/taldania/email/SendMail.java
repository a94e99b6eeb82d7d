package com.taldania.email;

import com.taldania.utils.AppContext;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;

import java.rmi.server.UID;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class SendMail {
	// logger
	static Logger logger = Logger.getLogger( SendMail.class );

	// template group used to find all templates
	private static Object MUTEX = new Object();
	private static StringTemplateGroup _templates = null;
	private static MCFConfigService configService = null;

	/**
	 * Typesafe enum. Instances are compared by identity, for example status == OK, and toString
	 * gives the numeric value.
	 */
	public static class MailStatus {
	    public static MailStatus OK 			    = new MailStatus( 0 );
	    public static MailStatus BAD_ADDRESS	        = new MailStatus( 1 );
	    public static MailStatus BAD_ATTACHMENT	        = new MailStatus( 2 );
	    public static MailStatus BAD_TRANSPORT	        = new MailStatus( 3 );
	    public static MailStatus BAD_ENCODING	        = new MailStatus( 4 );
	    public static MailStatus BAD_CONFIG	            = new MailStatus( 5 );
	    public static MailStatus BAD_INTERNAL	        = new MailStatus( 6 );

	    protected RsaUser rsaUser;

	    private MailStatus( int val ) { value = val; }
	    public String toString() { return "" + value; }

		private int value;
	}

	/**
	 * find a single template from a template group by name
	 */
    public static StringTemplate getTemplate( String fileName, String filePath ) {
		// Double-checked creation under MUTEX. The group's root directory is fixed by the first
		// call, and filePath is ignored on later calls.
		if( _templates == null) {
			synchronized( MUTEX ) {
				if( _templates == null ) {
					_templates = new StringTemplateGroup("EmailTemplates");
					if (Utils.isNotNull(filePath))
					    _templates.setRootDir(filePath); // load templates for email
					else {
					    logger.error("file path is empty");
					    return null;
					}
				}
			}
		}
		
		// get the template and return it
		StringTemplate template = null;
        if (Utils.isNull(fileName)) {
          logger.error("file name is null");
          return null;
		}

        try {
            template = _templates.getInstanceOf(fileName);
        } catch (IllegalArgumentException missing) {
            // StringTemplate throws for a missing template
        }
      
        if (template == null) {
            logger.error("template \"" + fileName + "\" is missing" );
        }
		return template;
    }

	/**
	 * send an email to a User
	 */
    public static MailStatus sendMail( MailContent content, 
                                       String subject, 
                                       Address from,
                                       Address to )
    {
        return sendMail( content, subject, from, to, null, null );
    }
    
    // sendMail takes the user so that it can determine which domain the
    // message is associated with and get SMTP properties for that domain.
	public static MailStatus sendMail( MailContent content, 
	                                   String subject, 
	                                   Address from,
	                                   Address to,
	                                   UserKey ukey,
	                                   PassMarkUser user )
	{
	    MailStatus rc = MailStatus.OK;
		// The sender comes from the application context. Without one the mail is reported as
		// BAD_TRANSPORT.
		JavaMailSenderImpl mailSender = (JavaMailSenderImpl) AppContext.getOptionalBean("mailSender");
		if (mailSender == null) {
			logger.error("mail sender is null");
			return MailStatus.BAD_TRANSPORT;
		}

		MimeMessage message = mailSender.createMimeMessage();
		try {
		  synchronized( MUTEX ) {
		    // Use the configuration service to get the values from the 
		    // database for the dynamic values of the mail service.
		    
		    // Defaults in case we cannot read the configuration.
		    String SMTP_HOST        = "smtp.pacbell.net";
	        int SMTP_PORT           = 25;
	        String SMTP_USER        = "";
	        String SMTP_PASSWORD    = "";
	        boolean SMTP_DEBUG      = false;
	        boolean SMTP_AUTH       = false;
		   
	        // configService is a static field, and the region context is set on it each call. The
	        // region is only looked up when a user is given, otherwise the default configuration
	        // applies.
	        configService = (MCFConfigService)
		        GenConfigServiceFactory.createSVCHandler( MCFConfigService.class );
		    // Get the possible region context for the user if they've been
		    // assigned to a region.
            String regionContext = user != null ? Utils.getRegionContext( ukey, user.getGroupName() ) : null;

            // Assume no region context if regionContext is null.  Simply use
            // the default configuration if the call above returned null.
            configService.setRegionContext( regionContext );

            SMTP_HOST = configService.getSmtpHost();
            SMTP_PORT = configService.getSmtpPort();
            SMTP_USER = configService.getSmtpUsername();
            SMTP_PASSWORD  = configService.getSmtpPassword();
		    SMTP_DEBUG = configService.getSmtpDebug();
		    SMTP_AUTH = configService.getSmtpAuth();
		    
		    // The host, port and credentials are written to the shared sender on every send, so
		    // they always reflect the current region's settings.
		    mailSender.setHost( SMTP_HOST );
		    mailSender.setPort( SMTP_PORT );
		    mailSender.setUsername( SMTP_USER );
		    mailSender.setPassword( SMTP_PASSWORD );
		    
            Properties properties = new Properties();
            properties.put("mail.smtp.auth", Boolean.toString(SMTP_AUTH));
            // STARTTLS is always turned on. Only authentication depends on configuration.
            properties.put("mail.smtp.starttls.enable", "true");
            Session session = Session.getInstance(properties);
		    session.setDebug(SMTP_DEBUG);
		    mailSender.setSession( session );
		    
		    // Create the Mime message header.  Always set UTF8 as the character
		    // set.
			MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
			helper.setSubject(subject);
			helper.setTo(to.toString());
			helper.setFrom(from.toString());
			// The plain text is sent as the alternative part for readers that cannot show the
			// HTML.
			helper.setText(content.getText(), content.getHTML());
		
			// dynamic inline images
			Iterator i = content.getHtmlAttachments().iterator();
			while( i.hasNext() ) {
				MailContent.Attachment attach = (MailContent.Attachment)i.next();
				// The content id must match the "cid:" value placed in the template, or the image
				// will not show.
				helper.addInline(attach.mContentID, attach.mDataSource);
			}
		
			mailSender.send(message);
		  }
		} catch (Exception e) {
			logger.error(e);
			return MailStatus.BAD_TRANSPORT;
		}
		
		return rc;
	}

	/**
	 * generate a unique ID.
	 */
	public static String generateCID()
	{
		// generate ID
		String cid = new UID().toString();
		// next, replace first colon by '@' sign
		cid = cid.replaceFirst( ":", "@" );
		// replace rest of colons by capital alpha
		cid = cid.replace( ':', 'A' );
		// log whats happening here
		logger.info( "replacing colons and shortening: " + cid );
		return cid;
	}

    public static Address createAddress( String address )
    { return createAddress( address, address ); }

	/**
	 * Display names are encoded as UTF-8. Returns null if the address cannot be built.
	 */
	public static Address createAddress( String emailAddr, String name )
	{
	    // use UTF-8 encoding to allow extended chars
		InternetAddress address = null;
		try { address = new InternetAddress( emailAddr, name, "UTF-8" ); } catch( Exception e ) { logger.error( e ); }
		return address;
	}
	
	public static void setContent( Message msg, MimeMultipart mp ) {
	 	try { msg.setContent( mp ); } catch( Exception e ) { logger.error( e ); }

	}

	/**
	 * send test of HTML mail
 	 */
	public static void main( String[] argv) {
		// the host context gives the mail sender (AppContext); the SMTP server comes from the settings
		ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("applicationContext.xml");
		String subject 	= "html - no attachments";
		Address to 		= createAddress( "test.user@mail.example", "Test User" );
		Address from 	= createAddress( "test.user@mail.example", "Test User" );

		MailContent content = new MailContent();
		content.setText("TEXTTEXT ONLY" );
		content.setHTML("<H1>HTMLHTMLHTML</H1><P>Think about it!");

		// Each command-line argument is a recipient. With no arguments, the built-in test address
		// is used.
		if (argv.length > 0) {
			for( int i=0; i<argv.length; i++ ) {
			    to = createAddress( argv[i] );
			    System.out.println("sending to " + to );
			    sendMail( content, subject, from, to );
			}
		} else {
			System.out.println("sending to " + to );
			sendMail( content, subject, from, to );
		}
		host.close();
	}
	
}
