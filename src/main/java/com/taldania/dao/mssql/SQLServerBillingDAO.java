/*
 * Runs the billing stored procedure for one customer over a number of months and turns each
 * returned row into a BillingValue. Each value is tagged with the database host, the database name
 * and this machine's IP address. The connection, statement and result set are closed in finally,
 * and SQL errors are rewrapped as a plain Exception.
 */
package com.taldania.dao.mssql;

import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.dao.util.JDBCUtil;
import com.rsa.csd.api.BillingValue;
import com.rsa.csd.dao.api.BillingDAO;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class SQLServerBillingDAO implements BillingDAO {

	private static final Logger logger = Logger.getLogger(SQLServerBillingDAO.class);

	private static final String BillingSPCall = "{call dbo.Getbillinginfo(?,?) }";

	public final List getBillingDetails(String customer, String version, int noOfMonths, String prefixHierarchyString)
			throws Exception {

		List billingList = new ArrayList();
		BillingValue bu = null;

		Connection conn = null;
		ResultSet rs = null;
		CallableStatement cst = null;

		try {

			conn = DBConnectionFactory.getConnection();

			cst = conn.prepareCall(BillingSPCall);
			cst.setString(1, customer);
			cst.setInt(2, noOfMonths);

			// The procedure returns its rows directly, so executeQuery is enough and no OUT
			// parameter is registered.
			rs = cst.executeQuery();

			String url = conn.getMetaData().getURL().toUpperCase();
			logger.debug("Database URL: " + url);
			String databaseURL;
			String databaseName;
			// The code expects the URL to contain "//", a ";", and "DATABASENAME=" followed by
			// ";". If any is absent, indexOf gives -1 and subSequence throws
			// StringIndexOutOfBoundsException, which the SQLException handler does not catch.
			int beginIndexURL = url.indexOf("//"); // Find position of '//' keyword in url
			int endIndexURL = url.indexOf(";"); // Find position of ';' keyword in url
			databaseURL = url.subSequence(beginIndexURL + "//".length(), endIndexURL).toString(); // Get the URL for the
																									// database

			int beginIndexDBName = url.indexOf("DATABASENAME="); // Find position of "DATABASENAME=" keyword in URL (Databasename for the database)
			int endIndexDBName = url.indexOf(";", beginIndexDBName); // Find position of ';' keyword in url
			databaseName = url.subSequence(beginIndexDBName + "DATABASENAME=".length(), endIndexDBName).toString();
			while (rs.next()) {
				bu = new BillingValue();

				// The prefix joins the org name with exactly one dot: "Bank" or "Bank." with
				// "East" both give "Bank.East", while a null or empty prefix gives "East".
				if (prefixHierarchyString != null && !prefixHierarchyString.equals("")) {
					if (prefixHierarchyString.endsWith(".")) {
						bu.setFIName(prefixHierarchyString + rs.getString("Org_Name"));
					} else {
						bu.setFIName(prefixHierarchyString + "." + rs.getString("Org_Name"));
					}
				} else {
					bu.setFIName(rs.getString("Org_Name"));
				}

				bu.setEnrolledUsers(rs.getLong("EnrolledUsers"));
				bu.setBillableUsers(rs.getLong("BillableUsers"));

				bu.setMobileEnrolledUsers(rs.getLong("MobileEnrolledUsers"));
				bu.setMobileBillableUsers(rs.getLong("MobileBillableUsers"));

				bu.setEnrolledTrxSignUsers(rs.getLong("TrxSignEnrolledUsers"));
				bu.setBillableTrxSignUsers(rs.getLong("TrxSignBillableUsers"));
				bu.setWebAndMobileBillableUsers(rs.getLong("WebAndMobileBillableUsers_Col"));
				bu.setWebAndMobileEnrolledUsers(rs.getLong("WebAndMobileEnrolledUsers_Col"));
				bu.setDatabaseURL(databaseURL + ":" + databaseName);
				// The local host is looked up for every row, and an UnknownHostException
				// propagates unwrapped.
				bu.setServerId(InetAddress.getLocalHost().getHostAddress());

				billingList.add(bu);

			}
		} catch (SQLException sqle) {
			throw new Exception("Error in executing Stored Proc", sqle);
		} finally {
			JDBCUtil.closeAll(conn, cst, rs);
		}

		return billingList;

	}

}
