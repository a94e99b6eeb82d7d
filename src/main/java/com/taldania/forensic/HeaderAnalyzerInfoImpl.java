/*
 * Records the result of comparing two user-agent headers as a set of flag objects plus three
 * integer counters, and answers compound questions over them. Each setter adds or removes one
 * UserAgentAttrs constant in booleanAttrs, and every query reads membership through isAttribute.
 * The static sets differenceAttrs and riskAttrs group the flags, so the ...Only methods can
 * require that one group holds just the given flags while the other group is empty. Nothing is
 * computed when a flag is set, so every flag a query depends on must be set before the query is
 * called.
 */
package com.taldania.forensic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HeaderAnalyzerInfoImpl implements HeaderAnalyzerInfo {

    /**
     * tokenDistance and spywareCount are only stored and returned; nothing else in this class
     * reads them.
     */
    private int tokenDistance = 0;
    /**
     * Read by the four risk ...Only methods, which return false when it exceeds maxDist.
     */
    private int unknownDistance = 0;
    private int spywareCount = 0;
    
    
    /**
     * Holds the UserAgentAttrs constants that are currently true, and absence means false, so a
     * fresh instance reports every flag as false. Membership uses object identity, because
     * UserAgentAttrs does not override equals or hashCode.
     */
    private Set booleanAttrs = new HashSet();
    
    
    /**
     * Flags that describe how the two headers differ. morphingID, differenceDistance, exactMatch
     * and the match flags are in neither this set nor riskAttrs, so the ...Only checks ignore
     * them.
     */
    private static Set differenceAttrs = new HashSet(Arrays.asList(new UserAgentAttrs[]{UserAgentAttrs.browserDowngrade, UserAgentAttrs.BrowserMisMatch,
                                                                                        UserAgentAttrs.browserUpgrade, UserAgentAttrs.MissingBrowser,
                                                                                        UserAgentAttrs.MissingOS, UserAgentAttrs.orderDifference,
                                                                                            UserAgentAttrs.OSDowngrade, UserAgentAttrs.OSMisMatch,
                                                                                            UserAgentAttrs.OSUpgrade}));
    private static Set matchAttrs = new HashSet(Arrays.asList(new UserAgentAttrs[]{UserAgentAttrs.BrowserTypeMatch, UserAgentAttrs.match,
                                                                                        UserAgentAttrs.OSTypeMatch}));
   /**
    * Risk flags: the difference ...Only checks require all of them to be clear, and the risk
    * ...Only checks require exactly one of them.
    */
   private static Set riskAttrs = new HashSet(Arrays.asList(new UserAgentAttrs[]{UserAgentAttrs.addComp, UserAgentAttrs.spyware, UserAgentAttrs.productMorphs,
                                                                                    UserAgentAttrs.multipleBrowserFlavors}));
   private static Set numericDifferenceAttrs = null;

    
    /**
     * Typesafe constant class: the private constructor makes the static fields below the only
     * instances, and each one carries a name for toString and fromString and an int for switch
     * statements.
     */
    public static final class UserAgentAttrs {

        // Must be initialized before the instances below, whose constructor registers them here
        private static final Map stringActionMap = new HashMap();

        @Override
        public String toString() {
            return this.stringVal;
        }
        
        /**
         * Returns null for any string that is not registered. The key is the constructor's name
         * argument, so differenceDistance is found under "unknownDistance" and not under its field
         * name.
         */
        public static UserAgentAttrs fromString(String stringRep) {
            return (UserAgentAttrs) stringActionMap.get(stringRep);
        }

        /**
         * Callers can switch on the _CASE constants below, because each instance returns the
         * constant it was built with.
         */
        public int getSwitchValue() {
            return intVal;
        }

        public static final int orderDifference_CASE = 2;
        public static final int addComp_CASE = 3;
        public static final int multipleBrowserFlavors_CASE = 4;
        public static final int productMorphs_CASE = 5;
        public static final int morphingID_CASE = 6;
        public static final int OSUpgrade_CASE = 7;
        public static final int OSDowngrade_CASE = 8;
        public static final int browserUpgrade_CASE = 9;
        public static final int browserDowngrade_CASE = 10;
        public static final int OSMisMatch_CASE = 11;
        public static final int BrowserMisMatch_CASE = 12;
        public static final int spyware_CASE = 13;
        public static final int match_CASE = 14;
        /**
         * Has the same value 14 as match_CASE, so getSwitchValue cannot tell match from
         * exactMatch, although the two are separate objects and separate entries in booleanAttrs.
         */
        public static final int exactMatch_CASE = 14;
        public static final int OSTypeMatch_CASE = 15;
        public static final int BrowserTypeMatch_CASE = 16;
        public static final int MissingBrowser_CASE = 17;
        public static final int MissingOS_CASE = 18;
        public static final int differenceDistance_CASE = 19;
        
        public static final UserAgentAttrs orderDifference = new UserAgentAttrs("orderDifference", orderDifference_CASE);
        public static final UserAgentAttrs differenceDistance = new UserAgentAttrs("unknownDistance", differenceDistance_CASE);
        public static final UserAgentAttrs addComp = new UserAgentAttrs("addComp", addComp_CASE);
        public static final UserAgentAttrs multipleBrowserFlavors = new UserAgentAttrs("multipleBrowserFlavors", multipleBrowserFlavors_CASE);
        public static final UserAgentAttrs productMorphs = new UserAgentAttrs("productMorphs", productMorphs_CASE);
        public static final UserAgentAttrs morphingID = new UserAgentAttrs("morphingID", morphingID_CASE);
        public static final UserAgentAttrs OSUpgrade = new UserAgentAttrs("OSUpgrade", OSUpgrade_CASE);
        public static final UserAgentAttrs OSDowngrade = new UserAgentAttrs("OSDowngrade", OSDowngrade_CASE);
        public static final UserAgentAttrs browserUpgrade = new UserAgentAttrs("browserUpgrade", browserUpgrade_CASE);
        public static final UserAgentAttrs browserDowngrade = new UserAgentAttrs("browserDowngrade", browserDowngrade_CASE);
        public static final UserAgentAttrs OSMisMatch = new UserAgentAttrs("OSMisMatch", OSMisMatch_CASE);
        public static final UserAgentAttrs BrowserMisMatch = new UserAgentAttrs("BrowserMisMatch", BrowserMisMatch_CASE);
        public static final UserAgentAttrs spyware = new UserAgentAttrs("spyware", spyware_CASE);
        public static final UserAgentAttrs match = new UserAgentAttrs("match", match_CASE);
        public static final UserAgentAttrs exactMatch = new UserAgentAttrs("exactMatch", exactMatch_CASE);
        
        public static final UserAgentAttrs OSTypeMatch = new UserAgentAttrs("OSTypeMatch", OSTypeMatch_CASE);
        public static final UserAgentAttrs BrowserTypeMatch = new UserAgentAttrs("BrowserTypeMatch", BrowserTypeMatch_CASE);
        
        public static final UserAgentAttrs MissingBrowser = new UserAgentAttrs("MissingBrowser", MissingBrowser_CASE);
        public static final UserAgentAttrs MissingOS = new UserAgentAttrs("MissingOS", MissingOS_CASE);
       
        
        private String stringVal;
        private int intVal;

        private UserAgentAttrs(String stringVal, int intVal) {
            this.stringVal = stringVal;
            this.intVal = intVal;
            // Registration happens during static initialization of this class, so fromString works
            // as soon as the class is loaded. If two constants shared a name, fromString would
            // reach only the later one.
            stringActionMap.put(stringVal, this);
        }

    }
    /**
     * Adding a flag that is already present, or removing one that is absent, changes nothing, so a
     * setter may be called repeatedly with the same value.
     */
    private void updateAttrValue(UserAgentAttrs attr, boolean isPresent){
        if (isPresent){
            booleanAttrs.add(attr);
        }else{
            booleanAttrs.remove(attr);
        }
    }
    
    public void setOrderDifference(boolean orderDifference) {
        updateAttrValue(UserAgentAttrs.orderDifference, orderDifference);
    }

    public boolean isOrderDifference() {
        return isAttribute(UserAgentAttrs.orderDifference);
    }

    public void setAddComp(boolean addComp) {
        updateAttrValue(UserAgentAttrs.addComp, addComp);
    }

    public boolean isAddComp() {
        return isAttribute(UserAgentAttrs.addComp);
    }

    public void setMultipleBrowserFlavors(boolean multipleBrowserFlavors) {
        updateAttrValue(UserAgentAttrs.multipleBrowserFlavors, multipleBrowserFlavors);
    }

    public boolean isMultipleBrowserFlavors() {
        return isAttribute(UserAgentAttrs.multipleBrowserFlavors);
    }

    public void setProductMorphs(boolean productMorphs) {
        updateAttrValue(UserAgentAttrs.productMorphs, productMorphs);
    }

    public boolean isProductMorphs() {
        return isAttribute(UserAgentAttrs.productMorphs);
    }

    public void setOSUpgrade(boolean OSUpgrade) {
        updateAttrValue(UserAgentAttrs.OSUpgrade, OSUpgrade);
    }

    public boolean isOSUpgrade() {
        return isAttribute(UserAgentAttrs.OSUpgrade);
    }

    public void setOSDowngrade(boolean OSDowngrade) {
        updateAttrValue(UserAgentAttrs.OSDowngrade, OSDowngrade);
    }

    public boolean isOSDowngrade() {
        return isAttribute(UserAgentAttrs.OSDowngrade);
    }

    public void setBrowserUpgrade(boolean browserUpgrade) {
        updateAttrValue(UserAgentAttrs.browserUpgrade, browserUpgrade);
    }

    public boolean isBrowserUpgrade() {
        return isAttribute(UserAgentAttrs.browserUpgrade);
    }

    public void setBrowserDowngrade(boolean browserDowngrade) {
        updateAttrValue(UserAgentAttrs.browserDowngrade, browserDowngrade);
    }

    public boolean isBrowserDowngrade() {
        return isAttribute(UserAgentAttrs.browserDowngrade);
    }

    public void setOSMisMatch(boolean OSMisMatch) {
        updateAttrValue(UserAgentAttrs.OSMisMatch, OSMisMatch);
    }

    public boolean isOSMisMatch() {
        return isAttribute(UserAgentAttrs.OSMisMatch);
    }

    public void setBrowserMisMatch(boolean browserMisMatch) {
        updateAttrValue(UserAgentAttrs.BrowserMisMatch, browserMisMatch);
    }

    public boolean isBrowserMisMatch() {
        return isAttribute(UserAgentAttrs.BrowserMisMatch);
    }

    public void setSpyware(boolean spyware) {
        updateAttrValue(UserAgentAttrs.spyware, spyware);
    }

    public boolean isSpyware() {
        return isAttribute(UserAgentAttrs.spyware);
    }

    public void setMatch(boolean match) {
        updateAttrValue(UserAgentAttrs.match, match);
    }

    /**
     * exactMatch is stored independently of match, so setting one never sets or clears the other.
     */
    public void setExactMatch(boolean exactMatch) {
        updateAttrValue(UserAgentAttrs.exactMatch, exactMatch);
    }

    public boolean isMatch() {
        return isAttribute(UserAgentAttrs.match);
    }

    public boolean isExactMatch() {
        return isAttribute(UserAgentAttrs.exactMatch);
    }

    /**
     * Writes the OSTypeMatch flag, which isMatchMainComponents and isMatchAMainComponent read.
     */
    public void setOSMatch(boolean OSMatch) {
        updateAttrValue(UserAgentAttrs.OSTypeMatch, OSMatch);
    }

    public boolean isOSMatch() {
        return isAttribute(UserAgentAttrs.OSTypeMatch);
    }

    public void setBrowserMatch(boolean browserMatch) {
        updateAttrValue(UserAgentAttrs.BrowserTypeMatch, browserMatch);
    }

    public boolean isBrowserMatch() {
        return isAttribute(UserAgentAttrs.BrowserTypeMatch);
    }

    public void setMissingBrowser(boolean missingBrowser) {
        updateAttrValue(UserAgentAttrs.MissingBrowser, missingBrowser);
    }

    public boolean isMissingBrowser() {
        return isAttribute(UserAgentAttrs.MissingBrowser);
    }

    public void setMissingOS(boolean missingOS) {
        updateAttrValue(UserAgentAttrs.MissingOS, missingOS);
    }

    public boolean isMissingOS() {
        return isAttribute(UserAgentAttrs.MissingOS);
    }

    /**
     * The general form of every isX getter above. A null argument returns false, because
     * HashSet.contains accepts null.
     */
    public boolean isAttribute(UserAgentAttrs attribute){
        return booleanAttrs.contains(attribute);
    }
    
    public void setTokenDistance(int distance) {
        this.tokenDistance = distance;
    }

    public int getTokenDistance() {
        return this.tokenDistance;
    }

    public void setUnknownDistance(int diffDist) {
        this.unknownDistance = diffDist;
    }

    public int getUnknownDistance() {
        return this.unknownDistance;
    }

    public void setSpywareCount(int spy) {
        this.spywareCount = spy;
    }

    public int getSpywareCount() {
        return this.spywareCount;
    }
    // True if every given attribute is set and in the list, and no other attribute of the list is set
    public boolean onlyTrueElements(UserAgentAttrs[] elems, Set list ){
        Iterator walk = list.iterator();
        boolean attrTrue = true;
        // First pass: each element must be both set and a member of list, and a single failure
        // makes attrTrue false. An empty elems leaves attrTrue true.
        for (int i = 0; i < elems.length; i++){
            if (!isAttribute(elems[i])){
                attrTrue = false;
            }
            if (!list.contains(elems[i])){
                attrTrue = false;
            }
        }
        boolean allFalse = true;
        // Second pass: any set flag from list that is not among elems clears allFalse. Elements
        // are matched by their toString names, which differ for every constant.
        while(walk.hasNext()){
            UserAgentAttrs next = (UserAgentAttrs)walk.next();
            if (isAttribute(next)){
                boolean subHit = false;
                for(int i = 0; i < elems.length; i++){
                    if (next.toString().equals(elems[i].toString())){
                        subHit = true;
                    }
                }
                if (!subHit){
                    allFalse = false;
                }
            }
        }
        // Example for isOrderDifferenceOnly with orderDifference and OSUpgrade set: attrTrue is
        // true, but OSUpgrade is set and not in elems, so allFalse is false and the result is
        // false.
        return attrTrue && allFalse;
    }
    
    // True if at least one given attribute is set, and no other attribute of the list is set
    public boolean onlyTrueElementsNR(UserAgentAttrs[] elems, Set list ){
        // Unlike onlyTrueElements, this method does not require elems to be in list and needs only
        // one of them to be set. An empty elems always gives false.
        Iterator walk = list.iterator();
        boolean attrTrue = false;
        for (int i = 0; i < elems.length; i++){
            if (isAttribute(elems[i])){
                attrTrue = true;
            }
        }
        boolean allFalse = true;
        while(walk.hasNext()){
            UserAgentAttrs next = (UserAgentAttrs)walk.next();
            if (isAttribute(next)){
                boolean subHit = false;
                for(int i = 0; i < elems.length; i++){
                    if (next.toString().equals(elems[i].toString())){
                        subHit = true;
                    }
                }
                if (!subHit){
                    allFalse = false;
                }
            }
        }
        // Example with elems browserUpgrade and OSUpgrade: when only browserUpgrade is set the
        // result is true, and also setting MissingOS makes allFalse false and the result false.
        return attrTrue && allFalse;
    }
    // True if no attribute of the list is set
    public boolean listIsFalse(Set list){
        // An empty list gives true. Unlike the two methods above, this method compares no names
        // and checks only membership in booleanAttrs.
        Iterator walk = list.iterator();
        
        boolean allFalse = true;
        while(walk.hasNext()){
            UserAgentAttrs next = (UserAgentAttrs)walk.next();
            if (isAttribute(next)){
                allFalse = false;
            }
        }
        return  allFalse;
    }
    public boolean isOrderDifferenceOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.orderDifference};
        // True when orderDifference is the only difference flag set and no risk flag is set; the
        // match flags have no effect.
        return onlyTrueElements(l,differenceAttrs) && listIsFalse(riskAttrs);
    }
    public boolean isUpgradeOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.browserUpgrade, UserAgentAttrs.OSUpgrade};
        // One or both upgrades may be set, but no downgrade, mismatch, missing or order flag, and
        // no risk flag.
        return onlyTrueElementsNR(l,differenceAttrs) && listIsFalse(riskAttrs);
    }
    public boolean isMatchMainComponents(){
        // Needs both type-match flags, which setBrowserMatch and setOSMatch write; the match and
        // exactMatch flags are not read.
        return isAttribute(UserAgentAttrs.BrowserTypeMatch) && isAttribute(UserAgentAttrs.OSTypeMatch);
    }
    public boolean isMatchAMainComponent(){
        return isAttribute(UserAgentAttrs.BrowserTypeMatch) || isAttribute(UserAgentAttrs.OSTypeMatch);
    }
    public boolean isUpgradeMainComponent(){
        return isAttribute(UserAgentAttrs.browserUpgrade) || isAttribute(UserAgentAttrs.OSUpgrade);
    }
    public boolean isDowngradeMainComponentOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.browserDowngrade,UserAgentAttrs.OSDowngrade};
        // Works like isUpgradeOnly, with the two downgrade flags in place of the upgrades.
        return onlyTrueElementsNR(l,differenceAttrs) && listIsFalse(riskAttrs);
    }
    public boolean isDowngradeMainComponent(){
        return isAttribute(UserAgentAttrs.browserDowngrade) || isAttribute(UserAgentAttrs.OSDowngrade);
    }
    public boolean isMismatchMainComponent(){
        return isAttribute(UserAgentAttrs.BrowserMisMatch) || isAttribute(UserAgentAttrs.OSMisMatch);
    }
    public boolean isMissingMainComponent(){
        return isAttribute(UserAgentAttrs.MissingBrowser)|| isAttribute(UserAgentAttrs.MissingOS);
    }
    public boolean isAdditionalComponentsOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.addComp};
        // addComp must be the only risk flag set, every difference flag must be clear, and
        // unknownDistance must be at most maxDist. With only addComp set, an unknownDistance of 3
        // passes and 4 fails.
        return onlyTrueElements(l,riskAttrs) && listIsFalse(differenceAttrs) && unknownDistance <= maxDist;
    }
    /**
     * Declared after its first use, but as an instance field initializer it already holds 3 before
     * any method can run. It is the inclusive bound shared by all four risk ...Only checks.
     */
    private int maxDist = 3;
    public boolean isBrowserFlavorsOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.multipleBrowserFlavors};
        return onlyTrueElements(l,riskAttrs) && listIsFalse(differenceAttrs) && unknownDistance <= maxDist;
    }
    public boolean isSpywareOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.spyware};
        // spywareCount plays no part here; only the spyware flag is tested.
        return onlyTrueElements(l,riskAttrs) && listIsFalse(differenceAttrs) && unknownDistance <= maxDist;
    }
    public boolean isProductMorphsOnly(){
        UserAgentAttrs[] l = {UserAgentAttrs.productMorphs};
        return onlyTrueElements(l,riskAttrs) && listIsFalse(differenceAttrs) && unknownDistance <= maxDist;
    }
}
