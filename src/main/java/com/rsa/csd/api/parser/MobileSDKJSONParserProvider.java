package com.rsa.csd.api.parser;

import com.rsa.csd.api.event.attribute.device.MobileDevice;
import com.rsa.csd.utils.ParserProvider;

public interface MobileSDKJSONParserProvider extends ParserProvider {
	/**
	 * Parse payload into {@link MobileDevice}
	 * @param json payload
	 * @return a MobileDevice POJO
	 */
	public MobileDevice parseMobileSDK(String json);
}
