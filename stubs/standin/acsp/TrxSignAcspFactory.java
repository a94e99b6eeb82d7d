/*
 * Stand-in for the transaction-signing credential plug-in (another product's ACSP, which cannot
 * be had), loaded by the generic plug-in host (GenericAcspType implFactory
 * "standin.acsp.TrxSignAcspFactory") and speaking the project's com.rsa.csd.trx types:
 * - manage ADD/UPDATE registers the device's RSA public key (X.509, Base64) and answers the new
 *   HMAC key encrypted with it (ENCRYPTED_HMAC_KEY); DELETE forgets it; GET tells whether one is
 *   registered;
 * - challenge encrypts the transaction (XStream XML of the Payload) with a fresh AES key
 *   (ENCRYPTED_TRX_PAYLOAD = IV + AES/CBC, ENCRYPTED_KEY = the AES key under the device's RSA
 *   key), answers a correlationId and PENDING;
 * - authenticate accepts an approved signature equal to Base64(HMAC-SHA256(HMAC key,
 *   correlationId + ":" + Base64(SHA-256(transaction XML)))): SUCCESS, otherwise FAIL;
 * - getAuthStatus answers the outcome so far (PENDING until authenticated) and bioValidation.
 * Keys live in the user's plug-in data, the challenge state in the session data.
 */
package standin.acsp;

import com.rsa.acsp.Acsp;
import com.rsa.acsp.AcspAuthStatusRequest;
import com.rsa.acsp.AcspAuthStatusResponse;
import com.rsa.acsp.AcspAuthenticationRequest;
import com.rsa.acsp.AcspAuthenticationResponse;
import com.rsa.acsp.AcspChallengeRequest;
import com.rsa.acsp.AcspChallengeResponse;
import com.rsa.acsp.AcspContext;
import com.rsa.acsp.AcspFactory;
import com.rsa.acsp.AcspManagementRequest;
import com.rsa.acsp.AcspManagementResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.RequestContext;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.trx.Action;
import com.rsa.csd.trx.TrxSignAuthStatusResponse;
import com.rsa.csd.trx.TrxSignAuthenticationRequest;
import com.rsa.csd.trx.TrxSignAuthenticationResponse;
import com.rsa.csd.trx.TrxSignChallengeRequest;
import com.rsa.csd.trx.TrxSignChallengeResponse;
import com.rsa.csd.trx.TrxSignManagementRequest;
import com.rsa.csd.trx.TrxSignManagementResponse;
import com.thoughtworks.xstream.XStream;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The plug-in's factory.
 */
public class TrxSignAcspFactory extends AcspFactory {

    @Override
    public Acsp createAcsp(AcspContext acspContext, RequestContext requestContext) {
        return new TrxSignAcsp(requestContext);
    }

    @Override
    public AcspChallengeResponse getCoreAcspChallengeResponse() {
        return new TrxSignChallengeResponse();
    }

    @Override
    public AcspAuthenticationResponse getCoreAcspAuthenticationResponse() {
        return new TrxSignAuthenticationResponse();
    }

    @Override
    public AcspAuthStatusResponse getCoreAcspAuthStatusResponse() {
        return new TrxSignAuthStatusResponse();
    }

    @Override
    public AcspManagementResponse getCoreAcspManagementResponse() {
        return new TrxSignManagementResponse();
    }

    /**
     * The plug-in for one host session.
     */
    static class TrxSignAcsp implements Acsp {

        static final String PUBLIC_KEY = "trxsign.publicKey";
        static final String HMAC_KEY = "trxsign.hmacKey";
        static final String CORRELATION_ID = "trxsign.correlationId";
        static final String PAYLOAD_DIGEST = "trxsign.payloadDigest";
        static final String STATUS = "trxsign.status";
        static final String BIO_VALIDATION = "trxsign.bioValidation";
        static final String EVENT_TYPE = "trxsign.eventType";

        private final RequestContext context;
        private final SecureRandom random = new SecureRandom();
        private String eventType;

        TrxSignAcsp(RequestContext context) {
            this.context = context;
        }

        public void initialize() {
            eventType = null;
        }

        public void destroy() {
            eventType = null;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public AcspManagementResponse manage(AcspManagementRequest request) throws Exception {
            TrxSignManagementResponse response = new TrxSignManagementResponse();
            TrxSignManagementRequest manage = (TrxSignManagementRequest) request;
            RequestContext.PropertyMapWithBinaries user = context.userData();
            String action = manage.getAction() == null ? null : manage.getAction().getValue();
            if (Action.ADD.getValue().equals(action) || Action.UPDATE.getValue().equals(action)) {
                if (manage.getPublicKey() == null) {
                    response.setStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_REQUEST));
                    return response;
                }
                byte[] hmacKey = new byte[32];
                random.nextBytes(hmacKey);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, publicKey(manage.getPublicKey()));
                response.setENCRYPTED_HMAC_KEY(Base64.getEncoder().encodeToString(rsa.doFinal(hmacKey)));
                user.addStringValue(PUBLIC_KEY, manage.getPublicKey());
                user.addBinaryValue(HMAC_KEY, hmacKey);
                response.setStatus(new CallStatus(CallStatusCode.SUCCESS, StatusDescription.NONE));
            } else if (Action.DELETE.getValue().equals(action)) {
                user.getStringData().remove(PUBLIC_KEY);
                user.getBinaryData().remove(HMAC_KEY);
                response.setStatus(new CallStatus(CallStatusCode.SUCCESS, StatusDescription.NONE));
            } else if (Action.GET.getValue().equals(action)) {
                response.setStatus(new CallStatus(user.getStringValue(PUBLIC_KEY) != null ? CallStatusCode.SUCCESS
                        : CallStatusCode.FAIL, StatusDescription.NONE));
            } else {
                response.setStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.NO_ACTION_SPECIFIED));
            }
            return response;
        }

        public AcspChallengeResponse challenge(AcspChallengeRequest request) throws Exception {
            TrxSignChallengeResponse response = new TrxSignChallengeResponse();
            String publicKey = context.userData().getStringValue(PUBLIC_KEY);
            if (publicKey == null || ((TrxSignChallengeRequest) request).getPayload() == null) {
                response.setStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_REQUEST));
                return response;
            }
            byte[] transaction = new XStream().toXML(((TrxSignChallengeRequest) request).getPayload()).getBytes("UTF-8");
            byte[] aesKey = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(aesKey);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = aes.doFinal(transaction);
            byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));

            String correlationId = UUID.randomUUID().toString();
            response.setCorrelationId(correlationId);
            response.setENCRYPTED_TRX_PAYLOAD(Base64.getEncoder().encodeToString(ivAndEncrypted));
            response.setENCRYPTED_KEY(Base64.getEncoder().encodeToString(rsa.doFinal(aesKey)));
            RequestContext.PropertyMap session = context.sessionData();
            session.addStringValue(CORRELATION_ID, correlationId);
            session.addStringValue(PAYLOAD_DIGEST,
                    Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(transaction)));
            session.addStringValue(STATUS, CallStatusCode.PENDING.name());
            if (eventType != null) {
                session.addStringValue(EVENT_TYPE, eventType);
            }
            response.setStatus(new CallStatus(CallStatusCode.PENDING, StatusDescription.NONE));
            return response;
        }

        public AcspAuthenticationResponse authenticate(AcspAuthenticationRequest request) throws Exception {
            TrxSignAuthenticationResponse response = new TrxSignAuthenticationResponse();
            TrxSignAuthenticationRequest signed = (TrxSignAuthenticationRequest) request;
            RequestContext.PropertyMap session = context.sessionData();
            byte[] hmacKey = context.userData().getBinaryValue(HMAC_KEY);
            if (hmacKey == null || session.getStringValue(CORRELATION_ID) == null) {
                response.setStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_REQUEST));
                return response;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
            byte[] expected = mac.doFinal((session.getStringValue(CORRELATION_ID) + ":"
                    + session.getStringValue(PAYLOAD_DIGEST)).getBytes("UTF-8"));
            byte[] given = signed.getTrxSignature() == null ? new byte[0]
                    : Base64.getDecoder().decode(signed.getTrxSignature());
            CallStatusCode outcome = signed.getApproved() && MessageDigest.isEqual(expected, given)
                    ? CallStatusCode.SUCCESS : CallStatusCode.FAIL;
            session.addStringValue(STATUS, outcome.name());
            session.addStringValue(BIO_VALIDATION, String.valueOf(signed.getBioValidation()));
            response.setStatus(new CallStatus(outcome, StatusDescription.NONE));
            return response;
        }

        public AcspAuthStatusResponse getAuthStatus(AcspAuthStatusRequest request) {
            TrxSignAuthStatusResponse response = new TrxSignAuthStatusResponse();
            String status = context.sessionData().getStringValue(STATUS);
            if (status == null) {
                response.setStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_REQUEST));
                return response;
            }
            response.setBioValidation(Boolean.parseBoolean(context.sessionData().getStringValue(BIO_VALIDATION)));
            response.setStatus(new CallStatus(CallStatusCode.valueOf(status), StatusDescription.NONE));
            return response;
        }

        private static PublicKey publicKey(String base64) throws Exception {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        }
    }
}
