package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.csd.api.event.attribute.device.DeviceIdentifier;
import com.rsa.csd.mcf.payload.CredentialDataPayload;

/**
 * The device data of the caller's request: device tokens, device print, HTTP headers, IP
 * address, the channel, the JSON collected by the page or the mobile SDK (geolocation, DOM
 * elements, JS events) and the device identifiers (MobileDevice, ClientGenCookie, PhoneData).
 * All fields may be null.
 */
public class DeviceRequest implements CredentialDataPayload
{
    /**
     * Every text field is stored as given, with no trimming or checking.
     */
    private String channelIndicatorType;
    private String deviceTokenCookie;
    private String deviceTokenFSO;
    private String userAgent;
    private String devicePrint;
    private String ipAddress;
    private String pageId;
    private String httpAccept;
    private String httpAcceptLanguage;
    private String httpAcceptChars;
    private String httpAcceptEncoding;
    private String httpReferrer;
    /** geolocation collected by the page, as JSON */
    private String geoLocation;
    /** DOM elements collected by the page, as JSON */
    private String domElements;
    /** JS events collected by the page, as JSON */
    private String jsEvents;
    /**
     * Null unless set.
     */
    private DeviceIdentifier[] deviceIdentifier;
    /** true for calls (such as asynchronous analyze calls) that must not create or rotate the cookie */
    private boolean disableCookieCreation;
    /** true when the device credential is not to be authenticated for this request */
    private boolean disableDeviceCredential;
    /** time of the request, in the form DateTimeUtils.fromDateString reads; null means now */
    private String timestamp;

    public String getChannelIndicatorType()
    {
        return channelIndicatorType;
    }

    public void setChannelIndicatorType(String channelIndicatorType)
    {
        this.channelIndicatorType = channelIndicatorType;
    }

    public String getDeviceTokenCookie()
    {
        return deviceTokenCookie;
    }

    public void setDeviceTokenCookie(String deviceTokenCookie)
    {
        this.deviceTokenCookie = deviceTokenCookie;
    }

    public String getDeviceTokenFSO()
    {
        return deviceTokenFSO;
    }

    public void setDeviceTokenFSO(String deviceTokenFSO)
    {
        this.deviceTokenFSO = deviceTokenFSO;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getDevicePrint()
    {
        return devicePrint;
    }

    public void setDevicePrint(String devicePrint)
    {
        this.devicePrint = devicePrint;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getPageId()
    {
        return pageId;
    }

    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    public String getHttpAccept()
    {
        return httpAccept;
    }

    public void setHttpAccept(String httpAccept)
    {
        this.httpAccept = httpAccept;
    }

    public String getHttpAcceptLanguage()
    {
        return httpAcceptLanguage;
    }

    public void setHttpAcceptLanguage(String httpAcceptLanguage)
    {
        this.httpAcceptLanguage = httpAcceptLanguage;
    }

    public String getHttpAcceptChars()
    {
        return httpAcceptChars;
    }

    public void setHttpAcceptChars(String httpAcceptChars)
    {
        this.httpAcceptChars = httpAcceptChars;
    }

    public String getHttpAcceptEncoding()
    {
        return httpAcceptEncoding;
    }

    public void setHttpAcceptEncoding(String httpAcceptEncoding)
    {
        this.httpAcceptEncoding = httpAcceptEncoding;
    }

    public String getHttpReferrer()
    {
        return httpReferrer;
    }

    public void setHttpReferrer(String httpReferrer)
    {
        this.httpReferrer = httpReferrer;
    }

    public String getGeoLocation()
    {
        return geoLocation;
    }

    public void setGeoLocation(String geoLocation)
    {
        this.geoLocation = geoLocation;
    }

    public String getDomElements()
    {
        return domElements;
    }

    public void setDomElements(String domElements)
    {
        this.domElements = domElements;
    }

    public String getJsEvents()
    {
        return jsEvents;
    }

    public void setJsEvents(String jsEvents)
    {
        this.jsEvents = jsEvents;
    }

    public DeviceIdentifier[] getDeviceIdentifier()
    {
        return deviceIdentifier;
    }

    /**
     * The array is stored as given, not copied, so later changes to it show through the getter.
     */
    public void setDeviceIdentifier(DeviceIdentifier[] deviceIdentifier)
    {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * False unless set, so cookie creation is allowed by default.
     */
    public boolean isDisableCookieCreation()
    {
        return disableCookieCreation;
    }

    public void setDisableCookieCreation(boolean disableCookieCreation)
    {
        this.disableCookieCreation = disableCookieCreation;
    }

    /**
     * Because this is named retrieve rather than is, JavaBeans introspection sees
     * disableDeviceCredential as a property that can be written but not read.
     */
    public boolean retrieveDisableDeviceCredential()
    {
        return disableDeviceCredential;
    }

    public void setDisableDeviceCredential(boolean disableDeviceCredential)
    {
        this.disableDeviceCredential = disableDeviceCredential;
    }

    /**
     * Because this is named retrieve rather than get, JavaBeans introspection sees timestamp as a
     * property that can be written but not read.
     */
    public String retrieveTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }
}
