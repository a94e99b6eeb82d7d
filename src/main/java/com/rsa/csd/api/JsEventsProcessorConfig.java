package com.rsa.csd.api;

/**
 * Thresholds, as integer percentages, read by whatever processes collected JS events.
 */
public interface JsEventsProcessorConfig {
	
	/**
	 * Returns the value of attribute automaticTrojanpressedKeysPercentage.
	 * @return int
	 */
	int getPressedKeysPercentage();
	
	/**
	 * Returns the value of attribute automaticTrojanManuallyFilledElementsPrecentage.
	 * @return int
	 */
	int getManuallyFilledElementsPrecentage();

}
