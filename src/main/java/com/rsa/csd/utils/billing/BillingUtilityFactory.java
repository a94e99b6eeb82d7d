/*
 * Builds the regular and out-of-band billers from configured class names and stores them in a
 * static map shared by all factory instances, so getInstance works from anywhere once initBiller
 * has run. Each biller receives the standard properties and is initialized before it is stored.
 */
package com.rsa.csd.utils.billing;

import com.taldania.config.bean.ClassFreeBean;
import com.taldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class BillingUtilityFactory {

	private static final Logger logger = Logger.getLogger(BillingUtilityFactory.class);
	
	/**
	 * Keys are the literal strings "billingClass" and "oobBillingClass", not class names, so
	 * getInstance must be called with one of those.
	 */
	private static Map billers = new HashMap();

	private ClassFreeBean standardProperties = null;
	
	private String billingClass;
	
	private String oobBillingClass;
	
	private static boolean initialized = false;
	
	public static BillingUtility getInstance(String className) {
		return (BillingUtility) billers.get(className);
	}

	
	public void setBillingClass(String billingClass) {
		this.billingClass = billingClass;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Creates and initializes the regular and the out-of-band billers.
	 */
	public void initBiller() {
		if (billingClass == null)
			return;

		Object obj = null;

		try {
			obj = Utils.createInstance(billingClass);

			BillingUtility biller = (BillingUtility) obj;

			biller.setStandardProperties(standardProperties.getParameters());
			biller.initialize();
			billers.put("billingClass", biller);

			// If this second creation fails, the regular biller stays in the map but initialized
			// remains false.
			obj = Utils.createInstance(oobBillingClass);

			biller = (BillingUtility) obj;
			biller.setStandardProperties(standardProperties.getParameters());
			biller.initialize();

			billers.put("oobBillingClass", biller);

			initialized = true;
		}
		catch (Throwable e) {
			// standardProperties must be set before initBiller runs. A null there, like any other
			// failure, is only logged.
			logger.error("Unable to create instance of billing utility because " + e);
		}
	}

	public ClassFreeBean getStandardProperties() {
		return standardProperties;
	}

	public void setStandardProperties(ClassFreeBean standardProperties) {
		this.standardProperties = standardProperties;
	}


	public String getOobBillingClass() {
		return oobBillingClass;
	}


	public void setOobBillingClass(String oobBillingClass) {
		this.oobBillingClass = oobBillingClass;
	}

	@Deprecated
	public void setChangeableProperties(ClassFreeBean changeableProperties) {
	}
}
