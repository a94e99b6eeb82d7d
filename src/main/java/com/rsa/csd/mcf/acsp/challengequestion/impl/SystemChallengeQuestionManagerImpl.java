/*
 * Looks up the challenge question set in the PassMark system's configuration for an organisation,
 * group and locale. Each shorter overload calls the next longer one with null for the missing
 * argument, ending in the four-argument form. That form builds a group key, gets that key's config
 * lookup and asks it for the object named PassMarkChallengeQuestions. Failures are logged and not
 * thrown, so callers receive null.
 */
package com.rsa.csd.mcf.acsp.challengequestion.impl;

import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.mcf.acsp.challengequestion.api.SystemChallengeQuestionManager;

import java.util.Locale;

import org.apache.log4j.Logger;

public class SystemChallengeQuestionManagerImpl implements SystemChallengeQuestionManager {

    private static Logger logger = Logger.getLogger(SystemChallengeQuestionManagerImpl.class);

    @Override
    public PassMarkChallengeQuestions getChallengeQuestions() {
        return getChallengeQuestions((Locale) null);
    }

    @Override
    public PassMarkChallengeQuestions getChallengeQuestions(Locale locale) {
        return getChallengeQuestions((OrgName) null, locale);
    }

    @Override
    public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, Locale locale) {
        return getChallengeQuestions(orgName, (GroupName) null, locale);
    }

    @Override
    public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, GroupName groupName, Locale locale) {
        // Stays null when the lookup finds nothing or when any step throws.
        PassMarkChallengeQuestions localedChallengeQuestions = null;
        try {
            PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
            GroupKey groupKey = new GroupKey(groupName, orgName);
            // The lookup result is cast, so an object of another type would throw
            // ClassCastException, which the catch below handles.
            localedChallengeQuestions = (PassMarkChallengeQuestions) pmSystem.getConfigLookupManager().getConfigLookup(groupKey)
                    .lookupObject("PassMarkChallengeQuestions", locale, null);
            if (localedChallengeQuestions == null) {
                logger.error("Error loading Challenge Questions for orgName" + orgName + " and locale " + locale);
            }
        } catch (Exception e) {
            logger.error("Error loading Challenge Questions for orgName" + orgName + " and locale " + locale + " because: " + e, e);
        }
        return localedChallengeQuestions;
    }

}
