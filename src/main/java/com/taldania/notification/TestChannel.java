/*
 * Renders notification templates through the ChannelManager without sending them, and keeps each
 * rendered string keyed by its notification until getResult takes it out. queueNotification merges
 * the configured bindings into the note and asks the manager to instantiate the template under
 * this channel's name. Type, inline flag, bindings, name and manager come in through setters.
 */
package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Channel for use by implementations that would like to simply use the PassMarkAuthority to instantiate a
 * template without actually sending it to anyone. The TestChannel accumulates templates in a Map based on
 * the PassMarkNotification.
 * 
 * 
 */
public class TestChannel extends BasicChannel {
    private static final Logger logger = Logger.getLogger(TestChannel.class);

    /**
     * Stays null until setChannelTypeString is called. Before that, getType returns null and
     * getChannelTypeString throws NullPointerException.
     */
    private PassMarkChannelType channelType = null;
    private boolean isInline;
    private RSAScore risk;
    private Map messageMap;
    private Map bindings = new HashMap();
    private String name;
    /**
     * Holds the rendered text per notification; an entry stays until getResult removes it.
     */
    private Map results;
    private ChannelManager manager;

    public class TestChannelEntry implements WorkEntry {
        private PassMarkNotification note;

        public TestChannelEntry(PassMarkNotification note) {
            this.note = note;
        }

        /**
         * Only marks the notification cancelled, because its template was already rendered when it
         * was queued; a PassMarkException from that is ignored.
         */
        public void cancel() {
            try {
                note.setStatus(PassMarkNotification.Status.CANCELLED);
            } catch (PassMarkException e) {
            }

        }

    }

    /**
     * Defaults: not inline, a risk of 50, and the name TestChannel, which is also the channel name
     * passed to the manager when rendering.
     */
    public TestChannel() {
        messageMap = new HashMap();
        isInline = false;
        risk = new RSAScore(50);
        name = "TestChannel";
        results = new HashMap();
    }

    public PassMarkChannelType getType() {
        return channelType;
    }

    public boolean isInline() {
        return isInline;
    }
    
    public boolean isPollingChannel() {
		return false;
	}

    /**
     * Returns a fixed auth status, as this channel is not polled.
     * @param note notification used for polling auth status
     * @return [authStatusEnum, userResponded] 
     * @throws PassMarkException
     */
    public int[] getAuthStatus(PassMarkNotification note) throws PassMarkException {
    	// Returns the same pair for every note; the argument is not read.
    	int[] statusAndReason = new int[2];
    	
        statusAndReason[0] = 5;
        statusAndReason[1] = 0;
        return statusAndReason;
    }

    public RSAScore getRisk() {
        return risk;
    }

    public void setMessageMap(Map templates) {
        // Keeps the caller's map itself rather than a copy. A null map makes isMessageHandler
        // answer false.
        messageMap = templates;
    }

    public Map getMessageMap() {
        return messageMap;
    }

    public boolean isMessageHandler(String messageType, Locale locale) {
        return (null != messageMap) && (messageMap.containsKey(messageType));
    }

    public WorkEntry queueNotification(PassMarkNotification note, String url, String transid, NotificationValue value)
            throws PassMarkException {
        // The bindings are computed twice, once for the log line and again for the template. The
        // manager must have been set through setManager before this runs.
        note.setStatus(PassMarkNotification.Status.CREATED);
        Map finalBindings = note.getBindings(bindings);
        logger.debug("Bindings: " + Utils.encode(finalBindings));
        String result = manager.instantiateTemplate(name, note.getMessageType(), note.getLocale(), note
                .getBindings(bindings));
        results.put(note, result);
        return new TestChannelEntry(note);
    }

    public String getResult(PassMarkNotification note) {
        // Removes the entry, so a second call for the same note returns null.
        return (String) results.remove(note);
    }

    public String getChannelTypeString() {
        return channelType.toString();
    }

    public void setChannelTypeString(String channelTypeString) {
        channelType = PassMarkChannelType.fromString(channelTypeString);
    }

    public void setInline(boolean isInline) {
        this.isInline = isInline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map getBindings() {
        return bindings;
    }

    public void setBindings(Map bindings) {
        this.bindings = bindings;
    }

    public void setManager(ChannelManager manager) {
        this.manager = manager;
    }
}
