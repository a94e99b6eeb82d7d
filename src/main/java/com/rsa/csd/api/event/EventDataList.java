package com.rsa.csd.api.event;

/**
 * The events a transaction analyzes or is notified of, in order.
 */
public class EventDataList {

    private EventData[] eventData;

    /**
     * Returns the stored array itself, so changes to it show through.
     */
    public EventData[] getEventData() {
        return eventData;
    }

    public void setEventData(EventData[] eventData) {
        this.eventData = eventData;
    }
}
