/*
 * Stores per-session parameters in a HashMap; null keys are ignored on set and read back as null,
 * and terminating does nothing.
 */
package com.taldania.impl;

import com.taldania.api.PassMarkSessionExtension;
import com.rsa.csd.api.PassMarkSession;

import java.util.HashMap;
import java.util.Map;

public class PassMarkSessionExtensionImpl implements PassMarkSessionExtension {

	private Map map = new HashMap();

	public void terminating( PassMarkSession session ) {
	}

	public void setParameter( Object key, Object value ) {
		if ( key != null ) {
			map.put( key, value );
		}
	}

	public Object getParameter( Object key ) {
		if ( key == null ) {
			return null;
		} else {
			return map.get( key );
		}
	}
}
