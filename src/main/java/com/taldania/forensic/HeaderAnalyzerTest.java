/*
 * Runs HeaderAnalyzer.analyzeHeaders on two headers that hold the same tokens in a different
 * order, then prints six of the resulting flag queries. The test makes no assertions, so it fails
 * only if an exception is thrown.
 */
package com.taldania.forensic;

import junit.framework.TestCase;

public class HeaderAnalyzerTest extends TestCase {
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * Test method for 'com.taldania.forensic.HeaderAnalyzer.analyzeHeaders(String, String)'
	 */
	public void testAnalyzeHeaders() {
		HeaderAnalyzer ha = new HeaderAnalyzer();
		// The cast throws ClassCastException if the returned object is not a
		// HeaderAnalyzerInfoImpl.
		HeaderAnalyzerInfoImpl hani = (HeaderAnalyzerInfoImpl) ha.analyzeHeaders("Mozilla/4.0 (compatible; MSIE 6.0; os x 5.0)", "Mozilla/4.0 (os x 5.0;MSIE 6.0;compatible)");
		System.out.println(hani.isExactMatch());
		System.out.println(hani.isAdditionalComponentsOnly());
		System.out.println(hani.isUpgradeOnly());
		System.out.println(hani.isBrowserFlavorsOnly());
		System.out.println(hani.isProductMorphsOnly());
		System.out.println(hani.isOrderDifferenceOnly());
	}

}
