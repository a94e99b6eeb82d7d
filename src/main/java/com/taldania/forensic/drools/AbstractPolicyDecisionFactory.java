/*
 * Base for policy decision factories that react to Spring application events: each event is
 * handed, with this factory, to a new ConfigSpaceVisitorImpl, and subclasses implement accept to
 * take the ConfigLookup.
 */
package com.taldania.forensic.drools;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public abstract class AbstractPolicyDecisionFactory implements PolicyDecisionFactory, ApplicationListener, ConfigSpaceVisitable
{
	protected Logger logger = Logger.getLogger(this.getClass());
	
	public void onApplicationEvent(ApplicationEvent event) 
    {
		ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
		visitor.visit(this, event);
    }

	public abstract void accept(ConfigLookup configLookup);
}
