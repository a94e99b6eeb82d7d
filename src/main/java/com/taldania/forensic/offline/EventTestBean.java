package com.taldania.forensic.offline;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.events.ProfileEvent;
import com.rsa.csd.api.events.TransactionEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Support class for transporting the event data from the Simulator UI to the event object required by the
 * Risk Manager SDK. It holds attributes entered via the UI. These attributes are placed in an event class
 * which is returned.
 *
 */
public class EventTestBean {

    protected static Logger logger = Logger.getLogger(EventTestBean.class);
    private String type = "";
    private String amount = "";
    private String currency = "";
    /**
     * The created event
     */
    private Event event = null;
    /**
     * Map of attributes entered via the UI.  These are set as the attributes
     * of the created event.
     */
    private HashMap attributeMap = new HashMap();
    /**
     * These static lookup tables are shared by all beans and are filled once when the class loads.
     */
    private static HashMap tranEvents = new HashMap();
    private static HashMap profileEvents = new HashMap();

    static {
        tranEvents.put("BUY", TransactionEvent.BUY);
        tranEvents.put("SELL", TransactionEvent.SELL);
        tranEvents.put("TRADE", TransactionEvent.TRADE);
        tranEvents.put("PURCHASE", TransactionEvent.PURCHASE);
        tranEvents.put("PAYMENT_INTERNAL", TransactionEvent.PAYMENT_INTERNAL);
        tranEvents.put("PAYMENT_EXTERNAL", TransactionEvent.PAYMENT_EXTERNAL);
        tranEvents.put("ACCT_TRANSFER", TransactionEvent.ACCT_TRANSFER);
        tranEvents.put("DEPOSIT", TransactionEvent.DEPOSIT);

        profileEvents.put("ENROLL", ProfileEvent.ENROLL);
        profileEvents.put("CHANGE_PASSWORD", ProfileEvent.CHANGE_PASSWORD);
        profileEvents.put("CHANGE_CHALLENGE", ProfileEvent.CHANGE_CHALLENGE);
        profileEvents.put("CHANGE_PASSMARK", ProfileEvent.CHANGE_PASSMARK);
        profileEvents.put("CHANGE_CONTACT", ProfileEvent.CHANGE_CONTACT);
        profileEvents.put("ADD_PAYEE_INTERNAL", ProfileEvent.ADD_PAYEE_INTERNAL);
        profileEvents.put("ADD_PAYEE_EXTERNAL", ProfileEvent.ADD_PAYEE_EXTERNAL);
    }


    /**
     * This creates an event based on the event "type".
     * The collected attributes are added to the event
     * and will be used by the Risk Analyzer.
     *
     * @param type The event type that should be created.
     * @return The event created or null if the event type cannot be created.
     */
    public Event createEvent(String type) {

        // The result is stored in the event field. Each call replaces that field, even when the
        // result is null.
        event = getBasicEvent(type);

        if (event != null) {
            try {
                // If setting the attributes fails, the event is discarded and null is returned.
                event.setAttributes(attributeMap);
            } catch (PassMarkException e) {
                event = null;
                logger.error(e);
            }
        }
        return event;
    }


    /**
     * Create a transaction or profile event for the given type name, without attributes.
     *
     * @param type The type of the event
     * @return The event or null if the type cannot be found.
     */
    public Event getBasicEvent(String type) {

        Event.EventType eventType = null;

        // Transaction types are checked before profile types, so a name present in both tables
        // gives a TransactionEvent.
        eventType = getEventType(tranEvents, type);

        if (eventType != null) {
            return new TransactionEvent(eventType);
        }

        eventType = getEventType(profileEvents, type);
        if (eventType != null) {
            return new ProfileEvent(eventType);
        }

        return null;
    }


    /**
     * Get the event type associated with the given type.
     *
     * @param eventMap The map of event types associated with the event instance.
     * @param type The event type to find.
     * @return The event type or null if the type cannot be found.
     */
    private Event.EventType getEventType(Map eventMap, String type) {
        // The lookup is case-sensitive. An unknown or null type returns null.
        return (Event.EventType) eventMap.get(type);
    }


    /**
     * The associated amount for the event.
     *
     * @return The Amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * The associated Amount for the event, which is converted into an Integer and stored in the
     * TransactionEvent.AMOUNT attribute.
     *
     * @param amount The Amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
        // A non-integer amount is stored as 0, so "12.50" becomes 0. The raw string is still kept
        // in the amount field.
        int val = 0;
        try {
            val = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            // not a number, use 0
        }
        // The amount attribute is set for every event type, including profile events.
        attributeMap.put(TransactionEvent.AMOUNT, new Integer(val));
    }


    /**
     * The associated Currency for the event.
     *
     * @return The Currency
     */
    public String getCurrency() {
        return currency;
    }


    /**
     * The associated Currency for the event, which is stored in the
     * TransactionEvent.CURRENCY attribute.
     *
     * @param currency The Currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
        attributeMap.put(TransactionEvent.CURRENCY, currency);
    }


    /**
     * Get the associated event.
     *
     * @return The event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Set the associated event.
     *
     * @param event The event
     */
    public void setEvent(Event event) {
        this.event = event;
    }


    /**
     * The event type.
     *
     * @return The event type.
     */
    public String getType() {
        return type;
    }


    /**
     * Set the associated event type.
     *
     * @param type The event type
     */
    public void setType(String type) {
        this.type = type;
    }

}
