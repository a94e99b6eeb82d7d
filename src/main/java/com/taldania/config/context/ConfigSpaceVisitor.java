package com.taldania.config.context;

import org.springframework.context.ApplicationEvent;

/**
 * Visits a <code>ConfigSpaceVisitable</code> for a config space event,
 * handing it the configuration carried by the event.
 */
public interface ConfigSpaceVisitor
{
	/**
	 * Implementations pick the action from the event's runtime type; the visitable may be skipped
	 * entirely.
	 */
	public void visit(ConfigSpaceVisitable visitable, ApplicationEvent event);
}
