/*
 * Declares the result record that HeaderAnalyzer.populateInfo fills, with a setter and a getter
 * for each comparison flag and for the token, unknown and spyware counts; populateInfo calls every
 * one of these setters. The queries from isOrderDifferenceOnly onward have no setter, so the
 * implementing class answers them rather than storing them.
 */
package com.taldania.forensic;

public interface HeaderAnalyzerInfo {

	public void setOrderDifference(boolean orderDifference);
	public boolean isOrderDifference();
	public void setAddComp(boolean addComp);
	public boolean isAddComp();
	public void setMultipleBrowserFlavors(boolean multipleBrowserFlavors);
	public boolean isMultipleBrowserFlavors();	
	public void setProductMorphs(boolean productMorphs);
	public boolean isProductMorphs();
	public void setOSUpgrade(boolean osUpgrade);
	public boolean isOSUpgrade();
	public void setOSDowngrade(boolean osDowngrade);
	public boolean isOSDowngrade();
	public void setBrowserUpgrade(boolean browserUpgrade);
	public boolean isBrowserUpgrade();
	public void setBrowserDowngrade(boolean browserDowngrade);
	public boolean isBrowserDowngrade();
	public void setOSMisMatch(boolean osMisMatch);
	public boolean isOSMisMatch();
	public void setBrowserMisMatch(boolean browserMisMatch);
	public boolean isBrowserMisMatch();
	public void setSpyware(boolean spyware);
	public boolean isSpyware();
	public void setMatch(boolean match);
	public void setExactMatch(boolean exactMatch);
	public boolean isMatch();
	public boolean isExactMatch();
	public void setOSMatch(boolean osMatch);
	public boolean isOSMatch();
	public void setBrowserMatch(boolean browserMatch);
	public boolean isBrowserMatch();
	public void setMissingBrowser(boolean missingBrowser);
	public boolean isMissingBrowser();
	public void setMissingOS(boolean missingOS);
	public boolean isMissingOS();
	/**
	 * Takes a type nested in HeaderAnalyzerInfoImpl, so this interface cannot compile without that
	 * class.
	 */
	public boolean isAttribute(HeaderAnalyzerInfoImpl.UserAgentAttrs attr);
	public void setTokenDistance(int tokenDistance);
	public int getTokenDistance();
	public void setUnknownDistance(int unknownDistance);
	public int getUnknownDistance();
	public void setSpywareCount(int spywareCount);
	public int getSpywareCount();	
	/**
	 * Like the queries after it, this takes no argument and has no setter.
	 */
	public boolean isOrderDifferenceOnly();
	public boolean isUpgradeOnly();
	public boolean isMatchMainComponents();
	public boolean isMatchAMainComponent();
	public boolean isUpgradeMainComponent();
	public boolean isDowngradeMainComponentOnly();
	public boolean isDowngradeMainComponent();
	public boolean isMismatchMainComponent();
	public boolean isMissingMainComponent();
	public boolean isAdditionalComponentsOnly();
	public boolean isBrowserFlavorsOnly();	
	public boolean isSpywareOnly();
	public boolean isProductMorphsOnly();
}
