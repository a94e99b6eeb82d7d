/*
 * Declares one query that returns billing detail rows filtered by communication type, interval,
 * row count and locale.
 */
package com.rsa.csd.dao.api;

import java.sql.SQLException;
import java.util.List;

public interface BillingDAO extends DAO {
	public List getBillingDetails(String commType, String interval, int numberOfRows, String locale) throws SQLException, Exception;

}
