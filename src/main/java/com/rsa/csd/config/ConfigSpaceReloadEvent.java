package com.rsa.csd.config;

import org.springframework.context.ApplicationEvent;

/**
 * Published on the root configuration context just before the config space tree is reloaded, so
 * that beans holding data read from the old tree can drop it.
 */
public class ConfigSpaceReloadEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the object the event is published for
     */
    public ConfigSpaceReloadEvent(Object source) {
        // ApplicationEvent requires a source: a null source throws IllegalArgumentException.
        super(source);
    }
}
