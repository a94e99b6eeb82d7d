/*
 * Decides whether a form was filled in by hand by replaying each element's events in order,
 * grouping consecutive events by element name. One ProcessingState holds per-element flags (focus
 * seen, paste seen, key-down count, validity); when the name changes, checkValidElement scores the
 * finished element and the flags are reset, while numOfManuallyFilled carries over.
 * getActionForEvent picks a strategy object that updates the state for each event. The three
 * setters must run before processJsEvents, since the list is dereferenced and unset percentages
 * stay zero.
 */
package com.rsa.csd.impl.parser;

import com.rsa.csd.api.JsElementEvent;
import com.rsa.csd.api.JsEvents;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks from their js events whether enough elements were filled in manually.
 *
 */
public class JsEventsProcessor
{
	/**
	 * Share of an element's input length its key-downs must reach; 50 with input length 8 gives a
	 * minimum of 4.0.
	 */
	private int keysDownPercentage;
	/**
	 * Percent of all counted elements that must be manually filled for processJsEvents to return
	 * true.
	 */
	private int manuallyFilledElementsPercentage;


	private static Logger logger = Logger.getLogger(JsEventsProcessor.class);


	/**
	 * A list of all elements of type text for which there is no events
	 * associated with them. That means they were not entered manually.
	 */
	private List<JsElementEvent> jsElementEventList = null;

	/**
	 * A null list throws here, because size() is called in the log line before the assignment.
	 */
	public void setJsElementEvent(List<JsElementEvent> jsElementEvent)
	{
		logger.debug("Got List fo JSElements of type text that have no events associated with it , with size " + jsElementEvent.size());
		jsElementEventList = jsElementEvent;
	}

	public void setPressedKeysPercentage( int pressedKeysPercentage) {
		this.keysDownPercentage = pressedKeysPercentage;
	}

	public void setManuallyFilledElementsPercentage( int manuallyFilledElementsPercentage) {
		this.manuallyFilledElementsPercentage = manuallyFilledElementsPercentage;
	}


	/**
	 * numOfManuallyFilled is the running total across elements; resetForNextEvent leaves it alone.
	 */
	private static class ProcessingState {
		double numOfManuallyFilled = 0;
		double minNumKeyDown = 0;
		boolean focusBefore = false;
		boolean paste = false;
		boolean isValid = true;
		int numOfKeyDown = 0;
		String name;

		public ProcessingState(String name) {
			this.name = name;
		}

		/**
		 * minNumKeyDown is not reset because the loop recomputes it after every event.
		 */
		public void resetForNextEvent(JsElementEvent jsEvent) {
			focusBefore = false;
			paste = false;
			isValid = true;
			numOfKeyDown = 0;
			name = jsEvent.getElementName();
		}
	}


	/**
	 * Check if the list of elements has enough manually entered elements.
	 *
	 * @param input object of (non empty) of JsEvents
	 *
	 * @return id there are enough manually enterd elements
	 */
	public boolean processJsEvents(JsEvents input)
	{
		int numOfElements = input.getNumOfElements();
		List<JsElementEvent> elementEvents = input.getElementEvents();
		// The event list must be non-empty or get(0) throws; an element whose events are not
		// contiguous is scored once per run.
		String name = elementEvents.get(0).getElementName();
		ProcessingState state = new ProcessingState(name);

		for (JsElementEvent jsEvent : elementEvents)
		{
			// Scores the previous element before its flags are overwritten.
			if ( !state.name.equals(jsEvent.getElementName()) ) {
				checkValidElement(state);
				state.resetForNextEvent(jsEvent);
			}

			jsEvent.getEventType();
			StateChangeActionForEventType action = getActionForEvent(jsEvent);
			if (null != action) {
				action.doIt(state, jsEvent);
			}
			// Uses the latest event's input length, so the element's last event decides the
			// minimum; length 10 at 30 percent gives 3.0.
			state.minNumKeyDown = jsEvent.getElementInputLength() * keysDownPercentage / 100.0;
		}

		// The last element has no following name change, so it is scored here.
		checkValidElement(state);

		// Elements with no events enlarge the denominator without ever counting as manually
		// filled.
		boolean res =  enoughManualEvents(numOfElements + jsElementEventList.size(), state);

		if (!res) {
			if (logger.isDebugEnabled()) {
				logger.debug("Number of manually filled * 100 / num of elements is less than manually filled elements percentage");
			}
		}
		return res;
	}

	private void checkValidElement(ProcessingState state) {
		// Focus seen, no invalidating event, and 3 key-downs against a minimum of 3.0 counts the
		// element; a paste replaces the key-down requirement.
		if (state.isValid && state.focusBefore && (state.numOfKeyDown >= state.minNumKeyDown || state.paste)) {
			state.numOfManuallyFilled++;
		} else if (logger.isDebugEnabled() && state.isValid) {
			reportInvalidElement(state);
		}
	}

	/**
	 * For example 3 manual out of 4 gives 75.0, which passes a 70 percent threshold.
	 */
	private boolean enoughManualEvents(int numOfElements, ProcessingState state) {
		//check if enough of elements are manually filled.
		return (100 * state.numOfManuallyFilled) /numOfElements >= manuallyFilledElementsPercentage;
	}

	/**
	 * Logs every unmet condition separately, so the paste message appears even when the key-down
	 * count suffices.
	 */
	private void reportInvalidElement(ProcessingState state) {
		if (!state.focusBefore) {
			logger.debug("Element not valid: no 'focus' event");
		}
		if (state.numOfKeyDown < state.minNumKeyDown) {
			logger.debug(String.format("Element not valid: number of keys down was less than minimum number of key down" +
						"(number of keys down: %d, minimum number of key down: %f [KeysDownPercentage * inputLength])",
						state.numOfKeyDown, state.minNumKeyDown));
		}
		if (!state.paste) {
			logger.debug("Element not valid: no 'paste' event");
		}
	}


	//processing strategy:
	interface StateChangeActionForEventType {
		void doIt(ProcessingState curState, JsElementEvent event);
	}


	/**
	 * A key-down before any focus invalidates the element, yet is still counted.
	 */
	private static final class ActionForKeyDown implements StateChangeActionForEventType {
		@Override
		public void doIt(ProcessingState state, JsElementEvent jsElementEvent) {
			if (!state.focusBefore) {
				state.isValid = false;
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Element %s not valid: no 'focus' before 'keyDown'", jsElementEvent.getElementName()));
				}
			}
			state.numOfKeyDown++;
		}
	}

	/**
	 * Chosen only when input length is zero or less, so it always invalidates; a focus still
	 * records focusBefore.
	 */
	private static class ActionForBlurFocusSubmit implements StateChangeActionForEventType {
		@Override
		public void doIt(ProcessingState state, JsElementEvent jsElementEvent) {
			if (jsElementEvent.getElementInputLength() <= 0) {
				state.isValid = false;
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Element %s not valid: there was '%s' while input length is %d (less than or " +
								"equal to 0)", jsElementEvent.getElementName(), jsElementEvent.getEventType(), jsElementEvent.getElementInputLength()));
				}
			}
			if (JsElementEvent.EventType.focus.equals(jsElementEvent.getEventType())) {
				state.focusBefore = true;
			}
		}
	}


	/**
	 * Chosen only for positive input length and for events other than keyDown and paste, so only
	 * types beyond focus, blur and formSubmit invalidate.
	 */
	private static class ActionForInputGreaterThanZero implements StateChangeActionForEventType {
		@Override
		public void doIt(ProcessingState state, JsElementEvent jsElementEvent) {
			JsElementEvent.EventType eventType = jsElementEvent.getEventType();
			if (!(JsElementEvent.EventType.focus.equals(eventType) ||
					JsElementEvent.EventType.blur.equals(eventType) ||
					JsElementEvent.EventType.formSubmit.equals(eventType))) {
				state.isValid = false;
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Element %s not valid: there was '%s' while input length is %d (less than or " +
								"equal to 0)", jsElementEvent.getElementName(), jsElementEvent.getEventType(), jsElementEvent.getElementInputLength()));
				}
			}
			if (JsElementEvent.EventType.focus.equals(jsElementEvent.getEventType())) {
				state.focusBefore = true;
			}
		}
	}


	private static class ActionForPaste implements StateChangeActionForEventType {
		@Override
		public void doIt(ProcessingState state, JsElementEvent jsElementEvent) {
			state.paste = true;
		}
	}


	/**
	 * keyDown and paste are matched before input length is checked; other events with empty input
	 * return null and change nothing.
	 */
	private StateChangeActionForEventType getActionForEvent(JsElementEvent jsElementEvent) {
		JsElementEvent.EventType eventType = jsElementEvent.getEventType();
		if (JsElementEvent.EventType.keyDown.equals(eventType)) {
			return new ActionForKeyDown();
		} else if (JsElementEvent.EventType.paste.equals(eventType)) {
			return new ActionForPaste();
		} else {
			if (jsElementEvent.getElementInputLength() > 0) {
				return new ActionForInputGreaterThanZero();
			} else if (JsElementEvent.EventType.blur.equals(eventType) ||
					JsElementEvent.EventType.formSubmit.equals(eventType) ||
					JsElementEvent.EventType.focus.equals(eventType)) {
				return new ActionForBlurFocusSubmit();
			}
		}
		return null;
	}
}
