/*
 * Creates an AuthCredentialServiceProvider from an AcspType: the type supplies an implementation
 * class name, Utils.createInstance builds the object, and the factory stamps the type onto it
 * before returning. Every failure surfaces as McfException.
 */
package com.rsa.csd.mcf;

import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;

import org.apache.log4j.Logger;

public class AcspFactory {

	private static Logger logger = Logger.getLogger(AcspFactory.class);
	
	/**
	 * @return a new AuthCredentialServiceProvider based on the passed acspType and the associated implClass name
	 */
	public static AuthCredentialServiceProvider getInstance(AcspType acspType) throws McfException {
		
		if (acspType == null ) {
			throw new McfException("Passed acspType to AcspFactory is null.");
		}

		String implClass = acspType.getImplClass();
		if (Utils.isNull(implClass)) {
			throw new McfException("Passed acspType.implClass to AcspFactory for acsptype " + acspType + " is null.");
		}
		
		logger.info("Instantiating an instance of " + acspType + " as a class of " + implClass);
		
		AuthCredentialServiceProvider acsp = null;
		try {

			// A created object that does not implement AuthCredentialServiceProvider fails the
			// cast here. That ClassCastException, like any error from createInstance or
			// setAcspType, is wrapped in McfException below.
			acsp = (AuthCredentialServiceProvider) Utils.createInstance(implClass);
			acsp.setAcspType(acspType);

		} catch (Exception e) {
			throw new McfException(e);
		}
			
		if (acsp == null ) {
			throw new McfException("Failed to create an instance of " + acspType + " as a class of " + implClass + " because resulting object is null");
		}

		return acsp;
	}

}
