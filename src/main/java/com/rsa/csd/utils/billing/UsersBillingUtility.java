package com.rsa.csd.utils.billing;

import com.taldania.dao.api.DAOFactory;
import com.rsa.csd.api.BillingValue;
import com.rsa.csd.dao.api.BillingDAO;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The regular biller of BillingUtilityFactory ("billingClass"): reports the enrolled and billable
 * users of each org, as the "Billing" DAO counts them, to the "billing" log, one line per org
 * with its fields separated by "::".
 * <p>
 * Standard properties: Customer (names the report), Version, NoOfMonths (a user is billable when
 * he signed in within that many months, 6 by default) and PrefixHierarchy (put before each org
 * name).
 */
public class UsersBillingUtility implements BillingUtility {

	private static final Logger logger = Logger.getLogger(UsersBillingUtility.class);

	private static final Logger billingLog = Logger.getLogger("billing");

	private Map properties;

	private String customer;

	private String version;

	private int noOfMonths = Constants.DEFAULT_BILLABLE_MONTHS;

	private String prefixHierarchy;

	public void setStandardProperties(Map properties) {
		this.properties = properties;
	}

	public void initialize() throws Exception {
		customer = (String) properties.get(Constants.CUSTOMER);
		version = (String) properties.get(Constants.VERSION);
		prefixHierarchy = (String) properties.get(Constants.PREFIX_HIERARCHY);
		Object months = properties.get(Constants.NO_OF_MONTHS);
		if (months != null) {
			// A value that is not a whole number throws NumberFormatException here. Otherwise the
			// default of 6 months stays.
			noOfMonths = Integer.parseInt(months.toString());
		}
	}

	/**
	 * Writes one line per org, e.g.
	 * "CustomerName=Acme::Version=1::Org_Name=Org1::EnrolledUsers=12::BillableUsers=9::...".
	 */
	public void execute() throws Exception {
		BillingDAO billingDao = (BillingDAO) DAOFactory.getDAO("Billing");
		// The same month count both selects the billable users and is printed on each line.
		List billingList = billingDao.getBillingDetails(customer, version, noOfMonths, prefixHierarchy);
		logger.debug("billing report of " + billingList.size() + " orgs for " + customer);

		for (Iterator it = billingList.iterator(); it.hasNext();) {
			BillingValue value = (BillingValue) it.next();
			StringBuffer line = new StringBuffer();
			// The field order here is the order of the report line.
			append(line, Constants.CUSTOMER_NAME, customer);
			append(line, Constants.VERSION, version);
			append(line, Constants.Org_Name_Col, value.getFIName());
			append(line, Constants.EnrolledUsers_Col, Long.valueOf(value.getEnrolledUsers()));
			append(line, Constants.BillableUsers_Col, Long.valueOf(value.getBillableUsers()));
			append(line, Constants.MobileEnrolledUsers_Col, Long.valueOf(value.getMobileEnrolledUsers()));
			append(line, Constants.MobileBillableUsers_Col, Long.valueOf(value.getMobileBillableUsers()));
			append(line, Constants.WebAndMobileEnrolledUsers_Col, Long.valueOf(value.getWebAndMobileEnrolledUsers()));
			append(line, Constants.WebAndMobileBillableUsers_Col, Long.valueOf(value.getWebAndMobileBillableUsers()));
			append(line, Constants.TrxSign_ENROLLED_USERS, Long.valueOf(value.getEnrolledTrxSignUsers()));
			append(line, Constants.TrxSign_BILLABLE_USERS, Long.valueOf(value.getBillableTrxSignUsers()));
			// This is the period actually used, including the default of 6 when NoOfMonths is not
			// set.
			append(line, Constants.NO_OF_MONTHS, Integer.valueOf(noOfMonths));
			append(line, "DatabaseURL", value.getDatabaseURL());
			append(line, "ServerId", value.getServerId());
			billingLog.info(line.toString());
		}
	}

	private static void append(StringBuffer line, String name, Object value) {
		// The delimiter goes only between fields, so a line never starts with "::". Null values
		// print as "null".
		if (line.length() > 0) {
			line.append(Constants.LOG_FIELD_DELIM);
		}
		line.append(name).append('=').append(value);
	}
}
