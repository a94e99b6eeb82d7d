/*
 * Drives device handling through the running engine: each scenario step is a separate
 * Engine.inTransaction call, so later steps see only what earlier ones persisted. Requests are
 * built by the open helpers, which default to one Linux browser and its print, and sessions come
 * from PassMarkSystemFactory for a user of Org1 in Group1. The first test carries the device id
 * and token cookie from step to step in final variables and checks the DESKTOPS row with plain
 * JDBC in between. The aggregator test mints a token with the deviceToken bean and reads the
 * resulting risk fact from the user's credential manager.
 */
package com.rsa.csd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactNavigator;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.security.DeviceTokenReader;
import com.taldania.api.UserStatus;
import com.taldania.security.DeviceToken;
import com.taldania.utils.AppContext;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The device of a request, known by its device-token cookie or recovered by its device print
 * among the user's bindings (not another computer), registered when new, bound and unbound, its row
 * kept up to date; aggregators known by their token from their addresses.
 */
public class DeviceJobTest {

    /** A device print (pm_fp) as the collecting script sends it, URL-encoded. */
    private static final String PRINT = "version%3D1%26pm%5Ffpua%3Dmozilla%2F5%2E0%7C5%2E0%7Clinux"
            + "%26pm%5Ffpsc%3D24%7C1920%7C1080%7C1050%26pm%5Ffpsw%3D%26pm%5Ffptz%3D1"
            + "%26pm%5Ffpln%3Dlang%3Den%2DUS%7Csyslang%3D%7Cuserlang%3D%26pm%5Ffpjv%3D0%26pm%5Ffpco%3D1";
    /**
     * User agent of the default computer; open pairs it with PRINT and en-US, so every request
     * without explicit values looks like the same browser.
     */
    private static final String LINUX = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";
    /** Another computer: a Mac with Safari in Japanese. */
    private static final String MAC = "Mozilla/5.0 (Macintosh; Intel Mac OS X 13_4) AppleWebKit/605.1.15"
            + " (KHTML, like Gecko) Version/16.5 Safari/605.1.15";
    /**
     * Print sent together with MAC, so the third step presents a device print that differs from
     * PRINT as well as a different agent, language and address.
     */
    private static final String MAC_PRINT = "version%3D1%26pm%5Ffpua%3Dmozilla%2F5%2E0%7C5%2E0%7Cmacintosh"
            + "%26pm%5Ffpsc%3D30%7C2560%7C1600%7C1575%26pm%5Ffpsw%3D%26pm%5Ffptz%3D9"
            + "%26pm%5Ffpln%3Dlang%3Dja%2DJP%7Csyslang%3D%7Cuserlang%3D%26pm%5Ffpjv%3D0%26pm%5Ffpco%3D1";

    @BeforeClass
    public static void start() {
        // Started once for the class; every test and helper below relies on the beans and factory
        // the engine sets up.
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void deviceIsRegisteredRecognizedRecoveredAndUnbound() throws Exception {
        // The nanoTime suffix makes the user new on each run, so the first step always meets an
        // unknown user and a new device.
        final UserKey key = new UserKey(new UserName("deviceuser" + System.nanoTime()), new OrgName("Org1"));

        // a new user on a new device: the device is registered and bound, its token handed out
        final String[] device = Engine.inTransaction(new Callable<String[]>() {
            public String[] call() throws Exception {
                RsaSession session = open(key, "10.5.5.5", null);
                RsaUserImpl user = (RsaUserImpl) session.getRsaUser();
                PassMarkDevice created = session.getDevice();
                assertTrue(created.isStatus(PassMarkDevice.NEW_DEVICE));
                // The user is set to commit and made verified before binding; the test expects
                // bindDevice to report success in that state.
                user.setDoCommit(true);
                user.setStatus(UserStatus.VERIFIED);
                assertTrue(user.bindDevice(created));
                // Persisting writes the new device and its binding, which the later transactions
                // look up.
                session.persist(true, true);
                // Index 0 holds the device id and index 1 the token cookie; the anonymous classes
                // below read them through the final array.
                return new String[] {created.getDeviceID(), cookie(user)};
            }
        });

        // the token of the cookie names the bound device, whose row keeps the last address
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                RsaSession session = open(key, "10.5.5.7", device[1]);
                assertEquals(device[0], session.getDevice().getDeviceID());
                assertTrue(session.getRsaUser().bindingExists(device[0]));
                session.persist(true, true);
                return null;
            }
        });
        // The row is keyed by PMID, so the device id string is turned into a BigInteger; the map
        // from queryForMap matches column names without regard to case, which is why lower-case
        // keys find the upper-case columns.
        Map<String, Object> row = new JdbcTemplate((DataSource) AppContext.getRequiredBean("dataSource"))
                .queryForMap("SELECT LASTIPADDRESS, LASTACCESSED FROM DESKTOPS WHERE PMID = ?", new BigInteger(device[0]));
        assertEquals("10.5.5.7", row.get("lastipaddress"));
        assertNotNull(row.get("lastaccessed"));

        // another computer without a cookie is not taken for the bound device (devicerecovery.drl)
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // Same user and no cookie, but every device attribute changed; the session must
                // get a device id other than the bound one.
                RsaSession session = open(key, "10.9.9.9", null, MAC, "ja-JP", MAC_PRINT);
                assertFalse(device[0].equals(session.getDevice().getDeviceID()));
                return null;
            }
        });

        // without the cookie the print recovers it among the user's bindings; then it is unbound
        final String recoveredCookie = Engine.inTransaction(new Callable<String>() {
            public String call() throws Exception {
                // No cookie again, but the address, agent, language and print of the first step;
                // the expected id shows the bound device was recovered.
                RsaSession session = open(key, "10.5.5.5", null);
                PassMarkDevice recovered = session.getDevice();
                assertEquals(device[0], recovered.getDeviceID());
                // The device is unbound and persisted, and the cookie this session produced is
                // returned for the final check.
                session.getRsaUser().unbindDevice(recovered);
                session.persist(true, true);
                return cookie((RsaUserImpl) session.getRsaUser());
            }
        });
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                // The token still names the device, yet the binding check must now fail because of
                // the unbind above.
                RsaSession session = open(key, "10.5.5.5", recoveredCookie);
                assertEquals(device[0], session.getDevice().getDeviceID());
                assertFalse(session.getRsaUser().bindingExists(device[0]));
                return null;
            }
        });
    }

    /** The aggregator's token counts only from the aggregator's addresses (forensic.xml). */
    @Test
    public void aggregatorIsKnownByItsTokenFromItsAddresses() throws Exception {
        final UserKey key = new UserKey(new UserName("aggregated" + System.nanoTime()), new OrgName("Org1"));
        // A token for a device called agg-example, minted by the writer and then used as the
        // cookie of both requests below.
        final String token = ((DeviceToken) AppContext.getOptionalBean("deviceToken"))
                .createWriter(null, "agg-example", 0).getToken();
        Engine.inTransaction(new Callable<Void>() {
            public Void call() throws Exception {
                RsaSession fromAggregator = open(key, "192.0.2.20", token);
                assertNull(fromAggregator.getDevice());
                assertEquals(Boolean.TRUE, aggregatorFact(fromAggregator));

                RsaSession elsewhere = open(key, "10.5.5.6", token);
                assertNotNull(elsewhere.getDevice().getDeviceID());
                assertEquals(Boolean.FALSE, aggregatorFact(elsewhere));
                return null;
            }
        });
    }

    /** Each token is read by an implementation of its own, so reading one token spoils no other. */
    @Test
    public void tokensAreReadIndependently() {
        DeviceToken tokens = (DeviceToken) AppContext.getOptionalBean("deviceToken");
        DeviceTokenReader first = tokens.createReader(tokens.createWriter(null, "dev-a", 0).getToken());
        // Reader made only for its effect: the assertion after it fails if creating it changed
        // what the first reader returns.
        tokens.createReader(tokens.createWriter(null, "dev-b", 0).getToken());
        assertEquals("dev-a", first.getDeviceID());
    }

    private static RsaSession open(UserKey key, String ip, String cookie) throws Exception {
        // Defaults of the first computer, so calls that pass only key, address and cookie all
        // present the same browser.
        return open(key, ip, cookie, LINUX, "en-US", PRINT);
    }

    private static RsaSession open(UserKey key, String ip, String cookie, String userAgent, String language,
            String print) throws Exception {
        // A WEB-channel request; a null cookie leaves the request without a device token, which is
        // how steps ask for recognition by print alone.
        DeviceRequest request = new DeviceRequest();
        request.setIpAddress(ip);
        request.setUserAgent(userAgent);
        request.setHttpAcceptLanguage(language);
        request.setChannelIndicatorType("WEB");
        request.setDevicePrint(print);
        request.setDeviceTokenCookie(cookie);
        return PassMarkSystemFactory.getInstance().createSession(key, UserType.PERSISTENT, request,
                new GroupName("Group1"), Locale.US);
    }

    private static String cookie(RsaUserImpl user) {
        // The token cookie handed out for the user's device, read from the device result of the
        // session that produced it.
        return user.getDeviceResult().getDeviceData().getDeviceTokenCookie();
    }

    private static Object aggregatorFact(RsaSession session) throws Exception {
        // Walks every ACSP fact of the user and returns the value of the first one named
        // device.aggregator, or null when no such fact exists.
        AcspFactNavigator facts = session.getRsaUser().getUserCredentialManager().getAllAcspFacts().getNavigator();
        while (facts.hasNext()) {
            AcspFact fact = facts.next();
            if ("device.aggregator".equals(fact.getRiskFactName())) {
                return fact.getValue();
            }
        }
        return null;
    }
}
