/*
 * Checks the email and phone notifiers, and message codes, against local test servers. GreenMail
 * is started before the engine and stopped after it, so the SMTP port is listening whenever the
 * engine sends. The email test first makes a call that must fail, then a good one, and reads back
 * the received message. The phone test runs the VoiceXML provider only for its own duration.
 */
package com.taldania.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rsa.csd.api.UserNotify;
import com.rsa.csd.api.UserNotifyManager;
import com.rsa.csd.example.Engine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.servers.VoiceXmlProviderServer;

/**
 * The legacy email notifier, a mail built from the template the caller names and sent by
 * SendMail to GreenMail on localhost:3025 (the SMTP settings), and the email message code.
 */
public class MailNotifyManagerTest {

    private static GreenMail smtp;

    @BeforeClass
    public static void start() {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
        smtp.stop();
    }

    @Test
    public void mailsTheTemplateTheCallerNames() throws Exception {
        UserNotify mail = UserNotifyManager.getNotifier(UserNotifyManager.NOTIFIER_EMAIL);
        Map params = new HashMap();
        params.put(UserNotify.FROM_NAME_KEY, "Security");
        params.put(UserNotify.FROM_ADDRESS_KEY, "security@localhost");
        params.put(UserNotify.TO_ADDRESS_KEY, "bob@localhost");
        params.put(UserNotify.SUBJECT_KEY, "Your code");
        // Together, the template name and path pick the token template under PMRoot.
        params.put(UserNotify.TEMPLATE_NAME_KEY, "token");
        params.put(UserNotify.TEMPLATE_PATH_KEY, "src/main/resources/PMRoot");
        params.put(UserNotify.TO_NAME_KEY, "Bob");
        params.put(UserNotify.TOKEN_KEY, "7781");
        params.put(UserNotify.USER_PHRASE_KEY, "Blue Door");
        // This copy differs only in its template name, so that name alone causes the failure
        // expected from the first call.
        Map unknown = new HashMap(params);
        unknown.put(UserNotify.TEMPLATE_NAME_KEY, "nosuchtemplate");
        assertEquals(UserNotify.SYSTEM_ERROR, mail.notify(unknown));
        assertEquals(UserNotify.OK, mail.notify(params));

        // Delivery may finish after notify returns, so the test waits up to five seconds for a
        // message.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage sent = smtp.getReceivedMessages()[0];
        assertEquals("Your code", sent.getSubject());
        String body = GreenMailUtil.getBody(sent);
        // The template's placeholders come out filled with the TO_NAME and TOKEN values.
        assertTrue(body, body.contains("<p>Dear Bob,</p><p>your one-time code is <b>7781</b>.</p>"));
    }

    /**
     * The legacy phone notifier of the shipped settings: its files written into the web root the host
     * context gives, read there by the VoiceXML provider's stand-in; a request without an expiration
     * fails alone.
     */
    @Test
    public void phoneNotifierHasTheProviderCallTheNumber() throws Exception {
        // The provider serves from src/main/webapp, where the notifier writes its files. Stopping
        // it in finally frees the port even when an assertion fails.
        VoiceXmlProviderServer provider = VoiceXmlProviderServer.start(8182, "security", new File("src/main/webapp"));
        try {
            UserNotify phone = UserNotifyManager.getNotifier(UserNotifyManager.NOTIFIER_PHONE);
            Map params = new HashMap();
            params.put(UserNotify.TO_ADDRESS_KEY, "15550100999");
            params.put(UserNotify.TEMPLATE_NAME_KEY, "OOB_TOKEN");
            params.put(UserNotify.TOKEN_KEY, "5521");
            // Without EXPIRATION_PERIOD_KEY the call fails with SYSTEM_ERROR and places no call,
            // as the count of one below shows.
            assertEquals(UserNotify.SYSTEM_ERROR, phone.notify(new HashMap(params)));
            params.put(UserNotify.EXPIRATION_PERIOD_KEY, "60000");
            assertEquals(UserNotify.OK, phone.notify(params));
            assertEquals(1, provider.getPlacedCalls().size());
            // The placed call names the number and the dialogue from the template name.
            assertTrue(provider.getPlacedCalls().get(0).contains("<call to=\"15550100999\" dialogue=\"OOB_TOKEN\"/>"));
        } finally {
            provider.stop();
        }
    }

    @Test
    public void messageCodeChecksOnlyForItsAddress() {
        // A code created for one address, with a null second argument, checks true for that
        // address and false for any other.
        String code = MessageCode.createMessageCode("bob@localhost", null);
        assertTrue(MessageCode.checkMessageCode(code, "bob@localhost"));
        assertFalse(MessageCode.checkMessageCode(code, "eve@localhost"));
    }
}
