/*
 * Exercises a plug-in credential named TRXSIGN through the generic host, along with the system
 * catalogue that lists it and the billing table its challenges write. The signing test uses three
 * transactions. The first creates the user. The second signs in, enrols an RSA public key, gets
 * back an HMAC key encrypted for it, challenges a payment and carries the credential manager, the
 * key and the encrypted challenge out. Between transactions the test decrypts the payload and
 * signs it as the device would. The third sends a refusal, reads the status twice, then approves
 * with the signature, and the billing row moves from TRXSIGN:PENDING to TRXSIGN:SUCCESS.
 */
package com.rsa.csd.mcf.acsp.generic;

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
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspMetaDataList;
import com.rsa.csd.mcf.acsp.AcspProvisioningStatus;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthStatusRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthenticationRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspChallengeRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspChallengeResponseData;
import com.rsa.csd.mcf.acsp.generic.data.AcspManagementRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspManagementResponseData;
import com.rsa.csd.trx.Action;
import com.rsa.csd.trx.Payload;
import com.rsa.csd.trx.TrxSignAuthStatusRequest;
import com.rsa.csd.trx.TrxSignAuthenticationRequest;
import com.rsa.csd.trx.TrxSignChallengeRequest;
import com.rsa.csd.trx.TrxSignChallengeResponse;
import com.rsa.csd.trx.TrxSignManagementRequest;
import com.rsa.csd.trx.TrxSignManagementResponse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The generic plug-in host running the transaction-signing plug-in (its stand-in) for a user,
 * with the com.rsa.csd.trx requests and answers; the system credential catalogue that holds it
 * and the billing rows its challenges write.
 */
public class AcspWrapperTest {

    /**
     * Set in start from the engine's dataSource bean; only billingRow reads it.
     */
    private static JdbcTemplate database;

    @BeforeClass
    public static void start() {
        // Engine.start returns an object with getBean. Its dataSource bean backs the JdbcTemplate
        // used for the billing queries.
        database = new JdbcTemplate((DataSource) Engine.start().getBean("dataSource"));
    }

    /** The credential type and call status of the billing row of a transaction. */
    private static String billingRow(String transaction) {
        // Joins acsp_type and call_status with a colon, giving for example TRXSIGN:PENDING.
        // queryForObject throws unless exactly one row matches the transaction id.
        return database.queryForObject("select acsp_type || ':' || call_status from billing_transactions"
                + " where transaction_id = ?", String.class, transaction);
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void theSystemCatalogueHoldsTheBuiltInAndThePlugInCredentials() throws Exception {
        SystemCredentialManager system = PassMarkSystemFactory.getInstance().getSystemCredentialManager(
                new OrgName("Org1"), new GroupName("Group1"));
        // Each of the five type names must resolve in the ACTIVE list. The name is the assertion
        // message, so a missing type is named in the failure.
        AcspMetaDataList active = system.getSystemAcsps(AcspStatus.ACTIVE);
        for (String type : new String[] {"DEVICE", "QUESTION", "OOBEMAIL", "OOBPHONE", "TRXSIGN"}) {
            assertNotNull(type, active.get(AcspType.fromString(type)));
        }
        // The TRXSIGN metadata's type must be a GenericAcspType, and the type must be enabled for
        // Org1 in the US locale.
        assertTrue(system.getAcspMetaData(AcspType.fromString("TRXSIGN")).getAcspType() instanceof GenericAcspType);
        assertTrue(system.isAcspEnabled(AcspType.fromString("TRXSIGN"), "Org1", Locale.US));
    }

    @Test
    public void aTransactionSignedOnTheUsersDeviceAuthenticates() throws Exception {
        final UserKey user = new UserKey(new UserName("tx" + System.nanoTime()), new OrgName("Org1"));
        // One unique transaction id ties together the enrolment, the challenge, both
        // authentications, the status reads and the billing row.
        final String transaction = "trx" + System.nanoTime();
        final AcspType TRXSIGN = AcspType.fromString("TRXSIGN");
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The 2048-bit RSA pair acts as the user's device. Its public key is enrolled, and its
        // private key decrypts both keys the plug-in encrypts for it.
        generator.initialize(2048);
        final KeyPair device = generator.generateKeyPair();
        final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // A single PKCS#1 RSA cipher in decrypt mode is reused for the HMAC key now and for the
        // AES key after the transaction.
        rsa.init(Cipher.DECRYPT_MODE, device.getPrivate());

        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                PassMarkSystemFactory.getInstance().createUser(user).commit();
                return null;
            }
        });

        // a sign-in that enrols the device's key and asks it to sign a payment
        final Object[] signIn = Engine.inTransaction(new Callable<Object[]>() {
            public Object[] call() throws Exception {
                DeviceRequest request = new DeviceRequest();
                request.setIpAddress("127.0.0.1");
                request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
                RsaSession session = PassMarkSystemFactory.getInstance().createSession(user, UserType.PERSISTENT,
                        request, new GroupName("Group1"), Locale.US);
                UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();

                // enrol the device's key: the plug-in answers the signing key, encrypted for the device
                TrxSignManagementRequest enrol = new TrxSignManagementRequest();
                enrol.setAction(Action.ADD);
                // The public key is sent as Base64 of its standard X.509 encoding.
                enrol.setPublicKey(Base64.getEncoder().encodeToString(device.getPublic().getEncoded()));
                AcspManagementRequestData manage = new AcspManagementRequestData();
                manage.setPayload(enrol);
                AcspManagementResponseData enrolled = (AcspManagementResponseData) credentials.manage(manage,
                        transaction, TRXSIGN, AcspProvisioningStatus.ACTIVE, null);
                assertEquals("SUCCESS", enrolled.getCallStatus().getStatusCode());
                // ENCRYPTED_HMAC_KEY is Base64 RSA ciphertext. Decrypting it yields the raw bytes
                // later used as the HMAC-SHA256 key.
                byte[] signingKey = rsa.doFinal(Base64.getDecoder().decode(
                        ((TrxSignManagementResponse) enrolled.getPayload()).getENCRYPTED_HMAC_KEY()));
                // Commits the enrolment before the challenge, which needs the enrolled key to
                // encrypt for the device.
                session.getRsaUser().commit();

                // the transaction goes to the device encrypted; a billing row records the challenge
                Payload payment = new Payload();
                payment.setAmount("100.00");
                payment.setCurrency("EUR");
                payment.setPayeeName("Bob");
                TrxSignChallengeRequest sign = new TrxSignChallengeRequest();
                sign.setPayload(payment);
                AcspChallengeRequestData challenge = new AcspChallengeRequestData();
                challenge.setPayload(sign);
                // Challenges under the same transaction id with PAYMENT as the last argument. The
                // call returns PENDING, and the billing row written for it carries the same
                // status.
                AcspChallengeResponseData challenged = (AcspChallengeResponseData) credentials.challenge(challenge,
                        transaction, TRXSIGN, System.currentTimeMillis(), null, "PAYMENT");
                assertEquals("PENDING", challenged.getCallStatus().getStatusCode());
                // Carries the session's credential manager, the decrypted signing key and the
                // challenge payload out. The last transaction reuses that manager rather than
                // signing in again.
                return new Object[] {credentials, signingKey, challenged.getPayload()};
            }
        });
        assertEquals("TRXSIGN:PENDING", billingRow(transaction));

        // the device decrypts the transaction and signs what it shows
        final UserCredentialManager credentials = (UserCredentialManager) signIn[0];
        byte[] signingKey = (byte[]) signIn[1];
        TrxSignChallengeResponse encrypted = (TrxSignChallengeResponse) signIn[2];
        // ENCRYPTED_KEY is the AES key, encrypted under the device's RSA public key.
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encrypted.getENCRYPTED_KEY()));
        // The first 16 bytes are the CBC IV and the rest is ciphertext. For example, a 64-byte
        // decoded value gives a 16-byte IV and 48 bytes, three AES blocks.
        byte[] ivAndData = Base64.getDecoder().decode(encrypted.getENCRYPTED_TRX_PAYLOAD());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOf(ivAndData, 16)));
        byte[] shown = aes.doFinal(Arrays.copyOfRange(ivAndData, 16, ivAndData.length));
        // The decrypted bytes are UTF-8 text containing the payee as an XML element, and these
        // exact bytes are what get signed.
        assertTrue(new String(shown, "UTF-8").contains("<payeeName>Bob</payeeName>"));
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
        // Signs the correlation id, a colon, and Base64 of SHA-256 over the exact decrypted bytes,
        // using HMAC-SHA256 under the enrolled key, then Base64-encodes the result. Changing any
        // shown byte, the separator or the order changes the signature.
        String signature = Base64.getEncoder().encodeToString(hmac.doFinal((encrypted.getCorrelationId() + ":"
                + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(shown)))
                .getBytes("UTF-8")));

        // Built outside the transaction and captured by the callable below as an approval carrying
        // the signature.
        final TrxSignAuthenticationRequest approve = new TrxSignAuthenticationRequest();
        approve.setApproved(true);
        approve.setTrxSignature(signature);

        // the next request of the session brings the signature, after one refusal read twice (counted once)
        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                AcspAuthenticationRequestData refusal = new AcspAuthenticationRequestData();
                // An empty authentication payload, with no approval and no signature, must fail.
                refusal.setPayload(new TrxSignAuthenticationRequest());
                assertEquals("FAIL", credentials.authenticate(refusal, transaction, TRXSIGN, false, false,
                        System.currentTimeMillis()).getAuthenticationResult().getAuthStatusCode());
                AcspAuthStatusRequestData read = new AcspAuthStatusRequestData();
                read.setPayload(new TrxSignAuthStatusRequest());
                // Two status reads after the refusal must leave the fail count at one, so reading
                // the status does not count the refusal again.
                credentials.getAuthStatus(read, transaction, TRXSIGN);
                credentials.getAuthStatus(read, transaction, TRXSIGN);
                assertEquals(1, credentials.getUserAcspMetaDataList(null, false, false).get(TRXSIGN).getFailCount());
                AcspAuthenticationRequestData authenticate = new AcspAuthenticationRequestData();
                authenticate.setPayload(approve);
                // The approval with the signature must succeed on the same transaction id after
                // the earlier failure.
                assertEquals("SUCCESS", credentials.authenticate(authenticate, transaction, TRXSIGN, false, false,
                        System.currentTimeMillis()).getAuthenticationResult().getAuthStatusCode());
                AcspAuthStatusRequestData status = new AcspAuthStatusRequestData();
                status.setPayload(new TrxSignAuthStatusRequest());
                // A status read after the approval must now report SUCCESS.
                assertEquals("SUCCESS", credentials.getAuthStatus(status, transaction, TRXSIGN).getCallStatus()
                        .getStatusCode());
                return null;
            }
        });
        // Read after the last transaction ends, so the row must already hold the updated status.
        assertEquals("TRXSIGN:SUCCESS", billingRow(transaction));
    }
}
