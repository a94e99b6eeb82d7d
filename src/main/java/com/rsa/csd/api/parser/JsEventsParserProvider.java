package com.rsa.csd.api.parser;

import com.rsa.csd.api.JsEvents;
import com.rsa.csd.utils.ParserProvider;

public interface JsEventsParserProvider extends ParserProvider {
	/**
	 * Parse payload into {@link JsEvents}
	 * @param json payload
	 * @return JsEvents POJO
	 */
	public JsEvents parseJsEvents(String json);
}
