/*
 * Checks how DeviceAcsp.getDeviceRequestFromPayload turns the raw JSON fields of a DeviceRequest
 * into named attributes of a PassMarkDeviceRequest. A class-level setup builds the geolocation,
 * DOM-elements and JS-events parsers and hands them to a DeviceAcsp before any test runs. One test
 * feeds a browser request with page geolocation, DOM elements and JS events; another adds mobile
 * SDK data whose geolocation is expected to replace the page's. The last calls MobileSDKJSONParser
 * directly on truncated JSON.
 */
package com.rsa.csd.impl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rsa.csd.api.JsEventsProcessorConfig;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.event.attribute.device.DeviceIdentifier;
import com.rsa.csd.api.event.attribute.device.MobileDevice;
import com.rsa.csd.impl.DomElementsJSONParser;
import com.rsa.csd.impl.GeoLocationJSONParser;
import com.rsa.csd.mcf.acsp.device.DeviceAcsp;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSON of a device request (page geolocation, DOM elements, JS events, mobile SDK data) as
 * DeviceAcsp turns it into the attributes of a PassMarkDeviceRequest.
 */
public class MobileSDKJSONParserTest {

    /**
     * One page geolocation entry with a timestamp; the browser test expects its values as strings,
     * the mobile test expects them all replaced.
     */
    private static final String PAGE_GEO =
            "{\"GeoLocationInfo\":[{\"Latitude\":10.5,\"Longitude\":20.25,\"HorizontalAccuracy\":12,"
            + "\"Timestamp\":1300000000000,\"Status\":0}]}";

    @BeforeClass
    public static void setParsers() {
        // Both thresholds are set to 50 percent; the automation verdict of the browser test is
        // checked against these values.
        JsEventsParser jsEventsParser = new JsEventsParser();
        jsEventsParser.setJsEventsProcessorConfig(new JsEventsProcessorConfig() {
            public int getPressedKeysPercentage() { return 50; }
            public int getManuallyFilledElementsPrecentage() { return 50; }
        });
        DeviceAcsp deviceAcsp = new DeviceAcsp();
        deviceAcsp.setGeoLocationParser(new GeoLocationJSONParser());
        deviceAcsp.setDomElementsParser(new DomElementsJSONParser());
        deviceAcsp.setJsEventsParser(jsEventsParser);
    }

    @Test
    public void browserRequestRunsEachParser() {
        DeviceRequest request = new DeviceRequest();
        request.setIpAddress("127.0.0.1");
        request.setPageId("login");
        request.setGeoLocation(PAGE_GEO);
        // Two inputs and one script: the test expects them joined as user,pass, counted as 2, and
        // the collection status 0 reported under domElements.
        request.setDomElements("{\"collection_status\":0,\"inputs\":[\"user\",\"pass\"],\"iFrames\":[],"
                + "\"functions\":{\"names\":[\"f\"],\"truncated\":false},\"scripts\":[\"a.js\"]}");
        // two fields, each focused and typed into
        request.setJsEvents("0,user,text,3;1,pass,password,4@0,3,10;0,1,20;0,1,30;0,1,40;"
                + "1,3,50;1,1,60;1,1,70;1,1,80;1,1,90@0,100,0");

        PassMarkDeviceRequest r = DeviceAcsp.getDeviceRequestFromPayload(request);

        assertEquals("127.0.0.1", r.get("ipAddress"));
        assertEquals("login", r.get("pageId"));
        assertEquals("10.5", r.get("geoLocationLatitude"));
        assertEquals("20.25", r.get("geoLocationLongitude"));
        assertEquals("12", r.get("geoLocationHorizontalAccuracy"));
        assertEquals("1300000000000", r.get("geoLocationTimestamp"));
        assertEquals("user,pass", r.get("domElementsInputs"));
        assertEquals("2", r.get("domElementsInputsCount"));
        assertEquals("a.js", r.get("domElementsScripts"));
        assertEquals("0", r.get("domElements"));
        assertEquals("Success", r.get("manVsMachineCollectionStatus"));
        // With the typing events above and the 50 percent thresholds, the request is expected not
        // to be flagged as automated.
        assertEquals("false", r.get("jsEventIsAutomated"));
        // No device identifier was set, so no identifier parameters are expected.
        assertNull(r.get("DEVICE_IDENTIFIER_PARAMS"));
    }

    @Test
    public void mobileSdkDataFillsTheDeviceAndItsGeolocationWins() {
        MobileDevice device = new MobileDevice();
        // SDK data with ids, timezone, phone number and its own geolocation, which has no
        // Timestamp.
        device.setMobileSdkData("{\"HardwareId\":\"hw-1\",\"SimId\":\"02:00:00:00:00:00\",\"OtherId\":\"o-1\","
                + "\"Timezone\":\"-120\",\"OsId\":\"os-1\",\"Emulator\":0,\"PhoneNumber\":\"5551234\","
                + "\"GeoLocationInfo\":[{\"Latitude\":-33,\"Longitude\":151.2,\"HorizontalAccuracy\":7.6}]}");
        DeviceRequest request = new DeviceRequest();
        request.setGeoLocation(PAGE_GEO);
        request.setDeviceIdentifier(new DeviceIdentifier[] { device });

        PassMarkDeviceRequest r = DeviceAcsp.getDeviceRequestFromPayload(request);

        assertEquals("hw-1", r.get("hardwareId"));
        assertEquals("o-1", r.get("otherId"));
        // A SimId was sent, yet the test expects no simId attribute.
        assertNull(r.get("simId"));
        // The SDK timezone is expected under pm_fptz, and the phone number under devicePhoneId.
        assertEquals("-120", r.get("pm_fptz"));
        assertEquals("os-1", r.get("osId"));
        assertEquals("0", r.get("emulator"));
        assertEquals("5551234", r.get("devicePhoneId"));
        // The SDK entry wins over PAGE_GEO: -33 comes out as -33.0, accuracy 7.6 as 8, and no
        // timestamp remains although the page entry had one.
        assertEquals("-33.0", r.get("geoLocationLatitude"));
        assertEquals("151.2", r.get("geoLocationLongitude"));
        assertEquals("8", r.get("geoLocationHorizontalAccuracy"));
        assertNull(r.get("geoLocationTimestamp"));
    }

    @Test
    public void malformedSdkDataKeepsTheDeviceAsSent() {
        MobileDevice device = new MobileDevice();
        device.setHardwareId("hw-2");
        device.setMobileSdkData("{\"HardwareId\":");

        // Truncated JSON parsed directly: no exception may escape, the hardware id set beforehand
        // must survive, and no geolocation may appear.
        MobileDevice parsed = new MobileSDKJSONParser(device).parseMobileSDK(device.getMobileSdkData());

        assertEquals("hw-2", parsed.getHardwareId());
        assertNull(parsed.getGeoLocation());
    }
}
