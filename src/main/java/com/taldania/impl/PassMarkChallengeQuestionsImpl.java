package com.taldania.impl;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChallengeComparator;
import com.taldania.challenge.QuestionGroup;
import com.taldania.challenge.StrictComparator;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.RSAScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/*
* ************************************************************************************************************************************************
* Static set of challenge questions, organised in question groups.
* ************************************************************************************************************************************************
*/

public class PassMarkChallengeQuestionsImpl implements PassMarkChallengeQuestions {

	/**
	 * One stateless strict comparator is shared by all instances and tried before the per-question
	 * comparators.
	 */
	private static final PassMarkChallengeComparator strictComparator = new StrictComparator();
	
	private static Logger logger = Logger.getLogger(PassMarkChallengeQuestionsImpl.class);
	

	public PassMarkChallengeQuestionsImpl() {
	}

	/*
	* ****************************************** ************************************************************************************************************
	* Look up a question by its name.
	* ************************************************************************************************************************************************
	* @param questionName*/
	public synchronized PassMarkQuestion getQuestion(String questionName){
		return (PassMarkQuestion)questions.get(questionName) ;
	}


	/*
	* ************************************************************************************************************************************************
	* Simply return the quetion group names.
	* ************************************************************************************************************************************************
	*/
	public List getQuestionGroupNames() {
		return groupNames;
	}

	/*
	* ************************************************************************************************************************************************
	* This function will get all the ACTIVE questions for a question group
	* Returns a copy of the group's active question list, or null if the group does not exist
	* ************************************************************************************************************************************************
	* @param group
	* @return List*/

	public synchronized List getQuestions(String group) {
		List list = null;
		QuestionGroup questionGroup = (QuestionGroup) groupMap.get(group);
		if (null != questionGroup) {
			list = new ArrayList(questionGroup.getActiveQuestions());

		} else {
			logger.warn( "Question group " + group + " does not exist.");
		}
		return list;
	}



	/*
	* ************************************************************************************************************************************************
	* Return the retired questions of all groups
	* ************************************************************************************************************************************************
	* @return List*/
	public List getRetiredQuestions() {
		return retired;
	}

	/*
	* **************************** ********************************************************************************************************************
	* A simple mechanism to shuffle a list using Java Utils and return it back to the caller
	* ************************************************************************************************************************************************
	* @param group
	* @return List*/

	public List getShuffledQuestions(String group) {
		List list = getQuestions(group);
		if (list != null) {
			// Shuffles the copy, so each call gives a fresh order and the group's order stays
			// fixed.
			Collections.shuffle(list);
		}
		return list;
	}


	/*
	* ************************************************************************************************************************************************
	* Not supported by this static implementation; always returns null.
	* ************************************************************************************************************************************************
	* @param username
	* @param group
	* @return PassMarkQuestion*/
	public PassMarkQuestion getDynamicQuestion(String username, int group) {
		logger.error("Called getDynamicQuestion for a STATIC implementation!");
		return  null;
	}

	public PassMarkChallengeQuestions.Type getType() {
		return PassMarkChallengeQuestions.STATIC;
	}



	/*
	* ************************************************************************************************************************************************
	* Scores the supplied answer against the actual answer, first strictly and then with the question's comparators
	* ************************************************************************************************************************************************
	* @param question the concrete question being asked
	* @param actualAnswer this is the actual answer as looked up from users identity attributes
	* @param answerInput this is the answer as supplied by the user
	* @return the best score found
	*/
	public RSAScore getAnswerMatchScore(PassMarkQuestion question, String actualAnswer, String answerInput) {

		if (Utils.isNull(actualAnswer)) {
			logger.error("This user had no actual answer, returning no score");
			return RSAScore.NO_SCORE;
		}
		if (Utils.isNull(answerInput)) {
			logger.error("No answer input supplied, returning no score");
			return RSAScore.NO_SCORE;
		}

		// clean up the input and actual answers
		String trimmedAnswerInput = "";
		if (Utils.isNotNull(answerInput)) {
			trimmedAnswerInput = answerInput.trim();

		}

		String trimmedActualAnswer = "";
		if (Utils.isNotNull(actualAnswer)) {
			trimmedActualAnswer = actualAnswer.trim();
		}

		// Both sides are upper-cased together, so a case difference such as "paris" against
		// "Paris" still matches strictly.
		if (ignoreCaseComparison) {
			trimmedAnswerInput = trimmedAnswerInput.toUpperCase();
			trimmedActualAnswer = trimmedActualAnswer.toUpperCase();
		}

		// Catches answers made only of whitespace, which pass the null checks above but trim to
		// empty.
		if (Utils.isNull(trimmedAnswerInput)) {
			logger.error("Input answer is empty after trimming, returning no score");
			return RSAScore.NO_SCORE;
		}

		if (Utils.isNull(trimmedActualAnswer)) {
			logger.error("Actual answer is empty after trimming, returning no score");
			return RSAScore.NO_SCORE;
		}

		RSAScore score = strictComparator.compare(question, trimmedActualAnswer, trimmedAnswerInput);

		// A strict full match skips the per-question comparators.
		if (score.equals(RSAScore.MAX_SCORE)) {
			logger.info("Overall: "+question.getName()+" match: score "+RSAScore.MAX_SCORE.getScore());
			return score;
		}

		// The strict score is the floor; a comparator replaces it only with a strictly higher
		// score, and the first one to reach MAX_SCORE ends the loop.
		List comparators = question.getComparators();

		if (null == comparators) {
			logger.warn( "No comparator list for question " + question.getName() + "; reverting to strict" );
			logger.info("Overall: "+question.getName()+" match: score "+score.getScore());
			return score;
		}

		Iterator compIter = comparators.iterator();

		while (compIter.hasNext()) {
			PassMarkChallengeComparator comparator = (PassMarkChallengeComparator) compIter.next();

			RSAScore newScore = comparator.compare(question, trimmedActualAnswer, trimmedAnswerInput);
			if (newScore.equals(RSAScore.MAX_SCORE)) {
				logger.info("Overall: "+question.getName()+" match: score "+RSAScore.MAX_SCORE.getScore());
				return newScore;
			}

			// On equal scores the earlier result is kept, so list order decides ties.
			if (newScore.getScore() > score.getScore()) {
				score = newScore;
			}
		}
		logger.info("Overall: "+question.getName()+" match: score "+score.getScore());
		return score;
	}


	// ********************************************************************************************************************
	// *  Whether answers are compared ignoring case
	// ********************************************************************************************************************
	private boolean ignoreCaseComparison = true;

	public boolean isIgnoreCaseComparison() {
		return ignoreCaseComparison;
	}

	public void setIgnoreCaseComparison(boolean ignoreCaseComparison) {
		this.ignoreCaseComparison = ignoreCaseComparison;
	}

	// ********************************************************************************************************************
	// *  This is your list of question groups
	// ********************************************************************************************************************
	private List questionGroups = null;

	public List getQuestionGroups() {
		return questionGroups;
	}


	// ********************************************************************************************************************
	// *  Populate the group map, groupNames list, active question lists and retired list.
	// ********************************************************************************************************************

	public void setQuestionGroups(List questionGroups) {
		Iterator groupIter = questionGroups.iterator();
		// LinkedHashMap and LinkedList keep groups in their given order, which groupIndex also
		// follows.
		Map groupMap = new LinkedHashMap();
		List groupNames = new LinkedList();
		Map questions = new HashMap();
		List retired = new LinkedList();

		int groupIndex = 0;
		while (groupIter.hasNext()) {
			QuestionGroup group = (QuestionGroup) groupIter.next();

			String groupName = group.getName();
			groupMap.put(groupName, group);
			groupNames.add(groupName);

			List active = new ArrayList();
			List groupQuestions = group.getQuestions();
			Iterator questionIter = groupQuestions.iterator();

			while (questionIter.hasNext()) {
				PassMarkQuestion question = (PassMarkQuestion) questionIter.next();
				// Each question records its group name and that group's zero-based position in the
				// list.
				question.setGroup(groupName, groupIndex);
				// Question names are keyed across all groups, so a duplicate name keeps only the
				// last question for getQuestion.
				questions.put(question.getName(), question);


				// Retired questions go into one shared list for all groups and never into a
				// group's active list.
				if (question.isRetired()) {
					retired.add(question);
				} else {
					active.add(question);
				}
			}
			group.setActiveQuestions(active);
			groupIndex++;

		}
		synchronized (this) {
			this.questionGroups = questionGroups;
			this.groupMap = groupMap;
			this.groupNames = groupNames;
			this.retired = retired;
			this.questions = questions;
		}
	}

	/**
	 * ************************************************************************************************************************************************
	 * Retrieve a QuestionGroup object by name, or return null if it
	 * does not exist.
	 * ************************************************************************************************************************************************
	 * @param groupName The name of the QuestionGroup to be retrieved.
	 * @return The QuestionGroup thus named, or null if there is no such group.
	 */


	public QuestionGroup getQuestionGroup( String groupName ) {
		if ( questionGroups == null ) {
			logger.warn("group list is null.");
			return null;
		}

		Iterator it = questionGroups.iterator();
		while (( it != null) && ( it.hasNext())) {
			QuestionGroup group = (QuestionGroup) it.next();
			if (group == null){
				continue;
			}
			String name = group.getName();
			if ((Utils.isNotNull(name)) && (name.equals(groupName))) {
				return group;
			}
		}
		logger.warn( "no group exists with a name of " + groupName );
		return null;
	}

	// ********************************************************************************************************************
	// *  These are populated by setQuestionGroups.
	// ********************************************************************************************************************
	private Map groupMap = null;
	private List groupNames = null;
	private Map questions = null;
	private List retired = null;

}
