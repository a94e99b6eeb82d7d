package com.rsa.csd.mcf.acsp.oob;

import static com.rsa.csd.example.Engine.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionType;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionTypeList;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBPhoneChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneInfo;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.taldania.api.PassMarkNotification;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.servers.PhoneVerificationServer;

/**
 * J13 through the phone-verification service: the shipped tree's PMRoot/Org1/Group2 (its phone channel
 * and its phone credential OOBPHONEVERIFY are the service's), the service's stand-in on localhost:8443 (the
 * voiceRequestUrl and truststore settings). A user enrolled in an earlier session is challenged: the
 * confirmation number shown to the user (the token collection flow) is keyed on the phone, and the
 * credential's status, polled from the service, turns from pending to success.
 */
public class OOBAuthentifyPhoneAcspTest {

    private static PhoneVerificationServer verification;

    @BeforeClass
    public static void start() throws Exception {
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
            PassMarkSystemFactory.getInstance().createUser(new UserKey(new UserName(name), new OrgName("Org1"))).commit();
            RsaSession session = signIn(name);
            CredentialManagementResponsePayload response = session.getRsaUser().getUserCredentialManager()
                    .manage(enrol, "enrol" + System.nanoTime(), verify, null, null);
            session.getRsaUser().commit();
            session.releaseResources();
            return response;
        });
        assertEquals(enrolled.getCallStatus().toString(), "SUCCESS", enrolled.getCallStatus().getStatusCode());

        RsaSession session = inTransaction(() -> signIn(name));
        UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();
        PhoneInfo byLabel = new PhoneInfo();
        byLabel.setLabel("mobile");
        OOBPhoneChallengeRequestPayload challenge = new OOBPhoneChallengeRequestPayload();
        challenge.setPhoneInfo(byLabel);
        challenge.setTokenCollectionFlow(true);
        String transaction = "verifytx" + System.nanoTime();
        OOBInfoResponsePayload called = (OOBInfoResponsePayload) inTransaction(() -> credentials.challenge(
                challenge, transaction, verify, System.currentTimeMillis(), null, null));
        assertEquals(called.getCallStatus().toString(), "SUCCESS", called.getCallStatus().getStatusCode());
        assertNotNull("the confirmation number to show", called.getToken());

        OOBInfoRequestPayload poll = new OOBInfoRequestPayload();
        OOBInfoResponsePayload pending = (OOBInfoResponsePayload) inTransaction(() -> credentials.getAuthStatus(
                poll, transaction, verify));
        assertEquals("PENDING", pending.getAuthenticationResult().getAuthStatusCode());

        // the user keys the number shown once the call comes in
        int keyed = 404;
        for (int i = 0; i < 50 && keyed != 200; i++) {
            Thread.sleep(100);
            HttpURLConnection keypad = (HttpURLConnection) new URL(verification.getUrl() + "/keypad?phone=1555"
                    + number + "&digits=" + called.getToken()).openConnection();
            keypad.setRequestMethod("POST");
            keyed = keypad.getResponseCode();
        }
        assertEquals(200, keyed);
        OOBInfoResponsePayload status = null;
        for (int i = 0; i < 50 && (status == null
                || !PassMarkNotification.Status.CHALLENGE_SUCCESS.toString().equals(status.getChannelStatus())); i++) {
            Thread.sleep(100);
            status = (OOBInfoResponsePayload) inTransaction(() -> credentials.getAuthStatus(poll, transaction,
                    verify));
        }
        assertEquals(PassMarkNotification.Status.CHALLENGE_SUCCESS.toString(), status.getChannelStatus());
        assertEquals("SUCCESS", status.getAuthenticationResult().getAuthStatusCode());
        session.releaseResources();
    }

    private static RsaSession signIn(String name) throws Exception {
        DeviceRequest device = new DeviceRequest();
        device.setIpAddress("127.0.0.1");
        device.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        return PassMarkSystemFactory.getInstance().createSession(new UserKey(new UserName(name), new OrgName("Org1")),
                UserType.PERSISTENT, device, new GroupName("Group2"), Locale.US);
    }
}
