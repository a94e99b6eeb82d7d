package com.taldania.config.context;

import com.taldania.config.lookup.ConfigLookup;

/**
 * Classes that is interested in a particular context of a configuration
 * that may get refreshed or reloaded should implement this 'accept' method.
 *
 */
public interface ConfigSpaceVisitable {
	/**
	 * The method in which the classes using configuration will be
	 * visited.
	 * @param configLookup
	 */
	public void accept( ConfigLookup configLookup);
}
