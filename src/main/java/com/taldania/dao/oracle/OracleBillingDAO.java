/*
 * Runs the Oracle billing procedure for one customer and month count, reads the cursor it returns
 * and builds one BillingValue per row. Each value is stamped with the database address and this
 * machine's IP address. Resources are closed in finally, and SQL errors are rethrown with the
 * driver's message and error code.
 */
package com.taldania.dao.oracle;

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

public final class OracleBillingDAO implements BillingDAO {

	private static final Logger logger = Logger.getLogger(OracleBillingDAO.class);

	private static final String BillingSPCall = "{call REF_CURSOR_PROC.getBillingInfo(?,?,?) }";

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
			// Parameter 3 is the OUT cursor. It must be registered before execute, and
			// getObject(3) below reads it back.
			cst.registerOutParameter(3, OracleUtil.CURSOR_DATA_TYPE);

			cst.execute();

			String url = conn.getMetaData().getURL();
			String databaseURL;
			// Takes everything after the first '@', so "jdbc:x:thin:@dbhost:1521:svc" gives
			// "dbhost:1521:svc". Without an '@', indexOf returns -1 and the whole URL is kept.
			int beginIndex = url.indexOf("@"); // Find position of '@'
			int endIndex = url.length(); // End of the url
			databaseURL = url.subSequence(beginIndex + 1, endIndex).toString(); // Get the URL for the database

			// The cursor is returned in the third parameter
			rs = (ResultSet) cst.getObject(3);
			while (rs.next()) {
				bu = new BillingValue();

				// Adds a dot only when the prefix lacks one: "Bank" or "Bank." with "East" give
				// "Bank.East", while a null or empty prefix gives "East".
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
				bu.setDatabaseURL(databaseURL);
				// Resolved again on every row. A lookup failure propagates as
				// UnknownHostException, outside the SQLException wrapper.
				bu.setServerId(InetAddress.getLocalHost().getHostAddress());

				billingList.add(bu);

			}
		} catch (SQLException sqle) {
			throw new Exception("Error in executing Stored Proc: " + sqle.getMessage() + ", error code: "
					+ sqle.getErrorCode(), sqle);
		} finally {
			JDBCUtil.closeAll(conn, cst, rs);
		}

		return billingList;

	}

}
