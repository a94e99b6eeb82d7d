/*
 * Checks the device credential across two sign-ins of one new user, each in its own transaction.
 * The first sign-in sends no cookie and gets a FAIL device result with binding NONE. It then
 * hard-binds and labels the device through the manage helper, persists the session and returns the
 * device token cookie out of the transaction. The second sign-in sends that cookie back, so the
 * device is found as HARD_BIND with SUCCESS and a device.source.bound fact of TRUE. Browsing then
 * lists the one labelled device, and unbinding all leaves none. The manage helper asserts SUCCESS
 * on every call it makes.
 */
package com.rsa.csd.mcf.acsp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.BindingType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionTypeList;
import com.rsa.csd.mcf.acsp.device.payload.DeviceData;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementRequestPayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementResponsePayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.device.payload.DeviceResult;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device credential as the user's sign-ins reach it (a browser request with its
 * geolocation, DOM and JS-event JSON, read by the parsers the config tree gives DeviceAcsp), and
 * the management of the user's devices: bind and label, browse, unbind all.
 */
public class DeviceAcspTest {

    /**
     * Runs once before all tests in the class; every session below depends on the started engine.
     */
    @BeforeClass
    public static void start() {
        Engine.start();
    }

    /**
     * Stops the engine once, after the last test.
     */
    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /**
     * Builds a WEB device request carrying fixed geolocation, DOM and JS-event strings plus the
     * given cookie. The test passes null for a device the user has never used and the returned
     * cookie for the bound one.
     */
    private static RsaSession signIn(UserKey user, String cookie) throws Exception {
        DeviceRequest request = new DeviceRequest();
        request.setChannelIndicatorType("WEB");
        request.setIpAddress("127.0.0.1");
        request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        request.setHttpAcceptLanguage("en-US");
        request.setDeviceTokenCookie(cookie);
        request.setGeoLocation("{\"GeoLocationInfo\":[{\"Latitude\":10.5,\"Longitude\":20.25,"
                + "\"HorizontalAccuracy\":12,\"Timestamp\":1300000000000,\"Status\":0}]}");
        request.setDomElements("{\"collection_status\":0,\"inputs\":[\"user\",\"pass\"],\"iFrames\":[],"
                + "\"functions\":{\"names\":[\"f\"],\"truncated\":false},\"scripts\":[\"a.js\"]}");
        request.setJsEvents("0,user,text,3;1,pass,password,4@0,3,10;0,1,20;0,1,30;0,1,40;"
                + "1,3,50;1,1,60;1,1,70;1,1,80;1,1,90@0,100,0");
        return PassMarkSystemFactory.getInstance().createSession(user, UserType.PERSISTENT, request,
                new GroupName("Group1"), Locale.US);
    }

    /**
     * Wraps one action and optional device data in a DEVICE management request, passing null for
     * the transaction id, the provisioning status and the last argument. The cast assumes the
     * DEVICE provider answers with a DeviceManagementResponsePayload.
     */
    private static DeviceManagementResponsePayload manage(UserCredentialManager credentials, DeviceActionType action,
            DeviceData data) throws Exception {
        DeviceManagementRequestPayload request = new DeviceManagementRequestPayload();
        DeviceActionTypeList actions = new DeviceActionTypeList();
        actions.add(action);
        request.setActionTypeList(actions);
        request.setDeviceData(data);
        DeviceManagementResponsePayload response = (DeviceManagementResponsePayload) credentials.manage(request, null,
                AcspType.DEVICE, null, null);
        // The failure message joins the action and the status description, so a failing call names
        // itself.
        assertEquals(action + ": " + response.getCallStatus().getStatusDescription(), "SUCCESS",
                response.getCallStatus().getStatusCode());
        return response;
    }

    /**
     * Scans the facts in order by risk fact name and returns the first match's value. It returns
     * null when no fact matches, so a missing fact shows up as a failed equality check rather than
     * an exception.
     */
    private static Object fact(AcspFactList facts, String name) throws Exception {
        for (int i = 0; i < facts.size(); i++) {
            AcspFact fact = facts.get(i);
            if (name.equals(fact.getRiskFactName())) {
                return fact.getValue();
            }
        }
        return null;
    }

    @Test
    public void aBoundDeviceIsRecognisedBrowsedAndUnbound() throws Exception {
        final UserKey user = new UserKey(new UserName("dv" + System.nanoTime()), new OrgName("Org1"));

        // inTransaction hands back the callable's value, so the cookie issued to the new device
        // leaves the transaction for the next sign-in.
        final String cookie = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                PassMarkSystemFactory.getInstance().createUser(user).commit();
                RsaSession session = signIn(user, null);
                DeviceResult newDevice = session.getRsaUser().getDeviceResult();
                // No cookie was sent, so the device is unknown to the user: FAIL and binding NONE.
                assertEquals("FAIL", newDevice.getAuthenticationResult().getAuthStatusCode());
                assertEquals(BindingType.NONE, newDevice.getDeviceData().getBindingType());

                DeviceData bind = new DeviceData();
                bind.setBindingType(BindingType.HARD_BIND);
                bind.setNewLabel("home laptop");
                // UPDATE_DEVICE with HARD_BIND and a new label binds the current device. The first
                // element of the response's device data carries the stored label.
                DeviceData bound = manage(session.getRsaUser().getUserCredentialManager(), DeviceActionType.UPDATE_DEVICE,
                        bind).getDeviceData()[0];
                assertEquals("home laptop", bound.getLookupLabel());
                // Persists the session with both flags true, so the bound device is stored before
                // the next transaction looks it up by cookie.
                session.persist(true, true);
                // The cookie comes from the device result read before the bind; the second sign-in
                // shows it still identifies the now-bound device.
                return newDevice.getDeviceData().getDeviceTokenCookie();
            }
        });
        assertNotNull(cookie);

        Engine.inTransaction(new Callable<Object>() {
            public Object call() throws Exception {
                RsaSession session = signIn(user, cookie);
                DeviceResult known = session.getRsaUser().getDeviceResult();
                // Sending the first sign-in's cookie back makes the device known, turning FAIL
                // into SUCCESS.
                assertEquals("SUCCESS", known.getAuthenticationResult().getAuthStatusCode());
                assertEquals(BindingType.HARD_BIND, known.getDeviceData().getBindingType());
                UserCredentialManager credentials = session.getRsaUser().getUserCredentialManager();
                assertEquals(Boolean.TRUE, fact(credentials.getAcspFacts(AcspType.DEVICE), "device.source.bound"));

                // BROWSE_DEVICES takes no device data and must list exactly the one device bound
                // above, with its label.
                DeviceData[] devices = manage(credentials, DeviceActionType.BROWSE_DEVICES, null).getDeviceData();
                assertEquals(1, devices.length);
                assertEquals("home laptop", devices[0].getLookupLabel());

                // After UNBIND_ALL_DEVICES and a commit, a second browse in the same session must
                // list zero devices.
                manage(credentials, DeviceActionType.UNBIND_ALL_DEVICES, null);
                session.getRsaUser().commit();
                assertEquals(0, manage(credentials, DeviceActionType.BROWSE_DEVICES, null).getDeviceData().length);
                return null;
            }
        });
    }
}
