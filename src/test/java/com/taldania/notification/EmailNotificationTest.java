package com.taldania.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.example.Engine;
import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.impl.PassMarkUserImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.servers.PhoneVerificationServer;
import standin.servers.VoiceXmlProviderServer;

/**
 * Notifications sent and tracked by the NotificationManager of the shipped tree, with the
 * channels of its spaces: over the Email channel to GreenMail on localhost:3025 (the SMTP settings);
 * for the users of PMRoot/Org3 over the phone-verification channel to its stand-in on
 * localhost:8443 (the voiceRequestUrl and truststore settings); for those of PMRoot/Org1/Group2 over its
 * test channel; for those of PMRoot/Org1/Group3 over the old VoiceXML channel to the VoiceXML provider's stand-in on
 * localhost:8182; stored through the notification DAO of the host context.
 */
public class EmailNotificationTest {
    /**
     * Shared by all tests. The email test reads index 0 of the received messages, which holds its
     * mail only as long as no other test sends over Email.
     */
    private static GreenMail smtp;
    private static PhoneVerificationServer verification;

    @BeforeClass
    public static void start() throws Exception {
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        verification = PhoneVerificationServer.start(8443, "stubs/keystore/phone-verification-localhost.p12",
                "changeit");
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        // Stops in the reverse order of start, so the engine shuts down before the servers it
        // talks to.
        Engine.stop();
        verification.stop();
        smtp.stop();
    }

    @Test
    public void mailsTheTokenTemplateAndKeepsTheNotification() throws Exception {
        PassMarkSystemImpl system = (PassMarkSystemImpl) PassMarkSystemFactory.getInstance();
        PassMarkContact contact = new PassMarkContact();
        // The user object is constructed directly rather than through createUser; the email
        // channel is given an explicit address.
        contact.setUser(new PassMarkUserImpl(system, new UserKey(new UserName("alice"), new OrgName("Org1")), Locale.ENGLISH));
        contact.setChannelType(PassMarkChannelType.EMAIL);
        contact.setAddress("alice@localhost");
        // TOKEN and USER_PHRASE fill the OOB_TOKEN template, as the body check below shows.
        Map bindings = new HashMap();
        bindings.put("TOKEN", "482913");
        bindings.put("USER_PHRASE", "Blue Door");

        NotificationManager manager = (NotificationManager) system.getConfigLookupManager().getConfigLookup()
                .lookupObject("notificationManager", null);
        // The arguments are contact, message type, bindings, locale, a duration of 60000 (the
        // expiry test's 300 lapses within a one-second sleep), a transaction id made unique by the
        // time, and null.
        PassMarkNotification note = manager.notify(contact, "OOB_TOKEN", bindings, Locale.ENGLISH, 60000,
                "tx" + System.currentTimeMillis(), null);

        // Waits up to 5000 ms for one message, because delivery may finish after notify returns;
        // it returns false on a timeout.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("alice@localhost", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body, body.contains("Dear alice, your one-time code is 482913. Your phrase: Blue Door"));
        // Sending the mail leaves the notification in CREATED; its key then finds the stored
        // message type.
        assertEquals(PassMarkNotification.Status.CREATED, note.getStatus());
        assertEquals("OOB_TOKEN", manager.findNotification(note.getKey()).getMessageType());
        assertNull(manager.findNotification("unknown" + note.getKey()));
    }

    /**
     * A call through the phone-verification service, tracked by its transaction: in progress until
     * the callee keys the confirmation number, then a success.
     */
    @Test
    public void pollsThePhoneVerificationUntilTheCalleeKeysTheCode() throws Exception {
        PassMarkSystemImpl system = (PassMarkSystemImpl) PassMarkSystemFactory.getInstance();
        PassMarkUser user = enrolledUser("callee", "Org3", "Group1");
        // For a nonnegative nanoTime the suffix lies between 1000000 and 9999999. For example,
        // 123456789 % 9000000 = 6456789, plus 1000000 gives 7456789, so the number is 15557456789.
        String phone = "1555" + (System.nanoTime() % 9000000L + 1000000L);
        PassMarkContact contact = new PassMarkContact();
        contact.setUser(user);
        contact.setChannelType(PassMarkChannelType.PHONE);
        contact.setAddress(phone);
        Map bindings = new HashMap();
        bindings.put("TOKEN", "7315");
        String transaction = "calltx" + System.nanoTime();
        NotificationManager manager = (NotificationManager) system.getConfigLookupManager().getConfigLookup()
                .lookupObject("notificationManager", null);
        manager.notify(contact, "OOB_TOKEN", bindings, Locale.ENGLISH, 60000, transaction, null);

        PassMarkNotification call = manager.findNotificationByTransactionID(transaction, user);
        // Polls up to 50 times at 100 ms, about five seconds, until the notification exists and
        // its return bindings hold a TEID. If that never happens, call stays null or lacks a TEID
        // and the next assertion fails.
        for (int i = 0; i < 50 && (call == null || call.returnMessageBindings().get("TEID") == null); i++) {
            Thread.sleep(100);
            call = manager.findNotificationByTransactionID(transaction, user);
        }
        // The poll status stays CREATED while the callee has not yet keyed anything.
        assertEquals(PassMarkNotification.Status.CREATED, call.getPollStatus());

        HttpURLConnection keypad = (HttpURLConnection) new URL(verification.getUrl() + "/keypad?phone=" + phone
                + "&digits=7315").openConnection();
        keypad.setRequestMethod("POST");
        assertEquals(200, keypad.getResponseCode());
        // Polling the same object again now reports success; the lookup by transaction alone,
        // without the user, agrees.
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS, call.getPollStatus());
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS,
                manager.findNotificationByTransactionID(transaction).getStatus());
    }

    /**
     * A notification lives for its duration: the test channel renders its template at once, the
     * notification is found from the in-memory cache by its user; once expired it is gone.
     */
    @Test
    public void expiresANotificationAfterItsDuration() throws Exception {
        PassMarkUser user = enrolledUser("texted", "Org1", "Group2");
        PassMarkContact contact = new PassMarkContact();
        contact.setUser(user);
        contact.setChannelType(PassMarkChannelType.SMSTEXT);
        contact.setAddress("15550100300");
        Map bindings = new HashMap();
        bindings.put("TOKEN", "2468");
        NotificationManager manager = (NotificationManager) PassMarkSystemFactory.getInstance()
                .getConfigLookupManager().getConfigLookup().lookupObject("notificationManager", null);
        // A duration of 300 is far shorter than the one-second sleep below, so the notification
        // must expire within the test.
        PassMarkNotification text = manager.notify(contact, "sms", bindings, Locale.ENGLISH, 300,
                "texttx" + System.nanoTime(), null);

        // The lookup is made with the user, so it yields the channel manager of that user's space,
        // Org1/Group2.
        ChannelManager channels = (ChannelManager) PassMarkSystemFactory.getInstance().getConfigLookupManager()
                .getConfigLookup(user).lookupObject("channelManager", null);
        // The cast holds only if that space configures a TestChannel for the sms message type.
        TestChannel sms = (TestChannel) channels.queryChannel(contact, "sms", Locale.ENGLISH);
        assertEquals("Your code is 2468.", sms.getResult(text).trim());
        assertEquals(PassMarkNotification.Status.CREATED, text.getStatus());
        // The manager returns the same in-memory instance for the user, not a copy.
        assertSame(text, manager.findNotification(user));

        Thread.sleep(1000);
        assertEquals(PassMarkNotification.Status.EXPIRED, text.getStatus());
        // Once expired, the notification is no longer found for the user.
        assertNull(manager.findNotification(user));
    }

    /** A call through the old VoiceXML channel: the provider places the call its files in the web root describe. */
    @Test
    public void oldVoiceXmlChannelHasTheProviderPlaceTheCall() throws Exception {
        // Serves the VoiceXML files from src/main/webapp on port 8182; the finally block stops it
        // even when an assertion fails.
        VoiceXmlProviderServer provider = VoiceXmlProviderServer.start(8182, "security", new File("src/main/webapp"));
        try {
            PassMarkContact contact = new PassMarkContact();
            contact.setUser(enrolledUser("voiced", "Org1", "Group3"));
            contact.setChannelType(PassMarkChannelType.PHONE);
            contact.setAddress("15550100400");
            Map bindings = new HashMap();
            bindings.put("TOKEN", "8642");
            NotificationManager manager = (NotificationManager) PassMarkSystemFactory.getInstance()
                    .getConfigLookupManager().getConfigLookup().lookupObject("notificationManager", null);
            manager.notify(contact, "OOB_TOKEN", bindings, Locale.ENGLISH, 60000, "vxmltx" + System.nanoTime(), null);
            for (int i = 0; i < 50 && provider.getPlacedCalls().isEmpty(); i++) {
                Thread.sleep(100);
            }
            // Only the start of the call element is checked, with the number and a dialogue
            // attribute beginning with OOB_TOKEN.
            assertTrue(provider.getPlacedCalls().toString(),
                    provider.getPlacedCalls().get(0).contains("<call to=\"15550100400\" dialogue=\"OOB_TOKEN"));
        } finally {
            provider.stop();
        }
    }

    /** A stored user of the org's group (with its id), made in a transaction of the host. */
    private static PassMarkUser enrolledUser(String prefix, String org, String group) throws Exception {
        // The lambda serves as the Callable; this createUser call takes no locale.
        return Engine.inTransaction(() -> {
            PassMarkUser user = PassMarkSystemFactory.getInstance().createUser(
                    new UserKey(new UserName(prefix + System.nanoTime()), new OrgName(org)));
            // The group is set before commit, so the stored user belongs to the group whose
            // channels the test relies on.
            user.setGroupName(new GroupName(group));
            user.commit();
            return user;
        });
    }
}
