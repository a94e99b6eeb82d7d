package com.taldania.utils;

import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.dao.util.JDBCUtil;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.BillingConfigService;
import com.rsa.csd.config.interfaces.SystemConfigService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class contains helper methods for finding the call home data such as AOP version, DB
 * version etc.
 *
 */

public class CallHomeUtils {

	/**
	 * Store the appserver info at the startup so that the all the server related
	 * data has one common place to refer to.
	 */
	public static String appServer;

	
	static Logger logger = Logger.getLogger(CallHomeUtils.class);
	/**
	 * This is a setter method which saves the appserver info.
	 */
	public static void setAppServerInfo(String appServerInfo) {
		logger.debug("Setting the appServer to: "+appServerInfo);
		appServer = appServerInfo;
	}
	
	/**
	 * This is a getter function returning the customer name
	 * obtained from the billing config service.
	 */
	public static String getCustomerName() {
		logger.debug("Extracting the customer name");
		BillingConfigService billingConfigService = (BillingConfigService) GenConfigServiceFactory.createSVCHandler(BillingConfigService.class);
			
		String customerName = billingConfigService.getCustomerName();
		logger.debug("The customer name is: "+customerName);
		return customerName;
	}
	
	/**
	 * This is a getter function returning the Aop version from the db.
	 */
	public static String getAOPVersion() {
		logger.debug("Extracting the AOP version");
		String aopVersion = "";
		Connection dbCon = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			dbCon = DBConnectionFactory.getConnection();
			String quer = "Select * from DB_VERSION order by INSTALL_DATE desc";
			ps = dbCon.prepareStatement(quer);
			rs = ps.executeQuery();

			rs.next();
			aopVersion = aopVersion+rs.getString(2);
			if(rs.getString(4) != null) {
				aopVersion += ": ";
				aopVersion = aopVersion+rs.getString(4);
			}
		} catch (SQLException e){
			logger.error("Exception while etractig the AOP version from the db: "+e.getMessage());
		} catch(Exception e){
			logger.error("Exception while getting the connection from the DBConnection factory: "+e.getMessage());
		 } finally{
				JDBCUtil.closeAll(dbCon,ps,rs);
				logger.info("Deleting connection, statement, resultset");
		}

		return aopVersion;
	}
	
	/**
	 * This is a getter function returning the db version from the db connection
	 * object obtained.
	 */
	public static String getDBVersion() {
		String dbdetails = null;	
		Connection dbCon = null;
		logger.debug("Getting the db version from the db connection object");
		try {
			dbCon = DBConnectionFactory.getConnection();
			dbdetails = dbCon.getMetaData().getDatabaseProductName()+": "+dbCon.getMetaData().getDatabaseProductVersion();
		} catch (SQLException e) {
			logger.error("An error occured while estabilishing the sql connection"+e.getMessage());
		} catch (Exception e) {
			logger.error("An error occured while getting the db Version from the connection object: "+e.getMessage());

		} finally{
			try{
				if (dbCon != null)
					dbCon.close();
			}catch(SQLException e){logger.error("SQL exception when trying to close the open connection: "+e.getMessage());}
		}
		
		return dbdetails;
	}
	
	/**
	 * This is a getter function which returns the appserver info
	 */
	public static String getAppServerInfo() {
		return appServer;
	}
	
	/**
	 * This is a getter function returning vmware status
	 * obtained from the system config service.
	 */
	public static String getVmwareStatus() {
		SystemConfigService systemConfigService = (SystemConfigService) GenConfigServiceFactory.createSVCHandler(SystemConfigService.class);
			
		String vmValue = systemConfigService.getVmwareParameter();
		return vmValue;
	}
	
	public static String getOSversion(){
		return System.getProperty("os.name")+" : "+System.getProperty("os.version");
	}
	

	/**
	 * Adds the call-home entries to the list that is passed in and returns that same list. Each
	 * getter runs here, so a database or config lookup happens on every log roll.
	 */
	public static List appendCallHomeHeaders(List headers) {
		logger.debug("Appending call home headers to the existing headers for audit logs");
		headers.add("OS_VERSION="+CallHomeUtils.getOSversion());
		headers.add("DB_DETAILS="+CallHomeUtils.getDBVersion());
		headers.add("APP_SERVER="+CallHomeUtils.getAppServerInfo());
		headers.add("AAOP_VERSION="+CallHomeUtils.getAOPVersion());
		headers.add("CUSTOMER_NAME="+CallHomeUtils.getCustomerName());
		headers.add("VMWARE="+CallHomeUtils.getVmwareStatus());
		
		Date date=new Date(Calendar.getInstance().getTime().getTime());
		// "HH" is the 24-hour clock field, so 14:05 and 02:05 format as 14 and 02.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH/mm/ss");
		String date_text = df.format(date);
		headers.add("DATA_DATE="+date_text);
		
		return headers;
	
	}
}
