/*
 * Supplies the two automation-detection percentages from the application configuration, fetching
 * the ApplicationConfigService handler from the factory on first use and reusing it afterward.
 */
package com.rsa.csd.api;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

public class JsEventsProcessorConfigService implements JsEventsProcessorConfig{

	ApplicationConfigService service = null;
	
	@Override
	public int getPressedKeysPercentage() {
		locateConfigService();
		return service.getAutomaticTrojanpressedKeysPercentage();
	}

	@Override
	public int getManuallyFilledElementsPrecentage() {
		locateConfigService();
		return service.getAutomaticTrojanManuallyFilledElementsPrecentage();
	}
	
	/**
	 * Runs before every read so that the handler exists, and later calls skip the factory.
	 */
	private void locateConfigService(){
		if (service == null){
			service = GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
		}
	}
}
