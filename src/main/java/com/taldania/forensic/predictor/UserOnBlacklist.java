/*
 * Checks whether the event's user is on the configured user black list, using the lookup in
 * UserOnList.
 */
package com.taldania.forensic.predictor;

import com.taldania.forensic.InternalFacts;
import com.rsa.csd.api.forensic.FactCalculator;

public class UserOnBlacklist extends UserOnList implements FactCalculator {

	@Override
	protected String listName() {
		return InternalFacts.CONFIG_USER_BLACK_LIST;
	}

}
