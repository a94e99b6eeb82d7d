/*
 * Contract for creating a billing transaction and later updating its call and channel statuses by
 * transaction id.
 */
package com.rsa.csd.mcf.billing.api;

import com.rsa.csd.dao.api.value.BillingTransactionValue;

public interface IMCFBillingManager {
	void createBillingTransaction(BillingTransactionValue billingTransVO);
	void updateBillingTransaction(String transactioid, String callStatus, String channelStatus, String channelStatusReason);
}
