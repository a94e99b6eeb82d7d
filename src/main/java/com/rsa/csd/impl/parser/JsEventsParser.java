/*
 * Turns the browser's collected form-interaction string into a JsEvents result and judges whether
 * the input looks automated. parseJsEvents splits the input into element, event and property
 * sections and reads the collection status and the optional browser report status. It then builds
 * two lists: one entry per recorded event, and the filled text fields that have no event. The
 * first list is stored on the result. The second feeds a JsEventsProcessor set up with the
 * percentages from the injected JsEventsProcessorConfig, whose verdict, inverted, becomes the
 * automated flag.
 */
package com.rsa.csd.impl.parser;

import com.rsa.csd.api.BrowserEventReportStatus;
import com.rsa.csd.api.CollectionStatus;
import com.rsa.csd.api.JsElementEvent;
import com.rsa.csd.api.JsEvents;
import com.rsa.csd.api.JsEventsProcessorConfig;
import com.rsa.csd.api.parser.JsEventsParserProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class JsEventsParser implements JsEventsParserProvider {
	/**
	 * Must be set before parsing any input that reaches the processor step; it is not null-checked
	 * there.
	 */
	private JsEventsProcessorConfig jsEventsProcessorConfig;

	public void setJsEventsProcessorConfig(JsEventsProcessorConfig jsEventsProcessorConfig) {
		this.jsEventsProcessorConfig = jsEventsProcessorConfig;
	}

	/**
	 * Parses the string from the client and put all the info in the JsEvent
	 * instance.
	 * 
	 * @param input
	 *            A string which represents a list of fields, events and
	 *            properties.
	 * @return the parsed events
	 */
	public JsEvents parseJsEvents(String input) {
		JsEvents jsEvents = new JsEvents();
		logger.debug("ParsingJsString, input is: " + input);

		// A null input throws NullPointerException here; an empty string is reported as NotRun.
		if (input.equals("")) {
			jsEvents.setStatus(CollectionStatus.NotRun);
			return jsEvents;
		}
		// Parsing the elements, events and properties
		String[] listElements = Pattern.compile(LIST_SEPARATOR).split(input);
		// Pattern.split drops trailing empty strings, so "a@b@" yields two parts and is rejected,
		// while "a@@p" keeps an empty middle part and passes.
		if (listElements.length != LIST_NUM_OF_ARGS) {
			if (logger.isDebugEnabled())
				logger.debug("Corrupted string: not valid string format <elements>@<events>@properties. input is: " + input);
			return jsEvents;
		}
		String[] elements = Pattern.compile(ELEMENT_SEPARATOR).split(listElements[0]);
		String[] events = Pattern.compile(ELEMENT_SEPARATOR).split(listElements[1]);
		String[] properties = Pattern.compile(INER_SEPARATOR).split(listElements[2]);

		// Accepts three or four properties, because the browser report status is optional.
		if ((properties.length < PROPERTIES_NUM_OF_ARGS - 1) || (properties.length > PROPERTIES_NUM_OF_ARGS)) {
			if (logger.isDebugEnabled())
				logger.debug("Corrupted string: " + "not valid properties format <IsTruncedFlag>,<CollectionStartupTime>,<Status>,<BrowserEventReportStatus(Optional feild)> input is: " + input);
			return jsEvents;
		}

		// This holds only when the section is made of separators alone, such as ";", since
		// splitting "" yields one empty string.
		if (elements.length == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("No elements in the given string. input is: " + input);
			}
			return jsEvents;
		}
		
		// An empty event section, as in "e@@p", is treated as automated with Success and skips the
		// status property entirely.
		if (listElements[1].length() == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("No events in the given string. input is: " + input);
			}
			jsEvents.setAutomated(true);
			jsEvents.setStatus(CollectionStatus.Success);
			return jsEvents;
		}

		if (events.length == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("No events in the given string. input is: " + input);
			}
			return jsEvents;
		}

		try {
			CollectionStatus status = null;
			// A non-numeric status jumps to the catch below; an unknown code returns with the
			// default status unchanged.
			status = CollectionStatus.get(Integer.valueOf(properties[2]));
			if (status == null) {
				return jsEvents;
			}
			jsEvents.setStatus(status);
			List<JsElementEvent> listJsElements = getListOfJsElementEvents(elements, events);
			// Set before the list check, so the browser report status is kept even when the result
			// ends as ParsingFailed.
			jsEvents.setBrowserEventReportStatus(parseBrowserEventReportStatus(input, properties));
			if (listJsElements != null) {
				// Cannot return null here, because getListOfJsElementEvents has already checked
				// the same element and event field counts.
				List<JsElementEvent> listAllJsElements = getListOfAllJsElementEvents(elements, events);
				jsEvents.getElementEvents().addAll(listJsElements);
				JsEventsProcessor processor = new JsEventsProcessor();
				processor.setJsElementEvent(listAllJsElements);
				processor.setManuallyFilledElementsPercentage(jsEventsProcessorConfig.getManuallyFilledElementsPrecentage());
				processor.setPressedKeysPercentage(jsEventsProcessorConfig.getPressedKeysPercentage());
				// The processor's verdict is inverted, so true from processJsEvents means not
				// automated.
				jsEvents.setAutomated(!processor.processJsEvents(jsEvents));
				return jsEvents;
			}
			// Reached when any element or event was malformed, referred to a missing element index
			// or had an unknown event type.
			jsEvents.setStatus(CollectionStatus.ParsingFailed);
			return jsEvents;
		} catch (NumberFormatException e) {
			// Also catches non-numeric lengths and event ids from the two list builders.
			logger.error("NumberFormatException- event id, length or status is not an integer. input is: " + input);
			logger.error(e);
			jsEvents.setStatus(CollectionStatus.ParsingFailed);
			return jsEvents;
		}
	}
	
	/**
	 * Collects text-type elements with a positive input length that have no event at all. For
	 * example, with elements "0,user,text,5;1,pwd,text,3" and a single event on index 0, only pwd
	 * is returned. Indices are map keys, so a duplicate index keeps the last element.
	 */
	private static List<JsElementEvent> getListOfAllJsElementEvents(String[] elements, String[] events) {
		List<JsElementEvent> elementEventList = new ArrayList<JsElementEvent>();
		Map<String, String[]> mapElements = new HashMap<String, String[]>();
		for (String element : elements) {
			String splitElement[] = Pattern.compile(INER_SEPARATOR).split(element);
			if (splitElement.length != ELEMENT_NUM_OF_ARGS) {
				if (logger.isDebugEnabled())
					logger.debug("Corrupted string: not valid element format <Index>,<element name>,<type>,<element input length>. element is: " + element);
				return null;
			}
			mapElements.put(splitElement[0], splitElement);
		}
		for (String event : events) {
			String splitEvent[] = Pattern.compile(INER_SEPARATOR).split(event);
			if (splitEvent.length != EVENT_NUM_OF_ARGS) {
				if (logger.isDebugEnabled())
					logger.debug("Corrupted string: not valid event format <Element index>,<event id>,<time offset in milliseconds>. event is: " + event);
				return null;
			}

			String key = splitEvent[0];
			// If the element has an event, its record should be removed from
			// 'mapElements' so in the end the map will contain only elements
			// which don't have any event.
			if (mapElements.containsKey(key)) {
				mapElements.remove(key);
			}
		}
		Iterator it = mapElements.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String[] element = (String[])pairs.getValue();
	        // Short-circuit means the length is parsed only for text elements, so a bad length on
	        // another type does not throw.
	        if (element[2].trim().toLowerCase().equalsIgnoreCase("text") && Integer.valueOf(element[3]) > 0) {
	        		JsElementEvent jsElementEvent = new JsElementEvent();
		        jsElementEvent.setElementName(element[1]);
		        jsElementEvent.setElementType(element[2]);
		        jsElementEvent.setElementInputLength(Integer.valueOf(element[3]));
		        elementEventList.add(jsElementEvent);
	        }
	    }
		return elementEventList;
	}

	/**
	 * Builds one JsElementEvent per event, copying the referenced element's name, type and length.
	 * It returns null for a wrong field count, an event whose element index is missing, or an
	 * unknown event code.
	 */
	private static List<JsElementEvent> getListOfJsElementEvents(String[] elements, String[] events) {
		List<JsElementEvent> elementEventList = new ArrayList<JsElementEvent>();
		Map<String, String[]> mapElements = new HashMap<String, String[]>();
		for (String element : elements) {
			String splitElement[] = Pattern.compile(INER_SEPARATOR).split(element);
			if (splitElement.length != ELEMENT_NUM_OF_ARGS) {
				if (logger.isDebugEnabled())
					logger.debug("Corrupted string: not valid element format <Index>,<element name>,<type>,<element input length>. element is: " + element);
				return null;
			}
			mapElements.put(splitElement[0], splitElement);
		}
		for (String event : events) {
			String splitEvent[] = Pattern.compile(INER_SEPARATOR).split(event);
			if (splitEvent.length != EVENT_NUM_OF_ARGS) {
				if (logger.isDebugEnabled())
					logger.debug("Corrupted string: not valid event format <Element index>,<event id>,<time offset in milliseconds>. event is: " + event);
				return null;
			}
			String key = splitEvent[0];

			String[] element = mapElements.get(key);
			if (element == null) {
				if (logger.isDebugEnabled())
					logger.debug("Element id: " + key + " not exist, bad event (no element with this id). event is: " + event);
				return null;
			}

			JsElementEvent.EventType type = JsElementEvent.EventType.fromCode(Integer.valueOf(splitEvent[1]));
			if (type == JsElementEvent.EventType.unknown) {
				if (logger.isDebugEnabled())
					logger.debug("Event type is unknown. event is: " + event);
				return null;
			}

			JsElementEvent jsElementEvent = new JsElementEvent();
			jsElementEvent.setElementName(element[1]);
			jsElementEvent.setElementType(element[2]);
			jsElementEvent.setElementInputLength(Integer.valueOf(element[3]));
			jsElementEvent.setEventType(type);
			elementEventList.add(jsElementEvent);
		}
		return elementEventList;
	}
	

	/**
	 * Returns null when only three properties were sent, and ParsingFailed for a non-numeric or
	 * unknown code.
	 */
	private BrowserEventReportStatus parseBrowserEventReportStatus(String input, String[] properties) {
		// The browser event report status is the optional fourth property
		if (properties.length == PROPERTIES_NUM_OF_ARGS) {
			try {
				BrowserEventReportStatus browserEventReportStatus =BrowserEventReportStatus.get(Integer.valueOf(properties[3]));
				if (browserEventReportStatus == null) {
					return BrowserEventReportStatus.ParsingFailed;
				}
				return browserEventReportStatus;
			} catch (NumberFormatException e) {
				logger.error("Invalid bBrowserEventReportStatus, status is not an integer. input is: " + input , e);
				return BrowserEventReportStatus.ParsingFailed;
			}
		} else {
			return null;
		}
	}

	@Override
	public Object parse(String str) {
		return parseJsEvents(str);
	}

	/**
	 * Separates the fields inside one element, event or properties section.
	 */
	private static final String INER_SEPARATOR = ",";
	private static final String ELEMENT_SEPARATOR = ";";
	/**
	 * Splits the whole input into the three sections: elements, events and properties.
	 */
	private static final String LIST_SEPARATOR = "@";

	// 0 - Index
	// 1 - Name
	// 2 - Type
	// 3 - Length
	private static final int ELEMENT_NUM_OF_ARGS = 4;

	// 0 - IsTruncedFlag
	// 1 - CollectionStartupTime
	// 2 - Status
	// 3 - BrowserEventReportStatus(optional)
	private static final int PROPERTIES_NUM_OF_ARGS = 4;

	// 0 - Element index
	// 1 - event id
	// 2 - time offset in milliseconds
	private static final int EVENT_NUM_OF_ARGS = 3;

	// 0 - all the Elements separated by semicolon
	// 1 - all the Events separated by semicolon
	// 2 - the properties
	private static final int LIST_NUM_OF_ARGS = 3;

	private static Logger logger = Logger.getLogger(JsEventsParser.class);
}
