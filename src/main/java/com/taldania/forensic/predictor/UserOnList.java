/*
 * Decides whether the event's user appears in a list named by the subclass and stores the answer
 * as a boolean predictor value. predict reads the user id and the list from the fact map and hands
 * them to onList. If either entry is missing, the default is used instead.
 */
package com.taldania.forensic.predictor;

import com.taldania.forensic.InternalFacts;
import com.taldania.utils.AuditLogger;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.ListPredictor;
import com.rsa.csd.utils.SHA1;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class UserOnList extends ListPredictor implements FactCalculator {
	 protected static Logger logger = Logger.getLogger(UserOnList.class);
	 
	 public UserOnList() {
		 super(BOOLEAN);
	 }	 
	 
	protected void onList(String userId, List list) {
		boolean onList = false;
		if (AuditLogger.isIdMasking())
			onList = list.contains(userId);
		else {
			// Without masking, only the part before the first "@" is hashed with SHA1.SHA1Encoded
			// and the "@suffix" is put back. So "name@org" is looked up as the hash of "name"
			// followed by "@org", trying both the hash and its lower-case form.
			String suffix = null; // user id @suffix
			if (userId.indexOf("@") > -1) {
				suffix = userId.substring(userId.indexOf("@"));
				userId= userId.substring(0, userId.indexOf("@"));
			}
			String hash = SHA1.SHA1Encoded(userId, 1, 0);
			if (suffix != null)
				hash += suffix;
			onList = list.contains(hash) || list.contains(hash.toLowerCase());
		}
		value = new BooleanPredictorValue(name, onList);
		
	}
	
	protected abstract String listName();
	
	@Override
	public Map predict(Map internalMap) {
		if (nullValue(internalMap, InternalFacts.CACHE_FACT_USER_ID) || 
				nullValue(internalMap,listName())) {
			resetDefault();
			logNullFactMsg(logger);
		} else {
			String userId = (String) internalMap.get(InternalFacts.CACHE_FACT_USER_ID);
			UserKey uk = new UserKey(userId);
			// For a key whose organisation is "dummy", only the user name part is matched.
			if (uk.getUserName() != null && uk.getOrgName() != null && "dummy".equals(uk.getOrgName().toString()))
				userId = uk.getUserName().toString();
			List userList = (List)internalMap.get(listName());
			onList(userId, userList);
		}
		return internalMap;
	}

}
