/*
 * Exercises the out-of-band phone credential against a running engine and an HTTP voice gateway
 * server on a free port. Class setup starts the gateway, then the engine, then points the
 * configured phone channel at the gateway's /voice URL, so calls placed in the tests go there. One
 * test enrols a number, challenges it, polls the gateway's /calls endpoint for the token it was
 * given and authenticates with that token. Another feeds stored ping notifications to the ping
 * service until the system credential leaves PENDING, and a third checks that groups without the
 * phone type refuse it. tokenReadOutTo and readPings both poll 50 times, 100 ms apart.
 */
package com.rsa.csd.mcf.acsp.oob;

import static com.rsa.csd.example.Engine.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionType;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionTypeList;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBPhoneChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneInfo;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneManagementRequestPayload;
import com.rsa.csd.mcf.acsp.oob.util.PhonePingService;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.notification.PhoneChannel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.servers.VoiceGatewayServer;

/**
 * The out-of-band phone credential from the engine's start, through the session user's
 * credential manager: enrol a number, have the token read out through the voice gateway (its
 * stand-in, on a free port the phone channel is pointed at), authenticate it, report the status.
 */
public class OOBPhoneAcspTest {

    /**
     * Started once for the class and queried over HTTP by tokenReadOutTo.
     */
    private static VoiceGatewayServer gateway;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks for any free port; getUrl then gives the address actually bound, used for
        // the redirect below.
        gateway = VoiceGatewayServer.start(0);
        // The phone channel is looked up in the engine's config tree, so the redirect can only be
        // made after start.
        Engine.start();
        // the phone channel calls the gateway started on a free port
        ((PhoneChannel) PassMarkSystemFactory.getInstance().getConfigLookupManager().getConfigLookup()
                .lookupObject("phoneChannel", null)).setVoiceRequestUrl(gateway.getUrl() + "/voice");
    }

    @AfterClass
    public static void stop() {
        // Engine first, so the gateway still answers while the engine shuts down.
        Engine.stop();
        gateway.stop();
    }

    @Test
    public void enrolsANumberCallsItWithATokenAndAuthenticatesIt() throws Exception {
        String name = "oobphone" + System.nanoTime();
        // Seven digits with leading zeros kept: for a nanoTime of 123456789012, the remainder
        // 6789012 plus 10000000 is 16789012, and dropping the leading 1 leaves "6789012".
        String number = String.valueOf(System.nanoTime() % 10000000L + 10000000L).substring(1);
        DeviceRequest device = new DeviceRequest();
        device.setIpAddress("127.0.0.1");
        device.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        // Created in its own transaction; the credential manager taken from it is used across the
        // transactions below.
        RsaSession session = inTransaction(() -> PassMarkSystemFactory.getInstance().createSession(
                new UserKey(new UserName(name), new OrgName("Org1")), UserType.PERSISTENT, device,
                new GroupName("Group1"), Locale.US));
        UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();

        PhoneInfo mobile = new PhoneInfo();
        mobile.setLabel("mobile");
        // Country code 1 and area code 555 in front of the generated number; the call is later
        // looked up by the three joined as "1555" plus the number.
        mobile.setCountryCode("1");
        mobile.setAreaCode("555");
        mobile.setPhoneNumber(number);
        PhoneManagementRequestPayload enrol = new PhoneManagementRequestPayload();
        enrol.setContactList(new PhoneInfo[] {mobile});
        OOBActionTypeList add = new OOBActionTypeList();
        add.add(OOBActionType.ADD_OOB);
        enrol.setOobActionTypeList(add);
        // ADD_OOB enrols the one contact under the label mobile; the call status's toString is the
        // failure message.
        CredentialManagementResponsePayload enrolled = inTransaction(() -> credentials.manage(enrol,
                "enrol" + System.nanoTime(), AcspType.OOB_PHONE, null, null));
        assertEquals(enrolled.getCallStatus().toString(), "SUCCESS", enrolled.getCallStatus().getStatusCode());

        // Only the label is set: the challenge names the enrolled number by label.
        PhoneInfo byLabel = new PhoneInfo();
        byLabel.setLabel("mobile");
        OOBPhoneChallengeRequestPayload challenge = new OOBPhoneChallengeRequestPayload();
        challenge.setPhoneInfo(byLabel);
        // Reused by authenticate and getAuthStatus, so all three calls refer to the same
        // challenge.
        String transaction = "phonetx" + System.nanoTime();
        OOBInfoResponsePayload called = (OOBInfoResponsePayload) inTransaction(() -> credentials.challenge(
                challenge, transaction, AcspType.OOB_PHONE, System.currentTimeMillis(), null, null));
        assertEquals(called.getCallStatus().toString(), "SUCCESS", called.getCallStatus().getStatusCode());
        // Placing the call does not authenticate: the result stays PENDING until the token is
        // returned.
        assertEquals("PENDING", called.getAuthenticationResult().getAuthStatusCode());

        // Null here means the gateway recorded no call to that number within about 5 s.
        String token = tokenReadOutTo("1555" + number);
        assertNotNull("no call placed", token);

        OOBInfoRequestPayload answer = new OOBInfoRequestPayload();
        answer.setToken(token);
        // The token the gateway was given answers the challenge under the same transaction id; the
        // two false flags are passed as they are.
        OOBInfoResponsePayload result = (OOBInfoResponsePayload) inTransaction(() -> credentials.authenticate(
                answer, transaction, AcspType.OOB_PHONE, false, false, System.currentTimeMillis()));
        assertEquals("SUCCESS", result.getAuthenticationResult().getAuthStatusCode());
        // Same answer payload and transaction id; the channel status is compared with the
        // CHALLENGE_SUCCESS name.
        OOBInfoResponsePayload status = (OOBInfoResponsePayload) inTransaction(() -> credentials.getAuthStatus(
                answer, transaction, AcspType.OOB_PHONE));
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS.toString(), status.getChannelStatus());
        session.releaseResources();
    }

    /**
     * The channel's health: the system's phone credential (with no user) pings the gateway when it
     * starts; the ping service's poll turns the answered ping into ACTIVE.
     */
    @Test
    public void pingsTheGatewayForItsHealth() throws Exception {
        // forget the pings of the users' credentials: the system's own credential pings
        PhonePingService.reset();
        // The system credential manager of Org1/Group1 serves this provider, so no user session is
        // involved; the trailing true is passed as it is.
        AuthCredentialServiceProvider phone = PassMarkSystemFactory.getInstance()
                .getSystemCredentialManager(new OrgName("Org1"), new GroupName("Group1"))
                .getAcsp(AcspType.OOB_PHONE, "Org1", Locale.US, true);
        // Returns once the status is no longer PENDING or after about 5 s; a status still PENDING
        // then fails the assertion.
        readPings(phone);
        assertEquals(AcspStatus.ACTIVE, phone.getStatus());
    }

    /**
     * Hands the stored pings to the ping service, as its poll does, until the credential is no longer
     * PENDING (up to 5 s); the pings read last.
     */
    static PassMarkNotification[] readPings(AuthCredentialServiceProvider acsp) throws Exception {
        PassMarkNotificationManager notes = PassMarkSystemFactory.getInstance().getNotificationManager();
        // Stays null if the loop never runs, because the status was not PENDING to begin with, or
        // if no pings were ever found.
        PassMarkNotification[] pings = null;
        // At most 50 passes of 100 ms, about 5 s; the status is read again before every pass, so a
        // change made by adjustStatuses ends the loop.
        for (int i = 0; i < 50 && acsp.getStatus() == AcspStatus.PENDING; i++) {
            Thread.sleep(100);
            // Pings are stored under the reserved transaction id rather than any user transaction,
            // so they are fetched by that id.
            pings = notes.findNotificationArray(RsaTransaction.RESERVED_TRANSACTION_ID);
            if (pings != null) {
                // Skipped while nothing is stored, so adjustStatuses only sees a found array.
                PhonePingService.adjustStatuses(pings);
            }
        }
        return pings;
    }

    /**
     * Org1/Group2 and Group3 (whose phone channel is the old VoiceXML one) don't list OOBPHONE: managing it
     * gets the catalogue's refusal of a type it doesn't offer.
     */
    @Test
    public void groupsThatDoNotListThePhoneCredentialRefuseIt() throws Exception {
        // Each group gets its own new user and session.
        for (String group : new String[] {"Group2", "Group3"}) {
            DeviceRequest device = new DeviceRequest();
            device.setIpAddress("127.0.0.1");
            RsaSession session = inTransaction(() -> PassMarkSystemFactory.getInstance().createSession(
                    new UserKey(new UserName("nophone" + System.nanoTime()), new OrgName("Org1")),
                    UserType.PERSISTENT, device, new GroupName(group), Locale.US));
            try {
                // An empty payload is enough, since only the refusal is checked.
                inTransaction(() -> session.getRsaUser().getUserCredentialManager().manage(
                        new PhoneManagementRequestPayload(), "enrol" + System.nanoTime(), AcspType.OOB_PHONE, null, null));
                // fail throws AssertionError, not McfException, so the catch below does not
                // swallow it.
                fail(group + " offers OOBPHONE");
            } catch (McfException e) {
                // Only the ending of the message is checked, so any prefix in front of it is
                // accepted.
                assertTrue(e.getMessage(), e.getMessage().endsWith("System has no acsp of type OOBPHONE"));
            }
        }
    }

    /** The token the gateway read out to the number, waiting up to 5 s for the call. */
    private static String tokenReadOutTo(String phone) throws Exception {
        // 50 tries, 100 ms apart: about 5 s before giving up with null.
        for (int i = 0; i < 50; i++) {
            // A new connection on each try; the phone number goes into the query unescaped, which
            // works because it is all digits.
            HttpURLConnection calls = (HttpURLConnection) new URL(gateway.getUrl() + "/calls?phone=" + phone)
                    .openConnection();
            // Any other status means no call is recorded for the number yet, so it sleeps and
            // tries again.
            if (calls.getResponseCode() == 200) {
                InputStream in = calls.getInputStream();
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response body as the token.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Thread.sleep(100);
        }
        return null;
    }
}
