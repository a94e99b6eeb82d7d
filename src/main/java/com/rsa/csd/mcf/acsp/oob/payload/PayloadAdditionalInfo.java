/*
 * Exposes details of a generic request as IOOBAdditionalInfo by reading them from the wrapped
 * request by property path through ReflectionUtils each time a getter is called. Transaction
 * values come from the first event of the request's event data list, reached through getEventData,
 * getTransactionData and getAmountObject. Each of these returns null when its level is missing, so
 * the getters return null instead of failing on absent data. The amount is split into a whole part
 * and a remainder by dividing by 100.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.taldania.api.IGenericRequest;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.attribute.account.AccountData;
import com.rsa.csd.api.event.attribute.account.Amount;
import com.rsa.csd.api.event.attribute.transaction.TransactionData;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;
import com.rsa.csd.utils.ReflectionUtils;

public class PayloadAdditionalInfo extends OOBContactInfoObject implements IOOBAdditionalInfo{

	/**
	 * Held by reference, so each getter sees the request's current state.
	 */
	private IGenericRequest request;
	
	public PayloadAdditionalInfo(IGenericRequest request) {	
		this.request = request;
	}
	
	/**
	 * Joins organization and group with a dot: "Bank" and "Retail" give "Bank.Retail", and an
	 * empty or missing group gives "Bank". An empty or missing organization gives null without the
	 * group being read.
	 */
	@Override
	public String getOrg() {
		StringBuffer orgBuffer = new StringBuffer();
		
		Object orgObj = ReflectionUtils.getProperty("identificationData.orgName", request);
		if (orgObj != null) {
			String org = (String) orgObj;		
			if (org.length() > 0) {
				orgBuffer.append(org);
								
				Object groupObj = ReflectionUtils.getProperty("identificationData.groupName", request);
				if (groupObj != null) {
					String group  = (String) groupObj;		
					if (group.length() > 0) {
						orgBuffer.append(".");
						orgBuffer.append(group);				
					}
				}
				return orgBuffer.toString();
			} 
		}
		return null;
		
	}

	@Override
	public String getEventType() {
		// Returns null when the request has no event data list or the event has no type.
		EventData eventData = getEventData();
		if (eventData != null && eventData.getEventType() != null) {
			return eventData.getEventType().toString();
		}
		return null;
	}
	
	/**
	 * Whole part of the stored amount by long division: 12345 yields "123" and 5 yields "0".
	 */
	@Override
	public String getAmount() {
		Amount amountObject = getAmountObject();
		if (amountObject != null) {
			return String.valueOf(amountObject.getAmount()/ 100L);
		}
		return null;
	}
	/**
	 * Remainder after dividing by 100, without zero padding: 12345 yields "45" and 5 yields "5";
	 * for -150 the remainder keeps the sign and gives "-50".
	 */
	@Override
	public String getExponent() {
		Amount amountObject = getAmountObject();
		if (amountObject != null) {
			long exponent = amountObject.getAmount() % 100L;			
			return String.valueOf(exponent);
		}
		return null;
	}

	@Override
	public String getCurrency() {
		Amount amountObject = getAmountObject();
		if (amountObject != null) {
			return String.valueOf(amountObject.getCurrency());
		}
		return null;
	}
	
	/**
	 * Account number of the transaction's own account; null when the transaction or account data
	 * is missing.
	 */
	@Override
	public String getFromAccount() {
		TransactionData transactionData = getTransactionData();
		if (transactionData != null) {
			AccountData accountData = transactionData.getMyAccountData();
			if (accountData != null) {
				return accountData.getAccountNumber();
			}
		}
		return null;
		
	}

	/**
	 * Follows the same path as getFromAccount but through the other party's account data.
	 */
	@Override
	public String getToAccount() {
		TransactionData transactionData = getTransactionData();
		if (transactionData != null) {
			AccountData accountData = transactionData.getOtherAccountData();
			if (accountData != null) {
				return accountData.getAccountNumber();
			}
		} 
		return null;
	}
	
	/**
	 * Only the first element of the event data array is used, and any further events are ignored.
	 */
	private EventData getEventData() {
		EventDataList eventDataList = (EventDataList) ReflectionUtils.getProperty("eventDataList", request);
		if (eventDataList != null) {
			return eventDataList.getEventData()[0];
		}
		return null;
	}
	
	private Amount getAmountObject() {
		TransactionData transactionData = getTransactionData();
		if (transactionData != null) {
			return getTransactionData().getAmount();
		}
		return null;
	}
	
	private TransactionData getTransactionData() {
		EventData eventData = getEventData();
		if (eventData != null) {
			return getEventData().getTransactionData();
		}
		return null;
	}
	
	/**
	 * Delegates to the wrapped request, so the text is whatever its toString produces.
	 */
	@Override
	public String toString() {
		return request.toString();
	}

	@Override
	public void fromString(String str) {
	}
	
	
}
