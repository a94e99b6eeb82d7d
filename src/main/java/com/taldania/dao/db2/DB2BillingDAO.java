/*
 * Runs the DB2 billing stored procedure for one customer and month count and turns each returned
 * row into a BillingValue. getBillingDetails takes a connection from DBConnectionFactory, binds
 * the two parameters and reads the rows. It tags each row with the database address cut from the
 * connection URL and with the local host address. The call text is a static constant that carries
 * the schema qualifier known when the class loads. The connection, statement and result set are
 * closed together in a finally block, whether the call succeeds or fails.
 */
package com.taldania.dao.db2;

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

/**
 * The DB2BillingDAO class executes the Getbillinginfo stored procedure present
 * in DataBase.
 * 
 * 
 */
public final class DB2BillingDAO implements BillingDAO 
{
    /**
     * Built once during class initialization; a schema name set in DB2Util after that does not
     * change this string.
     */
    private static final String BillingSPCall = "{" + "call " + DB2Util.GetQualifierName() + "Getbillinginfo (?,?) " + "}";

    private static final Logger logger = Logger.getLogger(DB2BillingDAO.class);
    
    /**
     * Calls the stored procedure with the parameters and fills the Billing
     * value with the result set obtained.
     * 
     * @param customer
     *            the customer parameter for the stored procedure
     * @param version
     *            not used
     * @param noOfMonths
     *            the noOfMonths parameter for the stored procedure
     * @param prefixHierarchyString
     *            prefix prepended to each organization name
     * @return {@link List} instance of billing value
     * @throws Exception
     *             the exception.
     */
    public final List getBillingDetails(String customer, String version, int noOfMonths, String prefixHierarchyString) 
    throws Exception
    {
        List list = new ArrayList();
        BillingValue billingValue = null;
        Connection connection = null;
        ResultSet resultSet = null;
        CallableStatement statement = null;
        
        try
        {
            connection = DBConnectionFactory.getConnection();
            statement = connection.prepareCall(BillingSPCall);
            // Parameter 1 is the customer and parameter 2 the month count; the version argument is
            // never bound.
            statement.setString(1, customer);
            statement.setInt(2, noOfMonths);
            resultSet = statement.executeQuery();
            String url = connection.getMetaData().getURL();
            int beginIndex = url.indexOf("//");
            int endIndex = url.length();
            String databaseURL = url.subSequence(beginIndex + 2 , endIndex).toString();
            while (resultSet.next()) 
            {
                billingValue = new BillingValue();
                
                // Example: prefix "bank.east" with Org_Name "Branch1" gives "bank.east.Branch1".
                // Prefix "bank.east." gives the same name with no doubled dot, and a null or empty
                // prefix leaves "Branch1".
                if(prefixHierarchyString != null && !prefixHierarchyString.equals(""))
                {
                        if(prefixHierarchyString.endsWith("."))
                            billingValue.setFIName(prefixHierarchyString+resultSet.getString("Org_Name"));
                        else
                            billingValue.setFIName(prefixHierarchyString+"."+resultSet.getString("Org_Name"));
                }
                else
                    billingValue.setFIName(resultSet.getString("Org_Name"));
                
                billingValue.setEnrolledUsers(resultSet.getLong("EnrolledUsers"));

                billingValue.setBillableUsers(resultSet.getLong("BillableUsers"));
                
                billingValue.setMobileEnrolledUsers(resultSet.getLong("MobileEnrolledUsers"));

                billingValue.setMobileBillableUsers(resultSet.getLong("MobileBillableUsers"));
                
                billingValue.setEnrolledTrxSignUsers(resultSet.getLong("TrxSignEnrolledUsers"));

                billingValue.setBillableTrxSignUsers(resultSet.getLong("TrxSignBillableUsers"));
                
                // Unlike the other counts, the web-and-mobile columns are read by names ending in
                // "_Col".
                billingValue.setWebAndMobileBillableUsers(resultSet.getLong("WebAndMobileBillableUsers_Col"));
                
                billingValue.setWebAndMobileEnrolledUsers(resultSet.getLong("WebAndMobileEnrolledUsers_Col"));
                
                billingValue.setDatabaseURL(databaseURL);
                
                // Looked up again for every row. An UnknownHostException from here is not a
                // SQLException, so it leaves the method unwrapped.
                billingValue.setServerId(InetAddress.getLocalHost().getHostAddress());
                                
                list.add(billingValue);
            }
        }
        catch (SQLException e)
        {
            // Only SQLException gets this wrapper and message; any other exception propagates as
            // thrown, and the finally block still closes the resources.
            throw new Exception("Error in executing Stored Proc", e);
        }
        finally
        {
            // Runs on success and on every exception, so the resources opened above are handed to
            // closeAll on every path.
            JDBCUtil.closeAll(connection,statement,resultSet);
            
        }
        // A result set with no rows yields an empty list, never null.
        return list;
    }

}
