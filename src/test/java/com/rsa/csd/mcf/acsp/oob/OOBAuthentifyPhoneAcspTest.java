package com.rsa.csd.mcf.acsp.oob;

import static com.rsa.csd.example.Engine.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.example.Engine;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.servers.PhoneVerificationServer;

/**
 * The out-of-band phone credential through the phone-verification service: the shipped tree's PMRoot/Org3
 * (its phone channel and its phone credential OOBPHONEVERIFY are the service's; its group Group1 takes the
 * org's space), the service's stand-in on localhost:8443 (the voiceRequestUrl and truststore settings). A
 * user enrolled in an earlier session is challenged: the confirmation number shown to the user (the token
 * collection flow) is keyed on the phone, and the credential's status, polled from the service, turns from
 * pending to a failure for a wrong number and to success for the right one. The org's system credential
 * pings the service.
 */
public class OOBAuthentifyPhoneAcspTest {

    private static PhoneVerificationServer verification;

    @BeforeClass
    public static void start() throws Exception {
        // The service starts before the engine, whose phone settings point at localhost:8443, and
        // stop() closes the engine before the service.
        verification = PhoneVerificationServer.start(8443, "stubs/keystore/phone-verification-localhost.p12",
                "changeit");
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
        verification.stop();
    }

    @Test
    public void pollsTheServiceUntilTheUserKeysTheConfirmationNumber() throws Exception {
        AcspType verify = AcspType.fromString("OOBPHONEVERIFY");
        String name = "verified" + System.nanoTime();
        // A seven-digit number from 1000000 to 9999999; for nanoTime 123456789012 the remainder is
        // 3789012, giving 4789012.
        String number = String.valueOf(System.nanoTime() % 9000000L + 1000000L);
        PhoneInfo mobile = new PhoneInfo();
        mobile.setLabel("mobile");
        mobile.setCountryCode("1");
        mobile.setAreaCode("555");
        mobile.setPhoneNumber(number);
        PhoneManagementRequestPayload enrol = new PhoneManagementRequestPayload();
        enrol.setContactList(new PhoneInfo[] {mobile});
        OOBActionTypeList add = new OOBActionTypeList();
        add.add(OOBActionType.ADD_OOB);
        enrol.setOobActionTypeList(add);
        CredentialManagementResponsePayload enrolled = inTransaction(() -> {
            // The user goes into Org3, whose phone channel and OOBPHONEVERIFY credential use the
            // verification service.
            PassMarkSystemFactory.getInstance().createUser(new UserKey(new UserName(name), new OrgName("Org3"))).commit();
            RsaSession session = signIn(name);
            CredentialManagementResponsePayload response = session.getRsaUser().getUserCredentialManager()
                    .manage(enrol, "enrol" + System.nanoTime(), verify, null, null);
            // Commit and release: the challenges run in a new session, which only finds the phone
            // if the enrolment was stored.
            session.getRsaUser().commit();
            session.releaseResources();
            return response;
        });
        assertEquals(enrolled.getCallStatus().toString(), "SUCCESS", enrolled.getCallStatus().getStatusCode());

        RsaSession session = inTransaction(() -> signIn(name));
        UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();
        // The wrong digits come first, then the right ones; each challenge has its own
        // transaction, so the failure cannot leak into the second result.
        assertEquals("FAIL", challengeAndKey(credentials, number, false).getAuthenticationResult().getAuthStatusCode());
        OOBInfoResponsePayload status = challengeAndKey(credentials, number, true);
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS.toString(), status.getChannelStatus());
        assertEquals("SUCCESS", status.getAuthenticationResult().getAuthStatusCode());
        session.releaseResources();
    }

    /** Challenges the user's mobile, keys the confirmation number shown (or a wrong one) and polls the result. */
    private static OOBInfoResponsePayload challengeAndKey(UserCredentialManager credentials, String number,
            boolean right) throws Exception {
        AcspType verify = AcspType.fromString("OOBPHONEVERIFY");
        PhoneInfo byLabel = new PhoneInfo();
        byLabel.setLabel("mobile");
        OOBPhoneChallengeRequestPayload challenge = new OOBPhoneChallengeRequestPayload();
        challenge.setPhoneInfo(byLabel);
        // In the token collection flow the challenge returns a confirmation number for the user to
        // key in, asserted non-null below.
        challenge.setTokenCollectionFlow(true);
        // A fresh transaction id per challenge keeps the two calls' statuses apart.
        String transaction = "verifytx" + System.nanoTime();
        OOBInfoResponsePayload called = (OOBInfoResponsePayload) inTransaction(() -> credentials.challenge(
                challenge, transaction, verify, System.currentTimeMillis(), null, null));
        assertEquals(called.getCallStatus().toString(), "SUCCESS", called.getCallStatus().getStatusCode());
        assertNotNull("the confirmation number to show", called.getToken());

        OOBInfoRequestPayload poll = new OOBInfoRequestPayload();
        // Each poll opens its own engine transaction, so it sees whatever the channel's worker has
        // stored since the last one.
        Callable<OOBInfoResponsePayload> read = () -> (OOBInfoResponsePayload) inTransaction(() -> credentials
                .getAuthStatus(poll, transaction, verify));
        // the channel's worker stores the call's notification; until it has, the poll reads the call as expired
        OOBInfoResponsePayload pending = read.call();
        // Up to 50 polls 100 ms apart, about five seconds, while the call still reads as EXPIRED.
        for (int i = 0; i < 50 && PassMarkNotification.Status.EXPIRED.toString().equals(pending.getChannelStatus());
                i++) {
            Thread.sleep(100);
            pending = read.call();
        }
        assertEquals("PENDING", pending.getAuthenticationResult().getAuthStatusCode());

        // the user keys the number shown once the call comes in
        int keyed = 404;
        for (int i = 0; i < 50 && keyed != 200; i++) {
            Thread.sleep(100);
            // The phone is keyed as country code, area code and number run together, e.g. "1" +
            // "555" + "4789012" gives 15554789012; "0000" is the wrong number.
            HttpURLConnection keypad = (HttpURLConnection) new URL(verification.getUrl() + "/keypad?phone=1555"
                    + number + "&digits=" + (right ? called.getToken() : "0000")).openConnection();
            keypad.setRequestMethod("POST");
            keyed = keypad.getResponseCode();
        }
        assertEquals(200, keyed);
        OOBInfoResponsePayload status = pending;
        // Polls for about five seconds while the status is PENDING and returns the last read,
        // which may still be PENDING.
        for (int i = 0; i < 50 && "PENDING".equals(status.getAuthenticationResult().getAuthStatusCode()); i++) {
            Thread.sleep(100);
            status = read.call();
        }
        return status;
    }

    /**
     * The org's system credential (its ping user has no group) pings the service it reads from the org's
     * phone channel; the ping service's poll turns the answered ping into ACTIVE.
     */
    @Test
    public void systemCredentialPingsTheService() throws Exception {
        // Clears the ping service's state before the new ping.
        PhonePingService.reset();
        PassMarkNotificationManager notes = PassMarkSystemFactory.getInstance().getNotificationManager();
        // Pings under the reserved transaction id pile up across runs, so the test compares counts
        // before and after instead of expecting exactly one.
        PassMarkNotification[] before = notes.findNotificationArray(RsaTransaction.RESERVED_TRANSACTION_ID);
        AuthCredentialServiceProvider verify = PassMarkSystemFactory.getInstance()
                .getSystemCredentialManager(new OrgName("Org3"), new GroupName("Group1"))
                .getAcsp(AcspType.fromString("OOBPHONEVERIFY"), "Org3", Locale.US, true);
        PassMarkNotification[] pings = OOBPhoneAcspTest.readPings(verify);
        assertEquals(AcspStatus.ACTIVE, verify.getStatus());
        String service = ((MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class))
                .getVoiceRequestUrl();
        // The comparison is strict: at least one new answered ping to the configured URL.
        assertTrue(service, pingedAt(pings, service) > pingedAt(before, service));
    }

    /** The number of answered pings to the URL among the notifications. */
    private static int pingedAt(PassMarkNotification[] pings, String url) {
        int pinged = 0;
        // A null array counts as zero pings.
        for (int i = 0; pings != null && i < pings.length; i++) {
            if (pings[i].getStatus() == PassMarkNotification.Status.PINGED
                    && url.equals(pings[i].returnMessageBindings().get("PING_URL"))) {
                pinged++;
            }
        }
        return pinged;
    }

    private static RsaSession signIn(String name) throws Exception {
        DeviceRequest device = new DeviceRequest();
        device.setIpAddress("127.0.0.1");
        device.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        return PassMarkSystemFactory.getInstance().createSession(new UserKey(new UserName(name), new OrgName("Org3")),
                UserType.PERSISTENT, device, new GroupName("Group1"), Locale.US);
    }
}
