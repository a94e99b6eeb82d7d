/*
 * Drives one out-of-band email credential through its whole cycle against a running engine and an
 * in-memory GreenMail SMTP server. The mail server is started before the engine and stopped after
 * it, so it is listening whenever the engine may send. A new persistent user enrols a labelled
 * address and is challenged by that label. The eight-digit code is then taken from the received
 * mail and sent back, and one transaction id ties the challenge, the authentication and the status
 * query together. Each engine call runs inside Engine.inTransaction.
 */
package com.rsa.csd.mcf.acsp.oob;

import static com.rsa.csd.example.Engine.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.oob.payload.EmailInfo;
import com.rsa.csd.mcf.acsp.oob.payload.EmailManagementRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionType;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionTypeList;
import com.rsa.csd.mcf.acsp.oob.payload.OOBEmailChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoResponsePayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import com.taldania.api.PassMarkNotification;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The out-of-band email credential from the engine's start, reached as the API hands it out
 * (the session's user's credential manager): enrol an address, send a token by SMTP to GreenMail on
 * localhost:3025 (the SMTP settings), authenticate the token read from the mail, report its status.
 */
public class OOBEmailAcspTest {

    /**
     * Shared by class setup, teardown and the test; it collects the messages delivered during the
     * run.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void start() {
        // ServerSetupTest.SMTP is GreenMail's test SMTP setup; it is started before Engine.start
        // so mail sent during start-up or the test has a listener.
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        // Reverse of the start order: the engine shuts down while the server it mails is still up.
        Engine.stop();
        smtp.stop();
    }

    @Test
    public void enrolsAnAddressMailsATokenAndAuthenticatesIt() throws Exception {
        // The nanoTime suffix gives each run its own persistent user name and mail address.
        String name = "oobmail" + System.nanoTime();
        DeviceRequest device = new DeviceRequest();
        device.setIpAddress("127.0.0.1");
        device.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        // The session, its user and its credential manager come out of one transaction; the
        // manager is then used across several separate transactions below.
        RsaSession session = inTransaction(() -> PassMarkSystemFactory.getInstance().createSession(
                new UserKey(new UserName(name), new OrgName("Org1")), UserType.PERSISTENT, device,
                new GroupName("Group1"), Locale.US));
        UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();

        EmailInfo home = new EmailInfo();
        home.setLabel("home");
        home.setAddress(name + "@localhost");
        EmailManagementRequestPayload enrol = new EmailManagementRequestPayload();
        enrol.setContactList(new EmailInfo[] {home});
        OOBActionTypeList add = new OOBActionTypeList();
        add.add(OOBActionType.ADD_OOB);
        enrol.setOobActionTypeList(add);
        // ADD_OOB with a one-entry contact list enrols the address under the label home; the call
        // status's toString is the failure message, so a refusal shows its details.
        CredentialManagementResponsePayload enrolled = inTransaction(() -> credentials.manage(enrol,
                "enrol" + System.nanoTime(), AcspType.OOB_EMAIL, null, null));
        assertEquals(enrolled.getCallStatus().toString(), "SUCCESS", enrolled.getCallStatus().getStatusCode());

        // Only the label is set: the challenge names the enrolled contact by label, not by
        // address.
        EmailInfo byLabel = new EmailInfo();
        byLabel.setLabel("home");
        OOBEmailChallengeRequestPayload challenge = new OOBEmailChallengeRequestPayload();
        challenge.setEmailInfo(byLabel);
        // Reused by authenticate and getAuthStatus below, so all three calls refer to the same
        // challenge.
        String transaction = "mailtx" + System.nanoTime();
        OOBInfoResponsePayload sent = (OOBInfoResponsePayload) inTransaction(() -> credentials.challenge(
                challenge, transaction, AcspType.OOB_EMAIL, System.currentTimeMillis(), null, null));
        assertEquals(sent.getCallStatus().toString(), "SUCCESS", sent.getCallStatus().getStatusCode());
        // The challenge alone does not authenticate: its result stays PENDING until the token
        // comes back.
        assertEquals("PENDING", sent.getAuthenticationResult().getAuthStatusCode());

        // Waits up to 5000 ms for at least one message; false fails the test before the body is
        // read.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        // Only one message is expected in this class, so the first received is the token mail,
        // checked next by its recipient.
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals(name + "@localhost", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
        // Captures exactly eight digits after the phrase; the trailing word boundary rejects a
        // longer digit run, so a nine-digit number would not match.
        Matcher code = Pattern.compile("one-time code is (\\d{8})\\b").matcher(GreenMailUtil.getBody(mail));
        // The mail body is the failure message when no code is found.
        assertTrue(GreenMailUtil.getBody(mail), code.find());

        OOBInfoRequestPayload answer = new OOBInfoRequestPayload();
        answer.setToken(code.group(1));
        // The token read from the mail answers the challenge under the same transaction id; the
        // two false flags are passed as they are.
        OOBInfoResponsePayload result = (OOBInfoResponsePayload) inTransaction(() -> credentials.authenticate(
                answer, transaction, AcspType.OOB_EMAIL, false, false, System.currentTimeMillis()));
        assertEquals("SUCCESS", result.getAuthenticationResult().getAuthStatusCode());

        // Queried with the same answer payload and transaction id; the channel status is compared
        // with the CHALLENGE_SUCCESS name as a string.
        OOBInfoResponsePayload status = (OOBInfoResponsePayload) inTransaction(() -> credentials.getAuthStatus(
                answer, transaction, AcspType.OOB_EMAIL));
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS.toString(), status.getChannelStatus());
        session.releaseResources();
    }
}
