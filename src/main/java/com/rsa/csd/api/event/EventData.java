package com.rsa.csd.api.event;

import com.rsa.csd.api.event.attribute.FactList;
import com.rsa.csd.api.event.attribute.stock.StockTradeData;
import com.rsa.csd.api.event.attribute.transaction.TransactionData;
import com.rsa.csd.api.event.attribute.user.UserData;

/**
 * Encapsulates the data for an event.
 *
 */

public class EventData  {
	/**
	 * Every field stays null until its setter is called, so callers must null-check any part they
	 * read.
	 */
	private AuthenticationLevel authenticationLevel;
    /**
     * The list is stored and returned as the same reference, with no copy. Changes made through
     * either the setter's argument or the getter are seen by this event.
     */
    private FactList clientDefinedAttributeList;
	/**
	 * Free-form client type string, kept apart from eventType. Nothing here ties it to
	 * EventType.CLIENT_DEFINED.
	 */
	private String clientDefinedEventType;
	/**
	 * Kept as a raw string; no format is parsed or checked here.
	 */
	private String timeOfOccurrence;
	private String eventDescription;
	private EventType eventType;

	/**
	 * User data is held as a direct reference, so later edits to the passed object show through
	 * this event.
	 */
	private UserData newUserData;
	
	private String eventId;
	private String eventReferenceId;


	/**
	 * Both trade and transaction data may be set at once; nothing here enforces that only one is
	 * present.
	 */
	private StockTradeData stockTradeData;
	private TransactionData transactionData;

	/**
	 * Default constructor.
	 */
	public EventData() {

	}

	/**
	 * Get the authentication level for this event.
	 *
	 * @return AuthenticationLevel object.
	 */
	public AuthenticationLevel getAuthenticationLevel() {
		return authenticationLevel;
	}

	/**
	 * The client’s designated event type string.
	 *
	 * @return Client defined event type.
	 */
	public String getClientDefinedEventType() {
		return clientDefinedEventType;
	}

	/**
	 * The time of the event.
	 *
	 * @return The time of the event.
	 */
	public String getTimeOfOccurrence() {
		return timeOfOccurrence;
	}

	/**
	 * A description of the event.
	 *
	 * @return Description of the event.
	 */
	public String getEventDescription() {
		return eventDescription;
	}

	/**
	 * The type of the event.
	 *
	 * @return The type of the event.
	 */
	public EventType getEventType() {
		return eventType;
	}

	/**
	 * Get the new user data.
	 *
	 * @return UserData object
	 */
	public UserData getNewUserData() {
		return newUserData;
	}

	/**
	 * Stock trade data.
	 *
	 * @return StockTradeData object
	 */
	public StockTradeData getStockTradeData() {
		return stockTradeData;
	}

	/**
	 * Transaction data.
	 *
	 * @return TransactionData object
	 */
	public TransactionData getTransactionData() {
		return transactionData;
	}

	/**
	 * Set authentication level for the event.
	 *
	 * @param authenticationLevel
	 */
	public void setAuthenticationLevel(AuthenticationLevel authenticationLevel) {
		// Stored by reference. Values the AuthenticationLevel setters ignored (Integer.MIN_VALUE)
		// are already dropped by then.
		this.authenticationLevel = authenticationLevel;
	}

	/**
	 * Get the client defined attribute list.
	 *
	 * @return a list of client defined attributes.
	 */
	public FactList getClientDefinedAttributeList() {
		return clientDefinedAttributeList;
	}

	/**
	 * Set client defined attribute.
	 *
	 * @param clientAttrList
	 *            a list of client defined attributes.
	 */
	public void setClientDefinedAttributeList(FactList clientAttrList) {
		clientDefinedAttributeList = clientAttrList;
	}

	/**
	 * Set the time of occurrence.
	 *
	 * @param timeOfOccurrence
	 */
	public void setTimeOfOccurrence(String timeOfOccurrence) {
		this.timeOfOccurrence = timeOfOccurrence;
	}

	/**
	 * Set type of client defined event.
	 *
	 * @param eventType
	 */
	public void setClientDefinedEventType(String eventType) {
		this.clientDefinedEventType = eventType;
	}

	/**
	 * Set event description.
	 *
	 * @param eventDescription
	 */
	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	/**
	 * Set the type of the event.
	 * @param eventType The type of the event.
	 */
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Set the new user data.
	 *
	 * @param newUserData
	 */
	public void setNewUserData(UserData newUserData) {
		this.newUserData = newUserData;
	}

	/**
	 * Set the stock trade data.
	 *
	 * @param stockTradeData
	 */
	public void setStockTradeData(StockTradeData stockTradeData) {
		this.stockTradeData = stockTradeData;
	}

	/**
	 * Set the transaction data.
	 *
	 * @param transactionData a transaction data.
	 */
	public void setTransactionData(TransactionData transactionData) {
		this.transactionData = transactionData;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventReferenceId() {
		return eventReferenceId;
	}

	public void setEventReferenceId(String eventReferenceId) {
		this.eventReferenceId = eventReferenceId;
	}
}
