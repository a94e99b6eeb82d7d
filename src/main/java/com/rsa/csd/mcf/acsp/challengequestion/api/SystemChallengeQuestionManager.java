/*
 * Declares lookups of the configured challenge question set, from no arguments up to an
 * organisation, group and locale; the implementation shown passes null for each argument left out.
 */
package com.rsa.csd.mcf.acsp.challengequestion.api;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkChallengeQuestions;

import java.util.Locale;

public interface SystemChallengeQuestionManager {

    public PassMarkChallengeQuestions getChallengeQuestions();

    public PassMarkChallengeQuestions getChallengeQuestions(Locale locale);

    public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, Locale locale);

    public PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, GroupName groupName, Locale locale);

}
