package com.taldania.config.context;

import com.taldania.config.bean.ConfigSpace;

import org.springframework.context.ApplicationEvent;

/**
 * <code>ConfigSpaceLoadedEvent</code> is fired when
 * a <code>ConfigSpace</code> has been loaded.
 *
 */
public class ConfigSpaceLoadedEvent extends ApplicationEvent{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs a prototypical ConfigSpaceLoadedEvent 
	 * 
     * @param configSpace the ConfigSpace (that was
     * loaded) to propagate. Must not be <code>null</code>.
	 */
	public ConfigSpaceLoadedEvent(ConfigSpace configSpace){
		// The ConfigSpace becomes the event source; ApplicationEvent rejects a null source, so a
		// null argument fails here.
		super(configSpace);
	}
}
