/*
 * Passes config space events on to interested objects. For a refreshed or loaded event, it reads
 * the event source as a ConfigLookup. It skips the visitable if that event type's list already
 * records it; otherwise it calls accept and then records the visitable. Spring's context refreshed
 * and closed events are expected and ignored. The two lists are static, so every instance shares
 * them until clear() resets both.
 */
package com.taldania.config.context;

import com.taldania.config.lookup.ConfigLookup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public class ConfigSpaceVisitorImpl implements ConfigSpaceVisitor
{
	protected static Logger logger = Logger
			.getLogger(ConfigSpaceVisitorImpl.class);
	// objects already visited, one list per event type
	private static List<ConfigSpaceVisitable> visitedForConfigSpaceRefreshedEvent = new ArrayList<ConfigSpaceVisitable>();
	private static List<ConfigSpaceVisitable> visitedForConfigSpaceLoadedEvent = new ArrayList<ConfigSpaceVisitable>();
	/**
	 * Guards both visited lists. Each contains check and each add takes the lock separately, and
	 * accept runs outside it.
	 */
	private static Object MAP_LOCK = new Object();

	@Override
	public void visit(ConfigSpaceVisitable visitable, ApplicationEvent event) {
		if (event instanceof ConfigSpaceRefreshedEvent) {
			long time = ((ConfigSpaceRefreshedEvent) event).getTimestamp();
			ConfigLookup configLookup = (ConfigLookup) ((ConfigSpaceRefreshedEvent) event)
					.getSource();

			if (logger.isDebugEnabled()) {
				logger.debug("received ConfigSpaceRefreshedEvent for : "
						+ configLookup + " at " + new Date(time)
						+ " on " + visitable.getClass());
			}

			synchronized (MAP_LOCK) {
				// contains relies on the visitable's equals, so a distinct but equal object counts
				// as already visited. The scan is linear in the list size.
				if (visitedForConfigSpaceRefreshedEvent.contains(visitable)) {
					if (logger.isDebugEnabled())
						logger.debug("This object" + visitable
								+ " was already visited, ignoring the "
								+ "ConfigSpaceRefreshedEvent");
					return;
				}
			}

			// The visitable is recorded only after accept returns. If accept throws, it stays
			// unrecorded and the next refreshed event reaches it again.
			visitable.accept(configLookup);
			synchronized (MAP_LOCK) {
				visitedForConfigSpaceRefreshedEvent.add(visitable);
			}
		} else if (event instanceof ConfigSpaceLoadedEvent) {
			long time = ((ConfigSpaceLoadedEvent) event).getTimestamp();
			ConfigLookup configLookup = (ConfigLookup) ((ConfigSpaceLoadedEvent) event)
					.getSource();

			if (logger.isDebugEnabled()) {
				logger.debug("received ConfigSpaceLoadedEvent on: "
						+ visitable.getClass() + " for configSpace: "
						+ configLookup + " at " + new Date(time));
			}

			synchronized (MAP_LOCK) {
				if (visitedForConfigSpaceLoadedEvent.contains(visitable)) {
					if (logger.isDebugEnabled())
						logger.debug("This object" + visitable
								+ " was already visited, ignoring the "
								+ "ConfigSpaceLoadedEvent");
					return;
				}
			}

			visitable.accept(configLookup);
			synchronized (MAP_LOCK) {
				visitedForConfigSpaceLoadedEvent.add(visitable);
			}
		} else if (event instanceof ContextRefreshedEvent
				|| event instanceof ContextClosedEvent) {
			// expected context events, nothing to do
		} else {
			// Any other event type is only logged at warn level and otherwise ignored.
			logger.warn("unrecognized application applicationEvent"
					+ event.toString());
		}
	}

	/**
	 * Forgets all visited objects.
	 */
	public static void clear() {
		// Fresh empty lists mean every visitable is accepted again on the next event of each type.
		visitedForConfigSpaceRefreshedEvent = new ArrayList<ConfigSpaceVisitable>();
		visitedForConfigSpaceLoadedEvent = new ArrayList<ConfigSpaceVisitable>();
	}
}
