/*
 * Converts one incoming event object into named entries on a rule-engine Fact container, so that
 * rules can read the event's id, type, time, authentication outcome, client-defined attributes,
 * new-user details, stock-trade details and transfer details by path. inspect is the only public
 * entry point. It writes the event-level facts and then either stops early or passes the user,
 * stock-trade and transaction parts to private helpers. It stops early for a case-management
 * notification and for an extra-authentication event, and each of those paths writes its own
 * engine.feedbackType. The user, stock-trade and transaction helpers catch every Throwable
 * themselves, log it and raise an alarm, so a failure there ends only that part. Client-defined
 * facts are checked against the fact service, and their number is capped by a per-request limit
 * read from the back-office configuration.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.event.AuthenticationLevel;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.event.attribute.ClientDefinedFact;
import com.rsa.csd.api.event.attribute.FactList;
import com.rsa.csd.api.event.attribute.account.AccountData;
import com.rsa.csd.api.event.attribute.account.AccountOwnershipType;
import com.rsa.csd.api.event.attribute.account.AccountRelationType;
import com.rsa.csd.api.event.attribute.account.AccountType;
import com.rsa.csd.api.event.attribute.account.Amount;
import com.rsa.csd.api.event.attribute.stock.PriceType;
import com.rsa.csd.api.event.attribute.stock.StockData;
import com.rsa.csd.api.event.attribute.stock.StockTradeData;
import com.rsa.csd.api.event.attribute.stock.TermType;
import com.rsa.csd.api.event.attribute.stock.TradeType;
import com.rsa.csd.api.event.attribute.transaction.ExecutionSpeed;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountBankType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountOwnershipType;
import com.rsa.csd.api.event.attribute.transaction.OtherAccountType;
import com.rsa.csd.api.event.attribute.transaction.Schedule;
import com.rsa.csd.api.event.attribute.transaction.TransactionData;
import com.rsa.csd.api.event.attribute.transaction.TransferMediumType;
import com.rsa.csd.api.event.attribute.user.UserAddress;
import com.rsa.csd.api.event.attribute.user.UserData;
import com.rsa.csd.api.event.attribute.user.UserName;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.BackOfficeConfigService;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.utils.CustomDefinedFactHelper;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.fact.service.api.CustomFact;
import com.rsa.fact.service.impl.FactServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Keeps no per-event fields: everything read from an event goes straight into the Fact passed to
 * inspect. The only instance state is the configuration service handle, so calls for different
 * events do not depend on each other through this object.
 */
public class EventDataInspector implements FactInspector {
    
    public EventDataInspector() {}

    /**
     * Written to engine.feedbackType on the EXTRA_AUTH path, just before inspect returns early.
     */
    private static final String AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT";
    /**
     * Written to engine.feedbackType when a CLIENT_DEFINED event carries the
     * CASE_MANAGEMENT_NOTIFY client type, just before inspect returns early.
     */
    private static final String CM_RESULT = "CM_RESULT";
    /**
     * Written as the transfer currency when inspectTransactionData fills the local amount facts
     * from the USD figures because no usable local amount was supplied.
     */
    private static final String USD_CURRENCY = "USD";
    private static Logger logger = Logger.getLogger(EventDataInspector.class);
    /**
     * Built once for each instance, when the instance is constructed, through the configuration
     * factory. Its only use here is getREMaxCustomFactCount, which inspectClientDefinedFacts and
     * addEmptyCFD each read separately on every event.
     */
    private BackOfficeConfigService configService = (BackOfficeConfigService) GenConfigServiceFactory.createSVCHandler(
            BackOfficeConfigService.class);
    
    private static final long NUM_OF_MILLISECOND_IN_HOUR = 60L * 60L * 1000L;
    
    
    /**
     * Returns false when data is not an EventData, when the event type is missing, or when an add
     * made directly in this method throws PathException or AccessException. Otherwise it returns
     * true, including on both early-return paths. Any other unchecked exception thrown here is not
     * caught and leaves the method. Facts added before a failure stay in eventFact, because
     * nothing here removes them.
     */
    public boolean inspect(Fact eventFact,
            Object data) {
        // instanceof already yields false for null, so a null data argument takes the else branch
        // and returns false without touching eventFact.
        if ( data instanceof com.rsa.csd.api.event.EventData && data != null){
            EventData eventData = (EventData) data;
            try {
                // The event id is added, and set as the eventidtag log context, before the event
                // type is checked. An event with no type therefore still leaves engine.eventId in
                // the fact, and its log lines still carry the id, even though inspect returns
                // false.
                String eventId = eventData.getEventId();
                if (eventId != null) {
                    eventFact.add("engine.eventId", eventId);
                    MDCLogUtils.setLogContext("eventidtag", eventId);
                }
                EventType eventType = eventData.getEventType();
                // Without an event type, nothing else can be routed, so the method stops here and
                // the client-defined facts, timestamp and sub-objects are all skipped.
                if(eventType == null){
                    logger.warn("EventDataInspector.eventType is null; unable to extract other facts.");
                    return false;
                }
                
                String eventTypeValue = eventType.getValue();
                // When the type value fails Utils.isNotNull, the type facts, log tags, sign-in
                // audit and case-management check are all skipped. Extraction still continues
                // below with the client-defined facts, because the later steps test the EventType
                // object and not its string value.
                if ( Utils.isNotNull(eventTypeValue) ) {
                    //transaction and authentication_extra
                    eventFact.add("engine.eventType", eventTypeValue);
                    // The same type value is also stored under the transaction path, so rules can
                    // read it either as an engine field or as a transaction field.
                    eventFact.add("transaction.current.type", eventTypeValue);
                    if (!eventType.equals(EventType.EXTRA_AUTH)){
                        eventFact.add("engine.eventType", eventTypeValue);
                    }
                    // These MDC tags attach the event type to every log line written on this
                    // thread from here on, including the lines written by the helper inspectors
                    // below.
                    MDCLogUtils.setLogContext("eventtypetag", eventTypeValue);
                    boolean isTxnType = true;
                    if ( isTxnType )
                    {
                        MDCLogUtils.setLogContext("txtypetag", eventTypeValue);
                    }
                    
                    // A sign-in event is recorded in the audit log through AuditLogger, in
                    // addition to being turned into facts.
                    if (eventTypeValue.equals(EventType.SESSION_SIGNIN.getValue())) {
                        AuditLogger.log("USER_SIGNIN", null);
                    }
                    
                    String clientDefinedEvtType = eventData.getClientDefinedEventType();
                    // A client-defined event type is stored for every event type. It triggers the
                    // case-management path only when it is combined with EventType.CLIENT_DEFINED.
                    if ( Utils.isNotNull(clientDefinedEvtType) ) {
                        eventFact.add("transaction.current.event.current.client.type", 
                                clientDefinedEvtType);
                        //CHECK IF CASE MANAGEMENT
                        if (eventType.equals(EventType.CLIENT_DEFINED) && 
                            clientDefinedEvtType.equals("CASE_MANAGEMENT_NOTIFY")) { 
                            // The case-management path reads the client-defined attribute list
                            // itself through addCaseMgmtFact and then returns true. It never
                            // reaches inspectClientDefinedFacts, the description, the timestamp or
                            // the user, stock and transaction parts. Example: a CLIENT_DEFINED
                            // event with client type CASE_MANAGEMENT_NOTIFY and an attribute
                            // CM_CASE_ID=42 ends with the fraud.id fact set to "42" and
                            // engine.feedbackType set to CM_RESULT.
                            FactList clientDefinedFactList = eventData.getClientDefinedAttributeList();
                            addCaseMgmtFact(clientDefinedFactList, eventFact);
                            eventFact.add("engine.feedbackType", CM_RESULT);
                            return true;
                        }
                    }
    
                }
    
                // Runs for every event that did not take the case-management path, and it runs
                // before the EXTRA_AUTH check. This means extra-authentication events also get
                // their client-defined facts and the CDF placeholder slots.
                inspectClientDefinedFacts(eventData,  eventFact);
        
                String evtDesc = eventData.getEventDescription();
                if ( Utils.isNotNull(evtDesc) ) {
                    eventFact.add("transaction.current.event.current.description",evtDesc);
                }
                
                String timeOfOccur = eventData.getTimeOfOccurrence();
                // The timestamp and its derived values are added only when a time string is
                // present. The hour of the day and the day of the week are whatever DateTimeUtils
                // computes from the parsed Date, and both are stored as int facts.
                if ( Utils.isNotNull(timeOfOccur) ) {
                    Date dateOfOccur = DateTimeUtils.fromDateString(timeOfOccur);
                    eventFact.add("engine.eventTimestamp", dateOfOccur);
                    int hourOfTheDay = DateTimeUtils.getHourOfTheDay(dateOfOccur);
                    eventFact.add("event_data.hour_of_the_day", hourOfTheDay);
                    int dayOfWeek = DateTimeUtils.getDayOfWeek(dateOfOccur);
                    eventFact.add("event_data.current_day_of_week", dayOfWeek);
        
                }
                
                // The extra-authentication path records the authentication outcome and returns
                // before the new-user, stock-trade and transaction parts are read. Those parts are
                // never turned into facts for this event type.
                if ( eventType.equals(EventType.EXTRA_AUTH) ) {
                    AuthenticationLevel authLevel = eventData.getAuthenticationLevel();
                    if ( authLevel != null ) {
                        // The level and the success flag are added only when an
                        // AuthenticationLevel object is present. Without one, the feedback type
                        // and the reference id below are still written.
                        eventFact.add("transaction.current.event.current.auth.level", new Integer(authLevel.getLevel()));
                        eventFact.add("transaction.current.event.current.auth.isSuccessful", new Boolean(authLevel.isSuccessful()));
                        // The challenge method is added only when the ACSP type is neither null
                        // nor the empty string.
                        if ( authLevel.getAcspType() != null && !"".equals(authLevel.getAcspType()) ) {
                            eventFact.add("transaction.current.event.current.action.challengeAuthMethod", authLevel.getAcspType());
                        }
                    }
                    eventFact.add("engine.feedbackType", AUTHENTICATION_RESULT);
                    // engine.eventId is added again here, this time with the event reference id
                    // rather than the event id added at the top of the method.
                    eventFact.add("engine.eventId", eventData.getEventReferenceId());
                    return true;
                }
                // The three parts are inspected in a fixed order: new-user data, then stock-trade
                // data, then transaction data. Each helper handles its own exceptions, so a
                // failure inside one of them does not stop the later ones, and inspect still
                // returns true.
                UserData userData = eventData.getNewUserData(); 
                if (userData != null) {
                    userDataInspector(eventFact, userData);
                }
                StockTradeData stockTradeData = eventData.getStockTradeData(); 
                if (stockTradeData != null) {
                    stockTradeDataInspector(eventFact, stockTradeData);
                }
                TransactionData transactionData = eventData.getTransactionData();
                if ( transactionData != null ) 
                {
                    inspectTransactionData(eventFact, transactionData);              
                }
                
                return true;
                
            }catch (PathException e) {
                String msg = "EventDataInspector.inspector("+eventData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
                return false;
            }catch (AccessException e) {
                String msg = "EventDataInspector.inspector("+eventData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
                return false;
            }
        }else
            return false;
        
    }
    
    /**
     * Writes the trade flags, price limits, order types and share counts, and, when stock data is
     * present, the market prices and volumes of the traded stock. Any argument that is not a
     * StockTradeData is ignored without a log entry.
     */
    private void stockTradeDataInspector(Fact eventFact, Object data){
        if ( data instanceof StockTradeData ){
            StockTradeData stockTradeData = (StockTradeData) data;
            try {
                // The all-or-none flag is a primitive, so it is added for every trade, even when
                // the caller never set it.
                eventFact.add("transaction.current.event.current.trade.isAllOrNone", 
                        new Boolean(stockTradeData.isAllOrNone()));
                StockData stockdata = stockTradeData.getStockData(); 
                // The three index and market flags are added only when stock data exists. The same
                // stock data object is read again further down for its prices and volumes.
                if ( stockdata != null ){ 
                eventFact.add("transaction.current.event.current.trade.stock.isEtf", 
                        new Boolean(stockdata.isETF()));
                eventFact.add("transaction.current.event.current.trade.stock.isOtc", 
                        new Boolean(stockdata.isOTC()));
                eventFact.add("transaction.current.event.current.trade.stock.isSp500", 
                        new Boolean(stockdata.isSP500()));
                }
                // Each Amount handled in this method becomes up to three facts: amount and
                // amountInUSD, both always added as Long when the Amount exists, and currency,
                // added only when it is non-null. The single currency variable is reused for each
                // Amount in turn.
                Amount lwrPrice = stockTradeData.getLowerPrice();
                String currency;
                if ( lwrPrice != null ){
                    eventFact.add("transaction.current.event.current.trade.lowerPrice.amount",
                            new Long(lwrPrice.getAmount()));
                    eventFact.add("transaction.current.event.current.trade.lowerPrice.amountInUSD",
                            new Long(lwrPrice.getAmountInUSD()));
                    currency = lwrPrice.getCurrency();
                    if ( currency != null ) {
                        eventFact.add("transaction.current.event.current.trade.lowerPrice.currency", currency);
                    }
                }
                // Price type, term type and trade type are stored by their string value, and each
                // one only when its enum object is present.
                PriceType prType = stockTradeData.getPriceType();
                if( prType != null ){
                    eventFact.add("transaction.current.event.current.trade.priceType", prType.getValue());
                }
                TermType trmType = stockTradeData.getTermType();
                if ( trmType != null ){
                    eventFact.add("transaction.current.event.current.trade.term", trmType.getValue());
                }
                TradeType trdType = stockTradeData.getTradeType();
                if ( trdType != null ) {
                    eventFact.add("transaction.current.event.current.trade.type", trdType.getValue());
                }
                Amount upperPrice = stockTradeData.getUpperPrice();
                if ( upperPrice != null ){
                    eventFact.add("transaction.current.event.current.trade.upperPrice.amount", 
                            new Long(upperPrice.getAmount()));
                    eventFact.add("transaction.current.event.current.trade.upperPrice.amountInUSD",
                            new Long(upperPrice.getAmountInUSD()));
                    currency = upperPrice.getCurrency();
                    if ( currency != null ) {
                        eventFact.add("transaction.current.event.current.trade.upperPrice.currency",currency );
                    }
                }
                // The change limits and the share count are primitives, so they are always added.
                // A value the caller never set appears as that getter's default.
                eventFact.add("transaction.current.event.current.trade.lowerChangeLimit", 
                        new Integer(stockTradeData.getLowerChangeLimit()));
                eventFact.add("transaction.current.event.current.trade.numOfShares", 
                        new Float(stockTradeData.getNumberOfShares()));
                eventFact.add("transaction.current.event.current.trade.upperChangeLimit", 
                        new Integer(stockTradeData.getUpperChangeLimit()));
                StockData stockData = stockTradeData.getStockData();
                // This block adds the stock's market prices, each with the Amount pattern
                // described above, followed by the symbol, volumes and share figures.
                if ( stockData != null ){
                    Amount currMktPrice = stockData.getCurrentMarketPrice();
                    if ( currMktPrice != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.curMarketPrice.amount", 
                                new Long(currMktPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.curMarketPrice.amountInUSD",
                                new Long(currMktPrice.getAmountInUSD()));
                        String curr = currMktPrice.getCurrency();
                        if ( curr != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.curMarketPrice.currency",
                                    curr );
                        }
                    }
                    Amount last30AvgPrice = stockData.getLast30DaysAveragePrice();
                    if ( last30AvgPrice != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysAvgPrice.amount", 
                                new Long(last30AvgPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysAvgPrice.amountInUSD", 
                                new Long(last30AvgPrice.getAmountInUSD()));
                        currency = last30AvgPrice.getCurrency();
                        if ( currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.last30DaysAvgPrice.currency",
                                    currency);
                        }
                    }
                    Amount last30HighPrice = stockData.getLast30DaysHighPrice();
                    if ( last30HighPrice != null ) {
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysHighPrice.amount",
                                new Long(last30HighPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysHighPrice.amountInUSD",
                                new Long(last30HighPrice.getAmountInUSD()));
                        currency = last30HighPrice.getCurrency();
                        if ( currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.last30DaysHighPrice.currency",
                                    currency);
                        }
                    }
                    Amount last30LowPrice = stockData.getLast30DaysLowPrice();
                    if ( last30LowPrice != null ) {
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysLowPrice.amount",
                                new Long(last30LowPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.last30DaysLowPrice.amountInUSD",
                                new Long(last30LowPrice.getAmountInUSD()));
                        currency = last30LowPrice.getCurrency();
                        if ( currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.last30DaysLowPrice.currency",
                                    currency);
                        }
                    }
                    String symbol = stockData.getSymbol();
                    if ( symbol != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.symbol", symbol);
                    }
                    Amount todayHighPrice = stockData.getTodayHighPrice();
                    if ( todayHighPrice != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.todayHighPrice.amount", 
                                new Long(todayHighPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.todayHighPrice.amountInUSD", 
                                new Long(todayHighPrice.getAmountInUSD()));
                        currency = todayHighPrice.getCurrency();
                        if (currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.todayHighPrice.currency",
                                    currency);
                        }
                    }
                    Amount todayLowPrice = stockData.getTodayLowPrice();
                    if ( todayLowPrice != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.todayLowPrice.amount", 
                                new Long(todayLowPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.todayLowPrice.amountInUSD",
                                new Long(todayLowPrice.getAmountInUSD()));
                        currency = todayLowPrice.getCurrency();
                        if ( currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.todayLowPrice.currency", 
                                    currency);
                        }
                    }
                    Amount todayOpenPrice = stockData.getTodayOpenPrice();
                    if ( todayOpenPrice != null ){
                        eventFact.add("transaction.current.event.current.trade.stock.todayOpenPrice.amount",
                                new Long(todayOpenPrice.getAmount()));
                        eventFact.add("transaction.current.event.current.trade.stock.todayOpenPrice.amountInUSD",
                                new Long(todayOpenPrice.getAmountInUSD()));
                        currency = todayOpenPrice.getCurrency();
                        if ( currency != null ){
                            eventFact.add("transaction.current.event.current.trade.stock.todayOpenPrice.currency",
                                    currency);
                        }
                    }
                    // Volumes and the institution percentage are stored as Integer, and the
                    // floating and outstanding share counts as Float, following the getter types.
                    eventFact.add("transaction.current.event.current.trade.stock.last30DaysAvgVolume",
                            new Integer(stockData.getLast30DaysAverageVolume()));
                    eventFact.add("transaction.current.event.current.trade.stock.percentSharesHeldByInstitutions",
                            new Integer(stockData.getPercentSharesHeldByInstitution()));
                    eventFact.add("transaction.current.event.current.trade.stock.sharesFloating",
                            new Float(stockData.getSharesFloating()));
                    eventFact.add("transaction.current.event.current.trade.stock.sharesOut",
                            new Float(stockData.getSharesOut()));
                    eventFact.add("transaction.current.event.current.trade.stock.todayVolume",
                            new Integer(stockData.getTodayVolume()));
                }
            }catch (PathException e) {
                String msg = "EventDataInspector.stockTradeDataInspector("+stockTradeData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (AccessException e) {
                String msg = "EventDataInspector.stockTradeDataInspector("+stockTradeData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (Throwable e) {
                String msg = "EventDataInspector.stockTradeDataInspector("+stockTradeData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }   
        }
    }
    
    /**
     * Takes the new-user data. It adds only some of its values as facts and records others only in
     * a warning log line. Account dates are parsed into Date facts and skipped when parsing
     * returns null. The credit limit and the address parts become facts. The available balance,
     * credits used, address dates and user name are only logged.
     */
    private void userDataInspector(Fact eventFact, Object data){
        if( data instanceof UserData){
            // Prefix for the warning lines that report values which are read but deliberately not
            // turned into facts.
            String messg = "EventDataInspector.userDataInspector is not adding this fact or fact structure to the RiskEngine : ";
            UserData userData = (UserData)data;
            try{
                String lastAcctOpenDate = userData.getLastAccountOpenDate();
                if ( lastAcctOpenDate != null ){
                    // A date string that DateTimeUtils cannot turn into a Date gives null here,
                    // and that fact is then omitted instead of being stored as null.
                    Date date = DateTimeUtils.fromDateString(lastAcctOpenDate );
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.newUser.account.dateOpened",date);
                }
                
                String svcPasswdChangeDate = userData.getLastOnlineServicePasswordChangeDate(); 
                if ( svcPasswdChangeDate != null ){
                    Date date = DateTimeUtils.fromDateString(svcPasswdChangeDate );
                    if ( date != null )
                        eventFact.add("transaction.current.event.current.newUser.account.dateLastOnlineBankingPasswordChange",date);
                }
                    
                String svcEnrollDate = userData.getOnlineServiceEnrollDate();
                if ( svcEnrollDate != null ){
                    Date date = DateTimeUtils.fromDateString(svcEnrollDate);
                    if ( date != null )
                        eventFact.add("transaction.current.event.current.newUser.account.dateRegisteredOnlineBanking", date);
                }
                
                // The total available balance is only logged, with its amount, and no fact is
                // written for it.
                Amount totAvlblBal = userData.getTotalAvailableBalance();
                if ( totAvlblBal != null ){
                    logger.warn(messg+"TotalAvailableBalance amount :"+totAvlblBal.getAmount());
                }
                
                Amount totCredLimit = userData.getTotalCreditLimit(); 
                // The credit limit follows the Amount pattern: amount and amountInUSD as Long, and
                // currency only when it is non-null.
                if ( totCredLimit != null ){
                    eventFact.add("transaction.current.event.current.newUser.account.totalCreditLimit.amount",
                            new Long(totCredLimit.getAmount()));
                    eventFact.add("transaction.current.event.current.newUser.account.totalCreditLimit.amountInUSD",
                            new Long(totCredLimit.getAmountInUSD()));
                    String curr = null;
                    if( (curr = totCredLimit.getCurrency()) != null ){
                        eventFact.add("transaction.current.event.current.newUser.account.totalCreditLimit.currency", curr);
                    }
                }
                Amount totCredUsed = userData.getTotalCreditsUsed();
                if ( totCredUsed != null ){
                    logger.warn(messg+"TotalCreditsUsed amount: "+totCredUsed.getAmount());
                }
                
                UserAddress userAddr = userData.getUserAddress();
                // From the address, only the postal code, region and country become facts. The two
                // address dates are only logged.
                if( userAddr != null ){
                    String lastDate = null;
                    if( (lastDate = userAddr.getAddressLastUpdateDate()) != null ){
                        logger.warn(messg+"userAddress lastupdateDate : "+ lastDate);
                    }
                    String addrSetDate = null;
                    if( (addrSetDate = userAddr.getAddressSetDate()) != null ){
                        logger.warn(messg+"userAddress setdate : "+addrSetDate);
                    }
                    String postalCode = null;
                    if( (postalCode = userAddr.getPostalCode() ) != null){
                        eventFact.add("transaction.current.event.current.newUser.address.postalCode", postalCode);
                    }
                    String region = null;
                    if( (region = userAddr.getRegion()) != null ){
                        eventFact.add("transaction.current.event.current.newUser.address.region", region);
                    }
                    String country = null;
                    if( (country = userAddr.getCountry()) != null ){
                        eventFact.add("transaction.current.event.current.newUser.address.country", country);
                    }
                }
                
                UserName userNameData = userData.getUserNameData();
                // Only the presence of user name data is logged. None of its content is read.
                if( userNameData != null ){
                    logger.warn(messg+"UserNameData");
                }
                
                
            }catch (PathException e) {
                String msg = "EventDataInspector.userDataInspector("+userData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (AccessException e) {
                String msg = "EventDataInspector.userDataInspector("+userData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (Throwable e) {
                String msg = "EventDataInspector.userDataInspector("+userData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }
            
        }
    }

    /**
     * Maps each case-management attribute, by name and ignoring case, onto a fraud fact under
     * transaction.current.event.current.fraud. Names that are not recognised are ignored. Each
     * attribute is handled in its own try block, so a PathException or AccessException on one
     * attribute does not stop the next ones.
     */
    private void addCaseMgmtFact(FactList clientDefinedFactList, Fact eventFact)
    {
        if ( clientDefinedFactList !=null ) {
            // A null list or a null fact array leaves the fact untouched. inspect still records
            // CM_RESULT as the feedback type afterwards.
            ClientDefinedFact[] clientDefinedFacts = clientDefinedFactList.getFact();
            if ( clientDefinedFacts != null ){
                for ( int i = 0; i < clientDefinedFacts.length; i++ ){
                    try{
                        String factName = clientDefinedFacts[i].getName();
                        String factValue = clientDefinedFacts[i].getValue();
                        Date date = null;
                        // Attributes with a null name or a null value are skipped. Matching uses
                        // equalsIgnoreCase, so cm_case_id and CM_CASE_ID both set the fraud id.
                        if ( factName != null && factValue != null ) {  
                            if ( factName.equalsIgnoreCase("CM_LOGICAL_START_TIME") ) {
                                
                                // The start time, end time and resolution time become Date facts
                                // only when DateTimeUtils parses them. A string that does not
                                // parse adds nothing.
                                if ( ( date = DateTimeUtils.fromDateString(factValue)) != null )
                                    eventFact.add("transaction.current.event.current.fraud.startDate",date);
                            } else if ( factName.equalsIgnoreCase("CM_LOGICAL_END_TIME") ) {
                                    if (( date= DateTimeUtils.fromDateString(factValue)) != null )
                                        eventFact.add("transaction.current.event.current.fraud.endDate",date);
                            } else if (factName.equalsIgnoreCase("CM_CASE_RESOLUTION")) {
                                eventFact.add("transaction.current.event.current.fraud.case.resolution",factValue);
                            } else if (factName.equalsIgnoreCase("CM_OLD_STATUS")) {
                                    eventFact.add("transaction.current.event.current.fraud.oldStatus",factValue);
                            } else if (factName.equalsIgnoreCase("CM_OLD_CONFIDENCE_LEVEL")) {
                                    // The old confidence level and the close confidence are stored
                                    // as Integer. A value that is not a decimal integer makes
                                    // Integer.valueOf throw NumberFormatException, which neither
                                    // catch below handles, so it leaves this method and inspect.
                                    eventFact.add("transaction.current.event.current.fraud.oldStatusConfidence",
                                                  Integer.valueOf(factValue));
                            } else if (factName.equalsIgnoreCase("CM_CASE_CLOSE_RESOLUTION")) {
                                    eventFact.add("transaction.current.event.current.fraud.case.close.resolution",
                                                  factValue);
                            } else if (factName.equalsIgnoreCase("CM_CASE_CLOSE_CONFIDENCE")) {
                                    eventFact.add("transaction.current.event.current.fraud.case.close.confidence", 
                                                  Integer.valueOf(factValue));
                            } else if (factName.equalsIgnoreCase("CM_CASE_ID")) {
                                    eventFact.add("transaction.current.event.current.fraud.id", factValue);
                            } else if (factName.equalsIgnoreCase("CM_RESOLUTION_TIME")) {
                                    if (( date= DateTimeUtils.fromDateString(factValue)) != null )
                                        eventFact.add("transaction.current.event.current.fraud.resolutionDate",date);
                            } else if (factName.equalsIgnoreCase("CM_TYPE")) {
                                    eventFact.add("transaction.current.event.current.fraud.type", factValue);
                            } else if (factName.equalsIgnoreCase("CM_CONFIRMED_FRAUD_LIST")) {
                                    // The six list attributes are stored as List<String> built by
                                    // convertIdsStringToList. Example: a value of "11;12;13"
                                    // becomes the list [11, 12, 13].
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.fraud.confirmed",
                                                  convertIdsStringToList(factValue));
                            } else if (factName.equalsIgnoreCase("CM_SUSPECTED_FRAUD_LIST")){
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.fraud.suspected", 
                                                  convertIdsStringToList(factValue));
                            } else if (factName.equalsIgnoreCase("CM_ASSUMED_GENUINE_LIST")) {
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.genuine.assumed", 
                                                  convertIdsStringToList(factValue));
                            } else if (factName.equalsIgnoreCase("CM_CONFIRMED_GENUINE_LIST")) {
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.genuine.confirmed", 
                                                  convertIdsStringToList(factValue));
                            } else if (factName.equalsIgnoreCase("CM_SYSTEM_FLAG_LIST")) {
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.system.marked",
                                                  convertIdsStringToList(factValue));
                            } else if (factName.equalsIgnoreCase("CM_UNKNOWN_LIST")) {
                                    eventFact.add("transaction.current.event.current.fraud.custom.list.unknown", 
                                                  convertIdsStringToList(factValue));
                            }
                        }
                    }catch (PathException e) {
                        // The log message includes the failing attribute's toString output. The
                        // loop then moves on to the next attribute.
                        String msg = "EventDataInspector.addClientFact("+clientDefinedFacts[i].toString()+") encountered with exception:" + e.getMessage();
                        logger.error(msg, e);
                        AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
                    }catch (AccessException e) {
                        String msg = "EventDataInspector.addClientFact("+clientDefinedFacts[i].toString()+") encountered with exception:" + e.getMessage();
                        logger.error(msg, e);
                        AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
                    }
                }
            }
        }
    }

    /**
     * Writes the transfer amount, schedule, dates, medium, other-party details, previous amount,
     * and the full details of both the own account and the other account. The argument is cast to
     * TransactionData without an instanceof check, so it must be a TransactionData or null. The
     * locals declared below are reused across sections; amount and currency in particular are
     * reassigned for each Amount read.
     */
    private void inspectTransactionData(Fact eventFact, Object data)
    {
        TransactionData transactionData = (TransactionData)data;
        Amount amount = null;
        String currency = null;
        Schedule sched = null;
        AccountData acctData = null;
        AccountData otherAcctData = null;
        TransferMediumType medType = null;
        AccountType acctType = null;
        ExecutionSpeed execSpeed = null;
        if ( transactionData != null ) 
        {
            try
            {
                // Choosing which amount facts to write depends on which of amount and amountInUSD
                // are non-zero. The three cases are traced below.
                amount = transactionData.getAmount();
                if ( amount != null ) 
                {
                    // Case one: both figures are set, or both are zero. All six figures, whole and
                    // decimal forms included, are added exactly as the Amount reports them.
                    // Example: amount=2000 and amountInUSD=2200 give amount.amount=2000 and
                    // amountInUSD=2200.
                    if( ( amount.getAmount() != 0L && amount.getAmountInUSD() != 0L) 
                            || (amount.getAmount() == 0L && amount.getAmountInUSD() == 0L)  )
                    {
                        eventFact.add("transaction.current.event.current.transfer.amount.amount",  new Long( amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.amount.amountInUSD", new Long(amount.getAmountInUSD()));
                        eventFact.add("transaction.current.event.current.transfer.amount.AmountWhole", new Long(amount.getWholeAmount()));
                        eventFact.add("transaction.current.event.current.transfer.amount.AmountWholeInUSD", 
                                new Long(amount.getWholeAmountInUSD()));
                        eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmount", new Double(amount.getDecimalAmount()));
                        eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmountInUSD", new Double(amount.getDecimalAmountInUSD()));
                    }
                    else
                    {
                        // Case two: exactly one figure is zero. A non-zero local amount adds the
                        // three local facts. The three USD facts are then omitted, because
                        // amountInUSD is zero in this case.
                        if ( amount.getAmount() != 0L ) 
                        {
                            eventFact.add("transaction.current.event.current.transfer.amount.amount",  new Long( amount.getAmount()));
                            eventFact.add("transaction.current.event.current.transfer.amount.AmountWhole", new Long(amount.getWholeAmount()));
                            eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmount", new Double(amount.getDecimalAmount()));
                        }
                        // Case three: only the USD figure is set. The three USD facts are added,
                        // and then the local facts are filled depending on the currency.
                        if ( amount.getAmountInUSD() != 0L 
                                ) 
                        {
                            eventFact.add("transaction.current.event.current.transfer.amount.amountInUSD", new Long(amount.getAmountInUSD()));
                            eventFact.add("transaction.current.event.current.transfer.amount.AmountWholeInUSD", 
                                    new Long(amount.getWholeAmountInUSD()));
                            eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmountInUSD", new Double(amount.getDecimalAmountInUSD()));
                            currency = amount.getCurrency();
                            // When the currency is USD or null, the local amount facts are copied
                            // from the USD figures and the currency is set to USD. Example:
                            // amount=0, amountInUSD=1500 and currency null give amount.amount=1500
                            // and currency=USD.
                            if( ((currency !=null)&&("USD".equals(currency))) || currency ==null )
                            {
                                eventFact.add("transaction.current.event.current.transfer.amount.amount", new Long(amount.getAmountInUSD()));
                                eventFact.add("transaction.current.event.current.transfer.amount.AmountWhole", 
                                        new Long(amount.getWholeAmountInUSD()));
                                eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmount", new Double(amount.getDecimalAmountInUSD()));
                                eventFact.add("transaction.current.event.current.transfer.amount.currency", USD_CURRENCY);
                            }
                            else
                            {
                                // For any other currency, the local amount facts are set to zero,
                                // because no local figure is available. A warning is logged.
                                eventFact.add("transaction.current.event.current.transfer.amount.amount",  new Long(0L));
                                eventFact.add("transaction.current.event.current.transfer.amount.AmountWhole",  new Long(0L));
                                eventFact.add("transaction.current.event.current.transfer.amount.DecimalAmount",new Double(0.0));
                                logger.warn("The amount is empty, the AmountInUSD isn't empty but the currency isn't USD.");
                            }
                        }
                    }
                    // Any non-null currency from the Amount is then added as the transfer
                    // currency, in every one of the three cases above.
                    if( (currency = amount.getCurrency()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.amount.currency", currency);
                    }
                }
                sched = transactionData.getSchedule();
                // The schedule, execution speed and medium are each stored by their string value,
                // and only when both the enum object and its value are non-null.
                String schedValue = null;
                if( sched != null &&  (schedValue = sched.getValue()) != null )
                {
                    eventFact.add("transaction.current.event.current.transfer.schedule", schedValue);
                }
                String dueDate = null; 
                // The due date and the estimated delivery date are parsed with DateTimeUtils and
                // omitted when the result is null.
                if( (dueDate = transactionData.getDueDate()) != null )
                {
                    Date date = DateTimeUtils.fromDateString(dueDate);
                    if ( date != null )
                        eventFact.add("transaction.current.event.current.transfer.dueDate",date);
                }
                // The recurring frequency is a primitive and is added for every transaction, so it
                // is present even for one-off transfers, with the getter's default value.
                eventFact.add("transaction.current.event.current.transfer.recurringFreq", 
                        new Integer(transactionData.getRecurringFrequency()));
                execSpeed = transactionData.getExecutionSpeed();
                String execSpeedValue = null;
                if( execSpeed != null && (execSpeedValue = execSpeed.getValue())!=null )
                {
                    eventFact.add("transaction.current.event.current.transfer.executionSpeed", execSpeedValue);
                }       
                String estDeliveryDate = null;
                if( (estDeliveryDate = transactionData.getEstimatedDeliveryDate()) != null )
                {
                    Date date = DateTimeUtils.fromDateString(estDeliveryDate);
                    if ( date != null )
                        eventFact.add("transaction.current.event.current.transfer.estimatedDeliveryDate",date);
                }
                medType = transactionData.getTransferMediumType();
                String medTypeValue = null;
                if( medType != null && (medTypeValue = medType.getValue()) != null )
                {
                    eventFact.add("transaction.current.event.current.transfer.mediumUsed", medTypeValue);
                }
                
                OtherAccountBankType otherAccountBankType = transactionData.getOtherAccountBankType();
                // The other party's bank, ownership type and account type come from the
                // transaction itself, not from the other account's data. Each one is added only
                // when its value passes Utils.isNotNull.
                if ( otherAccountBankType != null && Utils.isNotNull(otherAccountBankType.getValue()) )
                {
                    eventFact.add("transaction.current.event.current.transfer.other.bank", 
                            otherAccountBankType.getValue());
                }
                
                OtherAccountOwnershipType otherAccountOwnershipType = 
                        transactionData.getOtherAccountOwnershipType(); 
                if ( otherAccountOwnershipType != null 
                        && Utils.isNotNull(otherAccountOwnershipType.getValue()) )
                {
                    eventFact.add("transaction.current.event.current.transfer.other.ownership.type", 
                            otherAccountOwnershipType.getValue());
                }
                
                OtherAccountType otherAccountType = 
                        transactionData.getOtherAccountType();
                if ( otherAccountType != null 
                        && Utils.isNotNull(otherAccountType.getValue()) )
                {
                    eventFact.add("transaction.current.event.current.transfer.other.type", 
                            otherAccountType.getValue());
                }
                Amount previousAmount = transactionData.getPreviousAmount();
                // The previous amount is stored under transaction.current.event.previous. Its
                // currency is added only when it passes Utils.isNotNull.
                if ( previousAmount != null )
                {
                    eventFact.add("transaction.current.event.previous.transfer.amount.amount", 
                            new Long( previousAmount.getAmount()));
                    eventFact.add("transaction.current.event.previous.transfer.amount.amountInUSD", 
                            new Long(previousAmount.getAmountInUSD()));
                    
                    String previoudCurrency = previousAmount.getCurrency();
                    if (Utils.isNotNull(previoudCurrency)) {
                        eventFact.add("transaction.current.event.previous.transfer.amount.currency", previoudCurrency);
                    }
                }
                
                acctData = transactionData.getMyAccountData();                          
                // The own-account section: every string attribute is added only when it is
                // non-null. Each date is parsed and added only when parsing succeeds. Each Amount
                // adds amount and amountInUSD, plus the currency when it is present.
                if( acctData != null )
                {
                    String acctNumber = null; 
                    if( (acctNumber = acctData.getAccountNumber()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.id", acctNumber);
                    }
                    
                    // The international account number goes to the short key trx.ownIBAN, not
                    // under the transaction.current path used by the other own-account facts.
                    if ( (acctNumber = acctData.getInternationalAccountNumber()) != null) {
                        eventFact.add("trx.ownIBAN", acctNumber);
                    }
                    
                    String acctName = null; 
                    if( (acctName=acctData.getAccountName()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.name", acctName);
                    }
                    acctType = acctData.getAccountType();
                    String acctTypeVal = null;
                    // Type, ownership and relation type are stored by their enum string value,
                    // each only when both the object and the value are non-null.
                    if( acctType != null && (acctTypeVal = acctType.getValue()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.type", acctTypeVal);
                    }
                    
                    String clntDefAcctType = null;
                    if( (clntDefAcctType = acctData.getClientDefinedAccountType()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.clientDefined.type", 
                                clntDefAcctType);
                    }
                    AccountOwnershipType ownerType = acctData.getAccountOwnershipType();
                    String ownerTypeVal = null;
                    if( ownerType != null && (ownerTypeVal = ownerType.getValue()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.ownership", ownerTypeVal);
                    }
                    AccountRelationType relType = acctData.getAccountRelationType();
                    String relTypeVal = null;
                    if( relType != null && (relTypeVal = relType.getValue()) != null)
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.relationType", relTypeVal);
                    }
                    String nickName = null;
                    if( (nickName = acctData.getAccountNickName()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.nickname", nickName);
                    }
                    String acctCat = null;
                    if( (acctCat = acctData.getAccountCategory()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.category", acctCat);
                    }
                    String acctCountry = null;
                    if( (acctCountry = acctData.getAccountCountry()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.country", acctCountry);
                    }
                    String routeCode = null;
                    if( (routeCode = acctData.getRoutingCode()) != null)
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.routingCode", routeCode);
                    }
                    String refCode = null;
                    if( (refCode = acctData.getReferenceCode()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.referenceCode", refCode);
                    }
                    String swiftCode = null;
                    if( (swiftCode = acctData.getSwiftCode()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.swiftCode", swiftCode);
                    }
                    String acctOpenDate = null;
                    if( (acctOpenDate = acctData.getAccountOpenedDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(acctOpenDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.own.dateOpened", date);
                    }
                    String grantDate = null;
                    if( (grantDate = acctData.getAccountLastCreditGrantDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(grantDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.own.dateLastCreditGrant", date);
                    }
                    // amount and currency are reassigned here from the account's own Amounts. The
                    // transfer amount read at the top of the method is no longer held in these
                    // variables after this point.
                    if( (amount = acctData.getAccountBalance()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.totalAvailableBalance.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.own.totalAvailableBalance.amountInUSD", 
                                new Long(amount.getAmountInUSD())); 
                        if( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.own.totalAvailableBalance.currency",
                                    currency);
                        }
                    }
                    if( (amount = acctData.getAccountCreditLimit()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.totalCreditLimit.amount", 
                                new Long(amount.getAmount())); 
                        eventFact.add("transaction.current.event.current.transfer.own.totalCreditLimit.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.own.totalCreditLimit.currency",
                                    currency);
                        }
                    }
                    if( (amount = acctData.getAccountCreditsUsed()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.totalCreditUsed.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.own.totalCreditUsed.amountInUSD",
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                            eventFact.add("transaction.current.event.current.transfer.own.totalCreditUsed.currency",
                                    currency);   
                    }
                    if( (amount = acctData.getAccountDailyLimit()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.dailyLimit.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.own.dailyLimit.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.own.dailyLimit.currency",
                                    currency);
                        }
                    }
                    // The liquid flag is a primitive, so it is added whenever own-account data
                    // exists, even if the caller never set it.
                    boolean boo = acctData.isLiquid();
                    eventFact.add("transaction.current.event.current.transfer.own.liquid", new Boolean(boo));
                    String liqDate = null;
                    if( (liqDate = acctData.getNextLiquidDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(liqDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.own.dateNextLiquid", date);
                    }
                    if( (amount = acctData.getAccountCreditsTurnover()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.own.creditTurnover.amount", 
                                new Long(amount.getAmount())); 
                        eventFact.add("transaction.current.event.current.transfer.own.creditTurnover.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null )
                        {
                            eventFact.add("transaction.current.event.current.transfer.own.creditTurnover.currency",
                                    currency);
                            
                        }
                    }
                    // The external risk score is always added for an existing own account, as an
                    // Integer.
                    eventFact.add("transaction.current.event.current.transfer.own.extRiskScore", 
                            new Integer(acctData.getExternalRiskScore()));
                }
                otherAcctData = transactionData.getOtherAccountData();
                // The other-account section uses the same patterns as the own account, under
                // transfer.other keys. No account type or ownership type is read here, because
                // those come from the transaction-level values added earlier.
                if( otherAcctData != null )
                {
                    String acctNum = null;
                    if( (acctNum = otherAcctData.getAccountNumber()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.id", acctNum);
                    }
                    
                    // The other account's international number goes to trx.otherIBAN, which
                    // matches the trx.ownIBAN key used for the own account.
                    if ( (acctNum = otherAcctData.getInternationalAccountNumber() ) != null ) {
                        eventFact.add("trx.otherIBAN", acctNum);
                    }
                    
                    String acctName = null;
                    if( (acctName=otherAcctData.getAccountName()) != null )
                    {
                        // The other account's name is stored under the transfer.other.ownership
                        // key.
                        eventFact.add("transaction.current.event.current.transfer.other.ownership", acctName);
                    }
                    String clntDefAcctType = null;
                    if( (clntDefAcctType = otherAcctData.getClientDefinedAccountType()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.clientDefined.type", 
                                clntDefAcctType);
                    }
                    AccountRelationType relType = otherAcctData.getAccountRelationType();
                    String relTypeVal = null;
                    if( relType != null && (relTypeVal = relType.getValue()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.relationType", relTypeVal);
                    }
                    String otherNickName = null;
                    if( (otherNickName = otherAcctData.getAccountNickName()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.nickname", otherNickName);
                    }
                    String otherAcctCat = null;
                    if( (otherAcctCat = otherAcctData.getAccountCategory()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.category", otherAcctCat);
                    }
                    String otherCountry = null;
                    if( (otherCountry = otherAcctData.getAccountCountry()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.country", otherCountry);
                    }
                    String otherRouteCode = null;
                    if( (otherRouteCode = otherAcctData.getRoutingCode()) != null)
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.routingCode", otherRouteCode);
                    }
                    String otherRefCode = null;
                    if( (otherRefCode = otherAcctData.getReferenceCode()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.referenceCode", otherRefCode);
                    }
                    String otherSwiftCode = null;
                    if( (otherSwiftCode = otherAcctData.getSwiftCode()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.swiftCode", otherSwiftCode);
                    }
                    String otherOpenDate = null;
                    if( (otherOpenDate = otherAcctData.getAccountOpenedDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(otherOpenDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.other.dateOpened", date);
                    }
                    String otherAcctGrantDate = null;
                    if( (otherAcctGrantDate = otherAcctData.getAccountLastCreditGrantDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(otherAcctGrantDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.other.dateLastCreditGrant", date);
                    }
                    if( (amount = otherAcctData.getAccountBalance()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.totalAvailableBalance.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.other.totalAvailableBalance.amountInUSD", 
                                new Long(amount.getAmountInUSD())); 
                        if( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.other.totalAvailableBalance.currency",
                                    currency);
                        }
                    }
                    if( (amount = otherAcctData.getAccountCreditLimit()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.totalCreditLimit.amount", 
                                new Long(amount.getAmount())); 
                        eventFact.add("transaction.current.event.current.transfer.other.totalCreditLimit.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.other.totalCreditLimit.currency",
                                    currency);
                        }
                    }
                    if( (amount = otherAcctData.getAccountCreditsUsed()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.totalCreditUsed.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.other.totalCreditUsed.amountInUSD",
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                            eventFact.add("transaction.current.event.current.transfer.other.totalCreditUsed.currency",
                                    currency);   
                    }
                    if( (amount = otherAcctData.getAccountDailyLimit()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.dailyLimit.amount", 
                                new Long(amount.getAmount()));
                        eventFact.add("transaction.current.event.current.transfer.other.dailyLimit.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null)
                        {
                            eventFact.add("transaction.current.event.current.transfer.other.dailyLimit.currency",
                                    currency);
                        }
                    }
                    // As for the own account, the liquid flag and the external risk score are
                    // always added when other-account data exists.
                    boolean boo = otherAcctData.isLiquid();
                    eventFact.add("transaction.current.event.current.transfer.other.liquid", new Boolean(boo));
                    String otherLiqDate = null;
                    if( (otherLiqDate = otherAcctData.getNextLiquidDate()) != null )
                    {
                        Date date = DateTimeUtils.fromDateString(otherLiqDate);
                        if ( date != null )
                            eventFact.add("transaction.current.event.current.transfer.other.dateNextLiquid", date);
                    }
                    if( (amount = otherAcctData.getAccountCreditsTurnover()) != null )
                    {
                        eventFact.add("transaction.current.event.current.transfer.other.creditTurnover.amount", 
                                new Long(amount.getAmount())); 
                        eventFact.add("transaction.current.event.current.transfer.other.creditTurnover.amountInUSD", 
                                new Long(amount.getAmountInUSD()));
                        if ( (currency = amount.getCurrency()) != null )
                        {
                            eventFact.add("transaction.current.event.current.transfer.other.creditTurnover.currency",
                                    currency);
                            
                        }
                    }
                    eventFact.add("transaction.current.event.current.transfer.other.extRiskScore", 
                            new Integer(otherAcctData.getExternalRiskScore()));
                    
                }
            }
            catch (PathException e) {
                String msg = "EventDataInspector.inspectTransactionData("+transactionData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (AccessException e) {
                String msg = "EventDataInspector.inspectTransactionData("+transactionData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }catch (Throwable e) {
                String msg = "EventDataInspector.inspectTransactionData("+transactionData.toString()+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }
        }    
    }
    
    /**
     * Add Client Defined Facts to Rule Engine Facts container.
     * 
     * @param eventData
     * @param fact
     */
    private void inspectClientDefinedFacts(
            EventData eventData, Fact fact) {
        
        // Without a client-defined attribute list, the method returns before the placeholder CDF
        // slots are written, so such events get no CDF facts at all.
        FactList factList = eventData.getClientDefinedAttributeList();
        
        if(factList == null){
            // do nothing
            return;
        }
        
        
        // Maximum number of CDFs allowed per request
        int reMaxCustomFactCount = configService.
                getREMaxCustomFactCount();
        
        // The debug check is done once, before the loop, so that no format strings are built for
        // each fact when debug logging is off.
        boolean debugEnabled = logger.isDebugEnabled();
        // addEmptyCFD then writes one null-valued slot, CDF1 up to CDF<max>, for each allowed
        // fact. The rules therefore always see the full set of slot keys, even when fewer facts
        // are supplied.
        FactServiceImpl factService = (FactServiceImpl)(FactServiceImpl)
                AppContext.getOptionalBean("factService");
        //Add all available CDFs to track count in rules
        addEmptyCFD(factService, fact);
        
        // The placeholders above are already written when this map is built. A list whose fact
        // array is null therefore still leaves all the empty slots in place and then returns at
        // the next check.
        Map<String, ClientDefinedFact> cdfMap = 
                convertClientDefinedFactsToMap(factList.getFact());
        
        if(cdfMap == null || cdfMap.isEmpty()){
            return;
        }
        
        
        //Keep the count of actual CDFs being added to the Fact object
        int i = 0;
        // The map is a HashMap, so facts are visited in no defined order. When more known facts
        // arrive than the cap allows, which ones get the CDF1..CDFn slots and which are left out
        // depends on that order and not on the request order.
        for(String cdfKey : cdfMap.keySet()){
            
            ClientDefinedFact currentCF = cdfMap.get(cdfKey); 
    
            if(currentCF == null){
                continue;
            }
            
            // A fact with a null object wrapper is skipped before the fact service is consulted,
            // and it uses up no slot.
            Object value = currentCF.getObjectWrapper();
            if (null == value) {
                continue;
            }
    
            String name = currentCF.getName();
           try{
                
                // A name unknown to the fact service is logged as an error and uses up no slot.
                // Only known facts advance the slot counter.
                CustomFact customFact = factService.getCustomFactByName(name);
                
                if(customFact != null) {
                    
                    // The counter is incremented for every known fact, including those that end up
                    // over the cap, so that each one can be compared with the limit.
                    i++;
                    //Add CDFs to Facts only while within the allowed maximum
                    if(i <= reMaxCustomFactCount){
                
                        // While under the cap, the slot CDF<i> receives the fact's configured
                        // index and its value, combined by CustomDefinedFactHelper.toString.
                        // Example: with a cap of 3, the first two known facts fill CDF1 and CDF2,
                        // and CDF3 keeps the null placeholder.
                        fact.add(getRECustomFactName(i), 
                                CustomDefinedFactHelper.toString(
                                        customFact.getCustomFactIndex().toString(), value.toString()));
                        
                        // Each admitted fact is also stored by name, under
                        // clientDefinedFacts.value(<name>), with its raw value object. Rules can
                        // then read it without knowing which slot it landed in.
                        StringBuilder sb=new StringBuilder("transaction.current.event.current.clientDefinedFacts.value");
                        sb.append("(");
                        sb.append(name);
                        sb.append(")");
                        fact.add(sb.toString(), value);
                        if(debugEnabled) {
                            logger.debug(String.format(
                                    "Client defined fact [%s=%s] was added to fact container.",
                                    name, value));
                        }
                        
                    } else {
                        
                        // Facts over the cap are dropped with only a debug message. Example: with
                        // a cap of 3 and five known facts, the fourth and fifth are not added.
                        if(debugEnabled) {
                            logger.debug(String.format(
                                  "Client defined fact [%s=%s] was excluded from fact container. " +
                                  "fact exceeds maximun allowed (%s) CDFs per request.", 
                                            name, value, reMaxCustomFactCount));
                        }
                        
                    }
            
                } else {
                    logger.error("The client defined fact : "+name+" wasn't defined in FactService");
                }
               
            } catch (Exception e) {
                // Each fact has its own try block, so an exception from the fact service or from
                // an add logs and alarms for that name only, and the loop continues with the next
                // fact.
                String msg = "EventDataInspector.inspectClientDefinedFacts facts ("+name+") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
            }
        }
       
    }
    
    
    /**
     * Maps the client defined facts by their name.
     * 
     * @param fact
     * @return the facts keyed by name, or null if there are none
     */
    private Map<String, ClientDefinedFact>
        convertClientDefinedFactsToMap(ClientDefinedFact[] fact){
        
        // A null array yields null instead of an empty map. The caller treats both results as
        // "nothing to add".
        if(fact == null){
            return null;
        }
  
        Map <String, ClientDefinedFact> cdfMap = 
                 new HashMap<String,ClientDefinedFact>();
        
        // Facts that share a name overwrite each other, so only the last one with a given name in
        // the array is kept. Example: X=1 followed by X=2 leaves only X=2.
        for(ClientDefinedFact clientDefinedFact : fact) {
            cdfMap.put(clientDefinedFact.getName(), clientDefinedFact);
        }
        
        return cdfMap;
        
    }
    
    /**
     * Add all available CDFs to track count in rules
     * @param factService
     * @param fact
     */
    private void addEmptyCFD(FactServiceImpl factService, Fact fact){
        
      // Maximum number of CDFs allowed per request
      int reMaxCustomFactCount = configService.
              getREMaxCustomFactCount();
      // Kept outside the loop so that the catch can report which slot name was being added when
      // the failure happened.
      String customFactName = null;
      try {
          
        // Slots are numbered from 1, matching the counter in inspectClientDefinedFacts. A cap of
        // zero or less writes no slots. An exception stops the remaining slots, and the ones
        // already written stay in place.
        for(int i = 0; i < reMaxCustomFactCount; i++ ){
            customFactName = getRECustomFactName(i+1);
            fact.add(customFactName, null);
        }
       
      } catch (Exception e) {
          String msg = "EventDataInspector.inspectClientDefinedFacts facts ("+customFactName+") encountered with exception:" + e.getMessage();
          logger.error(msg, e);
          AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,msg);
      }
        
    }
    
    /**
     * Builds the slot key from the number passed in. Example: 3 gives
     * transaction.current.event.current.clientDefinedFacts(CDF3). Callers pass an int, which is
     * boxed to Integer for this parameter.
     */
    private String getRECustomFactName(Integer i){
        
        StringBuilder sb=new StringBuilder("transaction.current.event.current.clientDefinedFacts");
        sb.append("(");
        sb.append("CDF");
        sb.append(i);
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Splits a semicolon-separated id string into a list. Input that fails Utils.isNotNull gives
     * an empty list rather than null, so the fact is always a list.
     */
    private List<String> convertIdsStringToList(String idsList){
        
        List<String> ids = new ArrayList<String>();
        if (Utils.isNotNull(idsList)){
        
            // StringTokenizer skips empty tokens and does not trim spaces. Example: ";a;;b; c"
            // gives the list [a, b, " c"], in which the last element keeps its leading space.
            StringTokenizer st = new StringTokenizer(idsList, ";");
            while (st.hasMoreTokens()){
                String id = (String)st.nextElement();
                ids.add(id);
            }
        }
        return ids;
    }
    
    
}
