package com.taldania.api;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <P>
 * Communication Channel Types. Constants with getters
 * </P>
 */
public final class PassMarkChannelType implements Serializable
{
    
    private final int value;

    private final String rep;
    
    private final String scheme;
    
    /**
     * Registry keyed by value; serves readResolve. Filled by the constructor as each constant
     * below is built.
     */
    private static Map valueMap = new HashMap();
    
    private static Map nameMap = new HashMap();
    
    private static Map schemeMap = new HashMap();
    
    /**
     * Each new constant registers itself in all three maps, so value, name and scheme must each be
     * unique or a later constant replaces an earlier one in that lookup.
     */
    private PassMarkChannelType(int value, String rep, String scheme)
    {
        this.value = value;
        this.rep = rep;
        this.scheme = scheme;
        valueMap.put(new Integer(value), this);
        schemeMap.put(scheme, this);
        nameMap.put(rep, this);
    }
    
    /**
     * Deserialization yields the registered constant, so == comparison keeps working. A stream
     * carrying an unregistered value resolves to null.
     */
    private PassMarkChannelType readResolve() throws ObjectStreamException
    {
        return (PassMarkChannelType) valueMap.get(new Integer(value));
    }
    
    /**
     * Find a {@link PassMarkChannelType} object from the name of the channel
     * type
     * 
     * @param ch
     *            the channel name
     * @return the {@link PassMarkChannelType} object or {@code null} if this
     *         channel name is not recognized
     */
    public static PassMarkChannelType fromString(final String ch)
    {
        // Match is exact and case-sensitive on the toString form, e.g. "SMS" finds SMSTEXT but
        // "SMSTEXT" and "sms" do not.
        return (PassMarkChannelType) nameMap.get(ch);
    }
    
    /**
     * Find a {@link PassMarkChannelType} object from the scheme of the channel
     * type
     * 
     * @param scheme
     *            the channel scheme
     * @return the {@link PassMarkChannelType} object or {@code null} if this
     *         scheme name is not recognized
     */
    public static PassMarkChannelType fromScheme(final String scheme)
    {
        return (PassMarkChannelType) schemeMap.get(scheme);
    }

    /**
     * @return the scheme of this channel
     */
    public String getScheme()
    {
        return scheme;
    }
    
    /**
     * @return the integer value for this channel
     */
    public int getValue()
    {
        return value;
    }

    /**
     * print the channel type
     *
     * @return A string representation of the channel type
     */
    public String toString()
    {
        return rep;
    }

    /**
     * Internet and Web channel.  Delivery of content via a browser
     */
    public static final int WEB_VALUE = 1;
    /**
     * The maps are declared above these constants, so they are initialized first; moving the
     * constants above the maps would make the constructor write to null maps.
     */
    public static final PassMarkChannelType WEB =
        new PassMarkChannelType(WEB_VALUE, "WEB", "http");

    /**
     * Additional Internet and Web channel
     */
    public static final int SMAIL_VALUE = 2;
    public static final PassMarkChannelType SMAIL = 
        new PassMarkChannelType(SMAIL_VALUE, "SMAIL", "smail");

    /**
     * Additional Internet and Web channel
     */
    public static final int EMAIL_VALUE = 4;
    public static final PassMarkChannelType EMAIL = 
        new PassMarkChannelType(EMAIL_VALUE, "EMAIL", "mailto");

    /**
     * Additional Internet and Web channel
     */
    public static final int IM_VALUE = 8;
    public static final PassMarkChannelType IM = 
        new PassMarkChannelType(IM_VALUE, "IM", "im");

    /**
     * Mobile device channel.  Delivery of text or multimedia content via SMS
     * to a PDA or cell phone
     */
    public static final int SMSTEXT_VALUE = 16;
    public static final PassMarkChannelType SMSTEXT = 
        new PassMarkChannelType(SMSTEXT_VALUE, "SMS", "sms");
    
    /**
     * Telephony channel.  Delivery of content via an interactive voice
     * call to the phone
     */
    public static final int PHONE_VALUE = 32;
    public static final PassMarkChannelType PHONE = 
        new PassMarkChannelType(PHONE_VALUE, "PHONE", "tel");

    /**
     * Additional telephony channel
     */
    public static final int PAGER_VALUE = 64;
    public static final PassMarkChannelType PAGER = 
        new PassMarkChannelType(PAGER_VALUE, "PAGER", "pager");

    /**
     * The channel is external to PassMark.
     */
    public static final int EXTERNAL_VALUE = 128;
    public static final PassMarkChannelType EXTERNAL = 
        new PassMarkChannelType(EXTERNAL_VALUE, "EXTERNAL", "ext");

}
