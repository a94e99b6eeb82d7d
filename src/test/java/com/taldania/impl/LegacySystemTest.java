/*
 * Starts the example engine once for the class, takes the system from the factory, and drives the
 * legacy PassMarkSystemImpl calls with device requests from one helper that varies only the cookie
 * token. The first transaction registers a device, finds it again by its token, and binds it to a
 * newly created verified user. The second transaction relies on that committed state: it looks up
 * the user and device with the token, without a token, and for an unknown user, then scores a
 * sign-in event. User names carry a nanoTime suffix, so repeated runs against the same store don't
 * collide.
 */
package com.taldania.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.example.Engine;
import com.rsa.csd.impl.RsaUserImpl;
import com.taldania.api.PolicyAction;
import com.taldania.api.PolicyResult;
import com.taldania.api.UserStatus;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legacy system calls of PassMarkSystemImpl, on PassMarkDeviceRequests: register a device,
 * find it from its token, find a user with the device and its binding (or recover the device by its
 * print), score an event in a one-off session, browse an org's groups.
 */
public class LegacySystemTest {

    /**
     * An already URL-encoded device print sent as pm_fp in every request. Because it never
     * changes, a request without a token can still be matched to the bound device by its print.
     */
    private static final String PRINT = "version%3D1%26pm%5Ffpua%3Dmozilla%2F5%2E0%7C5%2E0%7Clinux"
            + "%26pm%5Ffpsc%3D24%7C1920%7C1080%7C1050%26pm%5Ffptz%3D1%26pm%5Ffpln%3Dlang%3Den%2DUS";

    private static PassMarkSystemImpl system;

    @BeforeClass
    public static void start() {
        // The engine must be running before the factory is asked for the system; the cast expects
        // the factory to return the implementation class.
        Engine.start();
        system = (PassMarkSystemImpl) PassMarkSystemFactory.getInstance();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void legacyCallsFindUserDeviceAndBindingAndScoreAnEvent() throws Exception {
        final UserKey key = new UserKey(new UserName("legacy" + System.nanoTime()), new OrgName("Org1"));
        // Depends on the shipped configuration giving Org1 a group named Group1.
        assertTrue(system.browseUserGroups(new OrgName("Org1")).contains("Group1"));

        // a device registered for the user is found again from its token, then bound
        final PassMarkDeviceImpl device = Engine.inTransaction(new Callable<PassMarkDeviceImpl>() {
            public PassMarkDeviceImpl call() throws Exception {
                // A request without a token makes registerDevice create a device with a token of
                // its own, which the next lookup sends back as the cookie.
                PassMarkDeviceImpl registered = (PassMarkDeviceImpl) system.registerDevice(request(null), key);
                assertEquals(registered.getDeviceID(),
                        system.getDeviceFromRequest(request(registered.getToken())).getDeviceID());
                PassMarkUser user = system.createUser(key, Locale.US);
                user.setStatus(UserStatus.VERIFIED);
                // bindDevice reports success as true. commit stores the user and binding before
                // the transaction ends, so the second transaction can find them.
                assertTrue(user.bindDevice(registered));
                user.commit();
                return registered;
            }
        });

        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // with the token: the user, the device and its binding
                PassMarkSystemImpl.UserAndDeviceBinding found = system.getUserAndDeviceBinding(key,
                        request(device.getToken()));
                assertEquals(device.getDeviceID(), found.device.getDeviceID());
                assertEquals(((RsaUserImpl) system.getUserByName(key)).getUID(), ((RsaUserImpl) found.user).getUID());
                // The binding made in the first transaction must come back as a hard binding.
                assertTrue(((RsaBinding) found.binding).isHardBinding());

                // without it: recovered by the print among the user's bindings
                PassMarkSystemImpl.UserAndDeviceBinding recovered = system.getUserAndDeviceBinding(key, request(null));
                // With no cookie, the device is matched through the print against the user's
                // bindings.
                assertEquals(device.getDeviceID(), recovered.device.getDeviceID());

                // an unknown user gets only a new device
                PassMarkSystemImpl.UserAndDeviceBinding stranger = system.getUserAndDeviceBinding(
                        new UserKey(new UserName("stranger" + System.nanoTime()), new OrgName("Org1")), request(null));
                // A name that was never created yields no user, but the call still returns a
                // device, which must not be the bound one.
                assertNull(stranger.user);
                assertNotSame(device.getDeviceID(), stranger.device.getDeviceID());

                PolicyResult result = system.getEventRiskPolicyResult(key, request(device.getToken()),
                        new AuthEvent(AuthEvent.SESSION_SIGNIN));
                // Any action except ERROR passes, so the test does not depend on which rule fires.
                assertTrue(String.valueOf(result.getAction()), result.getAction() != PolicyAction.ERROR);
                return null;
            }
        });
    }

    /**
     * Only cookieToken varies between calls; the IP, browser string, channel and print stay fixed.
     */
    private static PassMarkDeviceRequest request(String token) {
        PassMarkDeviceRequest request = new PassMarkDeviceRequest();
        request.put("ipAddress", "10.10.10.10");
        request.put("browserString", "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        request.put("channelIndicatorType", "WEB");
        request.put("pm_fp", PRINT);
        request.put("cookieToken", token);
        return request;
    }
}
