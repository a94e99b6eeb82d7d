package com.rsa.csd.api.events;

import java.util.Iterator;
import java.util.List;

/**
 * The events of a session, in time order.
 */
public interface EventList {

    /**
     * Adds the event in time order; a null event is ignored.
     */
    void add(Event event);

    /**
     * Yields the events in time order, the order add keeps them in.
     */
    Iterator iterator();

    boolean isEmpty();

    int size();

    boolean isContainsType(Event.EventType type);

    /**
     * @return the events of the type, in time order
     */
    EventList getEventsOfType(Event.EventType type);

    List getAsList();
}
