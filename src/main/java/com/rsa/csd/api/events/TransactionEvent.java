/*
 * Declares the event types and two attribute keys for money and trade transactions, and the
 * constructor passes the chosen type on to Event.
 */
package com.rsa.csd.api.events;

/**
 * A money or trade transaction.
 */
public class TransactionEvent extends Event {

    /**
     * Each constant is a distinct instance, so two types match only when they are the same
     * constant.
     */
    public static final EventType BUY = new EventType("BUY");
    public static final EventType SELL = new EventType("SELL");
    public static final EventType TRADE = new EventType("TRADE");
    public static final EventType PURCHASE = new EventType("PURCHASE");
    public static final EventType PAYMENT_INTERNAL = new EventType("PAYMENT_INTERNAL");
    public static final EventType PAYMENT_EXTERNAL = new EventType("PAYMENT_EXTERNAL");
    public static final EventType ACCT_TRANSFER = new EventType("ACCT_TRANSFER");
    public static final EventType DEPOSIT = new EventType("DEPOSIT");

    /** The amount (Integer). */
    public static final EventAttribute AMOUNT = new EventAttribute("AMOUNT", Integer.class);
    /** The currency code (String). */
    public static final EventAttribute CURRENCY = new EventAttribute("CURRENCY", String.class);

    /**
     * Values set through Event.setAttributes are type-checked: AMOUNT takes only an Integer, so 5L
     * or "5" throws PassMarkException.
     */
    public TransactionEvent(EventType eventType) {
        super(eventType);
    }
}
