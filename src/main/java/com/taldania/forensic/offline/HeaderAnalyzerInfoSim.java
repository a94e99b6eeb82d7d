/*
 * Implements HeaderAnalyzerInfo as a plain holder of flags and counts that callers set directly,
 * so header-analysis outcomes can be supplied without examining any headers. Every field starts
 * false or zero, and each getter returns exactly what its setter last stored. No flag is derived
 * from another: setting upgradeOnly, for example, changes neither OSUpgrade nor browserUpgrade, so
 * callers must keep related flags consistent themselves. isAttribute is the one method not backed
 * by a field.
 */
package com.taldania.forensic.offline;

import com.taldania.forensic.HeaderAnalyzerInfo;
import com.taldania.forensic.HeaderAnalyzerInfoImpl;

public class HeaderAnalyzerInfoSim implements HeaderAnalyzerInfo {

	/**
	 * Difference flags; within this class each is read only by its own is-getter and written only
	 * by its own setter.
	 */
	boolean orderDifference = false;
	boolean addComp = false;
	boolean multipleBrowserFlavors = false;
	boolean productMorphs = false;
	boolean OSUpgrade = false;
	boolean OSDowngrade = false;
	boolean browserUpgrade = false;
	boolean browserDowngrade = false;
	boolean OSMisMatch = false;
	boolean browserMisMatch = false;
	boolean spyware = false;
	/**
	 * The match flags are independent fields, so setting match to true leaves exactMatch, OSMatch
	 * and browserMatch at whatever they held.
	 */
	boolean match = false;
	boolean exactMatch = false;
	boolean OSMatch = false;
	boolean browserMatch = false;
	boolean missingBrowser = false;
	boolean missingOS = false;
	/**
	 * Each "Only" flag is stored apart from its broader counterpart, so orderDifferenceOnly can
	 * read true while orderDifference reads false.
	 */
	boolean orderDifferenceOnly = false;
	boolean upgradeOnly = false;
	boolean matchMainComponents = false;
	boolean matchAMainComponent = false;
	boolean upgradeMainComponent = false;
	boolean downgradeMainComponentOnly = false;
	boolean downgradeMainComponent = false;
	boolean mismatchMainComponent = false;
	boolean missingMainComponent = false;
	boolean additionalComponentsOnly = false;
	boolean browserFlavorsOnly = false;
	boolean spywareOnly = false;
	boolean productMorphsOnly = false;


	
	/**
	 * The counts have no bounds: setters accept negative values and the getters hand them back
	 * unchanged.
	 */
	int tokenDistance = 0;
	int unknownDistance = 0;
	int spywareCount = 0;



	/**
	 * Every attribute, null included, reports as present, because the argument is never examined.
	 */
	public boolean isAttribute(HeaderAnalyzerInfoImpl.UserAgentAttrs attribute) {
		return true;
	}

	public boolean isAddComp() {
		return addComp;
	}

	public void setAddComp(boolean addComp) {
		this.addComp = addComp;
	}

	public boolean isAdditionalComponentsOnly() {
		return additionalComponentsOnly;
	}

	public void setAdditionalComponentsOnly(boolean additionalComponentsOnly) {
		this.additionalComponentsOnly = additionalComponentsOnly;
	}

	public boolean isBrowserDowngrade() {
		return browserDowngrade;
	}

	public void setBrowserDowngrade(boolean browserDowngrade) {
		this.browserDowngrade = browserDowngrade;
	}

	public boolean isBrowserFlavorsOnly() {
		return browserFlavorsOnly;
	}

	public void setBrowserFlavorsOnly(boolean browserFlavorsOnly) {
		this.browserFlavorsOnly = browserFlavorsOnly;
	}

	public boolean isBrowserMatch() {
		return browserMatch;
	}

	public void setBrowserMatch(boolean browserMatch) {
		this.browserMatch = browserMatch;
	}

	public boolean isBrowserMisMatch() {
		return browserMisMatch;
	}

	public void setBrowserMisMatch(boolean browserMisMatch) {
		this.browserMisMatch = browserMisMatch;
	}

	public boolean isBrowserUpgrade() {
		return browserUpgrade;
	}

	public void setBrowserUpgrade(boolean browserUpgrade) {
		this.browserUpgrade = browserUpgrade;
	}

	public boolean isDowngradeMainComponent() {
		return downgradeMainComponent;
	}

	public void setDowngradeMainComponent(boolean downgradeMainComponent) {
		this.downgradeMainComponent = downgradeMainComponent;
	}

	public boolean isDowngradeMainComponentOnly() {
		return downgradeMainComponentOnly;
	}

	/**
	 * downgradeMainComponentOnly is a separate field from downgradeMainComponent; setting one
	 * leaves the other untouched.
	 */
	public void setDowngradeMainComponentOnly(boolean downgradeMainComponentOnly) {
		this.downgradeMainComponentOnly = downgradeMainComponentOnly;
	}

	public boolean isExactMatch() {
		return exactMatch;
	}

	/**
	 * setExactMatch leaves match unchanged, so a caller that wants both true has to call setMatch
	 * as well.
	 */
	public void setExactMatch(boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

	public boolean isMatchAMainComponent() {
		return matchAMainComponent;
	}

	/**
	 * matchAMainComponent and matchMainComponents are stored separately; neither implies the other
	 * here.
	 */
	public void setMatchAMainComponent(boolean matchAMainComponent) {
		this.matchAMainComponent = matchAMainComponent;
	}

	public boolean isMatchMainComponents() {
		return matchMainComponents;
	}

	public void setMatchMainComponents(boolean matchMainComponents) {
		this.matchMainComponents = matchMainComponents;
	}

	public boolean isMismatchMainComponent() {
		return mismatchMainComponent;
	}

	public void setMismatchMainComponent(boolean mismatchMainComponent) {
		this.mismatchMainComponent = mismatchMainComponent;
	}

	public boolean isMissingBrowser() {
		return missingBrowser;
	}

	public void setMissingBrowser(boolean missingBrowser) {
		this.missingBrowser = missingBrowser;
	}

	public boolean isMissingMainComponent() {
		return missingMainComponent;
	}

	public void setMissingMainComponent(boolean missingMainComponent) {
		this.missingMainComponent = missingMainComponent;
	}

	public boolean isMissingOS() {
		return missingOS;
	}

	public void setMissingOS(boolean missingOS) {
		this.missingOS = missingOS;
	}

	public boolean isMultipleBrowserFlavors() {
		return multipleBrowserFlavors;
	}

	public void setMultipleBrowserFlavors(boolean multipleBrowserFlavors) {
		this.multipleBrowserFlavors = multipleBrowserFlavors;
	}

	public boolean isOrderDifference() {
		return orderDifference;
	}

	public void setOrderDifference(boolean orderDifference) {
		this.orderDifference = orderDifference;
	}

	public boolean isOrderDifferenceOnly() {
		return orderDifferenceOnly;
	}

	public void setOrderDifferenceOnly(boolean orderDifferenceOnly) {
		this.orderDifferenceOnly = orderDifferenceOnly;
	}

	public boolean isOSDowngrade() {
		return OSDowngrade;
	}

	/**
	 * The OS setters use parameter names without the OS prefix, so the assignment writes the
	 * capitalised field directly and needs no this.
	 */
	public void setOSDowngrade(boolean downgrade) {
		OSDowngrade = downgrade;
	}

	public boolean isOSMatch() {
		return OSMatch;
	}

	public void setOSMatch(boolean match) {
		OSMatch = match;
	}

	public boolean isOSMisMatch() {
		return OSMisMatch;
	}

	public void setOSMisMatch(boolean misMatch) {
		OSMisMatch = misMatch;
	}

	public boolean isOSUpgrade() {
		return OSUpgrade;
	}

	public void setOSUpgrade(boolean upgrade) {
		OSUpgrade = upgrade;
	}

	public boolean isProductMorphs() {
		return productMorphs;
	}

	public void setProductMorphs(boolean productMorphs) {
		this.productMorphs = productMorphs;
	}

	public boolean isProductMorphsOnly() {
		return productMorphsOnly;
	}

	public void setProductMorphsOnly(boolean productMorphsOnly) {
		this.productMorphsOnly = productMorphsOnly;
	}

	public boolean isSpyware() {
		return spyware;
	}

	public void setSpyware(boolean spyware) {
		this.spyware = spyware;
	}

	public int getSpywareCount() {
		return spywareCount;
	}

	/**
	 * spywareCount is independent of spyware and spywareOnly: storing a count of 3 leaves both
	 * flags false unless they are set separately.
	 */
	public void setSpywareCount(int spywareCount) {
		this.spywareCount = spywareCount;
	}

	public boolean isSpywareOnly() {
		return spywareOnly;
	}

	public void setSpywareOnly(boolean spywareOnly) {
		this.spywareOnly = spywareOnly;
	}

	public int getTokenDistance() {
		return tokenDistance;
	}

	/**
	 * tokenDistance and unknownDistance are stored as given; nothing here compares or combines
	 * them.
	 */
	public void setTokenDistance(int tokenDistance) {
		this.tokenDistance = tokenDistance;
	}

	public int getUnknownDistance() {
		return unknownDistance;
	}

	public void setUnknownDistance(int unknownDistance) {
		this.unknownDistance = unknownDistance;
	}

	public boolean isUpgradeMainComponent() {
		return upgradeMainComponent;
	}

	public void setUpgradeMainComponent(boolean upgradeMainComponent) {
		this.upgradeMainComponent = upgradeMainComponent;
	}

	public boolean isUpgradeOnly() {
		return upgradeOnly;
	}

	/**
	 * setUpgradeOnly sets just this flag; upgradeMainComponent and the OS and browser upgrade
	 * flags keep their values.
	 */
	public void setUpgradeOnly(boolean upgradeOnly) {
		this.upgradeOnly = upgradeOnly;
	}
}
