package com.taldania.config.context;

import com.taldania.config.bean.ConfigSpace;

import org.springframework.context.ApplicationEvent;

/**
 * <code>ConfigSpaceRefreshedEvent</code> fired whenever a configSpace 
 * is updated
 */
public class ConfigSpaceRefreshedEvent extends ApplicationEvent {

	/**
	 * Constructs an event 
	 * @param configSpace The <code>ConfigSpace</code>
	 *            that changed causing this event to be fired. Must
	 *            not be <code>null</code>.
	 */
	public ConfigSpaceRefreshedEvent(ConfigSpace configSpace) {
		// The ConfigSpace becomes the event source; ApplicationEvent rejects a null source, so a
		// null argument fails here.
		super(configSpace);
	}
}
