package com.taldania.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Wrapper around log4j for alarm events. All events are routed through a
 * single logger so they end up in a common location.
 * 
 */
public class AlarmLogger extends Logger {
	/**
	 * Every instance method and static helper below writes through this one logger, whatever name
	 * an AlarmLogger was constructed with.
	 */
	private static final Logger logInst = Logger.getLogger(AlarmLogger.class);

	public enum EVENT_TYPE {

		/**
		 * The string passed to each constant is what appears in the log line, not the constant's
		 * name; for example PASSMARK_EVENT is written as "RSA_ERROR".
		 */
		PASSMARK_EVENT("RSA_ERROR"), PROTOCOL_EVENT("PROTOCOL_ERROR"), DATASTORE_EVENT("DATASTORE_ERROR"), SYSTEM_EVENT("SYSTEM_ERROR"), CONFIG_EVENT(
				"CONFIG_ERROR"), NETWORK_EVENT("NETWORK_ERROR"), ACCESS_BLOCKED_EVENT("ACCESS_BLOCKED"), GEOIP_EVENT("GEOIP_EVENT");

		private final String value;

		private EVENT_TYPE(String v) {
			value = v;
		}

		public String value() {
			return value;
		}

	};

	/**
	 * Shorthand aliases, so callers can write AlarmLogger.PASSMARK instead of
	 * AlarmLogger.EVENT_TYPE.PASSMARK_EVENT.
	 */
	public static final EVENT_TYPE PASSMARK = EVENT_TYPE.PASSMARK_EVENT;
	public static final EVENT_TYPE PROTOCOL = EVENT_TYPE.PROTOCOL_EVENT;
	public static final EVENT_TYPE DATASTORE = EVENT_TYPE.DATASTORE_EVENT;
	public static final EVENT_TYPE SYSTEM = EVENT_TYPE.SYSTEM_EVENT;
	public static final EVENT_TYPE CONFIG = EVENT_TYPE.CONFIG_EVENT;
	public static final EVENT_TYPE NETWORK = EVENT_TYPE.NETWORK_EVENT;
	public static final EVENT_TYPE ACCESS_BLOCKED = EVENT_TYPE.ACCESS_BLOCKED_EVENT;
	public static final EVENT_TYPE GEOIP = EVENT_TYPE.GEOIP_EVENT;

	public AlarmLogger(String name) {
		super(name);
	}

	/**
	 * The logger name given to the constructor is ignored here; the message goes to the shared
	 * class logger.
	 */
	@Override
	public void debug(Object message) {
		logInst.log(Level.DEBUG, message, null);
	}

	@Override
	public void error(Object message) {
		logInst.log(Level.ERROR, message, null);
	}

	public static Logger getLogger() {
		return logInst;
	}

	/**
	 * Log event into log file in the format "TYPE | event".
	 */
	public static void alarmEvent(EVENT_TYPE type, String event) {
		// Only use the ERROR level
		logInst.log(Level.ERROR, type.value + " | " + event, null);
	}

	/**
	 * Old signature
	 */
	@Deprecated
	public static void alarmEvent(String event, EVENT_TYPE type) {
		// Argument order is swapped and forwarded, so both signatures produce the same "TYPE |
		// event" line at ERROR.
		alarmEvent(type, event);
	}

	/**
	 * Log event at INFO level of logging.
	 */
	public static void infoEvent(EVENT_TYPE type, String event) {
		// A null type throws NullPointerException here, as it does in alarmEvent.
		logInst.log(Level.INFO,type.value + " | " + event, null);
	}

}
