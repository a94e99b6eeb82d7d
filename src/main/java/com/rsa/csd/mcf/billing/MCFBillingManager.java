/*
 * Creates and updates billing transaction records through the DAO that DAOFactory returns for
 * "OobBilling", looking it up again on every call. Update finds the record by transaction id and
 * saves only if one exists.
 */
package com.rsa.csd.mcf.billing;

import com.taldania.dao.api.DAOFactory;
import com.rsa.csd.dao.api.value.BillingTransactionValue;
import com.rsa.csd.dao.hibernate.BillingTransHibernateDAOImpl;
import com.rsa.csd.mcf.billing.api.IMCFBillingManager;

import java.util.Date;

public class MCFBillingManager implements IMCFBillingManager {
	public void createBillingTransaction(BillingTransactionValue billingTransVO)
	{
		BillingTransHibernateDAOImpl billingDao = (BillingTransHibernateDAOImpl) DAOFactory.getDAO("OobBilling");
		// The assert runs only when assertions are enabled; otherwise a null DAO fails with a
		// NullPointerException on the next line.
		assert (billingDao != null);
		billingDao.createBillingTransaction(billingTransVO);
	}
	public void updateBillingTransaction(String transactioid, String callStatus, String channelStatus, String channelStatusReason)
	{
		BillingTransHibernateDAOImpl billingDao = (BillingTransHibernateDAOImpl) DAOFactory.getDAO("OobBilling");
		BillingTransactionValue billingTransVO = billingDao.findBillingByTranasaction(transactioid);
		// An unknown transaction id leaves the store untouched and raises no error.
		if (billingTransVO != null)
		{
			billingTransVO.setCallStatus(callStatus);
			billingTransVO.setChannelStatus(channelStatus);
			billingTransVO.setChannelStatusReason(channelStatusReason);
			billingTransVO.setSysUpdateDate(new Date());
			billingDao.updateBillingTransaction(billingTransVO);
			
		}
	}
	
}
