/*
 * Maps one row of the EVENT_LOG table to a JPA entity that Hibernate reads and writes through its
 * fields, since the @Id and every other mapping annotation sit on fields rather than on getters.
 * The row is keyed by eventId, a string that Hibernate's "uuid" generator fills in, and equals,
 * hashCode and toString all look only at that key. Eleven columns are marked optional=false and
 * are exactly the ones the full constructor takes; every other column is held in a wrapper or
 * reference type, so a NULL reads back as null. The class also declares the named JPQL query
 * GetNewNotification, which joins each notification to its event on both eventId and shortDate,
 * keeps only queue 'CM', and returns eleven-element Object arrays in ascending notificationDate
 * order. Accessors are plain field reads and writes except the four risk score setters, which
 * store 0 in place of null.
 */
package com.rsa.csd.dao.hibernate.domain;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * EventLog entity.
 */

@Entity
@Table(name = "EVENT_LOG")
@NamedQuery(name = "GetNewNotification", query = "SELECT en.notificationId, en.notificationReason, el.eventId,el.orgId,el.userId,el.eventTime, el.policyAction,el.riskScore,el.customMark,el.flagged,el.challengeSuccessful FROM EventNotification en, EventLog el WHERE en.eventId = el.eventId and en.notificationQueue = 'CM' and el.shortDate = en.shortDate ORDER BY en.notificationDate")
public class EventLog implements Serializable {

	/**
	 * Fixes the Java serialization identity of this Serializable class. Changing the number makes
	 * previously serialized EventLog instances fail to deserialize with an InvalidClassException.
	 * Adding or removing fields while keeping the number lets old streams load, with any field
	 * absent from the stream left at its default value.
	 */
	private static final long serialVersionUID = 469824669385344262L;
	// Fields
	@Basic(optional = false)
	@Column(name = "SYS_CREATION_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date sysCreationDate;
	/**
	 * Required timestamp column, mapped like sysCreationDate just above it. TemporalType.TIMESTAMP
	 * keeps both the date and the time of day; with TemporalType.DATE the time part would be
	 * dropped. Nothing in this class fills either value in, so both stay null until a caller sets
	 * them, for example through the full constructor.
	 */
	@Basic(optional = false)
	@Column(name = "LASTMODIFIED")
	@Temporal(TemporalType.TIMESTAMP)
	private Date lastmodified;
	/**
	 * Holds a full timestamp rather than a true/false value, and the column is nullable, so a row
	 * without one loads as null. No method in this class reads, derives or checks it.
	 */
	@Column(name = "DELETE_FLAG")
	@Temporal(TemporalType.TIMESTAMP)
	private Date deleteFlag;
	@Column(name = "SITEID")
	private String siteid;
	/**
	 * Primary key. The generator named system-uuid is declared right here with Hibernate's uuid
	 * strategy, so Hibernate produces a string key on persist and no database sequence or identity
	 * column is involved. equals, hashCode and toString depend only on this field, and
	 * GetNewNotification joins on it as el.eventId, so renaming the Java field also means editing
	 * that query text.
	 */
	@Id
	@Basic(optional = false)
	@Column(name = "EVENT_ID")
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	private String eventId;
	@Column(name = "VERSION")
	private Long version;
	/**
	 * Returned at index 3 of each GetNewNotification row. JPQL refers to it by the Java field name
	 * orgId, while SQL uses the column ORG_ID, so renaming the field breaks the query even though
	 * the column stays the same.
	 */
	@Column(name = "ORG_ID")
	private String orgId;
	/**
	 * Required column, returned at index 4 of each GetNewNotification row. The query names it
	 * el.userId, so this field name and the query text must change together.
	 */
	@Basic(optional = false)
	@Column(name = "USER_ID")
	private String userId;
	/**
	 * loginId and sessionId ride along with the event as nullable text. Neither takes part in
	 * equality, so two instances with different login or session values but the same eventId
	 * compare equal.
	 */
	@Column(name = "LOGIN_ID")
	private String loginId;
	@Column(name = "SESSION_ID")
	private String sessionId;
	/**
	 * Kept as text, so leading zeros survive and no numeric overflow can occur whatever the length
	 * of the value.
	 */
	@Column(name = "USER_ACCT_NUMBER")
	private String userAcctNumber;
	/**
	 * No unique constraint is declared on this column, so two events may carry the same client
	 * transaction id; only eventId identifies a row.
	 */
	@Column(name = "CLIENT_TRX_ID")
	private String clientTrxId;
	/**
	 * Required event timestamp, returned at index 5 of GetNewNotification rows as a
	 * java.util.Date. That query orders by the notification's date, not by this value, so rows
	 * need not come back in eventTime order.
	 */
	@Basic(optional = false)
	@Column(name = "EVENT_TIME")
	@Temporal(TemporalType.TIMESTAMP)
	private Date eventTime;
	/**
	 * Required text that GetNewNotification compares with the notification's own shortDate in
	 * addition to eventId. As a String it is matched by exact text, not as a date, so a
	 * notification whose shortDate differs in any character from this one is left out even when
	 * eventId matches.
	 */
	@Basic(optional = false)
	@Column(name = "SHORT_DATE")
	private String shortDate;
	/**
	 * Primitive long, so it can never be null and starts at 0 on a new instance; preliminaryScore
	 * and riskScore below are primitives too. A NULL in a column mapped to a primitive cannot be
	 * stored in the field, which fits these columns all being marked optional=false.
	 */
	@Basic(optional = false)
	@Column(name = "USER_HASH")
	private long userHash;
	/**
	 * Required string. It is independent of userDefinedEventType below; nothing here derives one
	 * from the other.
	 */
	@Basic(optional = false)
	@Column(name = "EVENT_TYPE")
	private String eventType;
	/**
	 * Nullable companion to eventType in its own column; nothing requires it to be set when
	 * eventType is.
	 */
	@Column(name = "USER_DEFINED_EVENT_TYPE")
	private String userDefinedEventType;
	/**
	 * Free-text nullable column; no length or format is enforced by this class.
	 */
	@Column(name = "EVENT_DESCRIPTION")
	private String eventDescription;
	/**
	 * Required long score, kept apart from riskScore: the two are independent fields and nothing
	 * in this class computes one from the other.
	 */
	@Basic(optional = false)
	@Column(name = "PRELIMINARY_SCORE")
	private long preliminaryScore;
	/**
	 * Primitive int, so it holds only values from -2147483648 to 2147483647 and is 0 on an
	 * instance built with the default or minimal constructor. GetNewNotification returns it at
	 * index 7 as a boxed Integer.
	 */
	@Basic(optional = false)
	@Column(name = "RISK_SCORE")
	private int riskScore;
	/**
	 * externalUserRisk and externalPayeeRisk are nullable Longs, unlike the risk score pairs
	 * below: their setters store null as given, with no coercion to 0.
	 */
	@Column(name = "EXTERNAL_USER_RISK")
	private Long externalUserRisk;
	@Column(name = "EXTERNAL_PAYEE_RISK")
	private Long externalPayeeRisk;
	/**
	 * Four contributor and score pairs, numbered 1 to 4. Each contributor string and its score are
	 * separate columns with no link enforced here, so a score may be present without a contributor
	 * or the reverse.
	 */
	@Column(name = "RISK_1_CONTRIBUTOR")
	private String risk1Contributor;
	/**
	 * The column is nullable, but setRisk1Score never stores null. A NULL read from the table
	 * still arrives as null, because Hibernate writes this field directly and bypasses the setter.
	 */
	@Column(name = "RISK_1_SCORE")
	private Long risk1Score;
	@Column(name = "RISK_2_CONTRIBUTOR")
	private String risk2Contributor;
	/**
	 * Same rule as risk1Score: the setter turns null into 0, while loading from the table can
	 * still leave null here.
	 */
	@Column(name = "RISK_2_SCORE")
	private Long risk2Score;
	@Column(name = "RISK_3_CONTRIBUTOR")
	private String risk3Contributor;
	@Column(name = "RISK_3_SCORE")
	private Long risk3Score;
	@Column(name = "RISK_4_CONTRIBUTOR")
	private String risk4Contributor;
	@Column(name = "RISK_4_SCORE")
	private Long risk4Score;
	/**
	 * Nullable, whereas policyAction below is required, so this mapping allows an event with an
	 * action and no rule id but not one with a rule id and no action.
	 */
	@Column(name = "POLICY_RULE_ID")
	private String policyRuleId;
	/**
	 * Required; returned at index 6 of GetNewNotification rows. The query refers to it as
	 * el.policyAction, so the Java name is part of the query contract.
	 */
	@Basic(optional = false)
	@Column(name = "POLICY_ACTION")
	private String policyAction;
	/**
	 * Parallel pair to policyRuleId and policyAction, stored in separate nullable columns; nothing
	 * here keeps the test pair consistent with the live pair.
	 */
	@Column(name = "TEST_POLICY_RULE_ID")
	private String testPolicyRuleId;
	@Column(name = "TEST_POLICY_ACTION")
	private String testPolicyAction;
	/**
	 * sessionAuthLevel and challengeAuthLevel are nullable Longs with no range checks; any whole
	 * number fits.
	 */
	@Column(name = "SESSION_AUTH_LEVEL")
	private Long sessionAuthLevel;
	@Column(name = "CHALLENGE_AUTH_LEVEL")
	private Long challengeAuthLevel;
	/**
	 * Method names for the challenge are kept as free text; no enumeration restricts the values
	 * stored.
	 */
	@Column(name = "CHALLENGE_AUTH_METHOD")
	private String challengeAuthMethod;
	@Column(name = "CHALLENGE_FALLBACK_METHOD")
	private String challengeFallbackMethod;
	/**
	 * One Character, nullable, returned as the last value (index 10) of GetNewNotification rows. A
	 * NULL column gives null, so unboxing it to char without a check throws NullPointerException.
	 */
	@Column(name = "CHALLENGE_SUCCESSFUL")
	private Character challengeSuccessful;
	/**
	 * A String rather than a Character like challengeSuccessful, so it can hold more than one
	 * character; returned at index 9 of GetNewNotification rows.
	 */
	@Column(name = "FLAGGED")
	private String flagged;
	/**
	 * A one-character code that opens a group with a confidence level, a source string and a
	 * timestamp, each in its own nullable column; this class sets none of them from the others, so
	 * keeping them consistent is up to callers.
	 */
	@Column(name = "RESOLUTION")
	private Character resolution;
	/**
	 * Nullable Long; a missing level is null, not 0, so callers comparing it numerically must
	 * check for null first.
	 */
	@Column(name = "RESOLUTION_CONF_LEVEL")
	private Long resolutionConfLevel ;
	@Column(name = "RESOLUTION_SOURCE")
	private String  resolutionSource;
	/**
	 * Timestamp with time of day, like the other TemporalType.TIMESTAMP fields; null when no value
	 * was stored.
	 */
	@Column(name = "RESOLUTION_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date resolutionDate;
	/**
	 * The cookie, flash cookie and client cookie values sit in three separate text columns;
	 * nothing here compares or merges them.
	 */
	@Column(name = "COOKIE")
	private String cookie;
	@Column(name = "FLASH_COOKIE")
	private String flashCookie;
	@Column(name = "CLIENT_COOKIE")
	private String clientCookie;
	/**
	 * The hash columns are stored as text and never computed in this class, so whatever string the
	 * caller supplies is persisted unchanged.
	 */
	@Column(name = "USER_AGENT_STRING_HASH")
	private String userAgentStringHash;
	@Column(name = "SOFTWARE_FINGERPRINT_HASH")
	private String softwareFingerprintHash;
	@Column(name = "BROWSER_PLUGINS_HASH")
	private String browserPluginsHash;
	@Column(name = "LANGUAGE_HASH")
	private String languageHash;
	@Column(name = "SCREEN_HASH")
	private String screenHash;
	/**
	 * Four language values in separate text columns; no normalization of case or format happens
	 * here.
	 */
	@Column(name = "SYSTEM_LANGUAGE")
	private String systemLanguage;
	@Column(name = "USER_LANGUAGE")
	private String userLanguage;
	@Column(name = "ACCEPT_LANGUAGE")
	private String acceptLanguage;
	@Column(name = "BROWSER_LANGUAGE")
	private String browserLanguage;
	/**
	 * Stored as free text with no conversion to a java.util.TimeZone.
	 */
	@Column(name = "TIMEZONE")
	private String timezone;
	/**
	 * Text column, so both dotted IPv4 and colon-separated IPv6 forms fit without conversion.
	 */
	@Column(name = "IP_ADDRESS")
	private String ipAddress;
	/**
	 * The IP lookup columns are separate strings, and nothing in this class keeps them in step
	 * with ipAddress; changing the address leaves these values as they were.
	 */
	@Column(name = "IP_COUNTRY")
	private String ipCountry;
	@Column(name = "IP_REGION")
	private String ipRegion;
	@Column(name = "IP_CITY")
	private String ipCity;
	@Column(name = "IP_ISP")
	private String ipIsp;
	@Column(name = "IP_OWNER")
	private String ipOwner;
	@Column(name = "IP_CONNECTION_TYPE")
	private String ipConnectionType;
	@Column(name = "IP_ROUTING_TYPE")
	private String ipRoutingType;
	/**
	 * Six nullable account-related timestamps. Each getter returns the very Date object the entity
	 * holds, so changing that object through the returned reference changes the entity's state.
	 */
	@Column(name = "ACCT_OPEN_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date acctOpenDate;
	@Column(name = "OLB_ENROLLMENT_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date olbEnrollmentDate;
	@Column(name = "OLB_PASSWORD_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date olbPasswordDate;
	@Column(name = "ADDRESS_CHANGE_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date addressChangeDate;
	@Column(name = "PHONE_CHANGE_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date phoneChangeDate;
	@Column(name = "EMAIL_CHANGE_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date emailChangeDate;
	/**
	 * BigInteger holds whole numbers only, so no fractional amount can be represented here, while
	 * its unbounded size means large sums cannot overflow.
	 */
	@Column(name = "AMOUNT_ORIGINAL")
	private BigInteger amountOriginal;
	/**
	 * The currency code sits in its own column; amountOriginal and amountUsd are independent
	 * fields and no conversion between them happens in this class.
	 */
	@Column(name = "AMOUNT_CURRENCY")
	private String amountCurrency;
	@Column(name = "AMOUNT_USD")
	private BigInteger amountUsd;
	/**
	 * The external account details are independent nullable text columns; none is validated or
	 * derived from another.
	 */
	@Column(name = "EXT_ACCT_COUNTRY")
	private String extAcctCountry;
	@Column(name = "EXT_ACCT_INTL_CODE")
	private String extAcctIntlCode;
	@Column(name = "EXT_ACCT_ROUTING_CODE")
	private String extAcctRoutingCode;
	/**
	 * Kept as text, so any formatting, leading zeros and letters in the number are stored as
	 * given.
	 */
	@Column(name = "EXT_ACCT_NUMBER")
	private String extAcctNumber;
	@Column(name = "EXT_ACCT_OWNER_NAME")
	private String extAcctOwnerName;
	@Column(name = "EXT_ACCT_OWNER_ADDRESS")
	private String extAcctOwnerAddress;
	@Column(name = "EXT_ACCT_REFERENCE_CODE")
	private String extAcctReferenceCode;
	@Column(name = "EXT_ACCT_COMMENT")
	private String extAcctComment;
	/**
	 * Free-text schedule; no parsing into dates happens here.
	 */
	@Column(name = "TRX_SCHEDULE")
	private String trxSchedule;
	/**
	 * Full timestamp, nullable; kept apart from the textual trxSchedule.
	 */
	@Column(name = "TRX_DUE_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date trxDueDate;
	@Column(name = "TRX_EXECUTION_SPEED")
	private String trxExecutionSpeed;
	@Column(name = "TRX_MEDIUM")
	private String trxMedium;
	/**
	 * Trade details follow: type, share count, price type, upper and lower prices and stock data.
	 */
	@Column(name = "TRADE_TYPE")
	private String tradeType;
	/**
	 * The share count is text, not a number, so it is neither range-checked nor usable in numeric
	 * comparisons without parsing.
	 */
	@Column(name = "TRADE_NUM_SHARES")
	private String tradeNumShares;
	@Column(name = "TRADE_PRICE_TYPE")
	private String tradePriceType;
	/**
	 * Upper and lower price each come as an original amount, a currency and a USD amount, all
	 * whole-number BigIntegers or text; the three are set separately and not reconciled here.
	 */
	@Column(name = "TRADE_UPPER_PRICE_ORIGINAL")
	private BigInteger tradeUpperPriceOriginal;
	@Column(name = "TRADE_UPPER_PRICE_CURRENCY")
	private String tradeUpperPriceCurrency;
	@Column(name = "TRADE_UPPER_PRICE_USD")
	private BigInteger tradeUpperPriceUsd;
	@Column(name = "TRADE_LOWER_PRICE_ORIGINAL")
	private BigInteger tradeLowerPriceOriginal;
	@Column(name = "TRADE_LOWER_PRICE_CURRENCY")
	private String tradeLowerPriceCurrency;
	@Column(name = "TRADE_LOWER_PRICE_USD")
	private BigInteger tradeLowerPriceUsd;
	/**
	 * Free-text symbol; no lookup or case change happens in this class.
	 */
	@Column(name = "STOCK_SYMBOL")
	private String stockSymbol;
	/**
	 * Whole-number BigIntegers, so averages that have a fractional part cannot be represented
	 * exactly.
	 */
	@Column(name = "STOCK_AVERAGE_VOLUME")
	private BigInteger stockAverageVolume;
	@Column(name = "STOCK_AVERAGE_PRICE_USD")
	private BigInteger stockAveragePriceUsd;
	/**
	 * channelIndicator and its description are separate text columns, also separate from
	 * clientChannelIndicator further down.
	 */
	@Column(name = "CHANNEL_INDICATOR")
	private String channelIndicator;
	@Column(name = "CHANNEL_INDICATOR_DESC")
	private String channelIndicatorDesc;
	/**
	 * A nullable Character, so three states are possible: a stored character, or null when the
	 * column is NULL.
	 */
	@Column(name = "IS_DEVICE_BOUND")
	private Character isDeviceBound;
	/**
	 * Character like isDeviceBound; unboxing a null value to char throws NullPointerException.
	 */
	@Column(name = "IS_FRAUD_SUSPECT")
	private Character isFraudSuspect;
	@Column(name = "FRAUD_SUSPECT_DATE")
	private String fraudSuspectDate;
	/**
	 * The score is text rather than a number, so numeric comparisons on it need parsing by the
	 * caller.
	 */
	@Column(name = "CALC_USER_RISK_SCORE")
	private String calcUserRiskScore;
	/**
	 * Nullable text; no values are defined or checked in this class.
	 */
	@Column(name = "USER_PERSISTENT")
	private String userPersistent;
	/**
	 * Text column, independent of the other external account fields above.
	 */
	@Column(name = "EXT_ACCT_TYPE")
	private String extAcctType;
	/**
	 * Numbered string columns whose Java suffix always equals the column suffix; the series
	 * continues with cdfS11 to cdfS40 further down, so look a column up by its number rather than
	 * its place in the list.
	 */
	@Column(name = "CDF_S_1")
	private String cdfS1;
	@Column(name = "CDF_S_2")
	private String cdfS2;
	@Column(name = "CDF_S_3")
	private String cdfS3;
	@Column(name = "CDF_S_4")
	private String cdfS4;
	@Column(name = "CDF_S_5")
	private String cdfS5;
	@Column(name = "CDF_S_6")
	private String cdfS6;
	@Column(name = "CDF_S_7")
	private String cdfS7;
	@Column(name = "CDF_S_8")
	private String cdfS8;
	@Column(name = "CDF_S_9")
	private String cdfS9;
	@Column(name = "CDF_S_10")
	private String cdfS10;
	/**
	 * Numbered string columns; each field name's number matches its DATA_S_ column number, so find
	 * a column by that number rather than by counting fields.
	 */
	@Column(name = "DATA_S_1")
	private String dataS1;
	@Column(name = "DATA_S_2")
	private String dataS2;
	@Column(name = "DATA_S_3")
	private String dataS3;
	@Column(name = "DATA_S_4")
	private String dataS4;
	@Column(name = "DATA_S_5")
	private String dataS5;
	@Column(name = "DATA_S_6")
	private String dataS6;
	@Column(name = "DATA_S_7")
	private String dataS7;
	@Column(name = "DATA_S_8")
	private String dataS8;
	@Column(name = "DATA_S_9")
	private String dataS9;
	@Column(name = "DATA_S_10")
	private String dataS10;
	@Column(name = "DATA_S_11")
	private String dataS11;
	@Column(name = "DATA_S_12")
	private String dataS12;
	@Column(name = "DATA_S_13")
	private String dataS13;
	@Column(name = "DATA_S_14")
	private String dataS14;
	@Column(name = "DATA_S_15")
	private String dataS15;
	@Column(name = "DATA_S_16")
	private String dataS16;
	@Column(name = "DATA_S_17")
	private String dataS17;
	@Column(name = "DATA_S_18")
	private String dataS18;
	@Column(name = "DATA_S_19")
	private String dataS19;
	@Column(name = "DATA_S_20")
	private String dataS20;
	@Column(name = "DATA_S_21")
	private String dataS21;
	@Column(name = "DATA_S_22")
	private String dataS22;
	@Column(name = "DATA_S_23")
	private String dataS23;
	@Column(name = "DATA_S_24")
	private String dataS24;
	@Column(name = "DATA_S_28")
	private String dataS28;
	@Column(name = "DATA_S_29")
	private String dataS29;
	@Column(name = "DATA_S_30")
	private String dataS30;
	@Column(name = "DATA_S_31")
	private String dataS31;
	@Column(name = "DATA_S_32")
	private String dataS32;
	@Column(name = "DATA_S_33")
	private String dataS33;
	@Column(name = "DATA_S_34")
	private String dataS34;
	@Column(name = "DATA_S_35")
	private String dataS35;
	@Column(name = "DATA_S_37")
	private String dataS37;
	@Column(name = "DATA_S_38")
	private String dataS38;
	@Column(name = "DATA_S_39")
	private String dataS39;
	@Column(name = "DATA_S_40")
	private String dataS40;
	@Column(name = "DATA_S_41")
	private String dataS41;
	@Column(name = "DATA_S_42")
	private String dataS42;
	@Column(name = "DATA_S_43")
	private String dataS43;
	@Column(name = "DATA_S_44")
	private String dataS44;
	@Column(name = "DATA_S_45")
	private String dataS45;
	@Column(name = "DATA_S_46")
	private String dataS46;
	@Column(name = "DATA_S_47")
	private String dataS47;
	@Column(name = "DATA_S_48")
	private String dataS48;
	@Column(name = "DATA_S_49")
	private String dataS49;
	@Column(name = "DATA_S_54")
	private String dataS54;
	@Column(name = "DATA_S_56")
	private String dataS56;
	@Column(name = "DATA_S_59")
	private String dataS59;
	@Column(name = "DATA_S_60")
	private String dataS60;
	@Column(name = "DATA_S_61")
	private String dataS61;
	@Column(name = "DATA_S_62")
	private String dataS62;
	@Column(name = "DATA_S_63")
	private String dataS63;
	@Column(name = "DATA_S_64")
	private String dataS64;
	@Column(name = "DATA_S_65")
	private String dataS65;
	@Column(name = "DATA_S_66")
	private String dataS66;
	@Column(name = "DATA_S_67")
	private String dataS67;
	@Column(name = "DATA_S_68")
	private String dataS68;
	@Column(name = "DATA_S_69")
	private String dataS69;
	@Column(name = "DATA_S_70")
	private String dataS70;
	@Column(name = "DATA_S_71")
	private String dataS71;
	@Column(name = "DATA_S_72")
	private String dataS72;
	@Column(name = "DATA_S_73")
	private String dataS73;
	@Column(name = "DATA_S_74")
	private String dataS74;
	@Column(name = "DATA_S_77")
	private String dataS77;
	@Column(name = "DATA_S_78")
	private String dataS78;
	@Column(name = "DATA_S_80")
	private String dataS80;
	@Column(name = "DATA_S_81")
	private String dataS81;
	@Column(name = "DATA_S_82")
	private String dataS82;
	@Column(name = "DATA_S_83")
	private String dataS83;
	/**
	 * Numbered nullable Long columns; each field's number matches its DATA_I_ column number.
	 * Unboxing one that is null to long throws NullPointerException.
	 */
	@Column(name = "DATA_I_1")
	private Long dataI1;
	@Column(name = "DATA_I_2")
	private Long dataI2;
	@Column(name = "DATA_I_3")
	private Long dataI3;
	@Column(name = "DATA_I_4")
	private Long dataI4;
	@Column(name = "DATA_I_5")
	private Long dataI5;
	@Column(name = "DATA_I_6")
	private Long dataI6;
	@Column(name = "DATA_I_7")
	private Long dataI7;
	@Column(name = "DATA_I_8")
	private Long dataI8;
	@Column(name = "DATA_I_9")
	private Long dataI9;
	@Column(name = "DATA_I_10")
	private Long dataI10;
	@Column(name = "DATA_I_11")
	private Long dataI11;
	@Column(name = "DATA_I_12")
	private Long dataI12;
	@Column(name = "DATA_I_13")
	private Long dataI13;
	@Column(name = "DATA_I_14")
	private Long dataI14;
	@Column(name = "DATA_I_15")
	private Long dataI15;
	@Column(name = "DATA_I_16")
	private Long dataI16;
	@Column(name = "DATA_I_17")
	private Long dataI17;
	@Column(name = "DATA_I_18")
	private Long dataI18;
	@Column(name = "DATA_I_19")
	private Long dataI19;
	@Column(name = "DATA_I_20")
	private Long dataI20;
	@Column(name = "DATA_I_21")
	private Long dataI21;
	@Column(name = "DATA_I_22")
	private Long dataI22;
	@Column(name = "DATA_I_23")
	private Long dataI23;
	@Column(name = "DATA_I_24")
	private Long dataI24;
	/**
	 * Unlike their Long neighbours, these three are BigInteger, so code treating every dataI field
	 * as Long fails here; dataI72 to dataI74 follow the same pattern.
	 */
	@Column(name = "DATA_I_25")
	private BigInteger dataI25;
	@Column(name = "DATA_I_26")
	private BigInteger dataI26;
	@Column(name = "DATA_I_27")
	private BigInteger dataI27;
	/**
	 * The series returns to Long from this field on.
	 */
	@Column(name = "DATA_I_28")
	private Long dataI28;
	@Column(name = "DATA_I_29")
	private Long dataI29;
	@Column(name = "DATA_I_30")
	private Long dataI30;
	@Column(name = "DATA_I_31")
	private Long dataI31;
	@Column(name = "DATA_I_32")
	private Long dataI32;
	@Column(name = "DATA_I_33")
	private Long dataI33;
	@Column(name = "DATA_I_34")
	private Long dataI34;
	@Column(name = "DATA_I_35")
	private Long dataI35;
	@Column(name = "DATA_I_36")
	private Long dataI36;
	@Column(name = "DATA_I_37")
	private Long dataI37;
	@Column(name = "DATA_I_38")
	private Long dataI38;
	@Column(name = "DATA_I_39")
	private Long dataI39;
	@Column(name = "DATA_I_40")
	private Long dataI40;
	@Column(name = "DATA_I_41")
	private Long dataI41;
	@Column(name = "DATA_I_42")
	private Long dataI42;
	@Column(name = "DATA_I_43")
	private Long dataI43;
	@Column(name = "DATA_I_44")
	private Long dataI44;
	@Column(name = "DATA_I_45")
	private Long dataI45;
	@Column(name = "DATA_I_46")
	private Long dataI46;
	@Column(name = "DATA_I_47")
	private Long dataI47;
	@Column(name = "DATA_I_48")
	private Long dataI48;
	@Column(name = "DATA_I_49")
	private Long dataI49;
	@Column(name = "DATA_I_50")
	private Long dataI50;
	@Column(name = "DATA_I_51")
	private Long dataI51;
	@Column(name = "DATA_I_52")
	private Long dataI52;
	@Column(name = "DATA_I_53")
	private Long dataI53;
	@Column(name = "DATA_I_54")
	private Long dataI54;
	@Column(name = "DATA_I_55")
	private Long dataI55;
	@Column(name = "DATA_I_56")
	private Long dataI56;
	@Column(name = "DATA_I_57")
	private Long dataI57;
	@Column(name = "DATA_I_58")
	private Long dataI58;
	@Column(name = "DATA_I_59")
	private Long dataI59;
	@Column(name = "DATA_I_60")
	private Long dataI60;
	@Column(name = "DATA_I_61")
	private Long dataI61;
	@Column(name = "DATA_I_62")
	private Long dataI62;
	@Column(name = "DATA_I_63")
	private Long dataI63;
	@Column(name = "DATA_I_64")
	private Long dataI64;
	@Column(name = "DATA_I_65")
	private Long dataI65;
	@Column(name = "DATA_I_66")
	private Long dataI66;
	@Column(name = "DATA_I_67")
	private Long dataI67;
	@Column(name = "DATA_I_68")
	private Long dataI68;
	@Column(name = "DATA_I_69")
	private Long dataI69;
	@Column(name = "DATA_I_70")
	private Long dataI70;
	@Column(name = "DATA_I_71")
	private Long dataI71;
	/**
	 * BigInteger again for dataI72 to dataI74, matching dataI25 to dataI27; the Long type resumes
	 * at dataI75.
	 */
	@Column(name = "DATA_I_72")
	private BigInteger dataI72;
	@Column(name = "DATA_I_73")
	private BigInteger dataI73;
	@Column(name = "DATA_I_74")
	private BigInteger dataI74;
	/**
	 * Long from here to dataI81.
	 */
	@Column(name = "DATA_I_75")
	private Long dataI75;
	@Column(name = "DATA_I_76")
	private Long dataI76;
	@Column(name = "DATA_I_77")
	private Long dataI77;
	@Column(name = "DATA_I_78")
	private Long dataI78;
	@Column(name = "DATA_I_79")
	private Long dataI79;
	@Column(name = "DATA_I_80")
	private Long dataI80;
	@Column(name = "DATA_I_81")
	private Long dataI81;
	/**
	 * Free text naming the model; nothing in the class uses it to choose behaviour.
	 */
	@Column(name = "RISK_MODEL")
	private String riskModel;
	/**
	 * Nullable Character returned at index 8 of GetNewNotification rows, so a row's eighth index
	 * may hold null.
	 */
	@Column(name = "CUSTOM_MARK")
	private Character customMark;
	/**
	 * Nullable Character that belongs with the resolution group above, though declared here; it is
	 * set on its own, not together with them.
	 */
	@Column(name = "RESOLUTION_LAST_ORIGIN")
	private Character resolutionLastOrigin;
	/**
	 * The challenge failure reason and the device bind and unbind fields are nullable text columns
	 * with no fixed value set.
	 */
	@Column(name = "CHALLENGE_FAILED_REASON")
	private String	challengeFailedReason;
	/**
	 * Kept as text, not a boolean, so the stored string is exactly what the caller set.
	 */
	@Column(name = "DEVICE_BOUND_NOTIFICATION")
	private String	deviceBoundNotification;
	@Column(name = "DEVICE_UNBIND_REASON")
	private String	deviceUnbindReason;
	/**
	 * These is* fields are Strings, not Booleans, so readers compare text, and a NULL column gives
	 * null rather than false.
	 */
	@Column(name = "IS_FLASH_VALID")
	private String	isFlashValid;
	@Column(name = "IS_COOKIE_VALID")
	private String	isCookieValid;
	/**
	 * Nullable Long, kept apart from riskScore and preliminaryScore; no score is computed from it
	 * here.
	 */
	@Column(name = "DEVICE_RISK_SCORE")
	private Long	deviceRiskScore;
	/**
	 * Text flag like the others; null when the column is NULL.
	 */
	@Column(name = "IS_SILENT_MODE")
	private String	isSilentMode;
	/**
	 * The match flags for user agent, cookie, HTTP accept, browser, display, software, languages,
	 * timezone, flash, IP and IP classes are each a separate nullable String column.
	 */
	@Column(name = "IS_USERAGENT_MATCHED")
	private String	isUseragentMatched;
	@Column(name = "IS_COOKIE_MATCHED")
	private String	isCookieMatched;
	@Column(name = "IS_HTTPACCEPT_MATCHED")
	private String	isHttpacceptMatched;
	@Column(name = "IS_BROWSER_MATCHED")
	private String	isBrowserMatched;
	@Column(name = "IS_BROWSER_LANG_MATCHED")
	private String	isBrowserLangMatched;
	@Column(name = "IS_DISPLAY_MATCHED")
	private String	isDisplayMatched;
	@Column(name = "IS_SOFTWARE_MATCHED")
	private String	isSoftwareMatched;
	@Column(name = "IS_SYSTEM_LANG_MATCHED")
	private String	isSystemLangMatched;
	@Column(name = "IS_TIMEZONE_MATCHED")
	private String	isTimezoneMatched;
	@Column(name = "IS_USER_LANG_MATCHED")
	private String	isUserLangMatched;
	@Column(name = "IS_FLASH_MATCHED")
	private String	isFlashMatched;
	@Column(name = "IS_IP_MATCHED")
	private String	isIpMatched;
	/**
	 * Three text flags for the class A, B and C matches; each column is independent of
	 * isIpMatched.
	 */
	@Column(name = "IS_CLASS_A_MATCHED")
	private String	isClassAMatched;
	@Column(name = "IS_CLASS_B_MATCHED")
	private String	isClassBMatched;
	@Column(name = "IS_CLASS_C_MATCHED")
	private String	isClassCMatched;
	/**
	 * The two recovered-id values are text columns set independently.
	 */
	@Column(name = "DEVICE_ID_RECOVERED")
	private String	deviceIdRecovered;
	@Column(name = "DEVICE_ID_RECOVERED_BOUND")
	private String	deviceIdRecoveredBound;
	/**
	 * Nullable text; nothing in this class writes it automatically.
	 */
	@Column(name = "PROFILE_CHANGE_BY")
	private String  profileChangeBy;
	/**
	 * Long columns dataI82 to dataI97 follow the same numbering rule as the earlier dataI series.
	 */
	@Column(name = "DATA_I_82")
	private Long dataI82;
	@Column(name = "DATA_I_83")
	private Long dataI83;
	@Column(name = "DATA_I_84")
	private Long dataI84;
	@Column(name = "DATA_I_85")
	private Long dataI85;
	@Column(name = "DATA_I_86")
	private Long dataI86;
	@Column(name = "DATA_I_87")
	private Long dataI87;
	@Column(name = "DATA_I_88")
	private Long dataI88;
	@Column(name = "DATA_I_89")
	private Long dataI89;
	@Column(name = "DATA_I_90")
	private Long dataI90;
	@Column(name = "DATA_I_91")
	private Long dataI91;
	@Column(name = "DATA_I_92")
	private Long dataI92;
	@Column(name = "DATA_I_93")
	private Long dataI93;
	@Column(name = "DATA_I_94")
	private Long dataI94;
	@Column(name = "DATA_I_95")
	private Long dataI95;
	@Column(name = "DATA_I_96")
	private Long dataI96;
	@Column(name = "DATA_I_97")
	private Long dataI97;
	/**
	 * Integer rather than Long, so these four values are limited to the 32-bit int range.
	 */
	@Column(name = "EFN_COOKIE")
	private Integer efnCookie;
	@Column(name = "EFN_FLASH")
	private Integer efnFlash;
	@Column(name = "EFN_DEV")
	private Integer efnDev;
	@Column(name = "EFN_PAYEE")
	private Integer efnPayee;
	/**
	 * Text rather than a boolean, so the stored string is returned exactly.
	 */
	@Column(name = "IS_SESSION_HIJACKED")
	private String isSessionHijacked;
	/**
	 * Nullable Long, independent of the other scores in this class.
	 */
	@Column(name = "STATIC_SCORE")
	private Long staticScore;
	/**
	 * Short, so it holds only -32768 to 32767; a larger value cannot be stored without truncation
	 * on the Java side.
	 */
	@Column(name = "SCORE_TIE_BREAKER")
	private Short  scoreTieBreaker;
	/**
	 * dataI98 to dataI102 continue the Long series with matching column numbers.
	 */
	@Column(name = "DATA_I_98")
	private Long dataI98;
	@Column(name = "DATA_I_99")
	private Long dataI99;
	@Column(name = "DATA_I_100")
	private Long dataI100;
	@Column(name = "DATA_I_101")
	private Long dataI101;
	@Column(name = "DATA_I_102")
	private Long dataI102;
	/**
	 * More DATA_S_ columns; their numbering matches the field names, interleaved with the age
	 * fields.
	 */
	@Column(name = "DATA_S_76")
	private String dataS76;
	@Column(name = "DATA_S_79")
	private String dataS79;
	@Column(name = "DATA_S_84")
	private String dataS84;
	@Column(name = "DATA_S_85")
	private String dataS85;
	@Column(name = "DATA_S_86")
	private String dataS86;
	@Column(name = "DATA_S_92")
	private String dataS92;
	@Column(name = "DATA_S_93")
	private String dataS93;
	/**
	 * Nullable Long; an absent age is null, not 0.
	 */
	@Column(name = "COOKIE_AGE")
	private Long cookieAge;
	@Column(name = "DATA_S_95")
	private String dataS95;
	@Column(name = "DATA_S_96")
	private String dataS96;
	/**
	 * Long like cookieAge, stored in its own column and not derived from it.
	 */
	@Column(name = "MOBILE_AGE")
	private Long mobileAge;
	@Column(name = "DATA_S_98")
	private String dataS98;
	@Column(name = "DATA_S_99")
	private String dataS99;
	@Column(name = "DATA_S_100")
	private String dataS100;
	@Column(name = "DATA_S_101")
	private String dataS101;
	@Column(name = "DATA_S_102")
	private String dataS102;
	@Column(name = "DATA_S_103")
	private String dataS103;
	@Column(name = "DATA_S_104")
	private String dataS104;
	@Column(name = "DATA_S_105")
	private String dataS105;
	@Column(name = "DATA_S_106")
	private String dataS106;
	@Column(name = "DATA_S_107")
	private String dataS107;
	@Column(name = "DATA_S_108")
	private String dataS108;
	@Column(name = "DATA_S_109")
	private String dataS109;
	@Column(name = "DATA_S_110")
	private String dataS110;
	@Column(name = "DATA_S_111")
	private String dataS111;
	@Column(name = "DATA_S_112")
	private String dataS112;
	@Column(name = "DATA_S_113")
	private String dataS113;
	@Column(name = "DATA_S_114")
	private String dataS114;
	/**
	 * Text flag; kept separate from testPolicyRuleId and testPolicyAction.
	 */
	@Column(name = "TEST_RULE_FLAG")
	private String testRuleFlag;
	/**
	 * dataI103 to dataI111 continue the Long series.
	 */
	@Column(name = "DATA_I_103")
	private Long dataI103;
	@Column(name = "DATA_I_104")
	private Long dataI104;
	@Column(name = "DATA_I_105")
	private Long dataI105;
	@Column(name = "DATA_I_106")
	private Long dataI106;
	@Column(name = "DATA_I_107")
	private Long dataI107;
	@Column(name = "DATA_I_108")
	private Long dataI108;
	@Column(name = "DATA_I_109")
	private Long dataI109;
	@Column(name = "DATA_I_110")
	private Long dataI110;
	@Column(name = "DATA_I_111")
	private Long dataI111;
	/**
	 * Nullable Long, interleaved with the dataI fields but not part of their numbering.
	 */
	@Column(name = "DFP_AGE")
	private Long dfpAge;
	@Column(name = "DATA_I_112")
	private Long dataI112;
	@Column(name = "DATA_I_113")
	private Long dataI113;
	@Column(name = "DATA_I_114")
	private Long dataI114;
	@Column(name = "DATA_I_115")
	private Long dataI115;
	@Column(name = "DATA_I_116")
	private Long dataI116;
	@Column(name = "DATA_I_117")
	private Long dataI117;
	@Column(name = "DATA_I_118")
	private Long dataI118;
	@Column(name = "DATA_I_119")
	private Long dataI119;
	@Column(name = "DATA_I_120")
	private Long dataI120;
	@Column(name = "DATA_I_121")
	private Long dataI121;
	@Column(name = "DATA_I_122")
	private Long dataI122;
	@Column(name = "DATA_I_123")
	private Long dataI123;
	@Column(name = "DATA_I_124")
	private Long dataI124;
	@Column(name = "DATA_I_125")
	private Long dataI125;
	@Column(name = "DATA_I_129")
	private Long dataI129;
	@Column(name = "DATA_I_130")
	private Long dataI130;
	@Column(name = "DATA_I_131")
	private Long dataI131;
	@Column(name = "DATA_I_132")
	private Long dataI132;
	@Column(name = "DATA_I_133")
	private Long dataI133;
	@Column(name = "DATA_I_134")
	private Long dataI134;
	@Column(name = "DATA_I_139")
	private Long dataI139;
	@Column(name = "DATA_I_140")
	private Long dataI140;
	/**
	 * Counts for two time windows are stored in separate columns; nothing here checks that the
	 * 30-day value is at least the 10-day one.
	 */
	@Column(name = "USER_NUM_WEB_ISP_10D")
	private Long userNumWebIsp10d;
	@Column(name = "USER_NUM_WEB_ISP_30D")
	private Long userNumWebIsp30d;
	@Column(name = "DATA_I_141")
	private Long dataI141;
	@Column(name = "DATA_I_142")
	private Long dataI142;
	@Column(name = "DATA_I_143")
	private Long dataI143;
	/**
	 * Same pair of windows for the mobile counts, again independent columns.
	 */
	@Column(name = "USER_NUM_MOBILE_ISP_10D")
	private Long userNumMobileIsp10d;
	@Column(name = "USER_NUM_MOBILE_ISP_30D")
	private Long userNumMobileIsp30d;
	@Column(name = "DATA_I_144")
	private Long dataI144;
	@Column(name = "DATA_I_145")
	private Long dataI145;
	@Column(name = "DATA_I_146")
	private Long dataI146;
	@Column(name = "DATA_I_147")
	private Long dataI147;
	@Column(name = "DATA_I_148")
	private Long dataI148;
	@Column(name = "DATA_I_149")
	private Long dataI149;
	@Column(name = "DATA_I_150")
	private Long dataI150;
	@Column(name = "DATA_I_151")
	private Long dataI151;
	@Column(name = "DATA_I_152")
	private Long dataI152;
	@Column(name = "DATA_I_153")
	private Long dataI153;
	@Column(name = "DATA_I_154")
	private Long dataI154;
	@Column(name = "DATA_I_155")
	private Long dataI155;
	@Column(name = "DATA_I_156")
	private Long dataI156;
	@Column(name = "DATA_I_157")
	private Long dataI157;
	@Column(name = "DATA_I_158")
	private Long dataI158;
	@Column(name = "DATA_I_159")
	private Long dataI159;
	@Column(name = "DATA_I_160")
	private Long dataI160;
	@Column(name = "DATA_I_161")
	private Long dataI161;
	@Column(name = "DATA_I_162")
	private Long dataI162;
	@Column(name = "DATA_I_163")
	private Long dataI163;
	@Column(name = "DATA_I_164")
	private Long dataI164;
	@Column(name = "DATA_I_165")
	private Long dataI165;
	@Column(name = "DATA_I_166")
	private Long dataI166;
	@Column(name = "DATA_I_167")
	private Long dataI167;
	@Column(name = "DATA_I_168")
	private Long dataI168;
	@Column(name = "DATA_I_169")
	private Long dataI169;
	@Column(name = "DATA_I_170")
	private Long dataI170;
	@Column(name = "DATA_I_172")
	private Long dataI172;
	@Column(name = "DATA_I_173")
	private Long dataI173;
	@Column(name = "DATA_I_174")
	private Long dataI174;
	@Column(name = "DATA_I_175")
	private Long dataI175;
	@Column(name = "DATA_I_176")
	private Long dataI176;
	@Column(name = "DATA_I_177")
	private Long dataI177;
	@Column(name = "DATA_I_178")
	private Long dataI178;
	@Column(name = "DATA_I_179")
	private Long dataI179;
	/**
	 * A separate column from channelIndicator; the two are not synchronized.
	 */
	@Column(name = "CLIENT_CHANNEL_INDICATOR")
	private String clientChannelIndicator;
	/**
	 * Whole-number BigIntegers for distance, speed and age, so fractional values cannot be
	 * represented.
	 */
	@Column(name = "GEODISTANCE")
	private BigInteger geodistance;
	@Column(name = "GROUNDSPEED")
	private BigInteger groundspeed;
	/**
	 * Kept apart from groundspeed; nothing here derives the final value from the raw one.
	 */
	@Column(name = "GROUNDSPEED_FINAL")
	private BigInteger groundspeedFinal;
	@Column(name = "GEODATA_AGE")
	private BigInteger geodataAge;
	/**
	 * Operating system and browser details are plain text columns with no parsing.
	 */
	@Column(name = "OPERATING_SYSTEM")
	private String operatingSystem;
	@Column(name = "BROWSER_TYPE")
	private String browserType;
	@Column(name = "BROWSER_VERSION")
	private String browserVersion;
	/**
	 * Page identifiers are text; webPageId and browserPageIdKey are set independently.
	 */
	@Column(name = "WEB_PAGE_ID")
	private String webPageId;
	@Column(name = "BROWSER_PAGE_ID_KEY")
	private String browserPageIdKey;
	/**
	 * Blacklist flags are text, not booleans, so readers compare exact strings.
	 */
	@Column(name = "WEB_INPUT_IN_BLACKLIST")
	private String webInputInBlacklist;
	@Column(name = "WEB_IFRAME_IN_BLACKLIST")
	private String webIframeInBlacklist;
	@Column(name = "WEB_JS_FUNC_IN_BLACKLIST")
	private String webJsFuncInBlacklist;
	/**
	 * Text flag; null when absent.
	 */
	@Column(name = "WEB_JS_FUNC_IS_TRUNCATED")
	private String webJsFuncIsTruncated;
	/**
	 * Free text naming the activity type.
	 */
	@Column(name = "WEB_ACTIVITY_TYPE")
	private String webActivityType;
	/**
	 * For inputs, iframes and JS functions the same pattern repeats: a Long count, a Long diff, a
	 * Short frequency, a Long names key, a Short low-frequency value and a Long per-user diff.
	 */
	@Column(name = "WEB_INPUT_COUNT")
	private Long webInputCount;
	@Column(name = "WEB_INPUT_COUNT_DIFF")
	private Long webInputCountDiff;
	/**
	 * Short, so it holds at most 32767; the frequencies are narrower than the Long counts beside
	 * them.
	 */
	@Column(name = "WEB_INPUT_COUNT_FREQ")
	private Short webInputCountFreq;
	/**
	 * The names key is a Long, not text, so it compares numerically.
	 */
	@Column(name = "WEB_INPUT_NAMES_KEY")
	private Long webInputNamesKey;
	@Column(name = "WEB_INPUT_NAMES_LOW_FREQ")
	private Short webInputNamesLowFreq;
	@Column(name = "WEB_USER_INPUT_COUNT_DIFF")
	private Long webUserInputCountDiff;
	@Column(name = "WEB_IFRAME_COUNT")
	private Long webIframeCount;
	@Column(name = "WEB_IFRAME_COUNT_DIFF")
	private Long webIframeCountDiff;
	@Column(name = "WEB_IFRAME_COUNT_FREQ")
	private Short webIframeCountFreq;
	@Column(name = "WEB_IFRAME_NAMES_KEY")
	private Long webIframeNamesKey;
	@Column(name = "WEB_IFRAME_NAMES_LOW_FREQ")
	private Short webIframeNamesLowFreq;
	@Column(name = "WEB_USER_IFRAME_COUNT_DIFF")
	private Long webUserIframeCountDiff;
	/**
	 * The JS function group adds an excluded count; each value is its own nullable column.
	 */
	@Column(name = "WEB_JS_FUNC_COUNT")
	private Long webJsFuncCount;
	@Column(name = "WEB_JS_FUNC_EXCLUDED_COUNT")
	private Long webJsFuncExcludedCount;
	@Column(name = "WEB_JS_FUNC_COUNT_DIFF")
	private Long webJsFuncCountDiff;
	@Column(name = "WEB_JS_FUNC_COUNT_FREQ")
	private Short webJsFuncCountFreq;
	@Column(name = "WEB_JS_FUNC_NAMES_KEY")
	private Long webJsFuncNamesKey;
	@Column(name = "WEB_JS_FUNC_NAMES_LOW_FREQ")
	private Short webJsFuncNamesLowFreq;
	@Column(name = "WEB_USER_JS_FUNC_COUNT_DIFF")
	private Long webUserJsFuncCountDiff;
	/**
	 * Text flag; null when the column is NULL.
	 */
	@Column(name = "IS_AUTOMATED")
	private String isAutomated;
	/**
	 * Time difference and bucket are Longs set separately; the bucket is not computed here from
	 * the difference.
	 */
	@Column(name = "PROXY_DETECTION_TIME_DIFF")
	private Long proxyDetectionTimeDiff;
	@Column(name = "PROXY_DETECTION_BUCKET")
	private Long proxyDetectionBucket;
	/**
	 * Collection indicators are Shorts, so their range is -32768 to 32767.
	 */
	@Column(name = "MAN_VS_MACHINE_COLLECTION")
	private Short manVsMachineCollection;
	@Column(name = "PROXY_DETECTION_COLLECTION")
	private Short proxyDetectionCollection;
	@Column(name = "PROXY_TIME_DIFF_PROPORTION")
	private Short proxyTimeDiffProportion;
	@Column(name = "USER_PAGE_AUTO_PROPORTION")
	private Short userPageAutoProportion;
	@Column(name = "USER_PAGE_AUTO_COUNT")
	private Long userPageAutoCount;
	@Column(name = "PROXY_TIME_DIFF_COUNT")
	private Long proxyTimeDiffCount;
	/**
	 * Five Short status values; jsCollectionStatusCount below is a Long instead.
	 */
	@Column(name = "JS_COLLECTION_STATUS")
	private Short jsCollectionStatus;
	@Column(name = "WEB_PAGE_JS_COLLECTION_STATUS")
	private Short webPageJsCollectionStatus;
	@Column(name = "TOTAL_JS_COLLECTION_STATUS")
	private Short totalJsCollectionStatus;
	@Column(name = "JS_PREV_COLLECTION_STATUS")
	private Short jsPrevCollectionStatus;
	@Column(name = "JS_COLLECTION_STATUS_PROP")
	private Short jsCollectionStatusProp;
	/**
	 * Long, unlike the Short status fields above it.
	 */
	@Column(name = "JS_COLLECTION_STATUS_COUNT")
	private Long jsCollectionStatusCount;
	/**
	 * cdfS11 to cdfS40 continue the CDF_S_ string series, one field per column number.
	 */
	@Column(name = "CDF_S_11")
	private String cdfS11;
	@Column(name = "CDF_S_12")
	private String cdfS12;
	@Column(name = "CDF_S_13")
	private String cdfS13;
	@Column(name = "CDF_S_14")
	private String cdfS14;
	@Column(name = "CDF_S_15")
	private String cdfS15;
	@Column(name = "CDF_S_16")
	private String cdfS16;
	@Column(name = "CDF_S_17")
	private String cdfS17;
	@Column(name = "CDF_S_18")
	private String cdfS18;
	@Column(name = "CDF_S_19")
	private String cdfS19;
	@Column(name = "CDF_S_20")
	private String cdfS20;
	@Column(name = "CDF_S_21")
	private String cdfS21;
	@Column(name = "CDF_S_22")
	private String cdfS22;
	@Column(name = "CDF_S_23")
	private String cdfS23;
	@Column(name = "CDF_S_24")
	private String cdfS24;
	@Column(name = "CDF_S_25")
	private String cdfS25;
	@Column(name = "CDF_S_26")
	private String cdfS26;
	@Column(name = "CDF_S_27")
	private String cdfS27;
	@Column(name = "CDF_S_28")
	private String cdfS28;
	@Column(name = "CDF_S_29")
	private String cdfS29;
	@Column(name = "CDF_S_30")
	private String cdfS30;
	@Column(name = "CDF_S_31")
	private String cdfS31;
	@Column(name = "CDF_S_32")
	private String cdfS32;
	@Column(name = "CDF_S_33")
	private String cdfS33;
	@Column(name = "CDF_S_34")
	private String cdfS34;
	@Column(name = "CDF_S_35")
	private String cdfS35;
	@Column(name = "CDF_S_36")
	private String cdfS36;
	@Column(name = "CDF_S_37")
	private String cdfS37;
	@Column(name = "CDF_S_38")
	private String cdfS38;
	@Column(name = "CDF_S_39")
	private String cdfS39;
	@Column(name = "CDF_S_40")
	private String cdfS40;
	/**
	 * Short, so at most 32767; nothing here checks that it stays within 0 to 100.
	 */
	@Column(name = "TROJAN_PRECENTAGE_HITS")
	private Short trojanPrecentageHits;
	/**
	 * Six days-since-last-hit counters, all nullable Longs; null means no value, not 0 days.
	 */
	@Column(name = "IFIELD_DAYS_SINCE_LAST_HIT")
	private Long ifieldDaysSinceLastHit;
	@Column(name = "IFRAME_DAYS_SINCE_LAST_HIT")
	private Long iframeDaysSinceLastHit;
	@Column(name = "JSF_DAYS_SINCE_LAST_HIT")
	private Long jsfDaysSinceLastHit;
	@Column(name = "IFIELD_BL_DAYS_SINCE_LAST_HIT")
	private Long ifieldBlDaysSinceLastHit;
	@Column(name = "IFRAME_BL_DAYS_SINCE_LAST_HIT")
	private Long iframeBlDaysSinceLastHit;
	@Column(name = "JSF_BL_DAYS_SINCE_LAST_HIT")
	private Long jsfBlDaysSinceLastHit;
	/**
	 * Text identifier with no format check.
	 */
	@Column(name = "ATM_ID")
	private String atmId;
    /**
     * The three usratm values are Integers, narrower than most counters in this class.
     */
    @Column(name = "USRATM_AGE")
    private Integer usratmAge;
    @Column(name = "USRATM_DAYS_LAST_HIT")
    private Integer usratmDaysLastHit;
    @Column(name = "USRATM_NUM_HITS")
    private Integer usratmNumHits;
    /**
     * Country, state, city, zip and location are separate text columns, none derived from another.
     */
    @Column(name = "ATM_COUNTRY")
    private String atmCountry;
    @Column(name = "ATM_STATE")
    private String atmState;
    @Column(name = "ATM_CITY")
    private String atmCity;
    @Column(name = "ATM_ZIP")
    private String atmZip;
    @Column(name = "ATM_LOC")
    private String atmLoc;
    /**
     * Hit counts and frequency proportions for 1 and 3 months are whole-number Longs, so a
     * proportion with a fractional part cannot be held exactly.
     */
    @Column(name = "ATM_LOC_NUM_HITS_1M")
    private Long atmLocNumHits1m;
    @Column(name = "ATM_LOC_FREQ_PROP_1M")
    private Long atmLocFreqProp1m;
    @Column(name = "ATM_LOC_NUM_HITS_3M")
    private Long atmLocNumHits3m;
    @Column(name = "ATM_LOC_FREQ_PROP_3M")
    private Long atmLocFreqProp3m;
    /**
     * Free-text language, with hit and proportion counters following in the same style as the
     * location ones.
     */
    @Column(name = "ATM_LANGUAGE")
    private String atmLanguage;
    /**
     * Integer age, separate from the Long age fields elsewhere.
     */
    @Column(name = "CC_ISSUE_AGE")
    private Integer ccIssueAge;
    @Column(name = "ATM_LANG_NUM_HITS_1M")
    private Long atmLangNumHits1m;
    @Column(name = "ATM_LANG_FREQ_PROP_1M")
    private Long atmLangFreqProp1m;
    @Column(name = "ATM_LANG_NUM_HITS_3M")
    private Long atmLangNumHits3m;
    @Column(name = "ATM_LANG_FREQ_PROP_3M")
    private Long atmLangFreqProp3m;
    /**
     * Nullable Long; absent means null rather than 0.
     */
    @Column(name = "USER_DAYS_SINCE_LAST_HITS")
    private Long userDaysSinceLastHits;
    /**
     * Nullable Long count with no upper bound checked here.
     */
    @Column(name = "ATM_NUM_FAILED_LOGINS")
    private Long atmNumFailedLogins;
    /**
     * Latitude and longitude are Longs, so they cannot hold a fractional part; the class applies
     * no scaling.
     */
    @Column(name = "ATM_LATITUDE")
    private Long atmLatitude;
    @Column(name = "ATM_LONGITUDE")
    private Long atmLongitude;
    /**
     * Nullable Long age for the user's ATM location.
     */
    @Column(name = "USER_ATM_LOC_AGE")
    private Long userAtmLocAge;
    /**
     * BigInteger like groundspeed, whole numbers only.
     */
    @Column(name = "ATM_GROUNDSPEED")
    private BigInteger atmGroundspeed;
    /**
     * The limit is a Long with its currency in a separate text column; no conversion happens here.
     */
    @Column(name = "CC_LIMIT")
    private Long ccLimit;
    @Column(name = "CC_LIMIT_CURRENCY")
    private String ccLimitCurrency;
    /**
     * ATM counts over 3 hours and 1 day are Integers; nothing checks that the 1-day count is at
     * least the 3-hour one.
     */
    @Column(name = "NUM_ATMS_USR_3H")
    private Integer numAtmsUsr3h;
    @Column(name = "NUM_ATMS_USR_1D")
    private Integer numAtmsUsr1d;
    /**
     * Withdrawal counts for 10 minutes, 1 hour and 1 day are independent Integer columns.
     */
    @Column(name = "NUM_WITHDRAW_10MN")
    private Integer numWithdraw10mn;
    @Column(name = "NUM_WITHDRAW_1H")
    private Integer numWithdraw1h;
    @Column(name = "NUM_WITHDRAW_1D")
    private Integer numWithdraw1d;
    /**
     * Both account identifiers are stored as text exactly as given.
     */
    @Column(name = "OWN_IBAN")
    private String ownIban;
    @Column(name = "OTHER_IBAN_FOR_ATM")
    private String otherIbanForAtm;
    /**
     * Text flag rather than a boolean.
     */
    @Column(name = "IS_OTHER_IBAN_FRAUD")
    private String isOtherIbanFraud;
    /**
     * Two Long values for withdrawal amount statistics, set separately.
     */
    @Column(name = "USR_NUM_WITHDRAW_AMOUNT")
    private Long usrNumWithdrawAmount;
    @Column(name = "USR_CHANGE_WITHDRAW_AMOUNT")
    private Long usrChangeWithdrawAmount;
    /**
     * Original amount, currency and USD amount are stored separately, like the other money
     * triples; the amounts are whole-number BigIntegers.
     */
    @Column(name = "WITHDRAW_ORIGINAL_AMOUNT")
    private BigInteger withdrawOriginalAmount;
    @Column(name = "WITHDRAW_CURRENCY")
    private String withdrawCurrency;
    @Column(name = "WITHDRAW_AMOUNT_USD")
    private BigInteger withdrawAmountUsd;
    /**
     * Weekly and monthly totals are unbounded BigIntegers, so sums cannot overflow.
     */
    @Column(name = "USR_ACCUM_WITHDRAW_AMOUNT_1W")
    private BigInteger usrAccumWithdrawAmount1w;
    @Column(name = "USR_ACCUM_WITHDRAW_AMOUNT_1M")
    private BigInteger usrAccumWithdrawAmount1m;
    /**
     * Three Long values about the day limit, each its own nullable column.
     */
    @Column(name = "DAYLIMIT_AGE")
    private Long daylimitAge;
    @Column(name = "DAYLIMIT_DAYS_LAST_HIT")
    private Long daylimitDaysLastHit;
    @Column(name = "DAYLIMIT_HOUR_SINCE_CHANGE")
    private Long daylimitHourSinceChange;
    /**
     * Ratios stored as Longs hold whole numbers only, so a fractional ratio cannot be represented
     * here.
     */
    @Column(name = "PAYMENTS_7D_WITHDRAW_RATIO")
    private Long payments7dWithdrawRatio;
    @Column(name = "PAYMENTS_30D_WITHDRAW_RATIO")
    private Long payments30dWithdrawRatio;
    /**
     * Payment and user counts over 3 hours, 1 day and 7 days are six independent Long columns.
     */
    @Column(name = "OWN_IBAN_NUM_OF_PAYMENTS_3H")
    private Long ownIbanNumOfPayments3h;
    @Column(name = "OWN_IBAN_NUM_OF_PAYMENTS_1D")
    private Long ownIbanNumOfPayments1d;
    @Column(name = "OWN_IBAN_NUM_OF_PAYMENTS_7D")
    private Long ownIbanNumOfPayments7d;
    @Column(name = "OWN_IBAN_NUM_OF_USERS_3H")
    private Long ownIbanNumOfUsers3h;
    @Column(name = "OWN_IBAN_NUM_OF_USERS_1D")
    private Long ownIbanNumOfUsers1d;
    @Column(name = "OWN_IBAN_NUM_OF_USERS_7D")
    private Long ownIbanNumOfUsers7d;
    /**
     * Text flag; null when absent.
     */
    @Column(name = "IS_FI_ATM")
    private String isFiAtm;
    /**
     * Short code, limited to -32768 to 32767.
     */
    @Column(name = "ATM_LOCATION_TYPE")
    private Short atmLocationType;
    /**
     * Free text, nullable.
     */
    @Column(name = "ATM_OTHER_OWNER")
    private String atmOtherOwner;
    /**
     * Timestamp with time of day, nullable, like the other TemporalType.TIMESTAMP fields.
     */
    @Column(name = "CC_PASSW_CHANGE_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ccPasswChangeDate;

	// Constructors

	/** default constructor */
	public EventLog() {
	}

	/** minimal constructor */
	public EventLog(String eventId) {
		// Only the key is set; every other field stays null, or 0 for userHash, preliminaryScore
		// and riskScore. Enough to build an instance for equals, which compares only eventId, but
		// ten required columns remain unset for an insert.
		this.eventId = eventId;
	}

	/** constructor with all required fields */
	public EventLog(String eventId, Date sysCreationDate, Date lastmodified, String userId, Date eventTime, String shortDate,
			long userHash, String eventType, long preliminaryScore, int riskScore, String policyAction) {
		// The eleven parameters are exactly the eleven fields marked optional=false, so an
		// instance built here has every required column filled and all others null. Arguments are
		// stored as given with no null checks, so a null Date or String passes straight through to
		// a column marked optional=false.
		this.eventId = eventId;
		this.sysCreationDate = sysCreationDate;
		this.lastmodified = lastmodified;
		this.userId = userId;
		this.eventTime = eventTime;
		this.shortDate = shortDate;
		// userHash, preliminaryScore and riskScore are primitives, so these parameters cannot be
		// null; passing a null wrapper value at the call site throws NullPointerException before
		// this constructor runs.
		this.userHash = userHash;
		this.eventType = eventType;
		this.preliminaryScore = preliminaryScore;
		this.riskScore = riskScore;
		this.policyAction = policyAction;

	}

	// Property accessors
	public Date getSysCreationDate() {
		// Returns the held Date itself, not a copy, so mutating the result changes this entity.
		return this.sysCreationDate;
	}

	/**
	 * Stores the caller's Date reference; later changes the caller makes to that object show up in
	 * this entity.
	 */
	public void setSysCreationDate(Date sysCreationDate) {
		this.sysCreationDate = sysCreationDate;
	}

	public Date getLastmodified() {
		return this.lastmodified;
	}

	/**
	 * No check ties this value to sysCreationDate; a modification time earlier than the creation
	 * time is accepted.
	 */
	public void setLastmodified(Date lastmodified) {
		this.lastmodified = lastmodified;
	}

	public Date getDeleteFlag() {
		return this.deleteFlag;
	}

	/**
	 * Accepts null, which clears the timestamp.
	 */
	public void setDeleteFlag(Date deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getSiteid() {
		return this.siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	/**
	 * Null until Hibernate assigns the generated key or a constructor or setter supplies one.
	 */
	public String getEventId() {
		return this.eventId;
	}

	/**
	 * Changing the key changes identity: equals and hashCode switch to the new value at once, so
	 * an instance held in a hash-based set or map is then found under a different hash.
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * Returns the stored string; null only if it was never set.
	 */
	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return this.loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserAcctNumber() {
		return this.userAcctNumber;
	}

	public void setUserAcctNumber(String userAcctNumber) {
		this.userAcctNumber = userAcctNumber;
	}

	public String getClientTrxId() {
		return this.clientTrxId;
	}

	public void setClientTrxId(String clientTrxId) {
		this.clientTrxId = clientTrxId;
	}

	/**
	 * Returns the held Date, not a copy.
	 */
	public Date getEventTime() {
		return this.eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getShortDate() {
		return this.shortDate;
	}

	/**
	 * Stored verbatim; GetNewNotification matches it by exact text against the notification's
	 * shortDate.
	 */
	public void setShortDate(String shortDate) {
		this.shortDate = shortDate;
	}

	public long getUserHash() {
		return this.userHash;
	}

	/**
	 * Any long is accepted, including 0 and negative values.
	 */
	public void setUserHash(long userHash) {
		this.userHash = userHash;
	}

	public String getEventType() {
		return this.eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getUserDefinedEventType() {
		return this.userDefinedEventType;
	}

	public void setUserDefinedEventType(String userDefinedEventType) {
		this.userDefinedEventType = userDefinedEventType;
	}

	public String getEventDescription() {
		return this.eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public long getPreliminaryScore() {
		return this.preliminaryScore;
	}

	/**
	 * Any long is accepted; no relation to riskScore is enforced.
	 */
	public void setPreliminaryScore(long preliminaryScore) {
		this.preliminaryScore = preliminaryScore;
	}

	public int getRiskScore() {
		return this.riskScore;
	}

	/**
	 * Any int is accepted; nothing clamps the value to a range.
	 */
	public void setRiskScore(int riskScore) {
		this.riskScore = riskScore;
	}

	public Long getExternalUserRisk() {
		return this.externalUserRisk;
	}

	public void setExternalUserRisk(Long externalUserRisk) {
		this.externalUserRisk = externalUserRisk;
	}

	public Long getExternalPayeeRisk() {
		return this.externalPayeeRisk;
	}

	public void setExternalPayeeRisk(Long externalPayeeRisk) {
		this.externalPayeeRisk = externalPayeeRisk;
	}

	public String getRisk1Contributor() {
		return this.risk1Contributor;
	}

	public void setRisk1Contributor(String risk1Contributor) {
		this.risk1Contributor = risk1Contributor;
	}

	/**
	 * Can still return null: the setter's null check runs only when application code calls it,
	 * while Hibernate writes the field directly on load.
	 */
	public Long getRisk1Score() {
		return this.risk1Score;
	}

	public void setRisk1Score(Long risk1Score) {
		// Null becomes 0L, so clearing the score stores 0 rather than NULL: setRisk1Score(null)
		// followed by getRisk1Score() gives 0, and a later flush of a managed instance writes 0 to
		// RISK_1_SCORE.
		this.risk1Score = risk1Score == null ? 0L : risk1Score;
	}

	public String getRisk2Contributor() {
		return this.risk2Contributor;
	}

	public void setRisk2Contributor(String risk2Contributor) {
		this.risk2Contributor = risk2Contributor;
	}

	/**
	 * Same as getRisk1Score: null is possible for a loaded row even though the setter never stores
	 * null.
	 */
	public Long getRisk2Score() {
		return this.risk2Score;
	}

	public void setRisk2Score(Long risk2Score) {
		// Null is turned into 0L; a non-null value such as 42L is stored unchanged.
		this.risk2Score = risk2Score == null ? 0L : risk2Score;
	}

	public String getRisk3Contributor() {
		return this.risk3Contributor;
	}

	public void setRisk3Contributor(String risk3Contributor) {
		this.risk3Contributor = risk3Contributor;
	}

	public Long getRisk3Score() {
		return this.risk3Score;
	}

	public void setRisk3Score(Long risk3Score) {
		// Same coercion as the other risk score setters: null becomes 0L.
		this.risk3Score = risk3Score == null ? 0L : risk3Score;
	}

	public String getRisk4Contributor() {
		return this.risk4Contributor;
	}

	public void setRisk4Contributor(String risk4Contributor) {
		this.risk4Contributor = risk4Contributor;
	}

	public Long getRisk4Score() {
		return this.risk4Score;
	}

	public void setRisk4Score(Long risk4Score) {
		// Null becomes 0L here too, so all four score setters treat a missing score as 0.
		this.risk4Score = risk4Score == null ? 0L : risk4Score;
	}

	public String getPolicyRuleId() {
		return this.policyRuleId;
	}

	public void setPolicyRuleId(String policyRuleId) {
		this.policyRuleId = policyRuleId;
	}

	public String getPolicyAction() {
		return this.policyAction;
	}

	/**
	 * Stored without a null check; null would conflict with the optional=false mapping of this
	 * column.
	 */
	public void setPolicyAction(String policyAction) {
		this.policyAction = policyAction;
	}


	public String getTestPolicyRuleId() {
		return this.testPolicyRuleId;
	}

	/**
	 * Accepts null; the test rule id is independent of policyRuleId.
	 */
	public void setTestPolicyRuleId(String testPolicyRuleId) {
		this.testPolicyRuleId = testPolicyRuleId;
	}

	public String getTestPolicyAction() {
		return this.testPolicyAction;
	}

	public void setTestPolicyAction(String testPolicyAction) {
		this.testPolicyAction = testPolicyAction;
	}

	public Long getSessionAuthLevel() {
		return this.sessionAuthLevel;
	}

	public void setSessionAuthLevel(Long sessionAuthLevel) {
		this.sessionAuthLevel = sessionAuthLevel;
	}

	public Long getChallengeAuthLevel() {
		return this.challengeAuthLevel;
	}

	public void setChallengeAuthLevel(Long challengeAuthLevel) {
		this.challengeAuthLevel = challengeAuthLevel;
	}

	public String getChallengeAuthMethod() {
		return this.challengeAuthMethod;
	}

	public void setChallengeAuthMethod(String challengeAuthMethod) {
		this.challengeAuthMethod = challengeAuthMethod;
	}

	public String getChallengeFallbackMethod() {
		return this.challengeFallbackMethod;
	}

	public void setChallengeFallbackMethod(String challengeFallbackMethod) {
		this.challengeFallbackMethod = challengeFallbackMethod;
	}

	/**
	 * May return null; unboxing to char needs a null check first.
	 */
	public Character getChallengeSuccessful() {
		return this.challengeSuccessful;
	}

	public void setChallengeSuccessful(Character challengeSuccessful) {
		this.challengeSuccessful = challengeSuccessful;
	}

	public String getFlagged() {
		return this.flagged;
	}

	/**
	 * Any string is accepted, including ones longer than one character.
	 */
	public void setFlagged(String flagged) {
		this.flagged = flagged;
	}

	public Character getResolution() {
		return this.resolution;
	}

	/**
	 * Accepts null, which clears the resolution code.
	 */
	public void setResolution(Character resolution) {
		this.resolution = resolution;
	}

	   public Long getResolutionConfLevel() {
	       return this.resolutionConfLevel;
	   }

	   public void setResolutionConfLevel(Long resolutionConfLevel) {
	       this.resolutionConfLevel = resolutionConfLevel;
	   }

	   public String getResolutionSource() {
	       return this.resolutionSource;
	   }

	   public void setResolutionSource(String resolutionSource) {
	       this.resolutionSource = resolutionSource;
	   }

	   /**
	    * Returns the held Date, not a copy; null when no resolution date was set.
	    */
	   public Date getResolutionDate() {
	       return this.resolutionDate;
	   }

	   /**
	    * Stores the reference as given; nothing sets it from the other resolution fields.
	    */
	   public void setResolutionDate(Date resolutionDate) {
	       this.resolutionDate = resolutionDate;
	   }

	public String getCookie() {
		return this.cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getFlashCookie() {
		return this.flashCookie;
	}

	public void setFlashCookie(String flashCookie) {
		this.flashCookie = flashCookie;
	}

	public String getClientCookie() {
		return this.clientCookie;
	}

	public void setClientCookie(String clientCookie) {
		this.clientCookie = clientCookie;
	}

	/**
	 * Returns the hash string as stored; this class never computes it.
	 */
	public String getUserAgentStringHash() {
		return this.userAgentStringHash;
	}

	public void setUserAgentStringHash(String userAgentStringHash) {
		this.userAgentStringHash = userAgentStringHash;
	}

	public String getSoftwareFingerprintHash() {
		return this.softwareFingerprintHash;
	}

	public void setSoftwareFingerprintHash(String softwareFingerprintHash) {
		this.softwareFingerprintHash = softwareFingerprintHash;
	}

	public String getBrowserPluginsHash() {
		return this.browserPluginsHash;
	}

	public void setBrowserPluginsHash(String browserPluginsHash) {
		this.browserPluginsHash = browserPluginsHash;
	}

	public String getLanguageHash() {
		return this.languageHash;
	}

	public void setLanguageHash(String languageHash) {
		this.languageHash = languageHash;
	}

	public String getScreenHash() {
		return this.screenHash;
	}

	public void setScreenHash(String screenHash) {
		this.screenHash = screenHash;
	}

	public String getSystemLanguage() {
		return this.systemLanguage;
	}

	public void setSystemLanguage(String systemLanguage) {
		this.systemLanguage = systemLanguage;
	}

	public String getUserLanguage() {
		return this.userLanguage;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}

	public String getAcceptLanguage() {
		return this.acceptLanguage;
	}

	public void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}

	public String getBrowserLanguage() {
		return this.browserLanguage;
	}

	public void setBrowserLanguage(String browserLanguage) {
		this.browserLanguage = browserLanguage;
	}

	public String getTimezone() {
		return this.timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Returns the stored text as is, in whatever form it was written.
	 */
	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpCountry() {
		return this.ipCountry;
	}

	public void setIpCountry(String ipCountry) {
		this.ipCountry = ipCountry;
	}

	public String getIpRegion() {
		return this.ipRegion;
	}

	public void setIpRegion(String ipRegion) {
		this.ipRegion = ipRegion;
	}

	public String getIpCity() {
		return this.ipCity;
	}

	public void setIpCity(String ipCity) {
		this.ipCity = ipCity;
	}

	public String getIpIsp() {
		return this.ipIsp;
	}

	public void setIpIsp(String ipIsp) {
		this.ipIsp = ipIsp;
	}

	public String getIpOwner() {
		return this.ipOwner;
	}

	public void setIpOwner(String ipOwner) {
		this.ipOwner = ipOwner;
	}

	public String getIpConnectionType() {
		return this.ipConnectionType;
	}

	public void setIpConnectionType(String ipConnectionType) {
		this.ipConnectionType = ipConnectionType;
	}

	public String getIpRoutingType() {
		return this.ipRoutingType;
	}

	public void setIpRoutingType(String ipRoutingType) {
		this.ipRoutingType = ipRoutingType;
	}

	/**
	 * Returns the mutable Date held by the entity, not a copy.
	 */
	public Date getAcctOpenDate() {
		return this.acctOpenDate;
	}

	public void setAcctOpenDate(Date acctOpenDate) {
		this.acctOpenDate = acctOpenDate;
	}

	public Date getOlbEnrollmentDate() {
		return this.olbEnrollmentDate;
	}

	public void setOlbEnrollmentDate(Date olbEnrollmentDate) {
		this.olbEnrollmentDate = olbEnrollmentDate;
	}

	public Date getOlbPasswordDate() {
		return this.olbPasswordDate;
	}

	public void setOlbPasswordDate(Date olbPasswordDate) {
		this.olbPasswordDate = olbPasswordDate;
	}

	public Date getAddressChangeDate() {
		return this.addressChangeDate;
	}

	public void setAddressChangeDate(Date addressChangeDate) {
		this.addressChangeDate = addressChangeDate;
	}

	public Date getPhoneChangeDate() {
		return this.phoneChangeDate;
	}

	public void setPhoneChangeDate(Date phoneChangeDate) {
		this.phoneChangeDate = phoneChangeDate;
	}

	public Date getEmailChangeDate() {
		return this.emailChangeDate;
	}

	public void setEmailChangeDate(Date emailChangeDate) {
		this.emailChangeDate = emailChangeDate;
	}

	/**
	 * BigInteger is immutable, so returning the held reference lets no caller change the stored
	 * amount in place, unlike the Date getters.
	 */
	public BigInteger getAmountOriginal() {
		return this.amountOriginal;
	}

	public void setAmountOriginal(BigInteger amountOriginal) {
		this.amountOriginal = amountOriginal;
	}

	public String getAmountCurrency() {
		return this.amountCurrency;
	}

	public void setAmountCurrency(String amountCurrency) {
		this.amountCurrency = amountCurrency;
	}

	public BigInteger getAmountUsd() {
		return this.amountUsd;
	}

	/**
	 * Stored independently of amountOriginal; no currency conversion is done here.
	 */
	public void setAmountUsd(BigInteger amountUsd) {
		this.amountUsd = amountUsd;
	}

	public String getExtAcctCountry() {
		return this.extAcctCountry;
	}

	public void setExtAcctCountry(String extAcctCountry) {
		this.extAcctCountry = extAcctCountry;
	}

	public String getExtAcctIntlCode() {
		return this.extAcctIntlCode;
	}

	public void setExtAcctIntlCode(String extAcctIntlCode) {
		this.extAcctIntlCode = extAcctIntlCode;
	}

	public String getExtAcctRoutingCode() {
		return this.extAcctRoutingCode;
	}

	public void setExtAcctRoutingCode(String extAcctRoutingCode) {
		this.extAcctRoutingCode = extAcctRoutingCode;
	}

	public String getExtAcctNumber() {
		return this.extAcctNumber;
	}

	public void setExtAcctNumber(String extAcctNumber) {
		this.extAcctNumber = extAcctNumber;
	}

	public String getExtAcctOwnerName() {
		return this.extAcctOwnerName;
	}

	public void setExtAcctOwnerName(String extAcctOwnerName) {
		this.extAcctOwnerName = extAcctOwnerName;
	}

	public String getExtAcctOwnerAddress() {
		return this.extAcctOwnerAddress;
	}

	public void setExtAcctOwnerAddress(String extAcctOwnerAddress) {
		this.extAcctOwnerAddress = extAcctOwnerAddress;
	}

	public String getExtAcctReferenceCode() {
		return this.extAcctReferenceCode;
	}

	public void setExtAcctReferenceCode(String extAcctReferenceCode) {
		this.extAcctReferenceCode = extAcctReferenceCode;
	}

	public String getExtAcctComment() {
		return this.extAcctComment;
	}

	public void setExtAcctComment(String extAcctComment) {
		this.extAcctComment = extAcctComment;
	}

	public String getTrxSchedule() {
		return this.trxSchedule;
	}

	public void setTrxSchedule(String trxSchedule) {
		this.trxSchedule = trxSchedule;
	}

	/**
	 * Returns the held Date, not a copy.
	 */
	public Date getTrxDueDate() {
		return this.trxDueDate;
	}

	public void setTrxDueDate(Date trxDueDate) {
		this.trxDueDate = trxDueDate;
	}

	public String getTrxExecutionSpeed() {
		return this.trxExecutionSpeed;
	}

	public void setTrxExecutionSpeed(String trxExecutionSpeed) {
		this.trxExecutionSpeed = trxExecutionSpeed;
	}

	public String getTrxMedium() {
		return this.trxMedium;
	}

	public void setTrxMedium(String trxMedium) {
		this.trxMedium = trxMedium;
	}

	public String getTradeType() {
		return this.tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	/**
	 * Returns text; callers needing a number must parse it and handle a non-numeric value.
	 */
	public String getTradeNumShares() {
		return this.tradeNumShares;
	}

	public void setTradeNumShares(String tradeNumShares) {
		this.tradeNumShares = tradeNumShares;
	}

	public String getTradePriceType() {
		return this.tradePriceType;
	}

	public void setTradePriceType(String tradePriceType) {
		this.tradePriceType = tradePriceType;
	}

	public BigInteger getTradeUpperPriceOriginal() {
		return this.tradeUpperPriceOriginal;
	}

	public void setTradeUpperPriceOriginal(BigInteger tradeUpperPriceOriginal) {
		this.tradeUpperPriceOriginal = tradeUpperPriceOriginal;
	}

	public String getTradeUpperPriceCurrency() {
		return this.tradeUpperPriceCurrency;
	}

	public void setTradeUpperPriceCurrency(String tradeUpperPriceCurrency) {
		this.tradeUpperPriceCurrency = tradeUpperPriceCurrency;
	}

	/**
	 * Returns the immutable BigInteger as held; null when not set.
	 */
	public BigInteger getTradeUpperPriceUsd() {
		return this.tradeUpperPriceUsd;
	}

	public void setTradeUpperPriceUsd(BigInteger tradeUpperPriceUsd) {
		this.tradeUpperPriceUsd = tradeUpperPriceUsd;
	}

	public BigInteger getTradeLowerPriceOriginal() {
		return this.tradeLowerPriceOriginal;
	}

	public void setTradeLowerPriceOriginal(BigInteger tradeLowerPriceOriginal) {
		this.tradeLowerPriceOriginal = tradeLowerPriceOriginal;
	}

	public String getTradeLowerPriceCurrency() {
		return this.tradeLowerPriceCurrency;
	}

	public void setTradeLowerPriceCurrency(String tradeLowerPriceCurrency) {
		this.tradeLowerPriceCurrency = tradeLowerPriceCurrency;
	}

	public BigInteger getTradeLowerPriceUsd() {
		return this.tradeLowerPriceUsd;
	}

	public void setTradeLowerPriceUsd(BigInteger tradeLowerPriceUsd) {
		this.tradeLowerPriceUsd = tradeLowerPriceUsd;
	}

	public String getStockSymbol() {
		return this.stockSymbol;
	}

	public void setStockSymbol(String stockSymbol) {
		this.stockSymbol = stockSymbol;
	}

	public BigInteger getStockAverageVolume() {
		return this.stockAverageVolume;
	}

	public void setStockAverageVolume(BigInteger stockAverageVolume) {
		this.stockAverageVolume = stockAverageVolume;
	}

	public BigInteger getStockAveragePriceUsd() {
		return this.stockAveragePriceUsd;
	}

	public void setStockAveragePriceUsd(BigInteger stockAveragePriceUsd) {
		this.stockAveragePriceUsd = stockAveragePriceUsd;
	}

	public String getChannelIndicator() {
		return this.channelIndicator;
	}

	public void setChannelIndicator(String channelIndicator) {
		this.channelIndicator = channelIndicator;
	}

	public String getChannelIndicatorDesc() {
		return this.channelIndicatorDesc;
	}

	public void setChannelIndicatorDesc(String channelIndicatorDesc) {
		this.channelIndicatorDesc = channelIndicatorDesc;
	}

	/**
	 * May return null, so unboxing to char without a check throws NullPointerException.
	 */
	public Character getIsDeviceBound() {
		return this.isDeviceBound;
	}

	public void setIsDeviceBound(Character isDeviceBound) {
		this.isDeviceBound = isDeviceBound;
	}

	public Character getIsFraudSuspect() {
		return this.isFraudSuspect;
	}

	public void setIsFraudSuspect(Character isFraudSuspect) {
		this.isFraudSuspect = isFraudSuspect;
	}

	/**
	 * Returns the date as plain text, not a Date; no parsing happens here.
	 */
	public String getFraudSuspectDate() {
		return this.fraudSuspectDate;
	}

	public void setFraudSuspectDate(String fraudSuspectDate) {
		this.fraudSuspectDate = fraudSuspectDate;
	}

	/**
	 * Returns the score as text, not a number.
	 */
	public String getCalcUserRiskScore() {
		return this.calcUserRiskScore;
	}

	public void setCalcUserRiskScore(String calcUserRiskScore) {
		this.calcUserRiskScore = calcUserRiskScore;
	}

	public String getUserPersistent() {
		return this.userPersistent;
	}

	public void setUserPersistent(String userPersistent) {
		this.userPersistent = userPersistent;
	}

	public String getExtAcctType() {
		return this.extAcctType;
	}

	public void setExtAcctType(String extAcctType) {
		this.extAcctType = extAcctType;
	}

	/**
	 * Returns the stored string; null when the column is NULL.
	 */
	public String getCdfS1() {
		return this.cdfS1;
	}

	public void setCdfS1(String cdfS1) {
		this.cdfS1 = cdfS1;
	}

	public String getCdfS2() {
		return this.cdfS2;
	}

	public void setCdfS2(String cdfS2) {
		this.cdfS2 = cdfS2;
	}

	public String getCdfS3() {
		return this.cdfS3;
	}

	public void setCdfS3(String cdfS3) {
		this.cdfS3 = cdfS3;
	}

	public String getCdfS4() {
		return this.cdfS4;
	}

	public void setCdfS4(String cdfS4) {
		this.cdfS4 = cdfS4;
	}

	public String getCdfS5() {
		return this.cdfS5;
	}

	public void setCdfS5(String cdfS5) {
		this.cdfS5 = cdfS5;
	}

	public String getCdfS6() {
		return this.cdfS6;
	}

	public void setCdfS6(String cdfS6) {
		this.cdfS6 = cdfS6;
	}

	public String getCdfS7() {
		return this.cdfS7;
	}

	public void setCdfS7(String cdfS7) {
		this.cdfS7 = cdfS7;
	}

	public String getCdfS8() {
		return this.cdfS8;
	}

	public void setCdfS8(String cdfS8) {
		this.cdfS8 = cdfS8;
	}

	public String getCdfS9() {
		return this.cdfS9;
	}

	public void setCdfS9(String cdfS9) {
		this.cdfS9 = cdfS9;
	}

	public String getCdfS10() {
		return this.cdfS10;
	}

	public void setCdfS10(String cdfS10) {
		this.cdfS10 = cdfS10;
	}

	/**
	 * Returns the stored string as written; no trimming or conversion.
	 */
	public String getDataS1() {
		return this.dataS1;
	}

	public void setDataS1(String dataS1) {
		this.dataS1 = dataS1;
	}

	public String getDataS2() {
		return this.dataS2;
	}

	public void setDataS2(String dataS2) {
		this.dataS2 = dataS2;
	}

	public String getDataS3() {
		return this.dataS3;
	}

	public void setDataS3(String dataS3) {
		this.dataS3 = dataS3;
	}

	public String getDataS4() {
		return this.dataS4;
	}

	public void setDataS4(String dataS4) {
		this.dataS4 = dataS4;
	}

	public String getDataS5() {
		return this.dataS5;
	}

	public void setDataS5(String dataS5) {
		this.dataS5 = dataS5;
	}

	public String getDataS6() {
		return this.dataS6;
	}

	public void setDataS6(String dataS6) {
		this.dataS6 = dataS6;
	}

	public String getDataS7() {
		return this.dataS7;
	}

	public void setDataS7(String dataS7) {
		this.dataS7 = dataS7;
	}

	public String getDataS8() {
		return this.dataS8;
	}

	public void setDataS8(String dataS8) {
		this.dataS8 = dataS8;
	}

	public String getDataS9() {
		return this.dataS9;
	}

	public void setDataS9(String dataS9) {
		this.dataS9 = dataS9;
	}

	public String getDataS10() {
		return this.dataS10;
	}

	public void setDataS10(String dataS10) {
		this.dataS10 = dataS10;
	}

	public String getDataS11() {
		return this.dataS11;
	}

	public void setDataS11(String dataS11) {
		this.dataS11 = dataS11;
	}

	public String getDataS12() {
		return this.dataS12;
	}

	public void setDataS12(String dataS12) {
		this.dataS12 = dataS12;
	}

	public String getDataS13() {
		return this.dataS13;
	}

	public void setDataS13(String dataS13) {
		this.dataS13 = dataS13;
	}

	public String getDataS14() {
		return this.dataS14;
	}

	public void setDataS14(String dataS14) {
		this.dataS14 = dataS14;
	}

	public String getDataS15() {
		return this.dataS15;
	}

	public void setDataS15(String dataS15) {
		this.dataS15 = dataS15;
	}

	public String getDataS16() {
		return this.dataS16;
	}

	public void setDataS16(String dataS16) {
		this.dataS16 = dataS16;
	}

	public String getDataS17() {
		return this.dataS17;
	}

	public void setDataS17(String dataS17) {
		this.dataS17 = dataS17;
	}

	public String getDataS18() {
		return this.dataS18;
	}

	public void setDataS18(String dataS18) {
		this.dataS18 = dataS18;
	}

	public String getDataS19() {
		return this.dataS19;
	}

	public void setDataS19(String dataS19) {
		this.dataS19 = dataS19;
	}

	public String getDataS20() {
		return this.dataS20;
	}

	public void setDataS20(String dataS20) {
		this.dataS20 = dataS20;
	}

	public String getDataS21() {
		return this.dataS21;
	}

	public void setDataS21(String dataS21) {
		this.dataS21 = dataS21;
	}

	public String getDataS22() {
		return this.dataS22;
	}

	public void setDataS22(String dataS22) {
		this.dataS22 = dataS22;
	}

	public String getDataS23() {
		return this.dataS23;
	}

	public void setDataS23(String dataS23) {
		this.dataS23 = dataS23;
	}

	public String getDataS24() {
		return this.dataS24;
	}

	public void setDataS24(String dataS24) {
		this.dataS24 = dataS24;
	}

	public String getDataS28() {
		return this.dataS28;
	}

	public void setDataS28(String dataS28) {
		this.dataS28 = dataS28;
	}

	public String getDataS29() {
		return this.dataS29;
	}

	public void setDataS29(String dataS29) {
		this.dataS29 = dataS29;
	}

	public String getDataS30() {
		return this.dataS30;
	}

	public void setDataS30(String dataS30) {
		this.dataS30 = dataS30;
	}

	public String getDataS31() {
		return this.dataS31;
	}

	public void setDataS31(String dataS31) {
		this.dataS31 = dataS31;
	}

	public String getDataS32() {
		return this.dataS32;
	}

	public void setDataS32(String dataS32) {
		this.dataS32 = dataS32;
	}

	public String getDataS33() {
		return this.dataS33;
	}

	public void setDataS33(String dataS33) {
		this.dataS33 = dataS33;
	}

	public String getDataS34() {
		return this.dataS34;
	}

	public void setDataS34(String dataS34) {
		this.dataS34 = dataS34;
	}

	public String getDataS35() {
		return this.dataS35;
	}

	public void setDataS35(String dataS35) {
		this.dataS35 = dataS35;
	}

	public String getDataS37() {
		return this.dataS37;
	}

	public void setDataS37(String dataS37) {
		this.dataS37 = dataS37;
	}

	public String getDataS38() {
		return this.dataS38;
	}

	public void setDataS38(String dataS38) {
		this.dataS38 = dataS38;
	}

	public String getDataS39() {
		return this.dataS39;
	}

	public void setDataS39(String dataS39) {
		this.dataS39 = dataS39;
	}

	public String getDataS40() {
		return this.dataS40;
	}

	public void setDataS40(String dataS40) {
		this.dataS40 = dataS40;
	}

	public String getDataS41() {
		return this.dataS41;
	}

	public void setDataS41(String dataS41) {
		this.dataS41 = dataS41;
	}

	public String getDataS42() {
		return this.dataS42;
	}

	public void setDataS42(String dataS42) {
		this.dataS42 = dataS42;
	}

	public String getDataS43() {
		return this.dataS43;
	}

	public void setDataS43(String dataS43) {
		this.dataS43 = dataS43;
	}

	public String getDataS44() {
		return this.dataS44;
	}

	public void setDataS44(String dataS44) {
		this.dataS44 = dataS44;
	}

	public String getDataS45() {
		return this.dataS45;
	}

	public void setDataS45(String dataS45) {
		this.dataS45 = dataS45;
	}

	public String getDataS46() {
		return this.dataS46;
	}

	public void setDataS46(String dataS46) {
		this.dataS46 = dataS46;
	}

	public String getDataS47() {
		return this.dataS47;
	}

	public void setDataS47(String dataS47) {
		this.dataS47 = dataS47;
	}

	public String getDataS48() {
		return this.dataS48;
	}

	public void setDataS48(String dataS48) {
		this.dataS48 = dataS48;
	}

	public String getDataS49() {
		return this.dataS49;
	}

	public void setDataS49(String dataS49) {
		this.dataS49 = dataS49;
	}

	public String getDataS54() {
		return this.dataS54;
	}

	public void setDataS54(String dataS54) {
		this.dataS54 = dataS54;
	}

	public String getDataS56() {
		return this.dataS56;
	}

	public void setDataS56(String dataS56) {
		this.dataS56 = dataS56;
	}

	public String getDataS59() {
		return this.dataS59;
	}

	public void setDataS59(String dataS59) {
		this.dataS59 = dataS59;
	}

	public String getDataS60() {
		return this.dataS60;
	}

	public void setDataS60(String dataS60) {
		this.dataS60 = dataS60;
	}

	public String getDataS61() {
		return this.dataS61;
	}

	public void setDataS61(String dataS61) {
		this.dataS61 = dataS61;
	}

	public String getDataS62() {
		return this.dataS62;
	}

	public void setDataS62(String dataS62) {
		this.dataS62 = dataS62;
	}

	public String getDataS63() {
		return this.dataS63;
	}

	public void setDataS63(String dataS63) {
		this.dataS63 = dataS63;
	}

	public String getDataS64() {
		return this.dataS64;
	}

	public void setDataS64(String dataS64) {
		this.dataS64 = dataS64;
	}

	public String getDataS65() {
		return this.dataS65;
	}

	public void setDataS65(String dataS65) {
		this.dataS65 = dataS65;
	}

	public String getDataS66() {
		return this.dataS66;
	}

	public void setDataS66(String dataS66) {
		this.dataS66 = dataS66;
	}

	public String getDataS67() {
		return this.dataS67;
	}

	public void setDataS67(String dataS67) {
		this.dataS67 = dataS67;
	}

	public String getDataS68() {
		return this.dataS68;
	}

	public void setDataS68(String dataS68) {
		this.dataS68 = dataS68;
	}

	public String getDataS69() {
		return this.dataS69;
	}

	public void setDataS69(String dataS69) {
		this.dataS69 = dataS69;
	}

	public String getDataS70() {
		return this.dataS70;
	}

	public void setDataS70(String dataS70) {
		this.dataS70 = dataS70;
	}

	public String getDataS71() {
		return this.dataS71;
	}

	public void setDataS71(String dataS71) {
		this.dataS71 = dataS71;
	}

	public String getDataS72() {
		return this.dataS72;
	}

	public void setDataS72(String dataS72) {
		this.dataS72 = dataS72;
	}

	public String getDataS73() {
		return this.dataS73;
	}

	public void setDataS73(String dataS73) {
		this.dataS73 = dataS73;
	}

	public String getDataS74() {
		return this.dataS74;
	}

	public void setDataS74(String dataS74) {
		this.dataS74 = dataS74;
	}

	public String getDataS77() {
		return this.dataS77;
	}

	public void setDataS77(String dataS77) {
		this.dataS77 = dataS77;
	}

	public String getDataS78() {
		return this.dataS78;
	}

	public void setDataS78(String dataS78) {
		this.dataS78 = dataS78;
	}

	public String getDataS80() {
		return this.dataS80;
	}

	public void setDataS80(String dataS80) {
		this.dataS80 = dataS80;
	}

	public String getDataS81() {
		return this.dataS81;
	}

	public void setDataS81(String dataS81) {
		this.dataS81 = dataS81;
	}

	public String getDataS82() {
		return this.dataS82;
	}

	public void setDataS82(String dataS82) {
		this.dataS82 = dataS82;
	}

	public String getDataS83() {
		return this.dataS83;
	}

	public void setDataS83(String dataS83) {
		this.dataS83 = dataS83;
	}

	/**
	 * May return null; auto-unboxing the result to long throws NullPointerException in that case.
	 */
	public Long getDataI1() {
		return this.dataI1;
	}

	public void setDataI1(Long dataI1) {
		this.dataI1 = dataI1;
	}

	public Long getDataI2() {
		return this.dataI2;
	}

	public void setDataI2(Long dataI2) {
		this.dataI2 = dataI2;
	}

	public Long getDataI3() {
		return this.dataI3;
	}

	public void setDataI3(Long dataI3) {
		this.dataI3 = dataI3;
	}

	public Long getDataI4() {
		return this.dataI4;
	}

	public void setDataI4(Long dataI4) {
		this.dataI4 = dataI4;
	}

	public Long getDataI5() {
		return this.dataI5;
	}

	public void setDataI5(Long dataI5) {
		this.dataI5 = dataI5;
	}

	public Long getDataI6() {
		return this.dataI6;
	}

	public void setDataI6(Long dataI6) {
		this.dataI6 = dataI6;
	}

	public Long getDataI7() {
		return this.dataI7;
	}

	public void setDataI7(Long dataI7) {
		this.dataI7 = dataI7;
	}

	public Long getDataI8() {
		return this.dataI8;
	}

	public void setDataI8(Long dataI8) {
		this.dataI8 = dataI8;
	}

	public Long getDataI9() {
		return this.dataI9;
	}

	public void setDataI9(Long dataI9) {
		this.dataI9 = dataI9;
	}

	public Long getDataI10() {
		return this.dataI10;
	}

	public void setDataI10(Long dataI10) {
		this.dataI10 = dataI10;
	}

	public Long getDataI11() {
		return this.dataI11;
	}

	public void setDataI11(Long dataI11) {
		this.dataI11 = dataI11;
	}

	public Long getDataI12() {
		return this.dataI12;
	}

	public void setDataI12(Long dataI12) {
		this.dataI12 = dataI12;
	}

	public Long getDataI13() {
		return this.dataI13;
	}

	public void setDataI13(Long dataI13) {
		this.dataI13 = dataI13;
	}

	public Long getDataI14() {
		return this.dataI14;
	}

	public void setDataI14(Long dataI14) {
		this.dataI14 = dataI14;
	}

	public Long getDataI15() {
		return this.dataI15;
	}

	public void setDataI15(Long dataI15) {
		this.dataI15 = dataI15;
	}

	public Long getDataI16() {
		return this.dataI16;
	}

	public void setDataI16(Long dataI16) {
		this.dataI16 = dataI16;
	}

	public Long getDataI17() {
		return this.dataI17;
	}

	public void setDataI17(Long dataI17) {
		this.dataI17 = dataI17;
	}

	public Long getDataI18() {
		return this.dataI18;
	}

	public void setDataI18(Long dataI18) {
		this.dataI18 = dataI18;
	}

	public Long getDataI19() {
		return this.dataI19;
	}

	public void setDataI19(Long dataI19) {
		this.dataI19 = dataI19;
	}

	public Long getDataI20() {
		return this.dataI20;
	}

	public void setDataI20(Long dataI20) {
		this.dataI20 = dataI20;
	}

	public Long getDataI21() {
		return this.dataI21;
	}

	public void setDataI21(Long dataI21) {
		this.dataI21 = dataI21;
	}

	public Long getDataI22() {
		return this.dataI22;
	}

	public void setDataI22(Long dataI22) {
		this.dataI22 = dataI22;
	}

	public Long getDataI23() {
		return this.dataI23;
	}

	public void setDataI23(Long dataI23) {
		this.dataI23 = dataI23;
	}

	public Long getDataI24() {
		return this.dataI24;
	}

	public void setDataI24(Long dataI24) {
		this.dataI24 = dataI24;
	}

	/**
	 * Returns a BigInteger, not a Long, unlike most dataI getters.
	 */
	public BigInteger getDataI25() {
		return this.dataI25;
	}

	/**
	 * Any size of whole number is accepted.
	 */
	public void setDataI25(BigInteger dataI25) {
		this.dataI25 = dataI25;
	}

	public BigInteger getDataI26() {
		return this.dataI26;
	}

	public void setDataI26(BigInteger dataI26) {
		this.dataI26 = dataI26;
	}

	public BigInteger getDataI27() {
		return this.dataI27;
	}

	public void setDataI27(BigInteger dataI27) {
		this.dataI27 = dataI27;
	}

	public Long getDataI28() {
		return this.dataI28;
	}

	public void setDataI28(Long dataI28) {
		this.dataI28 = dataI28;
	}

	public Long getDataI29() {
		return this.dataI29;
	}

	public void setDataI29(Long dataI29) {
		this.dataI29 = dataI29;
	}

	public Long getDataI30() {
		return this.dataI30;
	}

	public void setDataI30(Long dataI30) {
		this.dataI30 = dataI30;
	}

	public Long getDataI31() {
		return this.dataI31;
	}

	public void setDataI31(Long dataI31) {
		this.dataI31 = dataI31;
	}

	public Long getDataI32() {
		return this.dataI32;
	}

	public void setDataI32(Long dataI32) {
		this.dataI32 = dataI32;
	}

	public Long getDataI33() {
		return this.dataI33;
	}

	public void setDataI33(Long dataI33) {
		this.dataI33 = dataI33;
	}

	public Long getDataI34() {
		return this.dataI34;
	}

	public void setDataI34(Long dataI34) {
		this.dataI34 = dataI34;
	}

	public Long getDataI35() {
		return this.dataI35;
	}

	public void setDataI35(Long dataI35) {
		this.dataI35 = dataI35;
	}

	public Long getDataI36() {
		return this.dataI36;
	}

	public void setDataI36(Long dataI36) {
		this.dataI36 = dataI36;
	}

	public Long getDataI37() {
		return this.dataI37;
	}

	public void setDataI37(Long dataI37) {
		this.dataI37 = dataI37;
	}

	public Long getDataI38() {
		return this.dataI38;
	}

	public void setDataI38(Long dataI38) {
		this.dataI38 = dataI38;
	}

	public Long getDataI39() {
		return this.dataI39;
	}

	public void setDataI39(Long dataI39) {
		this.dataI39 = dataI39;
	}

	public Long getDataI40() {
		return this.dataI40;
	}

	public void setDataI40(Long dataI40) {
		this.dataI40 = dataI40;
	}

	public Long getDataI41() {
		return this.dataI41;
	}

	public void setDataI41(Long dataI41) {
		this.dataI41 = dataI41;
	}

	public Long getDataI42() {
		return this.dataI42;
	}

	public void setDataI42(Long dataI42) {
		this.dataI42 = dataI42;
	}

	public Long getDataI43() {
		return this.dataI43;
	}

	public void setDataI43(Long dataI43) {
		this.dataI43 = dataI43;
	}

	public Long getDataI44() {
		return this.dataI44;
	}

	public void setDataI44(Long dataI44) {
		this.dataI44 = dataI44;
	}

	public Long getDataI45() {
		return this.dataI45;
	}

	public void setDataI45(Long dataI45) {
		this.dataI45 = dataI45;
	}

	public Long getDataI46() {
		return this.dataI46;
	}

	public void setDataI46(Long dataI46) {
		this.dataI46 = dataI46;
	}

	public Long getDataI47() {
		return this.dataI47;
	}

	public void setDataI47(Long dataI47) {
		this.dataI47 = dataI47;
	}

	public Long getDataI48() {
		return this.dataI48;
	}

	public void setDataI48(Long dataI48) {
		this.dataI48 = dataI48;
	}

	public Long getDataI49() {
		return this.dataI49;
	}

	public void setDataI49(Long dataI49) {
		this.dataI49 = dataI49;
	}

	public Long getDataI50() {
		return this.dataI50;
	}

	public void setDataI50(Long dataI50) {
		this.dataI50 = dataI50;
	}

	public Long getDataI51() {
		return this.dataI51;
	}

	public void setDataI51(Long dataI51) {
		this.dataI51 = dataI51;
	}

	public Long getDataI52() {
		return this.dataI52;
	}

	public void setDataI52(Long dataI52) {
		this.dataI52 = dataI52;
	}

	public Long getDataI53() {
		return this.dataI53;
	}

	public void setDataI53(Long dataI53) {
		this.dataI53 = dataI53;
	}

	public Long getDataI54() {
		return this.dataI54;
	}

	public void setDataI54(Long dataI54) {
		this.dataI54 = dataI54;
	}

	public Long getDataI55() {
		return this.dataI55;
	}

	public void setDataI55(Long dataI55) {
		this.dataI55 = dataI55;
	}

	public Long getDataI56() {
		return this.dataI56;
	}

	public void setDataI56(Long dataI56) {
		this.dataI56 = dataI56;
	}

	public Long getDataI57() {
		return this.dataI57;
	}

	public void setDataI57(Long dataI57) {
		this.dataI57 = dataI57;
	}

	public Long getDataI58() {
		return this.dataI58;
	}

	public void setDataI58(Long dataI58) {
		this.dataI58 = dataI58;
	}

	public Long getDataI59() {
		return this.dataI59;
	}

	public void setDataI59(Long dataI59) {
		this.dataI59 = dataI59;
	}

	public Long getDataI60() {
		return this.dataI60;
	}

	public void setDataI60(Long dataI60) {
		this.dataI60 = dataI60;
	}

	public Long getDataI61() {
		return this.dataI61;
	}

	public void setDataI61(Long dataI61) {
		this.dataI61 = dataI61;
	}

	public Long getDataI62() {
		return this.dataI62;
	}

	public void setDataI62(Long dataI62) {
		this.dataI62 = dataI62;
	}

	public Long getDataI63() {
		return this.dataI63;
	}

	public void setDataI63(Long dataI63) {
		this.dataI63 = dataI63;
	}

	public Long getDataI64() {
		return this.dataI64;
	}

	public void setDataI64(Long dataI64) {
		this.dataI64 = dataI64;
	}

	public Long getDataI65() {
		return this.dataI65;
	}

	public void setDataI65(Long dataI65) {
		this.dataI65 = dataI65;
	}

	public Long getDataI66() {
		return this.dataI66;
	}

	public void setDataI66(Long dataI66) {
		this.dataI66 = dataI66;
	}

	public Long getDataI67() {
		return this.dataI67;
	}

	public void setDataI67(Long dataI67) {
		this.dataI67 = dataI67;
	}

	public Long getDataI68() {
		return this.dataI68;
	}

	public void setDataI68(Long dataI68) {
		this.dataI68 = dataI68;
	}

	public Long getDataI69() {
		return this.dataI69;
	}

	public void setDataI69(Long dataI69) {
		this.dataI69 = dataI69;
	}

	public Long getDataI70() {
		return this.dataI70;
	}

	public void setDataI70(Long dataI70) {
		this.dataI70 = dataI70;
	}

	public Long getDataI71() {
		return this.dataI71;
	}

	public void setDataI71(Long dataI71) {
		this.dataI71 = dataI71;
	}

	/**
	 * BigInteger like dataI25; its neighbours dataI71 and dataI75 are Longs.
	 */
	public BigInteger getDataI72() {
		return this.dataI72;
	}

	public void setDataI72(BigInteger dataI72) {
		this.dataI72 = dataI72;
	}

	public BigInteger getDataI73() {
		return this.dataI73;
	}

	public void setDataI73(BigInteger dataI73) {
		this.dataI73 = dataI73;
	}

	public BigInteger getDataI74() {
		return this.dataI74;
	}

	public void setDataI74(BigInteger dataI74) {
		this.dataI74 = dataI74;
	}

	public Long getDataI75() {
		return this.dataI75;
	}

	public void setDataI75(Long dataI75) {
		this.dataI75 = dataI75;
	}

	public Long getDataI76() {
		return this.dataI76;
	}

	public void setDataI76(Long dataI76) {
		this.dataI76 = dataI76;
	}

	public Long getDataI77() {
		return this.dataI77;
	}

	public void setDataI77(Long dataI77) {
		this.dataI77 = dataI77;
	}

	public Long getDataI78() {
		return this.dataI78;
	}

	public void setDataI78(Long dataI78) {
		this.dataI78 = dataI78;
	}

	public Long getDataI79() {
		return this.dataI79;
	}

	public void setDataI79(Long dataI79) {
		this.dataI79 = dataI79;
	}

	public Long getDataI80() {
		return this.dataI80;
	}

	public void setDataI80(Long dataI80) {
		this.dataI80 = dataI80;
	}

	public Long getDataI81() {
		return this.dataI81;
	}

	public void setDataI81(Long dataI81) {
		this.dataI81 = dataI81;
	}

	/**
	 * Returns the stored text; null when not set.
	 */
	public String getRiskModel() {
		return this.riskModel;
	}

	public void setRiskModel(String riskModel) {
		this.riskModel = riskModel;
	}

	/**
	 * May return null, which is also what GetNewNotification yields at index 8 for that row.
	 */
	public Character getCustomMark() {
		return this.customMark;
	}

	public void setCustomMark(Character customMark) {
		this.customMark = customMark;
	}

	   /**
	    * Nullable Character; no relation to resolution is enforced here.
	    */
	   public Character getResolutionLastOrigin() {
	       return this.resolutionLastOrigin;
	   }

	public void setResolutionLastOrigin(Character resolutionLastOrigin) {
	       this.resolutionLastOrigin = resolutionLastOrigin;
	   }

	   public String getChallengeFailedReason() {
	       return this.challengeFailedReason;
	   }

	   public void setChallengeFailedReason(String challengeFailedReason) {
	       this.challengeFailedReason = challengeFailedReason;
	   }

	   public String getDeviceBoundNotification() {
	       return this.deviceBoundNotification;
	   }

	   public void setDeviceBoundNotification(String deviceBoundNotification) {
	       this.deviceBoundNotification = deviceBoundNotification;
	   }


	   public String getDeviceUnbindReason() {
	       return this.deviceUnbindReason;
	   }

	   public void setDeviceUnbindReason(String deviceUnbindReason) {
	       this.deviceUnbindReason = deviceUnbindReason;
	   }


	   public String getIsFlashValid() {
	       return this.isFlashValid;
	   }

	   public void setIsFlashValid(String isFlashValid) {
	       this.isFlashValid = isFlashValid;
	   }


	   public String getIsCookieValid() {
	       return this.isCookieValid;
	   }

	   public void setIsCookieValid(String isCookieValid) {
	       this.isCookieValid = isCookieValid;
	   }


	   /**
	    * Nullable Long; it is not computed from riskScore or any other score.
	    */
	   public Long getDeviceRiskScore() {
	       return this.deviceRiskScore;
	   }

	   public void setDeviceRiskScore(Long deviceRiskScore) {
	       this.deviceRiskScore = deviceRiskScore;
	   }


	   public String getIsSilentMode() {
	       return this.isSilentMode;
	   }

	   public void setIsSilentMode(String isSilentMode) {
	       this.isSilentMode = isSilentMode;
	   }


	   public String getIsUseragentMatched() {
	       return this.isUseragentMatched;
	   }

	   public void setIsUseragentMatched(String isUseragentMatched) {
	       this.isUseragentMatched = isUseragentMatched;
	   }


	   public String getIsCookieMatched() {
	       return this.isCookieMatched;
	   }

	   public void setIsCookieMatched(String isCookieMatched) {
	       this.isCookieMatched = isCookieMatched;
	   }


	   public String getIsHttpacceptMatched() {
	       return this.isHttpacceptMatched;
	   }

	   public void setIsHttpacceptMatched(String isHttpacceptMatched) {
	       this.isHttpacceptMatched = isHttpacceptMatched;
	   }


	   public String getIsBrowserMatched() {
	       return this.isBrowserMatched;
	   }

	   public void setIsBrowserMatched(String isBrowserMatched) {
	       this.isBrowserMatched = isBrowserMatched;
	   }


	   public String getIsBrowserLangMatched() {
	       return this.isBrowserLangMatched;
	   }

	   public void setIsBrowserLangMatched(String isBrowserLangMatched) {
	       this.isBrowserLangMatched = isBrowserLangMatched;
	   }


	   public String getIsDisplayMatched() {
	       return this.isDisplayMatched;
	   }

	   public void setIsDisplayMatched(String isDisplayMatched) {
	       this.isDisplayMatched = isDisplayMatched;
	   }


	   public String getIsSoftwareMatched() {
	       return this.isSoftwareMatched;
	   }

	   public void setIsSoftwareMatched(String isSoftwareMatched) {
	       this.isSoftwareMatched = isSoftwareMatched;
	   }


	   public String getIsSystemLangMatched() {
	       return this.isSystemLangMatched;
	   }

	   public void setIsSystemLangMatched(String isSystemLangMatched) {
	       this.isSystemLangMatched = isSystemLangMatched;
	   }


	   public String getIsTimezoneMatched() {
	       return this.isTimezoneMatched;
	   }

	   public void setIsTimezoneMatched(String isTimezoneMatched) {
	       this.isTimezoneMatched = isTimezoneMatched;
	   }


	   public String getIsUserLangMatched() {
	       return this.isUserLangMatched;
	   }

	   public void setIsUserLangMatched(String isUserLangMatched) {
	       this.isUserLangMatched = isUserLangMatched;
	   }


	   public String getIsFlashMatched() {
	       return this.isFlashMatched;
	   }

	   public void setIsFlashMatched(String isFlashMatched) {
	       this.isFlashMatched = isFlashMatched;
	   }


	   /**
	    * Returns text, so a null result means the column was NULL, not that the IP did not match.
	    */
	   public String getIsIpMatched() {
	       return this.isIpMatched;
	   }

	   public void setIsIpMatched(String isIpMatched) {
	       this.isIpMatched = isIpMatched;
	   }


	   public String getIsClassAMatched() {
	       return this.isClassAMatched;
	   }

	   public void setIsClassAMatched(String isClassAMatched) {
	       this.isClassAMatched = isClassAMatched;
	   }


	   public String getIsClassBMatched() {
	       return this.isClassBMatched;
	   }

	   public void setIsClassBMatched(String isClassBMatched) {
	       this.isClassBMatched = isClassBMatched;
	   }


	   public String getIsClassCMatched() {
	       return this.isClassCMatched;
	   }

	   public void setIsClassCMatched(String isClassCMatched) {
	       this.isClassCMatched = isClassCMatched;
	   }


	   /**
	    * Returns the stored text as written.
	    */
	   public String getDeviceIdRecovered() {
	       return this.deviceIdRecovered;
	   }

	   public void setDeviceIdRecovered(String deviceIdRecovered) {
	       this.deviceIdRecovered = deviceIdRecovered;
	   }


	   public String getDeviceIdRecoveredBound() {
	       return this.deviceIdRecoveredBound;
	   }

	   public void setDeviceIdRecoveredBound(String deviceIdRecoveredBound) {
	       this.deviceIdRecoveredBound = deviceIdRecoveredBound;
	   }

	   public String getProfileChangeBy() {
	       return this.profileChangeBy;
	   }

	   public void setProfileChangeBy(String profileChangeBy) {
	       this.profileChangeBy = profileChangeBy;
	   }


	   public Long getDataI82() {
	       return this.dataI82;
	   }

	   public void setDataI82(Long dataI82) {
	       this.dataI82 = dataI82;
	   }


	   public Long getDataI83() {
	       return this.dataI83;
	   }

	   public void setDataI83(Long dataI83) {
	       this.dataI83 = dataI83;
	   }


	   public Long getDataI84() {
	       return this.dataI84;
	   }

	   public void setDataI84(Long dataI84) {
	       this.dataI84 = dataI84;
	   }


	   public Long getDataI85() {
	       return this.dataI85;
	   }

	   public void setDataI85(Long dataI85) {
	       this.dataI85 = dataI85;
	   }


	   public Long getDataI86() {
	       return this.dataI86;
	   }

	   public void setDataI86(Long dataI86) {
	       this.dataI86 = dataI86;
	   }


	   public Long getDataI87() {
	       return this.dataI87;
	   }

	   public void setDataI87(Long dataI87) {
	       this.dataI87 = dataI87;
	   }


	   public Long getDataI88() {
	       return this.dataI88;
	   }

	   public void setDataI88(Long dataI88) {
	       this.dataI88 = dataI88;
	   }


	   public Long getDataI89() {
	       return this.dataI89;
	   }

	   public void setDataI89(Long dataI89) {
	       this.dataI89 = dataI89;
	   }


	   public Long getDataI90() {
	       return this.dataI90;
	   }

	   public void setDataI90(Long dataI90) {
	       this.dataI90 = dataI90;
	   }


	   public Long getDataI91() {
	       return this.dataI91;
	   }

	   public void setDataI91(Long dataI91) {
	       this.dataI91 = dataI91;
	   }


	   public Long getDataI92() {
	       return this.dataI92;
	   }

	   public void setDataI92(Long dataI92) {
	       this.dataI92 = dataI92;
	   }


	   public Long getDataI93() {
	       return this.dataI93;
	   }

	   public void setDataI93(Long dataI93) {
	       this.dataI93 = dataI93;
	   }


	   public Long getDataI94() {
	       return this.dataI94;
	   }

	   public void setDataI94(Long dataI94) {
	       this.dataI94 = dataI94;
	   }


	   public Long getDataI95() {
	       return this.dataI95;
	   }

	   public void setDataI95(Long dataI95) {
	       this.dataI95 = dataI95;
	   }


	   public Long getDataI96() {
	       return this.dataI96;
	   }

	   public void setDataI96(Long dataI96) {
	       this.dataI96 = dataI96;
	   }


	   public Long getDataI97() {
	       return this.dataI97;
	   }

	   public void setDataI97(Long dataI97) {
	       this.dataI97 = dataI97;
	   }

	   /**
	    * Integer, not Long, so callers widening it to long lose nothing.
	    */
	   public Integer getEfnCookie() {
	       return this.efnCookie;
	   }

	   public void setEfnCookie(Integer efnCookie) {
	       this.efnCookie = efnCookie;
	   }

	   public Integer getEfnFlash() {
	       return this.efnFlash;
	   }

	   public void setEfnFlash(Integer efnFlash) {
	       this.efnFlash = efnFlash;
	   }

	   public Integer getEfnDev() {
	       return this.efnDev;
	   }

	   public void setEfnDev(Integer efnDev) {
	       this.efnDev = efnDev;
	   }

	   public Integer getEfnPayee() {
	       return this.efnPayee;
	   }

	   public void setEfnPayee(Integer efnPayee) {
	       this.efnPayee = efnPayee;
	   }

	public String getIsSessionHijacked() {
		return this.isSessionHijacked;
	}

	public void setIsSessionHijacked(String isSessionHijacked) {
		this.isSessionHijacked = isSessionHijacked;
	}

    /**
     * Nullable Long returned as stored.
     */
    public Long getStaticScore() {
        return this.staticScore;
    }

    public void setStaticScore(Long staticScore) {
        this.staticScore = staticScore;
    }


    /**
     * Short; a null result must be checked before unboxing.
     */
    public Short getScoreTieBreaker() {
        return this.scoreTieBreaker;
    }

    public void setScoreTieBreaker(Short scoreTieBreaker) {
        this.scoreTieBreaker = scoreTieBreaker;
    }

    /**
     * Reads the field without this., which gives the same value as the other getters that use
     * this.
     */
    public Long getDataI98() {
        return dataI98;
    }

    public void setDataI98(Long dataI98) {
        this.dataI98 = dataI98;
    }

    public Long getDataI99() {
        return dataI99;
    }

    public void setDataI99(Long dataI99) {
        this.dataI99 = dataI99;
    }

    public Long getDataI100() {
        return dataI100;
    }

    public void setDataI100(Long dataI100) {
        this.dataI100 = dataI100;
    }

    public Long getDataI101() {
        return dataI101;
    }

    public void setDataI101(Long dataI101) {
        this.dataI101 = dataI101;
    }

    public Long getDataI102() {
        return dataI102;
    }

    public void setDataI102(Long dataI102) {
        this.dataI102 = dataI102;
    }

    public String getDataS76() {
        return dataS76;
    }

    public void setDataS76(String dataS76) {
        this.dataS76 = dataS76;
    }

    public String getDataS79() {
        return dataS79;
    }

    public void setDataS79(String dataS79) {
        this.dataS79 = dataS79;
    }

    public String getDataS84() {
        return dataS84;
    }

    public void setDataS84(String dataS84) {
        this.dataS84 = dataS84;
    }

    public String getDataS85() {
        return dataS85;
    }

    public void setDataS85(String dataS85) {
        this.dataS85 = dataS85;
    }

    public String getDataS86() {
        return dataS86;
    }

    public void setDataS86(String dataS86) {
        this.dataS86 = dataS86;
    }


    public String getDataS92() {
        return dataS92;
    }

    public void setDataS92(String dataS92) {
        this.dataS92 = dataS92;
    }

    public String getDataS93() {
        return dataS93;
    }

    public void setDataS93(String dataS93) {
        this.dataS93 = dataS93;
    }


    /**
     * Null when no age was stored, not 0.
     */
    public Long getCookieAge() {
        return cookieAge;
    }

    public void setCookieAge(Long cookieAge) {
        this.cookieAge = cookieAge;
    }

    public String getDataS95() {
        return dataS95;
    }

    public void setDataS95(String dataS95) {
        this.dataS95 = dataS95;
    }

    public String getDataS96() {
        return dataS96;
    }

    public void setDataS96(String dataS96) {
        this.dataS96 = dataS96;
    }


    /**
     * Independent of cookieAge; returns null when not set.
     */
    public Long getMobileAge() {
        return mobileAge;
    }

    public void setMobileAge(Long mobileAge) {
        this.mobileAge = mobileAge;
    }

    public String getDataS98() {
        return dataS98;
    }

    public void setDataS98(String dataS98) {
        this.dataS98 = dataS98;
    }

    public String getDataS99() {
        return dataS99;
    }

    public void setDataS99(String dataS99) {
        this.dataS99 = dataS99;
    }

    public String getDataS100() {
        return dataS100;
    }

    public void setDataS100(String dataS100) {
        this.dataS100 = dataS100;
    }

    public String getDataS101() {
        return dataS101;
    }

    public void setDataS101(String dataS101) {
        this.dataS101 = dataS101;
    }

    public String getDataS102() {
        return dataS102;
    }

    public void setDataS102(String dataS102) {
        this.dataS102 = dataS102;
    }

    public String getDataS103() {
        return dataS103;
    }

    public void setDataS103(String dataS103) {
        this.dataS103 = dataS103;
    }

    public String getDataS104() {
        return dataS104;
    }

    public void setDataS104(String dataS104) {
        this.dataS104 = dataS104;
    }

    public String getDataS105() {
        return dataS105;
    }

    public void setDataS105(String dataS105) {
        this.dataS105 = dataS105;
    }

    public String getDataS106() {
        return dataS106;
    }

    public void setDataS106(String dataS106) {
        this.dataS106 = dataS106;
    }


    public String getDataS107() {
        return dataS107;
    }

    public void setDataS107(String dataS107) {
        this.dataS107 = dataS107;
    }

    public String getDataS108() {
        return dataS108;
    }

    public void setDataS108(String dataS108) {
        this.dataS108 = dataS108;
    }

    public String getDataS109() {
        return dataS109;
    }

    public void setDataS109(String dataS109) {
        this.dataS109 = dataS109;
    }

    public String getDataS110() {
        return dataS110;
    }

    public void setDataS110(String dataS110) {
        this.dataS110 = dataS110;
    }

    public String getDataS111() {
        return dataS111;
    }

    public void setDataS111(String dataS111) {
        this.dataS111 = dataS111;
    }

    public String getDataS112() {
        return dataS112;
    }

    public void setDataS112(String dataS112) {
        this.dataS112 = dataS112;
    }

    public String getDataS113() {
        return dataS113;
    }

    public void setDataS113(String dataS113) {
        this.dataS113 = dataS113;
    }

    public String getDataS114() {
        return dataS114;
    }

    public void setDataS114(String dataS114) {
        this.dataS114 = dataS114;
    }

	/**
	 * Returns the stored text flag.
	 */
	public String getTestRuleFlag() {
	    return testRuleFlag;
	}

	public void setTestRuleFlag(String testRuleFlag) {
	    this.testRuleFlag = testRuleFlag;
	}


	/**
	 * Nullable Long like the rest of the dataI series.
	 */
	public Long getDataI103() {
	       return this.dataI103;
	}

	   public void setDataI103(Long dataI103) {
	       this.dataI103 = dataI103;
	}


	   public Long getDataI104() {
	       return this.dataI104;
	   }

	   public void setDataI104(Long dataI104) {
	       this.dataI104 = dataI104;
	   }


	   public Long getDataI105() {
	       return this.dataI105;
	   }

	   public void setDataI105(Long dataI105) {
	       this.dataI105 = dataI105;
	   }


	   public Long getDataI106() {
	       return this.dataI106;
	   }

	   public void setDataI106(Long dataI106) {
	       this.dataI106 = dataI106;
	   }


	   public Long getDataI107() {
	       return this.dataI107;
	   }

	   public void setDataI107(Long dataI107) {
	       this.dataI107 = dataI107;
	   }


	   public Long getDataI108() {
	       return this.dataI108;
	   }

	   public void setDataI108(Long dataI108) {
	       this.dataI108 = dataI108;
	   }


	   public Long getDataI109() {
	       return this.dataI109;
	   }

	   public void setDataI109(Long dataI109) {
	       this.dataI109 = dataI109;
	   }


	   public Long getDataI110() {
	       return this.dataI110;
	   }

	   public void setDataI110(Long dataI110) {
	       this.dataI110 = dataI110;
	   }


	   public Long getDataI111() {
	       return this.dataI111;
	   }

	   public void setDataI111(Long dataI111) {
	       this.dataI111 = dataI111;
	   }

	   /**
	    * Nullable Long; null means no value was stored.
	    */
	   public Long getDfpAge() {
	       return this.dfpAge;
	   }

	   public void setDfpAge(Long dfpAge) {
	       this.dfpAge = dfpAge;
	   }

       public Long getDataI112() {
           return this.dataI112;
       }

       public void setDataI112(Long dataI112) {
           this.dataI112 = dataI112;
       }


       public Long getDataI113() {
           return this.dataI113;
       }

       public void setDataI113(Long dataI113) {
           this.dataI113 = dataI113;
       }


       public Long getDataI114() {
           return this.dataI114;
       }

       public void setDataI114(Long dataI114) {
           this.dataI114 = dataI114;
       }


       public Long getDataI115() {
           return this.dataI115;
       }

       public void setDataI115(Long dataI115) {
           this.dataI115 = dataI115;
       }


       public Long getDataI116() {
           return this.dataI116;
       }

       public void setDataI116(Long dataI116) {
           this.dataI116 = dataI116;
       }


       public Long getDataI117() {
           return this.dataI117;
       }

       public void setDataI117(Long dataI117) {
           this.dataI117 = dataI117;
       }


       public Long getDataI118() {
           return this.dataI118;
       }

       public void setDataI118(Long dataI118) {
           this.dataI118 = dataI118;
       }


       public Long getDataI119() {
           return this.dataI119;
       }

       public void setDataI119(Long dataI119) {
           this.dataI119 = dataI119;
       }


       public Long getDataI120() {
           return this.dataI120;
       }

       public void setDataI120(Long dataI120) {
           this.dataI120 = dataI120;
       }


       public Long getDataI121() {
           return this.dataI121;
       }

       public void setDataI121(Long dataI121) {
           this.dataI121 = dataI121;
       }


       public Long getDataI122() {
           return this.dataI122;
       }

       public void setDataI122(Long dataI122) {
           this.dataI122 = dataI122;
       }


       public Long getDataI123() {
           return this.dataI123;
       }

       public void setDataI123(Long dataI123) {
           this.dataI123 = dataI123;
       }


       public Long getDataI124() {
           return this.dataI124;
       }

       public void setDataI124(Long dataI124) {
           this.dataI124 = dataI124;
       }


       public Long getDataI125() {
           return this.dataI125;
       }

       public void setDataI125(Long dataI125) {
           this.dataI125 = dataI125;
       }


       public Long getDataI129() {
           return this.dataI129;
       }

       public void setDataI129(Long dataI129) {
           this.dataI129 = dataI129;
       }


       public Long getDataI130() {
           return this.dataI130;
       }

       public void setDataI130(Long dataI130) {
           this.dataI130 = dataI130;
       }


       public Long getDataI131() {
           return this.dataI131;
       }

       public void setDataI131(Long dataI131) {
           this.dataI131 = dataI131;
       }


       public Long getDataI132() {
           return this.dataI132;
       }

       public void setDataI132(Long dataI132) {
           this.dataI132 = dataI132;
       }



       public Long getDataI133() {
           return this.dataI133;
       }

       public void setDataI133(Long dataI133) {
           this.dataI133 = dataI133;
       }


       public Long getDataI134() {
           return this.dataI134;
       }

       public void setDataI134(Long dataI134) {
           this.dataI134 = dataI134;
       }


       public Long getDataI139() {
           return this.dataI139;
       }

       public void setDataI139(Long dataI139) {
           this.dataI139 = dataI139;
       }


       public Long getDataI140() {
           return this.dataI140;
       }

       public void setDataI140(Long dataI140) {
           this.dataI140 = dataI140;
       }


       /**
        * The 10-day and 30-day counts come from separate columns and are not reconciled here.
        */
       public Long getUserNumWebIsp10d() {
           return this.userNumWebIsp10d;
       }

       public void setUserNumWebIsp10d(Long userNumWebIsp10d) {
           this.userNumWebIsp10d = userNumWebIsp10d;
       }


       public Long getUserNumWebIsp30d() {
           return this.userNumWebIsp30d;
       }

       public void setUserNumWebIsp30d(Long userNumWebIsp30d) {
           this.userNumWebIsp30d = userNumWebIsp30d;
       }


       public Long getDataI141() {
           return this.dataI141;
       }

       public void setDataI141(Long dataI141) {
           this.dataI141 = dataI141;
       }


       public Long getDataI142() {
           return this.dataI142;
       }

       public void setDataI142(Long dataI142) {
           this.dataI142 = dataI142;
       }


       public Long getDataI143() {
           return this.dataI143;
       }

       public void setDataI143(Long dataI143) {
           this.dataI143 = dataI143;
       }


       public Long getUserNumMobileIsp10d() {
           return this.userNumMobileIsp10d;
       }

       public void setUserNumMobileIsp10d(Long userNumMobileIsp10d) {
           this.userNumMobileIsp10d = userNumMobileIsp10d;
       }


       public Long getUserNumMobileIsp30d() {
           return this.userNumMobileIsp30d;
       }

       public void setUserNumMobileIsp30d(Long userNumMobileIsp30d) {
           this.userNumMobileIsp30d = userNumMobileIsp30d;
       }


       public Long getDataI144() {
           return this.dataI144;
       }

       public void setDataI144(Long dataI144) {
           this.dataI144 = dataI144;
       }


       public Long getDataI145() {
           return this.dataI145;
       }

       public void setDataI145(Long dataI145) {
           this.dataI145 = dataI145;
       }


       public Long getDataI146() {
           return this.dataI146;
       }

       public void setDataI146(Long dataI146) {
           this.dataI146 = dataI146;
       }


       public Long getDataI147() {
           return this.dataI147;
       }

       public void setDataI147(Long dataI147) {
           this.dataI147 = dataI147;
       }


       public Long getDataI148() {
           return this.dataI148;
       }

       public void setDataI148(Long dataI148) {
           this.dataI148 = dataI148;
       }


       public Long getDataI149() {
           return this.dataI149;
       }

       public void setDataI149(Long dataI149) {
           this.dataI149 = dataI149;
       }


       public Long getDataI150() {
           return this.dataI150;
       }

       public void setDataI150(Long dataI150) {
           this.dataI150 = dataI150;
       }


       public Long getDataI151() {
           return this.dataI151;
       }

       public void setDataI151(Long dataI151) {
           this.dataI151 = dataI151;
       }


       public Long getDataI152() {
           return this.dataI152;
       }

       public void setDataI152(Long dataI152) {
           this.dataI152 = dataI152;
       }


       public Long getDataI153() {
           return this.dataI153;
       }

       public void setDataI153(Long dataI153) {
           this.dataI153 = dataI153;
       }


       public Long getDataI154() {
           return this.dataI154;
       }

       public void setDataI154(Long dataI154) {
           this.dataI154 = dataI154;
       }


       public Long getDataI155() {
           return this.dataI155;
       }

       public void setDataI155(Long dataI155) {
           this.dataI155 = dataI155;
       }


       public Long getDataI156() {
           return this.dataI156;
       }

       public void setDataI156(Long dataI156) {
           this.dataI156 = dataI156;
       }


       public Long getDataI157() {
           return this.dataI157;
       }

       public void setDataI157(Long dataI157) {
           this.dataI157 = dataI157;
       }


       public Long getDataI158() {
           return this.dataI158;
       }

       public void setDataI158(Long dataI158) {
           this.dataI158 = dataI158;
       }


       public Long getDataI159() {
           return this.dataI159;
       }

       public void setDataI159(Long dataI159) {
           this.dataI159 = dataI159;
       }


       public Long getDataI160() {
           return this.dataI160;
       }

       public void setDataI160(Long dataI160) {
           this.dataI160 = dataI160;
       }


       public Long getDataI161() {
           return this.dataI161;
       }

       public void setDataI161(Long dataI161) {
           this.dataI161 = dataI161;
       }


       public Long getDataI162() {
           return this.dataI162;
       }

       public void setDataI162(Long dataI162) {
           this.dataI162 = dataI162;
       }


       public Long getDataI163() {
           return this.dataI163;
       }

       public void setDataI163(Long dataI163) {
           this.dataI163 = dataI163;
       }


       public Long getDataI164() {
           return this.dataI164;
       }

       public void setDataI164(Long dataI164) {
           this.dataI164 = dataI164;
       }


       public Long getDataI165() {
           return this.dataI165;
       }

       public void setDataI165(Long dataI165) {
           this.dataI165 = dataI165;
       }


       public Long getDataI166() {
           return this.dataI166;
       }

       public void setDataI166(Long dataI166) {
           this.dataI166 = dataI166;
       }


       public Long getDataI167() {
           return this.dataI167;
       }

       public void setDataI167(Long dataI167) {
           this.dataI167 = dataI167;
       }


       public Long getDataI168() {
           return this.dataI168;
       }

       public void setDataI168(Long dataI168) {
           this.dataI168 = dataI168;
       }


       public Long getDataI169() {
           return this.dataI169;
       }

       public void setDataI169(Long dataI169) {
           this.dataI169 = dataI169;
       }


       public Long getDataI170() {
           return this.dataI170;
       }

       public void setDataI170(Long dataI170) {
           this.dataI170 = dataI170;
       }


       public Long getDataI172() {
           return this.dataI172;
       }

       public void setDataI172(Long dataI172) {
           this.dataI172 = dataI172;
       }


       public Long getDataI173() {
           return this.dataI173;
       }

       public void setDataI173(Long dataI173) {
           this.dataI173 = dataI173;
       }


       public Long getDataI174() {
           return this.dataI174;
       }

       public void setDataI174(Long dataI174) {
           this.dataI174 = dataI174;
       }


       public Long getDataI175() {
           return this.dataI175;
       }

       public void setDataI175(Long dataI175) {
           this.dataI175 = dataI175;
       }


       public Long getDataI176() {
           return this.dataI176;
       }

       public void setDataI176(Long dataI176) {
           this.dataI176 = dataI176;
       }


       public Long getDataI177() {
           return this.dataI177;
       }

       public void setDataI177(Long dataI177) {
           this.dataI177 = dataI177;
       }


       public Long getDataI178() {
           return this.dataI178;
       }

       public void setDataI178(Long dataI178) {
           this.dataI178 = dataI178;
       }


       public Long getDataI179() {
           return this.dataI179;
       }

       public void setDataI179(Long dataI179) {
           this.dataI179 = dataI179;
       }


       /**
        * Independent of getChannelIndicator; the two may differ.
        */
       public String getClientChannelIndicator() {
           return this.clientChannelIndicator;
       }

       public void setClientChannelIndicator(String clientChannelIndicator) {
           this.clientChannelIndicator = clientChannelIndicator;
       }


       /**
        * Whole-number BigInteger; null when not set.
        */
       public BigInteger getGeodistance() {
           return this.geodistance;
       }

       public void setGeodistance(BigInteger geodistance) {
           this.geodistance = geodistance;
       }


       public BigInteger getGroundspeed() {
           return this.groundspeed;
       }

       public void setGroundspeed(BigInteger groundspeed) {
           this.groundspeed = groundspeed;
       }


       /**
        * Separate column from groundspeed; not computed from it.
        */
       public BigInteger getGroundspeedFinal() {
           return this.groundspeedFinal;
       }

       public void setGroundspeedFinal(BigInteger groundspeedFinal) {
           this.groundspeedFinal = groundspeedFinal;
       }


       public BigInteger getGeodataAge() {
           return this.geodataAge;
       }

       public void setGeodataAge(BigInteger geodataAge) {
           this.geodataAge = geodataAge;
       }


       public String getOperatingSystem() {
           return this.operatingSystem;
       }

       public void setOperatingSystem(String operatingSystem) {
           this.operatingSystem = operatingSystem;
       }


       public String getBrowserType() {
           return this.browserType;
       }

       public void setBrowserType(String browserType) {
           this.browserType = browserType;
       }


       public String getBrowserVersion() {
           return this.browserVersion;
       }

       public void setBrowserVersion(String browserVersion) {
           this.browserVersion = browserVersion;
       }


       public String getWebPageId() {
           return this.webPageId;
       }

       public void setWebPageId(String webPageId) {
           this.webPageId = webPageId;
       }


       public String getBrowserPageIdKey() {
           return this.browserPageIdKey;
       }

       public void setBrowserPageIdKey(String browserPageIdKey) {
           this.browserPageIdKey = browserPageIdKey;
       }


       public String getWebInputInBlacklist() {
           return this.webInputInBlacklist;
       }

       public void setWebInputInBlacklist(String webInputInBlacklist) {
           this.webInputInBlacklist = webInputInBlacklist;
       }


       public String getWebIframeInBlacklist() {
           return this.webIframeInBlacklist;
       }

       public void setWebIframeInBlacklist(String webIframeInBlacklist) {
           this.webIframeInBlacklist = webIframeInBlacklist;
       }


       public String getWebJsFuncInBlacklist() {
           return this.webJsFuncInBlacklist;
       }

       public void setWebJsFuncInBlacklist(String webJsFuncInBlacklist) {
           this.webJsFuncInBlacklist = webJsFuncInBlacklist;
       }


       public String getWebJsFuncIsTruncated() {
           return this.webJsFuncIsTruncated;
       }

       public void setWebJsFuncIsTruncated(String webJsFuncIsTruncated) {
           this.webJsFuncIsTruncated = webJsFuncIsTruncated;
       }

       public String getWebActivityType() {
           return this.webActivityType;
       }

       public void setWebActivityType(String webActivityType) {
           this.webActivityType = webActivityType;
       }


       public Long getWebInputCount() {
           return this.webInputCount;
       }

       public void setWebInputCount(Long webInputCount) {
           this.webInputCount = webInputCount;
       }


       public Long getWebInputCountDiff() {
           return this.webInputCountDiff;
       }

       public void setWebInputCountDiff(Long webInputCountDiff) {
           this.webInputCountDiff = webInputCountDiff;
       }


       /**
        * Short; null when not set, so check before unboxing.
        */
       public Short getWebInputCountFreq() {
           return this.webInputCountFreq;
       }

       public void setWebInputCountFreq(Short webInputCountFreq) {
           this.webInputCountFreq = webInputCountFreq;
       }


       /**
        * Returns a Long key, not text.
        */
       public Long getWebInputNamesKey() {
           return this.webInputNamesKey;
       }

       public void setWebInputNamesKey(Long webInputNamesKey) {
           this.webInputNamesKey = webInputNamesKey;
       }


       public Short getWebInputNamesLowFreq() {
           return this.webInputNamesLowFreq;
       }

       public void setWebInputNamesLowFreq(Short webInputNamesLowFreq) {
           this.webInputNamesLowFreq = webInputNamesLowFreq;
       }


       public Long getWebUserInputCountDiff() {
           return this.webUserInputCountDiff;
       }

       public void setWebUserInputCountDiff(Long webUserInputCountDiff) {
           this.webUserInputCountDiff = webUserInputCountDiff;
       }


       public Long getWebIframeCount() {
           return this.webIframeCount;
       }

       public void setWebIframeCount(Long webIframeCount) {
           this.webIframeCount = webIframeCount;
       }


       public Long getWebIframeCountDiff() {
           return this.webIframeCountDiff;
       }

       public void setWebIframeCountDiff(Long webIframeCountDiff) {
           this.webIframeCountDiff = webIframeCountDiff;
       }


       public Short getWebIframeCountFreq() {
           return this.webIframeCountFreq;
       }

       public void setWebIframeCountFreq(Short webIframeCountFreq) {
           this.webIframeCountFreq = webIframeCountFreq;
       }


       public Long getWebIframeNamesKey() {
           return this.webIframeNamesKey;
       }

       public void setWebIframeNamesKey(Long webIframeNamesKey) {
           this.webIframeNamesKey = webIframeNamesKey;
       }


       public Short getWebIframeNamesLowFreq() {
           return this.webIframeNamesLowFreq;
       }

       public void setWebIframeNamesLowFreq(Short webIframeNamesLowFreq) {
           this.webIframeNamesLowFreq = webIframeNamesLowFreq;
       }


       public Long getWebUserIframeCountDiff() {
           return this.webUserIframeCountDiff;
       }

       public void setWebUserIframeCountDiff(Long webUserIframeCountDiff) {
           this.webUserIframeCountDiff = webUserIframeCountDiff;
       }


       public Long getWebJsFuncCount() {
           return this.webJsFuncCount;
       }

       public void setWebJsFuncCount(Long webJsFuncCount) {
           this.webJsFuncCount = webJsFuncCount;
       }


       public Long getWebJsFuncExcludedCount() {
           return this.webJsFuncExcludedCount;
       }

       public void setWebJsFuncExcludedCount(Long webJsFuncExcludedCount) {
           this.webJsFuncExcludedCount = webJsFuncExcludedCount;
       }


       public Long getWebJsFuncCountDiff() {
           return this.webJsFuncCountDiff;
       }

       public void setWebJsFuncCountDiff(Long webJsFuncCountDiff) {
           this.webJsFuncCountDiff = webJsFuncCountDiff;
       }


       public Short getWebJsFuncCountFreq() {
           return this.webJsFuncCountFreq;
       }

       public void setWebJsFuncCountFreq(Short webJsFuncCountFreq) {
           this.webJsFuncCountFreq = webJsFuncCountFreq;
       }


       public Long getWebJsFuncNamesKey() {
           return this.webJsFuncNamesKey;
       }

       public void setWebJsFuncNamesKey(Long webJsFuncNamesKey) {
           this.webJsFuncNamesKey = webJsFuncNamesKey;
       }


       public Short getWebJsFuncNamesLowFreq() {
           return this.webJsFuncNamesLowFreq;
       }

       public void setWebJsFuncNamesLowFreq(Short webJsFuncNamesLowFreq) {
           this.webJsFuncNamesLowFreq = webJsFuncNamesLowFreq;
       }


       public Long getWebUserJsFuncCountDiff() {
           return this.webUserJsFuncCountDiff;
       }

       public void setWebUserJsFuncCountDiff(Long webUserJsFuncCountDiff) {
           this.webUserJsFuncCountDiff = webUserJsFuncCountDiff;
       }


       /**
        * Returns text, not a boolean.
        */
       public String getIsAutomated() {
           return this.isAutomated;
       }

       public void setIsAutomated(String isAutomated) {
           this.isAutomated = isAutomated;
       }


       public Long getProxyDetectionTimeDiff() {
           return this.proxyDetectionTimeDiff;
       }

       public void setProxyDetectionTimeDiff(Long proxyDetectionTimeDiff) {
           this.proxyDetectionTimeDiff = proxyDetectionTimeDiff;
       }


       public Long getProxyDetectionBucket() {
           return this.proxyDetectionBucket;
       }

       public void setProxyDetectionBucket(Long proxyDetectionBucket) {
           this.proxyDetectionBucket = proxyDetectionBucket;
       }


       public Short getManVsMachineCollection() {
           return this.manVsMachineCollection;
       }

       public void setManVsMachineCollection(Short manVsMachineCollection) {
           this.manVsMachineCollection = manVsMachineCollection;
       }


       public Short getProxyDetectionCollection() {
           return this.proxyDetectionCollection;
       }

       public void setProxyDetectionCollection(Short proxyDetectionCollection) {
           this.proxyDetectionCollection = proxyDetectionCollection;
       }


       public Short getProxyTimeDiffProportion() {
           return this.proxyTimeDiffProportion;
       }

       public void setProxyTimeDiffProportion(Short proxyTimeDiffProportion) {
           this.proxyTimeDiffProportion = proxyTimeDiffProportion;
       }


       public Short getUserPageAutoProportion() {
           return this.userPageAutoProportion;
       }

       public void setUserPageAutoProportion(Short userPageAutoProportion) {
           this.userPageAutoProportion = userPageAutoProportion;
       }


       public Long getUserPageAutoCount() {
           return this.userPageAutoCount;
       }

       public void setUserPageAutoCount(Long userPageAutoCount) {
           this.userPageAutoCount = userPageAutoCount;
       }


       public Long getProxyTimeDiffCount() {
           return this.proxyTimeDiffCount;
       }

       public void setProxyTimeDiffCount(Long proxyTimeDiffCount) {
           this.proxyTimeDiffCount = proxyTimeDiffCount;
       }


       /**
        * Short status; null when the column is NULL.
        */
       public Short getJsCollectionStatus() {
           return this.jsCollectionStatus;
       }

       public void setJsCollectionStatus(Short jsCollectionStatus) {
           this.jsCollectionStatus = jsCollectionStatus;
       }


       public Short getWebPageJsCollectionStatus() {
           return this.webPageJsCollectionStatus;
       }

       public void setWebPageJsCollectionStatus(Short webPageJsCollectionStatus) {
           this.webPageJsCollectionStatus = webPageJsCollectionStatus;
       }


       public Short getTotalJsCollectionStatus() {
           return this.totalJsCollectionStatus;
       }

       public void setTotalJsCollectionStatus(Short totalJsCollectionStatus) {
           this.totalJsCollectionStatus = totalJsCollectionStatus;
       }


       public Short getJsPrevCollectionStatus() {
           return this.jsPrevCollectionStatus;
       }

       public void setJsPrevCollectionStatus(Short jsPrevCollectionStatus) {
           this.jsPrevCollectionStatus = jsPrevCollectionStatus;
       }


       public Short getJsCollectionStatusProp() {
           return this.jsCollectionStatusProp;
       }

       public void setJsCollectionStatusProp(Short jsCollectionStatusProp) {
           this.jsCollectionStatusProp = jsCollectionStatusProp;
       }


       public Long getJsCollectionStatusCount() {
           return this.jsCollectionStatusCount;
       }

       public void setJsCollectionStatusCount(Long jsCollectionStatusCount) {
           this.jsCollectionStatusCount = jsCollectionStatusCount;
       }

       /**
        * Same numbering rule as cdfS1 to cdfS10: the suffix matches the column number.
        */
       public String getCdfS11() {
           return cdfS11;
       }

       public void setCdfS11(String cdfS11) {
           this.cdfS11 = cdfS11;
       }

       public String getCdfS12() {
           return cdfS12;
       }

       public void setCdfS12(String cdfS12) {
           this.cdfS12 = cdfS12;
       }

       public String getCdfS13() {
           return cdfS13;
       }

       public void setCdfS13(String cdfS13) {
           this.cdfS13 = cdfS13;
       }

       public String getCdfS14() {
           return cdfS14;
       }

       public void setCdfS14(String cdfS14) {
           this.cdfS14 = cdfS14;
       }

       public String getCdfS15() {
           return cdfS15;
       }

       public void setCdfS15(String cdfS15) {
           this.cdfS15 = cdfS15;
       }

       public String getCdfS16() {
           return cdfS16;
       }

       public void setCdfS16(String cdfS16) {
           this.cdfS16 = cdfS16;
       }

       public String getCdfS17() {
           return cdfS17;
       }

       public void setCdfS17(String cdfS17) {
           this.cdfS17 = cdfS17;
       }

       public String getCdfS18() {
           return cdfS18;
       }

       public void setCdfS18(String cdfS18) {
           this.cdfS18 = cdfS18;
       }

       public String getCdfS19() {
           return cdfS19;
       }

       public void setCdfS19(String cdfS19) {
           this.cdfS19 = cdfS19;
       }

       public String getCdfS20() {
           return cdfS20;
       }

       public void setCdfS20(String cdfS20) {
           this.cdfS20 = cdfS20;
       }

       public String getCdfS21() {
           return cdfS21;
       }

       public void setCdfS21(String cdfS21) {
           this.cdfS21 = cdfS21;
       }

       public String getCdfS22() {
           return cdfS22;
       }

       public void setCdfS22(String cdfS22) {
           this.cdfS22 = cdfS22;
       }

       public String getCdfS23() {
           return cdfS23;
       }

       public void setCdfS23(String cdfS23) {
           this.cdfS23 = cdfS23;
       }

       public String getCdfS24() {
           return cdfS24;
       }

       public void setCdfS24(String cdfS24) {
           this.cdfS24 = cdfS24;
       }

       public String getCdfS25() {
           return cdfS25;
       }

       public void setCdfS25(String cdfS25) {
           this.cdfS25 = cdfS25;
       }

       public String getCdfS26() {
           return cdfS26;
       }

       public void setCdfS26(String cdfS26) {
           this.cdfS26 = cdfS26;
       }

       public String getCdfS27() {
           return cdfS27;
       }

       public void setCdfS27(String cdfS27) {
           this.cdfS27 = cdfS27;
       }

       public String getCdfS28() {
           return cdfS28;
       }

       public void setCdfS28(String cdfS28) {
           this.cdfS28 = cdfS28;
       }

       public String getCdfS29() {
           return cdfS29;
       }

       public void setCdfS29(String cdfS29) {
           this.cdfS29 = cdfS29;
       }

       public String getCdfS30() {
           return cdfS30;
       }

       public void setCdfS30(String cdfS30) {
           this.cdfS30 = cdfS30;
       }

       public String getCdfS31() {
           return cdfS31;
       }

       public void setCdfS31(String cdfS31) {
           this.cdfS31 = cdfS31;
       }

       public String getCdfS32() {
           return cdfS32;
       }

       public void setCdfS32(String cdfS32) {
           this.cdfS32 = cdfS32;
       }

       public String getCdfS33() {
           return cdfS33;
       }

       public void setCdfS33(String cdfS33) {
           this.cdfS33 = cdfS33;
       }

       public String getCdfS34() {
           return cdfS34;
       }

       public void setCdfS34(String cdfS34) {
           this.cdfS34 = cdfS34;
       }

       public String getCdfS35() {
           return cdfS35;
       }

       public void setCdfS35(String cdfS35) {
           this.cdfS35 = cdfS35;
       }

       public String getCdfS36() {
           return cdfS36;
       }

       public void setCdfS36(String cdfS36) {
           this.cdfS36 = cdfS36;
       }

       public String getCdfS37() {
           return cdfS37;
       }

       public void setCdfS37(String cdfS37) {
           this.cdfS37 = cdfS37;
       }

       public String getCdfS38() {
           return cdfS38;
       }

       public void setCdfS38(String cdfS38) {
           this.cdfS38 = cdfS38;
       }

       public String getCdfS39() {
           return cdfS39;
       }

       public void setCdfS39(String cdfS39) {
           this.cdfS39 = cdfS39;
       }

       public String getCdfS40() {
           return cdfS40;
       }

       public void setCdfS40(String cdfS40) {
           this.cdfS40 = cdfS40;
       }


       /**
        * Short value; nothing here keeps it within any percentage range.
        */
       public Short getTrojanPrecentageHits() {
           return this.trojanPrecentageHits;
       }

       public void setTrojanPrecentageHits(Short trojanPrecentageHits) {
           this.trojanPrecentageHits = trojanPrecentageHits;
       }


       public Long getIfieldDaysSinceLastHit() {
           return this.ifieldDaysSinceLastHit;
       }

       public void setIfieldDaysSinceLastHit(Long ifieldDaysSinceLastHit) {
           this.ifieldDaysSinceLastHit = ifieldDaysSinceLastHit;
       }


       public Long getIframeDaysSinceLastHit() {
           return this.iframeDaysSinceLastHit;
       }

       public void setIframeDaysSinceLastHit(Long iframeDaysSinceLastHit) {
           this.iframeDaysSinceLastHit = iframeDaysSinceLastHit;
       }


       public Long getJsfDaysSinceLastHit() {
           return this.jsfDaysSinceLastHit;
       }

       public void setJsfDaysSinceLastHit(Long jsfDaysSinceLastHit) {
           this.jsfDaysSinceLastHit = jsfDaysSinceLastHit;
       }


       public Long getIfieldBlDaysSinceLastHit() {
           return this.ifieldBlDaysSinceLastHit;
       }

       public void setIfieldBlDaysSinceLastHit(Long ifieldBlDaysSinceLastHit) {
           this.ifieldBlDaysSinceLastHit = ifieldBlDaysSinceLastHit;
       }


       public Long getIframeBlDaysSinceLastHit() {
           return this.iframeBlDaysSinceLastHit;
       }

       public void setIframeBlDaysSinceLastHit(Long iframeBlDaysSinceLastHit) {
           this.iframeBlDaysSinceLastHit = iframeBlDaysSinceLastHit;
       }


       public Long getJsfBlDaysSinceLastHit() {
           return this.jsfBlDaysSinceLastHit;
       }

       public void setJsfBlDaysSinceLastHit(Long jsfBlDaysSinceLastHit) {
           this.jsfBlDaysSinceLastHit = jsfBlDaysSinceLastHit;
       }

       public String getAtmId() {
           return this.atmId;
       }

       public void setAtmId(String atmId) {
           // Stores the identifier unchanged.
           this.atmId= atmId;
       }


       public Integer getUsratmAge() {
           return this.usratmAge;
       }

       public void setUsratmAge(Integer usratmAge) {
           this.usratmAge= usratmAge;
       }


       public Integer getUsratmDaysLastHit() {
           return this.usratmDaysLastHit;
       }

       public void setUsratmDaysLastHit(Integer usratmDaysLastHit) {
           this.usratmDaysLastHit= usratmDaysLastHit;
       }

       /**
        * Reads the field without this., same value as this.usratmNumHits.
        */
       public Integer getUsratmNumHits() {
           return usratmNumHits;
       }

       public void setUsratmNumHits(Integer usratmNumHits) {
           this.usratmNumHits = usratmNumHits;
       }

       public String getAtmCountry() {
           return atmCountry;
       }

       public void setAtmCountry(String atmCountry) {
           this.atmCountry = atmCountry;
       }


       public String getAtmState() {
           return atmState;
       }

       public void setAtmState(String atmState) {
           this.atmState = atmState;
       }


       public String getAtmCity() {
           return atmCity;
       }

       public void setAtmCity(String atmCity) {
           this.atmCity = atmCity;
       }


       public String getAtmZip() {
           return atmZip;
       }

       public void setAtmZip(String atmZip) {
           this.atmZip = atmZip;
       }


       public String getAtmLoc() {
           return atmLoc;
       }

       public void setAtmLoc(String atmLoc) {
           this.atmLoc = atmLoc;
       }


       public Long getAtmLocNumHits1m() {
           return atmLocNumHits1m;
       }

       public void setAtmLocNumHits1m(Long atmLocNumHits1m) {
           this.atmLocNumHits1m = atmLocNumHits1m;
       }


       public Long getAtmLocFreqProp1m() {
           return atmLocFreqProp1m;
       }

       public void setAtmLocFreqProp1m(Long atmLocFreqProp1m) {
           this.atmLocFreqProp1m = atmLocFreqProp1m;
       }


       public Long getAtmLocNumHits3m() {
           return atmLocNumHits3m;
       }

       public void setAtmLocNumHits3m(Long atmLocNumHits3m) {
           this.atmLocNumHits3m = atmLocNumHits3m;
       }


       public Long getAtmLocFreqProp3m() {
           return atmLocFreqProp3m;
       }

       public void setAtmLocFreqProp3m(Long atmLocFreqProp3m) {
           this.atmLocFreqProp3m = atmLocFreqProp3m;
       }


       public String getAtmLanguage() {
           return atmLanguage;
       }

       public void setAtmLanguage(String atmLanguage) {
           this.atmLanguage = atmLanguage;
       }


       public Integer getCcIssueAge() {
           return ccIssueAge;
       }

       public void setCcIssueAge(Integer ccIssueAge) {
           this.ccIssueAge = ccIssueAge;
       }


       public Long getAtmLangNumHits1m() {
           return atmLangNumHits1m;
       }

       public void setAtmLangNumHits1m(Long atmLangNumHits1m) {
           this.atmLangNumHits1m = atmLangNumHits1m;
       }


       public Long getAtmLangFreqProp1m() {
           return atmLangFreqProp1m;
       }

       public void setAtmLangFreqProp1m(Long atmLangFreqProp1m) {
           this.atmLangFreqProp1m = atmLangFreqProp1m;
       }


       public Long getAtmLangNumHits3m() {
           return atmLangNumHits3m;
       }

       public void setAtmLangNumHits3m(Long atmLangNumHits3m) {
           this.atmLangNumHits3m = atmLangNumHits3m;
       }


       public Long getAtmLangFreqProp3m() {
           return atmLangFreqProp3m;
       }

       public void setAtmLangFreqProp3m(Long atmLangFreqProp3m) {
           this.atmLangFreqProp3m = atmLangFreqProp3m;
       }


       public Long getUserDaysSinceLastHits() {
           return userDaysSinceLastHits;
       }

       public void setUserDaysSinceLastHits(Long userDaysSinceLastHits) {
           this.userDaysSinceLastHits = userDaysSinceLastHits;
       }


       public Long getAtmNumFailedLogins() {
           return atmNumFailedLogins;
       }

       public void setAtmNumFailedLogins(Long atmNumFailedLogins) {
           this.atmNumFailedLogins = atmNumFailedLogins;
       }


       /**
        * Whole-number Long; no fractional coordinate can come back from here.
        */
       public Long getAtmLatitude() {
           return atmLatitude;
       }

       public void setAtmLatitude(Long atmLatitude) {
           this.atmLatitude = atmLatitude;
       }


       public Long getAtmLongitude() {
           return atmLongitude;
       }

       public void setAtmLongitude(Long atmLongitude) {
           this.atmLongitude = atmLongitude;
       }


       public Long getUserAtmLocAge() {
           return userAtmLocAge;
       }

       public void setUserAtmLocAge(Long userAtmLocAge) {
           this.userAtmLocAge = userAtmLocAge;
       }


       /**
        * Whole-number BigInteger; null when not set.
        */
       public BigInteger getAtmGroundspeed() {
           return atmGroundspeed;
       }

       public void setAtmGroundspeed(BigInteger atmGroundspeed) {
           this.atmGroundspeed = atmGroundspeed;
       }


       public Long getCcLimit() {
           return ccLimit;
       }

       public void setCcLimit(Long ccLimit) {
           this.ccLimit = ccLimit;
       }


       /**
        * Currency text for ccLimit, stored separately from the amount.
        */
       public String getCcLimitCurrency() {
           return ccLimitCurrency;
       }

       public void setCcLimitCurrency(String ccLimitCurrency) {
           this.ccLimitCurrency = ccLimitCurrency;
       }


       public Integer getNumAtmsUsr3h() {
           return numAtmsUsr3h;
       }

       public void setNumAtmsUsr3h(Integer numAtmsUsr3h) {
           this.numAtmsUsr3h = numAtmsUsr3h;
       }


       public Integer getNumAtmsUsr1d() {
           return numAtmsUsr1d;
       }

       public void setNumAtmsUsr1d(Integer numAtmsUsr1d) {
           this.numAtmsUsr1d = numAtmsUsr1d;
       }


       /**
        * Integer count; null when not set.
        */
       public Integer getNumWithdraw10mn() {
           return numWithdraw10mn;
       }

       public void setNumWithdraw10mn(Integer numWithdraw10mn) {
           this.numWithdraw10mn = numWithdraw10mn;
       }


       public Integer getNumWithdraw1h() {
           return numWithdraw1h;
       }

       public void setNumWithdraw1h(Integer numWithdraw1h) {
           this.numWithdraw1h = numWithdraw1h;
       }


       public Integer getNumWithdraw1d() {
           return numWithdraw1d;
       }

       public void setNumWithdraw1d(Integer numWithdraw1d) {
           this.numWithdraw1d = numWithdraw1d;
       }


       public String getOwnIban() {
           return ownIban;
       }

       public void setOwnIban(String ownIban) {
           this.ownIban = ownIban;
       }


       public String getOtherIbanForAtm() {
           return otherIbanForAtm;
       }

       public void setOtherIbanForAtm(String otherIbanForAtm) {
           this.otherIbanForAtm = otherIbanForAtm;
       }


       /**
        * Returns text, not a boolean.
        */
       public String getIsOtherIbanFraud() {
           return isOtherIbanFraud;
       }

       public void setIsOtherIbanFraud(String isOtherIbanFraud) {
           this.isOtherIbanFraud = isOtherIbanFraud;
       }


       public Long getUsrNumWithdrawAmount() {
           return usrNumWithdrawAmount;
       }

       public void setUsrNumWithdrawAmount(Long usrNumWithdrawAmount) {
           this.usrNumWithdrawAmount = usrNumWithdrawAmount;
       }


       public Long getUsrChangeWithdrawAmount() {
           return usrChangeWithdrawAmount;
       }

       public void setUsrChangeWithdrawAmount(Long usrChangeWithdrawAmount) {
           this.usrChangeWithdrawAmount = usrChangeWithdrawAmount;
       }

       /**
        * Returns the immutable BigInteger as held.
        */
       public BigInteger getWithdrawOriginalAmount() {
           return this.withdrawOriginalAmount;
       }

       public void setWithdrawOriginalAmount(BigInteger withdrawOriginalAmount) {
           this.withdrawOriginalAmount = withdrawOriginalAmount;
       }


       public String getWithdrawCurrency() {
           return this.withdrawCurrency;
       }

       public void setWithdrawCurrency(String withdrawCurrency) {
           this.withdrawCurrency = withdrawCurrency;
       }


       public BigInteger getWithdrawAmountUsd() {
           return this.withdrawAmountUsd;
       }

       public void setWithdrawAmountUsd(BigInteger withdrawAmountUsd) {
           this.withdrawAmountUsd = withdrawAmountUsd;
       }


       /**
        * The 1-week total is not checked against the 1-month one.
        */
       public BigInteger getUsrAccumWithdrawAmount1w() {
           return this.usrAccumWithdrawAmount1w;
       }

       public void setUsrAccumWithdrawAmount1w(BigInteger usrAccumWithdrawAmount1w) {
           this.usrAccumWithdrawAmount1w = usrAccumWithdrawAmount1w;
       }


       public BigInteger getUsrAccumWithdrawAmount1m() {
           return this.usrAccumWithdrawAmount1m;
       }

       public void setUsrAccumWithdrawAmount1m(BigInteger usrAccumWithdrawAmount1m) {
           this.usrAccumWithdrawAmount1m = usrAccumWithdrawAmount1m;
       }


       public Long getDaylimitAge() {
           return this.daylimitAge;
       }

       public void setDaylimitAge(Long daylimitAge) {
           this.daylimitAge = daylimitAge;
       }


       public Long getDaylimitDaysLastHit() {
           return this.daylimitDaysLastHit;
       }

       public void setDaylimitDaysLastHit(Long daylimitDaysLastHit) {
           this.daylimitDaysLastHit = daylimitDaysLastHit;
       }


       public Long getDaylimitHourSinceChange() {
           return this.daylimitHourSinceChange;
       }

       public void setDaylimitHourSinceChange(Long daylimitHourSinceChange) {
           this.daylimitHourSinceChange = daylimitHourSinceChange;
       }


       /**
        * Whole-number Long ratio; null when not set.
        */
       public Long getPayments7dWithdrawRatio() {
           return this.payments7dWithdrawRatio;
       }

       public void setPayments7dWithdrawRatio(Long payments7dWithdrawRatio) {
           this.payments7dWithdrawRatio = payments7dWithdrawRatio;
       }


       public Long getPayments30dWithdrawRatio() {
           return this.payments30dWithdrawRatio;
       }

       public void setPayments30dWithdrawRatio(Long payments30dWithdrawRatio) {
           this.payments30dWithdrawRatio = payments30dWithdrawRatio;
       }


       public Long getOwnIbanNumOfPayments3h() {
           return this.ownIbanNumOfPayments3h;
       }

       public void setOwnIbanNumOfPayments3h(Long ownIbanNumOfPayments3h) {
           this.ownIbanNumOfPayments3h = ownIbanNumOfPayments3h;
       }


       public Long getOwnIbanNumOfPayments1d() {
           return this.ownIbanNumOfPayments1d;
       }

       public void setOwnIbanNumOfPayments1d(Long ownIbanNumOfPayments1d) {
           this.ownIbanNumOfPayments1d = ownIbanNumOfPayments1d;
       }


       public Long getOwnIbanNumOfPayments7d() {
           return this.ownIbanNumOfPayments7d;
       }

       public void setOwnIbanNumOfPayments7d(Long ownIbanNumOfPayments7d) {
           this.ownIbanNumOfPayments7d = ownIbanNumOfPayments7d;
       }


       public Long getOwnIbanNumOfUsers3h() {
           return this.ownIbanNumOfUsers3h;
       }

       public void setOwnIbanNumOfUsers3h(Long ownIbanNumOfUsers3h) {
           this.ownIbanNumOfUsers3h = ownIbanNumOfUsers3h;
       }


       public Long getOwnIbanNumOfUsers1d() {
           return this.ownIbanNumOfUsers1d;
       }

       public void setOwnIbanNumOfUsers1d(Long ownIbanNumOfUsers1d) {
           this.ownIbanNumOfUsers1d = ownIbanNumOfUsers1d;
       }


       public Long getOwnIbanNumOfUsers7d() {
           return this.ownIbanNumOfUsers7d;
       }

       public void setOwnIbanNumOfUsers7d(Long ownIbanNumOfUsers7d) {
           this.ownIbanNumOfUsers7d = ownIbanNumOfUsers7d;
       }


       public String getIsFiAtm() {
           return this.isFiAtm;
       }

       public void setIsFiAtm(String isFiAtm) {
           this.isFiAtm = isFiAtm;
       }


       /**
        * Short code; null when not set.
        */
       public Short getAtmLocationType() {
           return this.atmLocationType;
       }

       public void setAtmLocationType(Short atmLocationType) {
           this.atmLocationType = atmLocationType;
       }


       public String getAtmOtherOwner() {
           return this.atmOtherOwner;
       }

       public void setAtmOtherOwner(String atmOtherOwner) {
           this.atmOtherOwner = atmOtherOwner;
       }

       /**
        * Returns the held Date, not a copy.
        */
       public Date getCcPasswChangeDate() {
           return this.ccPasswChangeDate;
       }

       /**
        * Stores the caller's Date reference as given.
        */
       public void setCcPasswChangeDate(Date ccPasswChangeDate) {
           this.ccPasswChangeDate = ccPasswChangeDate;
       }

	/**
	 * Derived from eventId alone, so it agrees with equals: equal keys give equal hashes whatever
	 * the other columns hold. A null key gives 0.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		// Starting at 0 and adding once means the result is just eventId.hashCode(), or 0 when
		// eventId is null.
		hash += (eventId != null ? eventId.hashCode() : 0);
		return hash;
	}

	/**
	 * Identity is the key alone; every other column is ignored.
	 */
	@Override
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false; subclasses of EventLog also
		// pass this check.
		if (!(object instanceof EventLog)) {
			return false;
		}
		// The cast cannot fail because the instanceof check above has already passed.
		EventLog other = (EventLog) object;
		// Cases: both keys null gives equal; one null and one set gives not equal; both set lets
		// String.equals decide. So two instances from the default constructor compare equal to
		// each other.
		if ((this.eventId == null && other.eventId != null) || (this.eventId != null && !this.eventId.equals(other.eventId))) {
			return false;
		}
		// Reached only when the keys match or both are null.
		return true;
	}

	/**
	 * Only the key is printed, so a log line built from an instance shows no other column; a null
	 * key prints as the text null.
	 */
	@Override
	public String toString() {
		return "com.test.EventLog[ eventId=" + eventId + " ]";
	}

}
