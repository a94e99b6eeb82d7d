package com.rsa.csd.api.event.attribute.transaction;

/**
 * The channel a transaction comes through: a ChannelIndicatorType value (such as "WEB"), or the
 * client's own name for it.
 */
public class ChannelIndicator {

    /**
     * Both values are plain strings. Any text is stored, not only ChannelIndicatorType values, and
     * either may be null.
     */
    private String channelIndicatorType;
    private String clientDefinedChannelIndicator;

    public String getChannelIndicatorType() {
        return channelIndicatorType;
    }

    public void setChannelIndicatorType(String channelIndicatorType) {
        this.channelIndicatorType = channelIndicatorType;
    }

    public String getClientDefinedChannelIndicator() {
        return clientDefinedChannelIndicator;
    }

    public void setClientDefinedChannelIndicator(String clientDefinedChannelIndicator) {
        this.clientDefinedChannelIndicator = clientDefinedChannelIndicator;
    }
}
