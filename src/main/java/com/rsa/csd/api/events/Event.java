package com.rsa.csd.api.events;

import com.rsa.csd.api.PassMarkException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An event of the legacy API: its type, when it happened (by default when it was created) and
 * its attributes. The types and attributes are the constants of the event classes, compared by
 * identity.
 */
public abstract class Event {

    /**
     * The type of an event, such as {@link AuthEvent#SESSION_SIGNIN}.
     */
    public static final class EventType {
        private final String name;

        /**
         * The constructor is package-private, so only classes in this package can define event
         * types.
         */
        EventType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * An attribute an event may carry, with the type of its value.
     */
    public static final class EventAttribute {
        private final String attrName;
        /**
         * setAttributes checks values against this type with isInstance, so subclasses of it are
         * accepted.
         */
        private final Class type;

        EventAttribute(String attrName, Class type) {
            this.attrName = attrName;
            this.type = type;
        }

        public String getAttrName() {
            return attrName;
        }

        public String toString() {
            return attrName;
        }
    }

    private final EventType eventType;

    /** A java.sql.Timestamp, whose text form DateTimeUtils reads back when the event is migrated. */
    private Date timestamp = new java.sql.Timestamp(System.currentTimeMillis());

    /**
     * EventAttribute does not override equals or hashCode, so keys match by identity. An attribute
     * built elsewhere under the same name is a different key.
     */
    private final Map<EventAttribute, Object> attributes = new HashMap<EventAttribute, Object>();

    protected Event(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        // The date is copied into a new Timestamp. Later changes to the caller's Date do not reach
        // the event, and the field stays a Timestamp. Null clears the timestamp, and toString then
        // shows "null".
        this.timestamp = timestamp == null ? null : new java.sql.Timestamp(timestamp.getTime());
    }

    /**
     * @return the value of the attribute, or null when the event does not carry it
     */
    public Object getAttribute(EventAttribute attribute) {
        return attributes.get(attribute);
    }

    /**
     * Sets the attributes of the map, which maps {@link EventAttribute}s to values of their types.
     *
     * @throws PassMarkException if a key is not an EventAttribute or a value is not of its type;
     *             the event is then left unchanged
     */
    public void setAttributes(Map attributeMap) throws PassMarkException {
        // Every entry is checked before anything is stored. A bad entry therefore throws with the
        // event unchanged. A null map throws NullPointerException.
        for (Iterator it = attributeMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!(entry.getKey() instanceof EventAttribute)) {
                throw new PassMarkException("Not an event attribute: " + entry.getKey());
            }
            EventAttribute attribute = (EventAttribute) entry.getKey();
            // A null value passes the check and is stored. getAttribute then returns null, exactly
            // as for an attribute never set.
            if (entry.getValue() != null && !attribute.type.isInstance(entry.getValue())) {
                throw new PassMarkException("Event attribute " + attribute + " takes a "
                        + attribute.type.getSimpleName() + ", not " + entry.getValue());
            }
        }
        // Replaces the values of attributes already present and keeps all the others.
        attributes.putAll(attributeMap);
    }

    public String toString() {
        // Example: "TransactionEvent[BUY at <timestamp> {AMOUNT=5}]". The attributes print in
        // HashMap order, which is not fixed.
        return getClass().getSimpleName() + "[" + eventType + " at " + timestamp + " " + attributes + "]";
    }
}
