package com.rsa.csd.utils.billing;

import com.taldania.dao.api.DAOFactory;
import com.rsa.csd.dao.hibernate.BillingTransHibernateDAOImpl;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The out-of-band biller of BillingUtilityFactory ("oobBillingClass"): reports the billing rows
 * that the credential framework writes for out-of-band challenges (MCFBillingManager, DAO
 * "OobBilling") to the "billing" log, one line per result row with its fields separated by "::".
 * <p>
 * Standard properties: Customer (names the report), NoOfMonths (the period reported, 6 by
 * default) and hqlQuery, the HQL over BillingTransactionValue that selects the rows; it may use
 * the parameter ":since", the start of the period.
 */
public class OobBillingUtility implements BillingUtility {

	private static final Logger logger = Logger.getLogger(OobBillingUtility.class);

	private static final Logger billingLog = Logger.getLogger("billing");

	private Map properties;

	private String customer;

	private String hqlQuery;

	private int noOfMonths = Constants.DEFAULT_BILLABLE_MONTHS;

	public void setStandardProperties(Map properties) {
		this.properties = properties;
	}

	public void initialize() throws Exception {
		customer = (String) properties.get(Constants.CUSTOMER);
		hqlQuery = (String) properties.get(Constants.BILLING_HQL);
		// A missing query fails initialization. Customer may be missing and then prints as "null".
		if (hqlQuery == null) {
			throw new Exception("the standard property " + Constants.BILLING_HQL + " is not set");
		}
		Object months = properties.get(Constants.NO_OF_MONTHS);
		if (months != null) {
			// A value that is not a whole number throws NumberFormatException here.
			noOfMonths = Integer.parseInt(months.toString());
		}
	}

	/**
	 * Writes one line per row of the query, e.g. "CustomerName=Acme::Org1::OOBEMAIL::42".
	 */
	public void execute() throws Exception {
		Calendar since = Calendar.getInstance();
		// Calendar clamps the day: 31 August minus 6 months is the last day of February.
		since.add(Calendar.MONTH, -noOfMonths);

		BillingTransHibernateDAOImpl billingDao = (BillingTransHibernateDAOImpl) DAOFactory.getDAO("OobBilling");
		List rows;
		// The since parameter is bound only when the query text names it.
		if (hqlQuery.indexOf(":since") >= 0) {
			rows = billingDao.findQuery(hqlQuery, new String[] {"since"}, new Object[] {since.getTime()});
		} else {
			rows = billingDao.findQuery(hqlQuery, null, null);
		}
		logger.debug("out-of-band billing report of " + rows.size() + " rows for " + customer);

		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object row = it.next();
			// A query selecting one column returns bare values, and a query selecting several
			// returns Object[]. Both are printed the same way.
			Object[] fields = (row instanceof Object[]) ? (Object[]) row : new Object[] {row};
			StringBuffer line = new StringBuffer(Constants.CUSTOMER_NAME + "=" + customer);
			for (int i = 0; i < fields.length; i++) {
				line.append(Constants.LOG_FIELD_DELIM).append(fields[i]);
			}
			billingLog.info(line.toString());
		}
	}
}
