/*
 * Converts a legacy Event into an EventData. The event type goes through a fixed lookup table, the
 * timestamp is copied as a string, and then each entry of an ordered rule list may write one bean
 * property of the EventData, either a constant or an attribute read from the event. Properties are
 * addressed by dotted paths, and setProperty walks them with commons-beanutils, creating any
 * missing intermediate bean on the way. Both tables are built once in static blocks and wrapped as
 * unmodifiable.
 */
package com.taldania.migration;

import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.event.attribute.stock.TradeType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountBankType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountOwnershipType;
import com.rsa.csd.api.event.attribute.transaction.TransferMediumType;
import com.rsa.csd.api.events.AuthEvent;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.events.ProfileEvent;
import com.rsa.csd.api.events.TransactionEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

public class EventMigrator {

    /**
     * Several legacy types share one target, for example CHANGE_CHALLENGE, CHANGE_CONTACT,
     * CHANGE_PASSMARK and CHANGE_PASSWORD all become CHANGE_AUTH_DATA; a type with no entry maps
     * to null.
     */
    private static final Map EVENT_TYPE_MAPPINGS;
    static {
        Map tmpEventTypeMap = new HashMap();
        tmpEventTypeMap.put(AuthEvent.SESSION_SIGNIN,          EventType.SESSION_SIGNIN);
        tmpEventTypeMap.put(AuthEvent.AUTH_CHALLENGE,          EventType.EXTRA_AUTH);

        tmpEventTypeMap.put(ProfileEvent.ADD_PAYEE_EXTERNAL,   EventType.ADD_PAYEE);
        tmpEventTypeMap.put(ProfileEvent.ADD_PAYEE_INTERNAL,   EventType.ADD_PAYEE);
        tmpEventTypeMap.put(ProfileEvent.ENROLL,               EventType.ENROLL);
        tmpEventTypeMap.put(ProfileEvent.CHANGE_CHALLENGE,     EventType.CHANGE_AUTH_DATA);
        tmpEventTypeMap.put(ProfileEvent.CHANGE_CONTACT,       EventType.CHANGE_AUTH_DATA);
        tmpEventTypeMap.put(ProfileEvent.CHANGE_PASSMARK,       EventType.CHANGE_AUTH_DATA);
        tmpEventTypeMap.put(ProfileEvent.CHANGE_PASSWORD,      EventType.CHANGE_AUTH_DATA);

        tmpEventTypeMap.put(TransactionEvent.DEPOSIT,          EventType.DEPOSIT);
        tmpEventTypeMap.put(TransactionEvent.ACCT_TRANSFER,    EventType.PAYMENT);
        tmpEventTypeMap.put(TransactionEvent.PAYMENT_EXTERNAL, EventType.PAYMENT);
        tmpEventTypeMap.put(TransactionEvent.PAYMENT_INTERNAL, EventType.PAYMENT);
        tmpEventTypeMap.put(TransactionEvent.PURCHASE,         EventType.PAYMENT);
        tmpEventTypeMap.put(TransactionEvent.BUY,              EventType.STOCK_TRADE);
        tmpEventTypeMap.put(TransactionEvent.SELL,             EventType.STOCK_TRADE); 
        tmpEventTypeMap.put(TransactionEvent.TRADE,            EventType.STOCK_TRADE); 
        EVENT_TYPE_MAPPINGS = Collections.unmodifiableMap(tmpEventTypeMap);
    }

    // helper class used for setting all of the needed fields
    // in EventData
    private static class Rule {
        /**
         * A null condition makes the rule apply to every event; otherwise it must be the same
         * object as the event's type.
         */
        Event.EventType      condition;
        String               destination;
        /**
         * Each constructor sets only one of value and attr, so a rule either writes a constant or
         * copies an event attribute.
         */
        Object               value;
        Event.EventAttribute attr;

        Rule(Event.EventType cond, String dest, Event.EventAttribute attr) {
            this.condition   =cond;
            this.destination = dest;
            this.attr        = attr;
        }

        Rule(Event.EventType cond, String dest, Object value) {
            this.condition   =cond;
            this.destination = dest;
            this.value       = value;
        }

        public String toString() {
            return (null == condition ? "" : condition.toString()) + "," +
                destination + "," +
                (null == attr ? "" : attr.getAttrName()) + "," +
                (null == value ? "" : value);
        }
    }

    /**
     * Rules run in list order; the first two apply to every event, the rest only to their own
     * type. A PURCHASE event, for instance, gets amount and currency when present, then OTHER_BANK
     * and ME_TO_YOU.
     */
    private static final List RULES;

    static {
        List tmpRules = new ArrayList();
        // set amount and currency if it was set 
        // for the old event
        tmpRules.add(new Rule(null, "transactionData.amount.amount",            TransactionEvent.AMOUNT));
        tmpRules.add(new Rule(null, "transactionData.amount.currency",          TransactionEvent.CURRENCY));

        tmpRules.add(new Rule(TransactionEvent.ACCT_TRANSFER,    "transactionData.transferMediumType",       TransferMediumType.BALANCE_TRANSFER));

        tmpRules.add(new Rule(TransactionEvent.PAYMENT_EXTERNAL, "transactionData.otherAccountBankType",           OtherAccountBankType.OTHER_BANK));
        tmpRules.add(new Rule(TransactionEvent.PAYMENT_INTERNAL, "transactionData.otherAccountBankType",           OtherAccountBankType.SAME_BANK));
        tmpRules.add(new Rule(TransactionEvent.PURCHASE,         "transactionData.otherAccountBankType",           OtherAccountBankType.OTHER_BANK));

        tmpRules.add(new Rule(TransactionEvent.PURCHASE,         "transactionData.otherAccountOwnershipType",      OtherAccountOwnershipType.ME_TO_YOU));

        tmpRules.add(new Rule(TransactionEvent.BUY,              "stockTradeData.tradeType",            TradeType.BUY));
        tmpRules.add(new Rule(TransactionEvent.SELL,             "stockTradeData.tradeType",            TradeType.SELL));
        tmpRules.add(new Rule(TransactionEvent.TRADE,            "stockTradeData.tradeType",            TradeType.SELL));

        RULES = Collections.unmodifiableList(tmpRules);
    }

    private static void setProperty(Object bean, String path, Object value) {
        // The path splits at its first dot: "transactionData.amount.currency" gives
        // "transactionData" now and "amount.currency" for the recursive call.
        int dot = path.indexOf(".");
        String first;
        String rest;

        if (dot >= 0) {
            first = path.substring(0, dot);
            rest  = path.substring(dot + 1);
        } else {
            first = path;
            rest = null;
        }

        // Declared outside the try so the InstantiationException message can name the class.
        Class clazz = null;
        try {
            if ( rest == null) {
                PropertyUtils.setSimpleProperty(bean, first, value);

            } else {
                Object newBean = PropertyUtils.getSimpleProperty(bean, first);
                // if the property is null, we'll attempt to instantiate it
                // so that we can set all sorts of additional settings
                if ( null == newBean) {
                    // The missing bean is created from the property's declared type through its
                    // no-argument constructor and stored on the parent before recursing, so a
                    // later rule on the same path, such as currency after amount, finds and fills
                    // the same instance.
                    clazz = PropertyUtils.getPropertyType(bean, first);
                    newBean = clazz.newInstance();

                    // set the new bean to the property of the original bean
                    PropertyUtils.setSimpleProperty(bean, first, newBean);
                }

                setProperty(newBean, rest, value);
            }
        } catch (NoSuchMethodException nsme) {
            // Every failure is logged and swallowed; that one property stays unset and the
            // remaining rules still run.
            logger.fatal("no such property: " + first, nsme);
        } catch (IllegalAccessException iae) {
            logger.fatal("could not get or set property: " + first, iae);
        } catch (InvocationTargetException ite) {
            logger.fatal("could not get or set property on bean: " + first + ":" + bean, ite);
        } catch (InstantiationException ie) {
            logger.fatal("Could not create instance of " + clazz, ie);
        } 
    }


    
    public static EventType getEventTypeFromEvent(Event event) {
        // The assert is checked only when assertions are enabled; otherwise an unmapped type
        // yields null.
        assert(EVENT_TYPE_MAPPINGS.get(event.getEventType()) != null);
        return (EventType) EVENT_TYPE_MAPPINGS.get(event.getEventType());
    }

    public static EventData getEventDataFromEvent(Event event) {
        // RETURNED AFTER DATA IS PULLED FROM EVENT
        EventData ans = new EventData();

        // set event type now from the map
        ans.setEventType(getEventTypeFromEvent(event));

        // set timestamp, if we have it
        if (null != event.getTimestamp())
            ans.setTimeOfOccurrence(event.getTimestamp().toString());

        // iterate through the priority listing and assign values based on
        // its contents
        Iterator iter = RULES.iterator();
        Rule rule;
        while (iter.hasNext()) {
            rule = (Rule) iter.next();
            
            // if there's no condition, 
            // or that condition is the type of the event
            // we'll proceed
            if (rule.condition == null ||
                rule.condition == event.getEventType()) {

                // if a value is specified in the rule then we'll use that,
                // if not, we grab the attribute out from the event itself
                if (null != rule.value) {
                    // A constant rule writes even when the event lacks any related attribute.
                    setProperty(ans, rule.destination, rule.value);
                } else if (null != rule.attr) {
                    // Null attributes are skipped, so setProperty is not called and no
                    // intermediate bean such as transactionData is created for them.
                    Object value = event.getAttribute(rule.attr);
                    if (value != null)
                        setProperty(ans, rule.destination, value);
                }
            }
        }

        // Properties that no rule matched keep whatever EventData's constructor gave them.
        return ans;
    }


    private static final Logger logger = Logger.getLogger(EventMigrator.class);


}
